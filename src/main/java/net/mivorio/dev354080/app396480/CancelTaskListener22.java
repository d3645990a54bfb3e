/*
 * When the track info progress dialog is cancelled, this cancels the running metadata task. It
 * then updates the track info dialog, clears the task reference and removes the dialog. With no
 * task running it does nothing.
 */
package net.mivorio.dev354080.app396480;

import android.content.DialogInterface;

final class CancelTaskListener22 implements android.content.DialogInterface.OnCancelListener {
    final Audio48537 owner;

    CancelTaskListener22(Audio48537 audio) {
        owner = audio;
    }

    public final void onCancel(DialogInterface dialogInterface) {
        if (owner.metadataTask != null) {
            owner.metadataTask.cancel(true);
            Audio48537.updateTrackInfoDialog(owner);
            Audio48537.clearMetadataTask(owner);
            owner.removeDialog(AudioListActivity.DIALOG_GET_TRACK_INFO);
        }
    }
}
