package net.mivorio.dev354080.app396480;

/**
 * Another name some screens use for the service's {@link PlaybackState} values; they compare
 * AudioService.getState() with these constants by identity.
 */
final class PlayerState {

    static final PlaybackState Paused = PlaybackState.Paused;

    private PlayerState() {
    }
}
