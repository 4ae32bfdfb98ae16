// Stand-in for Firebase Analytics: no network; see README.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * Sends nothing: user properties and events are written to the log (android.util.Log, tag
 * "FirebaseAnalytics", level INFO), e.g. "event select_content {item_id=1, item_name=GPS Available}".
 */
public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        // A new object per call, while Firebase returns one shared instance.
        return new FirebaseAnalytics();
    }

    public void setUserProperty(String name, String value) {
        Log.i(TAG, "user property " + name + "=" + value);
    }

    /**
     * No checks on name or parameter limits, which Firebase enforces.
     */
    public void logEvent(String name, Bundle params) {
        Map<String, Object> sorted = new TreeMap<String, Object>();
        if (params != null) {
            for (String key : params.keySet()) {
                sorted.put(key, params.get(key));
            }
        }
        Log.i(TAG, "event " + name + " " + sorted);
    }

    public static final class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";

        private Param() {
        }
    }

    public static final class Event {
        public static final String SELECT_CONTENT = "select_content";

        private Event() {
        }
    }
}
