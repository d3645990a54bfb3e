package net.mivorio.dev354080.app396480;

/**
 * Fills the track-info fields from loaded metadata, then swaps the progress dialog for the track
 * info dialog.
 */
final class TrackInfoCallback implements net.mivorio.dev354080.app396480.ProgramInfoListener {
    final Audio48536 audio;
    final AudioItem item;

    TrackInfoCallback(Audio48536 activity, AudioItem track) {
        audio = activity;
        item = track;
    }

    public final void onMetadataLoaded(ProgramInfo programinfo) {
        audio.removeDialog(AudioListActivity.DIALOG_GET_TRACK_INFO);
        // Runs before the fields are assigned so the values set below are the ones shown.
        Audio48536.clearMetadataTask(audio);
        audio.trackTitle = item.getTitle();
        // A null result still opens the dialog, with empty artist, album and genre.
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
        Audio48536.resetTrackInfoScroll(audio);
        // Set before showing the track info dialog; the dialog listeners clear it again.
        audio.trackInfoShown = true;
        Audio48536.updateTrackInfoDialog(audio);
        audio.showDialog(AudioListActivity.DIALOG_TRACK_INFO);
        Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
    }
}
