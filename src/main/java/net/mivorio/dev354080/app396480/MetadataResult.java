package net.mivorio.dev354080.app396480;

/**
 * Another name for a live stream's server status, used by Audio48537's StreamInfoCallback. A
 * {@link ShoutcastInfo} is that status; this name only gives its shared empty instance.
 */
public interface MetadataResult {

    /** The same shared instance as {@link ShoutcastInfo#empty()}, so identity checks agree. */
    public static MetadataResult empty() {
        return ShoutcastInfo.empty();
    }
}
