/*
 * Picks the dashboard grid's column count once its width is known after layout. It uses three
 * columns above 1000 pixels and two otherwise.
 */
package net.mivorio.dev354080.app396480;

import android.view.ViewTreeObserver;
import android.widget.GridView;

final class GridColumnsLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
	final Dashboard_000 activity;

	GridColumnsLayoutListener(final Dashboard_000 activity)
	{
		this.activity = activity;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onGlobalLayout()
	{
		final GridView gridView = (GridView) activity.findViewById(R.id.gridview);
		if (gridView != null)
		{
			// The listener removes itself only once the grid is found, so it runs once; if the
			// grid is missing it waits for the next layout.
			gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			// For example, a width of 1080 gives 3 columns and 720 gives 2.
			if (gridView.getWidth() > 1000)
			{
				gridView.setNumColumns(3);
			}
			else
			{
				gridView.setNumColumns(2);
			}
		}
	}
}
