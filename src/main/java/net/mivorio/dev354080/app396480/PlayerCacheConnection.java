/*
 * Binds the player activity to the cache service: on connect it stores the service, marks it bound
 * and asks it to load the activity's cache data file.
 */
package net.mivorio.dev354080.app396480;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerCacheConnection implements ServiceConnection {
    
    final Audio48571 activity;
    
    PlayerCacheConnection(Audio48571 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName compname, IBinder ibinder) {
        // The binder must be a ServiceBinder wrapping an AudioCacheService; otherwise the casts
        // throw ClassCastException.
        activity.audioCache = (AudioCacheService)((ServiceBinder)ibinder).getService();
        activity.cacheBound = true;
        // The load is requested only after the field and the flag are set.
        activity.audioCache.requestLoad("Audio48571_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName compname) {
        activity.cacheBound = false;
        // On disconnect the bound flag is cleared and the cache released.
        Audio48571.releaseCache(activity);
    }
}
