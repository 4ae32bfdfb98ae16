/*
 * Forwards an ad event to the application object and logs any exception instead of throwing, so
 * reporting cannot interrupt the caller.
 */
package com.hd.fashion.ag;

import android.content.Context;
import android.os.Bundle;

import com.hd.fashion.MyApplication;
import com.hd.fashion.ah.Logger;

/**
 * Sends ad events to the analytics service held by MyApplication.
 */
public class AnalyticsLogger {

    /** The action becomes the content (the "ad_action" property), the category the item id. */
    public static void logEvent(Context context, String category, String action) {
        // The cast expects the application class to be MyApplication; a ClassCastException is
        // caught below like any other exception.
        try {
            ((MyApplication) context.getApplicationContext()).logContentSelection(action, category, new Bundle());
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
