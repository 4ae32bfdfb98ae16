/*
 * Keeps ad pacing state as counters and timestamps in shared preferences, so every screen and
 * every launch sees the same values. Callers count one action per step, ask canShowAd or
 * canShowDirectAd whether an ad is due, ask isInterstitialAllowed whether enough time has passed,
 * and after a display call a record method, which restarts the action count. Each load method
 * parses the cached server answer again and copies one group of its fields into preferences. A
 * load does nothing when that answer parses to null, and logs rather than throws on failure.
 */
package com.hd.fashion.ah;

import android.content.Context;

import com.android.objects.MoreAppData;
import com.android.objects.ResponseApp;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Ad rules and the loaders that copy the cached app data answer (pref last_responce_data) into
 * the preferences, each setting under the key of its ResponseApp field. Counters kept here:
 * ad_counter (processAd actions), ad_direct_counter_rotate (direct actions since the last direct
 * ad), the network alternation counters interstitial_ad_loading_generate_count and
 * banner_ad_loading_generate_count, and the failure counts direct_ad_error_count,
 * google_direct_ad_error_count and facebook_direct_ad_error_count.
 */
public class AdHelper {
    public static final String TAG = "AdHelper";

    /**
     * Ads are on when add_data is one of the ad modes 1 to 4 (an unset key counts as 1).
     */
    public static boolean isAdEnabled(Context context) {
        // Example: add_data 0 or 5 turns ads off, while a fresh install with no key reads 1 and
        // has ads on.
        int adMode = AppUtils.getIntPref(context, "add_data", 1);
        return adMode >= 1 && adMode <= 4;
    }

    /**
     * Counts one action on the processAd path.
     */
    public static void incrementAdCounter(Context context) {
        // An unset key reads as 0, so the first action stores 1.
        AppUtils.setIntPref(context, "ad_counter", AppUtils.getIntPref(context, "ad_counter", 0) + 1);
    }

    /**
     * processAd is due once direct_position actions have been counted since the last
     * interstitial; with direct_position 0 every action is due.
     */
    public static boolean canShowAd(Context context) {
        // Example: with direct_position 3, counts 0 to 2 are not due and the third action is; the
        // count stays at 3 or more until recordInterstitialDisplayed sets it to 0.
        return AppUtils.getIntPref(context, "ad_counter", 0) >= AppUtils.getIntPref(context, "direct_position", 3);
    }

    /**
     * Counts one action on the direct-ad path.
     */
    public static void incrementDirectCounter(Context context) {
        AppUtils.setIntPref(context, "ad_direct_counter_rotate", AppUtils.getIntPref(context, "ad_direct_counter_rotate", 0) + 1);
    }

    /**
     * A direct ad is due once direct_position actions have been counted since the last one. The
     * counter is not reset by a missed chance, so the next action is due again.
     */
    public static boolean canShowDirectAd(Context context) {
        // Uses the same threshold key as canShowAd but its own counter, which resetDirectAdCounter
        // and resetDirectAdState set back to 0.
        return AppUtils.getIntPref(context, "ad_direct_counter_rotate", 0) >= AppUtils.getIntPref(context, "direct_position", 3);
    }

    /**
     * No interstitial while a reward is running (rewarded_video_ad_impressions_interval_temp ms
     * after rewarded_video_ad_previous_load_add_timemills), nor within
     * min_check_process_ad_interval ms of the previous interstitial (previous_load_add_timemills).
     * Once the reward time has passed, the accumulated reward time goes back to 0.
     */
    public static boolean isInterstitialAllowed(Context context) {
        long now = System.currentTimeMillis();
        long rewardTime = AppUtils.getLongPref(context, "rewarded_video_ad_impressions_interval_temp", 0L);
        // Example: a reward time of 60000 with the reward loaded 20000 ms ago gives 20000 < 60000,
        // so no interstitial; a reward time of 0 cannot block unless the stored time lies in the
        // future.
        if (now - AppUtils.getLongPref(context, "rewarded_video_ad_previous_load_add_timemills", 0L) < rewardTime) {
            Logger.debug(TAG, "isInterstitialAllowed: reward time running");
            return false;
        }
        // Clearing the elapsed reward time makes later calls pass this check until a new reward
        // time is stored; the write is skipped when the value is already 0.
        if (rewardTime != 0) {
            AppUtils.setLongPref(context, "rewarded_video_ad_impressions_interval_temp", 0L);
        }
        long previous = AppUtils.getLongPref(context, "previous_load_add_timemills", 0L);
        // A previous time of 0 means no interstitial has been recorded, so the first one is
        // allowed at once. Example: a 500 ms minimum with the last interstitial 300 ms ago gives
        // false.
        return previous == 0 || now - previous >= AppUtils.getLongPref(context, "min_check_process_ad_interval", 500L);
    }

    /**
     * A banner loaded: the next banner load switches network (banner_ad_loading_generate_count).
     */
    public static void recordBannerLoaded(Context context) {
        // An unset count reads as 1, so the first recorded banner stores 2.
        AppUtils.setIntPref(context, "banner_ad_loading_generate_count", AppUtils.getIntPref(context, "banner_ad_loading_generate_count", 1) + 1);
    }

    /**
     * An interstitial is shown: the next interstitial load switches network
     * (interstitial_ad_loading_generate_count) and the processAd count starts over.
     */
    public static void recordInterstitialDisplayed(Context context) {
        AppUtils.setIntPref(context, "interstitial_ad_loading_generate_count", AppUtils.getIntPref(context, "interstitial_ad_loading_generate_count", 1) + 1);
        // With ad_counter back at 0, canShowAd stays false until direct_position more actions are
        // counted, or is true at once when direct_position is 0.
        AppUtils.setIntPref(context, "ad_counter", 0);
    }

    /**
     * A preloaded direct ad is shown; recorded as any other interstitial.
     */
    public static void recordDirectAdShown(Context context) {
        // ad_direct_counter_rotate is not changed here; resetDirectAdCounter restarts it.
        recordInterstitialDisplayed(context);
    }

    /**
     * The direct-ad count starts over.
     */
    public static void resetDirectAdCounter(Context context) {
        AppUtils.setIntPref(context, "ad_direct_counter_rotate", 0);
    }

    /**
     * The direct-ad count and the interstitial failure counts start over.
     */
    public static void resetDirectAdState(Context context) {
        resetDirectAdCounter(context);
        AppUtils.setIntPref(context, "direct_ad_error_count", 0);
        AppUtils.setIntPref(context, "google_direct_ad_error_count", 0);
        AppUtils.setIntPref(context, "facebook_direct_ad_error_count", 0);
    }

    /**
     * Counts an interstitial request that could not be made (no usable unit id).
     */
    public static void incrementDirectAdError(Context context) {
        // Like the other failure counts, an unset key starts at 0; resetDirectAdState sets all
        // three back to 0.
        AppUtils.setIntPref(context, "direct_ad_error_count", AppUtils.getIntPref(context, "direct_ad_error_count", 0) + 1);
    }

    /**
     * Counts a failed AdMob interstitial.
     */
    public static void incrementGoogleDirectAdError(Context context) {
        AppUtils.setIntPref(context, "google_direct_ad_error_count", AppUtils.getIntPref(context, "google_direct_ad_error_count", 0) + 1);
    }

    /**
     * Counts a failed Facebook interstitial.
     */
    public static void incrementFacebookDirectAdError(Context context) {
        AppUtils.setIntPref(context, "facebook_direct_ad_error_count", AppUtils.getIntPref(context, "facebook_direct_ad_error_count", 0) + 1);
    }

    /**
     * Stores the ad modes and the ad unit ids.
     */
    public static void loadAdSettings(Context context) {
        try {
            // Every loader parses the cached JSON again instead of sharing a parsed object, so
            // each can run on its own; malformed JSON makes Gson throw, and the catch logs it.
            ResponseApp responseApp = readResponse(context);
            // With no parsed answer, every stored setting keeps its previous value.
            if (responseApp == null) {
                return;
            }
            AppUtils.setIntPref(context, "add_data", responseApp.add_data);
            AppUtils.setIntPref(context, "add_data_actual", responseApp.add_data_actual);
            AppUtils.setStringPref(context, "admob_app_id", responseApp.admob_app_id);
            AppUtils.setStringPref(context, "admob_banner_id", responseApp.admob_banner_id);
            AppUtils.setStringPref(context, "admob_interstitial_id", responseApp.admob_interstitial_id);
            AppUtils.setStringPref(context, "facebook_banner_id", responseApp.facebook_banner_id);
            AppUtils.setStringPref(context, "facebook_banner_retry_id", responseApp.facebook_banner_retry_id);
            AppUtils.setStringPref(context, "facebook_native_banner_id", responseApp.facebook_native_banner_id);
            AppUtils.setStringPref(context, "facebook_native_banner_retry_id", responseApp.facebook_native_banner_retry_id);
            AppUtils.setStringPref(context, "facebook_native_ad_id", responseApp.facebook_native_ad_id);
            AppUtils.setStringPref(context, "facebook_native_ad_retry_id", responseApp.facebook_native_ad_retry_id);
            AppUtils.setStringPref(context, "facebook_interstitial_id", responseApp.facebook_interstitial_id);
            AppUtils.setStringPref(context, "facebook_interstitial_retry_id", responseApp.facebook_interstitial_retry_id);
            Logger.debug(TAG, "loadAdSettings add_data:" + responseApp.add_data + " add_data_actual:" + responseApp.add_data_actual);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Stores how ads are picked, placed and timed.
     */
    public static void loadAppSettings(Context context) {
        try {
            ResponseApp responseApp = readResponse(context);
            if (responseApp == null) {
                return;
            }
            AppUtils.setBooleanPref(context, "check_previous_load_add_data", responseApp.check_previous_load_add_data);
            AppUtils.setBooleanPref(context, "check_previous_load_banner_add_data", responseApp.check_previous_load_banner_add_data);
            AppUtils.setIntPref(context, "interstitial_ad_percentage", responseApp.interstitial_ad_percentage);
            AppUtils.setIntPref(context, "banner_ad_percentage", responseApp.banner_ad_percentage);
            AppUtils.setBooleanPref(context, "direct_add", responseApp.direct_add);
            // direct_position is the threshold for both canShowAd and canShowDirectAd.
            AppUtils.setIntPref(context, "direct_position", responseApp.direct_position);
            AppUtils.setIntPref(context, "rotate_ad_direct_counter", responseApp.rotate_ad_direct_counter);
            AppUtils.setBooleanPref(context, "facebook_start_activity_ad", responseApp.facebook_start_activity_ad);
            // The minimum is the gap isInterstitialAllowed enforces between interstitials.
            AppUtils.setLongPref(context, "min_check_process_ad_interval", responseApp.min_check_process_ad_interval);
            AppUtils.setLongPref(context, "max_check_process_ad_interval", responseApp.max_check_process_ad_interval);
            AppUtils.setBooleanPref(context, "show_progress", responseApp.show_progress);
            AppUtils.setBooleanPref(context, "set_cancelable", responseApp.set_cancelable);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Stores the rewarded video switch, its unit id and its ad-free time per reward (ms).
     */
    public static void loadVideoAdSettings(Context context) {
        try {
            ResponseApp responseApp = readResponse(context);
            if (responseApp == null) {
                return;
            }
            AppUtils.setBooleanPref(context, "check_google_rewarded_video_ad", responseApp.check_google_rewarded_video_ad);
            AppUtils.setStringPref(context, "rewarded_video_ad_unit_id", responseApp.rewarded_video_ad_unit_id);
            // This is the configured interval; isInterstitialAllowed reads a separate key with a
            // _temp suffix, which it zeroes once that time has passed.
            AppUtils.setLongPref(context, "rewarded_video_ad_impressions_interval", responseApp.rewarded_video_ad_impressions_interval);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Stores the meta data (as JSON text), the data refresh interval (ms) and the day count after
     * which stored data is cleared.
     */
    public static void loadExtraSettings(Context context) {
        try {
            ResponseApp responseApp = readResponse(context);
            if (responseApp == null) {
                return;
            }
            // meta_data is turned back into JSON text so it fits in a string preference, and
            // readers must parse it again; a null meta_data is stored as the text null.
            AppUtils.setStringPref(context, "meta_data", new Gson().toJson(responseApp.meta_data));
            AppUtils.setLongPref(context, "last_update_data_interval", responseApp.last_update_data_interval);
            AppUtils.setIntPref(context, "clear_data_count", responseApp.clear_data_count);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The more_apps list of the cached answer, empty if there is none.
     */
    public static ArrayList<MoreAppData> getMoreApps(Context context) {
        try {
            ResponseApp responseApp = readResponse(context);
            // The list returned is the one just parsed, so every call gets a new object.
            if (responseApp != null && responseApp.more_apps != null) {
                return responseApp.more_apps;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        // Reached when nothing parses, the list is absent, or parsing throws.
        return new ArrayList<>();
    }

    /**
     * An update is required when the cached answer's app_version_code is above the installed
     * versionCode.
     */
    public static boolean isUpdateRequired(Context context) {
        try {
            ResponseApp responseApp = readResponse(context);
            if (responseApp != null) {
                // Example: a cached app_version_code of 12 over an installed 11 requires an
                // update; equal codes do not.
                int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                return responseApp.app_version_code > installed;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        // No cached answer, or any failure, including a missing package, counts as no update
        // needed.
        return false;
    }

    /**
     * Reads the answer cached under last_responce_data; when nothing is stored, Gson gives null
     * and the callers return early.
     */
    private static ResponseApp readResponse(Context context) {
        return new Gson().fromJson(AppUtils.getStringPref(context, "last_responce_data", ""), ResponseApp.class);
    }
}
