/*
 * Reads the Audio48572 screen's service, seek bar and time label fields each time it runs, and
 * does nothing while the service or the seek bar is null.
 */
package net.mivorio.dev354080.app396480;

/**
 * Shows the service's position on the soundboard's seek bar, which spans the current track, and
 * on its time label, "0:00" when there is none.
 */
final class UpdateRunnable implements Runnable {

    private final Audio48572 activity;

    UpdateRunnable(Audio48572 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.service != null && activity.seekBar != null) {
            // Negative position and duration are clamped to 0, so with no track the seek bar reads
            // 0 of 0.
            int position = Math.max(activity.service.getPosition(), 0);
            activity.seekBar.setMax(Math.max(activity.service.getDuration(), 0));
            activity.seekBar.setProgress(position);
            if (activity.currentTimeText != null) activity.currentTimeText.setText(TimeFormatter.format(position));
        }
    }
}
