// Stand-in for Facebook Audience Network's NativeBannerAd: no network; see README.
package com.facebook.ads;

import android.content.Context;

/** A load is answered as in BaseAd; NativeBannerAdView.render draws it. */
public class NativeBannerAd extends BaseAd {

    public NativeBannerAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void setAdListener(NativeAdListener listener) {
        setListener(listener);
    }

    public void loadAd() {
        load();
    }

    /** No view is ever registered for clicks by the stand-in, so there is nothing to undo. */
    public void unregisterView() {
    }
}
