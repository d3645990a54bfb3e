package net.mivorio.dev354080.app396480;

/** Interface for services supporting remote playback controls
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
