package net.mivorio.dev354080.app396480;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * The screens' lifecycle, forwarded to what runs beside them (the ads). Nothing runs beside them
 * yet, so the calls only mark the places.
 */
public final class ActivityLifecycleHooks {

    private ActivityLifecycleHooks() {
    }

    /**
     * The screen's root layout, which may be null, is where a banner would go.
     */
    public static void onCreateLayout(Activity activity, LinearLayout layout) {
    }

    public static void attach(Activity activity, LinearLayout layout) {
        onCreateLayout(activity, layout);
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onBackPressed(Activity activity) {
    }

    public static void onRestart() {
    }
}
