/*
 * Records whether a playlist is started by the user or by the app.
 */
package net.mivorio.dev354080.app396480;

/**
 * What starts a playlist: the user (MANUAL) or the app by itself (AUTOMATIC).
 */
enum PlaylistTrigger {
    MANUAL,
    AUTOMATIC
}
