package net.mivorio.dev354080.app396480;

/**
 * Hears the status changes of an audio cache map.
 */
public interface CacheListener {
    void onStatusChanged(String fileUri, CacheState state);
}
