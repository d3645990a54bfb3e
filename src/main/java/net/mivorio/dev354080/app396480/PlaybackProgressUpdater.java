/*
 * A timer tick that copies the audio service's playback position to the owner's progress bar and
 * time label. While the service is playing, it posts the owner's progressTask again one second
 * later through the progress bar. The loop therefore ends by itself once playback stops.
 */
package net.mivorio.dev354080.app396480;

final class PlaybackProgressUpdater implements Runnable {
    final Audio48536 owner;

    PlaybackProgressUpdater(Audio48536 audio) {
        owner = audio;
    }

    public final void run() {
        if (owner.audioService != null) {
            if (owner.progressBar != null) {
                int position = owner.audioService.getPosition();
                // A position of -1 shows 0:00 in the label, though the bar is still given -1.
                if (position != -1) {
                    owner.progressBar.setProgress(position);
                    Audio48536.setTimeLabel(owner, Audio48536.formatTime(position));
                } else {
                    owner.progressBar.setProgress(position);
                    Audio48536.setTimeLabel(owner, "0:00");
                }

                if (owner.audioService.isPlaying()) {
                    owner.progressBar.postDelayed(owner.progressTask, 1000L);
                }
            } else {
                Audio48536.refreshControls();
            }
        }
    }
}
