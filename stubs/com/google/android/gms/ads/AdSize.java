// Stand-in for Google Mobile Ads' AdSize: no network; see README.
package com.google.android.gms.ads;

/**
 * An enum here, whereas in Google Mobile Ads AdSize is a class whose sizes carry a width and
 * height.
 */
public enum AdSize {
    BANNER,
    SMART_BANNER
}
