/*
 * Passes the online check through to ContextState so that both use one implementation.
 */
package net.mivorio.dev354080.app396480;

import android.content.Context;

/**
 * Network checks the playback service uses to space its polls.
 */
final class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * Whether the device has a connected network; ContextState holds the check.
     */
    static boolean isOnline(Context context) {
        return ContextState.isOnline(context);
    }
}
