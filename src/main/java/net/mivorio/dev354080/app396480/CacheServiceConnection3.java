/*
 * Connects PlayerActivity to the audio cache service. On connect it stores the service and asks it
 * to load a fixed cache file; on disconnect it clears cacheBound and notifies the activity.
 */
package net.mivorio.dev354080.app396480;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3
  implements ServiceConnection
{

    CacheServiceConnection3(PlayerActivity playeractivity)
    {
        activity = playeractivity;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        activity.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        activity.cacheBound = true;
        // The file name is fixed here; LegacyCacheServiceConnection requests a different one.
        activity.cacheService.requestLoad("Audio48602_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        activity.cacheBound = false;
        PlayerActivity.onCacheDisconnected(activity);
    }

    final PlayerActivity activity;
}
