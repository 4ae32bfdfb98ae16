/*
 * Shows the images that AppUtils.getSavedImages returns in a vertical RecyclerView, and lets the
 * user share, delete, set as wallpaper or open each one. The AlbumAdapter click listener set up in
 * onCreate picks the action from the clicked view's id and reads the file path from that view's
 * tag. LoadImagesTask clears and refills the shared imagePaths list off the UI thread, with a
 * progress dialog shown around the load. It runs again after a delete, so the list is rebuilt from
 * storage. Sharing waits for processAdWithCallback, then for a media scan of the file, and only
 * then builds the share or attach intent from the scanned Uri.
 */
package com.hd.fashion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hd.fashion.ah.AppUtils;
import com.hd.fashion.ah.Logger;
import com.hd.fashion.ah.RequestCodes;
import com.hd.fashion.ah.AppLinkHelper;
import com.hd.fashion.ah.ShareCallback;
import com.hd.fashion.cj.AlbumAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.hd.fashion.ap.ProgressDrawable;
import com.hd.fashion.nameart.dpandstatus.R;

import java.io.File;
import java.util.ArrayList;

/**
 * MyAlbumActivity is for display user own image list.
 */
public class MyAlbumActivity extends LocalBaseActivity {

    /**
     * Shared by the phases of LoadImagesTask: cleared on the UI thread in onPreExecute, filled in
     * doInBackground, then passed to showImages in onPostExecute. The same list object is reused
     * for every reload and is emptied again in onDestroy.
     */
    ArrayList<String> imagePaths = new ArrayList<>();
    private String logTag = getClass().getSimpleName();

    private RecyclerView recyclerView;
    private AlbumAdapter adapter;
    private TextView emptyView;
    ImageLoader imageLoader;

    /**
     * Created on the first showProgress(true) and reused by later loads. showProgress(false) only
     * hides it, so the field keeps the dialog after its first creation.
     */
    private Dialog progressDialog3;
    /**
     * Holds the latest delete confirmation, so confirmDelete can close an earlier one before
     * building a new dialog.
     */
    private AlertDialog deleteDialog;

    /**
     * Builds the list, registers the click router and starts the first image load. Ads are
     * requested only when the network check passes, while the load runs either way.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_album);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Must run before the adapter is built, since it sets imageLoader. If getInstance throws,
        // the adapter receives null.
        initImageLoader();

        recyclerView = findViewById(R.id.list_my_album);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivityContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new AlbumAdapter(imageLoader);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        // The path comes from the clicked view's tag, not from position, which the branches below
        // never read.
        adapter.setOnItemClickListener(new AlbumAdapter.ItemClickListener() {


            @Override
            public void onItemClick(int position, View view) {
                String imagePath = (String) view.getTag();
                if (imagePath != null && imagePath.length() != 0) {
                    // A missing file stops every action, delete included, and only shows a
                    // message. The id checks below are reached only while the file is still on
                    // storage.
                    if (!AppUtils.fileExists(imagePath)) {
                        permissionHelper.showMessage(getActivityContext(), getString(R.string.msg_picture_exist_in_memory_card));
                    } else if (view.getId() == R.id.img_share) {
                        // An empty target makes shareImage open a general chooser instead of
                        // sending to one package.
                        shareImage(getActivityContext(), imagePath, "");
                    } else if (view.getId() == R.id.img_share_whatup) {
                        // Each app-specific button first checks that its package is installed. If
                        // it is not, a message asks the user to install it and nothing is shared.
                        if (AppUtils.isAppInstalled(getActivityContext(), "com.whatsapp")) {
                            shareImage(getActivityContext(), imagePath, "com.whatsapp");
                        } else {
                            permissionHelper.showMessage(getActivityContext(), getString(R.string.msg_install_application_first));
                        }
                    } else if (view.getId() == R.id.img_share_instagram) {
                        if (AppUtils.isAppInstalled(getActivityContext(), "com.instagram.android")) {
                            shareImage(getActivityContext(), imagePath, "com.instagram.android");
                        } else {
                            permissionHelper.showMessage(getActivityContext(), getString(R.string.msg_install_application_first));
                        }
                    } else if (view.getId() == R.id.img_download) {
                        // This view id leads to deletion; the confirmation dialog does the delete
                        // and the reload.
                        confirmDelete(imagePath);
                    } else if (view.getId() == R.id.img_setimageas) {
                        // "set_wallpaper" is not a package name but a marker that shareImage
                        // matches to send ACTION_ATTACH_DATA instead of ACTION_SEND.
                        shareImage(getActivityContext(), imagePath, "set_wallpaper");
                    } else if (view.getId() == R.id.lay_my_ideas) {
                        // Tapping the row opens ShareActivity with the path and from_main=false.
                        // Request code 666 is the one onActivityResult checks for.
                        Intent mIntent = new Intent(getActivityContext(), ShareActivity.class);
                        mIntent.putExtra("image_uri", imagePath);
                        mIntent.putExtra("from_main", false);
                        startActivityWithAd(getActivityContext(), mIntent, 666);
                    }
                }
            }
        });

        emptyView = findViewById(R.id.imgNoMedia);

        // Hidden until the first load finishes; showImages makes it visible when the list comes
        // back empty.
        emptyView.setVisibility(View.GONE);
        if (AppUtils.isNetworkAvailable(getActivityContext())) {
            loadBannerAd();
            checkProcessAd();
        }
        // Runs even when the network check fails, since the images are read from local storage.
        new LoadImagesTask().execute();
    }

    /**
     * Shows a cancelable confirmation for deleting the file at the given path. Confirming deletes
     * it through AppUtils.deleteImage and starts a new LoadImagesTask. Any exception while
     * building or showing the dialog is only logged.
     */
    public void confirmDelete(final String finalPictureUri) {
        try {
            // Closing any previous dialog first keeps two confirmations from stacking when delete
            // is tapped twice.
            dismissDeleteDialog();

            AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getThemedContext(getActivityContext()));
            builder.setTitle(R.string.title_image_delete);
            builder.setMessage(R.string.msg_image_delete);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.btn_del,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                // Checked again at confirm time, because the file may have gone
                                // while the dialog was open. If it is gone, nothing is deleted and
                                // no reload runs.
                                if (AppUtils.fileExists(finalPictureUri)) {
                                    File file = new File(finalPictureUri);
                                    AppUtils.deleteImage(getActivityContext(), file);

                                    // A full reload, not a removal of one adapter item, so the
                                    // rows and the empty view are both rebuilt from storage.
                                    new LoadImagesTask().execute();
                                }

                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }
                    });
            builder.setNegativeButton(R.string.btn_cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (dialog != null) {
                                try {
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                            }
                        }
                    });
            deleteDialog = builder.create();
            deleteDialog.show();

            // getButton returns the buttons only once the dialog has been shown, so the colors are
            // set after show().
            deleteDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivityContext(), R.color.bg_theme_system));
            deleteDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getActivityContext(), R.color.txt_light_gray));

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Shares or attaches the image at imagePath. target is a package name to send straight to that
     * app, "set_wallpaper" for an attach-data chooser, or empty for a general share chooser. The
     * work runs inside the ShareCallback given to processAdWithCallback, whose isAdClosed flag is
     * not read. The intent is built only after a media scan supplies a Uri for the file.
     */
    public void shareImage(final Activity activity, final String imagePath, final String target) {

        // With no network connection an alert is shown and nothing is shared, even though the
        // image is local.
        if (!AppUtils.isNetworkAvailable(getActivityContext())) {
            permissionHelper.showAlert(getActivityContext(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
            return;
        }

        processAdWithCallback(new ShareCallback() {
            @Override
            public void onResult(boolean isAdClosed) {
                try {
                    File imageFile = new File(imagePath);
                    // A path that is not a regular file, such as a directory, skips the scan, so
                    // no intent is started.
                    if (imageFile.isFile()) {
                        // The scan registers the file with the media store and yields the Uri used
                        // as intent data. Its listener may run on another thread, so the intent
                        // work is posted to the UI thread.
                        MediaScannerConnection.scanFile(activity,
                                new String[]{imageFile.toString()}, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    @Override
                                    public void onScanCompleted(String path, final Uri uri) {
                                        try {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Logger.debug(logTag, "picUri : " + String.valueOf(uri));

                                                    try {
                                                        // equalsIgnoreCase means "SET_WALLPAPER" also
                                                        // matches. The chooser then lists apps that accept
                                                        // the image as attached data.
                                                        if (target != null && target.length() != 0 && target.equalsIgnoreCase("set_wallpaper")) {
                                                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                                                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                                                            intent.setDataAndType(uri, "image/*");
                                                            intent.putExtra("mimeType", "image/*");
                                                            activity.startActivityForResult(Intent.createChooser(intent, "Set as:"), RequestCodes.SHARE_REQUEST);
                                                        } else {

                                                            // Copy the caption for apps other than WhatsApp
                                                            try {
                                                                // An empty target also passes this check, so the
                                                                // general chooser copies the caption too. Only a
                                                                // target equal to the package id in this check,
                                                                // ignoring case, skips the copy: target "" copies,
                                                                // that id does not.
                                                                if (target != null && !target.equalsIgnoreCase("com.whatsapp")) {
                                                                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                                                    ClipData clip = ClipData.newPlainText(activity.getString(R.string.app_name), AppLinkHelper.formatShareText(activity.getString(R.string.default_share_text)));
                                                                    assert clipboard != null;
                                                                    clipboard.setPrimaryClip(clip);

                                                                    permissionHelper.showMessage(activity, activity.getString(R.string.msg_caption_copied));
                                                                }
                                                            } catch (Exception e) {
                                                                Logger.logException(e);
                                                            }

                                                            // The image Uri goes in EXTRA_STREAM and the
                                                            // formatted share text in EXTRA_TEXT. Receivers that
                                                            // read text get the caption this way as well as from
                                                            // the clipboard.
                                                            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                                            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, AppLinkHelper.formatShareText(activity.getString(R.string.default_share_text)));
                                                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
                                                            shareIntent.setType("image/*");
                                                            // Grants read access on the stream Uri so the
                                                            // receiving app can open it.
                                                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                                            // A non-empty target pins the intent to that
                                                            // package, which is why onCreate checks installation
                                                            // first. An empty target goes through a chooser.
                                                            if (target != null && target.length() != 0) {
                                                                shareIntent.setPackage(target);
                                                                activity.startActivityForResult(shareIntent, RequestCodes.SHARE_REQUEST);
                                                            } else {
                                                                activity.startActivityForResult(Intent.createChooser(shareIntent, "Share Image by..."), RequestCodes.SHARE_REQUEST);
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        // If any intent above fails to start, the fallback
                                                        // opens the image for viewing with ACTION_VIEW. A
                                                        // failure there is only logged.
                                                        Logger.logException(e);
                                                        try {
                                                            Intent intent = new Intent();
                                                            intent.setAction(Intent.ACTION_VIEW);
                                                            intent.setDataAndType(uri, "image/*");
                                                            activity.startActivityForResult(intent, RequestCodes.SHARE_REQUEST);
                                                        } catch (Exception e1) {
                                                            Logger.logException(e1);
                                                        }
                                                    }
                                                }
                                            });
                                        } catch (Exception e) {
                                            Logger.logException(e);
                                            permissionHelper.showMessage(activity, activity.getString(R.string.msg_fail_to_load_image));
                                        }
                                    }
                                });
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                    permissionHelper.showMessage(activity, activity.getString(R.string.msg_fail_to_load_image));
                }
            }
        });
    }

    /**
     * Any exception from getInstance is logged and leaves imageLoader null.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * With 3 paths, the empty view is hidden and the items are set. With an empty list, the list
     * still goes to the adapter so old rows are replaced, and the empty view shows. With null, the
     * adapter's items are left as they were and the empty view shows.
     */
    private void showImages(ArrayList<String> imagePaths) {
        if (imagePaths != null && imagePaths.size() > 0) {
            if (emptyView.getVisibility() == View.VISIBLE) {
                emptyView.setVisibility(View.GONE);
            }
            adapter.setItems(imagePaths);
        } else {
            if (imagePaths != null) {
                adapter.setItems(imagePaths);
            }
            if (emptyView.getVisibility() == View.GONE) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * As an inner class it keeps a reference to the activity, the case the StaticFieldLeak lint
     * check reports.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadImagesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing on the UI thread before the background step makes each run start from an
            // empty list instead of appending to the previous result.
            imagePaths.clear();

            showProgress(true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Without storage permission the list stays empty, so onPostExecute shows the
                // empty view. An exception from getSavedImages is logged, and the list keeps
                // whatever was added before it.
                if (hasStoragePermissions()) {
                    imagePaths.addAll(AppUtils.getSavedImages());
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);

            showProgress(false);
            // The progress dialog is hidden first, so it is gone before the rows or the empty view
            // appear.
            showImages(imagePaths);
        }
    }

    /**
     * Shows or hides the loading progress dialog.
     */
    private void showProgress(boolean show) {
        try {
            if (show) {
                // Built lazily with a transparent window background and the custom progress
                // drawable. The text and bar setup runs only when getWindow is non-null.
                if (progressDialog3 == null) {
                    progressDialog3 = new Dialog(getActivityContext());
                    progressDialog3.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog3.setContentView(R.layout.custom_dialog_progress);
                    progressDialog3.setCancelable(false);

                    Window window = progressDialog3.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        TextView txt_message = window.findViewById(R.id.txt_message);
                        txt_message.setText(getString(R.string.loading));
                        ProgressBar progressBar = window.findViewById(R.id.custom_progress);
                        progressBar.setIndeterminateDrawable(new ProgressDrawable());
                    }
                }

                // The isShowing check skips show() on a dialog that is already visible.
                if (progressDialog3 != null && !progressDialog3.isShowing()) {
                    progressDialog3.show();
                }
            } else {
                // The dialog stays in the field after closing, ready for the next load.
                if (progressDialog3 != null) {
                    progressDialog3.cancel();
                    progressDialog3.hide();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Dismisses and clears the delete confirmation dialog.
     */
    private void dismissDeleteDialog() {
        try {
            if (deleteDialog != null) {
                if (deleteDialog.isShowing()) {
                    deleteDialog.dismiss();
                }
                deleteDialog.cancel();
                // Nulling the field means a repeat call does nothing until confirmDelete builds
                // another dialog.
                deleteDialog = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the ShareActivity result is handled. Other request codes, such as SHARE_REQUEST, fall
        // through with no action.
        if (requestCode == 666 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Clears the list, the adapter and the RecyclerView's views and adapter before the superclass
     * teardown. Any exception is printed rather than passed to Logger, and super.onDestroy still
     * runs.
     */
    @Override
    public void onDestroy() {
        try {
            imagePaths.clear();
            adapter.clear();
            recyclerView.removeAllViewsInLayout();
            recyclerView.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }
}
