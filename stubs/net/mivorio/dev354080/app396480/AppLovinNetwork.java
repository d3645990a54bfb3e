package net.mivorio.dev354080.app396480;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the banner network this class is named after, whose SDK no registry serves here.
 * The manager's rules never choose it, so it stays disabled and shows nothing.
 */
public final class AppLovinNetwork extends ActivityBanner {

    @Override
    protected boolean isEnabled() {
        return false;
    }

    @Override
    protected int getStubId() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected boolean onViewInflated(Activity activity, View inflatedView) {
        return false;
    }
}
