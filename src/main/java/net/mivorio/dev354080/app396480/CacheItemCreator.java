/*
 * Rebuilds CacheItem objects from a Parcel, so CacheItem instances can be passed between
 * components.
 */
package net.mivorio.dev354080.app396480;

import android.os.Parcel;
import android.os.Parcelable;

final class CacheItemCreator implements Parcelable.Creator
{
	@Override
	public final Object createFromParcel(final Parcel in)
	{
		return new CacheItem(in);
	}

	@Override
	public final Object[] newArray(final int size)
	{
		// Returns a CacheItem array, not Object, so callers can cast the result to CacheItem[].
		return new CacheItem[size];
	}
}
