/*
 * Collects a playlist's settings and an ordered list of pending tracks, and build() turns them
 * into a Playlist in one pass. The setters write straight into the Playlist being built and return
 * this for chaining. A pending entry is either a ready AudioItem or a four-string array entry; an
 * entry of type PLAYLIST is fetched over HTTP as ASX XML, and its entries are added in its place.
 * The volatile state and connection are shared with cancel(), which may run on another thread: it
 * marks the task cancelled and disconnects any open fetch, so build() ends early and returns null.
 */
package net.mivorio.dev354080.app396480;

import android.content.Context;
import android.content.res.Resources;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a playlist, in a screen (PlaylistExpander(Context)) from its settings and track arrays, or
 * in a playlist manager (PlaylistExpander(id, name)) from the current playlist and the arrays.
 * Every setter returns this. build() turns each array entry into a track, in the order added. An
 * entry of type playlist names a remote ASX playlist: it is fetched and replaced by the tracks it
 * lists, which is why a manager runs build() on its worker thread and may cancel() it from the main
 * thread.
 */
final class PlaylistExpander {

    /**
     * Used for both the connect and the read timeout, so a server that stays silent in either
     * phase fails the fetch after 15 seconds.
     */
    private static final int TIMEOUT_MILLISECS = 15000;

    /**
     * Moves from PENDING to RUNNING, then to FINISHED or FAILED. Once cancel() sets CANCELLED, it
     * is never overwritten, because end() checks for it.
     */
    private volatile TaskState state = TaskState.PENDING;

    /**
     * The remote playlist being fetched, which cancel() disconnects.
     */
    private volatile HttpURLConnection connection;

    private final Playlist playlist;

    /**
     * Tracks to add, in order: AudioItems, and array entries {file, title, description, type}.
     */
    private final List<Object> pending = new ArrayList<Object>();

    /**
     * Stays -1 unless withTrackIndex sets it, and is passed to setCurrentIndex at the end of
     * build().
     */
    private int trackIndex = -1;

    /**
     * For a new playlist; its id is the name set with setName. The context is not kept.
     */
    PlaylistExpander(Context context) {
        // The context is unused. The id and the name start null, and build() copies the name into
        // the id while the id is still null.
        this(null, null);
    }

    PlaylistExpander(String id, String name) {
        playlist = new Playlist(id, name);
    }

    PlaylistExpander setName(String name) {
        playlist.name = name;
        return this;
    }

    PlaylistExpander setTitle(String title) {
        playlist.title = title;
        return this;
    }

    PlaylistExpander setDescription(String description) {
        playlist.description = description;
        return this;
    }

    PlaylistExpander setArtist(String artist) {
        playlist.artist = artist;
        return this;
    }

    PlaylistExpander setAlbum(String album) {
        playlist.album = album;
        return this;
    }

    PlaylistExpander setArtwork(String artwork) {
        playlist.artwork = artwork;
        return this;
    }

    PlaylistExpander withExtras(String extras) {
        playlist.extras = extras;
        return this;
    }

    PlaylistExpander setCreatedDate(long createdDate) {
        playlist.createdDate = createdDate;
        return this;
    }

    PlaylistExpander setModifiedDate(long modifiedDate) {
        playlist.modifiedDate = modifiedDate;
        return this;
    }

    PlaylistExpander setTrigger(PlaylistTrigger trigger) {
        playlist.trigger = trigger;
        return this;
    }

    PlaylistExpander setOwnerClassName(String ownerClassName) {
        playlist.ownerClassName = ownerClassName;
        return this;
    }

    PlaylistExpander setPlayOrder(PlayOrder playOrder) {
        playlist.setPlayOrder(playOrder);
        return this;
    }

    PlaylistExpander withShuffleMode(ShuffleMode shuffleMode) {
        // Maps by constant name, so every ShuffleMode name must also be a PlayOrder name, or
        // valueOf throws IllegalArgumentException.
        return setPlayOrder(PlayOrder.valueOf(shuffleMode.name()));
    }

    PlaylistExpander setRepeatMode(RepeatMode repeatMode) {
        playlist.setRepeatMode(repeatMode);
        return this;
    }

    /**
     * The current index of the built playlist.
     */
    PlaylistExpander withTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
        return this;
    }

    PlaylistExpander withTrackPosition(int trackPosition) {
        playlist.trackPosition = trackPosition;
        return this;
    }

    /**
     * Adds these items (an earlier playlist's tracks) after those already added.
     */
    PlaylistExpander addTracks(List<AudioItem> tracks) {
        // The list's items are appended as they are, and build() adds the same AudioItem objects
        // to the built playlist.
        pending.addAll(tracks);
        return this;
    }

    /**
     * Adds one track per index of the arrays, after those already added. A missing entry counts
     * as empty.
     */
    PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        // The files array sets the count. Shorter titles, descriptions or types arrays give empty
        // strings through entry(), and extra entries in longer ones are ignored. A null files
        // array throws NullPointerException.
        for (int i = 0; i < files.length; i++) {
            pending.add(new String[] {files[i], entry(titles, i), entry(descriptions, i), entry(types, i)});
        }
        return this;
    }

    /**
     * Adds the tracks of the string-array resources of files, titles, descriptions and types.
     */
    PlaylistExpander setTracks(Context context, int filesResId, int titlesResId, int descriptionsResId,
            int typesResId) {
        Resources res = context.getResources();
        return addTracks(res.getStringArray(filesResId), res.getStringArray(titlesResId),
                res.getStringArray(descriptionsResId), res.getStringArray(typesResId));
    }

    private static String entry(String[] array, int index) {
        // For example, a titles array of length 2 at index 3 gives "".
        return array != null && index < array.length && array[index] != null ? array[index] : "";
    }

    /**
     * Makes the playlist, fetching the remote playlists it names.
     *
     * @return the playlist, or null when cancelled or a remote playlist could not be read.
     */
    Playlist build() {
        // A cancel() before build starts skips all the work.
        if (state == TaskState.CANCELLED) {
            return null;
        }
        state = TaskState.RUNNING;
        try {
            for (Object track : pending) {
                // Checked once per pending entry, so a cancel between entries stops before the
                // next one is added or fetched.
                if (state == TaskState.CANCELLED) {
                    return null;
                }
                if (track instanceof AudioItem) {
                    playlist.tracks.add((AudioItem) track);
                    continue;
                }
                String[] entry = (String[]) track;
                // A PLAYLIST type makes entry[0] the address of an ASX playlist. Its entries are
                // added here in place of this one and take this entry's description.
                TrackType type = TrackType.of(entry[3], entry[0]);
                if (type == TrackType.PLAYLIST) {
                    fetch(entry[0], entry[2]);
                } else {
                    // The AudioItem arguments are uri, title, description, artist, album, year and
                    // type, so a local entry has no artist, album or year.
                    playlist.tracks.add(new AudioItem(entry[0], entry[1], entry[2], "", "", "", type));
                }
            }
        } catch (IOException | XmlPullParserException e) {
            // A cancel() during a fetch ends it with an IOException, which is no failure.
            if (state != TaskState.CANCELLED) {
                e.printStackTrace();
            }
            // One failed fetch fails the whole build: null is returned, so the partly filled
            // playlist is never handed out.
            end(TaskState.FAILED);
            return null;
        } catch (RuntimeException e) {
            // Disconnecting from the main thread can also break the connection's own code midway.
            if (state != TaskState.CANCELLED) {
                // Without a cancel, a runtime fault is a real error and reaches the caller.
                throw e;
            }
            return null;
        }
        // A playlist made with the Context constructor has no id, so its name becomes its id.
        if (playlist.id == null) {
            playlist.id = playlist.name;
        }
        playlist.setCurrentIndex(trackIndex);
        end(TaskState.FINISHED);
        // A cancel() that arrives after the loop still turns the result into null.
        return state == TaskState.CANCELLED ? null : playlist;
    }

    /**
     * Adds the entries of the ASX playlist at url, each titled by its Title (else its address)
     * and described as the array entry was. Tag and attribute names are matched without regard to
     * case, as ASX files vary.
     */
    private void fetch(String url, String description) throws IOException, XmlPullParserException {
        // openConnection does not contact the server yet; the request is made at getInputStream
        // below.
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        connection = http;
        try {
            // Checked after connection is set, so a cancel() from now on can disconnect it.
            if (state == TaskState.CANCELLED) {
                throw new IOException("Cancelled");
            }
            http.setConnectTimeout(TIMEOUT_MILLISECS);
            http.setReadTimeout(TIMEOUT_MILLISECS);
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the parser take the encoding from the document itself.
            parser.setInput(http.getInputStream(), null);
            // Hold the current entry's values. They are cleared at each entry start, so one
            // entry's title or address never carries over into the next.
            String title = "";
            String href = "";
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                String tag = parser.getName();
                if (event == XmlPullParser.START_TAG && "entry".equalsIgnoreCase(tag)) {
                    title = "";
                    href = "";
                } else if (event == XmlPullParser.START_TAG && "title".equalsIgnoreCase(tag)) {
                    title = XmlUtils.readText(parser);
                } else if (event == XmlPullParser.START_TAG && "ref".equalsIgnoreCase(tag) && href.length() == 0) {
                    href = XmlUtils.readAttribute(parser, "href");
                } else if (event == XmlPullParser.END_TAG && "entry".equalsIgnoreCase(tag) && href.length() > 0) {
                    playlist.tracks.add(new AudioItem(href, title.length() > 0 ? title : href, description,
                            "", "", "", TrackType.of("", href)));
                }
            }
        } finally {
            // Cleared before the disconnect, so a later cancel() has no connection to act on.
            connection = null;
            http.disconnect();
        }
    }

    /**
     * Stops build(): it returns null at the next track, or at once when a remote playlist is
     * being fetched.
     */
    void cancel() {
        // The state is set first, so build's checks and end() see the cancel even when no
        // connection is open.
        state = TaskState.CANCELLED;
        // Read once into a local, because fetch's finally may clear the field at the same moment.
        HttpURLConnection open = connection;
        if (open != null) {
            open.disconnect();
        }
    }

    boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    boolean isPending() {
        return state == TaskState.PENDING;
    }

    boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    private void end(TaskState result) {
        // Keeps CANCELLED, so a cancel that races the end of build is not lost.
        if (state != TaskState.CANCELLED) {
            state = result;
        }
    }
}
