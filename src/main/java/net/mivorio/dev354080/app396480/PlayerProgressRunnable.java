/*
 * Moves the seek bar and the time text to the service's playback position and, while the service
 * plays, posts activity.progressUpdater again one second later.
 */
package net.mivorio.dev354080.app396480;

final class PlayerProgressRunnable implements Runnable {

    final Audio48571 activity;
    
    PlayerProgressRunnable(Audio48571 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        if(activity.service != null) {
            if(activity.seekBar != null) {
                int position = activity.service.getPosition();
                if (position != -1) {
                    activity.seekBar.setProgress(position);
                    Audio48571.setCurrentTimeText(activity, Audio48571.formatTime(position));
                } else {
                    // For a position of -1 the text shows 0:00; the bar receives -1, which
                    // ProgressBar clamps to its minimum.
                    activity.seekBar.setProgress(position);
                    Audio48571.setCurrentTimeText(activity, "0:00");
                }
                
                if(activity.service.isPlaying()) {
                    // Once the service is not playing, nothing is reposted, so the updates stop.
                    activity.seekBar.postDelayed(activity.progressUpdater, 1000);
                }
            } else {
                // Without a seek bar, the player status is refreshed instead.
                activity.updatePlayerStatus();
            }
        }
    }
}
