package net.mivorio.dev354080.app396480;

import android.graphics.drawable.Drawable;

/**
 * A simple worker to deliver the Drawable from a background worker via
 * the main thread UI handler.
 */
final class DeliverDrawable implements Runnable {

	final IconWorker worker;
	final IconRequest request;
	final Drawable drawable;

	DeliverDrawable(IconWorker worker,
					IconRequest request,
					Drawable drawable) {
		super();
		this.worker = worker;
		this.request = request;
		this.drawable = drawable;
	}

	/**
	 * Runs on the handler's thread. The callback is read here, so it can still be set or cleared
	 * after the request was queued.
	 */
	@Override
	public final void run() {
		if (request.callback != null)
		{
			request.callback.onIconLoaded(drawable);
		}
	}
}
