/*
 * A plain enum with no data or behaviour of its own: the first six values follow a download, and
 * the last five follow playback of the item the audio service holds.
 */
package net.mivorio.dev354080.app396480;

/**
 * State of one audio cache entry. The download states follow FileDownloader's broadcasts; the
 * playing states mirror the audio service for the item it holds, as the cache tasks set them.
 */
public enum CacheState {
    /** No entry, or no cache. */
    NONE,
    /** Download accepted, waiting for the downloader to start. */
    QUEUED,
    /**
     * FileDownloader announces this before it fetches the first byte.
     */
    DOWNLOADING,
    DOWNLOADED,
    CANCELLED,
    ERROR,
    /** Idle: the file is in the cache, or it was deleted. */
    READY,
    PLAYING,
    /** Playing from the network rather than from the cached file. */
    STREAMING,
    PAUSED,
    /** Was playing but is no longer the audio service's current item. */
    STOPPED
}
