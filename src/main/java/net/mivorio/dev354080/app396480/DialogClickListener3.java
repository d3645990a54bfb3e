/*
 * Clears the activity's showingTrackInfo flag when any button of the dialog this listener is
 * attached to is clicked; which button it was is ignored.
 */
package net.mivorio.dev354080.app396480;

import android.content.DialogInterface;

final class DialogClickListener3 implements DialogInterface.OnClickListener {
    
    private final Audio48571 activity;
    
    DialogClickListener3(Audio48571 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
