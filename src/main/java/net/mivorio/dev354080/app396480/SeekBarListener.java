/*
 * Turns user drags of the seek bar into seeks on the audio service and keeps the time text in step
 * with the thumb.
 */
package net.mivorio.dev354080.app396480;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    
    private final Audio48571 activity;
    
    SeekBarListener(Audio48571 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set from code arrives with fromUser false and is ignored, so it never triggers
        // a seek.
        if (fromUser && activity.service != null) {
            if (activity.isPlaylistPlaying()) {
                activity.service.seekTo(progress);
            }
            // The time text follows the drag even when the playlist is not playing and no seek
            // happens.
            Audio48571.setCurrentTimeText(activity, Audio48571.formatTime(progress));
        }
    }
    
    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }
    
    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }
}
