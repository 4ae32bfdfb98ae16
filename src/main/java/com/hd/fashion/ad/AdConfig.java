/*
 * Reads the stored ad unit ids, one preference key per getter, through AppUtils.getStringPref. The
 * class holds no state: every call reads the preferences again, so an id stored later is seen by
 * the next call, and any instance gives the same answers.
 */
package com.hd.fashion.ad;

import android.content.Context;

import com.hd.fashion.ah.AppUtils;

/**
 * Ad unit ids as stored by AdHelper.loadAdSettings. Each getter returns "" when the id is unset.
 */
public class AdConfig {

    /**
     * AdMob ids come first: app, banner, interstitial and rewarded video.
     */
    public String getAdmobAppId(Context context) {
        return AppUtils.getStringPref(context, "admob_app_id", "");
    }

    public String getAdMobBannerId(Context context) {
        return AppUtils.getStringPref(context, "admob_banner_id", "");
    }

    public String getAdMobInterstitialId(Context context) {
        return AppUtils.getStringPref(context, "admob_interstitial_id", "");
    }

    public String getRewardedVideoAdUnitId(Context context) {
        return AppUtils.getStringPref(context, "rewarded_video_ad_unit_id", "");
    }

    public String getFacebookBannerId(Context context) {
        return AppUtils.getStringPref(context, "facebook_banner_id", "");
    }

    /**
     * Each Facebook placement has a main key and a separate retry key; these getters only read
     * them, and choosing between the two is left to the caller.
     */
    public String getFacebookBannerRetryId(Context context) {
        return AppUtils.getStringPref(context, "facebook_banner_retry_id", "");
    }

    public String getFacebookNativeBannerId(Context context) {
        return AppUtils.getStringPref(context, "facebook_native_banner_id", "");
    }

    public String getFacebookNativeBannerRetryId(Context context) {
        return AppUtils.getStringPref(context, "facebook_native_banner_retry_id", "");
    }

    public String getFacebookNativeAdId(Context context) {
        return AppUtils.getStringPref(context, "facebook_native_ad_id", "");
    }

    public String getFacebookNativeAdRetryId(Context context) {
        return AppUtils.getStringPref(context, "facebook_native_ad_retry_id", "");
    }

    public String getFacebookInterstitialId(Context context) {
        return AppUtils.getStringPref(context, "facebook_interstitial_id", "");
    }

    public String getFacebookInterstitialRetryId(Context context) {
        return AppUtils.getStringPref(context, "facebook_interstitial_retry_id", "");
    }
}
