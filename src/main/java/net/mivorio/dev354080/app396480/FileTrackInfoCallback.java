/*
 * Turns the result of a tag read for one soundboard item into the track info dialog. The tags
 * callback and the posted failure path both go through show, and they differ only in the tags used
 * and the analytics label. show closes the progress dialog, writes every track info field on the
 * activity and only then calls showDialog.
 */
package net.mivorio.dev354080.app396480;

/**
 * Fills the soundboard's track info from a file's tags and opens the track info dialog. Posted as a
 * Runnable when the asset cannot be opened, it shows what the item itself holds.
 */
final class FileTrackInfoCallback implements MetadataCallback, Runnable {

    private final Audio48572 activity;
    private final AudioItem item;

    FileTrackInfoCallback(Audio48572 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(MediaMetadata metadata) {
        show(metadata, "MediaMetadata");
    }

    @Override
    public final void run() {
        // With the empty tags, artist, album and year are set to empty strings.
        show(MediaMetadata.empty(), "Error (AssetFileDescriptor)");
    }

    private void show(MediaMetadata metadata, String label) {
        // removeDialog dismisses the progress dialog and discards it, so it is built afresh the
        // next time it is shown.
        activity.removeDialog(Audio48572.DIALOG_GET_TRACK_INFO);
        Audio48572.hideProgress(activity);
        // The title and the description always come from the item, never from the tags.
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = metadata.getArtist();
        activity.trackInfoAlbum = metadata.getAlbum();
        activity.trackInfoYear = metadata.getYear();
        // A file has no stream status; the field is shared with the stream callback.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio48572.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        Audio48572.clearPendingTrackInfo(activity);
        activity.showDialog(Audio48572.DIALOG_TRACK_INFO);
        Analytics.trackEvent("Soundboard", "Show Track Info", label);
    }
}
