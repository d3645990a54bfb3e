/*
 * Launches the dashboard activity with native graphics, so icon bitmaps hold real pixels, and
 * checks its grid of screen cells and its share chooser. start waits for icons that a worker
 * thread loads. Share targets are fake activities added to the shadow package manager that accept
 * text/plain ACTION_SEND, and the chooser is found by walking the window's view tree. A chosen
 * target is written to share_history.xml, which is how a later dashboard sees an earlier pick.
 */
package net.mivorio.dev354080.app396480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

/** The launcher: its grid of screens and its share action. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardTest {

    @Test
    public void launcherShowsACellWithIconTitleAndSubtitlePerScreen() throws Exception {
        Dashboard_000 dashboard = start();
        Resources res = dashboard.getResources();
        String[] titles = res.getStringArray(R.array.activity_000_titles);
        String[] subtitles = res.getStringArray(R.array.activity_000_subtitles);
        assertEquals(res.getString(R.string.app_name), dashboard.getSupportActionBar().getTitle());
        GridView grid = (GridView) dashboard.findViewById(R.id.gridview);
        // Nine cells are expected; the loop checks as many cells as there are titles.
        assertEquals(9, grid.getChildCount());
        Set<Integer> iconColours = new HashSet<>();
        for (int i = 0; i < titles.length; i++) {
            View cell = grid.getChildAt(i);
            assertEquals(titles[i], text(cell, R.id.dashboard_title));
            assertEquals(subtitles[i], text(cell, R.id.dashboard_subtitle));
            BitmapDrawable icon = (BitmapDrawable) ((ImageView) cell.findViewById(R.id.dashboard_thumbnail)).getDrawable();
            // One pixel at (24, 24) is sampled from each icon; different colours stand for
            // different icons.
            iconColours.add(icon.getBitmap().getPixel(24, 24));
        }
        assertEquals("each cell its own icon", titles.length, iconColours.size());
    }

    @Test
    public void tapOpensTheScreenNamedAtThatIndex() throws Exception {
        Dashboard_000 dashboard = start();
        GridView grid = (GridView) dashboard.findViewById(R.id.gridview);
        // Index 8, the last cell, must open TrackListActivity in the app's own package.
        grid.performItemClick(grid.getChildAt(8), 8, 8);
        Intent opened = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(dashboard.getPackageName() + ".TrackListActivity", opened.getComponent().getClassName());
    }

    @Test
    public void shareListsTextTargetsAndTheChoiceBecomesTheDefault() throws Exception {
        addShareTarget("Mail");
        ComponentName notes = addShareTarget("Notes");
        Dashboard_000 dashboard = start();
        ActivityChooserView chooser = chooser(dashboard);
        // With no share history there is no default, so the default button stays hidden.
        assertEquals(View.GONE, chooser.defaultActivityButton.getVisibility());

        chooser.expandButton.performClick();
        ListView list = chooser.getPopup().getListView();
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 of the expanded list is Notes, the target that gets shared to.
        list.performItemClick(null, 1, 1);
        Intent shared = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(notes, shared.getComponent());
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals(ShareIntents.createShareIntent(dashboard).getStringExtra(Intent.EXTRA_TEXT),
                shared.getStringExtra(Intent.EXTRA_TEXT));
        // The choice is saved to the app's share_history.xml file by the component's flattened
        // name.
        String history = new String(Files.readAllBytes(dashboard.getFileStreamPath("share_history.xml").toPath()));
        assertTrue(history, history.contains(notes.flattenToString()));

        // Remembered: a new dashboard offers the choice as its default button.
        chooser = chooser(start());
        assertEquals(View.VISIBLE, chooser.defaultActivityButton.getVisibility());
        chooser.defaultActivityButton.performClick();
        assertEquals(notes, shadowOf(dashboard).getNextStartedActivity().getComponent());
    }

    @Test
    public void longClickOnTheDefaultPicksAnotherDefault() throws Exception {
        ComponentName mail = addShareTarget("Mail");
        addShareTarget("Notes");
        ActivityChooserView chooser = chooser(start());
        ChooserDataModel model = chooser.adapter.getDataModel();
        // Using index 1 once makes that target the default.
        model.chooseActivity(1);
        assertTrue(chooser.defaultActivityButton.performLongClick());
        // Picking a default lists every target, the present default first.
        assertEquals(2, chooser.adapter.getCount());
        chooser.getPopup().getListView().performItemClick(null, 1, 1);
        assertEquals(mail.getClassName(), model.getDefaultActivity().activityInfo.name);
    }

    @Test
    public void longListHidesTheDefaultAndEndsInSeeAll() throws Exception {
        for (int i = 0; i < 6; i++) {
            addShareTarget("Target" + i);
        }
        ActivityChooserView chooser = chooser(start());
        // Using index 5 once makes that target the default and leaves five others.
        chooser.adapter.getDataModel().chooseActivity(5);
        chooser.expandButton.performClick();
        ListView list = chooser.getPopup().getListView();
        // 5 targets besides the default: 3 rows and the footer.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(appString(R.string.activity_chooser_view_see_all),
                text(list.getAdapter().getView(3, null, list), R.id.abs__title));
        // Tapping the footer widens the list to all five other targets.
        list.performItemClick(null, 3, 3);
        assertEquals(5, list.getAdapter().getCount());
    }

    @Test
    public void lateIconIsDroppedWhenTheCellShowsAnotherRow() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // Tag 5 stands for the row this view shows now; a target made for row 3 is stale and must
        // leave the view alone.
        view.setTag(5);
        new ThumbnailTarget(view, 3).onIconLoaded(new ColorDrawable());
        assertNull(view.getDrawable());
        ColorDrawable icon = new ColorDrawable();
        new ThumbnailTarget(view, 5).onIconLoaded(icon);
        assertSame(icon, view.getDrawable());
        // The matching target sets the icon and clears the tag, which iconsShown counts as loaded.
        assertNull(view.getTag());
    }

    /** Starts the launcher and waits for the grid's icons, which load on a worker thread. */
    private static Dashboard_000 start() throws InterruptedException {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class, launch).setup().visible().get();
        GridView grid = (GridView) dashboard.findViewById(R.id.gridview);
        // Polls up to 100 times, 20 ms apart, for about 2 s in all, letting the worker run and
        // then running what it posted. The activity is returned whether or not the icons appeared.
        for (int i = 0; i < 100 && !iconsShown(grid); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return dashboard;
    }

    private static boolean iconsShown(GridView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            // A cell's tag holds its row until the worker's icon is put in (ThumbnailTarget).
            if (grid.getChildAt(i).findViewById(R.id.dashboard_thumbnail).getTag() != null) {
                return false;
            }
        }
        // An empty grid is not counted as loaded.
        return grid.getChildCount() > 0;
    }

    private static ComponentName addShareTarget(String name) throws Exception {
        ComponentName component = new ComponentName("test.share", "test.share." + name);
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/plain");
        pm.addIntentFilterForActivity(component, filter);
        return component;
    }

    private static ActivityChooserView chooser(Dashboard_000 dashboard) {
        return find(dashboard.getWindow().getDecorView());
    }

    /**
     * Depth-first search that returns the first chooser found, or null if there is none.
     */
    private static ActivityChooserView find(View view) {
        if (view instanceof ActivityChooserView) {
            return (ActivityChooserView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ActivityChooserView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String appString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
