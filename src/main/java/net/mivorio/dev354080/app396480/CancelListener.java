/*
 * Cancelling the track info dialog clears the activity's trackInfoShowing flag; ClickListener
 * clears the same flag on a button press.
 */
package net.mivorio.dev354080.app396480;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {

	final Audio48534 activity;

	CancelListener(Audio48534 activity)
	{
		this.activity = activity;
	}

	// implementation of DialogInterface.OnCancelListener

	@Override
	public void onCancel(DialogInterface dialog)
	{
		activity.trackInfoShowing = false;
	}
}
