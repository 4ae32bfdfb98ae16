// Stand-in for Facebook Audience Network's AdSize: no network; see README.
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50,
    BANNER_HEIGHT_90
}
