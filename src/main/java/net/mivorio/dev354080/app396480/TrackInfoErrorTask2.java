/*
 * Runs when metadata for an item cannot be read. It removes the progress dialog, clears the
 * owner's metadata task and shows the track info dialog with only the item's title and
 * description. All other fields are set empty.
 */
package net.mivorio.dev354080.app396480;

/**
 * Shown when metadata cannot be read: only title and description are filled, everything else
 * empty.
 */
final class TrackInfoErrorTask2 implements Runnable {
    final Audio48537 audio;
    final AudioItem item;

    TrackInfoErrorTask2(Audio48537 activity, AudioItem track) {
        audio = activity;
        item = track;
    }

    public final void run() {
        audio.removeDialog(AudioListActivity.DIALOG_GET_TRACK_INFO);
        Audio48537.clearMetadataTask(audio);
        // Here the dialog update is called before the fields are reset, not after them as in the
        // metadata callbacks.
        Audio48537.updateTrackInfoDialog(audio);
        audio.trackTitle = item.getTitle();
        audio.trackArtist = "";
        audio.trackAlbum = "";
        audio.trackGenre = "";
        audio.streamStatus = "";
        audio.trackDescription = item.getDescription();
        Audio48537.resetTrackInfoScroll(audio);
        audio.trackInfoShown = true;
        audio.showDialog(AudioListActivity.DIALOG_TRACK_INFO);
        Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
