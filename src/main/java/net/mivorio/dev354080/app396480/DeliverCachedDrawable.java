package net.mivorio.dev354080.app396480;

import android.graphics.drawable.Drawable;

/**
 * A simple worker to deliver the cached version of a Drawable from a
 * background worker via main thread UI handler.
 */
final class DeliverCachedDrawable implements Runnable {

	final IconWorker worker;
	final IconRequest request;

	DeliverCachedDrawable(IconWorker worker,
						  IconRequest request) {
		super();
		this.worker = worker;
		this.request = request;
	}

	/**
	 * Looks the icon up again on the handler's thread instead of reusing the worker's copy. If the
	 * entry was evicted or the context collected in between, no callback is made.
	 */
	@Override
	public final void run() {
		if (request.callback != null)
		{
			final Drawable cachedIcon = worker.loader.cache.getIcon(request.iconIndex);
			if (cachedIcon != null)
				request.callback.onIconLoaded(cachedIcon);
		}
	}
}
