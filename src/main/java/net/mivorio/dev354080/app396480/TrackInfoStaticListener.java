/*
 * Fills PlayerActivity's track info from file media tags, closes the progress dialog, shows the
 * details dialog and logs an analytics event.
 */
package net.mivorio.dev354080.app396480;

final class TrackInfoStaticListener
  implements MetadataCallback
{

    TrackInfoStaticListener(PlayerActivity playeractivity, AudioItem audioitem)
    {
        activity = playeractivity;
        item = audioitem;
    }

    public final void onMetadataLoaded(MediaMetadata mediametadata)
    {
        activity.removeDialog(PlayerActivity.DIALOG_GET_TRACK_INFO);
        PlayerActivity.clearTrackInfoTask(activity);
        // The displayed title always comes from the item; tag values go into separate fields.
        activity.trackTitle = item.getTitle();
        // Null metadata blanks all three tags rather than leaving earlier values in place.
        if(mediametadata != null)
        {
            activity.tagTitle = mediametadata.getTitle();
            activity.tagArtist = mediametadata.getArtist();
            activity.tagAlbum = mediametadata.getAlbum();
        } else
        {
            activity.tagTitle = "";
            activity.tagArtist = "";
            activity.tagAlbum = "";
        }
        // Stream status is cleared on this path.
        activity.streamStatus = "";
        activity.trackDescription = item.getDescription();
        PlayerActivity.resetTrackInfoScroll(activity);
        activity.trackInfoShown = true;
        PlayerActivity.updateTrackInfoViews(activity);
        activity.showDialog(PlayerActivity.DIALOG_TRACK_INFO);
        Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
    }

    final PlayerActivity activity;
    final AudioItem item;
}
