/*
 * Five constants with no fields or methods of their own.
 */
package net.mivorio.dev354080.app396480;

/**
 * Life of a PlaylistStore or PlaylistExpander job. CANCELLED is written from the main thread and
 * is never replaced once set.
 */
enum TaskState {
    PENDING,
    RUNNING,
    FINISHED,
    FAILED,
    CANCELLED
}
