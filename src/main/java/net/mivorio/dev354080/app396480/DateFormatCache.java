package net.mivorio.dev354080.app396480;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/** Per-thread cache of the date formatters it creates. Since formatters are
 * cached, they should never be modified. The formatter will be set up for UTC
 * time.
 *
 * Typical Usage:
 *
 * DateFormatCache#getFormat("yyyy-MM-dd HH:mm:ss z", true).format(date)
 *
 * The formatter uses the default locale when {@code localize} is set, and
 * {@link Locale#US} otherwise.
 */
final class DateFormatCache
{
	/** The cache of formatters. */
	private static final ThreadLocal cache = new SoftMapThreadLocal();

	/** Get a date format for the given pattern. The formatter returned is set
	 * for UTC time and uses the default locale if {@code localize} is
	 * {@code true}, or {@link Locale#US} otherwise.
	 *
	 * Formatters are cached, so they should not be modified.
	 *
	 * @param pattern {@link SimpleDateFormat} pattern.
	 * @param localize whether to use the default locale
	 * @return a formatter.
	 */
	public static SimpleDateFormat getFormat(final String pattern, final boolean localize)
	{
		// Each thread has its own map, so threads never share a SimpleDateFormat instance.
		final SoftReference formatterMapRef = (SoftReference) cache.get();
		Map formatterMap = (Map) formatterMapRef.get();
		// The map is held softly and may be collected under memory pressure. A fresh map is then
		// stored for this thread.
		if (formatterMap == null)
		{
			formatterMap = new HashMap();
			cache.set(new SoftReference(formatterMap));
		}
		// The cache key is the locale choice and the pattern, so each choice gets its own
		// formatter.
		final String key = localize + pattern;
		SimpleDateFormat formatter = (SimpleDateFormat) formatterMap.get(key);
		if (formatter == null)
		{
			if (localize)
			{
				formatter = new SimpleDateFormat(pattern, Locale.getDefault());
			}
			else
			{
				formatter = new SimpleDateFormat(pattern, Locale.US);
			}
			// Every cached formatter is set to UTC.
			formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
			formatterMap.put(key, formatter);
		}
		return formatter;
	}
}
