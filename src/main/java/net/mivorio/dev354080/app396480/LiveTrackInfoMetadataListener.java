/*
 * Turns stream server info into LegacyPlayerActivity's track info dialog. It closes the progress
 * dialog, builds a five-line status text and a title that may carry the current song, and blanks
 * the tag fields. It then shows the details dialog and logs an analytics event. Missing or empty
 * info leaves only the item's own title and an empty status.
 */
package net.mivorio.dev354080.app396480;

final class LiveTrackInfoMetadataListener
  implements MetadataListener
{

    LiveTrackInfoMetadataListener(LegacyPlayerActivity live, AudioItem audioitem)
    {
        activity = live;
        item = audioitem;
    }

    public final void onMetadataReceived(ShoutcastInfo shoutcastinfo)
    {
        String status;
        String listeners;
        String peakListeners;
        String maxListeners;
        String bitrate;
        // The progress dialog goes first, so only the details dialog remains on screen.
        activity.removeDialog(PlayerActivity.DIALOG_GET_TRACK_INFO);
        LegacyPlayerActivity.clearTrackInfoTask(activity);
        // Compared by reference, so only null or the exact object ShoutcastInfo.empty() returns
        // takes the plain path.
        if(shoutcastinfo == null || shoutcastinfo == ShoutcastInfo.empty())
        {
            activity.trackTitle = item.getTitle();
            activity.streamStatus = "";
        } else
        {
             	StringBuilder stringbuilder = new StringBuilder();
            // Any nonzero status reads as online; zero reads as offline.
            status = activity.getString((shoutcastinfo.getStatus() != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline));
            // Each label comes from a string resource with numeric format arguments; current and
            // unique listeners share one line.
            listeners = activity.getString(R.string.metadata_current_listeners, shoutcastinfo.getCurrentListeners(), shoutcastinfo.getUniqueListeners());
            peakListeners = activity.getString(R.string.metadata_peak_listeners, shoutcastinfo.getPeakListeners());
            maxListeners = activity.getString(R.string.metadata_max_listeners, shoutcastinfo.getMaxListeners());
            bitrate = activity.getString(R.string.metadata_bitrate, shoutcastinfo.getBitrate());

			// The five parts are joined by the platform line separator with none at the end:
			// status, listeners, peak, max and bitrate give four separators.
			stringbuilder.append(status);
			stringbuilder.append(System.getProperty("line.separator"));
			stringbuilder.append(listeners);
			stringbuilder.append(System.getProperty("line.separator"));
			stringbuilder.append(peakListeners);
			stringbuilder.append(System.getProperty("line.separator"));
			stringbuilder.append(maxListeners);
			stringbuilder.append(System.getProperty("line.separator"));
			stringbuilder.append(bitrate);
			activity.streamStatus = stringbuilder.toString();
			
            // An empty song title keeps the plain title. Otherwise the song follows a blank line.
            if(shoutcastinfo.getSongTitle().length() > 0)
            {
              	StringBuilder stringbuilder2 = new StringBuilder();
				stringbuilder2.append(item.getTitle());
				stringbuilder2.append(System.getProperty("line.separator"));
				stringbuilder2.append(System.getProperty("line.separator"));
				stringbuilder2.append(shoutcastinfo.getSongTitle());
				activity.trackTitle = stringbuilder2.toString();
            } else
            {
                activity.trackTitle = item.getTitle();
            }
        }
        // Tag fields are blanked on every path here; only the description still comes from the
        // item.
        activity.tagTitle = "";
        activity.tagArtist = "";
        activity.tagAlbum = "";
        activity.trackDescription = item.getDescription();
        LegacyPlayerActivity.resetTrackInfoScroll(activity);
        // Set before the views are updated and the dialog is shown.
        activity.trackInfoShown = true;
        LegacyPlayerActivity.updateTrackInfoViews(activity);
        activity.showDialog(PlayerActivity.DIALOG_TRACK_INFO);
        Analytics.trackEvent("Audio", "Show Track Info", "7.html");
    }

    final LegacyPlayerActivity activity;
    final AudioItem item;
}
