package net.mivorio.dev354080.app396480;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Copies FileDownloader progress into the cache and rebroadcasts it under this service's own
 * action names. Broadcasts for URIs not in the current map are ignored, for example after another
 * cache file was loaded.
 */
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver
{
	final AudioCacheService service;

	public AudioCacheService$FileDownloaderReceiver(AudioCacheService service)
	{
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("net.mivorio.dev354080.app396480.FileDownloader.broadcast.DOWNLOADING".equals(action))
		{
			String fileUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
			if (fileUri == null || fileUri.length() <= 0) return;
			if (!service.cache.contains(fileUri)) return;

			String toPath  = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
			service.cache.setStatus(fileUri, CacheState.DOWNLOADING);
			service.broadcastDownloading(fileUri, toPath);
		}
		// A DOWNLOADING action matches none of the branches below, so this plain if has the same
		// effect as else if.
		if ("net.mivorio.dev354080.app396480.FileDownloader.broadcast.DOWNLOADED".equals(action))
		{
			String fileUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
			if (fileUri == null || fileUri.length() <= 0) return;
			if (!service.cache.contains(fileUri)) return;

			String toPath  = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
			service.cache.setPlayable(fileUri, true);
			service.cache.setStatus(fileUri, CacheState.DOWNLOADED);
			boolean autoplay = intent.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false);

			service.broadcastDownloaded(fileUri, toPath, autoplay);
		}
		else if ("net.mivorio.dev354080.app396480.FileDownloader.broadcast.CANCELLED".equals(action))
		{
			String fileUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
			if (fileUri == null || fileUri.length() <= 0) return;
			if (!service.cache.contains(fileUri)) return;

			// A cancelled download only changes the item status and sends no broadcast from here.
			service.cache.setStatus(fileUri, CacheState.CANCELLED);

		}
		else if ("net.mivorio.dev354080.app396480.FileDownloader.broadcast.ERROR".equals(action))
		{
			String fileUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
			if (fileUri == null || fileUri.length() <= 0) return;
			if (!service.cache.contains(fileUri)) return;

			service.cache.setStatus(fileUri, CacheState.ERROR);

			// The downloader's message goes out in the FILE extra. Without a message, ERROR is
			// sent with an empty FILE.
			String message = intent.getStringExtra(AudioCacheService.EXTRA_ERROR_MESSAGE);
			if (message != null && message.length() > 0)
				service.broadcastErrorFile(message);
			else
				service.broadcastError();
		}
	}
}
