/*
 * Sets up process-wide services when the app starts, then holds state that other code reads: two
 * data lists, a lazily created Firebase Analytics handle, and at most one preloaded interstitial
 * from each of two ad networks. onCreate applies the ad SDK flags and initialises Firebase, stores
 * a user-agent string in preferences and initialises the image loader. Interstitial loading starts
 * in preLoadInterstitialAd, which picks a network from stored preferences and hands off to the two
 * preload methods; their listeners fall back to the other network or to a retry id on failure.
 * showDirectAd shows whichever ad is ready and keeps the caller's callback, which is answered when
 * the ad closes, or at once when nothing is ready. The gallery helpers pass saved files to the
 * media scanner.
 */
package com.hd.fashion;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.android.objects.ImageData;
import com.android.objects.ShayariData;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.hd.fashion.ag.AnalyticsLogger;
import com.hd.fashion.ad.AdConfig;
import com.hd.fashion.ah.AppLinkHelper;
import com.hd.fashion.ah.AdHelper;
import com.hd.fashion.ah.AppUtils;
import com.hd.fashion.ah.Logger;
import com.hd.fashion.ah.ShareCallback;
import com.google.firebase.FirebaseApp;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import android.support.multidex.MultiDexApplication;
import android.support.multidex.MultiDex;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;

public class MyApplication extends MultiDexApplication {

    /**
     * Tag for Logger.debug calls. getClass() resolves at runtime, so a subclass would log under
     * its own simple name.
     */
    private String logTag = getClass().getSimpleName();

    /**
     * setImageList refills this list in place rather than reassigning it, so a reference obtained
     * from getImageList keeps seeing later contents.
     */
    private ArrayList<ImageData> imageList = new ArrayList<>();
    /**
     * Kept for the process lifetime and refilled in place by setShayariList, in the same way as
     * imageList.
     */
    private ArrayList<ShayariData> shayariList = new ArrayList<>();

    /**
     * Fully qualified because the Facebook InterstitialAd is imported under the simple name.
     * preloadGoogleInterstitialAd sets it, and it is nulled when that ad fails to load or is
     * closed, so null means no AdMob ad is pending.
     */
    private com.google.android.gms.ads.InterstitialAd googleInterstitialAd;
    /**
     * Created on first use in logContentSelection, not in onCreate.
     */
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Facebook interstitial. It is destroyed and nulled on dismissal, error or click, so a
     * non-null value is either still loading or loaded.
     */
    private InterstitialAd facebookInterstitialAd;
    /**
     * Callback from the latest showDirectAd call. Each later call overwrites it. It receives
     * onResult(true) when either network's ad closes, or directly from showDirectAd when no ad is
     * ready.
     */
    private ShareCallback directAdListener;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files while the base context is attached, before onCreate or
        // other code loads classes from them.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Facebook Audience Network settings are applied before any Facebook ad is created: no
        // registered test devices, and ads are not child-directed.
        AdSettings.clearTestDevices();
        AdSettings.setIsChildDirected(false);
        // Firebase is initialised here, before logContentSelection asks for a FirebaseAnalytics
        // instance.
        FirebaseApp.initializeApp(getApplicationContext());

        try {
            // Appends "(versionCode;versionName)" to the system http.agent property. With
            // versionCode 12 and versionName 2.0, the suffix is "(12;2.0)". If the property is
            // absent, string concatenation puts the text null in front.
            String info = "(" + getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode + ";" + getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName + ")";
            String userAgent = System.getProperty("http.agent") + info;
            AppUtils.setStringPref(getApplicationContext(), "USER_AGENT", userAgent);
        } catch (PackageManager.NameNotFoundException e) {
            // A NameNotFoundException skips only the user-agent step: the USER_AGENT pref is not
            // written, and image loader setup below still runs.
            Logger.logException(e);
        }

        // The loader must be initialised before any ImageLoader display call; doing it in onCreate
        // covers every component started afterwards.
        initImageLoader();
    }

    public void initImageLoader() {
        try {

            // The second argument, true, prefers external storage for the cache directory and uses
            // internal storage when external storage is unavailable.
            File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext(), true);
            Logger.debug(logTag, "cacheDir:" + cacheDir.getAbsolutePath());

            // Defaults for every display call that passes no options of its own: images are cached
            // in memory and on disk, rotated by their EXIF orientation, decoded as ARGB_8888 (4
            // bytes per pixel) and scaled down exactly to the target size.
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.ARGB_8888)
                    .imageScaleType(ImageScaleType.EXACTLY).build();

            // Thread priority 3 keeps loader threads below the normal priority of 5. Only one
            // decoded size per image URI is kept in memory. Disk files are named by the MD5 of the
            // URI, and the disk cache has no size limit.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).threadPriority(3).denyCacheImageMultipleSizesInMemory()
                    .diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
                    .diskCache(new UnlimitedDiskCache(cacheDir))
                    .defaultDisplayImageOptions(defaultOptions)
                    .build();
            ImageLoader.getInstance().init(config);

        } catch (Exception e) {
            // An exception anywhere in setup is logged and swallowed, which leaves ImageLoader
            // uninitialised.
            Logger.logException(e);
        }
    }

    /**
     * Scanning is asynchronous: this method returns before the scan finishes, and the follow-up
     * work runs later in onScanCompleted.
     */
    public void refreshGallery(File file) {

        try {
            // A null MIME-type array lets the scanner infer each file's type from its extension.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    //media scanner done
                    Logger.debug(logTag, "Gallery Refreshed Successfully");
                    try {
                        if (path != null) {
                            Logger.debug(logTag, "Gallery Refreshed path:" + path);
                        }

                        // A null uri means the scan produced no media entry, so the callback stops
                        // without any broadcast.
                        if (uri != null) {
                            Logger.debug(logTag, "Gallery Refreshed uri:" + uri);
                            try {
                                // Deletes the content-resolver row at the scanned uri. If the
                                // delete throws, the method returns and the broadcast below is
                                // skipped.
                                getApplicationContext().getContentResolver().delete(uri, null, null);
                            } catch (Exception e) {
                                Logger.logException(e);
                                return;
                            }
                        } else {
                            return;
                        }

                        // On API 19 and later, apps may not send ACTION_MEDIA_MOUNTED, so they
                        // send ACTION_MEDIA_SCANNER_SCAN_FILE for the uri instead. Older versions
                        // get ACTION_MEDIA_MOUNTED with the same uri.
                        if (Build.VERSION.SDK_INT >= 19) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                intent.setData(uri);
                                getApplicationContext().sendBroadcast(intent);
                            } catch (Exception e) {
                                try {
                                    // A failed broadcast is only printed to the stack trace;
                                    // Logger.logException runs only if printing itself throws.
                                    e.printStackTrace();
                                } catch (Exception ex) {
                                    Logger.logException(ex);
                                }
                            }
                        } else {
                            try {
                                getApplicationContext().sendBroadcast(new Intent(
                                        Intent.ACTION_MEDIA_MOUNTED,
                                        uri));
                            } catch (Exception e) {
                                try {
                                    e.printStackTrace();
                                } catch (Exception ex) {
                                    Logger.logException(ex);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
        } catch (Exception e) {
            Logger.logException(e);
        }


    }

    /**
     * Performs the same scan as refreshGallery, but the callback only logs the path and uri. It
     * deletes no media entry and sends no broadcast.
     */
    public void refreshGalleryQuietly(File file) {
        try {
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    //media scanner done
                    Logger.debug(logTag, "Gallery Refreshed Successfully");
                    try {
                        if (uri != null) {
                            Logger.debug(logTag, "Gallery Refreshed uri:" + uri);
                        }
                        if (path != null) {
                            Logger.debug(logTag, "Gallery Refreshed path:" + path);
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Copies the caller's elements into the existing list, so later changes to the caller's list
     * do not appear here. A null argument makes addAll throw after clear has already run; the
     * catch logs it and the list stays empty.
     */
    public void setImageList(ArrayList<ImageData> arrayList) {
        try {
            imageList.clear();
            imageList.addAll(arrayList);
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Returns the live field, not a copy: a caller that adds or removes elements changes the list
     * every other reader sees.
     */
    public ArrayList<ImageData> getImageList() {
        return imageList;
    }

    /**
     * Unlike setImageList, null is checked explicitly and simply empties the list.
     */
    public void setShayariList(ArrayList<ShayariData> arrayList) {
        try {
            if (arrayList != null) {
                shayariList.clear();
                shayariList.addAll(arrayList);
            } else {
                shayariList.clear();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Returns the live field, just as getImageList does.
     */
    public ArrayList<ShayariData> getShayariList() {
        return shayariList;
    }

    /**
     * Checks only that the Play services package is installed, by asking PackageManager for its
     * package info; its version is not examined. Nothing is cached, so each call queries
     * PackageManager again.
     */
    private boolean isPlayServicesAvailable() {
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo("com.google.android.gms", PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        Logger.debug("checkPlayServices", "app_installed:" + app_installed);
        return app_installed;
    }

    /**
     * Logs a SELECT_CONTENT event with ITEM_ID set to id and ITEM_NAME recording whether the Play
     * services package is present. The content argument only goes into the ad_action user
     * property. The caller's bundle is written into, so any values it already holds under those
     * two keys are overwritten.
     */
    public void logContentSelection(final String content, String id, Bundle bundle) {
        // Lazily creates the analytics handle on the first call and keeps it in the field.
        if (firebaseAnalytics == null) firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // The user property is set before the try block, so it is recorded even when a null bundle
        // makes putString throw and the event is never logged.
        firebaseAnalytics.setUserProperty("ad_action", content);
        try {
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);

            if (isPlayServicesAvailable()) {
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "GPS Available");
            } else {
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "GPS Not Available");
            }

            if (firebaseAnalytics != null)
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Checks AdMob before Facebook, while isPreLoadInterstitialAdLoaded checks Facebook first.
     * Either way, at most one ad is shown per call.
     */
    public void showDirectAd(ShareCallback adCallback) {
        // Stored before branching so the ad listeners can answer it once the shown ad closes.
        directAdListener = adCallback;
        if (googleInterstitialAd != null && googleInterstitialAd.isLoaded()) {
            Logger.debug(com.hd.fashion.ah.AdHelper.TAG, "processDirectAd : interstitialGooglePreLoadAd Already Loaded");
            try {
                AnalyticsLogger.logEvent(getApplicationContext(), "Direct Ad Admob", "Interstitial Add Loaded Displayed");
            } catch (Exception e) {
                Logger.logException(e);
            }
            // Bookkeeping runs before show(): the direct-ad counter is reset, the showing is
            // recorded, and the current time is stored under previous_load_add_timemills.
            com.hd.fashion.ah.AdHelper.resetDirectAdCounter(getApplicationContext());
            com.hd.fashion.ah.AdHelper.recordDirectAdShown(getApplicationContext());
            AppUtils.setLongPref(getApplicationContext(), "previous_load_add_timemills", System.currentTimeMillis());
            // The callback is not answered here; onAdClosed in preloadGoogleInterstitialAd answers
            // it after the user closes the ad.
            googleInterstitialAd.show();
        } else if (facebookInterstitialAd != null && facebookInterstitialAd.isAdLoaded() && !facebookInterstitialAd.isAdInvalidated()) {
            Logger.debug(com.hd.fashion.ah.AdHelper.TAG, "processDirectAd : interstitialFacebookPreLoadAd Already Loaded");
            try {
                AnalyticsLogger.logEvent(getApplicationContext(), "Direct Ad Facebook", "Interstitial Add Loaded Displayed");
            } catch (Exception e) {
                Logger.logException(e);
            }
            com.hd.fashion.ah.AdHelper.resetDirectAdCounter(getApplicationContext());
            com.hd.fashion.ah.AdHelper.recordDirectAdShown(getApplicationContext());
            AppUtils.setLongPref(getApplicationContext(), "previous_load_add_timemills", System.currentTimeMillis());
            // The callback waits for onInterstitialDismissed in the Facebook listener.
            facebookInterstitialAd.show();
        } else {
            // No ad is ready: the counter goes up, a new load starts, and the callback is answered
            // at once with true, the same value the close paths pass.
            Logger.debug(com.hd.fashion.ah.AdHelper.TAG, "processDirectAd: increment counter canshow ad but ad not loaded");
            com.hd.fashion.ah.AdHelper.incrementDirectCounter(getApplicationContext());
            preLoadInterstitialAd();
            if (directAdListener != null) directAdListener.onResult(true);
        }
    }

    /**
     * Returns true if either network holds a showable ad. The order of the checks only changes
     * which message is logged. It never starts a load.
     */
    public boolean isPreLoadInterstitialAdLoaded() {
        boolean loadStatus;
        if (facebookInterstitialAd != null && facebookInterstitialAd.isAdLoaded() && !facebookInterstitialAd.isAdInvalidated()) {
            Logger.debug(com.hd.fashion.ah.AdHelper.TAG, "isPreLoadInterstitialAd interstitialFacebookPreLoadAd Already Loaded");
            loadStatus = true;
        } else if (googleInterstitialAd != null && googleInterstitialAd.isLoaded()) {
            Logger.debug(com.hd.fashion.ah.AdHelper.TAG, "isPreLoadInterstitialAd interstitialGooglePreLoadAd Already Loaded");
            loadStatus = true;
        } else {
            Logger.debug(com.hd.fashion.ah.AdHelper.TAG, "isPreLoadInterstitialAd preLoadInterstitialAd");
            loadStatus = false;
        }
        return loadStatus;
    }

    /**
     * A Facebook-only variant of the check above; a ready AdMob ad does not count.
     */
    public boolean isPreLoadFacebookAdLoaded() {
        boolean loadStatus;
        if (facebookInterstitialAd != null && facebookInterstitialAd.isAdLoaded() && !facebookInterstitialAd.isAdInvalidated()) {
            Logger.debug(com.hd.fashion.ah.AdHelper.TAG, "isPreLoadFacebookInterstitialAd interstitialFacebookPreLoadAd Already Loaded");
            loadStatus = true;
        } else {
            Logger.debug(com.hd.fashion.ah.AdHelper.TAG, "isPreLoadFacebookInterstitialAd preLoadInterstitialAd");
            loadStatus = false;
        }
        return loadStatus;
    }

    /**
     * Starts a preload only when both rotation prefs are positive and neither network already
     * holds a showable ad. If either pref is at its default of 0, it only logs.
     */
    public void checkPreLoadInterstitialAd() {

        Logger.debug(com.hd.fashion.ah.AdHelper.TAG, "%%%%%%%%%%%% checkPreLoadInterstitialAd %%%%%%%%%%%%");

        int ad_direct_counter_rotate = 0;
        int rotate_ad_direct_counter = AppUtils.getIntPref(getApplicationContext(), "rotate_ad_direct_counter", 0);
        ad_direct_counter_rotate = AppUtils.getIntPref(getApplicationContext(), "ad_direct_counter_rotate", 0);
        Logger.debug(com.hd.fashion.ah.AdHelper.TAG, "checkPreLoadInterstitialAd %%%% rotate_ad_direct_counter:" + rotate_ad_direct_counter);
        Logger.debug(com.hd.fashion.ah.AdHelper.TAG, "checkPreLoadInterstitialAd %%%% ad_direct_counter_rotate:" + ad_direct_counter_rotate);

        if (rotate_ad_direct_counter > 0 && ad_direct_counter_rotate > 0) {
            if (facebookInterstitialAd != null && facebookInterstitialAd.isAdLoaded() && !facebookInterstitialAd.isAdInvalidated()) {
                Logger.debug(com.hd.fashion.ah.AdHelper.TAG, "checkPreLoadInterstitialAd interstitialFacebookPreLoadAd Already Loaded");
            } else if (googleInterstitialAd != null && googleInterstitialAd.isLoaded()) {
                Logger.debug(com.hd.fashion.ah.AdHelper.TAG, "checkPreLoadInterstitialAd interstitialGooglePreLoadAd Already Loaded");
            } else {
                Logger.debug(com.hd.fashion.ah.AdHelper.TAG, "checkPreLoadInterstitialAd preLoadInterstitialAd");
                preLoadInterstitialAd();
            }
        }

        Logger.debug(com.hd.fashion.ah.AdHelper.TAG, "%%%%%%%%%%%% checkPreLoadInterstitialAd %%%%%%%%%%%%");
    }

    /**
     * Chooses a network from the add_data pref (default 1): 1 prefers AdMob, 2 prefers Facebook, 3
     * loads Facebook only, 4 loads AdMob only, and any other value counts a direct-ad error and
     * loads nothing. Failures after a load has started are handled by the listeners in the two
     * preload methods, which may switch network.
     */
    public void preLoadInterstitialAd() {
        Logger.debug(com.hd.fashion.ah.AdHelper.TAG, "preLoadInterstitialAd");
        Logger.debug(com.hd.fashion.ah.AdHelper.TAG, "preLoadInterstitialAd add_data>>" + AppUtils.getIntPref(getApplicationContext(), "add_data", 1));
        try {
            if (AppUtils.getIntPref(getApplicationContext(), "add_data", 1) == 1) {
                //admob 1st and facebook after unsuccess
                if (new com.hd.fashion.ad.AdConfig().getAdMobInterstitialId(getApplicationContext()).length() == 0 || new com.hd.fashion.ad.AdConfig().getFacebookInterstitialId(getApplicationContext()).length() == 0) {
                    // At most one id is configured, so rotation is skipped. The configured network
                    // is used, AdMob first in this mode, and with no id at all an error is counted
                    // instead.
                    if (new com.hd.fashion.ad.AdConfig().getAdMobInterstitialId(getApplicationContext()).length() != 0) {
                        preloadGoogleInterstitialAd(false);
                    } else if (new com.hd.fashion.ad.AdConfig().getFacebookInterstitialId(getApplicationContext()).length() != 0) {
                        preloadFacebookInterstitialAd(false);
                    } else {
                        com.hd.fashion.ah.AdHelper.incrementDirectAdError(getApplicationContext());
                    }

                } else {
                    // With both ids present, check_previous_load_add_data (default true) turns on
                    // rotation. When it is false, this mode always loads AdMob.
                    if (AppUtils.getBooleanPref(getApplicationContext(), "check_previous_load_add_data", true)) {
                        int ad_loading_generate_counter = AppUtils.getIntPref(getApplicationContext(), "interstitial_ad_loading_generate_count", 1);
                        int ad_loading_percentage = AppUtils.getIntPref(getApplicationContext(), "interstitial_ad_percentage", 2);
                        Logger.debug(logTag, "Interstitial loadInterstitialAd::interstitial_ad_loading_generate_count>>" + ad_loading_generate_counter);
                        Logger.debug(logTag, "Interstitial loadInterstitialAd::interstitial_ad_percentage>>" + ad_loading_percentage);
                        // Rotates by remainder. With counter 1 and percentage 2, 1 % 2 = 1, so
                        // AdMob loads; with counter 2 the remainder is 0, so Facebook loads. This
                        // method only reads the counter. A stored percentage of 0 makes the
                        // remainder throw ArithmeticException, which the outer catch logs, and
                        // nothing loads.
                        if (ad_loading_generate_counter % ad_loading_percentage != 0) {
                            preloadGoogleInterstitialAd(false);
                        } else {
                            preloadFacebookInterstitialAd(false);
                        }
                    } else {
                        preloadGoogleInterstitialAd(false);
                    }
                }
            } else if (AppUtils.getIntPref(getApplicationContext(), "add_data", 1) == 2) {
                //facebook 1st and admob after unsuccess
                if (new com.hd.fashion.ad.AdConfig().getAdMobInterstitialId(getApplicationContext()).length() == 0 || new com.hd.fashion.ad.AdConfig().getFacebookInterstitialId(getApplicationContext()).length() == 0) {

                    // Mirrors mode 1, with Facebook preferred when only one id is configured.
                    if (new com.hd.fashion.ad.AdConfig().getFacebookInterstitialId(getApplicationContext()).length() != 0) {
                        preloadFacebookInterstitialAd(false);
                    } else if (new com.hd.fashion.ad.AdConfig().getAdMobInterstitialId(getApplicationContext()).length() != 0) {
                        preloadGoogleInterstitialAd(false);
                    } else {
                        com.hd.fashion.ah.AdHelper.incrementDirectAdError(getApplicationContext());
                    }
                } else {
                    if (AppUtils.getBooleanPref(getApplicationContext(), "check_previous_load_add_data", true)) {
                        int ad_loading_generate_counter = AppUtils.getIntPref(getApplicationContext(), "interstitial_ad_loading_generate_count", 1);
                        int ad_loading_percentage = AppUtils.getIntPref(getApplicationContext(), "interstitial_ad_percentage", 2);
                        Logger.debug(logTag, "Interstitial loadInterstitialAd::interstitial_ad_loading_generate_count>>" + ad_loading_generate_counter);
                        Logger.debug(logTag, "Interstitial loadInterstitialAd::interstitial_ad_percentage>>" + ad_loading_percentage);
                        // Uses the same remainder rule with the networks swapped: a non-zero
                        // remainder loads Facebook, zero loads AdMob.
                        if (ad_loading_generate_counter % ad_loading_percentage != 0) {
                            preloadFacebookInterstitialAd(false);
                        } else {
                            preloadGoogleInterstitialAd(false);
                        }
                    } else {
                        preloadFacebookInterstitialAd(false);
                    }
                }
            } else if (AppUtils.getIntPref(getApplicationContext(), "add_data", 1) == 3) {
                //only facebook
                if (new com.hd.fashion.ad.AdConfig().getFacebookInterstitialId(getApplicationContext()).length() != 0) {
                    preloadFacebookInterstitialAd(false);
                } else {
                    // With no Facebook id, the Facebook-specific error counter goes up, not the
                    // general one.
                    com.hd.fashion.ah.AdHelper.incrementFacebookDirectAdError(getApplicationContext());
                }
            } else if (AppUtils.getIntPref(getApplicationContext(), "add_data", 1) == 4) {
                //only admob
                if (new com.hd.fashion.ad.AdConfig().getAdMobInterstitialId(getApplicationContext()).length() != 0) {
                    preloadGoogleInterstitialAd(false);
                } else {
                    // With no AdMob id, the Google-specific error counter goes up, matching mode
                    // 3.
                    com.hd.fashion.ah.AdHelper.incrementGoogleDirectAdError(getApplicationContext());
                }

            } else {
                // An add_data value outside 1 to 4 loads nothing and only counts an error.
                com.hd.fashion.ah.AdHelper.incrementDirectAdError(getApplicationContext());
            }
        } catch (Exception e) {
            // Any exception from the pref reads, the id lookups or the remainder is logged, and no
            // load starts.
            Logger.logException(e);
        }
    }

    /**
     * Loads a Facebook interstitial unless a showable one is already held. isRetry selects the
     * retry placement id and stops the error listener from starting a further fallback, so each
     * failure chain gets at most one extra attempt.
     */
    private void preloadFacebookInterstitialAd(final boolean isRetry) {
        if (facebookInterstitialAd != null && facebookInterstitialAd.isAdLoaded() && !facebookInterstitialAd.isAdInvalidated()) {
            Logger.debug(com.hd.fashion.ah.AdHelper.TAG, "Interstitial preloadFacebookInterstitialAd Already Loaded");
        } else {
            Logger.debug(com.hd.fashion.ah.AdHelper.TAG, "Interstitial preloadFacebookInterstitialAd new load");
            if (isRetry) {
                // A retry uses getFacebookInterstitialRetryId; a first attempt uses
                // getFacebookInterstitialId.
                facebookInterstitialAd = new InterstitialAd(getApplicationContext(), new com.hd.fashion.ad.AdConfig().getFacebookInterstitialRetryId(getApplicationContext()));
            } else {
                facebookInterstitialAd = new InterstitialAd(getApplicationContext(), new com.hd.fashion.ad.AdConfig().getFacebookInterstitialId(getApplicationContext()));
            }
            // Set a listener to get notified on changes or when the user interact with the ad
            facebookInterstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                    Logger.debug(AdHelper.TAG, "Interstitial preloadFacebookInterstitialAd:onLoggingImpression");
                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // Interstitial displayed callback
                    Logger.debug(AdHelper.TAG, "Interstitial preloadFacebookInterstitialAd:onInterstitialDisplayed");

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Interstitial dismissed callback
                    Logger.debug(AdHelper.TAG, "Interstitial preloadFacebookInterstitialAd:onInterstitialDismissed");

                    // Destroying and nulling the shown ad first makes the preLoadInterstitialAd
                    // call below create a new instance instead of finding the old one. The new
                    // load starts before the caller's callback runs.
                    try {
                        if (facebookInterstitialAd != null) {
                            facebookInterstitialAd.destroy();
                            facebookInterstitialAd = null;
                        }
                        AnalyticsLogger.logEvent(getApplicationContext(), "Direct Ad Facebook", "Interstitial Add Closed");
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                    preLoadInterstitialAd();
                    if (directAdListener != null) directAdListener.onResult(true);
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback
                    try {
                        Logger.debug(logTag, "Interstitial preloadFacebookInterstitialAd onAdError :" + adError.getErrorMessage());
                        Logger.debug(logTag, "Interstitial preloadFacebookInterstitialAd onAdError :" + adError.getErrorCode());
                        // The failed instance is dropped, so the status checks report no Facebook
                        // ad.
                        if (facebookInterstitialAd != null) {
                            facebookInterstitialAd.destroy();
                            facebookInterstitialAd = null;
                        }
                        AnalyticsLogger.logEvent(getApplicationContext(), "Direct Ad Facebook", "Interstitial Failed To ReceiveAd");
                        Logger.debug(AdHelper.TAG, "!!!!! incrementFacebookDirectAdError !!!!!!!!!!");
                        AdHelper.incrementFacebookDirectAdError(getApplicationContext());

                        // Only a first attempt falls back. In modes 1 and 2 it tries AdMob as a
                        // retry, or counts a Google error if no AdMob id exists. In other modes it
                        // retries Facebook with the retry id. add_data is read at failure time, so
                        // the current value decides.
                        if (!isRetry) {
                            if ((AppUtils.getIntPref(getApplicationContext(), "add_data", 1) == 1 || AppUtils.getIntPref(getApplicationContext(), "add_data", 1) == 2)) {
                                //admob 1st and facebook after unsuccess // facebook 1st and admob after unsuccess
                                if (new com.hd.fashion.ad.AdConfig().getAdMobInterstitialId(getApplicationContext()).length() != 0) {
                                    preloadGoogleInterstitialAd(true);
                                } else {
                                    Logger.debug(logTag, "!!!!! incrementGoogleDirectAdError !!!!!!!!!!");
                                    AdHelper.incrementGoogleDirectAdError(getApplicationContext());
                                }
                            } else {
                                AnalyticsLogger.logEvent(getApplicationContext(), "Facebook", "Interstitial Add Retry");
                                preloadFacebookInterstitialAd(true);
                            }
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    try {
                        Logger.debug(AdHelper.TAG, "Interstitial preloadFacebookInterstitialAd:new onAdLoaded");

                        // Logs an analytics event when the load completes. Nothing else changes,
                        // so the ad waits in the field for showDirectAd.
                        if (facebookInterstitialAd != null && facebookInterstitialAd.isAdLoaded()) {
                            try {
                                AnalyticsLogger.logEvent(getApplicationContext(), "Direct Ad Facebook", "Interstitial Add Displayed");
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                    // Ad loaded callback
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                    try {
                        Logger.debug(AdHelper.TAG, "Interstitial preloadFacebookInterstitialAd:onAdClicked");
                        AnalyticsLogger.logEvent(getApplicationContext(), "Direct Ad Facebook", "Interstitial Add Clicked");
                        // A click also destroys and nulls the ad, but unlike dismissal it neither
                        // preloads nor answers the callback.
                        if (facebookInterstitialAd != null) {
                            facebookInterstitialAd.destroy();
                            facebookInterstitialAd = null;
                        }

                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });

            // Load the interstitial ad
            facebookInterstitialAd.loadAd(
                    EnumSet.of(
                            CacheFlag.VIDEO));
        }
    }

    /**
     * Also skips while a load is in flight (isLoading). A retry uses the same ad unit id; isRetry
     * only suppresses further fallback.
     */
    private void preloadGoogleInterstitialAd(final boolean isRetry) {
        if (googleInterstitialAd != null && (googleInterstitialAd.isLoaded() || googleInterstitialAd.isLoading())) {
            Logger.debug(AdHelper.TAG, "Interstitial preloadGoogleInterstitialAd Already Loaded");
        } else {
            Logger.debug(AdHelper.TAG, "Interstitial preloadGoogleInterstitialAd New Load");
            // Built with the application itself as its context.
            googleInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
            // The SDK requires the ad unit id to be set before loadAd is called.
            googleInterstitialAd.setAdUnitId(new com.hd.fashion.ad.AdConfig().getAdMobInterstitialId(getApplicationContext()));
            googleInterstitialAd.loadAd(buildAdRequest());
            googleInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Only logs; the ad stays in the field until showDirectAd shows it.
                    super.onAdLoaded();
                    // Code to be executed when an ad finishes loading.
                    try {
                        Logger.debug(AdHelper.TAG, "Interstitial preloadGoogleInterstitialAd: New onAdLoaded");
                        try {
                            AnalyticsLogger.logEvent(getApplicationContext(), "Direct Ad Admob", "Interstitial Add Displayed");
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }

                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    // Code to be executed when an ad opens an overlay that
                    // covers the screen.
                    try {
                        Logger.debug(AdHelper.TAG, "Interstitial preloadGoogleInterstitialAd: onAdOpened");
                        AnalyticsLogger.logEvent(getApplicationContext(), "Direct Ad Admob", "Interstitial Add Clicked");
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // Code to be executed when an ad request fails.
                    try {
                        // Dropped so isPreLoadInterstitialAdLoaded and showDirectAd report no
                        // AdMob ad, and the next preload builds a new instance.
                        if (googleInterstitialAd != null) {
                            googleInterstitialAd = null;
                        }
                        Logger.debug(AdHelper.TAG, "Interstitial preloadGoogleInterstitialAd: onAdFailedToLoad" + errorCode);
                        AnalyticsLogger.logEvent(getApplicationContext(), "Direct Ad Admob", "Interstitial Failed To ReceiveAd");
                        Logger.debug(AdHelper.TAG, "!!!!! incrementGoogleDirectAdError !!!!!!!!!!");
                        AdHelper.incrementGoogleDirectAdError(getApplicationContext());
                        // The fallback mirrors the Facebook listener: modes 1 and 2 try Facebook
                        // with its retry id, and other modes retry AdMob once.
                        if (!isRetry) {
                            if ((AppUtils.getIntPref(getApplicationContext(), "add_data", 1) == 1 || AppUtils.getIntPref(getApplicationContext(), "add_data", 1) == 2)) {
                                //admob 1st and facebook after unsuccess // facebook 1st and admob after unsuccess
                                if (new com.hd.fashion.ad.AdConfig().getFacebookInterstitialId(getApplicationContext()).length() != 0) {
                                    preloadFacebookInterstitialAd(true);
                                } else {
                                    AdHelper.incrementFacebookDirectAdError(getApplicationContext());
                                }
                            } else {
                                AnalyticsLogger.logEvent(getApplicationContext(), "Admob", "Interstitial Add Retry");
                                preloadGoogleInterstitialAd(true);
                            }
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }

                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    Logger.debug(AdHelper.TAG, "Interstitial preloadGoogleInterstitialAd: onAdOpened");
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    Logger.debug(AdHelper.TAG, "interstitialGooglePreLoadAd: onAdImpression");
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    // Code to be executed when the user has left the app.
                    Logger.debug(AdHelper.TAG, "Interstitial preloadGoogleInterstitialAd: onAdLeftApplication");

                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Code to be executed when the interstitial ad is closed.
                    Logger.debug(AdHelper.TAG, "Interstitial preloadGoogleInterstitialAd: onAdClosed");
                    // Cleared before preLoadInterstitialAd so the shown ad is not taken as ready
                    // and a fresh request is made. The callback is answered after the new load has
                    // started.
                    if (googleInterstitialAd != null) {
                        googleInterstitialAd = null;
                    }
                    preLoadInterstitialAd();
                    if (directAdListener != null) directAdListener.onResult(true);
                }
            });
        }
    }

    /**
     * Every AdMob request registers the AppLinkHelper test device id and is tagged as not
     * child-directed, in line with the Facebook setting made in onCreate.
     */
    private AdRequest buildAdRequest() {
        return new AdRequest.Builder()
                .addTestDevice(AppLinkHelper.TEST_DEVICE_ID)
                .tagForChildDirectedTreatment(false)
                .build();
    }


}
