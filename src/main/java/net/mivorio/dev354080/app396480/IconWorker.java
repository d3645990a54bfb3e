package net.mivorio.dev354080.app396480;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

/**
 * The background runnable queue worker for {@link IconLoader}.
 */
final class IconWorker implements Runnable {

	/**
	 * The loader that owns this worker.
	 */
	final IconLoader loader;

	/**
	 * Creates a new IconWorker owned by the given loader.
	 * 
	 * @param iconsLoader the loader that owns this worker.
	 */
	IconWorker(IconLoader iconsLoader) {
		super();
		loader = iconsLoader;
	}

	// implementation of Runnable...

	/**
	 * Loop through queue executing icon requests until queue is empty.
	 */
	@Override
	public final void run() {
		// Locking on the worker means several threads started with this runnable drain the queue
		// one at a time.
		synchronized(this)	// allow only one worker!!
		{
			// Requests are taken from the head in FIFO order. The loop ends as soon as the queue
			// is empty.
			while (loader.queue.size() > 0)
			{
				IconRequest request = (IconRequest)loader.queue.remove(0);
				if (request != null)
				{
					if (loader.cache.hasIcon(request.iconIndex))
					{
						// The icon is fetched here only to confirm it exists. Delivery fetches it
						// again on the handler thread, and a miss falls through to a fresh load.
						final Drawable cachedIcon = loader.cache.getIcon(request.iconIndex);
						if (cachedIcon != null)
						{
							loader.handler.post(new DeliverCachedDrawable(this, request));
							continue;
						}
					}
					
					Context context = null;
					TypedArray icons = null;
					if (loader.contextRef != null)
						context = (Context)loader.contextRef.get();
					if (loader.iconsRef != null)
						icons = (TypedArray)loader.iconsRef.get();
					// The weakly held array may have been collected, so it is reopened from the
					// context's resources.
					if (icons == null)
					{
						if (context != null)
						{
							loader.refreshIcons(context.getResources());
							if (loader.iconsRef != null)
								icons = (TypedArray)loader.iconsRef.get();
						}
					}
					if ((context != null) &&
						(icons != null) &&
						(request != null) &&
						(request.iconIndex >= 0))
					{
						// iconIndex is a position in the icon array. It must be below
						// both 0x00ffffff and the array length, or the request is dropped without
						// a callback.
						if ((request.iconIndex < 0x00ffffff) &&
							(request.iconIndex < icons.length()))
						{
							try
							{
								// A missing resource or a null drawable ends the request with no
								// callback.
								final Drawable originalPicture = icons.getDrawable(request.iconIndex);
	
								if (originalPicture != null)
								{
									// The icon is cached before delivery, so later requests for
									// the same index hit the cache.
									loader.cache.putIcon(request.iconIndex, originalPicture);
									loader.handler.post(new DeliverDrawable(this, request, originalPicture));
								}
							}
							catch (Resources.NotFoundException ex)
							{
							}
						}
					}
				}
			}
		}
	}
}
