/*
 * Turns user drags of the seek bar into seeks on the audio service. Changes made in code are
 * ignored. The time label follows the drag even when canSeek reports false and no seek is sent.
 */
package net.mivorio.dev354080.app396480;

import android.widget.SeekBar;

final class SeekBarChangeListener implements android.widget.SeekBar.OnSeekBarChangeListener {
    final Audio48536 owner;

    SeekBarChangeListener(Audio48536 audio) {
        owner = audio;
    }

    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        if (fromUser && owner.audioService != null) {
            if (owner.canSeek()) {
                owner.audioService.seekTo(progress);
            }
            Audio48536.setTimeLabel(owner, Audio48536.formatTime(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    public final void onStopTrackingTouch(SeekBar seekbar) {
    }
}
