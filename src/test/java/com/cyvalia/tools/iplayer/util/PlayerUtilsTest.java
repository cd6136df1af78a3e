/*
 * Checks formatter boundaries: hours appear only from one hour up, and size units change at 1024.
 */
package com.cyvalia.tools.iplayer.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PlayerUtilsTest {

    @Test
    public void clockShowsHoursOnlyWhenThereAreAny() {
        // 3,599,999 ms is 3599.999 s, truncated rather than rounded up to an hour.
        assertEquals("59:59", PlayerUtils.formatTime(3_599_999));
        assertEquals("1:02:05", PlayerUtils.formatTime(3_725_000));
    }

    @Test
    public void sizesStepUpAt1024() {
        assertEquals("1023 B", SizeFormatter.format(1023));
        assertEquals("1.0 KB", SizeFormatter.format(1024));
        assertEquals("1.0 GB", SizeFormatter.format(1L << 30));
    }
}
