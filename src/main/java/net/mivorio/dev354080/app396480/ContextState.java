/*
 * Holds two static checks that take no state of their own: one asks the connectivity service about
 * the active network, the other checks whether an activity is still usable.
 */
package net.mivorio.dev354080.app396480;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * What a banner needs to know about where it is shown.
 */
public final class ContextState {

    private ContextState() {
    }

    /**
     * True when the device has a connected network (needs ACCESS_NETWORK_STATE).
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity manager and no active network both count as offline.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * A finishing activity takes no new views.
     */
    public static boolean isValid(Activity activity) {
        return activity != null && !activity.isFinishing();
    }
}
