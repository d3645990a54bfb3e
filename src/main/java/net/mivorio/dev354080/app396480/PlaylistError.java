/*
 * Names the failure kinds a playlist manager reports, matching its error statuses.
 */
package net.mivorio.dev354080.app396480;

/**
 * The failures a playlist manager reports, named as its PlaylistStatus error states.
 */
enum PlaylistError {
    ERROR_SAVING,
    ERROR_LOADING,
    ERROR_EXPANDING
}
