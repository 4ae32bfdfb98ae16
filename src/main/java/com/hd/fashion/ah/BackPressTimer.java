/*
 * Holds one static end time shared by every caller; uptimeMillis does not follow wall-clock
 * changes, so setting the clock cannot stretch or cut the window.
 */
package com.hd.fashion.ah;

import android.os.SystemClock;

/**
 * Remembers when the last "press back again to exit" window ends.
 */
public class BackPressTimer {

    /**
     * Zero until start runs, so isRunning is false before the first start.
     */
    private static long endTime;

    /** Opens the window for the given number of milliseconds. */
    public static void start(long millis) {
        endTime = SystemClock.uptimeMillis() + millis;
    }

    /** True while the window opened by start is still open. */
    public static boolean isRunning() {
        return SystemClock.uptimeMillis() < endTime;
    }
}
