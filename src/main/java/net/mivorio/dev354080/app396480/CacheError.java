/*
 * Three kinds of cache failure, with no fields or methods.
 */
package net.mivorio.dev354080.app396480;

/**
 * The failures named in SwitchMaps' cache table, the same constants as PlaylistError.
 */
enum CacheError {
    ERROR_SAVING,
    ERROR_LOADING,
    ERROR_EXPANDING
}
