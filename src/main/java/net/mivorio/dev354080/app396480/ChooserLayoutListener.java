/*
 * On each global layout while its popup is showing, a chooser no longer shown has the popup
 * dismissed; otherwise the popup is shown again and any provider is told its sub-UI is visible.
 */
package net.mivorio.dev354080.app396480;

import android.view.ViewTreeObserver;

/**
 * Keeps the chooser's popup in step with the chooser's visibility on layout.
 */
final class ChooserLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final ActivityChooserView chooser;

	ChooserLayoutListener(ActivityChooserView chooser) {
		this.chooser = chooser;
	}

	@Override
	public final void onGlobalLayout() {
		if (chooser.isShowingPopup()) {
			if (!chooser.isShown()) {
				chooser.getPopup().dismiss();
			} else {
				chooser.getPopup().show();
				if (chooser.provider != null) {
					chooser.provider.subUiVisibilityChanged(true);
				}
			}
		}
	}
}
