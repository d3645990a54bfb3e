/*
 * Stops a running track info task and closes the progress dialog when that dialog is cancelled.
 */
package net.mivorio.dev354080.app396480;

import android.content.DialogInterface;

final class TrackInfoCancelListener
  implements android.content.DialogInterface.OnCancelListener
{

    TrackInfoCancelListener(PlayerActivity playeractivity)
    {
        activity = playeractivity;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        if(activity.trackInfoTask != null)
        {
            // cancel(true) may interrupt the worker thread; views are then updated, the task
            // reference cleared and the progress dialog removed. With no task, cancelling does
            // nothing.
            activity.trackInfoTask.cancel(true);
            PlayerActivity.updateTrackInfoViews(activity);
            PlayerActivity.clearTrackInfoTask(activity);
            activity.removeDialog(PlayerActivity.DIALOG_GET_TRACK_INFO);
        }
    }

    final PlayerActivity activity;
}
