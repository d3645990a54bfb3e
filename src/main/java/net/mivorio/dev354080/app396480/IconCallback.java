package net.mivorio.dev354080.app396480;

import android.graphics.drawable.Drawable;

/**
 * The interface called by {@link IconLoader} when an icon is available.
 */
public interface IconCallback {

    /**
     * Called by {@link IconLoader}, via a Handler, when an icon is
     * available.
     *
     * @param icon the icon.
     */
	public void onIconLoaded(Drawable icon);
}
