package net.mivorio.dev354080.app396480;

/**
 * Stand-in for the banner network this class is named after, whose SDK no registry serves here.
 * The manager's rules never choose it, so it is disabled as DisabledAdNetwork is and shows nothing.
 */
public final class StartAppNetwork extends DisabledAdNetwork {
}
