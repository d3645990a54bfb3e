package net.mivorio.dev354080.app396480;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Adapter listing the chooser's activities, with an optional
 * footer item to see all of them.
 */
final class ChooserListAdapter extends BaseAdapter {

	static final int ITEM_VIEW_TYPE_ACTIVITY = 0;

	static final int ITEM_VIEW_TYPE_FOOTER = 1;

	/**
	 * Cap on activity rows, not counting the footer. measureWidestItem lifts it for the duration
	 * of the measurement.
	 */
	private int maxActivityCount = 4;

	private boolean highlightFirst;

	private boolean showDefault = true;

	private boolean showFooter;

	private ChooserDataModel dataModel;

	final ActivityChooserView chooser;

	/**
	 * Create a new adapter for the given chooser.
	 */
	private ChooserListAdapter(ActivityChooserView chooser) {
		super();
		this.chooser = chooser;
	}

	/**
	 * The byte argument is ignored and only leads to the private constructor.
	 */
	ChooserListAdapter(ActivityChooserView chooser, byte unused) {
		this(chooser);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final int getItemViewType(int position) {
		// When the footer is shown it is always the last position.
		return showFooter && position == getCount() - 1
			? ITEM_VIEW_TYPE_FOOTER : ITEM_VIEW_TYPE_ACTIVITY;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final int getViewTypeCount() {
		return 3;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final int getCount() {
		int count = 0;
		// dataModel must be set first, or this throws NullPointerException. Example: 6 activities
		// with the default hidden give 5, capped at 4, plus the footer makes 5.
		int activityCount = dataModel.getActivityCount();
		if (!showDefault && dataModel.getDefaultActivity() != null) {
			activityCount--;
		}
		count = Math.min(activityCount, maxActivityCount);
		if (showFooter) {
			count++;
		}
		return count;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final Object getItem(int position) {
		Object item = null;
		int itemViewType = getItemViewType(position);
		switch (itemViewType) {
		case ITEM_VIEW_TYPE_FOOTER:
			item = null;
			break;
		case ITEM_VIEW_TYPE_ACTIVITY:
			// skip the default activity when it is hidden
			if (!showDefault && dataModel.getDefaultActivity() != null) {
				// Shifts past the hidden default, so row 0 maps to the second model entry.
				position++;
			}
			item = dataModel.getActivity(position);
			break;
		default:
			throw new IllegalArgumentException();
		}
		return item;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final long getItemId(int position) {
		return position;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		int itemViewType = getItemViewType(position);
		switch (itemViewType) {
		case ITEM_VIEW_TYPE_FOOTER:
			// the footer view is marked with id 1
			if (convertView == null || convertView.getId() != 1) {
				convertView = LayoutInflater.from(chooser.getContext())
					.inflate(R.layout.abs__activity_chooser_view_list_item,
						parent, false);
				convertView.setId(1);
				TextView footerTitleView = (TextView) convertView
						.findViewById(R.id.abs__title);
				footerTitleView.setText(chooser.context
						.getString(R.string.activity_chooser_view_see_all));
			}
			break;

		case ITEM_VIEW_TYPE_ACTIVITY:
			if (convertView == null
			|| convertView.getId() != R.id.abs__list_item)
				{
					convertView = LayoutInflater.from(chooser.getContext())
						.inflate(R.layout.abs__activity_chooser_view_list_item,
							parent, false);
				}

			final PackageManager packageManager = chooser.context.getPackageManager();
			// Set the icon
			ImageView iconView = (ImageView) convertView
					.findViewById(R.id.abs__icon);
			// getItem already applies the hidden-default shift, so position here is a row index.
			final ResolveInfo activity = (ResolveInfo) getItem(position);
			Drawable icon = activity.loadIcon(packageManager);
			iconView.setImageDrawable(icon);

			// Set the title.
			TextView titleView = (TextView) convertView
					.findViewById(R.id.abs__title);
			CharSequence title = activity.loadLabel(packageManager);
			titleView.setText(title);

			// Rows are recycled, so the activated state is set or cleared every time, and only
			// when the chooser says it is supported.
			if (ActivityChooserView.activatedStateSupported) {
				// Only the first row is highlighted, and only when the default is shown and
				// highlighting was asked for.
				if (showDefault && position == 0 && highlightFirst) {
					convertView.setActivated(true);
				} else {
					convertView.setActivated(false);
				}
			}
			break;

		default:
			throw new IllegalArgumentException();
		}

		return convertView;
	}

	/**
	 * Sets the maximum number of activities to display.
	 *
	 * @param maxActivityCount The maximum activity count.
	 */
	public final void setMaxActivityCount(int maxActivityCount) {
		// Listeners are notified only on a real change.
		if (this.maxActivityCount != maxActivityCount) {
			this.maxActivityCount = maxActivityCount;
			notifyDataSetChanged();
		}
	}

	/**
	 * Gets the default activity.
	 *
	 * @return The default activity.
	 */
	public final ResolveInfo getDefaultActivity() {
		return dataModel.getDefaultActivity();
	}

	/**
	 * Sets the model with a specified data model.
	 *
	 * @param dataModel The data model.
	 */
	public final void setDataModel(ChooserDataModel dataModel) {
		ChooserDataModel oldDataModel = chooser.adapter.dataModel;
		// The observer moves only while the chooser is shown. An IllegalStateException from
		// unregistering is ignored so the new model is still set.
		if (oldDataModel != null && chooser.isShown()) {
			try {
				oldDataModel.unregisterObserver(chooser.dataModelObserver);
			} catch (IllegalStateException e) {
			}
		}
		this.dataModel = dataModel;
		// A null model is accepted here, but getCount and getItem then throw until a model is set.
		if (dataModel != null && chooser.isShown()) {
			dataModel.registerObserver(chooser.dataModelObserver);
		}
		notifyDataSetChanged();
	}

	/**
	 * Shows or hides the footer item.
	 *
	 * @param showFooter True to show the footer item.
	 */
	public final void setShowFooter(boolean showFooter) {
		if (this.showFooter != showFooter) {
			this.showFooter = showFooter;
			notifyDataSetChanged();
		}
	}

	/**
	 * Shows or hides the default activity
	 *
	 * @param showDefault True to show the default activity.
	 * @param highlightFirst True to highlight the default activity.
	 */
	public final void setShowDefault(boolean showDefault, boolean highlightFirst) {
		if (this.showDefault != showDefault
		|| this.highlightFirst != highlightFirst) {
			this.showDefault = showDefault;
			this.highlightFirst = highlightFirst;
			notifyDataSetChanged();
		}
	}

	/**
	 * Gets the number of activities in the data model.
	 *
	 * @return The activity count.
	 */
	public final int getActivityCount() {
		return dataModel.getActivityCount();
	}

	/**
	 * Gets the maximum number of activities to display.
	 *
	 * @return The maximum activity count.
	 */
	public final int getMaxActivityCount() {
		return maxActivityCount;
	}

	/**
	 * Measures the width of the widest item view, without the activity limit.
	 *
	 * @return The maximum width.
	 */
	public final int measureWidestItem() {
		int contentWidth = 0;
		View itemView = null;
		final int maxActivityCount = this.maxActivityCount;
		// The cap is lifted so every activity is measured, then restored below.
		this.maxActivityCount = Integer.MAX_VALUE;
		// UNSPECIFIED specs let each row report its natural width.
		final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		final int count = getCount();
		for (int i = 0; i < count; i++) {
			// Each row reuses the previous row's view, so rows are measured one at a time in a
			// single view.
			itemView = getView(i, itemView, null);
			itemView.measure(widthMeasureSpec, heightMeasureSpec);
			contentWidth = Math.max(contentWidth, itemView.getMeasuredWidth());
		}
		this.maxActivityCount = maxActivityCount;
		return contentWidth;
	}

	/**
	 * Gets the data model.
	 *
	 * @return The data model.
	 */
	public final ChooserDataModel getDataModel() {
		return dataModel;
	}

	/**
	 * Gets whether to show the default activity.
	 *
	 * @return True to show the default activity.
	 */
	public final boolean isShowDefault() {
		return showDefault;
	}
}
