package net.mivorio.dev354080.app396480;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the banner network this class is named after, whose SDK no registry serves here.
 * In place of an ad view and its request it shows a placeholder banner (the word "Ad" on a solid
 * bar) and requests nothing: its "ad" arrives on the main thread's next pass, and none arrives
 * while the device is offline.
 */
public final class AdMobNetwork extends ActivityBanner {

    @Override
    protected boolean isEnabled() {
        return true;
    }

    @Override
    protected int getStubId() {
        return R.id.ad_stub;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ad_banner;
    }

    /**
     * Like an ad view, the placeholder answers later: a failure hides it and hands it back to
     * the manager, which puts the next network's view in its place; an ad resets the manager's
     * fallback search.
     */
    @Override
    protected boolean onViewInflated(final Activity activity, final View inflatedView) {
        // Captures the listener when the view is inflated, so the posted result goes to that
        // callback even if the field changes later.
        final ViewCallback callback = listener;
        // A Handler made without a looper uses the calling thread's looper; in the tests this is
        // the main thread, so the result arrives when the main looper is idled.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (ContextChecks.isOffline(activity)) {
                    inflatedView.setVisibility(View.GONE);
                    callback.attach(activity, inflatedView);
                } else {
                    callback.reset();
                }
            }
        });
        return true;
    }

    /**
     * Releases the screen's placeholder; a screen opened later gets a new one.
     */
    @Override
    protected void onDestroy(Activity activity) {
        // Does nothing when the screen has no placeholder, for example when it was never inflated.
        View view = activity.findViewById(R.id.ad_banner);
        if (view != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
