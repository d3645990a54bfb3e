/*
 * Scrolls the track-info ScrollView back to the vertical offset the activity saved.
 */
package net.mivorio.dev354080.app396480;

import android.widget.ScrollView;

/**
 * Puts the track info back at the scroll offset it had when the screen was recreated, read when
 * this runs (after the dialog's layout).
 */
final class RestoreScrollRunnable implements Runnable {

    private final Audio48572 activity;
    private final ScrollView scrollView;

    RestoreScrollRunnable(Audio48572 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // x stays 0, and trackInfoScrollY is read when this runs, not when the runnable is made.
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
