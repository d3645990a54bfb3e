/*
 * Cancelling the track info progress dialog cancels the running info task, clears the pending item
 * and the task reference, and removes the dialog; with no task set it does nothing.
 */
package net.mivorio.dev354080.app396480;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {

	final Audio48534 activity;

	CancelTaskListener(Audio48534 activity)
	{
		this.activity = activity;
	}

	// implementation of DialogInterface.OnCancelListener

	@Override
	public void onCancel(DialogInterface dialog)
	{
		if (activity.infoTask != null)
		{
			activity.infoTask.cancel(true);
			activity.clearPendingItem();
			activity.clearInfoTask();
			activity.removeDialog(Audio48534.DIALOG_GET_TRACK_INFO);
		}
	}
}
