package net.mivorio.dev354080.app396480;

import android.widget.SeekBar;

final class SeekListener implements SeekBar.OnSeekBarChangeListener {

	final Audio48534 activity;

	SeekListener(Audio48534 activity)
	{
		this.activity = activity;
	}

	// implementation of OnSeekBarChangeListener interface...

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Progress set from code has fromUser false and is ignored, so updating the bar never
		// causes a seek.
		if (fromUser && (activity.service != null))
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
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}
}
