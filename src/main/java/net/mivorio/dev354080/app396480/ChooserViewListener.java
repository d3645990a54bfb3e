/*
 * Routes the clicks, long clicks, list-row clicks and popup dismissal of an ActivityChooserView
 * into that view's adapter, data model and popup. A long click on the default button sets
 * isSelectingDefaultActivity, so activity-row clicks then change the default instead of launching.
 * A click on the expand button clears that flag. The popup is dismissed before any chosen intent
 * is started.
 */
package net.mivorio.dev354080.app396480;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

final class ChooserViewListener implements View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {
    final ActivityChooserView chooserView;

    private ChooserViewListener(ActivityChooserView chooserView) {
        this.chooserView = chooserView;
    }

    /**
     * The byte argument is never read; this constructor only delegates to the private one.
     */
    ChooserViewListener(ActivityChooserView chooserView, byte marker) {
        this(chooserView);
    }

    @Override
    public final void onClick(View view) {
        if (view == chooserView.defaultActivityButton) {
            chooserView.dismissPopup();
            ResolveInfo resolveinfo = chooserView.adapter.getDefaultActivity();
            // The default is mapped back to its model index so chooseActivity builds the intent; a
            // null intent launches nothing.
            Intent intent = chooserView.adapter.getDataModel().chooseActivity(chooserView.adapter.getDataModel().getActivityIndex(resolveinfo));
            if (intent != null) {
                chooserView.context.startActivity(intent);
            }
        } else {
            if (view == chooserView.expandButton) {
                // Clearing the flag makes row clicks in this popup launch rather than pick a
                // default.
                chooserView.isSelectingDefaultActivity = false;
                ActivityChooserView.showPopupUnchecked(chooserView, chooserView.initialActivityCount);
                return;
            } else {
                throw new IllegalArgumentException();
            }
        }
    }

    @Override
    public final void onDismiss() {
        // The external listener is notified, then the provider is told the sub-UI is hidden; each
        // is skipped when null.
        if (chooserView.onDismissListener != null) {
            chooserView.onDismissListener.onDismiss();
        }
        if (chooserView.provider != null) {
            chooserView.provider.subUiVisibilityChanged(false);
        }
    }

    @Override
    public final void onItemClick(AdapterView adapterview, View view, int position, long id) {
        // Activity rows launch or set the default, the footer expands the list, and any other row
        // type throws.
        switch (adapterview.getAdapter().getItemViewType(position)) {
            case ChooserListAdapter.ITEM_VIEW_TYPE_ACTIVITY:
                chooserView.dismissPopup();
                if (!chooserView.isSelectingDefaultActivity) {
                    int modelIndex = position;
                    // With the default hidden from the list, the row at position maps to model
                    // index position + 1, so row 0 launches activity 1.
                    if (!chooserView.adapter.isShowDefault()) {
                        modelIndex = position + 1;
                    }
                    Intent intent = chooserView.adapter.getDataModel().chooseActivity(modelIndex);
                    if (intent != null) {
                        chooserView.context.startActivity(intent);
                    }
                    return;
                } else if (position > 0) {
                    chooserView.adapter.getDataModel().setDefaultActivity(position);
                }
                return;
            case ChooserListAdapter.ITEM_VIEW_TYPE_FOOTER:
                // Integer.MAX_VALUE as the count lets the popup show every activity instead of
                // initialActivityCount.
                ActivityChooserView.showPopupUnchecked(chooserView, Integer.MAX_VALUE);
                return;
        }
        throw new IllegalArgumentException();
    }

    @Override
    public final boolean onLongClick(View view) {
        if (view == chooserView.defaultActivityButton) {
            // With an empty adapter no popup opens, but returning true still consumes the long
            // click.
            if (chooserView.adapter.getCount() > 0) {
                chooserView.isSelectingDefaultActivity = true;
                ActivityChooserView.showPopupUnchecked(chooserView, chooserView.initialActivityCount);
            }
            return true;
        } else {
            throw new IllegalArgumentException();
        }
    }
}
