/*
 * Clears the activity's trackInfoShown flag when the track info dialog is cancelled.
 */
package net.mivorio.dev354080.app396480;

import android.content.DialogInterface;

final class DialogCancelListener4
  implements android.content.DialogInterface.OnCancelListener
{

    DialogCancelListener4(PlayerActivity playeractivity)
    {
        activity = playeractivity;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        activity.trackInfoShown = false;
    }

    final PlayerActivity activity;
}
