/*
 * Lets the user pick a border image and returns its path to the calling screen. Categories come
 * from JSON kept in the "meta_data" preference. Choosing a category first reads its stored paths
 * through BorderDao in CachedBorderLoader. When none are stored, downloadBorders posts a request,
 * and BorderResponseHandler then runs BorderListLoader, which parses the returned path array,
 * stores it and shows it. The loaders and the handler share state through the fields borderPaths
 * and metaDataJson. Picking a border sets RESULT_OK with a "border_path" extra; back or the cancel
 * icon gives RESULT_CANCELED.
 */
package com.hd.fashion;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.objects.BorderCategoryData;
import com.android.objects.MetaDataCategory;
import com.google.gson.Gson;
import com.hd.fashion.adapter.BorderAdapter;
import com.hd.fashion.adapter.CategoryAdapter;
import com.hd.fashion.ad.ApiUrls;
import com.hd.fashion.aa.BorderDao;
import com.hd.fashion.ap.ProgressDrawable;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import cz.msebera.android.httpclient.Header;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.reflect.TypeToken;
import com.hd.fashion.ah.AppUtils;
import com.hd.fashion.ah.Logger;
import com.hd.fashion.ab.DialogHelper;
import com.hd.fashion.nameart.dpandstatus.R;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class BorderActivity extends LocalBaseActivity {

    private ImageLoader imageLoader;

    private String logTag2 = getClass().getSimpleName();
    /**
     * Holds at most the latest client: the previous one's requests are canceled before it is
     * replaced, and again in onDestroy.
     */
    private AsyncHttpClient httpClient;

    /**
     * Paths of the category now on screen, handed to the grid adapter; entries are asset paths,
     * meta data paths, stored paths or downloaded ones.
     */
    private ArrayList<String> borderPaths = new ArrayList<>();
    private ArrayList<BorderCategoryData> borderCategories = new ArrayList<>();
    /**
     * First holds the stored meta data text, then after a download the response body;
     * BorderListLoader parses whatever this holds when it runs.
     */
    private String metaDataJson;
    /**
     * Reused for two shapes, the meta data object and a list of strings; each parse sets it just
     * before using it.
     */
    private Type responseType;
    private MetaDataCategory metaData;
    private RecyclerView borderList;
    private BorderAdapter borderAdapter;
    private RecyclerView categoryList;
    private CategoryAdapter categoryAdapter;
    /**
     * Built on the first show and kept; hiding it does not drop it, so later shows reuse the same
     * dialog.
     */
    private Dialog progressDialog2;

    /**
     * Keyed by category id: BorderListLoader writes paths through it and CachedBorderLoader reads
     * them back.
     */
    private BorderDao borderDao = new BorderDao(getActivityContext());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_border);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        
        initImageLoader();

        loadBorderCategories();


        categoryList = (RecyclerView) findViewById(R.id.list_border_category);
        categoryList.setLayoutManager(new LinearLayoutManager(getActivityContext(), LinearLayoutManager.HORIZONTAL, false));
        categoryAdapter = new CategoryAdapter(getActivityContext());
        categoryList.setAdapter(categoryAdapter);
        // The adapter shows a copy of the list, which has already been filled from the stored
        // meta data.
        categoryAdapter.setCategories(borderCategories);
        categoryList.setHasFixedSize(true);

        categoryAdapter.setOnCategoryClickListener(new CategoryAdapter.CategoryClickListener() {
            @Override
            public void onCategoryClick(int position, View v) {

                // Runs on every category tap, before the tag is checked.
                processAd();

                // The category rides on the tapped view's tag; a view without one is ignored.
                BorderCategoryData borderCategoryData = (BorderCategoryData) v.getTag();
                if (borderCategoryData != null) {

                    Logger.debug(logTag2, "borderCategoryData category_id:" + borderCategoryData.category_id);
                    Logger.debug(logTag2, "borderCategoryData category_name:" + borderCategoryData.category_name);
                    loadCategory(borderCategoryData);
                }
            }
        });

        borderList = (RecyclerView) findViewById(R.id.list_border);
        // Two-column grid of borders.
        borderList.setLayoutManager(new GridLayoutManager(getActivityContext(), 2));
        borderAdapter = new BorderAdapter(imageLoader);
        borderList.setAdapter(borderAdapter);
        borderList.setHasFixedSize(true);

        borderAdapter.setOnBorderClickListener(new BorderAdapter.BorderClickListener() {
            @Override
            public void onBorderClick(int position, View v) {

                // Empty or missing tags are skipped, so the caller never receives an empty path.
                String border_path = (String) v.getTag();
                if (border_path != null && border_path.length() != 0) {

                    Logger.debug(logTag2, "border_path::" + border_path);

                    Intent intentresult = new Intent();
                    // The caller reads the chosen path from this extra.
                    intentresult.putExtra("border_path", border_path);
                    setResult(RESULT_OK, intentresult);
                    finish();
                }
            }
        });


        // The list is non-empty only when meta data held categories, since Default is appended
        // only then, so index 0 is the first downloaded category and Default is last.
        if (borderCategories.size() != 0) {
            categoryList.setVisibility(View.VISIBLE);
            loadCategory(borderCategories.get(0));
        } else {
            categoryList.setVisibility(View.GONE);
            // With no categories the strip is hidden and only the default set is shown.
            loadDefaultBorders();
        }

        ImageView imgCancel = (ImageView) findViewById(R.id.img_cancel);
        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Ads are requested only when a connection is present.
        if (AppUtils.isNetworkAvailable(getActivityContext())) {
            loadNativeBannerAd();
            checkProcessAd();
        }
    }

    @Override
    public void onBackPressed() {

        // An explicit cancel lets the caller tell backing out apart from a pick.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    private void initImageLoader() {

        try {
            // On an exception the error is logged and imageLoader stays null.
            imageLoader = ImageLoader.getInstance();

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void loadBorderCategories() {

        // An absent preference yields the empty default, so nothing is parsed and the list stays
        // empty.
        metaDataJson = AppUtils.getStringPref(getActivityContext(), "meta_data", "");
        if (metaDataJson != null && metaDataJson.length() > 0) {
            Logger.debug(logTag2, "response:" + metaDataJson);

            responseType = new TypeToken<MetaDataCategory>() {
            }.getType();

            metaData = new Gson().fromJson(metaDataJson, responseType);
            if (metaData != null && metaData.border_categoryDatas != null && !metaData.border_categoryDatas.isEmpty()) {
                Logger.debug(logTag2, "border_categoryDatas:" + metaData.border_categoryDatas.size());
                borderCategories.addAll(metaData.border_categoryDatas);
            }

            // A "Default" category is appended after the downloaded ones
            if (borderCategories.size() > 0) {
                // loadCategory matches this id ignoring case and routes it to loadDefaultBorders.
                BorderCategoryData defaultborderCategoryData = new BorderCategoryData();
                defaultborderCategoryData.category_id = "border_default";
                defaultborderCategoryData.category_name = "Default";
                borderCategories.add(defaultborderCategoryData);
            }
        }


    }


    private void loadDefaultBorders() {


        // The bundled asset always comes first: meta data with three bordersDatas entries gives
        // four paths, the asset at index 0.
        borderPaths.clear();
        borderPaths.add("assets://border_00.png");

        // The preference is read and parsed again here instead of reusing metaData, and this
        // overwrites metaDataJson.
        metaDataJson = AppUtils.getStringPref(getActivityContext(), "meta_data", "");
        if (metaDataJson != null && metaDataJson.length() > 0) {
            Logger.debug(logTag2, "loadBorder response:" + metaDataJson);

            responseType = new TypeToken<MetaDataCategory>() {
            }.getType();

            metaData = new Gson().fromJson(metaDataJson, responseType);
            if (metaData != null && metaData.bordersDatas != null && !metaData.bordersDatas.isEmpty()) {
                Logger.debug(logTag2, "borderArrayList:" + metaData.bordersDatas.size());
                borderPaths.addAll(metaData.bordersDatas);
            }
        }

        borderAdapter.setBorders(borderPaths);
    }

    private void loadCategory(BorderCategoryData borderCategoryData) {
        try {
            // A null category_id throws here; the catch below prints it and no borders load.
            if (borderCategoryData.category_id.equalsIgnoreCase("border_default")) {
                loadDefaultBorders();
            } else {
                // Cleared here; CachedBorderLoader's onPostExecute fills it with the stored paths,
                // or leaves it empty and downloads them.
                borderPaths.clear();
                new CachedBorderLoader(borderCategoryData).execute();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void showProgress(boolean show) {

        if (show) {
            try {
                if (progressDialog2 == null) {
                    progressDialog2 = new Dialog(getActivityContext());
                    progressDialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog2.setContentView(R.layout.custom_dialog_progress);
                    // Not cancelable, so the user cannot dismiss it while loading runs.
                    progressDialog2.setCancelable(false);

                    Window dialogWindow = progressDialog2.getWindow();
                    if (dialogWindow != null) {
                        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                        TextView txtMessage = (TextView) dialogWindow.findViewById(R.id.txt_message);
                        txtMessage.setText(getString(R.string.loading));

                        ProgressBar progressBar = (ProgressBar) dialogWindow.findViewById(R.id.custom_progress);
                        progressBar.setIndeterminateDrawable(new ProgressDrawable());
                    }
                }

                // Both the HTTP handler and the loaders ask to show it, so the check avoids
                // showing it twice.
                if (!progressDialog2.isShowing()) {
                    progressDialog2.show();
                }

            } catch (Exception e) {
                try {
                    Logger.logException(e);
                } catch (Exception e1) {
                    Logger.logException(e1);
                }
            }

        } else {
            try {
                if (progressDialog2 != null) {
                    // The dialog is canceled and hidden but kept for the next show.
                    progressDialog2.cancel();
                    progressDialog2.hide();
                }
            } catch (Exception e) {
                try {
                    Logger.logException(e);
                } catch (Exception e1) {
                    Logger.logException(e1);
                }
            }
        }
    }


    private void downloadBorders(BorderCategoryData borderCategoryData) {

        if (AppUtils.isNetworkAvailable(getActivityContext())) {

            try {
                String catPath;
                // Without dir_path the id alone is sent; with dir_path "frames/" and id "12" the
                // path is "frames/12".
                if (borderCategoryData.dir_path == null || borderCategoryData.dir_path.length() == 0) {
                    catPath = borderCategoryData.category_id;
                } else {
                    catPath = borderCategoryData.dir_path + borderCategoryData.category_id;
                }

                RequestParams requestParams = ApiUrls.buildImagesListParams(catPath);
                if (httpClient != null) {
                    // Requests from the previous client are canceled before a new client replaces
                    // it.
                    httpClient.cancelRequests(getActivityContext(), true);
                }
                // Uses ports 80 and 443 for http and https.
                httpClient = new AsyncHttpClient(true, 80, 443);
                AppUtils.configureHttpClient(getActivityContext(), httpClient, true);
                // The handler carries the category so BorderListLoader can store the paths under
                // its id.
                httpClient.post(getActivityContext(), ApiUrls.getImagesListUrl(), requestParams, new BorderResponseHandler(borderCategoryData));
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            // Without a connection only an alert is shown; borderPaths stays as cleared in
            // CachedBorderLoader.
            DialogHelper.showAlert(getActivityContext(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
        }

    }

    /**
     * Receives the border list for one category and hands parsing to BorderListLoader when the
     * request ends.
     */
    private class BorderResponseHandler extends AsyncHttpResponseHandler {
        private BorderCategoryData borderCategoryData;

        BorderResponseHandler(BorderCategoryData category) {
            borderCategoryData = category;
        }

        @Override
        public void onStart() {
            super.onStart();
            // Progress shows while the request is in flight.
            showProgress(true);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            try {
                // The body goes into the shared field as UTF-8; a null body throws, and the
                // exception is logged with the field left unchanged.
                metaDataJson = new String(response, "UTF-8");
                if (metaDataJson.length() > 0) {
                    Logger.debug(logTag2, "BorderResponceHandler response:" + metaDataJson);
                }

            } catch (Exception e) {
                Logger.logException(e);
            }

        }

        @Override
        public void onFinish() {
            super.onFinish();

            // This library calls onFinish after onSuccess or onFailure, so a loader runs either
            // way; after a failure it finds metaDataJson null and parses nothing.
            new BorderListLoader(borderCategoryData).execute();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            try {
                String errorResponse = error.getMessage();
                Logger.debug(logTag2, "error:" + errorResponse);
                // A failed download has no body, so onFinish's loader must not parse the previous
                // category's response again.
                metaDataJson = null;
                showProgress(false);
            } catch (Exception e) {
                Logger.logException(e);
            }

        }

    }

    // Parses the downloaded border list and stores each path for the category
    @SuppressLint("StaticFieldLeak")
    private class BorderListLoader extends AsyncTask<Void, Void, Void> {

        /**
         * Category whose id keys the stored paths.
         */
        BorderCategoryData borderCategoryData;
        /**
         * Paths parsed on the background thread; they reach borderPaths only in onPostExecute.
         */
        ArrayList<String> downloadedPaths = new ArrayList<>();

        BorderListLoader(BorderCategoryData borderCategoryData) {
            this.borderCategoryData = borderCategoryData;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                if (metaDataJson != null && metaDataJson.length() > 0) {
                    Logger.debug(logTag2, "response:" + metaDataJson);

                    // The body must be a top-level JSON array of strings; a body of another shape
                    // throws, the exception is logged and downloadedPaths stays empty.
                    responseType = new TypeToken<ArrayList<String>>() {
                    }.getType();


                    ArrayList<String> borderArrayList = new Gson().fromJson(metaDataJson, responseType);
                    if (borderArrayList != null && !borderArrayList.isEmpty()) {
                        Logger.debug(logTag2, "borderArrayList:" + borderArrayList.size());
                        // Collected in the loader's own list: borderPaths is changed on the main
                        // thread only, in onPostExecute.
                        for (int i = 0; i < borderArrayList.size(); i++) {
                            // With a body of ["a.png","b.png"], two rows are inserted and two
                            // paths collected; once stored, the next visit to this category loads
                            // from the store and skips the download.
                            borderDao.insertBorder(borderCategoryData.category_id, borderArrayList.get(i));
                            downloadedPaths.add(borderArrayList.get(i));
                        }
                    }
                }

            } catch (Exception e) {
                Logger.logException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Progress is hidden whether or not parsing produced paths.
            showProgress(false);

            // The list is replaced only once a non-empty array was parsed. An empty or
            // unparsable body leaves borderPaths, and so the grid, as they were.
            if (downloadedPaths.size() > 0) {
                borderPaths.clear();
                borderPaths.addAll(downloadedPaths);
            }
            // After an empty or failed download borderPaths stays cleared from CachedBorderLoader,
            // so the adapter is not updated.
            if (borderPaths.size() > 0) {
                borderAdapter.setBorders(borderPaths);
            }

        }
    }

    // Loads stored borders of a category; downloads them when none are stored
    @SuppressLint("StaticFieldLeak")
    private class CachedBorderLoader extends AsyncTask<Void, Void, BorderCategoryData> {

        /**
         * Category to look up; it is also the value handed back to onPostExecute.
         */
        BorderCategoryData borderCategoryData;
        ArrayList<String> storedPaths = new ArrayList<>();

        CachedBorderLoader(BorderCategoryData borderCategoryData) {
            this.borderCategoryData = borderCategoryData;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showProgress(true);
        }

        @Override
        protected BorderCategoryData doInBackground(Void... params) {
            try {


                // Read into the loader's own list; onPostExecute moves it into borderPaths on the
                // main thread. A failing query leaves it empty, so a download follows.
                storedPaths.addAll(borderDao.getBorders(borderCategoryData.category_id));


            } catch (Exception e) {
                Logger.logException(e);
            }
            // The category is returned so onPostExecute can pass it to downloadBorders.
            return borderCategoryData;
        }

        @Override
        protected void onPostExecute(BorderCategoryData borderCategoryData) {
            super.onPostExecute(borderCategoryData);
            showProgress(false);

            // The shown list becomes exactly the stored paths, possibly none.
            borderPaths.clear();
            borderPaths.addAll(storedPaths);
            if (borderPaths.size() > 0) {
                borderAdapter.setBorders(borderPaths);
            } else {
                // An empty store starts a download; its BorderListLoader fills the grid later.
                downloadBorders(borderCategoryData);
            }
        }
    }

    @Override
    public void onDestroy() {

        try {
            // The dialog is dismissed before the window is torn down.
            showProgress(false);
            if (httpClient != null) {
                // Pending requests are canceled so their handlers do not run on a destroyed
                // screen.
                httpClient.cancelRequests(getActivityContext(), true);
            }
			// Shared parse state is dropped along with the lists below.
			metaDataJson = null;
			responseType = null;
			metaData = null;

            borderPaths.clear();
            borderAdapter.clearBorders();
            // Views are removed and adapters detached so the lists no longer hold the adapters.
            borderList.removeAllViewsInLayout();
            borderList.setAdapter(null);

            borderCategories.clear();
            categoryAdapter.clearCategories();
            categoryList.removeAllViewsInLayout();
            categoryList.setAdapter(null);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Called after the try block, so it runs even when a cleanup step throws.
        super.onDestroy();
    }
}
