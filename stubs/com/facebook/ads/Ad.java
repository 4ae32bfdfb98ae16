// Stand-in for Facebook Audience Network's Ad: no network; see README.
package com.facebook.ads;

/** Any Audience Network ad; listeners receive the ad they report on. */
public interface Ad {
    void destroy();
}
