/*
 * A hook that screens call with themselves at the end of onCreate; it holds no state, so calling
 * it again changes nothing.
 */
package net.mivorio.dev354080.app396480;

import android.app.Activity;

/**
 * The app-wide set-up, called last in each screen's onCreate, so it must do no harm when it runs
 * again. The app has nothing app-wide to set up yet beyond what each screen does itself.
 */
public final class AppInitializer {

    private AppInitializer() {
    }

    public static void initialize(Activity activity) {
    }
}
