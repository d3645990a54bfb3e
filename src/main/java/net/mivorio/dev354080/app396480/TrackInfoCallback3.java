/*
 * Turns a stream status reply for one playlist item into the text of the track info dialog and
 * opens that dialog after removing the loading dialog. A non-empty song title is added below the
 * item title after a blank line. Status, listener counts, peak, maximum and bitrate form the
 * stream section, and album, artist and year are cleared.
 */
package net.mivorio.dev354080.app396480;

/**
 * Callback for stream metadata retrieval. Handles UI updates when track info is received.
 */
final class TrackInfoCallback3 implements MetadataListener {
    
    private final Audio48571 activity;
    private final AudioItem item;
    
    TrackInfoCallback3(Audio48571 activity, AudioItem item) {
        this.item = item;
        this.activity = activity;
    }
    
    /**
     * Closes the progress dialog and fills the track info fields from the stream reply, then opens
     * the track info dialog.
     */
    @Override
    public final void onMetadataReceived(ShoutcastInfo info) {
        activity.removeDialog(Audio48571.DIALOG_GET_TRACK_INFO);
        Audio48571.hideProgress(activity);
        
        // The comparison is by reference, so only null or the exact ShoutcastInfo.empty() instance
        // counts as no info.
        if (info == null || info == ShoutcastInfo.empty()) {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        } else {
            String lineSeparator = System.getProperty("line.separator");
            
            if (info.getSongTitle().length() > 0) {
                // For example, title "Evening Show" with song "Track B" gives "Evening Show", an
                // empty line, then "Track B".
                activity.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }
            
            // 0 means offline; any non-zero status means online.
            String shoutcastStatus = info.getStatus() == 0 ? 
                activity.getString(R.string.metadata_status_offline) : activity.getString(R.string.metadata_status_online);
            // Current and unique listener counts fill the two placeholders of one string, in that
            // order.
            String shoutcastListeners = activity.getString(R.string.metadata_current_listeners, Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners()));
            String peakListeners = activity.getString(R.string.metadata_peak_listeners, Integer.valueOf(info.getPeakListeners()));
            String maxListeners = activity.getString(R.string.metadata_max_listeners, Integer.valueOf(info.getMaxListeners()));
            String bitrate = activity.getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate()));
            
            // Five lines joined by the line separator, with none after the last, the bitrate.
            activity.trackInfoShoutcast = 
                shoutcastStatus + lineSeparator + shoutcastListeners + lineSeparator +
                peakListeners + lineSeparator + maxListeners + lineSeparator + bitrate;
        }
        
        // Stream replies have no album, artist or year, so these are cleared and nothing from an
        // earlier track remains.
        activity.trackInfoAlbum = "";
        activity.trackInfoArtist = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
        
        // The info opens at its top.
        Audio48571.resetTrackInfoScroll(activity);
        // Set true here; DialogClickListener3 and DialogCancelListener3 set it back to false.
        activity.showingTrackInfo = true;
        Audio48571.clearPendingTrackInfo(activity);
        activity.showDialog(Audio48571.DIALOG_TRACK_INFO);
        Analytics.trackEvent( "Audio", "Show Track Info", "7.html");
    }
}
