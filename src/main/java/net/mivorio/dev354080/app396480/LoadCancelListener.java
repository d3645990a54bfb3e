package net.mivorio.dev354080.app396480;

import android.content.DialogInterface;

/**
 * Cancelling the loading dialog interrupts the running task and clears its pending state.
 */
final class LoadCancelListener implements DialogInterface.OnCancelListener {
    
    private final Audio48571 activity;
    
    LoadCancelListener(Audio48571 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no current task, nothing is cleared and the progress dialog stays as it is.
        if (activity.currentTask != null) {
            activity.currentTask.cancel(true);
            Audio48571.clearPendingTrackInfo(activity);
            Audio48571.hideProgress(activity);
            activity.removeDialog(Audio48571.DIALOG_GET_TRACK_INFO);
        }
    }
}
