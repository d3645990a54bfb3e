/*
 * Static forwarders from each screen's lifecycle callbacks to AdNetworkManager. Start and resume
 * show the networks, pause and stop hide them, destroy destroys them, and restart resets the
 * manager's shared state. Screens call onCreateLayout once per onCreate, after the content view is
 * set.
 */
package net.mivorio.dev354080.app396480;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * The screens' lifecycle, forwarded to the ads: AdNetworkManager chooses a network for each screen,
 * its banner is shown in the screen's layout, and the networks follow the screen until it is
 * destroyed.
 */
public final class ActivityLifecycleHooks {

    private ActivityLifecycleHooks() {
    }

    /**
     * Shows the chosen network's banner in the ad stub of the screen's layout (RootView,
     * contentLayout). A screen without its layout gets no banner.
     */
    public static void onCreateLayout(Activity activity, LinearLayout layout) {
        // A new manager makes the choice for each screen; a null choice means no banner is shown.
        ActivityBanner banner = new AdNetworkManager().chooseNetwork();
        if (banner != null && layout != null) {
            banner.show(activity);
        }
    }

    public static void onStart(Activity activity) {
        AdNetworkManager.showNetworks(activity);
    }

    public static void onResume(Activity activity) {
        AdNetworkManager.showNetworks(activity);
    }

    public static void onPause(Activity activity) {
        AdNetworkManager.hideNetworks(activity);
    }

    public static void onStop(Activity activity) {
        AdNetworkManager.hideNetworks(activity);
    }

    public static void onDestroy(Activity activity) {
        AdNetworkManager.destroyNetworks(activity);
    }

    public static void onBackPressed(Activity activity) {
    }

    /**
     * A restarted screen goes back to the full rotation of networks.
     */
    public static void onRestart() {
        // Static state, so the reset affects every screen and not just the one restarting.
        AdNetworkManager.resetState();
    }
}
