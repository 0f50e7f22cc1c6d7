/*
 * Stand-in for the gallery picker's double-tap guard (com.luck.picture.lib.tools.DoubleUtils).
 */
package com.luck.picture.lib.tools;

public final class DoubleUtils {
    private static final long INTERVAL = 800;
    private static long sLastClick;

    /** True when the previous call was less than 800 ms ago. */
    public static synchronized boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - sLastClick < INTERVAL;
        sLastClick = now;
        return fast;
    }
}
