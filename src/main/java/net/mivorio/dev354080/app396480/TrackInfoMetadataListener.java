/*
 * Builds the status text from five resource strings joined by line separators, and adds the
 * current song to the title when the server reports one. Missing info falls back to the item's
 * title with an empty status. The progress dialog is closed and the task cleared before any field
 * is set.
 */
package net.mivorio.dev354080.app396480;

/**
 * Fills the activity's track-info fields from stream server info, then shows the track info dialog
 * in place of the progress dialog.
 */
final class TrackInfoMetadataListener
  implements MetadataListener
{

    TrackInfoMetadataListener(PlayerActivity playeractivity, AudioItem audioitem)
    {
        activity = playeractivity;
        item = audioitem;
    }

    public final void onMetadataReceived(ShoutcastInfo shoutcastinfo)
    {
        activity.removeDialog(PlayerActivity.DIALOG_GET_TRACK_INFO);
        PlayerActivity.clearTrackInfoTask(activity);
        // Compared by reference, so only null or the exact object ShoutcastInfo.empty() returns
        // takes the fallback path.
        if(shoutcastinfo == null || shoutcastinfo == ShoutcastInfo.empty())
        {
            activity.trackTitle = item.getTitle();
            activity.streamStatus = "";
        } else
        {
            String lines[];
            StringBuilder stringbuilder;
            int statusResId;
            int k;
            // Any nonzero status counts as online.
            if(shoutcastinfo.getStatus() != 0)
                statusResId = R.string.metadata_status_online;
            else
                statusResId = R.string.metadata_status_offline;
            // k fills the five slots in order; the array size and the loop bound below both rely
            // on exactly five lines.
            lines = new String[5];
            k = 0;
            lines[k++] = activity.getString(statusResId);
            // Current and unique listener counts are boxed into one argument array and go on a
            // single line.
            lines[k++] = activity.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(shoutcastinfo.getCurrentListeners()), Integer.valueOf(shoutcastinfo.getUniqueListeners())
            });
            lines[k++] = activity.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(shoutcastinfo.getPeakListeners())
            });
            lines[k++] = activity.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(shoutcastinfo.getMaxListeners())
            });
            lines[k++] = activity.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(shoutcastinfo.getBitrate())
            });
            stringbuilder = new StringBuilder();
            stringbuilder.append(lines[0]);
            // A separator goes before each line after the first, so there is none at the end; five
            // lines give four separators.
            for(int l = 1; l < 5; l++)
            {
                stringbuilder.append(System.getProperty("line.separator"));
                stringbuilder.append(lines[l]);
            }

            activity.streamStatus = stringbuilder.toString();
            // A non-empty song title goes under the title after a blank line. Example: "Title",
            // separator, separator, "Song".
            if(shoutcastinfo.getSongTitle().length() > 0)
            {
                activity.trackTitle = (new StringBuilder()).append(item.getTitle()).append(System.getProperty("line.separator")).append(System.getProperty("line.separator")).append(shoutcastinfo.getSongTitle()).toString();
            } else
            {
                activity.trackTitle = item.getTitle();
            }
        }
        // Tags are cleared on every path here, including when server info is present.
        activity.tagTitle = "";
        activity.tagArtist = "";
        activity.tagAlbum = "";
        // The description always comes from the item, not from the server info.
        activity.trackDescription = item.getDescription();
        PlayerActivity.resetTrackInfoScroll(activity);
        // Set before showDialog; DialogCancelListener4 and DialogClickListener4 clear this flag on
        // the activity.
        activity.trackInfoShown = true;
        PlayerActivity.updateTrackInfoViews(activity);
        activity.showDialog(PlayerActivity.DIALOG_TRACK_INFO);
        // Same analytics label as LiveTrackInfoMetadataListener.
        Analytics.trackEvent("Audio", "Show Track Info", "7.html");
    }

    final PlayerActivity activity;
    final AudioItem item;
}
