/*
 * When the track info progress dialog is cancelled, this cancels the running metadata task. It
 * then updates the track info dialog, clears the task reference and removes the dialog. With no
 * task running it does nothing.
 */
package net.mivorio.dev354080.app396480;

import android.content.DialogInterface;

final class CancelTaskListener2 implements android.content.DialogInterface.OnCancelListener {
    final Audio48536 owner;

    CancelTaskListener2(Audio48536 audio) {
        owner = audio;
    }

    public final void onCancel(DialogInterface dialogInterface) {
        if (owner.metadataTask != null) {
            owner.metadataTask.cancel(true);
            Audio48536.updateTrackInfoDialog(owner);
            Audio48536.clearMetadataTask(owner);
            owner.removeDialog(AudioListActivity.DIALOG_GET_TRACK_INFO);
        }
    }
}
