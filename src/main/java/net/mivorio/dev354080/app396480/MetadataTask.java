/*
 * Reads title, artist, album, year, duration and genre from an audio file descriptor on a
 * background thread and hands the result to a MetadataCallback on the main thread. Any runtime
 * failure during extraction is printed and turned into MediaMetadata.empty(). Cancelling drops the
 * listener, so no callback fires afterwards.
 */
package net.mivorio.dev354080.app396480;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class MetadataTask extends AsyncTask<AssetFileDescriptor, Void, MediaMetadata> implements CancellableTask {

    private MetadataCallback listener;

    public MetadataTask(MetadataCallback listener) {
        this.listener = listener;
    }

    @Override
    protected MediaMetadata doInBackground(AssetFileDescriptor... params) {
        // execute needs at least one descriptor; a null first one skips extraction and yields
        // empty metadata.
        if (params[0] != null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                AssetFileDescriptor file = params[0];
                // Passing the start offset and length reads only the descriptor's slice, as needed
                // when the asset's bytes sit inside a larger file.
                retriever.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());

                // Artist falls back to album artist when the artist tag is absent, so a file
                // tagged only with album artist still gets an artist.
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

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                // release runs on every path, including the successful return above.
                try {
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return MediaMetadata.empty();
    }

    @Override
    protected void onPostExecute(MediaMetadata metadata) {
        if (!isCancelled()) {
            if (listener != null) {
                listener.onMetadataLoaded(metadata);
            }
        }
    }

    @Override
    protected void onCancelled() {
        listener = null;
    }
}
