/*
 * Binds the owner to the audio cache service. On connect it stores the service from the binder,
 * marks it bound and asks it to load the owner's cache file. On disconnect it clears the flag and
 * has the owner reset its cache state.
 */
package net.mivorio.dev354080.app396480;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {
    final Audio48537 owner;

    CacheServiceConnection2(Audio48537 audio) {
        owner = audio;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        owner.cacheService = (AudioCacheService) ((ServiceBinder) ibinder).getService();
        owner.cacheBound = true;
        owner.cacheService.requestLoad("Audio48537_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName componentname) {
        owner.cacheBound = false;
        Audio48537.clearCacheState(owner);
    }
}
