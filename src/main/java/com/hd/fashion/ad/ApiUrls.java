/*
 * Builds the backend URLs and the request parameters sent with them, one pair per request: app
 * data, shayari categories, shayaris, ideas categories and image lists. Every URL is the current
 * base address with a fixed path appended, so the methods share no state apart from that system
 * property.
 */
package com.hd.fashion.ad;

import android.content.Context;

import com.hd.fashion.ah.AppUtils;
import com.hd.fashion.ah.Logger;
import com.hd.fashion.ah.RequestCodes;
import com.loopj.android.http.RequestParams;

/**
 * Addresses and request parameters of the app's backend. The base address comes from the system
 * property "nameart.api.url" (read on every call), so tests can point the app at a local server.
 */
public class ApiUrls {

    private static final String DEFAULT_BASE_URL = "http://127.0.0.1:8080/";

    private static String getBaseUrl() {
        return System.getProperty("nameart.api.url", DEFAULT_BASE_URL);
    }

    public static String getUpdateAppDataUrl() {
        return getBaseUrl() + "app_data";
    }

    /**
     * The app's package name, version code and the stored FCM token (empty when none).
     */
    public static RequestParams getUpdateAppDataParams(Context context) {
        RequestParams params = new RequestParams();
        params.put("package_name", context.getPackageName());
        try {
            // If the package info cannot be read, the exception is logged, version_code is left
            // out and the remaining parameters are still sent.
            params.put("version_code", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (Exception e) {
            Logger.logException(e);
        }
        // With no token stored, fcm_token is sent as an empty string rather than omitted.
        params.put("fcm_token", AppUtils.getStringPref(context, RequestCodes.KEY_FCM_TOKEN, ""));
        return params;
    }

    public static String getCategoriesUrl() {
        return getBaseUrl() + "shayari_categories";
    }

    /**
     * Shayari categories under a parent id.
     */
    public static RequestParams buildParams(String parentId) {
        RequestParams params = new RequestParams();
        params.put("parent_id", parentId);
        return params;
    }

    public static String getShayariUrl() {
        return getBaseUrl() + "shayaris";
    }

    /**
     * One page of shayaris of a category, starting at offset (the number already loaded). The
     * context is not needed for these parameters.
     */
    public static RequestParams buildShayariParams(Context context, String categoryId, String offset) {
        RequestParams params = new RequestParams();
        params.put("category_id", categoryId);
        // The offset string is sent exactly as given, with no check that it is numeric.
        params.put("offset", offset);
        return params;
    }

    public static String getIdeasCategoryUrl() {
        return getBaseUrl() + "ideas_categories";
    }

    /**
     * Ideas categories under a parent id.
     */
    public static RequestParams getIdeasCategoryParams(String parentId) {
        RequestParams params = new RequestParams();
        params.put("parent_id", parentId);
        return params;
    }

    public static String getImagesListUrl() {
        return getBaseUrl() + "images_list";
    }

    /**
     * The images under a dir path such as "borders/1"; the answer is a JSON array of image URLs.
     */
    public static RequestParams buildImagesListParams(String dirPath) {
        RequestParams params = new RequestParams();
        params.put("dir_path", dirPath);
        return params;
    }
}
