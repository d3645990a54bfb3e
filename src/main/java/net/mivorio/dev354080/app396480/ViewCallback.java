/*
 * Contract for objects attached to an owning activity and view, and later reset.
 */
package net.mivorio.dev354080.app396480;

import android.app.Activity;
import android.view.View;

public interface ViewCallback {
    public void attach(Activity owner, View view);

    public void reset();
}
