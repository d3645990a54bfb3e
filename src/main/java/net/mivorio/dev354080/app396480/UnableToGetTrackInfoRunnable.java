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
     * Closes dialog 3 and shows a long toast (duration 1) instead of the details dialog.
     */
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }

    final PlayerActivity activity;
}
