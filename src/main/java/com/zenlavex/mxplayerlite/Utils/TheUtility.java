package com.zenlavex.mxplayerlite.Utils;

import java.util.Locale;

public class TheUtility {

    /**
     * Formats a byte count with one decimal in the largest fitting unit: SI units of 1000 (kB, MB)
     * when si is true, else binary units of 1024 (KiB, MiB). Counts below one unit stay in bytes,
     * e.g. 1536 gives "1.5 KiB" and 999 gives "999 B". A value that one decimal would round up to a
     * whole next unit shows in that unit: 1048575 gives "1.0 MiB", not "1024.0 KiB".
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        double value = bytes;
        int exp = 0;
        // exp stops at 6, the last prefix letter E; a long never reaches a seventh unit. A
        // negative count never passes the test and stays in bytes, e.g. -2048 gives "-2048 B".
        while (value >= unit - 0.05 && exp < 6) {
            value /= unit;
            exp++;
        }
        if (exp == 0) {
            return bytes + " B";
        }
        // exp 2 picks the second letter, e.g. "M", and binary units add "i" for "Mi".
        String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.US, "%.1f %sB", value, prefix);
    }

    /**
     * Milliseconds as "m:ss", or "h:mm:ss" from an hour on.
     */
    public static String formatDuration(long millis) {
        // Leftover milliseconds are dropped: 59999 gives "0:59" and 3725000 gives "1:02:05".
        long seconds = millis / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
