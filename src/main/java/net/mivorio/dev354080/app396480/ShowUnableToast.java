/*
 * Closes the track info progress dialog and shows a long toast saying the track info could not be
 * obtained.
 */
package net.mivorio.dev354080.app396480;

import android.widget.Toast;

final class ShowUnableToast implements Runnable {

	final Audio48534 activity;

	ShowUnableToast(Audio48534 activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		activity.removeDialog(Audio48534.DIALOG_GET_TRACK_INFO);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
