/*
 * Turns user drags of the seek bar into seeks on the audio service. Changes made in code are
 * ignored. The time label follows the drag even when canSeek reports false and no seek is sent.
 */
package net.mivorio.dev354080.app396480;

import android.widget.SeekBar;

final class SeekBarChangeListener2 implements android.widget.SeekBar.OnSeekBarChangeListener {
    final Audio48537 owner;

    SeekBarChangeListener2(Audio48537 audio) {
        owner = audio;
    }

    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        if (fromUser && owner.audioService != null) {
            if (owner.canSeek()) {
                owner.audioService.seekTo(progress);
            }
            Audio48537.setTimeLabel(owner, Audio48537.formatTime(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    public final void onStopTrackingTouch(SeekBar seekbar) {
    }
}
