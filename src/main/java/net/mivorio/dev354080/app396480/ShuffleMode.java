/*
 * Two constants, SEQUENTIAL and SHUFFLE, with no fields or methods of their own.
 */
package net.mivorio.dev354080.app396480;

/**
 * The play order under the name some callers use; the constants match PlayOrder's by name.
 */
enum ShuffleMode {
    SEQUENTIAL,
    SHUFFLE
}
