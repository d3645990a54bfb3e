/*
 * Holds fixed cache flags and an external-storage check, all reached through static methods. The
 * private constructor means no instance is ever made.
 */
package net.mivorio.dev354080.app396480;

import android.os.Environment;

/**
 * Audio cache settings. The app has no screen that changes them, so they are fixed here.
 */
final class CacheSettings {
    /** Cached entries stay playable while their screen protects them. */
    private static final boolean KEEP_CACHED = true;
    /**
     * Entries left QUEUED are not handed to the downloader again: a refresh pass would also
     * re-queue the ones still waiting for their turn.
     */
    private static final boolean DOWNLOAD_QUEUED = false;

    private CacheSettings() {
    }

    /** The cache folder is on external storage, which must be mounted. */
    static boolean isStorageAvailable() {
        // Only a fully mounted volume counts. A read-only mount reports a different state, so it
        // returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    static boolean isKeepCached() {
        return KEEP_CACHED;
    }

    /**
     * Always false, so callers that check it never pass QUEUED entries to the downloader again.
     */
    static boolean isDownloadQueued() {
        return DOWNLOAD_QUEUED;
    }
}
