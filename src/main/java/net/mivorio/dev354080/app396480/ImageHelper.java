/*
 * Sets an image view's drawable from a resource id, loading it through the given Resources on each
 * call with nothing cached.
 */
package net.mivorio.dev354080.app396480;

import android.content.res.Resources;
import android.widget.ImageView;

/**
 * Puts the screens' pictures in their image views.
 */
final class ImageHelper {

    private ImageHelper() {
    }

    static void loadImage(ImageView view, Resources resources, int drawableId) {
        view.setImageDrawable(resources.getDrawable(drawableId));
    }
}
