/*
 * Runs the app's home screen, sending each tapped button to a feature screen; features that need
 * storage permission ask for it and call themselves again from onRequestPermissionsResult.
 * onCreate clears cached data once enough days have passed, then posts loadDataTask after 500 ms.
 * That task either reuses the server response cached in the "last_responce_data" preference or
 * fetches a Firebase token and posts a fresh request whose successful body is cached, and both
 * paths end in loadMoreApps. loadMoreApps applies the stored settings, fills the horizontal
 * more-apps list and starts the ads. onActivityResult chains screens by request code, for example
 * picker 292, then crop 393, then main 9824, and the "rateus_count" preference drives the rate-us
 * prompt.
 */
package com.hd.fashion;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.objects.MetaDataCategory;
import com.android.objects.MoreAppData;
import com.android.objects.ResponseApp;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.hd.fashion.aa.BorderDao;
import com.hd.fashion.ad.ApiUrls;
import com.hd.fashion.ag.AnalyticsLogger;
import com.hd.fashion.ah.AdHelper;
import com.hd.fashion.ah.AppLinkHelper;
import com.hd.fashion.ah.AppUtils;
import com.hd.fashion.ah.BackPressTimer;
import com.hd.fashion.ah.Logger;
import com.hd.fashion.ah.RequestCodes;
import com.hd.fashion.ah.UriPathResolver;
import com.hd.fashion.ap.ProgressDrawable;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.hd.fashion.cj.MoreAppsAdapter;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import cz.msebera.android.httpclient.Header;
import com.google.gson.reflect.TypeToken;
import com.hd.fashion.nameart.dpandstatus.R;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Fields and methods such as handler, permissionHelper, getActivityContext, hasStoragePermissions,
 * requestStoragePermissions and startActivityWithAd are not declared in this class, so they come
 * from LocalBaseActivity or its ancestors.
 */
public class SplashActivity extends LocalBaseActivity {

    /**
     * Holds whichever dialog this screen last built, either rate-us or watch-video. dismissDialog
     * closes and clears it before a new one is built, so only one dialog is tracked at a time.
     */
    private AlertDialog alertDialog;
    /**
     * Created in loadRewardedVideo and set back to null once a video completes. The lifecycle
     * callbacks forward resume, pause and destroy to it only while it is non-null.
     */
    private RewardedVideoAd rewardedAd;

    private ImageView letsStartButton, galleryButton, backgroundsButton, myWorkButton, myIdeasButton, rateButton,
            shareButton, feedbackButton, settingsButton;
    /**
     * Horizontal list of other apps. It starts visible but stays empty until loadMoreApps hands
     * data to the adapter.
     */
    private RecyclerView moreAppsList;
    private MoreAppsAdapter moreAppsAdapter;

    private ImageView moreAppsButton, videoAdsButton;
    /**
     * Evaluated at construction from the runtime class, so a subclass would log under its own
     * simple name.
     */
    private String tag = getClass().getSimpleName();

    /**
     * Built lazily on the first showProgress(true) and then reused; hiding it keeps the instance
     * for the next show.
     */
    private Dialog progressDialog8;
    /**
     * Replaced on every requestAppData call after its pending requests are cancelled, and
     * cancelled again in onDestroy so no response arrives after the screen is gone.
     */
    private AsyncHttpClient httpSender;
    ImageLoader imageLoader;

    /**
     * One listener serves every button and matches the clicked view by reference. Both delayed
     * tasks are cancelled and any dialog closed first, so a pending data reload or rate-us prompt
     * cannot pop up over the screen the user just chose. moreAppsButton is never registered, so it
     * has no branch.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handler.removeCallbacks(rateUsCheckTask);
            handler.removeCallbacks(loadDataTask);
            dismissDialog();
            if (v == letsStartButton) {
                openLetsStart();
            } else if (v == backgroundsButton) {
                openBackgrounds();
            } else if (v == galleryButton) {
                openGallery();
            } else if (v == myWorkButton) {
                openMyWork();
            } else if (v == myIdeasButton) {
                openMyIdeas();
            } else if (v == rateButton) {
                onRateUsClicked();
            } else if (v == shareButton) {
                onShareClicked();
            } else if (v == feedbackButton) {
                sendFeedback();
            } else if (v == settingsButton) {
                openSettings();
            } else if (v == videoAdsButton) {
                showWatchVideoDialog();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // getSupportActionBar returns null when the theme supplies no action bar, hence the check
        // before hiding it.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Runs before initImageLoader and fetches the ImageLoader singleton on its own, so the
        // cache clearing does not depend on the field set just after.
        clearOutdatedData();
        initImageLoader();

        letsStartButton = (ImageView) findViewById(R.id.img_lets_start);
        galleryButton = (ImageView) findViewById(R.id.img_gallery);
        backgroundsButton = (ImageView) findViewById(R.id.img_backgrounds);
        myWorkButton = (ImageView) findViewById(R.id.img_my_work);
        myIdeasButton = (ImageView) findViewById(R.id.img_my_ideas);
        rateButton = (ImageView) findViewById(R.id.img_rate);
        shareButton = (ImageView) findViewById(R.id.img_share);
        feedbackButton = (ImageView) findViewById(R.id.img_feedback);
        settingsButton = (ImageView) findViewById(R.id.img_settings);
        videoAdsButton = (ImageView) findViewById(R.id.img_video_ads);
        letsStartButton.setOnClickListener(clickListener);
        galleryButton.setOnClickListener(clickListener);
        backgroundsButton.setOnClickListener(clickListener);
        myWorkButton.setOnClickListener(clickListener);
        myIdeasButton.setOnClickListener(clickListener);
        rateButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
        feedbackButton.setOnClickListener(clickListener);
        settingsButton.setOnClickListener(clickListener);
        videoAdsButton.setOnClickListener(clickListener);


        // Hidden (GONE) at start; loadMoreApps shows it when the list has entries and sets it
        // INVISIBLE when it is empty.
        moreAppsButton = (ImageView) findViewById(R.id.img_more_apps);
        moreAppsButton.setVisibility(View.GONE);
        moreAppsList = (RecyclerView) findViewById(R.id.list_more_apps);
        moreAppsList.setLayoutManager(new LinearLayoutManager(getActivityContext(), LinearLayoutManager.HORIZONTAL, false));
        // initImageLoader must have set imageLoader before this line. If getInstance threw, the
        // adapter receives null.
        moreAppsAdapter = new MoreAppsAdapter(imageLoader);
        moreAppsList.setAdapter(moreAppsAdapter);
        moreAppsAdapter.setOnItemClickListener(new MoreAppsAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // The clicked view's tag carries the MoreAppData for that row; a view without a
                // tag is ignored.
                final MoreAppData moreAppData = (MoreAppData) v.getTag();
                if (moreAppData != null) {
                    // Both branches below need the store or the network, so an offline tap only
                    // shows the connection alert.
                    if (!AppUtils.isNetworkAvailable(getActivityContext())) {
                        permissionHelper.showAlert(getActivityContext(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
                        return;
                    }
                    try {
                        // Opens the store listing when the package is not installed and launches
                        // the installed app otherwise; a failure in either is logged and
                        // swallowed.
                        if (!AppUtils.isAppInstalled(getActivityContext(), moreAppData.package_name)) {
                            AppLinkHelper.openPlayStore(getActivityContext(), moreAppData.package_name);
                        } else {
                            AppLinkHelper.launchApp(getActivityContext(), moreAppData.package_name);
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            }
        });

        final TextView txtPrivacyPolicy = (TextView) findViewById(R.id.txt_privacy_policy);
        try {
            String content = getString(R.string.privacy_policy);
            SpannableString spanString = new SpannableString(content);
            // The UnderlineSpan covers offsets 0 to content.length(), so the whole privacy-policy
            // label is underlined.
            spanString.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            txtPrivacyPolicy.setText(spanString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        txtPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Request code 108 has no branch in onActivityResult, so whatever
                    // WebViewActivity returns is ignored.
                    Intent mainIntent = new Intent(getActivityContext(), WebViewActivity.class);
                    mainIntent.putExtra("web_url", getString(R.string.privacy_policy_url));
                    startActivityForResult(mainIntent, 108);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });

        // Removing before posting keeps at most one pending loadDataTask; the 500 ms delay lets
        // the layout show before the data work starts.
        handler.removeCallbacks(loadDataTask);
        handler.postDelayed(loadDataTask, 500);
    }

    /**
     * If getInstance throws, the field stays null and the adapter built in onCreate receives null.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    /**
     * The type picker's answer comes back under request code 888, where a non-empty shayari_path
     * opens the main editor.
     */
    public void openLetsStart() {
        if (!hasStoragePermissions()) {
            requestStoragePermissions(RequestCodes.PERMISSION_LETS_START);
        } else {
            try {
                final Intent mainIntent = new Intent(getActivityContext(), ShayariTypeDialogActivity.class);
                startActivityWithAd(getActivityContext(), mainIntent, 888);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Without permission this only asks for it; onRequestPermissionsResult calls openGallery again
     * once storage access is held.
     */
    public void openGallery() {
        if (!hasStoragePermissions()) {
            requestStoragePermissions(RequestCodes.PERMISSION_GALLERY);
        } else {
            openImagePicker();
        }
    }

    /**
     * Opens the background gallery only when cached metadata holds a non-empty
     * shayari_galleryDatas list and the device is online; every other case falls back to the
     * system image picker.
     */
    public void openBackgrounds() {
        if (!hasStoragePermissions()) {
            requestStoragePermissions(RequestCodes.PERMISSION_BACKGROUNDS);
        } else {
            // An empty meta_data preference or no network skips parsing entirely. For example,
            // offline with valid metadata still opens the picker.
            if (AppUtils.getStringPref(getActivityContext(), "meta_data", "").length() == 0 || !AppUtils.isNetworkAvailable(getActivityContext())) {
                openImagePicker();
            } else {
                String metaDataJsonString = AppUtils.getStringPref(getActivityContext(), "meta_data", "");
                Logger.debug(tag, "meta_data:" + metaDataJsonString);
                try {
                    JSONObject jsonObject = new JSONObject(metaDataJsonString);
                    // The gallery screen opens only when the shayari_galleryDatas key is present and
                    // its parsed list is non-empty; otherwise the picker opens. A parse error is
                    // only logged, and nothing opens.
                    if (!jsonObject.isNull("shayari_galleryDatas")) {
                        MetaDataCategory metaDataCategory = null;
                        // The whole meta_data JSON is mapped onto MetaDataCategory, and only its
                        // shayari_galleryDatas list is checked.
                        Type listType = new TypeToken<MetaDataCategory>() {
                        }.getType();
                        Gson gson = new Gson();
                        metaDataCategory = gson.fromJson(metaDataJsonString, listType);
                        if (metaDataCategory != null && metaDataCategory.shayari_galleryDatas != null && !metaDataCategory.shayari_galleryDatas.isEmpty()) {
                            final Intent mainIntent = new Intent(getActivityContext(), ShayariGalleryActivity.class);
                            // The gallery answers under request code 315, which accepts either a
                            // ready image path or a crop and image pair.
                            startActivityWithAd(getActivityContext(), mainIntent, 315);
                        } else {
                            openImagePicker();
                        }
                    } else {
                        openImagePicker();
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }
    }

    public void openImagePicker() {
        try {
            Intent mIntent = new Intent();
            mIntent.setType("image/*");
            mIntent.setAction(Intent.ACTION_GET_CONTENT);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivityForResult(mIntent, 292);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The album screen uses RequestCodes.REQUEST_MY_ALBUM, which onActivityResult treats like a
     * return from the main editor (rate-us check and video reload).
     */
    public void openMyWork() {
        if (!hasStoragePermissions()) {
            requestStoragePermissions(RequestCodes.PERMISSION_MY_WORK);
        } else {
            try {
                final Intent mainIntent = new Intent(getActivityContext(), MyAlbumActivity.class);
                startActivityWithAd(getActivityContext(), mainIntent, RequestCodes.REQUEST_MY_ALBUM);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * The ideas screen answers under RequestCodes.MY_IDEAS with a crop and image pair, as the crop
     * screen does.
     */
    public void openMyIdeas() {
        if (!hasStoragePermissions()) {
            requestStoragePermissions(RequestCodes.PERMISSION_MY_IDEAS);
        } else {
            try {
                final Intent mainIntent = new Intent(getActivityContext(), MyIdeasTypeDialogActivity.class);
                startActivityWithAd(getActivityContext(), mainIntent, RequestCodes.MY_IDEAS);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Each branch checks the real permission state rather than grantResults and, if storage is now
     * allowed, repeats the action that asked. A denial does nothing. RequestCodes.PERMISSION_MAIN,
     * used by the two main-screen openers, has no branch here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == RequestCodes.PERMISSION_MY_WORK) {
            if (hasStoragePermissions()) {
                openMyWork();
            }
        } else if (requestCode == RequestCodes.PERMISSION_MY_IDEAS) {
            if (hasStoragePermissions()) {
                openMyIdeas();
            }
        } else if (requestCode == RequestCodes.PERMISSION_LETS_START) {
            if (hasStoragePermissions()) {
                openLetsStart();
            }
        } else if (requestCode == RequestCodes.PERMISSION_BACKGROUNDS) {
            if (hasStoragePermissions()) {
                openBackgrounds();
            }
        } else if (requestCode == RequestCodes.PERMISSION_GALLERY) {
            if (hasStoragePermissions()) {
                openGallery();
            }
        }
    }

    /**
     * Deletes all BorderDao rows and the image caches when more days than "clear_data_count"
     * (default 2) have passed since "last_user_update". For example, a gap of 5 days against 2
     * clears everything, while a gap of exactly 2 does not.
     */
    public void clearOutdatedData() {
        final String lastUpdate = AppUtils.getStringPref(getApplicationContext(), "last_user_update", "01-01-2016");
        final String currentUpdate = AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy");
        // Both dates are stored as dd-MM-yyyy and turned into yyyy-MM-dd before getDayDifference
        // takes them.
        final int difference = AppUtils.getDayDifference(AppUtils.convertDateFormat(lastUpdate, "dd-MM-yyyy", "yyyy-MM-dd"), AppUtils.convertDateFormat(currentUpdate, "dd-MM-yyyy", "yyyy-MM-dd"));
        Logger.debug(tag, "last_update:" + lastUpdate);
        Logger.debug(tag, "current_update:" + currentUpdate);
        Logger.debug(tag, "day_different:" + difference);
        if (difference > AppUtils.getIntPref(getActivityContext(), "clear_data_count", 2)) {
            try {
                BorderDao borderDao = new BorderDao(getActivityContext());
                borderDao.deleteAll();

                ImageLoader imageLoader = ImageLoader.getInstance();
                if (imageLoader != null) {
                    imageLoader.clearMemoryCache();
                    imageLoader.clearDiskCache();
                    imageLoader.clearDiscCache();
                    // The new date is saved only after the caches are cleared and no exception
                    // occurred, so a failed clear is tried again on the next launch.
                    AppUtils.setStringPref(getApplicationContext(), "last_user_update", AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Set from the picker result under code 292 and read only by openCropScreen; it is cleared
     * first on each pick.
     */
    File selectedFile;

    /**
     * A missing or deleted file gets a message instead of a crop; otherwise CropActivity receives
     * the absolute path and answers under code 393.
     */
    public void openCropScreen() {
        if (selectedFile == null || !selectedFile.exists()) {
            permissionHelper.showMessage(getActivityContext(), getString(R.string.msg_picture_not_exist_in_memory_card));
        } else {
            String selectedImagePath = selectedFile.getAbsolutePath();
            Logger.debug(tag, "file_path::" + selectedImagePath);
            final Intent mainIntent = new Intent(getActivityContext(), CropActivity.class);
            mainIntent.putExtra("image_uri", selectedImagePath);
            startActivityWithAd(getActivityContext(), mainIntent, 393);
        }
    }

    /**
     * Opens the editor with a text path, the follow-up to the type picker under code 888; its
     * result returns under code 9824.
     */
    private void openMainScreen(String path) {
        if (!hasStoragePermissions()) {
            requestStoragePermissions(RequestCodes.PERMISSION_MAIN);
        } else {
            try {
                Intent mainIntent = new Intent(getActivityContext(), MainActivity.class);
                mainIntent.putExtra("text_path", path);
                startActivityWithAd(getActivityContext(), mainIntent, 9824);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Opens the editor with an original and a cropped image. The gallery path passes the same file
     * for both when no crop was made.
     */
    private void openMainScreenWithImage(final String imagePath, final String croppedPath) {
        if (!hasStoragePermissions()) {
            requestStoragePermissions(RequestCodes.PERMISSION_MAIN);
        } else {
            try {
                final Intent mainIntent = new Intent(getActivityContext(), MainActivity.class);
                mainIntent.putExtra("image_path", imagePath);
                mainIntent.putExtra("crop_path", croppedPath);
                startActivityWithAd(getActivityContext(), mainIntent, 9824);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Chains the screens by request code: 292 picker, then 393 crop, then 9824 editor; 888 text
     * type, then editor; 315 gallery and MY_IDEAS, then editor. Codes with no branch, such as 108,
     * are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the editor or the album counts toward the rate-us prompt and refreshes
        // the rewarded video when it is enabled and has a unit id. When offline, nothing here
        // runs.
        if (requestCode == 9824 || requestCode == RequestCodes.REQUEST_MY_ALBUM) {
            if (AppUtils.isNetworkAvailable(getActivityContext())) {
                scheduleRateUsCheck();
                if (AppUtils.getBooleanPref(getActivityContext(), "check_google_rewarded_video_ad", Boolean.FALSE) && new com.hd.fashion.ad.AdConfig().getRewardedVideoAdUnitId(getActivityContext()).length() != 0) {
                    if (!isRewardedVideoLoaded()) {
                        loadRewardedVideo();
                    }
                } else {
                    videoAdsButton.setVisibility(View.GONE);
                }
            }

        } else if (requestCode == 222) {
            // A 222 result reschedules the data load one second later, replacing any load still
            // pending.
            handler.removeCallbacks(loadDataTask);
            handler.postDelayed(loadDataTask, 1000);
        } else if (requestCode == 888) {
            // Only an OK result with a non-empty shayari_path continues to openMainScreen;
            // anything else leaves the home screen as it is.
            if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                if (data.getExtras().containsKey("shayari_path")) {
                    final String shayariPath = data.getStringExtra("shayari_path");
                    if (shayariPath != null && shayariPath.length() != 0) {
                        try {
                            Logger.debug(tag, "shayari_path:" + shayariPath);
                            openMainScreen(shayariPath);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }
            }
        } else if (requestCode == 292) {
            if (resultCode == RESULT_OK) {
                if (data != null && data.getData() != null) {
                    Uri fileUri = data.getData();
                    Logger.debug(tag, "tmp_fileUri : " + fileUri.getPath());
                    // A path that cannot be resolved must not crop an earlier pick's file.
                    selectedFile = null;
                    // Turns the returned content URI into a file path. A null or empty path leaves
                    // selectedFile null, so openCropScreen below shows the missing-picture
                    // message.
                    String selectedImagePath = UriPathResolver.getPath(getActivityContext(), fileUri);
                    if (selectedImagePath != null && selectedImagePath.length() != 0) {
                        Logger.debug(tag, "selectedImagePath : " + selectedImagePath);
                        selectedFile = new File(selectedImagePath);
                        Logger.debug(tag, "fileUri : " + selectedFile.getAbsolutePath());
                    }
                }
                // Called for every OK result, including one without data, so the user always gets
                // either the crop screen or the message.
                openCropScreen();
            }
        } else if (requestCode == 393) {
            if (resultCode == RESULT_OK) {
                // Both extras must be present and non-empty before the editor opens; a missing or
                // empty one returns silently.
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("crop_path") && data.getExtras().containsKey("image_path")) {
                    final String croppedPath = data.getStringExtra("crop_path");
                    final String imagePath = data.getStringExtra("image_path");
                    if (croppedPath == null || croppedPath.length() == 0) {
                        return;
                    }
                    if (imagePath == null || imagePath.length() == 0) {
                        return;
                    }
                    Logger.debug(tag, "crop_path::" + croppedPath);
                    Logger.debug(tag, "image_path::" + imagePath);
                    try {
                        openMainScreenWithImage(imagePath, croppedPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == RequestCodes.MY_IDEAS) {
            if (resultCode == RESULT_OK) {
                // Same contract as the crop result: the ideas screen must return both crop_path
                // and image_path.
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("crop_path") && data.getExtras().containsKey("image_path")) {
                    final String croppedPath = data.getStringExtra("crop_path");
                    final String imagePath = data.getStringExtra("image_path");
                    if (croppedPath == null || croppedPath.length() == 0) {
                        return;
                    }
                    if (imagePath == null || imagePath.length() == 0) {
                        return;
                    }
                    Logger.debug(tag, "crop_path::" + croppedPath);
                    Logger.debug(tag, "image_path::" + imagePath);
                    try {
                        openMainScreenWithImage(imagePath, croppedPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == 315) {
            if (resultCode == RESULT_OK) {
                if (data != null && data.getExtras() != null) {
                    // shayari_gallery_path takes priority; that image goes in as both original and
                    // crop. Only without it is the crop_path and image_path pair checked.
                    if (data.getExtras().containsKey("shayari_gallery_path")) {
                        final String imagePath = data.getStringExtra("shayari_gallery_path");
                        if (imagePath != null && imagePath.length() != 0) {
                            Logger.debug(tag, "default_shayari_gallery::" + imagePath);
                            openMainScreenWithImage(imagePath, imagePath);
                        }

                    } else if (data.getExtras().containsKey("crop_path") && data.getExtras().containsKey("image_path")) {
                        final String croppedPath = data.getStringExtra("crop_path");
                        final String imagePath = data.getStringExtra("image_path");
                        if (croppedPath == null || croppedPath.length() == 0) {
                            return;
                        }
                        if (imagePath == null || imagePath.length() == 0) {
                            return;
                        }
                        Logger.debug(tag, "crop_path::" + croppedPath);
                        Logger.debug(tag, "image_path::" + imagePath);
                        openMainScreenWithImage(imagePath, croppedPath);
                    }
                }

            }
        }
    }

    /**
     * "rateus_count" holds -1 after the user chose to rate (never ask again), -99 when it was
     * never set (the default read), and otherwise counts returns from the editor. For example, a
     * stored 2 becomes 3, and the task then shows the dialog.
     */
    public void scheduleRateUsCheck() {
        try {
            if (AppUtils.getIntPref(getActivityContext(), "rateus_count", -99) != -1) {
                // An unset counter is not incremented, so the task sees -99 and prompts on the
                // first return.
                if (AppUtils.getIntPref(getActivityContext(), "rateus_count", -99) != -99) {
                    int count = AppUtils.getIntPref(getActivityContext(), "rateus_count", 0);
                    count = count + 1;
                    AppUtils.setIntPref(getActivityContext(), "rateus_count", count);
                }
                handler.removeCallbacks(rateUsCheckTask);
                // The one-second delay lets the returning screen settle; removing first keeps a
                // single pending check.
                handler.postDelayed(rateUsCheckTask, 1000);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    Runnable rateUsCheckTask = new Runnable() {

        // Prompts when the counter is unset (-99) or has reached 3 returns; -1 stops it for good.
        // showRateUsDialog resets the counter to 0, so the count starts again.
        @Override
        public void run() {
            if (AppUtils.getIntPref(getActivityContext(), "rateus_count", -99) == -1) {
                return;
            }
            if (AppUtils.getIntPref(getActivityContext(), "rateus_count", -99) == -99) {
                showRateUsDialog();
            } else if (AppUtils.getIntPref(getActivityContext(), "rateus_count", -99) >= 3) {
                showRateUsDialog();
            }
        }
    };

    /**
     * Resets the counter to 0 before showing. Rate sets -1 and opens this app's store page; Remind
     * later, dismiss and cancel reset it to 0 unless it is already -1.
     */
    public void showRateUsDialog() {
        try {
            dismissDialog();
            AppUtils.setIntPref(getActivityContext(), "rateus_count", 0);
            // The app name fills the format placeholder in both the title and the message.
            final String title = String.format(getString(R.string.title_rate_us), getString(R.string.app_name) + "");
            final String message = String.format(getString(R.string.msg_rate_us_desc), getString(R.string.app_name) + "");
            AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getThemedContext(getActivityContext()));
            builder.setTitle(title);
            builder.setMessage(message);
            // Not cancelable, so the user must pick a button; the cancel listener below only
            // matters for a programmatic cancel, such as the one in dismissDialog.
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.btn_rate_us, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        AppUtils.setIntPref(getActivityContext(), "rateus_count", -1);

                        AppLinkHelper.openPlayStore(getActivityContext(), getPackageName());
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
            builder.setNegativeButton(R.string.btn_remind_later, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        AppUtils.setIntPref(getActivityContext(), "rateus_count", 0);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface arg0) {
                    // Dismiss also fires after the Rate button, so the -1 check keeps that choice
                    // from being overwritten with 0.
                    if (AppUtils.getIntPref(getActivityContext(), "rateus_count", 0) != -1) {
                        AppUtils.setIntPref(getActivityContext(), "rateus_count", 0);
                    }
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    if (AppUtils.getIntPref(getActivityContext(), "rateus_count", 0) != -1) {
                        AppUtils.setIntPref(getActivityContext(), "rateus_count", 0);
                    }
                }
            });
            alertDialog = builder.create();
            alertDialog.show();
            // An AlertDialog's buttons exist only after show(), so the colours are applied after
            // it.
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivityContext(), R.color.bg_theme_system));
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getActivityContext(), R.color.txt_light_gray));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * show(true) builds the non-cancelable dialog once with a transparent window and the
     * initializing_data text, then shows it unless it is already showing; show(false) cancels and
     * hides it but keeps the instance.
     */
    private void showProgress(boolean show) {
        try {
            if (show) {
                if (progressDialog8 == null) {
                    progressDialog8 = new Dialog(getActivityContext());
                    progressDialog8.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog8.setContentView(R.layout.custom_dialog_progress);
                    progressDialog8.setCancelable(false);
                    Window window = progressDialog8.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                        TextView txtMessage = (TextView) window.findViewById(R.id.txt_message);
                        txtMessage.setText(getString(R.string.initializing_data));
                        ProgressBar custom_progress = (ProgressBar) window.findViewById(R.id.custom_progress);
                        custom_progress.setIndeterminateDrawable(new ProgressDrawable());
                    }
                }
                if (!progressDialog8.isShowing()) {
                    progressDialog8.show();
                }
            } else {
                if (progressDialog8 != null) {
                    progressDialog8.cancel();
                    progressDialog8.hide();
                }
            }
        } catch (Exception e) {
            try {
                Logger.logException(e);
            } catch (Exception e1) {
                Logger.logException(e1);
            }
        }
    }

    // Uses the cached response while it is newer than the configured interval, otherwise refreshes it
    Runnable loadDataTask = new Runnable() {
        // Online with a cached response: a cache younger than the interval goes straight to
        // loadMoreApps, and an expired one refetches the token and data. Online without a cache:
        // fetch. Offline: use the cache if any, otherwise show the connection alert. For example,
        // a cache 20 minutes (1,200,000 ms) old against the default interval is reused.
        @Override
        public void run() {
            // Clears any other pending copy of this task so that one posted run does not trigger a
            // second load right after.
            handler.removeCallbacks(loadDataTask);
            Logger.debug(tag, "FCM TOKEN : " + AppUtils.getStringPref(getApplicationContext(), RequestCodes.KEY_FCM_TOKEN, ""));
            if (AppUtils.isNetworkAvailable(getActivityContext())) {
                if (AppUtils.getStringPref(getActivityContext(), "last_responce_data", "").length() != 0) {
                    final String lastUpdate = AppUtils.getStringPref(getActivityContext(), "last_responce_update_date", "0");
                    final String currentUpdate = System.currentTimeMillis() + "";
                    long difference = AppUtils.getTimeDifference(lastUpdate, currentUpdate);
                    Logger.debug(tag, "last_update:" + lastUpdate);
                    Logger.debug(tag, "current_update:" + currentUpdate);
                    Logger.debug(tag, "hour_different:" + difference);
                    // The difference is compared directly with an interval whose default is one
                    // hour in milliseconds (3,600,000), so both share that unit. A zero or
                    // negative difference also triggers a refresh, for example after the clock was
                    // set back.
                    if (difference < AppUtils.getLongPref(getActivityContext(), "last_update_data_interval", 1 * 60 * 60 * 1000L) && difference > 0) {
                        loadMoreApps();
                    } else {
                        fetchFcmToken();
                    }
                } else {
                    fetchFcmToken();
                }
            } else {
                if (AppUtils.getStringPref(getActivityContext(), "last_responce_data", "").length() != 0) {
                    loadMoreApps();
                } else {
                    permissionHelper.showAlert(getActivityContext(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), true);
                }
            }
        }
    };


    /**
     * Set by the first completed token fetch, whether or not it succeeded; AppDataResponseHandler
     * stores the response time only while it is true.
     */
    boolean isTokenRefreshed = false;

    /**
     * Runs asynchronously. A successful, non-empty token is saved to preferences. After that, the
     * request is always sent with the stored token, which may be an older token or empty.
     */
    private void fetchFcmToken() {
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    if (task.getException() != null) {
                        task.getException().printStackTrace();
                    }
                    Logger.debug(tag, "getInstanceId failed");
                } else if (task.getResult() != null) {
                    String token = task.getResult().getToken();
                    if (token.length() != 0) {
                        Logger.debug(tag, "FCM TOKEN: " + token);
                        AppUtils.setStringPref(getApplicationContext(), RequestCodes.KEY_FCM_TOKEN, token);
                        isTokenRefreshed = true;
                    }
                }
                try {
                    // On the first fetch that yields no token, the flag is set anyway and
                    // loadDataTask is posted again after two seconds. Because the flag is now
                    // true, that retry cannot schedule a further one.
                    if (!isTokenRefreshed) {
                        Log.e(tag, "RegID not find.");
                        isTokenRefreshed = true;
                        handler.removeCallbacks(loadDataTask);
                        handler.postDelayed(loadDataTask, 2000);
                    } else {
                        Log.e(tag, "RegID try completed.");
                    }

                    String tokenId = AppUtils.getStringPref(getActivityContext(), RequestCodes.KEY_FCM_TOKEN, "");
                    requestAppData(tokenId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Online: cancels the previous client's requests, builds a new client for ports 80 and 443,
     * configures it and posts the update parameters from ApiUrls. Offline with no cached response:
     * shows the connection alert.
     */
    public void requestAppData(String refreshedToken) {
        if (AppUtils.isNetworkAvailable(getActivityContext())) {
            try {
                RequestParams reqParamsObject = ApiUrls.getUpdateAppDataParams(getActivityContext());
                if (httpSender != null) {
                    httpSender.cancelRequests(getActivityContext(), true);
                }
                httpSender = new AsyncHttpClient(true, 80, 443);
                AppUtils.configureHttpClient(getActivityContext(), httpSender, false);
                // The token is handed to the response handler so it can decide whether this
                // response may stamp the cache time.
                httpSender.post(getActivityContext(), ApiUrls.getUpdateAppDataUrl(), reqParamsObject, new AppDataResponseHandler(refreshedToken));
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            if (AppUtils.getStringPref(getActivityContext(), "last_responce_data", "").length() == 0) {
                permissionHelper.showAlert(getActivityContext(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), true);
            }
        }
    }

    /**
     * The progress dialog appears only on a first run with no cached response; onFinish and
     * onFailure both hide it.
     */
    private class AppDataResponseHandler extends AsyncHttpResponseHandler {
        private String refreshedToken;

        AppDataResponseHandler(String refreshedToken) {
            this.refreshedToken = refreshedToken;
        }

        @Override
        public void onStart() {
            super.onStart();
            if (AppUtils.getStringPref(getActivityContext(), "last_responce_data", "").length() == 0) {
                showProgress(true);
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            try {
                // The body is decoded as UTF-8 and mapped onto ResponseApp; a malformed body
                // throws, which is logged, and nothing is cached.
                String result = new String(response, "UTF-8");
                if (result.length() > 0) {
                    Logger.debug(tag, "UpdateAppData response:" + result);
                    ResponseApp responseApp = null;
                    Type listType = new TypeToken<ResponseApp>() {
                    }.getType();
                    Gson gson = new Gson();
                    responseApp = gson.fromJson(result, listType);
                    if (responseApp != null) {
                        // Only statuscode 1 is cached and applied. Any other code leaves the old
                        // cache in place and does not call loadMoreApps here.
                        if (responseApp.statuscode == 1) {
                            if (isTokenRefreshed) {
                                boolean isrefreshedToken = refreshedToken != null && refreshedToken.length() != 0;
                                if (isrefreshedToken) {
                                    Log.e(tag, "UpdateAppData try complete isrefreshedToken:true");
                                    // The time is stored only when a token was sent. Otherwise the
                                    // cache is refreshed but keeps its old timestamp, so the next
                                    // load fetches again.
                                    AppUtils.setStringPref(getApplicationContext(), "last_responce_update_date", System.currentTimeMillis() + "");
                                } else {
                                    Log.e(tag, "UpdateAppData not isrefreshedToken:false");
                                }
                            } else {
                                Log.e(tag, "UpdateAppData not isrefreshedToken:false");
                            }
                            AppUtils.setStringPref(getActivityContext(), "last_responce_data", result);
                            loadMoreApps();
                        }
                    }
                } else {
                    // An empty body falls back to the previously cached response, if there is one.
                    if (AppUtils.getStringPref(getActivityContext(), "last_responce_data", "").length() != 0) {
                        loadMoreApps();
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            showProgress(false);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {
            // A failed request still shows the cached apps and settings when a response was saved
            // before.
            Logger.debug(tag, "error:" + throwable.getMessage());
            showProgress(false);
            if (AppUtils.getStringPref(getActivityContext(), "last_responce_data", "").length() != 0) {
                loadMoreApps();
            }
        }
    }

    /**
     * Cleared and refilled on each loadMoreApps call; onDestroy clears it too.
     */
    private ArrayList<MoreAppData> moreAppDataList = new ArrayList<>();

    /**
     * The AdHelper settings loaders run before getMoreApps reads the list. An empty list makes the
     * views INVISIBLE, keeping their space, where onCreate had set the button GONE.
     */
    public void loadMoreApps() {
        try {
            AdHelper.loadAdSettings(getActivityContext());
            AdHelper.loadAppSettings(getActivityContext());
            AdHelper.loadVideoAdSettings(getActivityContext());
            AdHelper.loadExtraSettings(getActivityContext());
            moreAppDataList.clear();
            moreAppDataList.addAll(AdHelper.getMoreApps(getActivityContext()));
            if (moreAppDataList.size() > 0) {
                Logger.debug(tag, "moreAppDataArrayList:" + moreAppDataList.size());
                moreAppsAdapter.setData(moreAppDataList);
                moreAppsButton.setVisibility(View.VISIBLE);
                moreAppsList.setVisibility(View.VISIBLE);
            } else {
                moreAppsAdapter.setData(moreAppDataList);
                moreAppsButton.setVisibility(View.INVISIBLE);
                moreAppsList.setVisibility(View.INVISIBLE);
            }
            // When an update is required, both pending tasks are cancelled so neither a reload nor
            // the rate-us prompt appears over the update dialog.
            if (AdHelper.isUpdateRequired(getActivityContext())) {
                handler.removeCallbacks(rateUsCheckTask);
                handler.removeCallbacks(loadDataTask);
                permissionHelper.showUpdateDialog(getActivityContext());
            }
            if (AppUtils.isNetworkAvailable(getActivityContext())) {
                // "add_data" values 1 through 4 all qualify, and an unset preference reads as 1,
                // so MobileAds is initialized whenever an app id is stored.
                if (AppUtils.getIntPref(getActivityContext(), "add_data", 1) == 2
                        || AppUtils.getIntPref(getActivityContext(), "add_data", 1) == 3
                        || AppUtils.getIntPref(getActivityContext(), "add_data", 1) == 1
                        || AppUtils.getIntPref(getActivityContext(), "add_data", 1) == 4) {
                    if (new com.hd.fashion.ad.AdConfig().getAdmobAppId(getActivityContext()).length() != 0) {
                        MobileAds.initialize(getActivityContext(), new com.hd.fashion.ad.AdConfig().getAdmobAppId(getActivityContext()));
                    }
                }
                loadNativeBannerAd();
                preloadDirectAd();
            }
            // The video button stays hidden unless rewarded video is switched on and a unit id
            // exists; loadRewardedVideo shows it again once an ad loads.
            if (AppUtils.getBooleanPref(getActivityContext(), "check_google_rewarded_video_ad", Boolean.FALSE) && new com.hd.fashion.ad.AdConfig().getRewardedVideoAdUnitId(getActivityContext()).length() != 0) {
                if (AppUtils.isNetworkAvailable(getActivityContext())) {
                    loadRewardedVideo();
                }
            } else {
                videoAdsButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Dismisses the dialog if it is showing, cancels it, and drops the reference so the next
     * dialog starts fresh.
     */
    private void dismissDialog() {
        try {
            if (alertDialog != null) {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                alertDialog.cancel();
                alertDialog = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * A deliberate tap skips the counter and shows the prompt at once; it still needs the network.
     */
    public void onRateUsClicked() {
        try {
            if (!AppUtils.isNetworkAvailable(getActivityContext())) {
                permissionHelper.showAlert(getActivityContext(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
                return;
            }
            showRateUsDialog();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void onShareClicked() {
        try {
            if (!AppUtils.isNetworkAvailable(getActivityContext())) {
                permissionHelper.showAlert(getActivityContext(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
                return;
            }
            // AppLinkHelper builds and starts the share; any failure is only logged.
            AppLinkHelper.shareApp(getActivityContext());
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void sendFeedback() {
        try {
            if (!AppUtils.isNetworkAvailable(getActivityContext())) {
                permissionHelper.showAlert(getActivityContext(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
                return;
            }
            // The subject joins AppLinkHelper.BRAND_NAME and the app name; the recipient comes
            // from the support_address string resource.
            String subject = "Feedback for " + AppLinkHelper.BRAND_NAME + " " + getString(R.string.app_name);
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                    new String[]{getString(R.string.support_address)});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            List<ResolveInfo> resInfo = getPackageManager()
                    .queryIntentActivities(emailIntent, 0);
            ResolveInfo emailResolveInfo = null;
            // Keeps the last matching activity, since the loop does not stop at the first one.
            // With no match the intent stays implicit and the system picks the handler.
            for (ResolveInfo info : resInfo) {
                if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail")) {
                    emailResolveInfo = info;
                }
            }
            if (emailResolveInfo != null) {
                emailIntent.setClassName(emailResolveInfo.activityInfo.packageName, emailResolveInfo.activityInfo.name);
            }
            // Code 108 has no branch in onActivityResult, so the mail app's result is ignored.
            startActivityForResult(emailIntent, 108);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void openSettings() {
        try {
            Intent settingsIntent = new Intent(getActivityContext(), SettingActivity.class);
            startActivityForResult(settingsIntent, 108);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // A second press while BackPressTimer is still running finishes with RESULT_OK; the first
        // press starts a 3000 ms window and shows the exit toast.
        if (BackPressTimer.isRunning()) {
            setResult(RESULT_OK);
            super.onBackPressed();
        } else {
            BackPressTimer.start(3000);
            Toast.makeText(getActivityContext(), getString(R.string.exit_msg), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Load rewarded video ads
     */
    public void loadRewardedVideo() {
        // The button stays hidden while a load is in progress and reappears only in
        // onRewardedVideoAdLoaded.
        videoAdsButton.setVisibility(View.GONE);
        rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
        // The listener is set again on every call, replacing any earlier one on the same instance.
        rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                Logger.debug(tag, "onRewardedVideoAdLoaded");
                AnalyticsLogger.logEvent(getActivityContext(), "Admob", "onRewardedVideoAdLoaded");
                videoAdsButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRewardedVideoAdOpened() {
                Logger.debug(tag, "onRewardedVideoAdOpened");
                AnalyticsLogger.logEvent(getActivityContext(), "Admob", "onRewardedVideoAdOpened");
            }

            @Override
            public void onRewardedVideoStarted() {
                Logger.debug(tag, "onRewardedVideoStarted");
                AnalyticsLogger.logEvent(getActivityContext(), "Admob", "onRewardedVideoStarted");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                Logger.debug(tag, "onRewardedVideoAdClosed");
                AnalyticsLogger.logEvent(getActivityContext(), "Admob", "onRewardedVideoAdClosed");
            }

            @Override
            public void onRewarded(RewardItem reward) {
                Logger.debug(tag, " onRewardedVideo! getType: " + reward.getType() + " getAmount: " + reward.getAmount());
                AnalyticsLogger.logEvent(getActivityContext(), "Admob", "onRewarded");
                long rewarded_video_ad_impressions_interval_temp = AppUtils.getLongPref(getActivityContext(), "rewarded_video_ad_impressions_interval_temp", 0L);
                long rewarded_video_ad_impressions_interval = AppUtils.getLongPref(getActivityContext(), "rewarded_video_ad_impressions_interval", 0L);
                rewarded_video_ad_impressions_interval = rewarded_video_ad_impressions_interval_temp + rewarded_video_ad_impressions_interval;
                AppUtils.setLongPref(getActivityContext(), "rewarded_video_ad_impressions_interval_temp", rewarded_video_ad_impressions_interval);
                AppUtils.setLongPref(getActivityContext(), "rewarded_video_ad_previous_load_add_timemills", System.currentTimeMillis());
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                Logger.debug(tag, "onRewardedVideoAdLeftApplication");
                AnalyticsLogger.logEvent(getActivityContext(), "Admob", "onRewardedVideoAdLeftApplication");
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                Logger.debug(tag, "onRewardedVideoAdFailedToLoad");
                AnalyticsLogger.logEvent(getActivityContext(), "Admob", "onRewardedVideoAdFailedToLoad");
            }

            @Override
            public void onRewardedVideoCompleted() {
                Logger.debug(tag, "onRewardedVideoCompleted");
                videoAdsButton.setVisibility(View.GONE);
                if (rewardedAd != null) {
                    rewardedAd.destroy(getActivityContext());
                    rewardedAd = null;
                }
            }
        });

        // An ad that is already loaded is not requested again.
        if (!rewardedAd.isLoaded()) {
            rewardedAd.loadAd(new com.hd.fashion.ad.AdConfig().getRewardedVideoAdUnitId(getActivityContext()), buildAdRequest());
        }
    }

    /**
     * False both before any load and after a completed video has released the ad.
     */
    public boolean isRewardedVideoLoaded() {
        return rewardedAd != null && rewardedAd.isLoaded();
    }

    private AdRequest buildAdRequest() {
        return new AdRequest.Builder()
                .addTestDevice(AppLinkHelper.TEST_DEVICE_ID)
                .tagForChildDirectedTreatment(false)
                .build();
    }

    /**
     * Shows the base interval plus the accumulated temp value in minutes. For example, 600,000
     * plus 600,000 ms displays 20. Watch Now plays a loaded ad and otherwise starts loading one.
     */
    public void showWatchVideoDialog() {
        try {
            dismissDialog();
            long rewarded_video_ad_impressions_interval_temp = AppUtils.getLongPref(getActivityContext(), "rewarded_video_ad_impressions_interval_temp", 0L);
            long rewarded_video_ad_impressions_interval = AppUtils.getLongPref(getActivityContext(), "rewarded_video_ad_impressions_interval", 0L);
            rewarded_video_ad_impressions_interval = rewarded_video_ad_impressions_interval_temp + rewarded_video_ad_impressions_interval;
            // toMinutes truncates, so 90,000 ms shows as 1 minute.
            long rewarded_video_ad_impressions_interval_in_minuts = TimeUnit.MILLISECONDS.toMinutes(rewarded_video_ad_impressions_interval);
            final String message = String.format(getString(R.string.msg_view_video_desc), rewarded_video_ad_impressions_interval_in_minuts + "");
            AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getThemedContext(getActivityContext()));
            // The message resource is parsed as HTML, so markup in the translated string is
            // rendered.
            builder.setMessage(Html.fromHtml(message));
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.btn_watch_now, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if (isRewardedVideoLoaded()) {
                            rewardedAd.show();
                        } else {
                            loadRewardedVideo();
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
            builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
            alertDialog = builder.create();
            alertDialog.show();
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivityContext(), R.color.bg_theme_system));
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getActivityContext(), R.color.txt_light_gray));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the activity's resume to the rewarded ad only when one exists.
        if (rewardedAd != null)
            rewardedAd.resume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the pause so the ad can stop playback while the screen is hidden.
        if (rewardedAd != null)
            rewardedAd.pause(this);
    }

    @Override
    public void onDestroy() {
        // Stops delayed tasks, dialogs, network requests and the ad before the views go. The list
        // cleanup sits in its own try block so a failure here cannot skip it, and super.onDestroy
        // is called last.
        try {
            handler.removeCallbacks(rateUsCheckTask);
            handler.removeCallbacks(loadDataTask);
            dismissDialog();
            showProgress(false);
            if (httpSender != null) {
                httpSender.cancelRequests(getActivityContext(), true);
            }
            if (rewardedAd != null) {
                rewardedAd.destroy(this);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        try {
            moreAppDataList.clear();
            // Clearing the adapter and detaching it releases the rows and their images before the
            // activity is destroyed.
            moreAppsAdapter.clear();
            moreAppsList.removeAllViewsInLayout();
            moreAppsList.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
