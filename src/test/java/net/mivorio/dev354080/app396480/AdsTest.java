/*
 * Robolectric tests that launch Dashboard_000 through a launcher ACTION_MAIN intent and inspect
 * the ad_banner view inside RootView. Offline tests clear the shadowed active network before
 * create. createOffline then counts the children added to RootView, showing how many banners were
 * tried. It can also restore the saved network at the first addition so that the fallback can
 * succeed.
 */
package net.mivorio.dev354080.app396480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Ads: the dashboard's banner, chosen, shown, fallen back and released by AdNetworkManager. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private final ConnectivityManager connectivity = (ConnectivityManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * The active network as the environment starts. It is kept so createOffline can put it back
     * after clearing it.
     */
    private final NetworkInfo network = connectivity.getActiveNetworkInfo();
    /**
     * Starts at 0 for each test, because JUnit creates a new instance per test. It is not reset
     * between the screens a single test creates.
     */
    private int bannersAdded;

    @Test
    public void dashboardShowsTheChosenNetworksBanner() {
        Dashboard_000 dashboard = launch().setup().get();
        TextView banner = banner(dashboard);
        // The banner must be a direct child of RootView.
        assertSame(dashboard.findViewById(R.id.RootView), banner.getParent());
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Ad", banner.getText().toString());
        assertNull("the stub gave the banner its place", dashboard.findViewById(R.id.ad_stub));
    }

    @Test
    public void bannerWithoutAnAdFallsBackToTheNextNetwork() {
        // Created offline, so the first network's banner gets no ad. Its addition restores the
        // network, which lets the fallback load.
        ActivityController<Dashboard_000> controller = createOffline(true);
        // Captured before start, so the later lookup can show that this view was replaced.
        View failed = banner(controller.get());
        Dashboard_000 dashboard = controller.start().resume().visible().get();
        View fallback = banner(dashboard);
        assertNotSame(failed, fallback);
        assertNull(failed.getParent());
        assertSame(dashboard.findViewById(R.id.RootView), fallback.getParent());
        assertEquals(View.VISIBLE, fallback.getVisibility());
    }

    @Test
    public void offlineEachScreenTriesOneFallbackThenLeavesTheSlotHidden() {
        // Index 1 (AdMob) is the only fallback the rules allow; each new screen's choice starts
        // the search over.
        for (int screen = 1; screen <= 2; screen++) {
            // onlineAtFallback is false, so the network stays off and every banner fails.
            Dashboard_000 dashboard = createOffline(false).start().resume().visible().get();
            // The banner placed during create is already in RootView before the listener is set,
            // so each counted addition is a fallback: 1 after the first screen, 2 after the
            // second.
            assertEquals(screen, bannersAdded);
            // After the fallback fails too, the view is still found but GONE.
            assertEquals(View.GONE, banner(dashboard).getVisibility());
        }
    }

    @Test
    public void leavingReleasesTheBannerAndComingBackShowsOneAgain() {
        ActivityController<Dashboard_000> controller = launch().setup();
        View banner = banner(controller.get());
        // The full teardown has to detach the banner from RootView.
        controller.pause().stop().destroy();
        assertNull(banner.getParent());
        // A fresh launch shows a new visible banner after the earlier screen's teardown.
        assertEquals(View.VISIBLE, banner(launch().setup().get()).getVisibility());
    }

    private static ActivityController<Dashboard_000> launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(Dashboard_000.class, intent);
    }

    /**
     * Creates the dashboard offline (its banner's answer is still to come), counting the banners
     * added to RootView from then on; the device comes back online at the first if asked.
     */
    private ActivityController<Dashboard_000> createOffline(final boolean onlineAtFallback) {
        // A null active network makes the device look offline to ConnectivityManager callers.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Only create runs here, so the listener is in place before start, resume and visible
        // drive the banner's later steps.
        ActivityController<Dashboard_000> controller = launch().create();
        ((ViewGroup) controller.get().findViewById(R.id.RootView)).setOnHierarchyChangeListener(
                new ViewGroup.OnHierarchyChangeListener() {
                    @Override
                    public void onChildViewAdded(View parent, View child) {
                        // Every child added to RootView is counted, whatever kind of view it is.
                        bannersAdded++;
                        if (onlineAtFallback) {
                            // Restoring the saved network at the first addition means the next
                            // banner request sees a connection.
                            shadowOf(connectivity).setActiveNetworkInfo(network);
                        }
                    }

                    @Override
                    public void onChildViewRemoved(View parent, View child) {
                    }
                });
        return controller;
    }

    private static TextView banner(Dashboard_000 dashboard) {
        // The cast requires the banner view to be a TextView.
        return (TextView) dashboard.findViewById(R.id.ad_banner);
    }
}
