/*
 * Clears the activity's trackInfoShown flag on any dialog button press, whatever the which value.
 */
package net.mivorio.dev354080.app396480;

import android.content.DialogInterface;

final class DialogClickListener4
  implements android.content.DialogInterface.OnClickListener
{

    DialogClickListener4(PlayerActivity playeractivity)
    {
        activity = playeractivity;
    }

    public final void onClick(DialogInterface dialoginterface, int which)
    {
        activity.trackInfoShown = false;
    }

    final PlayerActivity activity;
}
