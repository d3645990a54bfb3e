package net.mivorio.dev354080.app396480;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the soundboard screen to the cache service. cacheBound tracks that binding here.
 */
final class SoundboardCacheConnection implements ServiceConnection {

    final Audio48572 activity;
    
    SoundboardCacheConnection(Audio48572 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onServiceConnected(ComponentName compname, IBinder ibinder) {
        activity.audioCache = (AudioCacheService)((ServiceBinder)ibinder).getService();
        activity.cacheBound = true;
        // Each screen loads its own cache file.
        activity.audioCache.requestLoad("Audio48572_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName compname) {
        activity.cacheBound = false;
        // On disconnect the flag is cleared and the cache released.
        Audio48572.releaseCache(activity);
    }
}
