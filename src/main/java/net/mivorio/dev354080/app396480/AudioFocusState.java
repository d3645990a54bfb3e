package net.mivorio.dev354080.app396480;

/** States Focused when we have audio focus, NoFocusNoDuck when we don't have audio focus at all,
 * and NoFocusCanDuck when we don't have audio focus but can play at a low volume ("ducking") */
enum AudioFocusState
{
	NoFocusNoDuck,
	NoFocusCanDuck,
	Focused
}
