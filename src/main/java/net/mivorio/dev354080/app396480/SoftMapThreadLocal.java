package net.mivorio.dev354080.app396480;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/** ThreadLocal implementation that sets up the cache map with soft references */
final class SoftMapThreadLocal extends ThreadLocal
{
	@Override
	protected final Object initialValue()
	{
		// Each thread starts with an empty map held by a soft reference.
		return new SoftReference(new HashMap());
	}
}
