/*
 * Base activity that picks, loads and shows Facebook Audience Network and AdMob banner, native and
 * interstitial ads, and also handles storage permissions. Preferences read through AppUtils choose
 * the network: add_data_actual drives banner and native loading, and add_data drives
 * interstitials. When both networks have ids, a stored count modulo a stored percentage decides
 * which one goes first. Banner and native loaders share one container view, and every loader takes
 * an isRetry flag, so a failed first attempt leads to at most one retried attempt before the chain
 * moves on or stops. Interstitial triggers post work on the shared handler, consult AdHelper
 * counters and MyApplication's preloaded ad, and show a progress dialog while they wait.
 */
package com.hd.fashion;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.google.android.gms.ads.AdRequest;
import com.hd.fashion.ad.AdConfig;
import com.hd.fashion.ag.AnalyticsLogger;
import com.hd.fashion.ab.DialogHelper;
import com.hd.fashion.ah.AppLinkHelper;
import com.hd.fashion.ah.AdHelper;
import com.hd.fashion.ah.AppUtils;
import com.hd.fashion.ah.Logger;
import com.hd.fashion.ah.ShareCallback;
import com.hd.fashion.nameart.dpandstatus.R;

import java.util.EnumSet;
import java.util.Random;

/**
 * Activities extending this class call loadBannerAd, loadNativeBannerAd, loadNativeAd,
 * checkProcessAd, processAdWithCallback or startActivityWithAd. The banner and native loaders put
 * their views into the LinearLayout with id adLayout in the subclass's layout.
 */
public class LocalBaseActivity extends AppCompatActivity {
    /**
     * Current Facebook native banner. It is replaced on each load and nulled after an error or in
     * onDestroy, so its listener checks it for null before rendering.
     */
    private NativeBannerAd nativeBannerAd;
    /**
     * Colors for the rendered native banner. They are reassigned at the start of every
     * loadFacebookNativeBannerAd call and read later in its onAdLoaded.
     */
    private int nativeBannerBackgroundColor, nativeBannerTitleColor, nativeBannerButtonColor, nativeBannerDescriptionColor;
    private NativeAd nativeAd;
    /**
     * Same role as the native banner colors, but for the full native ad rendered by
     * loadFacebookNativeAd.
     */
    private int nativeAdBackgroundColor, nativeAdTitleColor, nativeAdButtonColor, nativeAdDescriptionColor;
    /**
     * Shared host for whichever banner or native view was loaded last. The first loader that runs
     * looks it up from R.id.adLayout. Its tag holds "Facebook" or "Admob" after a banner loads and
     * null otherwise, and onDestroy empties it and drops the reference.
     */
    private LinearLayout adContainer;
    /**
     * Facebook banner currently in the container. It is destroyed and nulled on load error or in
     * onDestroy.
     */
    private AdView facebookBannerAdView;
    /**
     * AdMob banner currently in the container. onResume and onPause forward to it, and onDestroy
     * destroys it.
     */
    private com.google.android.gms.ads.AdView adMobBannerView;
    /**
     * Facebook interstitial being loaded or shown. It is destroyed before a new load, after
     * dismissal, on error and in onDestroy.
     */
    private InterstitialAd facebookInterstitialAd;
    /**
     * AdMob interstitial from the latest loadGoogleInterstitialAd call. A new instance replaces it
     * on every call.
     */
    private com.google.android.gms.ads.InterstitialAd adMobInterstitialAd;
    /**
     * Tag passed to every Logger.debug call in this class.
     */
    private String logTag = "LocalBaseActivity";
    /**
     * Built lazily by showProgressDialog and reused. The interstitial load and delayed-show paths
     * turn it on and off.
     */
    private ProgressDialog progressDialog;
    /**
     * Used by requestStoragePermissions when no system permission prompt is issued.
     */
    public DialogHelper permissionHelper = new DialogHelper();


    /**
     * Created with the activity on the main thread, where the framework constructs activities, so
     * posted runnables run there. These are the delayed interstitial shows and
     * checkProcessAdRunnable.
     */
    public Handler handler = new Handler();
    /**
     * The HEIGHT_100 template matches the 100dp minimum height that loadFacebookNativeBannerAd
     * gives the container. The attributes object is reused and recolored on every load.
     */
    private NativeBannerAdView.Type nativeBannerViewType = NativeBannerAdView.Type.HEIGHT_100;
    private NativeAdViewAttributes nativeBannerAttributes = new NativeAdViewAttributes();

    /**
     * The HEIGHT_300 template matches the 300dp minimum container height set by
     * loadFacebookNativeAd. The attributes are shared across loads.
     */
    private NativeAdView.Type nativeAdViewType = NativeAdView.Type.HEIGHT_300;
    private  NativeAdViewAttributes nativeAdAttributes= new NativeAdViewAttributes();

    /**
     * Chooses the banner network from add_data_actual (default 1). Mode 1 prefers AdMob and mode 2
     * prefers Facebook when both ids are configured, mode 3 uses only Facebook, mode 4 only AdMob,
     * and any other value hides the container. A mode whose needed ids are all empty writes 0 to
     * add_data_actual, so later calls take the hiding branch. Exceptions, including division by a
     * zero percentage, are caught and logged.
     */
    public void loadBannerAd() {
        try {


            if (AppUtils.getIntPref(getActivityContext(), "add_data_actual", 1) == 1) {
                if (new AdConfig().getAdMobBannerId(getActivityContext()).length() != 0 && new AdConfig().getFacebookBannerId(getActivityContext()).length() != 0) {
                    // When check_previous_load_banner_add_data is false (the default), the
                    // preferred network is always tried first. When it is true, the count and
                    // percentage preferences alternate the two networks.
                    if (AppUtils.getBooleanPref(getActivityContext(), "check_previous_load_banner_add_data", false)) {
                        int banner_ad_loading_generate_count = AppUtils.getIntPref(getActivityContext(), "banner_ad_loading_generate_count", 1);
                        int banner_ad_percentage = AppUtils.getIntPref(getActivityContext(), "banner_ad_percentage", 2);
                        Logger.debug(logTag, "Banner loadBannerAdd::banner_ad_loading_generate_count>>" + banner_ad_loading_generate_count);
                        Logger.debug(logTag, "Banner loadBannerAdd::banner_ad_percentage>>" + banner_ad_percentage);
                        // With the defaults count 1 and percentage 2, 1 % 2 = 1, so AdMob loads. A
                        // count of 4 gives 0, and Facebook loads instead. A percentage of 3 sends
                        // only counts 3, 6, 9 and so on to Facebook. This method reads the count
                        // but never writes it.
                        if (banner_ad_loading_generate_count % banner_ad_percentage != 0) {
                            loadGoogleBannerAd(false);
                        } else {
                            loadFacebookBannerAd(false);
                        }
                    } else {
                        loadGoogleBannerAd(false);
                    }


                } else if (new AdConfig().getAdMobBannerId(getActivityContext()).length() != 0) {
                    loadGoogleBannerAd(false);
                } else if (new AdConfig().getFacebookBannerId(getActivityContext()).length() != 0) {
                    loadFacebookBannerAd(false);
                } else {
                    // No banner id exists for mode 1. Storing mode 0 makes loadBannerAd,
                    // loadNativeBannerAd and loadNativeAd hide the container on every later call.
                    AppUtils.setIntPref(getActivityContext(), "add_data_actual", 0);
                }
            } else if (AppUtils.getIntPref(getActivityContext(), "add_data_actual", 1) == 2) {
                // Mode 2 mirrors mode 1 with Facebook as the preferred network.
                if (new AdConfig().getAdMobBannerId(getActivityContext()).length() != 0 && new AdConfig().getFacebookBannerId(getActivityContext()).length() != 0) {
                    if (AppUtils.getBooleanPref(getActivityContext(), "check_previous_load_banner_add_data", false)) {
                        int banner_ad_loading_generate_count = AppUtils.getIntPref(getActivityContext(), "banner_ad_loading_generate_count", 1);
                        int banner_ad_percentage = AppUtils.getIntPref(getActivityContext(), "banner_ad_percentage", 2);

                        Logger.debug(logTag, "Banner loadBannerAdd::banner_ad_loading_generate_count>>" + banner_ad_loading_generate_count);
                        Logger.debug(logTag, "Banner loadBannerAdd::banner_ad_percentage>>" + banner_ad_percentage);
                        // Here a non-zero remainder goes to Facebook and a zero remainder to
                        // AdMob, the opposite of mode 1. Count 1 with percentage 2 therefore loads
                        // Facebook.
                        if (banner_ad_loading_generate_count % banner_ad_percentage != 0) {
                            //Facebook Add Load
                            loadFacebookBannerAd(false);
                        } else {
                            loadGoogleBannerAd(false);
                        }
                    } else {
                        loadFacebookBannerAd(false);
                    }


                } else if (new AdConfig().getFacebookBannerId(getActivityContext()).length() != 0) {
                    loadFacebookBannerAd(false);
                } else if (new AdConfig().getAdMobBannerId(getActivityContext()).length() != 0) {
                    loadGoogleBannerAd(false);
                } else {
                    AppUtils.setIntPref(getActivityContext(), "add_data_actual", 0);
                }
            } else if (AppUtils.getIntPref(getActivityContext(), "add_data_actual", 1) == 3) {

                // Mode 3 never falls back to AdMob at this step. The Facebook listener's own
                // failure path retries Facebook with its retry id instead.
                if (new AdConfig().getFacebookBannerId(getActivityContext()).length() != 0) {
                    loadFacebookBannerAd(false);
                } else {
                    AppUtils.setIntPref(getActivityContext(), "add_data_actual", 0);
                }

            } else if (AppUtils.getIntPref(getActivityContext(), "add_data_actual", 1) == 4) {

                // Mode 4 mirrors mode 3 for AdMob. Its listener retries AdMob on failure.
                if (new AdConfig().getAdMobBannerId(getActivityContext()).length() != 0) {
                    loadGoogleBannerAd(false);
                } else {
                    AppUtils.setIntPref(getActivityContext(), "add_data_actual", 0);
                }

            } else {
                // Ads off for this mode value. A layout without adLayout makes setVisibility
                // throw, and the catch below logs the exception.
                adContainer = (LinearLayout) findViewById(R.id.adLayout);
                adContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    //Load Facebook Banner
    private void loadFacebookBannerAd(final boolean isRetry) {
        // Creates a new Facebook banner and attaches it to the container right after loadAd, so
        // space is held while it loads. isRetry selects the retry placement id and decides what a
        // failure does next. A first failure falls back to AdMob (modes 1 and 2) or a Facebook
        // retry (other modes). A failed retry hides the container.
        Logger.debug(logTag, "Banner loadFacebookBannerAdd::isRetry>>" + isRetry);
        // Only the first loader to run resolves the container. On API 21, or on a device whose
        // model name contains "nexus", it also switches the container to a software layer; later
        // calls skip both steps.
        if (adContainer == null) {
            adContainer = (LinearLayout) findViewById(R.id.adLayout);
            try {
                boolean isLollipop = Build.VERSION.SDK_INT == 21;
                boolean isNexus = Build.MODEL.toLowerCase().contains("nexus");
                if ((isLollipop || isNexus)) {
                    adContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        if (adContainer != null) {
            // Clear the network tag until this load succeeds, then restyle the container. The
            // minimum height is 50dp, which is 100px at density 2.0, with a 1dp inset (2px at that
            // density) inside the bordered background.
            adContainer.setTag(null);
            adContainer.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()));
            int px1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
            adContainer.setBackgroundResource(R.drawable.add_border_color);
            adContainer.setPadding(px1, px1, px1, px1);
        }
        // R.bool.is_tablet selects the 90dp-tall banner on tablets and the 50dp one elsewhere.
        boolean isTablet = getResources().getBoolean(R.bool.is_tablet);
        if (isRetry) {
            // The retry attempt uses a separate placement id from AdConfig.
            facebookBannerAdView = new AdView(getActivityContext(), new AdConfig().getFacebookBannerRetryId(getActivityContext()), isTablet ? AdSize.BANNER_HEIGHT_90 : AdSize.BANNER_HEIGHT_50);
        } else {
            facebookBannerAdView = new AdView(getActivityContext(), new AdConfig().getFacebookBannerId(getActivityContext()), isTablet ? AdSize.BANNER_HEIGHT_90 : AdSize.BANNER_HEIGHT_50);
        }
        facebookBannerAdView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                try {

                    Logger.debug(logTag, "Banner loadFacebookBannerAdd onAdError :" + error.getErrorMessage());
                    Logger.debug(logTag, "Banner loadFacebookBannerAdd onAdError :" + error.getErrorCode());
                    AnalyticsLogger.logEvent(getActivityContext(), "Facebook", "Banner Failed To ReceiveAd");

                    // Release the failed view and empty the container before any fallback loader
                    // adds its own view.
                    if (facebookBannerAdView != null) {
                        facebookBannerAdView.destroy();
                        facebookBannerAdView = null;
                    }
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                        adContainer.setTag(null);
                    }
                    Logger.debug(logTag, "Banner loadFacebookBannerAdd::onError>>" + isRetry);
                    // First failure only. In modes 1 and 2 the fallback is an AdMob banner marked
                    // as a retry, or hiding when no AdMob id exists. Other modes retry Facebook
                    // with its retry id. Because each fallback passes true, a second failure lands
                    // in the hide branch below.
                    if (isRetry == false) {
                        if (AppUtils.getIntPref(getActivityContext(), "add_data_actual", 1) == 1 || AppUtils.getIntPref(getActivityContext(), "add_data_actual", 1) == 2) {
                            if (new AdConfig().getAdMobBannerId(getActivityContext()).length() != 0) {
                                loadGoogleBannerAd(true);
                            } else if (adContainer != null && adContainer.getVisibility() == View.VISIBLE) {
                                adContainer.setVisibility(View.GONE);
                            }
                        } else {
                            AnalyticsLogger.logEvent(getActivityContext(), "Facebook", "Banner Add Retry");
                            loadFacebookBannerAd(true);
                        }
                    } else {
                        // A failed retry hides the container; no further attempt is made.
                        if (adContainer != null && adContainer.getVisibility() == View.VISIBLE) {
                            adContainer.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                try {
                    Logger.debug(logTag, "Banner loadFacebookBannerAdd:onAdLoaded");
                    // Only a successful load records the banner with AdHelper and tags the
                    // container with the network name.
                    AdHelper.recordBannerLoaded(getActivityContext());
                    if (adContainer != null) {
                        adContainer.setTag("Facebook");
                    }
                    // Analytics events use the network name as category, matching the container
                    // tag.
                    AnalyticsLogger.logEvent(getActivityContext(), "Facebook", "Banner Add Displayed");
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                try {
                    Logger.debug(logTag, "Banner loadFacebookBannerAdd:onAdClicked");
                    AnalyticsLogger.logEvent(getActivityContext(), "Facebook", "Banner Add Clicked");

                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Logger.debug(logTag, "Banner loadFacebookBannerAdd:onLoggingImpression");
            }
        });

        // The view is attached before the load completes. The container is made visible again if
        // an earlier failure had hidden it.
        facebookBannerAdView.loadAd();
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer.addView(facebookBannerAdView);
            if (adContainer.getVisibility() == View.GONE) {
                adContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    //Load Google Banner
    private void loadGoogleBannerAd(final boolean isRetry) {

        // AdMob counterpart of loadFacebookBannerAd, with the same lazy container lookup and
        // styling except for top-only padding. A retry keeps the same ad unit id but switches from
        // SMART_BANNER to the fixed BANNER size. A first failure falls back to a Facebook retry in
        // modes 1 and 2 and to an AdMob retry otherwise. A failed retry empties and hides the
        // container.
        Logger.debug(logTag, "Banner loadGoogleBannerAdd:" + isRetry);
        if (adContainer == null) {
            adContainer = (LinearLayout) findViewById(R.id.adLayout);
            try {
                boolean isLollipop = Build.VERSION.SDK_INT == 21;
                boolean isNexus = Build.MODEL.toLowerCase().contains("nexus");

                if ((isLollipop || isNexus)) {
                    adContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        if (adContainer != null) {
            adContainer.setTag(null);
            adContainer.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()));
            int px1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
            adContainer.setBackgroundResource(R.drawable.add_border_color);
            // Only a 1dp top inset is used here, whereas Facebook banners get a 1dp inset on every
            // side.
            adContainer.setPadding(0, px1, 0, 0);
        }


        adMobBannerView = new com.google.android.gms.ads.AdView(getActivityContext());
        adMobBannerView.setAdUnitId(new AdConfig().getAdMobBannerId(getActivityContext()));
        // The AdMob retry differs only in size; AdConfig supplies no separate retry unit id for
        // banners.
        if (isRetry) {
            adMobBannerView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
        } else {
            adMobBannerView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
        }
        adMobBannerView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                try {

                    Logger.debug(logTag, "Banner loadGoogleBannerAdd:onAdFailedToLoad>>" + errorCode);
                    AnalyticsLogger.logEvent(getActivityContext(), "Admob", "Banner Failed To ReceiveAd");
                    // Release the failed view and clear the container before choosing the
                    // fallback.
                    if (adMobBannerView != null) {
                        adMobBannerView.destroy();
                        adMobBannerView = null;
                    }
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                        adContainer.setTag(null);
                    }
                    Logger.debug(logTag, "Banner loadGoogleBannerAdd:onAdFailedToLoad>>" + isRetry);
                    // Same bounded chain as the Facebook banner: the fallback is always called
                    // with true, so at most two attempts follow one loadBannerAd call.
                    if (!isRetry) {
                        if (AppUtils.getIntPref(getActivityContext(), "add_data_actual", 1) == 1 || AppUtils.getIntPref(getActivityContext(), "add_data_actual", 1) == 2) {
                            //Facebook Banner Add Retry
                            if (new AdConfig().getFacebookBannerId(getActivityContext()).length() != 0) {
                                loadFacebookBannerAd(true);
                            } else if (adContainer != null) {
                                adContainer.removeAllViews();
                                adContainer.setTag(null);
                                if (adContainer.getVisibility() == View.VISIBLE) {
                                    adContainer.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            //Admob Banner Add Retry
                            AnalyticsLogger.logEvent(getActivityContext(), "Admob", "Banner Add Retry");
                            loadGoogleBannerAd(true);
                        }
                    } else {
                        if (adContainer != null) {
                            adContainer.removeAllViews();
                            adContainer.setTag(null);
                            if (adContainer.getVisibility() == View.VISIBLE) {
                                adContainer.setVisibility(View.GONE);
                            }
                        }
                    }

                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                Logger.debug(logTag, "Banner loadGoogleBannerAdd:onAdImpression");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Logger.debug(logTag, "Banner loadGoogleBannerAdd:onAdClosed");
            }

            // AdMob reports a banner click through onAdOpened, so the click analytics event is
            // logged here; onAdClicked below only writes a debug line.
            @Override
            public void onAdOpened() {
                super.onAdOpened();
                try {
                    Logger.debug(logTag, "Banner loadGoogleBannerAdd:onAdOpened");
                    AnalyticsLogger.logEvent(getActivityContext(), "Admob", "Banner Add Clicked");
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Logger.debug(logTag, "Banner loadGoogleBannerAdd:onAdLeftApplication");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                try {
                    Logger.debug(logTag, "Banner loadGoogleBannerAdd:onAdLoaded");
                    // Success records the banner with AdHelper and tags the container "Admob".
                    AdHelper.recordBannerLoaded(getActivityContext());
                    if (adContainer != null) {
                        adContainer.setTag("Admob");
                    }
                    AnalyticsLogger.logEvent(getActivityContext(), "Admob", "Banner Add Displayed");
                } catch (Exception e) {
                    Logger.logException(e);
                }


            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Logger.debug(logTag, "Banner loadGoogleBannerAdd:onAdClicked");

            }
        });

        // The request comes from buildAdRequest, so banners and interstitials share the same
        // test-device and child-directed settings.
        adMobBannerView.loadAd(buildAdRequest());
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer.addView(adMobBannerView);
            if (adContainer.getVisibility() == View.GONE) {
                adContainer.setVisibility(View.VISIBLE);
            }
        }


    }

    /**
     * Prefers a Facebook native banner and otherwise uses loadBannerAd. Modes 2 and 3 use the
     * native banner whenever its id is set, and mode 1 does so only when
     * check_previous_load_banner_add_data is true. Mode 4 goes straight to loadBannerAd, and any
     * other value hides the container. If the native banner's retry also fails, its listener calls
     * loadBannerAd.
     */
    public void loadNativeBannerAd() {
        Logger.debug(logTag, "loadNativeBannerAd ADD_DATA:" + AppUtils.getIntPref(getActivityContext(), "add_data_actual", 1));
        if (AppUtils.getIntPref(getActivityContext(), "add_data_actual", 1) == 2 || AppUtils.getIntPref(getActivityContext(), "add_data_actual", 1) == 3) {

            if (new AdConfig().getFacebookNativeBannerId(getActivityContext()).length() != 0) {
                loadFacebookNativeBannerAd(false);
            } else {
                loadBannerAd();
            }
        } else if (AppUtils.getIntPref(getActivityContext(), "add_data_actual", 1) == 1) {
            // In mode 1 the native banner is tried only when alternation is enabled. Otherwise the
            // plain banner logic, which prefers AdMob, decides.
            if (AppUtils.getBooleanPref(getActivityContext(), "check_previous_load_banner_add_data", false)) {

                if (new AdConfig().getFacebookNativeBannerId(getActivityContext()).length() != 0) {
                    loadFacebookNativeBannerAd(false);
                } else {
                    loadBannerAd();
                }

            } else {
                loadBannerAd();
            }


        } else if (AppUtils.getIntPref(getActivityContext(), "add_data_actual", 1) == 4 || AppUtils.getIntPref(getActivityContext(), "add_data_actual", 1) == 3) {
            loadBannerAd();
        } else {
            adContainer = (LinearLayout) findViewById(R.id.adLayout);
            adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Entry point for the large native slot. It tries the Facebook native ad if its id is set,
     * then the native banner, then a regular banner, using the same mode rules as
     * loadNativeBannerAd. A failed native ad retry calls loadNativeBannerAd, which can in turn
     * reach loadBannerAd, so one call may pass through native ad, native banner and banner in
     * order.
     */
    public void loadNativeAd() {
        Logger.debug(logTag, "loadNativeAd ADD_DATA:" + AppUtils.getIntPref(getActivityContext(), "add_data_actual", 1));
        if (AppUtils.getIntPref(getActivityContext(), "add_data_actual", 1) == 2 || AppUtils.getIntPref(getActivityContext(), "add_data_actual", 1) == 3) {

            // Falling back by id here skips formats whose placement is not configured, before any
            // network request is made.
            if (new AdConfig().getFacebookNativeAdId(getActivityContext()).length() != 0) {
                loadFacebookNativeAd(false);
            } else if (new AdConfig().getFacebookNativeBannerId(getActivityContext()).length() != 0) {
                loadFacebookNativeBannerAd(false);
            } else {
                loadBannerAd();
            }
        } else if (AppUtils.getIntPref(getActivityContext(), "add_data_actual", 1) == 1) {
            if (AppUtils.getBooleanPref(getActivityContext(), "check_previous_load_banner_add_data", false)) {

                if (new AdConfig().getFacebookNativeAdId(getActivityContext()).length() != 0) {
                    loadFacebookNativeAd(false);
                } else if (new AdConfig().getFacebookNativeBannerId(getActivityContext()).length() != 0) {
                    loadFacebookNativeBannerAd(false);
                } else {
                    loadBannerAd();
                }

            } else {
                loadBannerAd();
            }


        } else if (AppUtils.getIntPref(getActivityContext(), "add_data_actual", 1) == 4 || AppUtils.getIntPref(getActivityContext(), "add_data_actual", 1) == 3) {
            loadBannerAd();
        } else {
            adContainer = (LinearLayout) findViewById(R.id.adLayout);
            adContainer.setVisibility(View.GONE);
        }
    }


    private void loadFacebookNativeBannerAd(final boolean isRetry) {

        // Loads a Facebook native banner but renders it into the container only after it has
        // loaded; the banner loaders instead attach their view up front. A first failure retries
        // with the retry placement id. A failed retry clears the container and hands over to
        // loadBannerAd.
        Logger.debug(logTag, "NativeBanner loadFacebookNativeBannerAd::isRetry>>" + isRetry);


        // Colors are fixed values reset on every call: a white background, one shared color for
        // title and description, and one for the button border and text.
        nativeBannerBackgroundColor = Color.WHITE;
        nativeBannerTitleColor = Color.argb(255, 78, 86, 101);
        nativeBannerButtonColor = Color.argb(255, 59, 89, 152);
        nativeBannerDescriptionColor = Color.argb(255, 78, 86, 101);

        // Same lazy container lookup and software-layer switch as the banner loaders.
        if (adContainer == null) {
            adContainer = (LinearLayout) findViewById(R.id.adLayout);
            try {
                boolean isLollipop = Build.VERSION.SDK_INT == 21;
                boolean isNexus = Build.MODEL.toLowerCase().contains("nexus");
                if ((isLollipop || isNexus)) {
                    adContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        if (adContainer != null) {
            adContainer.setTag(null);
            // The 100dp minimum height matches the HEIGHT_100 template rendered in onAdLoaded.
            adContainer.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics()));
            int px1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
            adContainer.setBackgroundResource(R.drawable.add_border_color);
            adContainer.setPadding(px1, px1, px1, px1);
        }

        if (isRetry) {
            nativeBannerAd = new NativeBannerAd(getActivityContext(), new AdConfig().getFacebookNativeBannerRetryId(getActivityContext()));
        } else {
            nativeBannerAd = new NativeBannerAd(getActivityContext(), new AdConfig().getFacebookNativeBannerId(getActivityContext()));
        }
        nativeBannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                try {
                    Logger.debug(logTag, "NativeBanner loadFacebookNativeBannerAd onAdError :" + error.getErrorMessage());
                    Logger.debug(logTag, "NativeBanner loadFacebookNativeBannerAd onAdError :" + error.getErrorCode());
                    AnalyticsLogger.logEvent(getActivityContext(), "Facebook", "Native Failed To ReceiveAd");

                    // Detach, destroy and null the failed ad. The retry path builds a fresh object
                    // rather than reusing this one.
                    if (nativeBannerAd != null) {
                        nativeBannerAd.unregisterView();
                        nativeBannerAd.destroy();
                        nativeBannerAd = null;
                    }

                    // The retry passes true, so a second native failure leaves the native format
                    // and moves to loadBannerAd instead of looping.
                    if (isRetry == false) {

                        loadFacebookNativeBannerAd(true);
                    } else {

                        if (adContainer != null) {
                            adContainer.removeAllViews();
                            adContainer.setTag(null);
                        }

                        // loadBannerAd restarts banner selection from the mode preference with its
                        // own first attempt.
                        loadBannerAd();
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Logger.debug(logTag, "NativeBanner loadFacebookNativeBannerAd : onAdsLoaded");
                try {
                    AnalyticsLogger.logEvent(getActivityContext(), "Facebook", "Native Install Add Displayed");
                    // Stop if onError or onDestroy has already cleared the field, or if the SDK
                    // reports the ad as not loaded.
                    if (nativeBannerAd == null || !nativeBannerAd.isAdLoaded()) {
                        return;
                    }

                    // Drop any earlier registration and child views, apply the stored colors to
                    // the shared attributes, then render the template view.
                    nativeBannerAd.unregisterView();
                    adContainer.removeAllViews();
                    nativeBannerAttributes.setBackgroundColor(nativeBannerBackgroundColor);
                    nativeBannerAttributes.setTitleTextColor(nativeBannerTitleColor);
                    nativeBannerAttributes.setDescriptionTextColor(nativeBannerDescriptionColor);
                    nativeBannerAttributes.setButtonBorderColor(nativeBannerButtonColor);
                    nativeBannerAttributes.setButtonTextColor(nativeBannerButtonColor);

                    View adView = NativeBannerAdView.render(getActivityContext(), nativeBannerAd, nativeBannerViewType, nativeBannerAttributes);
                    // Inserted at index 0 and made visible; the container tag stays null for
                    // native formats.
                    adContainer.addView(adView, 0);
                    adContainer.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    Logger.logException(e);
                }


            }

            @Override
            public void onAdClicked(Ad ad) {
                try {
                    Logger.debug(logTag, "NativeBanner loadFacebookNativeBannerAd:onAdClicked");
                    AnalyticsLogger.logEvent(getActivityContext(), "Facebook", "Native Add Clicked");
                } catch (Exception e) {
                    Logger.logException(e);
                }

            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Logger.debug(logTag, "NativeBanner loadFacebookNativeBannerAd:onLoggingImpression");
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
                Logger.debug(logTag, "NativeBanner loadFacebookNativeBannerAd : onMediaDownloaded");
            }
        });

        // Request an ad
        nativeBannerAd.loadAd();
    }


    private void loadFacebookNativeAd(final boolean isRetry) {

        // Same flow as loadFacebookNativeBannerAd with the full native format: 300dp minimum
        // height, HEIGHT_300 rendering and its own placement ids.
        Logger.debug(logTag, "NativeAd loadFacebookNativeAd::isRetry>>" + isRetry);


        nativeAdBackgroundColor = Color.WHITE;
        nativeAdTitleColor = Color.argb(255, 78, 86, 101);
        nativeAdButtonColor = Color.argb(255, 59, 89, 152);
        nativeAdDescriptionColor = Color.argb(255, 78, 86, 101);

        if (adContainer == null) {
            adContainer = (LinearLayout) findViewById(R.id.adLayout);
            try {
                boolean isLollipop = Build.VERSION.SDK_INT == 21;
                boolean isNexus = Build.MODEL.toLowerCase().contains("nexus");
                if ((isLollipop || isNexus)) {
                    adContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        if (adContainer != null) {
            adContainer.setTag(null);
            // The 300dp minimum height matches the HEIGHT_300 template.
            adContainer.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics()));
            int px1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
            adContainer.setBackgroundResource(R.drawable.add_border_color);
            adContainer.setPadding(px1, px1, px1, px1);
        }

        if (isRetry) {
            nativeAd = new NativeAd(getActivityContext(), new AdConfig().getFacebookNativeAdRetryId(getActivityContext()));
        } else {
            nativeAd = new NativeAd(getActivityContext(), new AdConfig().getFacebookNativeAdId(getActivityContext()));
        }
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                try {
                    Logger.debug(logTag, "NativeAd loadFacebookNativeAd onAdError : " + error.getErrorMessage());
                    Logger.debug(logTag, "NativeAd loadFacebookNativeAd onAdError : " + error.getErrorCode());
                    AnalyticsLogger.logEvent(getActivityContext(), "Facebook", "Native Failed To ReceiveAd");

                    // Release the failed native ad before retrying or falling back.
                    if (nativeAd != null) {
                        nativeAd.unregisterView();
                        nativeAd.destroy();
                        nativeAd = null;
                    }

                    // The first failure retries with the retry placement id. The retry's failure
                    // clears the container and moves one step down to the native banner.
                    if (isRetry == false) {

                        loadFacebookNativeAd(true);
                    } else {

                        if (adContainer != null) {
                            adContainer.removeAllViews();
                            adContainer.setTag(null);
                        }

                        // Moving to loadNativeBannerAd rather than straight to a banner keeps the
                        // chain going: native banner, its retry, then loadBannerAd.
                        loadNativeBannerAd();
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Logger.debug(logTag, "NativeAd loadFacebookNativeAd : onAdsLoaded");
                try {
                    AnalyticsLogger.logEvent(getActivityContext(), "Facebook", "Native Install Add Displayed");
                    // Ignore a late callback after the field was cleared, or an ad that is not
                    // actually loaded.
                    if (nativeAd == null || !nativeAd.isAdLoaded()) {
                        return;
                    }

                    nativeAd.unregisterView();
                    adContainer.removeAllViews();
                    nativeAdAttributes.setBackgroundColor(nativeAdBackgroundColor);
                    nativeAdAttributes.setTitleTextColor(nativeAdTitleColor);
                    nativeAdAttributes.setDescriptionTextColor(nativeAdDescriptionColor);
                    nativeAdAttributes.setButtonBorderColor(nativeAdButtonColor);
                    nativeAdAttributes.setButtonTextColor(nativeAdButtonColor);

                    // Renders the 300dp template with the stored colors and shows it as the
                    // container's first child.
                    View adView = NativeAdView.render(getActivityContext(), nativeAd, nativeAdViewType, nativeAdAttributes);
                    adContainer.addView(adView, 0);
                    adContainer.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    Logger.logException(e);
                }


            }

            @Override
            public void onAdClicked(Ad ad) {
                try {
                    Logger.debug(logTag, "NativeAd loadFacebookNativeAd:onAdClicked");
                    AnalyticsLogger.logEvent(getActivityContext(), "Facebook", "Native Add Clicked");
                } catch (Exception e) {
                    Logger.logException(e);
                }

            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Logger.debug(logTag, "NativeAd loadFacebookNativeAd:onLoggingImpression");
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
                Logger.debug(logTag, "NativeAd loadFacebookNativeAd : onMediaDownloaded");
            }
        });

        // Request an ad
        nativeAd.loadAd();
    }


    @Override
    protected void onResume() {
        // Only the AdMob banner is resumed and paused with the activity; Facebook ad objects are
        // released only in onDestroy.
        super.onResume();
        try {
            if (adMobBannerView != null) {
                adMobBannerView.resume();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    @Override
    protected void onPause() {
        // Pause the AdMob banner before super.onPause, the reverse of the order used in onResume.
        try {
            if (adMobBannerView != null) {
                adMobBannerView.pause();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        try {
            // Cancel a pending checkProcessAdRunnable first so it does not run after destruction.
            // Then release every ad object still held and close the progress dialog. An exception
            // during teardown is logged and super.onDestroy still runs.
            handler.removeCallbacks(checkProcessAdRunnable);
            if (adContainer != null) {
                adContainer.removeAllViews();
                adContainer = null;
            }
            if (facebookBannerAdView != null) {
                facebookBannerAdView.destroy();
                facebookBannerAdView = null;
            }
            if (adMobBannerView != null) {
                adMobBannerView.destroy();
                adMobBannerView = null;
            }
            if (nativeBannerAd != null) {
                nativeBannerAd.destroy();
                nativeBannerAd = null;
            }
            if (nativeAd != null) {
                nativeAd.destroy();
                nativeAd = null;
            }

            if (facebookInterstitialAd != null) {
                facebookInterstitialAd.destroy();
                facebookInterstitialAd = null;
            }
            if (adMobInterstitialAd != null) {
                // The AdMob interstitial reference is only cleared; no release method is called on
                // it.
                adMobInterstitialAd = null;
            }
            // Hides the dialog if one was created; with none created this does nothing.
            showProgressDialog(false);
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onDestroy();
        try {
            // gc() is only a request to the runtime, made after super.onDestroy has run.
            Runtime.getRuntime().gc();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**************************
     * Ad Process
     ****************/

    public void processAd() {
        // Regular interstitial path. It returns at once when AdHelper.isAdEnabled is false, and
        // offline nothing is counted or shown. Online, the ad counter is incremented, and an ad
        // appears only if AdHelper.canShowAd and isInterstitialAllowed both pass. In that case the
        // application's preloaded interstitial is shown after a random delay if ready; otherwise
        // loadInterstitialAd loads a fresh one.
        if (!AdHelper.isAdEnabled(getActivityContext())) {
            return;
        }
        Logger.debug(logTag, "processAd");
        if (AppUtils.isNetworkAvailable(getActivityContext())) {
            // The counter advances on every online call, before the gates are checked, so calls
            // that show nothing still count.
            AdHelper.incrementAdCounter(getActivityContext());
            if (AdHelper.canShowAd(getActivityContext())) {
                Logger.debug(logTag, "canShowAd");
                if (AdHelper.isInterstitialAllowed(getActivityContext())) {
                    // A ready preloaded ad avoids a new network load; only when none is ready does
                    // this activity load its own interstitial.
                    if (((MyApplication) getActivityContext().getApplicationContext()).isPreLoadInterstitialAdLoaded()) {
                        showInterstitialAdWithDelay();
                    } else {
                        loadInterstitialAd();
                    }

                }
            }
        }

    }

    /**
     * Direct-ad variant of processAd. The direct counter is incremented before the network check,
     * so it advances even offline, whereas processAd counts only online calls. The rest mirrors
     * processAd, with canShowDirectAd as the gate.
     */
    private void processDirectAd() {
        if (AdHelper.isAdEnabled(getActivityContext())) {
            Logger.debug(logTag, "processDirectAd");
            AdHelper.incrementDirectCounter(getActivityContext());
            if (AppUtils.isNetworkAvailable(getActivityContext()) && AdHelper.canShowDirectAd(getActivityContext())) {
                Logger.debug(logTag, "canShowDirectAd");
                if (AdHelper.isInterstitialAllowed(getActivityContext())) {

                    if (((MyApplication) getActivityContext().getApplicationContext()).isPreLoadInterstitialAdLoaded()) {
                        showInterstitialAdWithDelay();
                    } else {
                        loadInterstitialAd();
                    }

                }
            }
        }
    }

    /**
     * Waits a random time between twice the min and twice the max interval preferences with the
     * progress dialog up, then asks the application to show its direct ad with no callback. With
     * the defaults 500 and 1000, the limits become 1000 and 2000 ms. A random value of 0.25 gives
     * 1000 + 0.25 × 1000 = 1250 ms.
     */
    private void showInterstitialAdWithDelay() {
        long minLimit = AppUtils.getLongPref(getActivityContext(), "min_check_process_ad_interval", 500L) * 2;
        long maxLimit = AppUtils.getLongPref(getActivityContext(), "max_check_process_ad_interval", 1000L) * 2;
        Random randomNumber = new Random();
        double random = randomNumber.nextDouble();
        // nextDouble is in [0, 1), so the delay is at least minLimit and below maxLimit whenever
        // max exceeds min.
        long delayMillis = minLimit + (long) (random * (maxLimit - minLimit));
        Logger.debug(logTag, "showInterstitialAdWithDelay random_number:" + delayMillis);
        // The dialog covers the wait, and the posted runnable hides it just before asking for the
        // ad.
        showProgressDialog(true);
        handler.postDelayed(new Runnable() {
            public void run() {
                showProgressDialog(false);
                ((MyApplication) getActivityContext().getApplicationContext()).showDirectAd(null);
            }
        }, delayMillis);
    }


    /**
     * Schedules checkProcessAdRunnable after a random delay from the interval preferences, 500 to
     * under 1000 ms by default; a random value of 0.6 gives 800 ms. Any pending post is removed
     * first, so repeated calls never stack and only the latest one runs. If the max preference is
     * below the min, the delay falls between max and min instead.
     */
    public void checkProcessAd() {
        long minLimit = AppUtils.getLongPref(getActivityContext(), "min_check_process_ad_interval", 500L);
        long maxLimit = AppUtils.getLongPref(getActivityContext(), "max_check_process_ad_interval", 1000L);
        Random randomNumber = new Random();
        double random = randomNumber.nextDouble();
        long delayMillis = minLimit + (long) (random * (maxLimit - minLimit));
        Logger.debug(logTag, "CheckProcessAd random_number:" + delayMillis);
        handler.removeCallbacks(checkProcessAdRunnable);
        handler.postDelayed(checkProcessAdRunnable, delayMillis);
    }

    /**
     * Chooses the interstitial route when checkProcessAd's delay expires. With direct_add false,
     * direct_position 0 (default 3) goes to processAd and any other value to processDirectAd. With
     * direct_add true, position 0 still uses processAd. Otherwise an ad is considered only when
     * the application's Facebook ad is preloaded and facebook_start_activity_ad is true, and it is
     * then shown after a delay if the direct gates pass.
     */
    Runnable checkProcessAdRunnable = new Runnable() {
        public void run() {
            // Clears any other pending post of this runnable. The ad-enabled check runs now, at
            // execution time, not when the runnable was scheduled.
            handler.removeCallbacks(checkProcessAdRunnable);
            if (!AdHelper.isAdEnabled(getActivityContext())) {
                return;
            }

            if (AppUtils.isNetworkAvailable(getActivityContext())) {
                if (AppUtils.getBooleanPref(getActivityContext(), "direct_add", false) == false) {

                    if (AppUtils.getIntPref(getActivityContext(), "direct_position", 3) == 0) {
                        processAd();
                    } else {
                        processDirectAd();
                    }

                } else {

                    if (AppUtils.getIntPref(getActivityContext(), "direct_position", 3) == 0) {
                        processAd();
                    } else {
                        // In this branch nothing happens unless both conditions hold, and the
                        // direct counter is incremented only when they do.
                        if (((MyApplication) getActivityContext().getApplicationContext()).isPreLoadFacebookAdLoaded() && AppUtils.getBooleanPref(getActivityContext(), "facebook_start_activity_ad", false)) {
                            Logger.debug(logTag, "checkForProcessAd Special Case canShowDirectAd");
                            AdHelper.incrementDirectCounter(getActivityContext());
                            if (AdHelper.canShowDirectAd(getActivityContext())) {
                                if (AdHelper.isInterstitialAllowed(getActivityContext())) {
                                    Logger.debug(logTag, "checkForProcessAd showInterstitialAdWithDelay");
                                    showInterstitialAdWithDelay();

                                }
                            }
                        }
                    }
                }
            }
        }
    };


    /**
     * Runs a direct ad before an action and reports back through shareCallback, which may be null.
     * The callback gets true when ads are disabled, when interstitials are not allowed, or when
     * canShowDirectAd fails; in the last case the application is first asked to check its preload.
     * When the ad is shown, the callback goes to showDirectAd instead. It gets false when offline,
     * when direct_add is false, or when direct_position is 0.
     */
    public void processAdWithCallback(ShareCallback shareCallback) {
        try {
            // Cancel a scheduled automatic check so it does not also fire during this flow.
            handler.removeCallbacks(checkProcessAdRunnable);
            if (!AdHelper.isAdEnabled(getActivityContext())) {
                if (shareCallback != null) {
                    shareCallback.onResult(true);
                }
                return;
            }
            if (AppUtils.isNetworkAvailable(getActivityContext())) {

                if (AppUtils.getBooleanPref(getActivityContext(), "direct_add", false)) {

                    if (AppUtils.getIntPref(getActivityContext(), "direct_position", 3) != 0) {
                        Logger.debug(logTag, "processDirectAd: increment counter");
                        //Direct Add Method
                        AdHelper.incrementDirectCounter(getActivityContext());
                        // Unlike processDirectAd, this path never loads an interstitial itself; it
                        // shows the application's direct ad or skips it.
                        if (AdHelper.canShowDirectAd(getActivityContext())) {

                            if (AdHelper.isInterstitialAllowed(getActivityContext())) {
                                ((MyApplication) getActivityContext().getApplicationContext()).showDirectAd(shareCallback);

                            } else {
                                if (shareCallback != null) {
                                    shareCallback.onResult(true);
                                }

                            }
                        } else {

                            ((MyApplication) getActivityContext().getApplicationContext()).checkPreLoadInterstitialAd();
                            if (shareCallback != null) {
                                shareCallback.onResult(true);
                            }
                        }

                    } else {
                        if (shareCallback != null) {
                            shareCallback.onResult(false);
                        }

                    }

                } else {
                    if (shareCallback != null) {
                        shareCallback.onResult(false);
                    }

                }

            } else {
                if (shareCallback != null) {
                    shareCallback.onResult(false);
                }

            }
        } catch (Exception e) {
            // If an exception is caught here, the callback has not been invoked on that path and
            // the caller gets no result.
            Logger.logException(e);
        }
    }

    /**
     * Launches intent for a result from activity, optionally behind a direct interstitial. The
     * launch is immediate when ads are disabled, when offline, when direct_add is false, or when
     * direct_position is 0. With direct_add true and a non-zero position, a preloaded Facebook ad
     * plus facebook_start_activity_ad also launches at once, skipping the counters. Otherwise the
     * direct counter decides whether showDirectAd runs first.
     */
    public void startActivityWithAd(final Activity activity, final Intent intent, final int requestCode) {
        try {
            // A pending automatic ad check is cancelled so it cannot show a second ad around this
            // launch.
            handler.removeCallbacks(checkProcessAdRunnable);
            if (!AdHelper.isAdEnabled(getActivityContext())) {
                if (intent != null && activity != null) {
                    activity.startActivityForResult(intent, requestCode);
                    return;
                } else {
                    return;
                }
            }
            if (AppUtils.isNetworkAvailable(getActivityContext())) {
                if (AppUtils.getBooleanPref(getActivityContext(), "direct_add", false) == false) {
                    if (intent != null && activity != null) {
                        activity.startActivityForResult(intent, requestCode);
                    } else {
                        // A null intent or activity turns this call into an ad trigger: here a
                        // delayed checkProcessAd, and below processAd when direct_position is 0.
                        checkProcessAd();
                    }

                } else {

                    if (AppUtils.getIntPref(getActivityContext(), "direct_position", 3) != 0) {
                        Logger.debug(logTag, "processDirectAd: increment counter");
                        //Direct Add Method

                        MyApplication myApplication = ((MyApplication) getActivityContext().getApplicationContext());
                        // In this case nothing is counted or shown here; the activity starts
                        // immediately.
                        if (myApplication.isPreLoadFacebookAdLoaded() && AppUtils.getBooleanPref(getActivityContext(), "facebook_start_activity_ad", false)) {
                            if (intent != null && activity != null) {
                                activity.startActivityForResult(intent, requestCode);
                            }

                        } else {
                            AdHelper.incrementDirectCounter(getActivityContext());
                            if (AdHelper.canShowDirectAd(getActivityContext())) {

                                if (AdHelper.isInterstitialAllowed(getActivityContext())) {
                                    // The launch waits until showDirectAd reports back. The status
                                    // value is ignored and the activity starts either way.
                                    myApplication.showDirectAd(new ShareCallback() {
                                        @Override
                                        public void onResult(boolean status) {
                                            if (intent != null && activity != null) {
                                                activity.startActivityForResult(intent, requestCode);
                                            }

                                        }
                                    });

                                } else {
                                    if (intent != null && activity != null) {
                                        activity.startActivityForResult(intent, requestCode);
                                    }
                                }
                            } else {

                                // Gate failed: ask the application to check its preloaded
                                // interstitial, then launch without an ad.
                                myApplication.checkPreLoadInterstitialAd();
                                if (intent != null && activity != null) {
                                    activity.startActivityForResult(intent, requestCode);
                                }
                            }
                        }

                    } else {
                        if (intent != null && activity != null) {
                            activity.startActivityForResult(intent, requestCode);
                        } else {
                            processAd();
                        }
                    }
                }

            } else {
                if (intent != null && activity != null) {
                    activity.startActivityForResult(intent, requestCode);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    public void preloadDirectAd() {
        try {
            // Preloading happens only when direct ads are positioned (direct_position not 0,
            // default 3) and the network is available. Errors are logged.
            if (AppUtils.getIntPref(getActivityContext(), "direct_position", 3) != 0) {
                if (AppUtils.isNetworkAvailable(getActivityContext())) {
                    ((MyApplication) getActivityContext().getApplicationContext()).preLoadInterstitialAd();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * true shows and false hides the shared dialog. It is built once, with an empty title and the
     * please_wait message.
     */
    private void showProgressDialog(boolean status) {
        try {
            if (status) {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(getActivityContext());
                    progressDialog.setMessage(getString(R.string.please_wait));
                    progressDialog.setTitle("");
                    progressDialog.setIndeterminate(true);
                    // set_cancelable is read only when the dialog is created, so changing it later
                    // has no effect on an existing dialog.
                    progressDialog.setCancelable(AppUtils.getBooleanPref(getActivityContext(), "set_cancelable", true));
                }
                // show_progress (default true) is checked on every show, so turning it off
                // suppresses the dialog without affecting hide calls. isShowing prevents a second
                // show.
                if (AppUtils.getBooleanPref(getActivityContext(), "show_progress", true) && progressDialog.isShowing() == false) {
                    progressDialog.show();
                }
            } else {
                // Hiding before any dialog exists does nothing.
                if (progressDialog != null) {
                    progressDialog.cancel();
                    progressDialog.hide();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**************************
     * Load Add
     ****************/

    private void loadInterstitialAd() {
        // Interstitial counterpart of loadBannerAd, keyed on add_data,
        // check_previous_load_add_data and the interstitial count and percentage preferences.
        // Modes 1 and 2 prefer AdMob and Facebook respectively, 3 is Facebook only and 4 AdMob
        // only. With no usable id it calls AdHelper.incrementDirectAdError instead of changing the
        // mode. Any other add_data value loads nothing.
        try {
            Logger.debug(logTag, "loadInterstitialAd");
            if (AppUtils.getIntPref(getActivityContext(), "add_data", 1) == 1) {
                if (new AdConfig().getAdMobInterstitialId(getActivityContext()).length() != 0 && new AdConfig().getFacebookInterstitialId(getActivityContext()).length() != 0) {
                    if (AppUtils.getBooleanPref(getActivityContext(), "check_previous_load_add_data", false)) {
                        int interstitial_ad_loading_generate_count = AppUtils.getIntPref(getActivityContext(), "interstitial_ad_loading_generate_count", 1);
                        int interstitial_ad_percentage = AppUtils.getIntPref(getActivityContext(), "interstitial_ad_percentage", 2);
                        Logger.debug(logTag, "Interstitial loadInterstitialAd::interstitial_ad_loading_generate_count>>" + interstitial_ad_loading_generate_count);
                        Logger.debug(logTag, "Interstitial loadInterstitialAd::interstitial_ad_percentage>>" + interstitial_ad_percentage);
                        // Count 5 with percentage 2 gives remainder 1, so AdMob loads; count 6
                        // gives 0, so Facebook loads. A percentage of 0 throws
                        // ArithmeticException, which the outer catch logs, and no interstitial
                        // loads.
                        if (interstitial_ad_loading_generate_count % interstitial_ad_percentage != 0) {
                            loadGoogleInterstitialAd(false);
                        } else {
                            loadFacebookInterstitialAd(false);
                        }
                    } else {
                        loadGoogleInterstitialAd(false);
                    }


                } else if (new AdConfig().getAdMobInterstitialId(getActivityContext()).length() != 0) {
                    loadGoogleInterstitialAd(false);
                } else if (new AdConfig().getFacebookInterstitialId(getActivityContext()).length() != 0) {
                    loadFacebookInterstitialAd(false);
                } else {
                    Logger.debug(logTag, "!!!!! incrementDirectAdError !!!!!!!!!!");
                    AdHelper.incrementDirectAdError(getActivityContext());
                }
            } else if (AppUtils.getIntPref(getActivityContext(), "add_data", 1) == 2) {
                if (new AdConfig().getAdMobInterstitialId(getActivityContext()).length() != 0 && new AdConfig().getFacebookInterstitialId(getActivityContext()).length() != 0) {
                    if (AppUtils.getBooleanPref(getActivityContext(), "check_previous_load_add_data", false)) {
                        int interstitial_ad_loading_generate_count = AppUtils.getIntPref(getActivityContext(), "interstitial_ad_loading_generate_count", 1);
                        int interstitial_ad_percentage = AppUtils.getIntPref(getActivityContext(), "interstitial_ad_percentage", 2);
                        Logger.debug(logTag, "Interstitial loadInterstitialAd::interstitial_ad_loading_generate_count>>" + interstitial_ad_loading_generate_count);
                        Logger.debug(logTag, "Interstitial loadInterstitialAd::interstitial_ad_percentage>>" + interstitial_ad_percentage);
                        // Mode 2 inverts the split: a non-zero remainder loads Facebook.
                        if (interstitial_ad_loading_generate_count % interstitial_ad_percentage != 0) {
                            loadFacebookInterstitialAd(false);
                        } else {
                            loadGoogleInterstitialAd(false);
                        }
                    } else {
                        loadFacebookInterstitialAd(false);
                    }

                } else if (new AdConfig().getFacebookInterstitialId(getActivityContext()).length() != 0) {
                    loadFacebookInterstitialAd(false);
                } else if (new AdConfig().getAdMobInterstitialId(getActivityContext()).length() != 0) {
                    loadGoogleInterstitialAd(false);
                } else {
                    Logger.debug(logTag, "!!!!! incrementDirectAdError !!!!!!!!!!");
                    AdHelper.incrementDirectAdError(getActivityContext());
                }

            } else if (AppUtils.getIntPref(getActivityContext(), "add_data", 1) == 3) {
                if (new AdConfig().getFacebookInterstitialId(getActivityContext()).length() != 0) {
                    loadFacebookInterstitialAd(false);
                } else {
                    Logger.debug(logTag, "!!!!! incrementDirectAdError !!!!!!!!!!");
                    AdHelper.incrementDirectAdError(getActivityContext());
                }

            } else if (AppUtils.getIntPref(getActivityContext(), "add_data", 1) == 4) {
                if (new AdConfig().getAdMobInterstitialId(getActivityContext()).length() != 0) {
                    loadGoogleInterstitialAd(false);
                } else {
                    Logger.debug(logTag, "!!!!! incrementDirectAdError !!!!!!!!!!");
                    AdHelper.incrementDirectAdError(getActivityContext());
                }

            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    //Load Facebook Interstitial Full Add
    private void loadFacebookInterstitialAd(final boolean isRetry) {
        // Shows the progress dialog, destroys any previous Facebook interstitial, and loads a new
        // one with the regular or retry placement id. Every listener path that ends the wait hides
        // the dialog: dismissal, error, load and click.
        Logger.debug(logTag, "Interstitial loadFacebookInterstitialAd:new loaded");
        showProgressDialog(true);

        if (facebookInterstitialAd != null) {
            facebookInterstitialAd.destroy();
            facebookInterstitialAd = null;
        }

        if (isRetry) {
            // Constructed with this rather than getActivityContext; both refer to this activity.
            facebookInterstitialAd = new InterstitialAd(this, new AdConfig().getFacebookInterstitialRetryId(getActivityContext()));

        } else {
            facebookInterstitialAd = new InterstitialAd(this, new AdConfig().getFacebookInterstitialId(getActivityContext()));

        }

        // Set listeners for the Interstitial Ad
        facebookInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDismissed(Ad ad) {
                Logger.debug(logTag, "Interstitial loadFacebookInterstitialAd:onInterstitialDismissed");
                showProgressDialog(false);
                // Release after dismissal so the next load starts from a null field.
                if (facebookInterstitialAd != null) {
                    facebookInterstitialAd.destroy();
                    facebookInterstitialAd = null;
                }


            }

            @Override
            public void onError(Ad ad, AdError error) {
                try {
                    Logger.debug(logTag, "Interstitial loadFacebookInterstitialAd onAdError :" + error.getErrorMessage());
                    Logger.debug(logTag, "Interstitial loadFacebookInterstitialAd onAdError :" + error.getErrorCode());
                    showProgressDialog(false);
                    if (facebookInterstitialAd != null) {
                        facebookInterstitialAd.destroy();
                        facebookInterstitialAd = null;
                    }
                    AnalyticsLogger.logEvent(getActivityContext(), "Facebook", "Interstitial Failed To ReceiveAd");
                    Logger.debug(AdHelper.TAG, "!!!!! incrementFacebookDirectAdError !!!!!!!!!!");
                    // Failures are counted per network through AdHelper. A first failure in modes
                    // 1 and 2 falls back to an AdMob retry, or counts an AdMob error as well when
                    // no AdMob id exists. Other modes retry Facebook with its retry id. A failed
                    // retry does nothing further.
                    AdHelper.incrementFacebookDirectAdError(getApplicationContext());

                    if (isRetry == false) {
                        if (AppUtils.getIntPref(getApplicationContext(), "add_data", 1) == 1 || AppUtils.getIntPref(getApplicationContext(), "add_data", 1) == 2) {
                            if (new AdConfig().getAdMobInterstitialId(getActivityContext()).length() != 0) {
                                loadGoogleInterstitialAd(true);
                            } else {
                                Logger.debug(logTag, "!!!!! incrementGoogleDirectAdError !!!!!!!!!!");
                                AdHelper.incrementGoogleDirectAdError(getActivityContext());

                            }
                        } else {
                            AnalyticsLogger.logEvent(getApplicationContext(), "Facebook", "Interstitial Add Retry");
                            loadFacebookInterstitialAd(true);
                        }

                    }

                } catch (Exception e) {
                    Logger.logException(e);
                }

            }

            @Override
            public void onAdLoaded(Ad ad) {
                try {
                    Logger.debug(logTag, "Interstitial loadFacebookInterstitialAd:onAdLoaded");
                    showProgressDialog(false);
                    try {
                        // Show the ad when its loaded
                        AnalyticsLogger.logEvent(getActivityContext(), "Facebook", "Interstitial Add Displayed");
                        // Bookkeeping happens on load, before the delayed show: the display is
                        // recorded, the direct-ad state is reset, and previous_load_add_timemills
                        // is set to now. It is recorded even if the ad is later found invalidated
                        // and never shown.
                        AdHelper.recordInterstitialDisplayed(getActivityContext());
                        AdHelper.resetDirectAdState(getActivityContext());
                        AppUtils.setLongPref(getActivityContext(), "previous_load_add_timemills", System.currentTimeMillis());
                        showLoadedInterstitialAfterDelay();
                    } catch (Exception e) {

                        Logger.logException(e);
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }


            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Logger.debug(logTag, "Interstitial loadFacebookInterstitialAd:onInterstitialDisplayed");
            }

            @Override
            public void onAdClicked(Ad ad) {
                try {
                    Logger.debug(logTag, "Interstitial loadFacebookInterstitialAd:onAdClicked");
                    showProgressDialog(false);
                    AnalyticsLogger.logEvent(getActivityContext(), "Facebook", "Interstitial Add Clicked");

                } catch (Exception e) {
                    Logger.logException(e);
                }


            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Logger.debug(logTag, "Interstitial loadFacebookInterstitialAd:onLoggingImpression");

            }
        });

        // Video assets are cached along with the ad.
        facebookInterstitialAd.loadAd(EnumSet.of(CacheFlag.VIDEO));
    }


    /**
     * Uses the same random delay as showInterstitialAdWithDelay (doubled interval preferences,
     * 1000 to under 2000 ms by default) with the dialog shown. It then shows the Facebook
     * interstitial held in the field if it is still loaded and not invalidated. If onDestroy or a
     * newer load has cleared the field in the meantime, nothing is shown.
     */
    private void showLoadedInterstitialAfterDelay() {
        long minLimit = AppUtils.getLongPref(getActivityContext(), "min_check_process_ad_interval", 500L) * 2;
        long maxLimit = AppUtils.getLongPref(getActivityContext(), "max_check_process_ad_interval", 1000L) * 2;
        Random randomNumber = new Random();
        double random = randomNumber.nextDouble();
        long delayMillis = minLimit + (long) (random * (maxLimit - minLimit));
        Logger.debug(logTag, "random_number:" + delayMillis);
        showProgressDialog(true);
        handler.postDelayed(new Runnable() {
            public void run() {
                showProgressDialog(false);
                if (facebookInterstitialAd != null && facebookInterstitialAd.isAdLoaded()) {
                    // Do not show the ad if it is expired or invalidated
                    if (facebookInterstitialAd.isAdInvalidated()) {
                        return;
                    }
                    // Show the ad!
                    facebookInterstitialAd.show();
                }
            }
        }, delayMillis);
    }


    //Load Google Interstitial Full Add
    private void loadGoogleInterstitialAd(final boolean isRetry) {
        // Creates a new AdMob interstitial on every call, always with the single AdMob
        // interstitial id; isRetry changes only the failure handling. The ad is shown as soon as
        // it loads, with no random delay, unlike the Facebook path.
        Logger.debug(logTag, "Interstitial loadGoogleInterstitialAd Ad Loading >>" + "isRetry:" + isRetry);
        showProgressDialog(true);
        adMobInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        adMobInterstitialAd.setAdUnitId(new AdConfig().getAdMobInterstitialId(getActivityContext()));
        AdRequest adRequest = buildAdRequest();
        adMobInterstitialAd.loadAd(adRequest);


        adMobInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                try {
                    Logger.debug(logTag, "Interstitial loadGoogleInterstitialAd:onAdLoaded");
                    // Same bookkeeping as the Facebook interstitial: record the display, reset the
                    // direct-ad state and store the load time, then show.
                    showProgressDialog(false);
                    AnalyticsLogger.logEvent(getActivityContext(), "Admob", "Interstitial Add Displayed");
                    AdHelper.recordInterstitialDisplayed(getActivityContext());
                    AdHelper.resetDirectAdState(getActivityContext());
                    AppUtils.setLongPref(getActivityContext(), "previous_load_add_timemills", System.currentTimeMillis());
                    adMobInterstitialAd.show();
                } catch (Exception e) {
                    Logger.logException(e);
                }


            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                try {
                    Logger.debug(logTag, "Interstitial loadGoogleInterstitialAd:onAdFailedToLoad >>" + errorCode);
                    showProgressDialog(false);
                    AnalyticsLogger.logEvent(getActivityContext(), "Admob", "Interstitial Failed To ReceiveAd");
                    Logger.debug(AdHelper.TAG, "!!!!! incrementGoogleDirectAdError !!!!!!!!!!");
                    // A first failure in modes 1 and 2 falls back to a Facebook retry, or counts a
                    // Facebook error when no Facebook id exists. Other modes retry AdMob. Every
                    // fallback passes true, so one loadInterstitialAd call leads to at most two
                    // attempts.
                    AdHelper.incrementGoogleDirectAdError(getApplicationContext());

                    if (isRetry == false) {
                        if (AppUtils.getIntPref(getApplicationContext(), "add_data", 1) == 1 || AppUtils.getIntPref(getApplicationContext(), "add_data", 1) == 2) {
                            if (new AdConfig().getFacebookInterstitialId(getActivityContext()).length() != 0) {
                                loadFacebookInterstitialAd(true);
                            } else {
                                Logger.debug(logTag, "!!!!! incrementFacebookDirectAdError !!!!!!!!!!");
                                AdHelper.incrementFacebookDirectAdError(getActivityContext());
                            }
                        } else {
                            AnalyticsLogger.logEvent(getApplicationContext(), "Admob", "Interstitial Add Retry");
                            loadGoogleInterstitialAd(true);
                        }

                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }

            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                try {
                    Logger.debug(logTag, "Interstitial loadGoogleInterstitialAd:onAdOpened");
                    showProgressDialog(false);
                    AnalyticsLogger.logEvent(getActivityContext(), "Admob", "Interstitial Add Clicked");
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Logger.debug(logTag, "Interstitial loadGoogleInterstitialAd:onAdClosed");

            }

            @Override
            public void onAdLeftApplication() {

                super.onAdLeftApplication();
                Logger.debug(logTag, "Interstitial loadGoogleInterstitialAd:onAdLeftApplication");
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                Logger.debug(logTag, "Interstitial loadGoogleInterstitialAd:onAdImpression");
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Logger.debug(logTag, "Interstitial loadGoogleInterstitialAd:onAdClicked");

            }

        });
    }


    /**
     * Shared AdMob request for banners and interstitials. It registers
     * AppLinkHelper.TEST_DEVICE_ID as a test device and sets child-directed treatment to false.
     */
    private AdRequest buildAdRequest() {
        return new AdRequest.Builder()
                .addTestDevice(AppLinkHelper.TEST_DEVICE_ID)
                .tagForChildDirectedTreatment(false)
                .build();
    }


    /**
     * Requests storage permissions in a fixed order. If a rationale is due for write, only write
     * is requested; otherwise, if one is due for read, only read. Otherwise, on the first ever
     * call, both are requested and firstTimePermission is stored as false. After that, when no
     * rationale applies, permissionHelper shows its dialog instead. Results arrive in the
     * activity's onRequestPermissionsResult under requestCode.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void requestStoragePermissions(int requestCode) {


        boolean firstTimePermission = AppUtils.getBooleanPref(getActivityContext(), "firstTimePermission", true);
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivityContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            ActivityCompat.requestPermissions(getActivityContext(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    requestCode);

        } else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivityContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(getActivityContext(),
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    requestCode);

        } else if (firstTimePermission == true) {
            // The flag is cleared before asking. After a permanent denial no rationale is
            // reported, so later calls reach the dialog branch.
            AppUtils.setBooleanPref(getActivityContext(), "firstTimePermission", false);
            ActivityCompat.requestPermissions(getActivityContext(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE},
                    requestCode);

        } else {

            permissionHelper.showPermissionDialog(getActivityContext());


        }
    }

    public boolean hasStoragePermissions() {
        // Returns true below Android 6.0 (API 23), where storage permissions are granted at
        // install time. From API 23 on, both read and write must be granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (ContextCompat.checkSelfPermission(getActivityContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getActivityContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Returns this activity; most context arguments in this class come from here.
     */
    public FragmentActivity getActivityContext() {
        return this;
    }


}
