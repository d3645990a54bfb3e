/*
 * Receives loaded tag data for one item, closes the progress dialog, fills the activity's info
 * fields and shows the track info dialog. The title and description always come from the item, not
 * the tags; artist, album and year come from the metadata when it is non-null.
 */
package net.mivorio.dev354080.app396480;

final class MediaInfoListener implements MetadataCallback {

	final Audio48534  activity;
	final AudioItem item;

	MediaInfoListener(Audio48534 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	// implementation of MetadataCallback interface...

	@Override
	public void onMetadataLoaded(MediaMetadata metadata)
	{
		activity.removeDialog(Audio48534.DIALOG_GET_TRACK_INFO);
		activity.clearInfoTask();
		
		activity.infoTitle = item.getTitle();
		if (metadata != null)
		{
			activity.infoArtist = metadata.getArtist();
			activity.infoAlbum = metadata.getAlbum();
			activity.infoYear = metadata.getYear();
		}
		else
		{
			// With null metadata three tag fields become empty strings.
			activity.infoArtist = "";
			activity.infoAlbum = "";
			activity.infoYear = "";
		}
		activity.infoStatus = "";
		activity.infoDescription = item.getDescription();
		activity.resetTrackInfoScroll();
		activity.trackInfoShowing = true;
		activity.clearPendingItem();
		activity.showDialog(Audio48534.DIALOG_TRACK_INFO);
		Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
	}
}
