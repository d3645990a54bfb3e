/*
 * Turns user drags on PlayerActivity's seek bar into service seeks and keeps the time label in
 * step.
 */
package net.mivorio.dev354080.app396480;

import android.widget.SeekBar;

final class SeekBarChangeListener3
  implements android.widget.SeekBar.OnSeekBarChangeListener
{

    SeekBarChangeListener3(PlayerActivity playeractivity)
    {
        activity = playeractivity;
    }

    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
    {
        // Progress changes made in code, such as the progress updater's setProgress calls, are
        // ignored, so the bar's own refresh causes no seek.
        if(fromUser && activity.audioService != null)
        {
            // When seeking is not allowed, the label still follows the drag.
            if(activity.canSeek())
                activity.audioService.seekTo(progress);
            PlayerActivity.updateTimeLabel(activity, PlayerActivity.formatTime(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }

    final PlayerActivity activity;
}
