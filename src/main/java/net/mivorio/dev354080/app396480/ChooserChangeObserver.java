package net.mivorio.dev354080.app396480;

import android.database.DataSetObserver;

/**
 * Refreshes the chooser when its data model changes.
 */
final class ChooserChangeObserver extends DataSetObserver {
	final ActivityChooserView chooser;

	ChooserChangeObserver(ActivityChooserView chooser) {
		super();
		this.chooser = chooser;
	}

	@Override
	public final void onChanged() {
		super.onChanged();
		// Any model change refreshes the chooser's appearance; invalidation is not handled here.
		chooser.updateAppearance();
	}
}
