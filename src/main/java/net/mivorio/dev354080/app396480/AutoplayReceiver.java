/*
 * Takes the source URI and cached file path from each cache broadcast and hands them to the
 * AudioService given at construction.
 */
package net.mivorio.dev354080.app396480;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears the audio cache report a file downloaded or already cached. When the download was asked
 * for with AUTOPLAY, the playback service plays the file.
 */
final class AutoplayReceiver extends BroadcastReceiver {

    private final AudioService service;

    AutoplayReceiver(AudioService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without the AUTOPLAY extra reads as false, so plain download reports start
        // no playback.
        if (intent.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false)) {
            // Both strings come straight from the extras and are null when an extra is absent.
            service.playDownloaded(intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI),
                    intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH));
        }
    }
}
