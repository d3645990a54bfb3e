/*
 * Lists the stages of a manager's load, expand and save requests, plus the load results FRESH,
 * STALE and NOT_FOUND.
 */
package net.mivorio.dev354080.app396480;

/**
 * Where a playlist manager's last request stands. The playlist managers store name() in their
 * preferences and in the STATUS extra, and read it back with valueOf, so the names are fixed.
 */
enum PlaylistStatus {
    UNKNOWN,
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    ERROR_LOADING,
    CANCELLED_LOADING,
    EXPANDING,
    EXPANDED,
    ERROR_EXPANDING,
    CANCELLED_EXPANDING,
    SAVING,
    SAVED,
    ERROR_SAVING
}
