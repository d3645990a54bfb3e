/*
 * Restores the scroll view to the activity's stored vertical offset infoScrollY, always with
 * horizontal position 0.
 */
package net.mivorio.dev354080.app396480;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable
{
	final Audio48534 activity;
	final ScrollView scrollView;

	ScrollRunnable(Audio48534 activity, ScrollView scrollView)
	{
		this.activity = activity;
		this.scrollView = scrollView;
	}

	@Override
	public void run()
	{
		scrollView.scrollTo(0, activity.infoScrollY);
	}
}
