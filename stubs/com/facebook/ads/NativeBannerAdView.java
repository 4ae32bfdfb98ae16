// Stand-in for Facebook Audience Network's NativeBannerAdView: no network; see README.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public final class NativeBannerAdView {

    public enum Type {
        HEIGHT_100(100);

        final int heightDp;

        Type(int heightDp) {
            this.heightDp = heightDp;
        }
    }

    private NativeBannerAdView() {
    }

    /** Returns an empty view of the type's height with the attributes' background colour. */
    public static View render(Context context, NativeBannerAd nativeBannerAd, Type type, NativeAdViewAttributes attributes) {
        // nativeBannerAd is not read, while the real render draws the ad's content.
        return NativeAdView.emptyAdView(context, type.heightDp, attributes);
    }
}
