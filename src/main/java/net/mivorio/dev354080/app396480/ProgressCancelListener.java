/*
 * Stops the soundboard's running track-info task when its progress dialog is cancelled, and clears
 * that task's pending state.
 */
package net.mivorio.dev354080.app396480;

import android.content.DialogInterface;

/**
 * Cancelling the soundboard's "getting track info" dialog stops the fetch and forgets its item.
 */
final class ProgressCancelListener implements DialogInterface.OnCancelListener {

    private final Audio48572 activity;

    ProgressCancelListener(Audio48572 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Does nothing when no task is running.
        if (activity.currentTask != null) {
            // Passing true allows the task's thread to be interrupted.
            activity.currentTask.cancel(true);
            Audio48572.clearPendingTrackInfo(activity);
            Audio48572.hideProgress(activity);
            activity.removeDialog(Audio48572.DIALOG_GET_TRACK_INFO);
        }
    }
}
