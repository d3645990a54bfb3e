/*
 * Stores a URL and hands it to the service's playUrl when run, for example when posted to a
 * handler.
 */
package net.mivorio.dev354080.app396480;

final class UrlPlaybackTask implements Runnable
{
	final AudioService service;
	final String url;

	UrlPlaybackTask(final AudioService service, final String url)
	{
		this.service = service;
		this.url = url;
	}

	@Override
	public final void run()
	{
		service.playUrl(url);
	}
}
