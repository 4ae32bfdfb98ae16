// Stand-in for Google Mobile Ads' InterstitialAd: no network; see README.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * loadAd() is answered on the main thread, to the listener set at that time (it may be set just
 * after loadAd): onAdLoaded for a non-empty ad unit id, onAdFailedToLoad(ERROR_CODE_NO_FILL)
 * otherwise. show() of a loaded ad reports onAdOpened and then onAdClosed.
 */
public class InterstitialAd {
    private String adUnitId;
    private AdListener listener;
    private boolean loading;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * An unset ad unit id gives onAdFailedToLoad here, whereas the real InterstitialAd throws
     * IllegalStateException when loadAd comes before setAdUnitId.
     */
    public void loadAd(AdRequest adRequest) {
        loading = true;
        loaded = false;
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (adUnitId != null && adUnitId.length() != 0) {
                    loaded = true;
                    if (listener != null) {
                        listener.onAdLoaded();
                    }
                } else if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Does nothing when no ad is loaded; a shown ad is used up. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        final AdListener shownTo = listener;
        if (shownTo != null) {
            postToMainThread(new Runnable() {
                @Override
                public void run() {
                    shownTo.onAdOpened();
                    shownTo.onAdClosed();
                }
            });
        }
    }

    private static void postToMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
