/*
 * Four kinds of track: of parses an array entry, and isLiveStream and isLocal each test for a
 * single constant.
 */
package net.mivorio.dev354080.app396480;

import java.util.Locale;

/**
 * The kind of a track, named in lower case by the R.array.*_track_types entries (see arrays.xml):
 * an asset under the playlist's folder, a remote audio file (url), a live stream, or a remote
 * playlist that expanding replaces by the tracks it lists.
 */
enum TrackType {
    ASSET,
    URL,
    STREAM,
    PLAYLIST;

    /**
     * The type an array entry names. A blank entry is taken from the file: a web address is a
     * url, anything else an asset.
     */
    static TrackType of(String name, String file) {
        if (name == null || name.trim().length() == 0) {
            return file != null && file.contains("://") ? URL : ASSET;
        }
        // Surrounding spaces and case are ignored, so " Stream " gives STREAM, and Locale.US keeps
        // the upper-casing independent of the device language. An unknown name makes valueOf throw
        // IllegalArgumentException.
        return valueOf(name.trim().toUpperCase(Locale.US));
    }

    /**
     * A live stream has no fixed file: it cannot be a ringtone, and its track info comes from the
     * server's status page.
     */
    boolean isLiveStream() {
        return this == STREAM;
    }

    /**
     * The audio is on the device already, so it is never downloaded.
     */
    boolean isLocal() {
        return this == ASSET;
    }
}
