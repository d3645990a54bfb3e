package net.mivorio.dev354080.app396480;

/**
 * Called on the main thread by {@link LiveStreamMetadataTask} with a live stream's server status.
 */
public interface MetadataListener {

    /**
     * @param info the status, or {@link ShoutcastInfo#empty()} when none could be read.
     */
    public void onMetadataReceived(ShoutcastInfo info);
}
