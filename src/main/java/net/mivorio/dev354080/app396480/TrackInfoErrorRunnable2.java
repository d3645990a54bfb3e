/*
 * Ends a failed track info fetch for PlayerActivity. It closes the progress dialog, clears the
 * task, and opens the details dialog using only the item's own text.
 */
package net.mivorio.dev354080.app396480;

final class TrackInfoErrorRunnable2
  implements Runnable
{

    TrackInfoErrorRunnable2(PlayerActivity playeractivity, AudioItem audioitem)
    {
        activity = playeractivity;
        item = audioitem;
    }

    /**
     * Fallback when the file cannot be read: shows only the item's own title and description, with
     * all tags blank.
     */
    public final void run()
    {
        // Closing the progress dialog and clearing the task come first, as in the other track info
        // callbacks.
        activity.removeDialog(PlayerActivity.DIALOG_GET_TRACK_INFO);
        PlayerActivity.clearTrackInfoTask(activity);
        PlayerActivity.updateTrackInfoViews(activity);
        activity.trackTitle = item.getTitle();
        activity.tagTitle = "";
        activity.tagArtist = "";
        activity.tagAlbum = "";
        activity.streamStatus = "";
        activity.trackDescription = item.getDescription();
        PlayerActivity.resetTrackInfoScroll(activity);
        // Set just before showDialog, marking the details dialog as open.
        activity.trackInfoShown = true;
        activity.showDialog(PlayerActivity.DIALOG_TRACK_INFO);
        // This analytics label marks the error path and differs from the labels the metadata
        // listeners send.
        Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }

    final PlayerActivity activity;
    final AudioItem item;
}
