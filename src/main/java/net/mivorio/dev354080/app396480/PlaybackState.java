package net.mivorio.dev354080.app396480;

/** States Stopped/Playing/Paused when the state of our audio playback, and
 * Preparing when we're not ready to play yet */
enum PlaybackState
{
	Stopped,
	Preparing,
	Playing,
	Paused
}
