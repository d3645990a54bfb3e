/*
 * Scrolls the given ScrollView to the activity's scrollY, read when the runnable runs rather than
 * when it was created.
 */
package net.mivorio.dev354080.app396480;

import android.widget.ScrollView;

final class ScrollRunnable2
  implements Runnable
{

    ScrollRunnable2(PlayerActivity playeractivity, ScrollView scrollview)
    {
        activity = playeractivity;
        scrollView = scrollview;
    }

    public final void run()
    {
        scrollView.scrollTo(0, activity.scrollY);
    }

    final PlayerActivity activity;
    final ScrollView scrollView;
}
