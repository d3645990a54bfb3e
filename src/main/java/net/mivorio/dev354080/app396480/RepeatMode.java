package net.mivorio.dev354080.app396480;

/**
 * What a playlist does at its ends: OFF stops after the last track, ONE_TRACK repeats the current
 * track when it ends by itself, ALL_TRACKS wraps around. Stored by name in preferences.
 */
enum RepeatMode {
    OFF,
    ONE_TRACK,
    ALL_TRACKS
}
