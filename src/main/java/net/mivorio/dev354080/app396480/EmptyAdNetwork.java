/*
 * Final banner network with no behaviour: isEnabled, show, onViewInflated and slideIn all return
 * false, and getLayoutId and getStubId both return 0, so it offers no layout to inflate.
 */
package net.mivorio.dev354080.app396480;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class EmptyAdNetwork extends ActivityBanner {

	@Override
	protected final boolean isEnabled() {
		return false;
	}

	@Override
	public final boolean show(Activity hostActivity) {
		return false;
	}

	@Override
	protected final boolean onViewInflated(Activity hostActivity, View inflatedView) {
		return false;
	}

	@Override
	public final boolean slideIn(Activity hostActivity, ViewGroup adContainer,
			SlideDirection direction)
	{
		return false;
	}

	@Override
	protected final int getLayoutId() {
		return 0;
	}

	@Override
	protected final int getStubId() {
		return 0;
	}
}
