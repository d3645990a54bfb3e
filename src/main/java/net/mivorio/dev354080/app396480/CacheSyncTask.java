/*
 * Runs in the background to bring the cache service's per-item flags in line with the track list
 * and current playback. For each playlist item the cache holds, it clears the playable flag unless
 * keep-cached protection applies. It also starts queued downloads when that setting is on, and
 * moves PLAYING or STREAMING entries that are no longer current to STOPPED. The service's current
 * item is then marked STREAMING, PLAYING or PAUSED. doInBackground returns whether anything
 * changed, and onPostExecute uses that to refresh the list adapter on the UI thread.
 */
package net.mivorio.dev354080.app396480;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask
{
   TrackListActivity activity;

   protected final Object doInBackground(Object[] params)
   {
      boolean updated = false;
      // Without a playlist or a bound cache service there is nothing to sync; false means the
      // adapter is not refreshed.
      if ((this.activity.playlist == null) || (this.activity.cacheService == null))
         return Boolean.valueOf(false);
      // Both settings are read once per run, so a change during a run takes effect on the next
      // run.
      boolean keepCached = CacheSettings.isKeepCached();
      boolean downloadQueued = CacheSettings.isDownloadQueued();
      if (this.activity.audioService != null)
      {
         // The current item counts only when the service holds this same playlist; otherwise
         // currentItem is AudioItem.empty() instead of the service's item.
         boolean serviceHasPlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
         AudioItem currentItem = serviceHasPlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
         int count = this.activity.playlist.size();
         for (int k = 0; (k < count) && (!isCancelled()); k++)
         {
            AudioItem audioItem = this.activity.playlist.getItem(k);
            if (audioItem == null)
               continue;
            String key = audioItem.getKey();
            boolean sameItem = audioItem.isSameAs(currentItem);
            if (this.activity.cacheService.contains(key))
            {
               CacheItem cacheItem = this.activity.cacheService.getItem(key);
               // Example: with keepCached true and the key protected, the flag stays set; with
               // keepCached false, isProtected is never called and the flag is cleared.
               if ((cacheItem.isPlayable()) && (!(keepCached && TrackListActivity.isProtected(this.activity, key))))
               {
                  this.activity.cacheService.setPlayable(key, false);
                  updated = true;
               }
               CacheState cacheState = cacheItem.getState();
               // Queued items download only when the setting is on and the track is cacheable and
               // not local; a QUEUED state never reaches the STOPPED branch.
               if ((downloadQueued) && (cacheState == CacheState.QUEUED))
               {
                  if ((audioItem.isCacheable()) && (!audioItem.getTrackType().isLocal()))
                     this.activity.cacheService.download(audioItem.getKey(), false, false);
               }
               else if (((cacheState == CacheState.PLAYING) || (cacheState == CacheState.STREAMING)) && ((!serviceHasPlaylist) || (!sameItem)))
               {
                  // A PLAYING or STREAMING entry becomes STOPPED when it is not the service's
                  // current item, or when the service holds another playlist.
                  this.activity.cacheService.setStatus(key, CacheState.STOPPED);
                  updated = true;
               }
            }
            // This block runs whether or not the cache contains the key.
            if ((serviceHasPlaylist) && (sameItem))
            {
               // A service that is neither playing nor paused leaves the current item's status as
               // it was.
               if (this.activity.audioService.isPlaying())
               {
                  if (this.activity.audioService.isStreaming())
                  {
                     this.activity.cacheService.setStatus(key, CacheState.STREAMING);
                     updated = true;
                  }
                  else
                  {
                     this.activity.cacheService.setStatus(key, CacheState.PLAYING);
                     updated = true;
                  }
               }
               else if (this.activity.audioService.isPaused())
               {
                  this.activity.cacheService.setStatus(key, CacheState.PAUSED);
                  updated = true;
               }
            }
         }
      }
      else
      {
         // With no audio service bound, only playable flags are cleared; statuses and downloads
         // are not touched.
         int count = this.activity.playlist.size();
         for (int i1 = 0; (i1 < count) && (!isCancelled()); i1++)
         {
            AudioItem audioItem = this.activity.playlist.getItem(i1);
            if (audioItem == null)
               continue;
            String key = audioItem.getKey();
            if ((this.activity.cacheService.contains(key)) && (this.activity.cacheService.getItem(key).isPlayable()) && (!(keepCached && TrackListActivity.isProtected(this.activity, key))))
            {
               this.activity.cacheService.setPlayable(key, false);
               updated = true;
            }
         }
      }
      return new Boolean(updated);
   }

   protected final void onCancelled()
   {
   }

   protected final void onPostExecute(Object result)
   {
      Boolean updated = (Boolean)result;
      // A cancelled task, or a run that changed nothing, skips notifyDataSetChanged.
      if ((!isCancelled()) && (updated.booleanValue()))
      {
         // The cast requires the list adapter to extend BaseAdapter.
         BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
         if (adapter != null)
            adapter.notifyDataSetChanged();
      }
   }
}
