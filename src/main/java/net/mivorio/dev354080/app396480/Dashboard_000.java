/*
 * Runs a dashboard screen that shows a grid of buttons, and opens the screen named at the tapped
 * position in a string-array resource, titled from a parallel array. onCreate sets up the action
 * bar, either as a plain title or with an index from ActionBarHelper, then sizes the grid and
 * attaches the adapter and click listener. The adapter built there is reloaded in onResume and
 * recycled in onDestroy. The lifecycle callbacks forward to ActivityLifecycleHooks, and Analytics
 * tracks the screen in onStart and ends the session in onStop.
 */
package net.mivorio.dev354080.app396480;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

public class Dashboard_000 extends SherlockActivity implements AdapterView.OnItemClickListener, ClassNamesProvider {

    /**
     * A value of -1 means no index has been computed yet, and onCreate computes it only when the
     * title header is off.
     */
    int actionBarIndex = -1;
    /**
     * These flags are set only here. With useTitleHeader true, onCreate takes the title branch and
     * onStart skips setSelectedIndex.
     */
    private boolean useTitleHeader = true;
    private boolean showRootView = true;
    private boolean showOptionsMenu = true;
    private ImageView imageView;
    /**
     * This is static, so every instance of this activity shares one policy.
     */
    private static HomeUpPolicy homeUpPolicy = new HomeUpPolicy();
    private ButtonGridAdapter buttonGridAdapter = null;

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, Dashboard_000.class);
        // If a Dashboard_000 is already in the task, the activities above it are finished, so the
        // task returns to it instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    public String[] getClassNamesArray(Context context) {
        // This reads the same array onItemClick uses to pick the screen to open.
        return context.getResources().getStringArray(R.array.activity_000_classes);
    }

    public int getClassNamesArrayResId() {
        return R.array.activity_000_classes;
    }

    @Override
    public void onBackPressed() {
        // The hook runs before super, because the default back handling may finish the activity.
        ActivityLifecycleHooks.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dashboard_000_layout);

        Analytics.initialize(this);

        // The slide animation applies only on API level 10 and below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (useTitleHeader) {
                ActionBarHelper.configureActionBar(actionBar, true, false);
                ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
                actionBar.setHomeButtonEnabled(false);
            } else {
                // The index is computed once and kept in the field, which onStart reuses.
                if (actionBarIndex == -1) {
                    actionBarIndex = ActionBarHelper.computeIndex(this);
                }
                ActionBarHelper.configureActionBar(actionBar, false, homeUpPolicy.shouldUseHomeAsUp(this, "button_grid"));
                ActionBarHelper.applyIndex(this, actionBar, actionBarIndex);
            }
        }

        GridView gridview = (GridView) findViewById(R.id.gridview);
        if (gridview != null) {

            Resources resources = getResources();
            if (resources != null) {
                // The column count comes from an integer resource, so it can differ by
                // configuration.
                gridview.setNumColumns(resources.getInteger(R.integer.dashboard_button_columns));
            } else {

                // Work out the column count once the grid has been laid out.
                gridview.getViewTreeObserver().addOnGlobalLayoutListener(new GridColumnsLayoutListener(this));
            }

            buttonGridAdapter = new ButtonGridAdapter(this);
            gridview.setAdapter(buttonGridAdapter);

            gridview.setOnItemClickListener(this);
        }

        if (showRootView) {
            LinearLayout rootView = (LinearLayout) findViewById(R.id.RootView);
            ActivityLifecycleHooks.onCreateLayout(this, rootView);
        }

        AppInitializer.initialize(this);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            // Only dialog id 0 is built here, and any other id falls back to the default handling.
            case 0:
                dialog = DialogFactory.create(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        if (showOptionsMenu) {
            inflater.inflate(R.menu.dashboard_options_menu, menu);
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                // The share item's provider is cast to ShareActionProvider. The first call gives
                // it the history file name and the second the intent to share.
                ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();
                actionProvider.a("share_history.xml");
                Intent shareIntent = ShareIntents.createShareIntent(this);
                actionProvider.a(shareIntent);
            }
        }
        // This runs whether or not the dashboard menu was inflated.
        ActionBarHelper.inflateMenu(inflater, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityLifecycleHooks.onDestroy(this);
        super.onDestroy();

        // The drawables are cleared after the adapter is recycled, so the view holds no image
        // references.
        buttonGridAdapter.recycle();
        if (imageView != null) {
            imageView.setImageDrawable(null);
            imageView.setBackgroundDrawable(null);
            imageView = null;
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        Resources resources = getResources();
        String[] titles = resources.getStringArray(R.array.activity_000_titles);
        String[] classes = resources.getStringArray(R.array.activity_000_classes);
        // Titles and classes are parallel arrays indexed by grid position, so titles must cover
        // every position. A position at or beyond classes.length opens nothing: with three
        // classes, position 3 is ignored.
        String title = titles[position];
        if (position < classes.length) {
            final String clazz = classes[position];
            Navigator.open(this, clazz, title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // ActionBarHelper gets the first chance at the item, and only if it returns false does the
        // default handling run.
        return ActionBarHelper.handleItemSelected(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityLifecycleHooks.onPause(this);
        super.onPause();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 0:
                DialogFactory.prepare(dialog);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resources are reloaded on every resume, including the first one after onCreate.
        buttonGridAdapter.reloadResources(this);

        ActivityLifecycleHooks.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // In index mode, the computed index is selected again each time the activity becomes
        // visible.
        if (!useTitleHeader) {
            ActionBarHelper.setSelectedIndex(getSupportActionBar(), actionBarIndex);
        }
        ActivityLifecycleHooks.onStart(this);

        Analytics.trackScreen(this, "Dashboard (Button Grid)");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The hook runs after super, and then the analytics session is ended.
        ActivityLifecycleHooks.onStop(this);
        Analytics.endSession(this);
    }
}
