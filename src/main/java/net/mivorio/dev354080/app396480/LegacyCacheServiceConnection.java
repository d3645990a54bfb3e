/*
 * Connects LegacyPlayerActivity to the audio cache service, stores it and requests a load of its
 * own cache file; on disconnect it clears cacheBound and calls onCacheDisconnected.
 */
package net.mivorio.dev354080.app396480;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class LegacyCacheServiceConnection
  implements ServiceConnection
{

    LegacyCacheServiceConnection(LegacyPlayerActivity playeractivity)
    {
        activity = playeractivity;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        activity.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        activity.cacheBound = true;
        // This file name differs from the one CacheServiceConnection3 requests for PlayerActivity.
        activity.cacheService.requestLoad("Audio48611_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        activity.cacheBound = false;
        LegacyPlayerActivity.onCacheDisconnected(activity);
    }

    final LegacyPlayerActivity activity;
}
