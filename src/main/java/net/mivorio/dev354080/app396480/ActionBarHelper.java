/*
 * Static helpers that set up each screen's ActionBarSherlock bar and its home button. A screen
 * gets its bar from getActionBar and its index from computeIndex, which uses the screen's simple
 * class name. That index becomes a title through getAppTitle, called from applyIndex or
 * setSelectedIndex. The class-name array and the title array are read side by side, so both must
 * list the screens in the same order. A home press starts the dashboard's intent.
 */
package net.mivorio.dev354080.app396480;

import android.app.Activity;
import android.content.Context;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * The action bar set-up shared by every screen. A screen's index is its position in
 * activity_000_classes; the screen's title is the dashboard title at that index.
 */
public final class ActionBarHelper {

    private ActionBarHelper() {
    }

    /**
     * Shows the title and, when asked, the home-as-up arrow. With titleHeader true the caller
     * sets the title itself; otherwise applyIndex supplies it.
     */
    public static void configureActionBar(ActionBar actionBar, boolean titleHeader, boolean homeAsUp) {
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    public static void setTitle(ActionBar actionBar, String title) {
        actionBar.setTitle(title);
    }

    /**
     * The activity's position in activity_000_classes, or -1 when it is not listed there.
     */
    public static int computeIndex(Activity activity) {
        String[] classes = activity.getResources().getStringArray(R.array.activity_000_classes);
        // Matching is on getSimpleName, so two screens with the same simple name in different
        // packages both get the first index. A class missing from the array yields -1, which
        // getAppTitle turns into the app name.
        return java.util.Arrays.asList(classes).indexOf(activity.getClass().getSimpleName());
    }

    public static void applyIndex(Activity activity, ActionBar actionBar, int index) {
        actionBar.setTitle(getAppTitle(activity, index));
    }

    /**
     * Puts the screen's title back on start, in case another screen changed the shared bar.
     */
    public static void setSelectedIndex(ActionBar actionBar, int index) {
        if (actionBar != null) {
            // Only the bar is passed in, so its themed context serves for reading resources. A
            // null bar, which getActionBar returns for activities of other types, is skipped.
            actionBar.setTitle(getAppTitle(actionBar.getThemedContext(), index));
        }
    }

    /**
     * Adds the items every screen's menu carries. There are none besides each screen's own yet.
     */
    public static void inflateMenu(MenuInflater inflater, Menu menu) {
    }

    /**
     * Home goes back to the dashboard, which clears the screens above it.
     *
     * @return true when the item was consumed
     */
    public static boolean handleItemSelected(Activity activity, MenuItem item) {
        // android.R.id.home is the id the bar gives its home-as-up icon.
        if (item.getItemId() == android.R.id.home) {
            activity.startActivity(Dashboard_000.createIntent(activity));
            return true;
        }
        return false;
    }

    public static ActionBar getActionBar(Activity activity) {
        // Only the two Sherlock base classes are recognised. Any other activity gets null, which
        // setSelectedIndex tolerates but configureActionBar and applyIndex do not check.
        if (activity instanceof SherlockActivity) {
            return ((SherlockActivity) activity).getSupportActionBar();
        }
        if (activity instanceof SherlockListActivity) {
            return ((SherlockListActivity) activity).getSupportActionBar();
        }
        return null;
    }

    /**
     * The title of the screen at index, or the app's name when the index is not a screen's.
     */
    public static String getAppTitle(Context context, int index) {
        String[] titles = context.getResources().getStringArray(R.array.activity_000_titles);
        // Example: with three titles, index 2 gives titles[2], while -1 or 3 gives app_name.
        return index >= 0 && index < titles.length ? titles[index] : context.getString(R.string.app_name);
    }
}
