/*
 * Routes app log lines to logcat; String.valueOf makes a null message print as the text null.
 */
package com.hd.fashion.ah;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log used by the whole app.
 */
public class Logger {

    private static final String TAG = "NameArt";

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void logException(Throwable throwable) {
        // Exceptions go under the fixed app tag, with their stack trace.
        Log.e(TAG, String.valueOf(throwable), throwable);
    }
}
