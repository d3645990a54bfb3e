/*
 * Mirrors data set events onto the chooser's adapter: onChanged and onInvalidated first run the
 * base handlers, then notify the adapter of a change or an invalidation.
 */
package net.mivorio.dev354080.app396480;

import android.database.DataSetObserver;

/**
 * Forwards data set changes to the chooser's adapter.
 */
final class ChooserAdapterObserver extends DataSetObserver {
	final ActivityChooserView chooser;

	ChooserAdapterObserver(ActivityChooserView chooser) {
		super();
		this.chooser = chooser;
	}

	@Override
	public final void onChanged() {
		super.onChanged();
		chooser.adapter.notifyDataSetChanged();
	}

	@Override
	public final void onInvalidated() {
		super.onInvalidated();
		chooser.adapter.notifyDataSetInvalidated();
	}
}
