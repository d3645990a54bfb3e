/*
 * Callback holding a cell's ImageView and the row position the icon was requested for. The view's
 * tag serves as that row's claim on the cell.
 */
package net.mivorio.dev354080.app396480;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Puts a loaded icon into a grid cell's image, unless the cell has been recycled for another row
 * in the meantime (its tag no longer holds this row's position).
 */
final class ThumbnailTarget implements IconCallback {
    private final ImageView view;
    private final int position;

    ThumbnailTarget(ImageView view, int position) {
        this.view = view;
        this.position = position;
    }

    @Override
    public void onIconLoaded(Drawable icon) {
        // Integer.equals compares by value, so a boxed tag 5 matches position 5. A null or
        // different tag drops the icon.
        if (Integer.valueOf(position).equals(view.getTag())) {
            view.setImageDrawable(icon);
            // Clearing the tag means a second callback for the same position leaves the image as
            // it is.
            view.setTag(null);
        }
    }
}
