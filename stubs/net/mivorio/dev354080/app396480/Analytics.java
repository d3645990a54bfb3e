package net.mivorio.dev354080.app396480;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service the screens report to: it logs each screen, session and
 * event instead of sending it anywhere.
 */
public final class Analytics {
    private static final String TAG = "Analytics";

    private Analytics() {
    }

    public static void initialize(Context context) {
        Log.i(TAG, "initialize " + context.getPackageName());
    }

    public static void trackScreen(Context context, String screen) {
        Log.i(TAG, "screen " + screen);
    }

    public static void startSession(Context context, String screen) {
        trackScreen(context, screen);
    }

    public static void endSession(Context context) {
        Log.i(TAG, "end session");
    }

    /**
     * @param label may be null
     */
    public static void trackEvent(String category, String action, String label) {
        Log.i(TAG, "event " + category + "/" + action + "/" + label);
    }

    public static void logEvent(String category, String action, String label) {
        trackEvent(category, action, label);
    }
}
