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
	 * @param resourceId the identifier of the desired icon.
	 * @return True if the icon is cached.
	 */
	public boolean hasIcon(int resourceId);

	/**
	 * Called by {@link IconLoader} to fetch an icon from this cache.
	 * 
	 * Note: {@link hasIcon} will be called first to check whether this
	 * cache is storing this icon.
	 *
	 * @param resourceId the identifier of the desired icon.
	 * @return The icon, or null if not found.
	 */
	public Drawable getIcon(int resourceId);

	/**
	 * Called by {@link IconLoader} to save an icon to this cache.
	 * 
	 * Note: {@link hasIcon} will be called first to check whether this
	 * cache is already storing this icon.
	 *
	 * @param resourceId the identifier of the icon.
	 * @param icon the icon to save.
	 */
	public void putIcon(int resourceId, Drawable icon);
}
