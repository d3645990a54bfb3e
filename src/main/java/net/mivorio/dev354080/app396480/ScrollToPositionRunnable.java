/*
 * Scrolls the given ScrollView vertically to the activity's scrollOffset. The offset is read when
 * the runnable runs, not when it is built, so the latest value is used.
 */
package net.mivorio.dev354080.app396480;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
    
    private final Audio48571 activity;
    private final ScrollView scrollView;
    
    ScrollToPositionRunnable(Audio48571 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }
    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.scrollOffset);
    }
}
