/*
 * Builds the progress dialog that screens return from their dialog callbacks; it has no message
 * and no cancel listener.
 */
package net.mivorio.dev354080.app396480;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

/**
 * Dialog 0 of the screens: the progress spinner.
 */
public final class DialogFactory {

    private DialogFactory() {
    }

    public static Dialog create(Activity activity) {
        ProgressDialog dialog = new ProgressDialog(activity);
        // No maximum or progress value is ever set, so only the spinner shows.
        dialog.setIndeterminate(true);
        return dialog;
    }

    /**
     * Runs each time the dialog is shown. An indeterminate spinner holds nothing to refresh.
     */
    public static void prepare(Dialog dialog) {
    }
}
