package net.mivorio.dev354080.app396480;

final class ViewBlinkRunnable
  implements Runnable
{

    ViewBlinkRunnable(PlayerActivity playeractivity)
    {
        activity = playeractivity;
    }

    /**
     * Each run flips visibility once: 0 is VISIBLE and 4 is INVISIBLE. It does not repost itself.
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

    final PlayerActivity activity;
}
