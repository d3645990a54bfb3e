/*
 * Turns the outcome of one file delete into cache changes and a broadcast on the owning service,
 * reading the service's cache field at call time instead of keeping a cache of its own.
 */
package net.mivorio.dev354080.app396480;

/**
 * Ends AudioCacheService.deleteItem for one entry once FileDeleteTask has run: a deleted file
 * leaves the entry READY and not playable and is broadcast as DELETED; a file that could not be
 * deleted is reported as ERROR.
 */
final class DeleteCallback implements DeleteCallback2 {
    final AudioCacheService service;
    final String fileUri;
    final String filePath;

    DeleteCallback(AudioCacheService service, String fileUri, String filePath) {
        this.service = service;
        this.fileUri = fileUri;
        this.filePath = filePath;
    }

    @Override
    public void onDeleted(boolean deleted) {
        // The service drops its cache in onDestroy, which may come while the file is deleted.
        if (service.cache == null) return;
        if (deleted) {
            service.cache.setPlayable(fileUri, false);
            service.cache.setStatus(fileUri, CacheState.READY);
            service.broadcastDeleted(fileUri, filePath);
        } else {
            // On failure the entry's playable flag and status stay as they were, and only the
            // broadcast carries the message with the path.
            service.broadcastFailure(fileUri, "Unable to delete " + filePath);
        }
    }
}
