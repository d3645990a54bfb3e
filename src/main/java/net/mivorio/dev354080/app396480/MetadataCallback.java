package net.mivorio.dev354080.app396480;

/**
 * Called on the main thread by {@link MetadataTask} and {@link RemoteMetadataTask} with the tags
 * they read.
 */
public interface MetadataCallback {

    /**
     * @param metadata tags, or {@link MediaMetadata#empty()} when none could be read.
     */
    public void onMetadataLoaded(MediaMetadata metadata);
}
