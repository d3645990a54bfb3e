/*
 * Clears the owner's trackInfoShown flag when any button of its dialog is clicked; which button
 * does not matter.
 */
package net.mivorio.dev354080.app396480;

import android.content.DialogInterface;

final class DialogClickListener implements android.content.DialogInterface.OnClickListener {
    final Audio48536 owner;

    DialogClickListener(Audio48536 audio) {
        owner = audio;
    }

    public final void onClick(DialogInterface dialoginterface, int which) {
        owner.trackInfoShown = false;
    }
}
