/*
 * Called when program metadata for an item has loaded. It removes the progress dialog, clears the
 * owner's metadata task and copies artist, album and genre into the owner. A null result leaves
 * those three fields empty, and the stream status is always cleared. It then resets the info
 * scroll, updates and shows the track info dialog, and logs an event.
 */
package net.mivorio.dev354080.app396480;

/**
 * Fills track-info fields from loaded metadata and replaces the progress dialog with the track info
 * dialog.
 */
final class TrackInfoCallback2 implements net.mivorio.dev354080.app396480.ProgramInfoListener {
    final Audio48537 audio;
    final AudioItem item;

    TrackInfoCallback2(Audio48537 activity, AudioItem track) {
        audio = activity;
        item = track;
    }

    public final void onMetadataLoaded(ProgramInfo programinfo) {
        audio.removeDialog(AudioListActivity.DIALOG_GET_TRACK_INFO);
        Audio48537.clearMetadataTask(audio);
        audio.trackTitle = item.getTitle();
        if (programinfo != null) {
            audio.trackArtist = programinfo.getArtist();
            audio.trackAlbum = programinfo.getAlbum();
            audio.trackGenre = programinfo.getGenre();
        } else {
            audio.trackArtist = "";
            audio.trackAlbum = "";
            audio.trackGenre = "";
        }
        audio.streamStatus = "";
        audio.trackDescription = item.getDescription();
        Audio48537.resetTrackInfoScroll(audio);
        // The flag is set before the dialog is updated and shown; the dialog's cancel and click
        // listeners clear it again.
        audio.trackInfoShown = true;
        Audio48537.updateTrackInfoDialog(audio);
        audio.showDialog(AudioListActivity.DIALOG_TRACK_INFO);
        Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
    }
}
