/*
 * Runs a background pass that brings each cached playlist entry in line with the settings and the
 * playback service, then refreshes the list if anything changed. Playable flags are cleared unless
 * kept by setting and protection, queued entries may be downloaded again, and PLAYING, STREAMING
 * and PAUSED marks follow the service's current item. The activity field must be assigned before
 * execute, since doInBackground reads it without a null check. The Boolean result travels to
 * onPostExecute on the main thread.
 */
package net.mivorio.dev354080.app396480;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheUpdateTask extends AsyncTask {

	Audio48534 activity;

	// implementation of AsyncTask interface...

	@Override
	protected Object doInBackground(Object... params)
	{
		boolean updated = false;
		if ((activity.playlist != null) && (activity.cacheService != null))
		{
			boolean keepCached = CacheSettings.isKeepCached();
			boolean downloadQueued = CacheSettings.isDownloadQueued();

			if (activity.service != null)
			{
				// Current-item status is only applied when the activity and service share a
				// playlist; otherwise an empty item is compared in place of the service's current
				// item.
				final boolean samePlaylist = activity.playlist.isSamePlaylist(activity.service.getPlaylist());
				AudioItem serviceItem = samePlaylist ? activity.service.getCurrentItem() : AudioItem.empty();
				int size = activity.playlist.size();
				// The loop checks isCancelled on each pass, so a cancelled task stops midway and
				// reports only the changes made so far.
				for (int index=0; (index<size) && (!isCancelled()); ++index)
				{
					AudioItem candidate = activity.playlist.getItem(index);
					if (candidate != null)
					{
						String fileName = candidate.getKey();
						boolean isCurrent = candidate.isSameAs(serviceItem);
						if (activity.cacheService.contains(fileName))
						{
							CacheItem cachedItem = activity.cacheService.getItem(fileName);
							if (cachedItem.isPlayable())
							{
								// A playable item becomes unplayable unless the setting
								// is on and isProtected reports that file.
								if (!(keepCached && activity.isProtected(fileName)))
								{
									activity.cacheService.setPlayable(fileName, false);
									updated = true;
								}
							}

							// Download QUEUED items again if downloadQueued.
							CacheState state = cachedItem.getState();
							// A queued entry is downloaded again only when the setting is on and
							// the item is cacheable and not local; with the setting off, a QUEUED
							// state falls to the next test, matches neither branch and is left as
							// is.
							if (downloadQueued && (state == CacheState.QUEUED))
							{
								if (candidate.isCacheable())
								{
									if (!candidate.getTrackType().isLocal())
									{
										activity.cacheService.download(candidate.getKey(), false, false);
									}
								}
							}

							// Clear any item status not associated with media service.
							else if ((state == CacheState.PLAYING) || (state == CacheState.STREAMING))
							{
								// A PLAYING or STREAMING mark on any entry other than the
								// service's current item is reset to STOPPED.
								if (!(samePlaylist && isCurrent))
								{
									activity.cacheService.setStatus(fileName, CacheState.STOPPED);
									updated = true;
								}
							}
						}

						// Set Play/Pause based on service state...
						if (samePlaylist && isCurrent)
						{
							// The current item's mark is overwritten from live service state; when
							// the service is neither playing nor paused, the mark stays as the
							// checks above left it.
							if (activity.service.isPlaying())
							{
								if (activity.service.isStreaming())
								{
									activity.cacheService.setStatus(fileName, CacheState.STREAMING);
									updated = true;
								}
								else
								{
									activity.cacheService.setStatus(fileName, CacheState.PLAYING);
									updated = true;
								}
							}
							else if (activity.service.isPaused())
							{
								activity.cacheService.setStatus(fileName, CacheState.PAUSED);
								updated = true;
							}
						}
					}
				}
			}
			else
			{
				// Without a playback service, only the playable-flag rule applies.
				int size = activity.playlist.size();
				for (int index=0; (index<size) && (!isCancelled()); ++index)
				{
					AudioItem candidate = activity.playlist.getItem(index);
					if (candidate != null)
					{
						String fileName = candidate.getKey();
						if (activity.cacheService.contains(fileName))
						{
							CacheItem cachedItem = activity.cacheService.getItem(fileName);
							if (cachedItem.isPlayable())
							{
								if (!(keepCached && activity.isProtected(fileName)))
								{
									activity.cacheService.setPlayable(fileName, false);
									updated = true;
								}
							}
						}
					}
				}
			}
		}
		else
		{
			if (activity.playlist != null)
			{
				AudioCacheService cached = activity.cacheService;
			}
		}
		return new Boolean(updated);
	}

	@Override
	protected void onPostExecute(Object result)
	{
		boolean updated = (Boolean)result;
		if (!isCancelled())
		{
			if (updated)
			{
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onCancelled()
	{
	}
}
