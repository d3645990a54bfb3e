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
        ActivityBanner banner = new AdNetworkManager().chooseNetwork();
        if (banner != null && layout != null) {
            banner.show(activity);
        }
    }

    public static void attach(Activity activity, LinearLayout layout) {
        onCreateLayout(activity, layout);
    }

    // The manager's statics are named for other moments than what their bodies do:
    // onActivityStarted calls the networks' onShow, onActivityCreated their onHide and
    // onActivityResumed their onDestroy.

    public static void onStart(Activity activity) {
        AdNetworkManager.onActivityStarted(activity);
    }

    public static void onResume(Activity activity) {
        AdNetworkManager.onActivityStarted(activity);
    }

    public static void onPause(Activity activity) {
        AdNetworkManager.onActivityCreated(activity);
    }

    public static void onStop(Activity activity) {
        AdNetworkManager.onActivityCreated(activity);
    }

    public static void onDestroy(Activity activity) {
        AdNetworkManager.onActivityResumed(activity);
    }

    public static void onBackPressed(Activity activity) {
    }

    /**
     * A restarted screen goes back to the full rotation of networks.
     */
    public static void onRestart() {
        AdNetworkManager.resetState();
    }
}
