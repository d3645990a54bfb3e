/*
 * Each array is indexed by an enum constant's ordinal and holds a small case number, so a switch
 * on an int can stand for a switch on the enum. Slots never assigned stay 0, a value none of the
 * listed numbers use. For example, PlaybackState.Paused maps to 4 and RepeatMode.OFF to 1.
 */
package net.mivorio.dev354080.app396480;

// Lookup tables mapping enum ordinals to switch case labels.
final class SwitchMaps {
    /**
     * The arrays are sized from values().length, so every ordinal of the enum has a slot.
     */
    static final int[] playOrderMap = new int[PlayOrder.values().length];
    static final int[] cacheErrorMap;
    static final int[] playbackStateMap;
    static final int[] repeatModeMap;

    static {
        // Each assignment is wrapped on its own, so a constant missing at run time leaves only its
        // slot at 0 and the rest are still filled.
        try {
            playOrderMap[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            playOrderMap[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        cacheErrorMap = new int[CacheError.values().length];
        try {
            cacheErrorMap[CacheError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            cacheErrorMap[CacheError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            cacheErrorMap[CacheError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        playbackStateMap = new int[PlaybackState.values().length];
        try {
            playbackStateMap[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            playbackStateMap[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            playbackStateMap[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            playbackStateMap[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        repeatModeMap = new int[RepeatMode.values().length];
        try {
            repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
