/*
 * Immutable holder of one status reading: all values are fixed at construction and read through
 * getters. isOnline depends on status alone. The shared empty() instance has status 0 and an empty
 * title, so it counts as offline.
 */
package net.mivorio.dev354080.app396480;

/**
 * The status a SHOUTcast v1 server reports on its /7.html page: current listeners, stream status
 * (0 = offline), peak, maximum and unique listeners, bitrate in kbit/s and the song playing.
 */
public final class ShoutcastInfo {

    // One shared instance: callers tell "no status" apart by comparing with empty() by identity.
    private static final ShoutcastInfo EMPTY = new ShoutcastInfo(0, 0, 0, 0, 0, 0, "");

    private final int currentListeners;
    /**
     * Only 0 reads as offline; every other value, negatives included, makes isOnline true.
     */
    private final int status;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String songTitle;

    /** The arguments come in the order of the page's fields. */
    ShoutcastInfo(int currentListeners, int status, int peakListeners, int maxListeners,
            int uniqueListeners, int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    /**
     * Always returns the same instance, so an identity check tells it apart even from a real
     * reading whose fields are all zero.
     */
    public static ShoutcastInfo empty() {
        return EMPTY;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Example: a page reporting status 1 gives true, and empty() gives false.
     */
    public boolean isOnline() {
        return getStatus() != 0;
    }

    public int getCurrentListeners() {
        return currentListeners;
    }

    public int getUniqueListeners() {
        return uniqueListeners;
    }

    public int getPeakListeners() {
        return peakListeners;
    }

    public int getMaxListeners() {
        return maxListeners;
    }

    public int getBitrate() {
        return bitrate;
    }

    /** The song playing, never null; empty when the server names none. */
    public String getSongTitle() {
        return songTitle;
    }
}
