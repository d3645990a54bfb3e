package net.mivorio.dev354080.app396480;

import android.widget.Toast;

final class UnableToGetTrackInfoRunnable
  implements Runnable
{

    UnableToGetTrackInfoRunnable(PlayerActivity playeractivity)
    {
        activity = playeractivity;
    }

    /**
     * Closes the progress dialog and shows a long toast instead of the details dialog.
     */
    public final void run()
    {
        activity.removeDialog(PlayerActivity.DIALOG_GET_TRACK_INFO);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final PlayerActivity activity;
}
