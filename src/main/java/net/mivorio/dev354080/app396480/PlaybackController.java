package net.mivorio.dev354080.app396480;

/** A player that can be released and tells whether it is ready
 *
 */
public interface PlaybackController
{
	/** Release resources used by this controller */
	public void release();

	/** Returns true if this controller is ready
	 */
	public boolean isReady();
}
