/*
 * Any button press on the dialog clears the activity's trackInfoShowing flag, whatever value which
 * holds.
 */
package net.mivorio.dev354080.app396480;

import android.content.DialogInterface;

final class ClickListener implements DialogInterface.OnClickListener {

	final Audio48534 activity;

	ClickListener(Audio48534 activity)
	{
		this.activity = activity;
	}

	// implementation of DialogInterface.OnClickListener interface...

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		activity.trackInfoShowing = false;
	}
}
