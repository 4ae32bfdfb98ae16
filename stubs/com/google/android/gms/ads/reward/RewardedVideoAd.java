// Stand-in for Google Mobile Ads' RewardedVideoAd: no network; see README.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

/**
 * loadAd() is answered on the main thread, to the listener set at that time: loaded for a
 * non-empty ad unit id, failed (ERROR_CODE_NO_FILL) otherwise; nothing after destroy(). show() of
 * a loaded ad reports opened, started, rewarded (type "reward", amount 1), completed and
 * closed to the listener set at the time of the show, even if the ad is destroyed in between.
 */
public class RewardedVideoAd {
    private static final String REWARD_TYPE = "reward";
    private static final int REWARD_AMOUNT = 1;

    private RewardedVideoAdListener listener;
    private boolean loaded;
    private boolean destroyed;

    /** Obtain instances with MobileAds.getRewardedVideoAdInstance. */
    public RewardedVideoAd(Context context) {
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(final String adUnitId, AdRequest adRequest) {
        loaded = false;
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (adUnitId != null && adUnitId.length() != 0) {
                    loaded = true;
                    if (listener != null) {
                        listener.onRewardedVideoAdLoaded();
                    }
                } else if (listener != null) {
                    listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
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
        final RewardedVideoAdListener shownTo = listener;
        if (shownTo != null) {
            postToMainThread(new Runnable() {
                @Override
                public void run() {
                    // All five events arrive at once with no video played, while the real ad
                    // reports them as the user watches and then closes it.
                    shownTo.onRewardedVideoAdOpened();
                    shownTo.onRewardedVideoStarted();
                    shownTo.onRewarded(new RewardItem(REWARD_TYPE, REWARD_AMOUNT));
                    shownTo.onRewardedVideoCompleted();
                    shownTo.onRewardedVideoAdClosed();
                }
            });
        }
    }

    public void pause(Context context) {
    }

    public void resume(Context context) {
    }

    public void destroy(Context context) {
        destroyed = true;
        loaded = false;
        listener = null;
    }

    private static void postToMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
