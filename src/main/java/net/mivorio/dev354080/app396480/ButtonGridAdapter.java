package net.mivorio.dev354080.app396480;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/** An adapter that provides a grid of buttons to a dashboard list
 *
 */
public final class ButtonGridAdapter extends BaseAdapter
{
	private final Context context;

	private final boolean showSubtitles;
	/** Typed-array reference for getting the values for all the titles */
	private TypedArray typedArray;
	/** Title descriptors */
	private String[] titles;
	/** Subtitle descriptors, if this adapter is showing subtitles */
	private String[] subtitles;
	/** Image loader for this adapter */
	private IconLoader imageLoader = null;
	/** Inflater for view rows in this adapter */
	protected final LayoutInflater inflater;
	/** Resource id used for each item row in this list */
	protected int rowLayoutId;
	/** View identifier for the thumbnail view */
	protected int thumbnailId;
	/** View identifier for the title text view id */
	protected int titleId;
	/** View identifier for the subtitle text view id */
	protected int subtitleId;
	/** Placeholder bitmap */
	private Bitmap placeholder = null;

	/** Color to use as a highlight color on the button icons */
	private int highlightColor;

	/** Creates a new button grid adapter using the specified parent context
	 *
	 * @param context Context for this list adapter
	 */
	public ButtonGridAdapter(final Context context)
	{
		this.context = context;
		inflater = LayoutInflater.from(context);

		rowLayoutId = R.layout.mivorio_dashboard_buttongrid_row;
		thumbnailId = R.id.dashboard_thumbnail;
		titleId = R.id.dashboard_title;
		subtitleId = R.id.dashboard_subtitle;

		showSubtitles = true;

		final Resources res = context.getResources();
		if (res != null)
		{
			// titles sets the item count. subtitles is read at the same positions, so it must be
			// at least as long.
			titles = res.getStringArray(R.array.activity_000_titles);
			subtitles = res.getStringArray(R.array.activity_000_subtitles);
			imageLoader =
					new IconLoader(new MemoryIconCache(context), context);

			try
			{
				// A missing color resource falls back to the ARGB value 0xFF0084C1.
				highlightColor = res.getColor(R.color.secondary_color);
			}
			catch (final Resources.NotFoundException e)
			{
				// default color if this is not found.
				highlightColor = 0xFF0084C1;
			}
		}
		else
		{
			// default color if this fails.
			highlightColor = 0xFF0084C1;
		}
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount() */
	@Override
	public final int getCount()
	{
		// The count comes only from the titles array.
		return titles.length;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int) */
	@Override
	public final Object getItem(final int position)
	{
		return null;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int) */
	@Override
	public final long getItemId(final int position)
	{
		// Ids are positions. titles is assigned only in the constructor, so the ids stay stable.
		return position;
	}

	/* (non-Javadoc)
	 * @see android.widget.BaseAdapter#hasStableIds() */
	@Override
	public final boolean hasStableIds()
	{
		return true;
	}

	/** Recycles resources used by this adapter
	 *
	 */
	public final void recycle()
	{
		// Releases the icons held by the loader and any typed array that was set.
		if (typedArray != null)
		{
			typedArray.recycle();
		}
		if (imageLoader != null)
		{
			imageLoader.recycleIcons();
		}
	}

	/** Reloads resources for this adapter from the specified context
	 *
	 * @param context
	 */
	public final void reloadResources(final Context context)
	{
		// Does nothing when the context, its resources, or the icon loader is missing.
		if (context != null && imageLoader != null)
		{
			final Resources res = context.getResources();
			if (res != null)
			{
				imageLoader.refreshIcons(res);
			}
		}
	}

	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent)
	{
		// The view to reuse, or inflate
		View viewToUse = null;

		// Check to see if we can reuse a view that has
		// gone out of view
		if (convertView != null)
		{
			// A recycled view already carries the holder set when it was first inflated.
			viewToUse = convertView;
		}
		else
		{
			final View newView = inflater.inflate(rowLayoutId, parent, false);
			if (newView != null)
			{
				viewToUse = newView;

				final ButtonViewHolder holder = new ButtonViewHolder();
				holder.titleView = (TextView) newView.findViewById(titleId);
				holder.subtitleView = (TextView) newView.findViewById(subtitleId);
				holder.thumbnailView = (ImageView) newView.findViewById(thumbnailId);

				// Storing the holder as a tag lets later reuse skip the findViewById lookups.
				newView.setTag(holder);
			}
		}

		// Configure the view for this row position
		if (viewToUse != null)
		{
			final ButtonViewHolder holder = (ButtonViewHolder) viewToUse.getTag();
			// A view without a holder is returned unchanged.
			if (holder != null)
			{
				// Set the thumbnail
				if (holder.thumbnailView != null)
				{
					final ThumbnailTarget thumbnailTarget =
							new ThumbnailTarget(holder.thumbnailView, position);
					// The position tag marks the view as waiting for this row's icon. It is
					// cleared when a cached icon is shown directly.
					holder.thumbnailView.setTag(position);

					// Use the cached icon, or queue a load request for it
					final IconLoader iconLoader = imageLoader;
					Drawable icon = null;
					if (iconLoader.cache.hasIcon(position))
					{
						icon = iconLoader.cache.getIcon(position);
					}
					// A cached entry can still be null, so null falls through to queuing a load
					// request.
					if (icon == null)
					{
						final IconRequest request = new IconRequest(iconLoader);
						request.iconIndex = position;
						request.callback = thumbnailTarget;
						iconLoader.queue.add(request);
						// A Thread can be started only once. A new thread is started, a finished
						// one is replaced by a fresh thread running the same worker task, and a
						// running one is left alone.
						if (iconLoader.workerThread.getState() == Thread.State.NEW)
						{
							iconLoader.workerThread.start();
						}
						else if (iconLoader.workerThread.getState() == Thread.State.TERMINATED)
						{
							iconLoader.workerThread = new Thread(iconLoader.workerTask);
							iconLoader.workerThread.start();
						}
					}

					if (icon != null)
					{
						holder.thumbnailView.setImageDrawable(icon);
						holder.thumbnailView.setTag(null);
					}
					else
					{
						// Clears any icon left from the row this view showed before.
						holder.thumbnailView.setImageBitmap(null);
					}
				}

				// Set the subtitle field
				if (holder.subtitleView != null)
				{
					final String subtitle = subtitles[position];
					holder.subtitleView.setText(subtitle);
					// An empty subtitle, or subtitles switched off, hides the view.
					if (!showSubtitles || subtitle.equals(""))
					{
						holder.subtitleView.setVisibility(View.GONE);
					}
					else
					{
						holder.subtitleView.setVisibility(View.VISIBLE);
					}
				}

				// Set the title field
				if (holder.titleView != null)
				{
					final String title = titles[position];
					holder.titleView.setText(title);
				}
			}
		}

		return viewToUse;
	}
}
