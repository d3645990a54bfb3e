/*
 * Reconciles the cache entries for every item in the activity's playlist with what the audio
 * service is doing, working off the UI thread, and refreshes the list on the UI thread when
 * anything changed. doInBackground clears the playable mark on unprotected entries, starts queued
 * downloads, stops entries wrongly shown as playing and stamps the state of the current track. It
 * returns a Boolean that onPostExecute uses to decide on notifyDataSetChanged. There is no
 * constructor, so activity must be assigned before execute; doInBackground dereferences it at
 * once.
 */
package net.mivorio.dev354080.app396480;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlayerCacheSyncTask extends AsyncTask {

    Audio48571 activity;

    @Override
    protected final Object doInBackground(Object... params) {
        
        // Without a playlist or a cache there is nothing to reconcile, so false is returned and no
        // refresh follows.
        if( activity.playlist == null || activity.audioCache == null )
            return new Boolean(false);
        
        // Both settings are read once per run, so a change made during the loop only counts from
        // the next run.
        boolean keepCached = CacheSettings.isKeepCached();
        boolean changed = false;
        boolean downloadQueued = CacheSettings.isDownloadQueued();
        
        if( activity.service != null ) {
            // When the activity's playlist is not the one the service holds, currentItem is the
            // empty item and no entry is treated as the current track.
            boolean isSamePlaylist = activity.playlist.matches(activity.service.getPlaylist());
            AudioItem currentItem = isSamePlaylist ? activity.service.getCurrentItem() : AudioItem.empty();
            boolean isSameTrack;
            
            int iSize = activity.playlist.size();
            // isCancelled is checked before each item. Cancelling stops the walk between items,
            // but cache changes already written stay in place.
            for( int i = 0; i < iSize && !isCancelled(); i++ ) {
                AudioItem item = activity.playlist.getItem(i);
                if( item != null ) {
                    String sKey = item.getKey();
                    isSameTrack = item.isSameAs(currentItem);
                    
                    if( activity.audioCache.contains(sKey) ) {
                        CacheItem cacheItem = activity.audioCache.getItem(sKey);
                        
                        if( cacheItem.isPlayable() ) {
                            // An entry keeps its playable mark only when keep-cached is on and the
                            // item is protected; with keep-cached off, every playable entry is
                            // cleared.
                            boolean isProtected =  keepCached && Audio48571.isItemProtected( activity, sKey );
                            
                            if( !isProtected ) {
                                activity.audioCache.setPlayable(sKey, false);
                                changed = true;
                            }
                        }
                        
                        CacheState state = cacheItem.getState();
                        // Downloads start only for queued items that are cacheable and not local,
                        // and starting one does not set changed.
                        if( downloadQueued && state == CacheState.QUEUED ) {
                            if( item.isCacheable() && !item.getTrackType().isLocal() ) {
                                activity.audioCache.download(item.getKey(), false, false);
                            }
                        } else if( state == CacheState.PLAYING || state == CacheState.STREAMING ) {
                            // A PLAYING or STREAMING entry that is not the service's current track
                            // in the same playlist is reset to STOPPED.
                            if( !isSamePlaylist || !isSameTrack ) {
                                activity.audioCache.setStatus( sKey, CacheState.STOPPED );
                                changed = true;
                            }
                        }
                    }
                    
                    // The current track's status is written whether or not the cache held its key.
                    // For example, a streaming service writes STREAMING and sets changed, so every
                    // run during playback or pause reports a change. A service that is neither
                    // playing nor paused leaves the status as it is.
                    if( isSamePlaylist && isSameTrack ) {
                        if( activity.service.isPlaying() ) {
                            if( activity.service.isStreaming() ) {
                                activity.audioCache.setStatus( sKey, CacheState.STREAMING);
                                changed = true;
                            } else {
                                activity.audioCache.setStatus( sKey, CacheState.PLAYING );
                                changed = true;
                            }
                        } else if( activity.service.isPaused() ) {
                            activity.audioCache.setStatus( sKey, CacheState.PAUSED );
                            changed = true;
                        }
                    }
                    
                }
            } // end for
        } else {
            // With no service bound, only playable marks are cleared; statuses and queued
            // downloads are not touched.
            int iSize = activity.playlist.size();
            for( int i = 0; i < iSize && !isCancelled(); i++) {
                AudioItem item = activity.playlist.getItem(i);
                if( item != null ) {
                    String sKey = item.getKey();
                    if( activity.audioCache.contains(sKey)) {
                        CacheItem cacheItem = activity.audioCache.getItem(sKey);
                        if( cacheItem.isPlayable() ) {
                            boolean isProtected =  keepCached && Audio48571.isItemProtected( activity, sKey );
                            if( !isProtected ) {
                                activity.audioCache.setPlayable(sKey, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }
        
        return new Boolean( changed );
    }

    @Override
    protected final void onCancelled() { }

    @Override
    protected final void onPostExecute(Object result) {
        
        Boolean makeDirty = (Boolean)result;
        
        // A cancelled run or an unchanged cache skips the refresh. The cast requires the list
        // adapter to extend BaseAdapter.
        if( !isCancelled() && makeDirty.booleanValue() ) {
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if( adapter != null )
                adapter.notifyDataSetChanged();
        }
    }
}
