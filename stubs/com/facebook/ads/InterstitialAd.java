// Stand-in for Facebook Audience Network's InterstitialAd: no network; see README.
package com.facebook.ads;

import android.content.Context;

import java.util.EnumSet;

/**
 * A load is answered as in BaseAd. show() of a loaded ad reports displayed and then dismissed
 * on the main thread to the listener set at the time of the show, even if the ad is destroyed in
 * between, so code waiting for the dismissal goes on.
 */
public class InterstitialAd extends BaseAd {

    public InterstitialAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void setAdListener(InterstitialAdListener listener) {
        setListener(listener);
    }

    public void loadAd(EnumSet<CacheFlag> cacheFlags) {
        load();
    }

    /** Returns false, and reports nothing, when no ad is loaded. */
    public boolean show() {
        if (!isAdLoaded()) {
            return false;
        }
        consume();
        final InterstitialAdListener listener = (InterstitialAdListener) getListener();
        if (listener != null) {
            postToMainThread(new Runnable() {
                @Override
                public void run() {
                    // Dismissed comes at once here, while the real interstitial stays up until the
                    // user closes it.
                    listener.onInterstitialDisplayed(InterstitialAd.this);
                    listener.onInterstitialDismissed(InterstitialAd.this);
                }
            });
        }
        return true;
    }
}
