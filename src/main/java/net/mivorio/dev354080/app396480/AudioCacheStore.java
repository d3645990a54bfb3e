/*
 * The contract for the cache: reads never return null for an unknown URI, the setters create
 * entries on first use, and path generation avoids names already on disk.
 */
package net.mivorio.dev354080.app396480;

/**
 * The audio cache: an entry per URI a file was downloaded from, with its state, whether it can be
 * played, its saved position and the path of the cached file.
 */
public interface AudioCacheStore {
    String getCacheDirPath();

    /** The entry, or CacheItem.empty() for a URI the cache does not hold. */
    CacheItem getItem(String fileUri);

    // The setters add an entry for a URI the cache does not hold yet.
    void setPath(String fileUri, String path);

    void setProgress(String fileUri, int progress);

    void setItem(String fileUri, int progress, CacheState state);

    void setStatus(String fileUri, CacheState state);

    void setPlayable(String fileUri, boolean playable);

    /** The listener hears every status change. */
    void setListener(CacheListener cacheListener);

    /**
     * Reads the same entry getItem returns, so an unknown URI gives the empty item's state.
     */
    CacheState getStatus(String fileUri);

    /**
     * True only for a URI that has an entry, which getItem alone cannot show.
     */
    boolean contains(String fileUri);

    /** Whether the entry has a file path and can be played. */
    boolean isCached(String fileUri);

    /**
     * Like getStatus, reads through getItem, so an unknown URI gives the empty item's path.
     */
    String getPath(String fileUri);

    String getDisplayName(String fileUri);

    /** A path in the cache folder that no file has yet, for a new download of the URI. */
    String generatePath(String fileUri);
}
