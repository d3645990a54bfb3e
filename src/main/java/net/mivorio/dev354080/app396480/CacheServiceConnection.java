package net.mivorio.dev354080.app396480;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// The implementation of ServiceConnection allows us to get notification
// of when we have connected to the Service.
final class CacheServiceConnection implements ServiceConnection {

	final Audio48534 activity;

	CacheServiceConnection(Audio48534 activity)
	{
		this.activity = activity;
	}

	// implementation of ServiceConnection interface...

	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		// The cast relies on the binder being the app's ServiceBinder.
		activity.cacheService = (AudioCacheService)((ServiceBinder)service).getService();

		activity.cacheServiceBound = true;
		// Loading starts as soon as the service is bound, from a cache file name that is fixed for
		// this activity.
		activity.cacheService.requestLoad("Audio48534_cache.dat");
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		activity.cacheServiceBound = false;
		// The flag is cleared before the cache service is cleared.
		activity.clearCacheService();
	}
}
