/*
 * Shows a preview of the image whose path arrives in the launching intent and lets the user send
 * it to one of three fixed apps or to any app through a chooser. onCreate reads the extras, takes
 * the shared image loader, wires the buttons and starts the preview load. The loader's callbacks
 * show and hide a progress dialog and place the decoded bitmap in the preview. Each share button
 * checks connectivity and, for a fixed target, whether that package is installed, then calls
 * shareImage. shareImage hands a callback to the inherited processAdWithCallback, and only inside
 * that callback is the file scanned and the send intent started. Done finishes with RESULT_OK and
 * back finishes with RESULT_CANCELED.
 */
package com.hd.fashion;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hd.fashion.ab.DialogHelper;
import com.hd.fashion.ah.AppLinkHelper;
import com.hd.fashion.ah.AppUtils;
import com.hd.fashion.ah.Logger;
import com.hd.fashion.ah.RequestCodes;
import com.hd.fashion.ah.ShareCallback;
import com.hd.fashion.ap.ProgressDrawable;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.hd.fashion.nameart.dpandstatus.R;

import java.io.File;

public class ShareActivity extends LocalBaseActivity {
    /**
     * Log tag used by every Logger.debug call in this class.
     */
    private String className = getClass().getSimpleName();
    private DialogHelper dialogHelper = new DialogHelper();
    /**
     * Set from the optional "from_main" extra, and false when that extra is absent.
     */
    private boolean fromMain = false;
    /**
     * Holds the "image_uri" extra, but the code treats it as a plain file path (new
     * File(imagePath)) rather than as a Uri string.
     */
    private String imagePath;
	/**
	 * Universal Image Loader singleton. If getInstance throws, it stays null and the preview load
	 * in initViews fails inside that method's try block, where it is logged.
	 */
	ImageLoader imageLoader;
	private ImageView shareImageView;

	/**
	 * Built lazily on the first showProgress(true) and reused by every later call.
	 */
	private Dialog progressDialog5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        Logger.debug(className,"from_main:"+fromMain);
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("from_main")) {
                fromMain = getIntent().getExtras().getBoolean("from_main",false);
            }
        }
        // Without any extras, or without "image_uri", the activity finishes at once, so no views,
        // loader or ads are set up.
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("image_uri")) {
            	imagePath = getIntent().getExtras().getString("image_uri");
            	// Keep this order: initImageLoader assigns imageLoader, and the preview load
            	// started inside initViews reads it. Swapping the two calls
            	// would use a null loader.
            	initImageLoader();
            	initViews();

                // Ads are requested only when the device is online, and the rest of the screen
                // works offline as well.
                if (AppUtils.isNetworkAvailable(getActivityContext())) {
                    loadNativeBannerAd();
                    checkProcessAd();
                }
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    private void initViews() {
            shareImageView = (ImageView) findViewById(R.id.shareImageView);

            findViewById(R.id.img_share_done).setOnClickListener(doneClickListener);
            // Each of the three fixed-target buttons follows the same steps. Offline, it shows the
            // connection alert and stops. If the connectivity check itself throws, the error is
            // logged and the share goes ahead. If the target package is not installed, a message
            // asks the user to install it. Otherwise shareImage gets that package name.
            findViewById(R.id.lay_share_facebook).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (!AppUtils.isNetworkAvailable(getActivityContext())) {
                            dialogHelper.showAlert(getActivityContext(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
                            return;
                        }
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                    if (AppUtils.isAppInstalled(getActivityContext(), "com.facebook.katana")) {
                        shareImage(getActivityContext(), imagePath, "com.facebook.katana");
                    } else {
                        dialogHelper.showMessage(getActivityContext(),getString(R.string.msg_install_application_first));
                    }
                }
            });
            findViewById(R.id.lay_share_whatup).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        if (!AppUtils.isNetworkAvailable(getActivityContext())) {
                            dialogHelper.showAlert(getActivityContext(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
                            return;
                        }
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                    if (AppUtils.isAppInstalled(getActivityContext(), "com.whatsapp")) {
                        shareImage(getActivityContext(), imagePath, "com.whatsapp");
                    } else {
                        dialogHelper.showMessage(getActivityContext(),getString(R.string.msg_install_application_first));
                    }
                }
            });
            findViewById(R.id.lay_share_instagram).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (!AppUtils.isNetworkAvailable(getActivityContext())) {
                            dialogHelper.showAlert(getActivityContext(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
                            return;
                        }
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                    if (AppUtils.isAppInstalled(getActivityContext(), "com.instagram.android")) {
                        shareImage(getActivityContext(), imagePath, "com.instagram.android");
                    } else {
                        dialogHelper.showMessage(getActivityContext(),getString(R.string.msg_install_application_first));
                    }
                }
            });
            // Passes an empty package name, which shareImage turns into a chooser. Here the
            // shareImage call sits inside the try, so an exception from it is logged rather than
            // propagated.
            findViewById(R.id.lay_share_other).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        if (!AppUtils.isNetworkAvailable(getActivityContext())) {
                            dialogHelper.showAlert(getActivityContext(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
                            return;
                        }
                        shareImage(getActivityContext(), imagePath, "");
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                }
            });

        // The preview loads only when the path names an existing file; otherwise the image view
        // stays empty. The buttons are wired either way.
        try {
            File file = new File(imagePath);
            if (file.exists()) {
                loadImage("file:///" + file.getAbsolutePath());
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("image_uri", imagePath);
        // The result carries no data, so the caller can tell back (cancelled) apart from done
        // (RESULT_OK).
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * View.OnClickListener to pass in for the done Button.
     */
    View.OnClickListener doneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setResult(RESULT_OK);
            finish();
        }
    };

    /**
     * Builds the dialog once from custom_dialog_progress, with a transparent window background,
     * the loading text and a ProgressDrawable spinner. show is skipped when the dialog is already
     * showing, and hiding does nothing before the first show. Any exception is logged.
     */
    private void showProgress(boolean show) {
        try {
            if (show) {
                if (progressDialog5 == null) {
                    progressDialog5 = new Dialog(getActivityContext());
                    progressDialog5.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog5.setContentView(R.layout.custom_dialog_progress);
                    // The back key cannot dismiss the dialog; only showProgress(false) closes it.
                    progressDialog5.setCancelable(false);
                    Window window = progressDialog5.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        TextView txt_message = (TextView) window.findViewById(R.id.txt_message);
                        txt_message.setText(getString(R.string.loading));
                        ProgressBar progressBar = (ProgressBar) window.findViewById(R.id.custom_progress);
                        progressBar.setIndeterminateDrawable(new ProgressDrawable());
                    }
                }
                if (!progressDialog5.isShowing()) {
                    progressDialog5.show();
                }
            } else {
                if (progressDialog5 != null) {
                    progressDialog5.cancel();
                    progressDialog5.hide();
                }
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Load the image to share into the preview.
     */
    private void loadImage(String file_path) {
        Logger.debug(className,"file_path:"+file_path);
        // Both cache entries for this URI are dropped first so the preview is decoded fresh from
        // the file. Otherwise a file rewritten under the same path could show a stale cached
        // bitmap.
        DiskCacheUtils.removeFromCache(file_path, imageLoader.getDiskCache());
        MemoryCacheUtils.removeFromCache(file_path, imageLoader.getMemoryCache());
        // The load is asynchronous. Failure, completion and cancellation each hide the progress
        // dialog, so it never stays up after onLoadingStarted has shown it.
        imageLoader.loadImage(file_path, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Logger.debug(className, "onLoadingStarted");
                showProgress(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Logger.debug(className, "onLoadingFailed");
                showProgress(false);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Logger.debug(className, "Image Loaded");
                showProgress(false);
                // showBitmap ignores a null bitmap, which leaves the preview empty.
                showBitmap(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Logger.debug(className, "onLoadingCancelled");
                showProgress(false);
            }
        });
    }

    private void showBitmap(Bitmap loadedImage) {
        if (loadedImage != null) {
			shareImageView.setImageBitmap(loadedImage);
        }
    }

    /**
     * Share event: shares the image with the given package, or through a chooser when none is given.
     */
    public void shareImage(final Activity activity, final String imagePath, final String packageName) {
        // The file is first scanned into the media store, so the receiving app gets a content Uri
        // (picUri) rather than a raw path. When imagePath is not a regular file, nothing is sent
        // and no message appears. onResult ignores bReady.
        ShareCallback callback = new ShareCallback() {

            @Override
            public void onResult(boolean bReady) {
                try {
                    File file = new File(imagePath);
                    if (file.isFile()) {
                        // scanFile adds the file to the media store and calls onScanCompleted off
                        // the UI thread. It passes the content Uri, or null when the scan did not
                        // add the file.
                        MediaScannerConnection.scanFile(
                                activity,
                                new String[]{file.toString()},
                                null,
                                new MediaScannerConnection.OnScanCompletedListener() {

                                    @Override
                                    public void onScanCompleted(String path, final Uri picUri) {
                                        try {
                                            // Posting to the UI thread is needed because the
                                            // clipboard message, the dialogs and
                                            // startActivityForResult below must run there.
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Logger.debug(className, "picUri : " + picUri);
                                                    try {
                                                        // This is true for every packageName except
                                                        // "set_wallpaper" (in any case), including null and
                                                        // "". So only that one value reaches the
                                                        // ACTION_ATTACH_DATA branch.
                                                        if ((packageName == null || packageName.length() == 0) || !packageName.equalsIgnoreCase("set_wallpaper")) {

                                                            try {
                                                                // The caption is copied to the clipboard, with a
                                                                // confirmation message, for every non-null target
                                                                // except the single package excluded here. The empty
                                                                // chooser case "" is non-null, so it copies too.
                                                                if (packageName != null && !packageName.equalsIgnoreCase("com.whatsapp")) {
                                                                    ClipboardManager clipboard = (ClipboardManager) getSystemService(activity.CLIPBOARD_SERVICE);
                                                                    ClipData clip = ClipData.newPlainText(activity.getString(R.string.app_name), AppLinkHelper.formatShareText(activity.getString(R.string.default_share_text)));
                                                                    assert clipboard != null;
                                                                    clipboard.setPrimaryClip(clip);

                                                                    dialogHelper.showMessage(activity, activity.getString(R.string.msg_caption_copied));
                                                                }
                                                            } catch (Exception ex) {
                                                                Logger.logException(ex);
                                                            }
                                                            // EXTRA_STREAM carries the scanned content Uri.
                                                            // FLAG_GRANT_READ_URI_PERMISSION gives the receiving
                                                            // app temporary read access to it.
                                                            Intent share = new Intent(Intent.ACTION_SEND);
                                                            share.putExtra(Intent.EXTRA_STREAM, picUri);
                                                            share.putExtra(Intent.EXTRA_TEXT, AppLinkHelper.formatShareText(activity.getString(R.string.default_share_text)));
                                                            share.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
                                                            share.setType("image/*");
                                                            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                            // An empty or null name opens a chooser. Otherwise
                                                            // setPackage limits the intent to that app. If that
                                                            // app cannot handle it, startActivityForResult
                                                            // throws and the catch below falls back to
                                                            // ACTION_VIEW.
                                                            if (packageName == null || packageName.length() == 0) {
                                                                activity.startActivityForResult(Intent.createChooser(share, "Share Image by..."), RequestCodes.SHARE_REQUEST);
                                                            } else {
                                                                share.setPackage(packageName);
                                                                activity.startActivityForResult(share, RequestCodes.SHARE_REQUEST);
                                                            }
                                                        } else if (packageName.equalsIgnoreCase("set_wallpaper")) {
                                                            // Offers the image to apps that accept
                                                            // ACTION_ATTACH_DATA for images, through a chooser
                                                            // titled "Set as:".
                                                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                                                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                                                            intent.setDataAndType(picUri, "image/*");
                                                            intent.putExtra("mimeType", "image/*");
                                                            activity.startActivityForResult(Intent.createChooser(intent, "Set as:"), RequestCodes.SHARE_REQUEST);
                                                        }
                                                    } catch (Exception e) {
                                                        Logger.logException(e);
                                                        // On any failure above, the image is opened with
                                                        // ACTION_VIEW instead, and a second failure is only
                                                        // logged.
                                                        try {
                                                            Intent intent = new Intent();
                                                            intent.setAction(Intent.ACTION_VIEW);
                                                            intent.setDataAndType(picUri, "image/*");
                                                            activity.startActivityForResult(intent, RequestCodes.SHARE_REQUEST);
                                                        } catch (Exception ex) {
                                                            Logger.logException(ex);
                                                        }
                                                    }
                                                }
                                            });
                                        } catch (Exception ex) {
                                            // Reached only if posting the Runnable throws;
                                            // failures inside the Runnable are handled there.
                                            Logger.logException(ex);
                                            dialogHelper.showMessage(activity, activity.getString(R.string.msg_fail_to_load_image));
                                        }
                                    }
                                });
                    }
                } catch (Exception e) {
                    // Covers errors from File or from scanFile itself. A path that is not a
                    // regular file raises nothing and shows no message.
                    Logger.logException(e);
                    dialogHelper.showMessage(activity, activity.getString(R.string.msg_fail_to_load_image));
                }
            }
        };
        // Nothing in this method starts the share itself; all of it happens inside
        // callback.onResult.
        processAdWithCallback(callback);
    }
}
