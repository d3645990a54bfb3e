package net.mivorio.dev354080.app396480;

/**
 * Called on the main thread with the song a live stream is playing, as the playback service
 * polls it (see AudioService.scheduleTrackInfoRequest).
 */
interface TrackInfoListener {

    /**
     * @param trackName the song the server names, null or empty when it names none.
     * @param alternativeTrackName a name to show when there is no song name: the stream's own
     *        title.
     */
    void onTrackInfo(String trackName, String alternativeTrackName);
}
