/*
 * Runs in the background over PlayerActivity's playlist to align the cache service's playable
 * flags and statuses with current playback. It returns whether anything changed, so onPostExecute
 * can refresh the list adapter on the UI thread. Its rules match CacheSyncTask, but protection is
 * checked through PlayerActivity.isProtected and cancellation is tested at the top of each loop
 * pass.
 */
package net.mivorio.dev354080.app396480;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class DeferredCacheSyncTask extends AsyncTask {

	PlayerActivity activity;

	protected final Object doInBackground(Object params[]) {
		boolean updated = false;
		// Either missing field ends the run with false, so no refresh follows.
		if (activity.playlist == null || activity.cacheService == null)
			return Boolean.valueOf(false);
		boolean keepCached = CacheSettings.isKeepCached();
		boolean downloadQueued = CacheSettings.isDownloadQueued();
		if (activity.audioService != null) {
			boolean serviceHasPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
			// When the service holds a different playlist, currentItem is AudioItem.empty(), and
			// every PLAYING or STREAMING entry then falls under the STOPPED rule below.
			AudioItem currentItem = (serviceHasPlaylist) ? activity.audioService.getCurrentItem() : AudioItem.empty();
			int count = activity.playlist.size();
			for(int k = 0; k < count; k++) {
				// Checked before each item, so a cancelled run can leave the rest of the list
				// unsynced; a cancelled AsyncTask gets the empty onCancelled instead of
				// onPostExecute.
				if(isCancelled())
					break;
				AudioItem audioitem = activity.playlist.getItem(k);
				if(audioitem == null)
					continue;
				String audioKey = audioitem.getKey();
				boolean sameItem = audioitem.isSameAs(currentItem);
				if(activity.cacheService.contains(audioKey)) {
					AudioCacheService cacheService = activity.cacheService;
					CacheItem cacheItem = cacheService.getItem(audioKey);
					if(cacheItem.isPlayable()) {
						boolean isProtected = false;
						// isProtected is consulted only when keep-cached is on; otherwise every
						// playable cached item loses the flag.
						if(keepCached)
							isProtected = PlayerActivity.isProtected(activity, audioKey);
						if(!isProtected) {
							cacheService.setPlayable(audioKey, false);
							updated = true;
						}
					}
					CacheState cacheState = cacheItem.getState();
					// Example: with downloadQueued true and state QUEUED, a cacheable remote track
					// starts a download, while a local track in the same state does nothing.
					if(downloadQueued && cacheState == CacheState.QUEUED) {
						if(audioitem.isCacheable() && !audioitem.getTrackType().isLocal()) {
							activity.cacheService.download(audioitem.getKey(), false, false);
						}
					} else
					if((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!serviceHasPlaylist || !sameItem)) {
						// The entry is stale because another item, or another playlist, is
						// current.
						activity.cacheService.setStatus(audioKey, CacheState.STOPPED);
						updated = true;
					}
				}
				// The current item's status is written whether or not the cache contains its key.
				if(serviceHasPlaylist && sameItem) {
					if(activity.audioService.isPlaying()) {
						if(activity.audioService.isStreaming()) {
							activity.cacheService.setStatus(audioKey, CacheState.STREAMING);
							updated = true;
						} else {
							activity.cacheService.setStatus(audioKey, CacheState.PLAYING);
							updated = true;
						}
					} else
					if(activity.audioService.isPaused()) {
						activity.cacheService.setStatus(audioKey, CacheState.PAUSED);
						updated = true;
					}
				}
			}
		} else {
			int count = activity.playlist.size();
			// Without an audio service, no status is touched; only playable flags are cleared.
			for(int i1 = 0; i1 < count; i1++) {
				if(isCancelled())
					break;
				AudioItem audioitem = activity.playlist.getItem(i1);
				if(audioitem == null)
					continue;
				String audioKey = audioitem.getKey();
				if(activity.cacheService.contains(audioKey)) {
					AudioCacheService cacheService = activity.cacheService;
					CacheItem cacheItem = cacheService.getItem(audioKey);
					if(cacheItem.isPlayable()) {
						boolean isProtected = false;
						if(keepCached)
							isProtected = PlayerActivity.isProtected(activity, audioKey);
						if(!isProtected) {
							cacheService.setPlayable(audioKey, false);
							updated = true;
						}
					}
				}
			}
		}

		return new Boolean(updated);
	}

	protected final void onCancelled() {
	}

	protected final void onPostExecute(Object result) {
		Boolean updated = (Boolean)result;
		// The refresh happens only after a completed run that changed something.
		if(!isCancelled() && updated.booleanValue()) {
			BaseAdapter baseadapter = (BaseAdapter)activity.getListAdapter();
			if(baseadapter != null) {
				baseadapter.notifyDataSetChanged();
			}
		}
	}
}
