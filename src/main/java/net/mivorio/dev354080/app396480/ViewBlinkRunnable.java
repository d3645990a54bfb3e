package net.mivorio.dev354080.app396480;

import android.view.View;

final class ViewBlinkRunnable
  implements Runnable
{

    ViewBlinkRunnable(PlayerActivity playeractivity)
    {
        activity = playeractivity;
    }

    /**
     * Each run flips visibility once between VISIBLE and INVISIBLE. It does not repost itself.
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

    final PlayerActivity activity;
}
