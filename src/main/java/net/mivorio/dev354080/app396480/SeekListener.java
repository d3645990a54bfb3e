package net.mivorio.dev354080.app396480;

import android.widget.SeekBar;

final class SeekListener implements SeekBar.OnSeekBarChangeListener {

	final Audio48534 activity;

	SeekListener(Audio48534 stub)
	{
		activity = stub;
	}

	// implementation of OnSeekBarChangeListener interface...

	@Override
	public void onProgressChanged(SeekBar seeker, int progress, boolean user)
	{
		// Progress set from code arrives with user false and is ignored, so updating the bar never
		// causes a seek.
		if (user && (activity.service != null))
		{
			// we only seek for progress changes made by the User
			if (activity.canSeek()) {
				activity.service.seekTo(progress);
			}
			// The time label follows the drag even when the track cannot seek.
			activity.setCurrentTimeText(Audio48534.formatTime(progress));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar s) {}

	@Override
	public void onStopTrackingTouch(SeekBar s) {}
}
