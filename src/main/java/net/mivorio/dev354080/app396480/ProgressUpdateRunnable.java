/*
 * Updates PlayerActivity's progress bar and time label from the service position, reposting
 * activity.progressUpdater every second while the service plays.
 */
package net.mivorio.dev354080.app396480;

final class ProgressUpdateRunnable
  implements Runnable
{

    ProgressUpdateRunnable(PlayerActivity playeractivity)
    {
        activity = playeractivity;
    }

    public final void run()
    {
        if(activity.audioService != null) {
            if(activity.progressBar != null)
            {
                int position = activity.audioService.getPosition();
                // A position of -1 still goes to the bar, but the label shows 0:00 instead of a
                // formatted time.
                if(position != -1)
                {
                    activity.progressBar.setProgress(position);
                    PlayerActivity.updateTimeLabel(activity, PlayerActivity.formatTime(position));
                } else
                {
                    activity.progressBar.setProgress(position);
                    PlayerActivity.updateTimeLabel(activity, "0:00");
                }
                // Reposting stops once the service is not playing, so a paused or stopped service
                // ends the loop.
                if(activity.audioService.isPlaying())
                    activity.progressBar.postDelayed(activity.progressUpdater, 1000L);
            } else
            {
                // Without a progress bar, it calls refreshPlayback instead of updating.
                PlayerActivity.refreshPlayback();
            }
        }
    }

    final PlayerActivity activity;
}
