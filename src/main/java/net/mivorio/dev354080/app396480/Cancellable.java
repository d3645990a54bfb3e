package net.mivorio.dev354080.app396480;

/** Interface for resources that can be cancelled
 *
 */
public interface Cancellable
{
	public boolean cancel(final boolean interrupt);
}
