/*
 * Reads the podcast playback mode from the default shared preferences.
 */
package net.mivorio.dev354080.app396480;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The user's podcast settings, kept in the app's default shared preferences.
 */
final class PodcastPreferences {

    static final String KEY_PLAYBACK_MODE = "playback_mode";

    private PodcastPreferences() {
    }

    /**
     * The playback mode stored by name, STREAM when none is stored.
     */
    static PlaybackMode getPlaybackMode(Context context) {
        // The stored string must be a PlaybackMode constant name, or valueOf throws
        // IllegalArgumentException; a missing key falls back to STREAM.
        return PlaybackMode.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_PLAYBACK_MODE, PlaybackMode.STREAM.name()));
    }
}
