/*
 * Ties one view's visibility to the end of an animation. The view is set GONE in onAnimationEnd,
 * while start and repeat events are ignored, so each instance serves exactly one view.
 */
package net.mivorio.dev354080.app396480;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides a banner once its slide-out animation ends, so it does not jump back into place.
 */
public final class AnimationEndListener implements Animation.AnimationListener {

    private final View view;

    public AnimationEndListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // GONE rather than INVISIBLE also frees the space the view took in its layout.
        view.setVisibility(View.GONE);
    }
}
