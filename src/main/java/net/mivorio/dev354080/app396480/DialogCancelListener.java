/*
 * When the dialog it is attached to is cancelled, this clears the owner's trackInfoShown flag, so
 * the dialog no longer counts as shown.
 */
package net.mivorio.dev354080.app396480;

import android.content.DialogInterface;

final class DialogCancelListener implements android.content.DialogInterface.OnCancelListener {
    final Audio48536 owner;

    DialogCancelListener(Audio48536 audio) {
        owner = audio;
    }

    public final void onCancel(DialogInterface dialoginterface) {
        owner.trackInfoShown = false;
    }
}
