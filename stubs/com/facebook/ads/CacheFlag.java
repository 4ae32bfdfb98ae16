// Stand-in for Facebook Audience Network's CacheFlag: no network; see README.
package com.facebook.ads;

public enum CacheFlag {
    VIDEO
}
