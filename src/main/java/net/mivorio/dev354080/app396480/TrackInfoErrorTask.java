/*
 * Runs when metadata for an item cannot be read. It removes the progress dialog, clears the
 * owner's metadata task and shows the track info dialog with only the item's title and
 * description. All other fields are set empty.
 */
package net.mivorio.dev354080.app396480;

/**
 * Fallback when the track's metadata cannot be read: shows title and description only, with every
 * other field empty.
 */
final class TrackInfoErrorTask implements Runnable {
    final Audio48536 audio;
    final AudioItem item;

    TrackInfoErrorTask(Audio48536 activity, AudioItem track) {
        audio = activity;
        item = track;
    }

    public final void run() {
        audio.removeDialog(AudioListActivity.DIALOG_GET_TRACK_INFO);
        Audio48536.clearMetadataTask(audio);
        // Here the dialog update is called before the fields are reset, not after them as in the
        // metadata callbacks.
        Audio48536.updateTrackInfoDialog(audio);
        audio.trackTitle = item.getTitle();
        audio.trackArtist = "";
        audio.trackAlbum = "";
        audio.trackGenre = "";
        audio.streamStatus = "";
        audio.trackDescription = item.getDescription();
        Audio48536.resetTrackInfoScroll(audio);
        audio.trackInfoShown = true;
        audio.showDialog(AudioListActivity.DIALOG_TRACK_INFO);
        Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
