/*
 * A compound view inflated from abs__activity_chooser_view: an expand button that opens an
 * IcsListPopupWindow over a ChooserListAdapter, and a default-activity button whose icon
 * updateAppearance keeps in step with the adapter. The adapter's own observer is registered once
 * in the constructor, while dataModelObserver is registered only while the view is attached. On
 * detach, the popup is also dismissed. A single ChooserViewListener handles clicks, long clicks,
 * row clicks and dismissal. showPopupUnchecked sets the row limit, the footer and the default row
 * before showing the popup, which getPopup creates lazily.
 */
package net.mivorio.dev354080.app396480;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.database.DataSetObserver;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.actionbarsherlock.internal.widget.IcsListPopupWindow;
import com.actionbarsherlock.view.ActionProvider;

/**
 * The share action's view: a button that opens the list of activities taking the share intent
 * and, once one has been chosen, a second button that starts the most chosen one directly. A long
 * click on that button opens the list to pick another default.
 */
final class ActivityChooserView extends FrameLayout {
    /** Rows show the activated state from API level 11. */
    static final boolean activatedStateSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    final Context context;
    final ChooserListAdapter adapter;
    /** Passes the model's changes to the adapter while the view is attached. */
    final DataSetObserver dataModelObserver = new ChooserAdapterObserver(this);
    final View defaultActivityButton;
    final View expandButton;
    boolean isSelectingDefaultActivity;
    /** Rows the list shows before its "see all" footer. */
    int initialActivityCount = 4;
    PopupWindow.OnDismissListener onDismissListener;
    ActionProvider provider;

    /**
     * The same listener object serves as click, long-click, item-click and dismiss listener for
     * both buttons and the popup.
     */
    private final ChooserViewListener listener = new ChooserViewListener(this, (byte) 0);
    /**
     * Added when the popup opens and removed in dismissPopup, so it only runs while the list is
     * showing.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ChooserLayoutListener(this);
    private final ImageView defaultActivityImage;
    private IcsListPopupWindow popup;

    ActivityChooserView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.abs__activity_chooser_view, this, true);
        expandButton = findViewById(R.id.abs__expand_activities_button);
        expandButton.setOnClickListener(listener);
        defaultActivityButton = findViewById(R.id.abs__default_activity_button);
        defaultActivityButton.setOnClickListener(listener);
        defaultActivityButton.setOnLongClickListener(listener);
        defaultActivityImage = (ImageView) defaultActivityButton.findViewById(R.id.abs__image);
        // The expand button shows the share icon of the action bar's theme.
        TypedValue shareIcon = new TypedValue();
        // With resolveRefs true, the attribute is followed through to the drawable's resource id
        // used on the next line.
        context.getTheme().resolveAttribute(R.attr.actionModeShareDrawable, shareIcon, true);
        ((ImageView) expandButton.findViewById(R.id.abs__image)).setImageResource(shareIcon.resourceId);
        adapter = new ChooserListAdapter(this, (byte) 0);
        // Registered for the whole life of the view, unlike dataModelObserver, which follows
        // attach and detach.
        adapter.registerDataSetObserver(new ChooserChangeObserver(this));
    }

    /**
     * Opens the list with at most maxActivityCount rows (Integer.MAX_VALUE: all of them); a longer
     * list ends in a "see all" footer. The default activity is left out while its button shows,
     * unless a new default is being picked.
     */
    static void showPopupUnchecked(ActivityChooserView view, int maxActivityCount) {
        ChooserListAdapter adapter = view.adapter;
        boolean defaultShown = view.defaultActivityButton.getVisibility() == VISIBLE;
        // The default activity is not counted among the listed rows while its button is visible.
        // Example: 6 activities with that button showing gives 5 listed rows. With
        // maxActivityCount 4 that exceeds the limit, so the footer is turned on and 3 rows are
        // shown above it, keeping the popup at 4 entries.
        int listed = adapter.getActivityCount() - (defaultShown ? 1 : 0);
        if (maxActivityCount != Integer.MAX_VALUE && listed > maxActivityCount) {
            adapter.setShowFooter(true);
            adapter.setMaxActivityCount(maxActivityCount - 1);
        } else {
            adapter.setShowFooter(false);
            adapter.setMaxActivityCount(maxActivityCount);
        }
        // getPopup creates the popup on first use, and that is where the adapter and the listeners
        // are attached to it.
        IcsListPopupWindow popup = view.getPopup();
        // A popup already showing only receives the new row limits; the layout listener is not
        // added twice and show is not called again.
        if (!popup.isShowing()) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(view.layoutListener);
            if (view.isSelectingDefaultActivity || !defaultShown) {
                adapter.setShowDefault(true, defaultShown);
            } else {
                adapter.setShowDefault(false, false);
            }
            // Width is measured after the row limits and the default row are set, so it fits the
            // rows actually shown.
            popup.setContentWidth(adapter.measureWidestItem());
            popup.show();
            // Only a view that has a provider reports the popup opening to it.
            if (view.provider != null) {
                view.provider.subUiVisibilityChanged(true);
            }
        }
    }

    IcsListPopupWindow getPopup() {
        if (popup == null) {
            popup = new IcsListPopupWindow(context);
            popup.setAdapter(adapter);
            popup.setAnchorView(this);
            // Modal, so the popup takes focus while it is open.
            popup.setModal(true);
            popup.setOnItemClickListener(listener);
            popup.setOnDismissListener(listener);
        }
        return popup;
    }

    boolean isShowingPopup() {
        return popup != null && popup.isShowing();
    }

    void dismissPopup() {
        // Does nothing when the popup was never created or is already closed, so
        // onDetachedFromWindow can call it in any state.
        if (isShowingPopup()) {
            popup.dismiss();
            ViewTreeObserver observer = getViewTreeObserver();
            // Calling remove on a ViewTreeObserver that is no longer alive throws, so removal
            // happens only on a live one.
            if (observer.isAlive()) {
                observer.removeGlobalOnLayoutListener(layoutListener);
            }
        }
    }

    /**
     * The list button works when there is something to list; the default button shows the
     * default activity's icon once there is one.
     */
    void updateAppearance() {
        // An empty adapter disables the expand button, so an empty list never opens.
        expandButton.setEnabled(adapter.getCount() > 0);
        ResolveInfo defaultActivity = adapter.getDefaultActivity();
        if (defaultActivity != null) {
            defaultActivityImage.setImageDrawable(defaultActivity.loadIcon(context.getPackageManager()));
            defaultActivityButton.setVisibility(VISIBLE);
        } else {
            // The visibility set here also feeds showPopupUnchecked, which counts rows by checking
            // this button's visibility.
            defaultActivityButton.setVisibility(GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Without a data model there is nothing to register here.
        ChooserDataModel dataModel = adapter.getDataModel();
        if (dataModel != null) {
            dataModel.registerObserver(dataModelObserver);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ChooserDataModel dataModel = adapter.getDataModel();
        if (dataModel != null) {
            try {
                dataModel.unregisterObserver(dataModelObserver);
            } catch (IllegalStateException e) {
                // It was never registered: the model came while the view was hidden.
            }
        }
        // Dismissing on detach also takes the layout listener off the view tree.
        dismissPopup();
    }
}
