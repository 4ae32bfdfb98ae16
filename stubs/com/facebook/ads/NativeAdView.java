// Stand-in for Facebook Audience Network's NativeAdView: no network; see README.
package com.facebook.ads;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

public final class NativeAdView {

    public enum Type {
        HEIGHT_300(300);

        final int heightDp;

        Type(int heightDp) {
            this.heightDp = heightDp;
        }
    }

    private NativeAdView() {
    }

    /** Returns an empty view of the type's height with the attributes' background colour. */
    public static View render(Context context, NativeAd nativeAd, Type type, NativeAdViewAttributes attributes) {
        // nativeAd is not read, so no ad content appears, unlike the real render, which draws the
        // ad into a template.
        return emptyAdView(context, type.heightDp, attributes);
    }

    static View emptyAdView(Context context, int heightDp, NativeAdViewAttributes attributes) {
        FrameLayout view = new FrameLayout(context);
        view.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp, context.getResources().getDisplayMetrics()));
        if (attributes != null) {
            view.setBackgroundColor(attributes.backgroundColor);
        }
        return view;
    }
}
