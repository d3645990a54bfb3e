package net.mivorio.dev354080.app396480;

final class LegacyViewBlinkRunnable
  implements Runnable
{

    LegacyViewBlinkRunnable(LegacyPlayerActivity live)
    {
        activity = live;
    }

    /**
     * One toggle per run: 0 is VISIBLE and 4 is INVISIBLE. It does not reschedule itself.
     */
    public final void run()
    {
        if(activity.blinkView != null)
        {
            if(activity.blinkVisible)
                activity.blinkView.setVisibility(0);
            else
                activity.blinkView.setVisibility(4);
            activity.blinkVisible = !activity.blinkVisible;
        }
    }

    final LegacyPlayerActivity activity;
}
