// Stand-in helper for Facebook Audience Network's ads: no network; see README.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Shared load handling of InterstitialAd, NativeAd and NativeBannerAd. A load is answered on the
 * main thread, to the listener set at that time: loaded for a non-empty placement id, an error
 * otherwise. Nothing is reported after destroy().
 */
abstract class BaseAd implements Ad {
    private final String placementId;
    private AdListener listener;
    private boolean loaded;
    private boolean destroyed;

    BaseAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    void setListener(AdListener listener) {
        this.listener = listener;
    }

    AdListener getListener() {
        return listener;
    }

    void load() {
        loaded = false;
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (placementId != null && placementId.length() != 0) {
                    loaded = true;
                    if (listener != null) {
                        listener.onAdLoaded(BaseAd.this);
                    }
                } else if (listener != null) {
                    listener.onError(BaseAd.this, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill: empty placement id"));
                }
            }
        });
    }

    /** Marks the loaded ad as used, for a show. */
    void consume() {
        loaded = false;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /** True once destroyed; a loaded ad of the stand-in never expires. */
    public boolean isAdInvalidated() {
        return destroyed;
    }

    @Override
    public void destroy() {
        destroyed = true;
        loaded = false;
        listener = null;
    }

    static void postToMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
