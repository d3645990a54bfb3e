package net.mivorio.dev354080.app396480;

/**
 * Runnable for handling AssetFileDescriptor errors. Updates UI to show basic track info.
 */
final class TrackInfoErrorRunnable implements Runnable {
    
    private final Audio48571 activity;
    private final AudioItem item;
    
    TrackInfoErrorRunnable(Audio48571 activity, AudioItem item) {
        this.item = item;
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        activity.removeDialog(Audio48571.DIALOG_GET_TRACK_INFO);
        Audio48571.hideProgress(activity);
        // The pending lookup is cleared before the track info dialog is shown.
        Audio48571.clearPendingTrackInfo(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoAlbum = "";
        activity.trackInfoArtist = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio48571.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(Audio48571.DIALOG_TRACK_INFO);
        Analytics.trackEvent( "Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
