package net.mivorio.dev354080.app396480;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies AudioCacheLoader results. Replies for any file other than the one currently loading are
 * dropped, so a stale reply never replaces the map.
 */
public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver
{
	final AudioCacheService service;

	public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service)
	{
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("net.mivorio.dev354080.app396480.AudioCacheLoader.broadcast.LOADED".equals(action))
		{
			String saveFile = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if (saveFile == null || !saveFile.equals(service.loadingFile)) return;

			service.loadedFile = saveFile;
			// The loaded map replaces the in-memory one entirely, and changes not yet saved from
			// the old map are lost.
			service.cache = (AudioCacheMap)intent.getParcelableExtra(AudioCacheService.EXTRA_AUDIO_CACHE);
			if (saveFile.equals(service.pendingFile)) service.pendingFile = "";

			// The new map needs its own listener because the old map's listener does not carry
			// over.
			service.cache.setListener(new LoadedCacheListener(this));
			service.broadcastLoaded(saveFile);
			service.loading = false;
			service.loadingFile = "";
		}
		else if ("net.mivorio.dev354080.app396480.AudioCacheLoader.broadcast.CANCELLED".equals(action))
		{
			String saveFile = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if (saveFile == null || !saveFile.equals(service.loadingFile)) return;

			service.broadcastCancelled(saveFile);
			service.loading = false;
			service.loadingFile = "";
		}
		else if ("net.mivorio.dev354080.app396480.AudioCacheLoader.broadcast.ERROR".equals(action))
		{
			String saveFile = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if (saveFile == null || !saveFile.equals(service.loadingFile)) return;

			service.broadcastError();
			service.loading = false;
			service.loadingFile = "";
		}
	}
}
