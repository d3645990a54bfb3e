/*
 * Receives stream metadata for an item and shows it in the owner's track info dialog. It first
 * removes the progress dialog and clears the metadata task. It then fills the owner's track fields
 * and resets the info scroll. Finally it sets trackInfoShown, updates and shows the dialog, and
 * logs an analytics event.
 */
package net.mivorio.dev354080.app396480;

final class StreamInfoCallback implements MetadataListener {
    final Audio48537 audio;
    final AudioItem item;

    StreamInfoCallback(Audio48537 activity, AudioItem track) {
        audio = activity;
        item = track;
    }

    public final void onMetadataReceived(ShoutcastInfo info) {
        audio.removeDialog(AudioListActivity.DIALOG_GET_TRACK_INFO);
        Audio48537.clearMetadataTask(audio);
        // A null result, or the shared empty instance (compared by reference), falls back to the
        // item's title and an empty status.
        if (info != null && info != ShoutcastInfo.empty()) {
            String separator = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                // A non-empty song title follows the item title after a blank line. Example:
                // "Radio" and "Song" become "Radio", an empty line, "Song".
                audio.trackTitle = (new StringBuilder()).append(item.getTitle()).append(separator).append(separator).append(info.getSongTitle()).toString();
            } else {
                audio.trackTitle = item.getTitle();
            }
            StringBuilder stringbuilder = new StringBuilder();
            String status;
            // Any nonzero status counts as online.
            if (info.getStatus() != 0) {
                status = audio.getString(R.string.metadata_status_online);
            } else {
                status = audio.getString(R.string.metadata_status_offline);
            }
            // The status text is five parts joined by the platform line separator: online state,
            // then current and unique listeners, then peak listeners, maximum listeners and
            // bitrate, each formatted from a string resource.
            audio.streamStatus = stringbuilder.append(status).append(separator).append(audio.getString(R.string.metadata_current_listeners, new Object[]{
                    Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())
            })).append(separator).append(audio.getString(R.string.metadata_peak_listeners, new Object[]{
                    Integer.valueOf(info.getPeakListeners())
            })).append(separator).append(audio.getString(R.string.metadata_max_listeners, new Object[]{
                    Integer.valueOf(info.getMaxListeners())
            })).append(separator).append(audio.getString(R.string.metadata_bitrate, new Object[]{
                    Integer.valueOf(info.getBitrate())
            })).toString();
        } else {
            audio.trackTitle = item.getTitle();
            audio.streamStatus = "";
        }
        // Artist, album and genre are always empty for streams, while the description comes from
        // the item.
        audio.trackArtist = "";
        audio.trackAlbum = "";
        audio.trackGenre = "";
        audio.trackDescription = item.getDescription();
        Audio48537.resetTrackInfoScroll(audio);
        audio.trackInfoShown = true;
        Audio48537.updateTrackInfoDialog(audio);
        audio.showDialog(AudioListActivity.DIALOG_TRACK_INFO);
        Analytics.trackEvent("Audio", "Show Track Info", "7.html");
    }
}
