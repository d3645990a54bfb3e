/*
 * Posted on the service's handler. run creates a new LiveStreamMetadataTask for the URL and keeps
 * it, so cancel can both unpost a waiting request and stop a read already in progress.
 */
package net.mivorio.dev354080.app396480;

/**
 * A scheduled read of a live stream's status page: when it runs on the service's handler it
 * starts a {@link LiveStreamMetadataTask} for the URL, whose result goes to the listener on the
 * main thread.
 */
final class StatusRequest implements Runnable {

    private final AudioService service;
    private final String url;
    private final MetadataListener listener;
    /**
     * Null until the first run. Each run replaces it, so cancel stops only the latest read.
     */
    private Cancellable task;

    StatusRequest(AudioService service, String url, MetadataListener listener) {
        this.service = service;
        this.url = url;
        this.listener = listener;
    }

    @Override
    public void run() {
        LiveStreamMetadataTask read = new LiveStreamMetadataTask(listener);
        task = read;
        read.execute(url);
    }

    /** Drops the request whether it is still waiting or already reading. */
    void cancel() {
        // removeCallbacks drops every pending post of this runnable, so a request posted more than
        // once is removed completely.
        service.handler.removeCallbacks(this);
        if (task != null) {
            task.cancel(true);
        }
    }
}
