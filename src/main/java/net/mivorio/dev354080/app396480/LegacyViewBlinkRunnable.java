package net.mivorio.dev354080.app396480;

import android.view.View;

final class LegacyViewBlinkRunnable
  implements Runnable
{

    LegacyViewBlinkRunnable(LegacyPlayerActivity live)
    {
        activity = live;
    }

    /**
     * One toggle per run between VISIBLE and INVISIBLE. It does not reschedule itself.
     */
    public final void run()
    {
        if(activity.blinkView != null)
        {
            if(activity.blinkVisible)
                activity.blinkView.setVisibility(View.VISIBLE);
            else
                activity.blinkView.setVisibility(View.INVISIBLE);
            activity.blinkVisible = !activity.blinkVisible;
        }
    }

    final LegacyPlayerActivity activity;
}
