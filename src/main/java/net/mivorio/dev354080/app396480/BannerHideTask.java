/*
 * Keeps one view and one animation so that a later post can start that animation on that view.
 * Each run starts the same animation again.
 */
package net.mivorio.dev354080.app396480;

import android.view.View;
import android.view.animation.Animation;

/**
 * Starts a banner's slide-out animation; ActivityBanner posts it to run a while after the banner
 * slid in.
 */
public final class BannerHideTask implements Runnable {

    private final View view;
    private final Animation animation;

    public BannerHideTask(View view, Animation animation) {
        this.view = view;
        this.animation = animation;
    }

    @Override
    public void run() {
        view.startAnimation(animation);
    }
}
