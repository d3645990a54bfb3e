/*
 * Runs off the UI thread to bring each playlist track's cache entry in line with the settings and
 * with what the audio service is playing. doInBackground walks the owner's playlist, reading and
 * writing its cacheService entries. It returns whether anything changed. onPostExecute then
 * redraws the list adapter only when that result is true and the task was not cancelled.
 */
package net.mivorio.dev354080.app396480;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask {
    Audio48536 owner;

    /**
     * Returns Boolean true only when some cache entry was changed. With no playlist or no cache
     * service it returns false and touches nothing. Cancellation is checked before each item, so a
     * cancelled run can stop partway through.
     */
    protected final Object doInBackground(Object params[]) {
        boolean result = false;
        int j = 0;
        if (owner.playlist != null && owner.cacheService != null) {
            // Both settings are read once per run, so a change made during the loop only counts on
            // the next run.
            boolean keepCached = CacheSettings.isKeepCached();
            boolean downloadQueued = CacheSettings.isDownloadQueued();
            // Without a bound audio service, only playability flags are cleared; queued downloads
            // and play states are left alone.
            if (owner.audioService == null) {
                for (int count = owner.playlist.size(); j < count && !isCancelled(); j++) {
                    AudioItem item = owner.playlist.getItem(j);
                    if (item != null) {
                        String key = item.getKey();
                        if (owner.cacheService.contains(key)) {
                            CacheItem cacheItem = owner.cacheService.getItem(key);
                            // A playable entry loses that flag unless keep-cached is on and the
                            // owner reports the key as protected.
                            if (cacheItem.isPlayable() && !(keepCached && Audio48536.isProtected(owner, key))) {
                                owner.cacheService.setPlayable(key, false);
                                result = true;
                            }
                        }
                    }
                }

            } else {
                // If the service is playing another playlist, the current item is the empty item.
                // No entry matches it, so every playing or streaming entry is stopped.
                boolean samePlaylist = owner.playlist.isSamePlaylist(owner.audioService.getPlaylist());
                AudioItem currentItem;
                if (samePlaylist) {
                    currentItem = owner.audioService.getCurrentItem();
                } else {
                    currentItem = AudioItem.empty();
                }
                int count = owner.playlist.size();
                boolean changed = false;
                for (int index = 0; index < count && !isCancelled(); index++) {
                    AudioItem entry = owner.playlist.getItem(index);
                    if (entry != null) {
                        String key = entry.getKey();
                        boolean isCurrent = entry.isSameAs(currentItem);
                        if (owner.cacheService.contains(key)) {
                            CacheItem cacheItem = owner.cacheService.getItem(key);
                            if (cacheItem.isPlayable() && !(keepCached && Audio48536.isProtected(owner, key))) {
                                owner.cacheService.setPlayable(key, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // With download-queued on, a queued entry starts downloading if it is
                            // cacheable and not a local track; this call does not set changed.
                            if (downloadQueued && state == CacheState.QUEUED) {
                                if (entry.isCacheable() && !entry.getTrackType().isLocal()) {
                                    owner.cacheService.download(entry.getKey(), false, false);
                                }
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                // A playing or streaming status that no longer belongs to the
                                // current track is reset to stopped.
                                if (!samePlaylist || !isCurrent) {
                                    owner.cacheService.setStatus(key, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        // The current track takes its status from the service: streaming, playing
                        // or paused. If the service is in none of these, the status is left
                        // unchanged. This runs even when the key is not in the cache.
                        if (samePlaylist && isCurrent) {
                            if (owner.audioService.isPlaying()) {
                                if (owner.audioService.isStreaming()) {
                                    owner.cacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    owner.cacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (owner.audioService.isPaused()) {
                                owner.cacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }

                result = changed;
            }
        } else {
            if (owner.playlist != null) {
                AudioCacheService audiocacheservice = owner.cacheService;
            }
        }
        return new Boolean(result);
    }

    protected final void onCancelled() {
    }

    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // A cancelled task, or a run that changed nothing, skips the redraw.
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter baseadapter = (BaseAdapter) owner.getListAdapter();
            if (baseadapter != null) {
                baseadapter.notifyDataSetChanged();
            }
        }
    }
}
