package net.mivorio.dev354080.app396480;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * An asynchronous queued icon loader.  Uses a worker thread to
 * carry out requests.
 */
public final class IconLoader {

	/**
	 * The cache to preserve, load, and save the icons.
	 */
	final IconCache cache;

	/**
	 * The handler to the main UI thread to post callbacks.
	 */
	final Handler handler = new Handler();

	/**
	 * The queue of requests to process.
	 */
	final ArrayList queue;

	/**
	 * The worker object that checks queue and processes requests.
	 */
	final IconWorker workerTask = new IconWorker(this);

	/**
	 * A reference to the context used to instantiate the loader.
	 */
	WeakReference contextRef = null;

	/**
	 * A reference to the icon typed array.
	 */
	WeakReference iconsRef = null;

	/**
	 * The resource id of the icons typed array.
	 */
	private int iconsArrayId = 0;

	/**
	 * The thread to run the worker in.
	 */
	Thread workerThread = new Thread(workerTask);

	/**
	 * Creates a new icon loader.
	 *
	 * @param cache the cache to preserve, load, and save the icons. 
	 */
	IconLoader(IconCache cache, Context context) {
		super();
		this.cache = cache;
		queue = new ArrayList();
		// The array id is kept so refreshIcons can reopen the same array after the held one has
		// been recycled or collected.
		iconsArrayId = R.array.activity_000_icons;
		contextRef = new WeakReference(context);
		Resources resources = context.getResources();
		if (resources != null)
		{
			// The typed array is held only weakly. The worker reopens it through refreshIcons once
			// the reference has been cleared.
			iconsRef = new WeakReference(resources.obtainTypedArray(R.array.activity_000_icons));
		}
	}

	/**
	 * Recycles the current icon array if it is still reachable. A recycled TypedArray must not be
	 * read again, so refreshIcons should follow before the next lookup.
	 */
	public final void recycleIcons()
	{
		if (iconsRef != null)
		{
			TypedArray icons = (TypedArray)iconsRef.get();
			if (icons != null)
			{
				icons.recycle();
			}
		}
	}

	/**
	 * The old array is recycled before it is replaced. With null resources, iconsRef is left
	 * unchanged.
	 */
	public final void refreshIcons(Resources resources)
	{
		recycleIcons();
		if (resources != null)
			iconsRef = new WeakReference(resources.obtainTypedArray(iconsArrayId));
	}
}
