/*
 * Adapts the CacheListener callback to AudioCacheService.broadcastStatusChange, forwarding the
 * file URI and the new state unchanged on each call.
 */
package net.mivorio.dev354080.app396480;

/**
 * Passes the status changes of the service's own map on as STATUS_CHANGE broadcasts.
 */
final class ServiceCacheListener implements CacheListener {
    final AudioCacheService service;

    ServiceCacheListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onStatusChanged(String fileUri, CacheState state) {
        service.broadcastStatusChange(fileUri, state);
    }
}
