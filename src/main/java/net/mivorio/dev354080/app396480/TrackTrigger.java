/*
 * Two constants, MANUAL and AUTOMATIC, with no fields or methods of their own.
 */
package net.mivorio.dev354080.app396480;

/**
 * Why a playlist moves on: the user asked for the next track (MANUAL), or the current one ended
 * (AUTOMATIC). Only an AUTOMATIC move repeats the track under RepeatMode.ONE_TRACK.
 */
enum TrackTrigger {
    MANUAL,
    AUTOMATIC
}
