package com.cyvalia.tools.iplayer.util;

import java.util.Locale;

public class SizeFormatter {
    /**
     * A size in bytes as a person reads it, in steps of 1024: 512 B, 1.5 KB, 2.0 MB.
     */
    public static String format(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        int unit = (int) (Math.log(bytes) / Math.log(1024));
        return String.format(Locale.US, "%.1f %cB", bytes / Math.pow(1024, unit), "KMGTPE".charAt(unit - 1));
    }
}
