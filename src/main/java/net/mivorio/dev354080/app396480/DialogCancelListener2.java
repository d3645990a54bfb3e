/*
 * When the dialog it is attached to is cancelled, this clears the owner's trackInfoShown flag, so
 * the dialog no longer counts as shown.
 */
package net.mivorio.dev354080.app396480;

import android.content.DialogInterface;

final class DialogCancelListener2 implements android.content.DialogInterface.OnCancelListener {
    final Audio48537 owner;

    DialogCancelListener2(Audio48537 audio) {
        owner = audio;
    }

    public final void onCancel(DialogInterface dialoginterface) {
        owner.trackInfoShown = false;
    }
}
