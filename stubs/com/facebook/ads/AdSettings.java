// Stand-in for Facebook Audience Network's AdSettings: no network; see README.
package com.facebook.ads;

/** Global request settings. The stand-in sends no requests, so there is nothing to apply. */
public final class AdSettings {
    private AdSettings() {
    }

    public static void clearTestDevices() {
    }

    public static void setIsChildDirected(boolean isChildDirected) {
    }
}
