/*
 * Closes the progress dialog, clears the info task and pending item, then shows the track info
 * dialog with only the item's title and description and logs the event.
 */
package net.mivorio.dev354080.app396480;

final class ShowErrorInfo implements Runnable {

	final Audio48534  activity;
	final AudioItem item;

	ShowErrorInfo(Audio48534 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void run()
	{
		activity.removeDialog(Audio48534.DIALOG_GET_TRACK_INFO);
		activity.clearInfoTask();
		activity.clearPendingItem();

		// Only the item's title and description are shown; every other field is cleared.
		activity.infoTitle = item.getTitle();
		activity.infoArtist = "";
		activity.infoAlbum = "";
		activity.infoYear = "";
		activity.infoStatus = "";
		activity.infoDescription = item.getDescription();
		activity.resetTrackInfoScroll();
		activity.trackInfoShowing = true;
		activity.showDialog(Audio48534.DIALOG_TRACK_INFO);
		Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
