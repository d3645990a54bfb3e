/*
 * Clears the activity's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled rather than answered by a button.
 */
package net.mivorio.dev354080.app396480;

import android.content.DialogInterface;

final class DialogCancelListener3 implements DialogInterface.OnCancelListener {
    
    private final Audio48571 activity;
    
    DialogCancelListener3(Audio48571 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
