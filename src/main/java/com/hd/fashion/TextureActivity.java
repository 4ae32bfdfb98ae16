/*
 * Lets the user pick a texture and returns its path to the caller through setResult with the
 * "texture_path" extra, or RESULT_CANCELED on back. Categories come from the "meta_data" JSON
 * preference. The first one is loaded on start; with no categories, the category row is hidden and
 * the default list is shown instead. Choosing a category reads its URLs from the BorderDao cache
 * in CachedTextureLoader, and an empty result leads to downloadTextures. Its
 * TextureResponseHandler stores the body in the shared responseJson field and then starts
 * TextureListTask, which parses it, caches each URL and fills the grid. textureUrls is the one
 * list each step refills and hands to textureAdapter.
 */
package com.hd.fashion;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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

import com.android.objects.MetaDataCategory;
import com.android.objects.TextureCategoryData;
import com.google.gson.Gson;
import com.hd.fashion.ad.ApiUrls;
import com.hd.fashion.aa.BorderDao;
import com.hd.fashion.ah.AppUtils;
import com.hd.fashion.ah.Logger;
import com.hd.fashion.ap.ProgressDrawable;
import com.hd.fashion.cj.TextureCategoryAdapter;
import com.hd.fashion.cj.TextureAdapter;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.reflect.TypeToken;
import cz.msebera.android.httpclient.Header;
import com.hd.fashion.ab.DialogHelper;
import com.hd.fashion.nameart.dpandstatus.R;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class TextureActivity extends LocalBaseActivity {
    private String tag = getClass().getSimpleName();
    /**
     * Backing list handed to textureAdapter.setData; each loader clears and refills it, so it
     * holds the entries of the category loaded last.
     */
    private ArrayList<String> textureUrls = new ArrayList<>();
    private TextureAdapter textureAdapter;
    private RecyclerView textureRecyclerView;

    /**
     * Shared across the download path: TextureResponseHandler writes it and TextureListTask reads
     * it, and onFailure sets it to null so an earlier body is not parsed again.
     */
    private String responseJson;
    private Type responseType;
    private MetaDataCategory metaData;
    /**
     * Cache of texture URLs keyed by category_id, written by TextureListTask and read by
     * CachedTextureLoader.
     */
    private BorderDao textureCache = new BorderDao(getActivityContext());

    private TextureCategoryAdapter categoryAdapter;
    private RecyclerView categoryRecyclerView;
    private ArrayList<TextureCategoryData> categories = new ArrayList<>();
    ImageLoader imageLoader;
    /**
     * Created lazily by showProgress and reused for every later show and hide.
     */
    private Dialog progressDialog10;
    /**
     * Only the latest client is kept, so downloadTextures and onDestroy can cancel its requests.
     */
    private AsyncHttpClient httpClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_texture);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Must run before the TextureAdapter is built below, because that adapter receives
        // imageLoader; moving this later would pass null.
        initImageLoader();
        // Fills categories before the category adapter receives the list and before the check
        // below picks what to show first.
        loadTextureCategories();

        categoryRecyclerView = findViewById(R.id.list_texture_category);
        categoryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivityContext(), RecyclerView.HORIZONTAL, false));
        categoryAdapter = new TextureCategoryAdapter(getActivityContext());
        categoryRecyclerView.setAdapter(categoryAdapter);
        categoryAdapter.setData(categories);
        categoryRecyclerView.setHasFixedSize(true);
        categoryAdapter.setOnItemClickListener(new TextureCategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // Runs on every category tap, before the tapped category is loaded.
                processAd();

                // The row view's tag holds its category; a null tag loads nothing.
                TextureCategoryData textureCategoryData = (TextureCategoryData) view.getTag();
                if (textureCategoryData != null) {
                    Logger.debug(tag, "textureCategoryData category_id:" + textureCategoryData.category_id);
                    Logger.debug(tag, "textureCategoryData category_name:" + textureCategoryData.category_name);
                    loadCategory(textureCategoryData);
                }
            }
        });


        textureRecyclerView = findViewById(R.id.list_texture);
        // Textures are laid out in a two-column grid.
        textureRecyclerView.setLayoutManager(new GridLayoutManager(getActivityContext(), 2));
        textureAdapter = new TextureAdapter(imageLoader);
        textureRecyclerView.setAdapter(textureAdapter);
        textureRecyclerView.setHasFixedSize(true);
        textureAdapter.setOnItemClickListener(new TextureAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // The tag carries the texture path or URL; a null or empty tag leaves the activity
                // open, otherwise the path goes back as "texture_path" with RESULT_OK and the
                // activity closes.
                String tag = (String) view.getTag();
                if (tag != null && tag.length() != 0) {
                    Intent intent = new Intent();
                    intent.putExtra("texture_path", tag);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        // With categories present, index 0 is the first metadata category, because
        // loadTextureCategories appends Default at the end; otherwise there is nothing to choose
        // from, so the row is hidden and the default textures are shown directly.
        if (categories.size() != 0) {
            categoryRecyclerView.setVisibility(View.VISIBLE);
            @SuppressLint("StaticFieldLeak") TextureCategoryData textureCategoryData = categories.get(0);
            loadCategory(textureCategoryData);
        } else {
            categoryRecyclerView.setVisibility(View.GONE);
            loadDefaultTextures();
        }

        ImageView ivClose = findViewById(R.id.img_cancel);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Ads are loaded only when a network is reported available.
        if (AppUtils.isNetworkAvailable(getActivityContext())) {
            loadNativeBannerAd();
            checkProcessAd();
        }
    }

    @Override
    public void onBackPressed() {
        // Lets the caller tell a back press from a selection, which returns RESULT_OK.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    private void initImageLoader() {
        try {
            // getInstance returns the library's shared loader; an exception is only logged and
            // leaves imageLoader null.
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Parses the "meta_data" preference as a MetaDataCategory and copies its texture categories
     * into categories. A synthetic "texture_default" category named Default is added last, and
     * only if at least one real category was found: two parsed categories give a list of three
     * with Default at index 2. A missing or empty preference adds nothing.
     */
    private void loadTextureCategories() {
        responseJson = AppUtils.getStringPref(getActivityContext(), "meta_data", "");
        if (responseJson != null && responseJson.length() > 0) {
            Logger.debug(tag, "response:" + responseJson);
            responseType = new TypeToken<MetaDataCategory>() {
            }.getType();
            metaData = new Gson().fromJson(responseJson, responseType);

            if (metaData != null) {
                if (metaData.texture_categoryDatas != null && !metaData.texture_categoryDatas.isEmpty()) {
                    Logger.debug(tag, "texture_categoryDatas:" + metaData.texture_categoryDatas.size());
                    categories.addAll(metaData.texture_categoryDatas);
                }
            }

            if (categories.size() > 0) {
                TextureCategoryData theTextureCategoryData = new TextureCategoryData();
                theTextureCategoryData.category_id = "texture_default";
                theTextureCategoryData.category_name = "Default";
                categories.add(theTextureCategoryData);
            }
        }
    }

    /**
     * Builds the default list: the bundled asset border_00.png always comes first, followed by the
     * metadata's textureDatas, so three metadata URLs give four entries. It parses the preference
     * again rather than reusing metaData.
     */
    private void loadDefaultTextures() {
        textureUrls.clear();
        textureUrls.add("assets://border_00.png");

        responseJson = AppUtils.getStringPref(getActivityContext(), "meta_data", "");
        if (responseJson != null && responseJson.length() > 0) {
            Logger.debug(tag, "response:" + responseJson);
            responseType = new TypeToken<MetaDataCategory>() {
            }.getType();
            metaData = new Gson().fromJson(responseJson, responseType);

            if (metaData != null) {
                if (metaData.textureDatas != null && !metaData.textureDatas.isEmpty()) {
                    Logger.debug(tag, "textureArrayList:" + metaData.textureDatas.size());
                    textureUrls.addAll(metaData.textureDatas);
                }
            }
        }
        textureAdapter.setData(textureUrls);
    }

    @SuppressLint("StaticFieldLeak")
    private class CachedTextureLoader extends AsyncTask<Void, Void, TextureCategoryData> {
        TextureCategoryData category;
        ArrayList<String> storedUrls = new ArrayList<>();

        CachedTextureLoader(TextureCategoryData category) {
            this.category = category;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        @Override
        protected TextureCategoryData doInBackground(Void... voids) {
            try {
                // Read into the task's own list, which onPostExecute moves into textureUrls on the
                // main thread; if the lookup throws, the list stays empty and a download follows.
                storedUrls.addAll(textureCache.getTextures(category.category_id));
            } catch (Exception e) {
                Logger.logException(e);
            }
            // Returns the category it was given, so onPostExecute can pass it on to
            // downloadTextures.
            return category;
        }

        @Override
        protected void onPostExecute(TextureCategoryData textureCategoryData) {
            super.onPostExecute(textureCategoryData);
            showProgress(false);
            textureUrls.clear();
            textureUrls.addAll(storedUrls);
            // An empty cache, including one whose read threw, triggers the network request.
            if (textureUrls.size() > 0) {
                textureAdapter.setData(textureUrls);
            } else {
                downloadTextures(textureCategoryData);
            }
        }

    }

    /**
     * Sends the "texture_default" id, compared ignoring case, to the default list and every other
     * category through the cache-then-download path. A null category_id throws inside the try and
     * is only printed.
     */
    private void loadCategory(TextureCategoryData textureCategoryData) {
        try {
            if (textureCategoryData.category_id.equalsIgnoreCase("texture_default")) {
                loadDefaultTextures();
            } else {
                // Emptied before the asynchronous load; CachedTextureLoader refills it on the main
                // thread.
                textureUrls.clear();

                @SuppressLint("StaticFieldLeak") CachedTextureLoader textureExtractor = new CachedTextureLoader(textureCategoryData);
                textureExtractor.execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows or hides one shared, non-cancelable loading dialog. On first use its window gets a
     * transparent background, the loading text and a ProgressDrawable spinner; later calls show it
     * only if it is not already showing. Hiding before the first show does nothing, and errors are
     * only logged.
     */
    private void showProgress(boolean show) {
        try {
            if (show) {
                if (progressDialog10 == null) {
                    progressDialog10 = new Dialog(getActivityContext());
                    progressDialog10.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog10.setContentView(R.layout.custom_dialog_progress);
                    progressDialog10.setCancelable(false);

                    Window dialogWindow = progressDialog10.getWindow();
                    if (dialogWindow != null) {
                        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                        TextView textView = dialogWindow.findViewById(R.id.txt_message);
                        textView.setText(getString(R.string.loading));

                        ProgressBar progressBar = dialogWindow.findViewById(R.id.custom_progress);
                        Drawable drawable = new ProgressDrawable();
                        progressBar.setIndeterminateDrawable(drawable);
                    }
                }

                if (!progressDialog10.isShowing()) {
                    progressDialog10.show();
                }
            } else {
                if (progressDialog10 != null) {
                    // cancel dismisses the dialog, but the instance stays in progressDialog10 for
                    // reuse.
                    progressDialog10.cancel();
                    progressDialog10.hide();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Handles the texture-list POST for one category. Its onFinish runs after onSuccess or
     * onFailure and starts TextureListTask in both cases.
     */
    private class TextureResponseHandler extends AsyncHttpResponseHandler {
        TextureCategoryData category;

        TextureResponseHandler(TextureCategoryData category) {
            this.category = category;
        }

        @Override
        public void onStart() {
            super.onStart();
            showProgress(true);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            try {
                // The body is kept in the shared responseJson field, where TextureListTask reads
                // it once this handler's onFinish() starts that task.
                responseJson = new String(response, "UTF-8");
                if (responseJson.length() > 0)
                    Logger.debug(tag, "TextureResponceHandler response:" + responseJson);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            @SuppressLint("StaticFieldLeak") TextureListTask textureTask = new TextureListTask(category);
            textureTask.execute();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            try {
                Logger.debug(tag, "error:" + e.getMessage());
                // No body: TextureListTask must not parse the previous category's response again.
                responseJson = null;
                // The TextureListTask started from onFinish shows the dialog again and hides it
                // when done.
                showProgress(false);
            } catch (Exception err) {
                Logger.logException(err);
            }
        }
    }

    /**
     * Requests the URL list for a category. The id sent is dir_path followed by category_id when
     * dir_path is non-empty, so "frames/" and "12" give "frames/12"; otherwise it is category_id
     * alone.
     */
    private void downloadTextures(TextureCategoryData category) {
        if (AppUtils.isNetworkAvailable(getActivityContext())) {
            try {
                String uniqueId = "";
                if (category.dir_path != null && category.dir_path.length() != 0)
                    uniqueId = category.dir_path + category.category_id;
                else
                    uniqueId = category.category_id;

                RequestParams requestParams = ApiUrls.buildImagesListParams(uniqueId);
                // The previous client's requests are cancelled before it is replaced, so the
                // activity holds one AsyncHttpClient at a time.
                if (httpClient != null) httpClient.cancelRequests(getActivityContext(), true);

                // The first argument turns on the library's handling of NoHttpResponseException;
                // 80 and 443 are the HTTP and HTTPS ports.
                httpClient = new AsyncHttpClient(true, 80, 443);
                AppUtils.configureHttpClient(getActivityContext(), httpClient, true);

                httpClient.post(getActivityContext(), ApiUrls.getImagesListUrl(), requestParams, new TextureResponseHandler(category));
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            // When AppUtils.isNetworkAvailable returns false, only a connection alert is shown and
            // no request is made.
            DialogHelper.showAlert(getActivityContext(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class TextureListTask extends AsyncTask<Void, Void, Void> {
        TextureCategoryData category;
        ArrayList<String> downloadedUrls = new ArrayList<>();

        TextureListTask(TextureCategoryData category) {
            this.category = category;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // After a failed request responseJson is null, so nothing is parsed or cached.
                if (responseJson != null && responseJson.length() > 0) {
                    Logger.debug(tag, "response:" + responseJson);
                    responseType = new TypeToken<ArrayList<String>>() {
                    }.getType();
                    // A body of ["a.png","b.png"] gives two URLs, so the cache gets two rows and
                    // the grid gets two entries.
                    ArrayList<String> textureArrayList = new Gson().fromJson(responseJson, responseType);

                    if (textureArrayList != null && !textureArrayList.isEmpty()) {
                        Logger.debug(tag, "textureArrayList:" + textureArrayList.size());
                        for (int t = 0; t < textureArrayList.size(); t++) {
                            // Each URL is stored under its category_id, so the next time this
                            // category is chosen CachedTextureLoader finds it in the cache and makes no
                            // request.
                            textureCache.insertTexture(category.category_id, textureArrayList.get(t));
                            downloadedUrls.add(textureArrayList.get(t));
                        }
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void voids) {
            super.onPostExecute(voids);
            showProgress(false);
            // textureUrls is changed on the main thread only, and only when URLs were parsed.
            if (downloadedUrls.size() > 0) {
                textureUrls.clear();
                textureUrls.addAll(downloadedUrls);
            }
            // When nothing was parsed, textureUrls is still empty from CachedTextureLoader, so
            // setData is not called.
            if (textureUrls.size() > 0) {
                textureAdapter.setData(textureUrls);
            }
        }
    }

    /**
     * Hides the dialog, cancels any request in progress and drops data and adapters before the
     * superclass call; a failure is printed and destruction still continues.
     */
    @Override
    public void onDestroy() {
        try {
            showProgress(false);
            if (httpClient != null) httpClient.cancelRequests(getActivityContext(), true);
            responseJson = null;
            responseType = null;
            metaData = null;

            textureUrls.clear();
            categories.clear();

            categoryAdapter.clear();
            categoryRecyclerView.removeAllViewsInLayout();
            categoryRecyclerView.setAdapter(null);

            textureAdapter.clear();
            textureRecyclerView.removeAllViewsInLayout();
            textureRecyclerView.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
