/*
 * Keeps the owning AudioService's cacheService and cacheServiceBound fields in step with the
 * binding. Connecting casts the returned binder to CacheBinder to reach the cache service
 * instance, and disconnecting marks the service unbound and drops that reference.
 */
package net.mivorio.dev354080.app396480;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheConnection implements ServiceConnection
{
	final AudioService service;

	AudioCacheConnection(final AudioService service)
	{
		this.service = service;
	}

	@Override
	public final void onServiceConnected(final ComponentName className, final IBinder service)
	{
		// We've bound to the cache service, cast the IBinder and get the
		// service instance
		final CacheBinder binder = (CacheBinder) service;
		// The cast fails with a ClassCastException unless the bound service returns a CacheBinder.
		this.service.cacheService = (AudioCacheService) binder.getService();
		this.service.cacheServiceBound = true;
	}

	@Override
	public final void onServiceDisconnected(final ComponentName className)
	{
		this.service.cacheServiceBound = false;
		this.service.cacheService = null;
	}
}
