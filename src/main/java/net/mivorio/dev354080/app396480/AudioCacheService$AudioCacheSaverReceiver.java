package net.mivorio.dev354080.app396480;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Ends a save started by saveCache. Whether the save succeeds, is cancelled or fails, a load held
 * back by requestLoad still runs. A switch to another file therefore never waits on a failed save.
 */
public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver
{
	final AudioCacheService service;

	public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service)
	{
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("net.mivorio.dev354080.app396480.AudioCacheSaver.broadcast.SAVED".equals(action))
		{
			String saveFile = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if (saveFile == null || !saveFile.equals(service.savingFile)) return;

			service.broadcastSaved(saveFile);
			service.saving = false;
			service.savingFile = "";
			// loadCache clears pendingFile itself when the names match, so the reset below matters
			// only when loadCache returns early.
			if (service.pendingFile != null && service.pendingFile.length() > 0 )
			{
				service.loadCache(service.pendingFile);
				service.pendingFile = "";
			}
		}
		else if ("net.mivorio.dev354080.app396480.AudioCacheSaver.broadcast.CANCELLED".equals(action))
		{
			String saveFile = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if (saveFile == null || !saveFile.equals(service.savingFile)) return;

			service.broadcastCancelled(saveFile);
			service.saving = false;
			service.savingFile = "";
			if (service.pendingFile != null && service.pendingFile.length() > 0 )
			{
				service.loadCache(service.pendingFile);
				service.pendingFile = "";
			}
		}
		else if ("net.mivorio.dev354080.app396480.AudioCacheSaver.broadcast.ERROR".equals(action))
		{
			String saveFile = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if (saveFile == null || !saveFile.equals(service.savingFile)) return;

			service.broadcastError();
			service.saving = false;
			service.savingFile = "";
			if (service.pendingFile != null && service.pendingFile.length() > 0 )
			{
				service.loadCache(service.pendingFile);
				service.pendingFile = "";
			}
		}
	}
}
