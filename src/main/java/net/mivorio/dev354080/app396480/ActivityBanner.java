package net.mivorio.dev354080.app396480;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/** Base class for activity banner placeholders */
public abstract class ActivityBanner
{
	ViewCallback listener;
	boolean visible = false;
	private boolean inflated = false;

	/** Returns whether this banner class is enabled
	 */
	protected abstract boolean isEnabled();

	/** Show this banner in the view stub of the specified activity
	 *
	 * @param activity
	 * @return true if the banner view was inflated and initialized
	 */
	public boolean show(final Activity activity)
	{
		// A disabled banner or a null activity returns false without touching the stub.
		if (!isEnabled() || activity == null)
		{
			return false;
		}

		// After inflate() the stub leaves the view hierarchy, so a second call finds null here and
		// returns false.
		final ViewStub stub = (ViewStub) activity.findViewById(getStubId());
		boolean success = false;

		if (activity != null && stub != null)
		{
			if (ContextState.isValid(activity))
			{
				final float density = activity != null ? activity
						.getResources().getDisplayMetrics().density : 1;
				// Converts 50 dp to pixels, rounded. At density 2.0, 50 * 2 + 0.5 = 100.5, which
				// gives 100.
				final int pixelHeight = (int) (50 * density + 0.5f);

				stub.setLayoutResource(getLayoutId());
				// Keep the inflated layout's own id instead of replacing it
				// with the stub's
				stub.setInflatedId(View.NO_ID);
				final View inflatedView = stub.inflate();
				if (inflatedView != null)
				{
					if (pixelHeight > 0)
					{
						inflatedView.setMinimumHeight(pixelHeight);
					}
					success = onViewInflated(activity, inflatedView);
				}
			}

			// The stub is hidden whenever the banner could not be shown, including for an invalid
			// context.
			if (!success)
			{
				stub.setVisibility(View.GONE);
			}
		}
		return success;
	}

	/** Returns the identifier of this banner's view stub's resource id
	 */
	protected abstract int getStubId();

	/** Called when this banner's view is inflated. This method should return
	 * true if the view was successfully initialized
	 *
	 * @param activity
	 * @param inflatedView
	 */
	protected abstract boolean onViewInflated(final Activity activity, final View inflatedView);

	/** Returns the identifier of this banner's layout resource id
	 */
	protected abstract int getLayoutId();

	/** Inflates this banner's layout into the specified view group and, for
	 * the up and down directions, schedules it to slide out of view after a
	 * delay
	 *
	 * @param layout
	 * @param direction
	 */
	public boolean slideIn(final Activity activity, final ViewGroup layout, final SlideDirection direction)
	{
		// Returns false for null arguments, a disabled banner, or a failed inflation. The view is
		// added even if onViewInflated reports failure.
		if (activity == null || layout == null)
		{
			return false;
		}

		final LayoutInflater inflater = activity.getLayoutInflater();
		final int layoutId = getLayoutId();
		View newView = null;
		if (isEnabled())
		{
			if (inflater != null)
			{
				// The view is inflated without a parent, so addView below supplies its layout
				// params.
				newView = inflater.inflate(layoutId, null);
				if (newView != null)
				{
					onViewInflated(activity, newView);
				}
			}
		}
		if (newView == null)
		{
			return false;
		}

		layout.addView(newView);

		switch (direction)
		{
			case DOWN:
				// The slide-out is scheduled only when ContextChecks.isOffline is true. Otherwise
				// the banner stays in place.
				if (ContextChecks.isOffline(activity))
				{
					final Handler handler = new Handler();
					// Moves from its place to one full own height lower, over 500 ms, speeding up
					// as it goes.
					final TranslateAnimation animation =
							new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
									Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
									0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
					animation.setDuration(500);
					animation.setInterpolator(new AccelerateInterpolator(1.0f));
					animation.setAnimationListener(new AnimationEndListener(newView));

					// Runs 20000 ms (20 s) after the view is added. AnimationEndListener receives
					// the same view.
					handler.postDelayed(new BannerHideTask(newView, animation), 20000);
					return true;
				}
				break;

			case UP:
				if (ContextChecks.isOffline(activity))
				{
					final Handler handler = new Handler();
					final TranslateAnimation animation =
							new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
									Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
									0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
					animation.setDuration(500);
					animation.setInterpolator(new AccelerateInterpolator(1.0f));
					animation.setAnimationListener(new AnimationEndListener(newView));

					handler.postDelayed(new BannerHideTask(newView, animation), 20000);
				}
				break;

			default:
				break;
		}
		// Any other direction keeps the added view in place and still reports success.
		return true;
	}

	/** Called when this banner is shown
	 *
	 * @param activity
	 */
	protected void onShow(final Activity activity)
	{
	}

	/** Called when this banner is hidden
	 *
	 * @param activity
	 */
	protected void onHide(final Activity activity)
	{
	}

	/** Called when this banner is destroyed
	 *
	 * @param activity
	 */
	protected void onDestroy(final Activity activity)
	{
	}
}
