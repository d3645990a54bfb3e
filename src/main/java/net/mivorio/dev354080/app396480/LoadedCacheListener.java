/*
 * Forwards each status change of a loaded cache map to the service behind the loader's receiver,
 * looking up receiver.service on every call.
 */
package net.mivorio.dev354080.app396480;

/**
 * Passes the status changes of a map that AudioCacheLoader delivered on as STATUS_CHANGE
 * broadcasts of the service that took it.
 */
final class LoadedCacheListener implements CacheListener {
    final AudioCacheService.AudioCacheLoaderReceiver receiver;

    LoadedCacheListener(AudioCacheService.AudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onStatusChanged(String fileUri, CacheState state) {
        // Each change goes out at once, one broadcast per call, with no batching.
        receiver.service.broadcastStatusChange(fileUri, state);
    }
}
