/*
 * A Runnable that calls the service's updateProgress each time it runs.
 */
package net.mivorio.dev354080.app396480;

final class AudioServiceTask implements Runnable
{
	final AudioService service;

	AudioServiceTask(final AudioService service)
	{
		this.service = service;
	}

	@Override
	public final void run()
	{
		service.updateProgress();
	}
}
