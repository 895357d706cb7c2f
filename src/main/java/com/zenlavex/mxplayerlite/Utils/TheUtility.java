package com.zenlavex.mxplayerlite.Utils;

import java.util.Locale;

public class TheUtility {

    /**
     * Formats a byte count with one decimal in the largest fitting unit: SI units of 1000 (kB, MB)
     * when si is true, else binary units of 1024 (KiB, MiB). Counts below one unit stay in bytes,
     * e.g. 1536 gives "1.5 KiB" and 999 gives "999 B".
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), prefix);
    }
}
