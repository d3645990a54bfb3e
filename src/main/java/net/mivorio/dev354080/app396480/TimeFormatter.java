/*
 * Static helper that turns a millisecond position into m:ss text through a cached format.
 */
package net.mivorio.dev354080.app396480;

import java.util.Date;

/**
 * Formats a playback position for the player bar.
 */
final class TimeFormatter {

    private TimeFormatter() {
    }

    /**
     * A position in ms as minutes and seconds, "m:ss" ("0:00" at 0). The formatter works in UTC,
     * so the position reads as a duration, not as a time of day in the local zone.
     */
    static String format(int ms) {
        // Example: 75000 ms gives "1:15". Minutes wrap at 60, so 3660000 ms gives "1:00".
        return DateFormatCache.getFormat("m:ss", false).format(new Date(ms));
    }
}
