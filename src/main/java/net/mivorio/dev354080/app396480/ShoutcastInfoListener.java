/*
 * Receives stream status for one item, closes the progress dialog, fills the activity's info
 * fields and shows the track info dialog. Artist, album and year are always emptied.
 */
package net.mivorio.dev354080.app396480;

final class ShoutcastInfoListener implements MetadataListener {

	final Audio48534  activity;
	final AudioItem item;

	ShoutcastInfoListener(Audio48534 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	// implementation of MetadataListener interface...

	@Override
	public void onMetadataReceived(ShoutcastInfo shoutcastInfo)
	{
		activity.removeDialog(Audio48534.DIALOG_GET_TRACK_INFO);
		activity.clearInfoTask();

		// Only a non-null object other than the shared empty instance counts as data; the test
		// compares references.
		if ((shoutcastInfo != null) && (shoutcastInfo != ShoutcastInfo.empty()))
		{
			final String lineSeparator = System.getProperty("line.separator");
			// A non-blank song title is appended after one empty line: item title, separator,
			// separator, song title.
			if (shoutcastInfo.getSongTitle().length() > 0)
				activity.infoTitle = item.getTitle() + lineSeparator + lineSeparator + shoutcastInfo.getSongTitle();
			else
				activity.infoTitle = item.getTitle();
			// Status becomes five lines: online or offline by a non-zero status code, current and
			// unique listeners, peak, maximum, and bitrate.
			activity.infoStatus = (shoutcastInfo.getStatus() != 0 ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline)) + lineSeparator +
						 activity.getString(R.string.metadata_current_listeners, shoutcastInfo.getCurrentListeners(), shoutcastInfo.getUniqueListeners()) + lineSeparator +
						 activity.getString(R.string.metadata_peak_listeners, shoutcastInfo.getPeakListeners()) + lineSeparator +
						 activity.getString(R.string.metadata_max_listeners, shoutcastInfo.getMaxListeners()) + lineSeparator +
						 activity.getString(R.string.metadata_bitrate, shoutcastInfo.getBitrate());
		}
		else
		{
			activity.infoTitle = item.getTitle();
			activity.infoStatus = "";
		}
		activity.infoArtist = "";
		activity.infoAlbum = "";
		activity.infoYear = "";
		activity.infoDescription = item.getDescription();
		activity.resetTrackInfoScroll();
		activity.trackInfoShowing = true;
		activity.clearPendingItem();
		activity.showDialog(Audio48534.DIALOG_TRACK_INFO);
		Analytics.trackEvent("Audio", "Show Track Info", "7.html");
	}
}
