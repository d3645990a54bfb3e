/*
 * Each run applies blinkVisible to blinkView and then inverts the flag, so repeated runs alternate
 * the view between visible and invisible.
 */
package net.mivorio.dev354080.app396480;

import android.view.View;

final class BlinkRunnable implements Runnable {

	final Audio48534 activity;

	BlinkRunnable(Audio48534 activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		if (activity.blinkView != null)
		{
			if (activity.blinkVisible)
				activity.blinkView.setVisibility(View.VISIBLE);
			else
				activity.blinkView.setVisibility(View.INVISIBLE);
			activity.blinkVisible = !activity.blinkVisible;
		}
	}
}
