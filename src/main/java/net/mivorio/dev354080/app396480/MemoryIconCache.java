package net.mivorio.dev354080.app396480;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

/**
 * An in-memory icon cache.
 */
public final class MemoryIconCache implements IconCache {

	/**
	 * The in-memory cache.
	 */
	private final LruCache cache;

	/**
	 * Creates a new icon cache.
	 */
	public MemoryIconCache(Context context) {
		super();
		// Entries are keyed by the icon index as a decimal string, so index 42 is stored under "42".
		cache = new LruCache(context);
		// Held weakly so the cache does not keep the context alive. getIcon returns null once the
		// context is gone.
		contextRef = new WeakReference(context);
	}

	/**
	 * A reference to the context, supplied via constructor.
	 */
	private WeakReference contextRef = null;

	// implementation of IconCache...

	/**
	 * Called by {@link IconLoader} when an icon is requested to check
	 * whether this cache is storing the icon.
	 *
	 * @param iconIndex the position of the desired icon in the icons array.
	 * @return True if the icon is cached.
	 */
	@Override
	public final boolean hasIcon(int iconIndex) {
		return (null != cache.get(Integer.toString(iconIndex)));
	}

	/**
	 * Called by {@link IconLoader} to fetch an icon from this cache.
	 * 
	 * Note: {@link hasIcon} will be called first to check whether this
	 * cache is storing this icon.
	 *
	 * @param iconIndex the position of the desired icon in the icons array.
	 * @return The icon, or null if not found.
	 */
	@Override
	public final Drawable getIcon(int iconIndex) {
		// A new BitmapDrawable is built on each call, so callers share the bitmap but not the
		// drawable state. Returns null when the bitmap is missing or the context has been
		// collected.
		Drawable icon = null;
		Bitmap source = cache.get(Integer.toString(iconIndex));
		Resources resources = null;
		if (contextRef != null)
		{
			Context context = (Context)contextRef.get();
			if (context != null)
				resources = context.getResources();
		}
		if ((source != null) && (resources != null))
		{
			icon = new BitmapDrawable(resources, source);
		}
		return icon;
	}

	/**
	 * Called by {@link IconLoader} to save an icon to this cache.
	 * 
	 * Note: {@link hasIcon} will be called first to check whether this
	 * cache is already storing this icon.
	 *
	 * @param iconIndex the position of the icon in the icons array.
	 * @param icon the icon to save.
	 */
	@Override
	public final void putIcon(int iconIndex, Drawable icon) {
		// icon must not be null; a null icon fails at getIntrinsicWidth.
		Bitmap bitmap = null;
		if (icon instanceof BitmapDrawable)
		{
			bitmap = ((BitmapDrawable)icon).getBitmap();
		}
		else
		{
			// Non-bitmap drawables are drawn into a new bitmap. A size of zero or less, such as
			// the -1 a plain color reports, becomes 1, because createBitmap rejects such sizes.
			int width = icon.getIntrinsicWidth();
			if (width <= 0) width = 1;
			int height = icon.getIntrinsicHeight();
			if (height <= 0) height = 1;
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// Bounds must cover the whole canvas, or the drawable paints only part of it or
			// nothing.
			icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			icon.draw(canvas);
		}
		if (bitmap != null)
			cache.set(Integer.toString(iconIndex), bitmap);
	}
}
