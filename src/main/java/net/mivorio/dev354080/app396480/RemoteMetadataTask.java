/*
 * Reads a remote media file's tags with MediaMetadataRetriever on a background thread and builds a
 * MediaMetadata from them. The result goes to the callback on the main thread unless the task was
 * cancelled. Any failure gives empty metadata rather than null, and a cancel clears the listener.
 */
package net.mivorio.dev354080.app396480;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a remote file off the main thread and reports them to the callback, as
 * {@link MetadataTask} does for assets.
 */
public final class RemoteMetadataTask extends AsyncTask<String, Void, MediaMetadata> implements CancellableTask {

    private MetadataCallback listener;

    public RemoteMetadataTask(MetadataCallback listener) {
        this.listener = listener;
    }

    @Override
    protected MediaMetadata doInBackground(String... params) {
        // One retriever per run, released in finally whether or not the read succeeded.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        if (params[0] != null) {
            try {
                // The form with headers reads a network URI; the plain one takes local paths only.
                retriever.setDataSource(params[0], new HashMap<String, String>());

                // A tag the file lacks comes back null from extractMetadata and is passed to the
                // builder as null.
                return new MediaMetadataBuilder()
                        .setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                        .setArtist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ?
                                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) :
                                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                        .setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                        .setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                        .setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                        .setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                        .build();
            } catch (RuntimeException e) {
                // A source that cannot be read throws a runtime exception. It is logged here, and
                // empty metadata is returned below.
                e.printStackTrace();
            } finally {
                try {
                    // A release failure is only logged, so the metadata already being returned is
                    // kept.
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached on a null URI or on any failure, so the callback never receives null.
        return MediaMetadata.empty();
    }

    @Override
    protected void onPostExecute(MediaMetadata metadata) {
        // A cancelled task delivers nothing.
        if (!isCancelled() && listener != null) {
            listener.onMetadataLoaded(metadata);
        }
    }

    @Override
    protected void onCancelled() {
        // Drops the listener so the cancelled task no longer holds a reference to the caller.
        listener = null;
    }
}
