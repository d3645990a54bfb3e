package net.mivorio.dev354080.app396480;

import android.graphics.drawable.Drawable;

/**
 * The interface to provide caching services for {@link IconLoader}.
 */
public interface IconCache {

	/**
	 * Called by {@link IconLoader} when an icon is requested to check
	 * whether this cache is storing the icon.
	 *
	 * @param iconIndex the position of the desired icon in the icons array.
	 * @return True if the icon is cached.
	 */
	public boolean hasIcon(int iconIndex);

	/**
	 * Called by {@link IconLoader} to fetch an icon from this cache.
	 * 
	 * Note: {@link hasIcon} will be called first to check whether this
	 * cache is storing this icon.
	 *
	 * @param iconIndex the position of the desired icon in the icons array.
	 * @return The icon, or null if not found.
	 */
	public Drawable getIcon(int iconIndex);

	/**
	 * Called by {@link IconLoader} to save an icon to this cache.
	 * 
	 * Note: {@link hasIcon} will be called first to check whether this
	 * cache is already storing this icon.
	 *
	 * @param iconIndex the position of the icon in the icons array.
	 * @param icon the icon to save.
	 */
	public void putIcon(int iconIndex, Drawable icon);
}
