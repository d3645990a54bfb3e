/*
 * Two orders only; this enum does not hold the shuffled order itself.
 */
package net.mivorio.dev354080.app396480;

/**
 * The order in which a playlist steps through its tracks.
 */
enum PlayOrder {
    SEQUENTIAL,
    SHUFFLE
}
