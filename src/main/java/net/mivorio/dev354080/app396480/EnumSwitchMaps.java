/*
 * Builds four tables at class initialisation, one per enum, each turning a constant's ordinal into
 * a fixed small case number starting at 1. Each array is sized from the enum's values() at run
 * time, filled once in the static block and after that only read. A lookup such as
 * playbackStateMap[state.ordinal()] gives 3 for Playing wherever Playing sits in its enum's
 * declaration, so code that switches on the result does not depend on declaration order.
 */
package net.mivorio.dev354080.app396480;

/**
 * Ordinal lookup tables for switches over enums.
 */
final class EnumSwitchMaps {

    /**
     * Indexed by ShuffleMode ordinal: SEQUENTIAL gives 1, SHUFFLE gives 2, and every other slot
     * stays 0.
     */
    static final int[] shuffleModeMap;
    static final int[] playlistErrorMap;
    /**
     * Preparing gives 1, Stopped 2, Playing 3 and Paused 4; a constant not listed here reads 0,
     * which matches none of those numbers.
     */
    static final int[] playbackStateMap;
    static final int[] repeatModeMap;

    // a constant missing at runtime just leaves its slot at zero
    static {
        // Sizing from values() means a constant that is not listed still has a slot, so the lookup
        // cannot go out of range.
        shuffleModeMap = new int[ShuffleMode.values().length];

        try {
            shuffleModeMap[ShuffleMode.SEQUENTIAL.ordinal()] = 1;
        } 
        catch (NoSuchFieldError e) {
        }

        try {
            shuffleModeMap[ShuffleMode.SHUFFLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {
        }

        playlistErrorMap = new int[PlaylistError.values().length];

        try {
            playlistErrorMap[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {
        }

        try {
            playlistErrorMap[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {
        }

        try {
            playlistErrorMap[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {
        }

        playbackStateMap = new int[PlaybackState.values().length];

        try {
            playbackStateMap[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {
        }

        try {
            playbackStateMap[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {
        }

        try {
            playbackStateMap[PlaybackState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {
        }

        try {
            playbackStateMap[PlaybackState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError e) {
        }

        repeatModeMap = new int[RepeatMode.values().length];

        try {
            repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {
        }

        try {
            repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {
        }

        try {
            repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {
        }
    }
}
