/*
 * Runnable that moves a ScrollView to the Audio48537 screen's scrollOffset. The field is read when
 * run executes, not at construction, so a later value still applies.
 */
package net.mivorio.dev354080.app396480;

import android.widget.ScrollView;

/**
 * Scrolls back to the saved vertical offset at horizontal position 0.
 */
final class RestoreScrollTask2 implements Runnable {
    final ScrollView scrollView;
    final Audio48537 audio;

    RestoreScrollTask2(Audio48537 activity, ScrollView view) {
        audio = activity;
        scrollView = view;
    }

    public final void run() {
        scrollView.scrollTo(0, audio.scrollOffset);
    }
}
