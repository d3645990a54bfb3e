package net.mivorio.dev354080.app396480;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network checks the playback service uses to space its polls.
 */
final class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * Whether the device has a connected network (needs ACCESS_NETWORK_STATE).
     */
    static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager != null ? manager.getActiveNetworkInfo() : null;
        return network != null && network.isConnected();
    }
}
