/*
 * Hands each status reading's song title, together with the stream title fixed at construction, to
 * the track info listener.
 */
package net.mivorio.dev354080.app396480;

/**
 * Passes the song title of a status page on to a {@link TrackInfoListener}, with the stream's own
 * title as the name to show when the server names no song.
 */
final class TrackInfoFetch implements MetadataListener {

    private final TrackInfoListener listener;
    private final String streamTitle;

    TrackInfoFetch(TrackInfoListener listener, String streamTitle) {
        this.listener = listener;
        this.streamTitle = streamTitle;
    }

    @Override
    public void onMetadataReceived(ShoutcastInfo info) {
        // The song title is passed as received, so an empty one is left for the listener to
        // replace.
        listener.onTrackInfo(info.getSongTitle(), streamTitle);
    }
}
