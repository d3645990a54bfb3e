package net.mivorio.dev354080.app396480;

/** Interface for tasks that can be cancelled
 *
 */
public interface CancellableTask extends Cancellable
{
}
