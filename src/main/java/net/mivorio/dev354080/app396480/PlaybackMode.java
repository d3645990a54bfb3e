/*
 * Stored by name, so renaming a constant breaks preferences already saved.
 */
package net.mivorio.dev354080.app396480;

/**
 * How a screen plays remote files: streamed from the network as they play, or downloaded to the
 * audio cache first. Stored by name in the podcast preferences.
 */
enum PlaybackMode {
    STREAM,
    DOWNLOAD
}
