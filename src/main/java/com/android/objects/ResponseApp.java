/*
 * Carries the whole app data answer: a status code, the meta data, the more-apps list, an app
 * version code and a flat set of ad and refresh settings. Only the settings have initial values,
 * so a missing meta_data or more_apps stays null and a missing statuscode or app_version_code
 * stays 0. last_update_data_interval defaults to 60 × 60 × 1000 = 3,600,000 ms, one hour, and the
 * L suffix makes that product a long. Every ad unit id defaults to an empty string, so a key
 * missing from the answer still gives a non-null value.
 */
package com.android.objects;

import java.util.ArrayList;

/**
 * The app data answer. Each setting field is named as the preference key AdHelper stores it
 * under. The initial values are the defaults the readers use, so a key missing from the answer
 * keeps that default.
 */
public class ResponseApp {
    public int statuscode;
    public MetaDataCategory meta_data;
    public ArrayList<MoreAppData> more_apps;
    public int app_version_code;

    // Ad modes and ad selection
    public int add_data = 1;
    public int add_data_actual = 1;
    public boolean check_previous_load_add_data;
    public boolean check_previous_load_banner_add_data;
    public int interstitial_ad_percentage = 2;
    public int banner_ad_percentage = 2;

    // Direct ads and ad timing (intervals in milliseconds)
    public boolean direct_add;
    public int direct_position = 3;
    public int rotate_ad_direct_counter;
    public boolean facebook_start_activity_ad;
    /**
     * By default the window runs from 500 to 1000 ms, half a second to one second.
     */
    public long min_check_process_ad_interval = 500L;
    public long max_check_process_ad_interval = 1000L;
    public boolean show_progress = true;
    public boolean set_cancelable = true;

    // Rewarded video (interval in milliseconds)
    public boolean check_google_rewarded_video_ad;
    public long rewarded_video_ad_impressions_interval;

    // Data refresh (interval in milliseconds, count in days)
    public long last_update_data_interval = 60 * 60 * 1000L;
    public int clear_data_count = 2;

    // Ad unit ids
    public String admob_app_id = "";
    public String admob_banner_id = "";
    public String admob_interstitial_id = "";
    public String rewarded_video_ad_unit_id = "";
    public String facebook_banner_id = "";
    public String facebook_banner_retry_id = "";
    public String facebook_native_banner_id = "";
    public String facebook_native_banner_retry_id = "";
    public String facebook_native_ad_id = "";
    public String facebook_native_ad_retry_id = "";
    public String facebook_interstitial_id = "";
    public String facebook_interstitial_retry_id = "";
}
