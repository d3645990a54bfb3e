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
        activity.removeDialog(3);
        Audio48571.hideProgress(activity);
        // The pending lookup is cleared before dialog 2 is shown.
        Audio48571.clearPendingTrackInfo(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoAlbum = "";
        activity.trackInfoArtist = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio48571.refreshTrackInfoFields(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Analytics.trackEvent( "Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
