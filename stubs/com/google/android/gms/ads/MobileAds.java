// Stand-in for Google Mobile Ads' MobileAds: no network; see README.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {
    private MobileAds() {
    }

    /** Nothing to set up without the network SDK. */
    public static void initialize(Context context, String applicationId) {
    }

    /** Returns a new, unloaded rewarded video ad on each call. */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // Google Mobile Ads instead returns a single shared instance.
        return new RewardedVideoAd(context);
    }
}
