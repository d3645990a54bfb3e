/*
 * Fills the activity's track info fields from a media metadata reply for one playlist item, then
 * replaces the loading dialog with the track info dialog.
 */
package net.mivorio.dev354080.app396480;

/**
 * Callback for metadata retrieval. Handles UI updates when track info is received.
 */
final class MetadataInfoCallback implements MetadataCallback {
    
    private final Audio48571 activity;
    private final AudioItem item;
    
    MetadataInfoCallback(Audio48571 activity, AudioItem item) {
        this.item = item;
        this.activity = activity;
    }
    
    @Override
    public final void onMetadataLoaded(MediaMetadata metadata) {
        // The loading dialog is removed and hidden first, whatever the reply holds.
        activity.removeDialog(Audio48571.DIALOG_GET_TRACK_INFO);
        Audio48571.hideProgress(activity);
        
        activity.trackInfoTitle = item.getTitle();
        if (metadata != null) {
            activity.trackInfoAlbum = metadata.getAlbum();
            activity.trackInfoArtist = metadata.getArtist();
            activity.trackInfoYear = metadata.getYear();
        } else {
            activity.trackInfoAlbum = "";
            activity.trackInfoArtist = "";
            activity.trackInfoYear = "";
        }
        
        // A media metadata reply has no stream status, so that section is always blank here.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        
        // The info opens at its top.
        Audio48571.resetTrackInfoScroll(activity);
        // The flag is set before the dialog is requested; DialogClickListener3 and
        // DialogCancelListener3 set it back to false.
        activity.showingTrackInfo = true;
        Audio48571.clearPendingTrackInfo(activity);
        activity.showDialog(Audio48571.DIALOG_TRACK_INFO);
        Analytics.trackEvent( "Audio", "Show Track Info", "MediaMetadata");
    }
}
