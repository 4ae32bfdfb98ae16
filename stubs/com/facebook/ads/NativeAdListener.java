// Stand-in for Facebook Audience Network's NativeAdListener: no network; see README.
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
