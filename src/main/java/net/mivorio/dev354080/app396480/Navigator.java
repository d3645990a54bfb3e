/*
 * Turns a class name from the dashboard into an explicit intent for this app's package and starts
 * it, logging instead of failing when no such activity exists.
 */
package net.mivorio.dev354080.app396480;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;

/**
 * Opens a screen named by class, as the dashboard's activity_000_classes lists them.
 */
public final class Navigator {

    private Navigator() {
    }

    /**
     * A simple name is a screen of this app. A screen the app does not have opens nothing.
     */
    public static void open(Activity activity, String className, String title) {
        // A name without a dot gets the package name prefixed, so "Audio48572" becomes the package
        // plus ".Audio48572", while "a.b.C" is used as it stands.
        String name = className.indexOf('.') < 0 ? activity.getPackageName() + "." + className : className;
        Intent intent = new Intent().setClassName(activity, name);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The title is used only in this log line.
            Log.w("Navigator", "No screen for " + title + " (" + name + ")");
        }
    }
}
