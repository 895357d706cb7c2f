package com.zenlavex.mxplayerlite.Utils;

import static com.zenlavex.mxplayerlite.Utils.TheUtility.humanReadableByteCount;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TheUtilityTest {

    /** A count moves to the next unit at that unit, and also where one decimal would round up to it. */
    @Test
    public void unitBoundary() {
        assertEquals("1023 B", humanReadableByteCount(1023, false));
        assertEquals("1.0 KiB", humanReadableByteCount(1024, false));
        // 1048575 bytes is 1023.999 KiB, which one decimal rounds to 1024.0, so it shows as MiB.
        assertEquals("1.0 MiB", humanReadableByteCount(1024 * 1024 - 1, false));
        assertEquals("999 B", humanReadableByteCount(999, true));
        assertEquals("1.0 MB", humanReadableByteCount(999999, true));
    }
}
