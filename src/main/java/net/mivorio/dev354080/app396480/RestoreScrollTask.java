/*
 * Runnable that moves a ScrollView to the Audio48536 screen's scrollOffset. The field is read when
 * run executes, not at construction, so a later value still applies.
 */
package net.mivorio.dev354080.app396480;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll position; horizontal offset is always 0.
 */
final class RestoreScrollTask implements Runnable {
    final ScrollView scrollView;
    final Audio48536 audio;

    RestoreScrollTask(Audio48536 activity, ScrollView view) {
        audio = activity;
        scrollView = view;
    }

    public final void run() {
        scrollView.scrollTo(0, audio.scrollOffset);
    }
}
