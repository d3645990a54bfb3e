/*
 * Copies the service's playback position to the progress bar and time text, and reposts itself
 * every 1000 ms while the service is playing; once playback stops, the chain ends until something
 * posts it again.
 */
package net.mivorio.dev354080.app396480;

final class ProgressUpdater implements Runnable {

	final Audio48534 activity;

	ProgressUpdater(Audio48534 activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		if (activity.service != null)
		{
			if (activity.progressBar != null)
			{
				int position = activity.service.getPosition();
				// A position of -1 shows 0:00 instead of a formatted time.
				if (position != -1)
				{
					activity.progressBar.setProgress(position);
					activity.setCurrentTimeText(Audio48534.formatTime(position));
				}
				else
				{
					activity.progressBar.setProgress(position);
					activity.setCurrentTimeText("0:00");
				}
				if (activity.service.isPlaying())
				{
					activity.progressBar.postDelayed(activity.progressUpdater, 1000);
				}
			}
			else
			{
				activity.updateAdapterPlaylist();
			}
		}
	}
}
