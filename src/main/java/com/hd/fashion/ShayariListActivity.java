/*
 * Shows a list of shayari for one category, first from the local store and then page by page from
 * the server, and lets the user share, copy, favourite or pick an item. onCreate wires up the list
 * and calls reloadShayaris, which runs LoadShayarisTask to read the local store into shayariList
 * and set the paging flag. Scrolling near the end calls loadNextPage, which posts a request whose
 * body ShayariResponseHandler keeps in responseJson. ParseShayariResponseTask then parses it,
 * stores new items locally, appends them to shayariList and sets the paging flag again. The
 * loadMoreEnabled flag lets only one request run at a time, since loadNextPage clears it and only
 * the parse step sets it again.
 */
package com.hd.fashion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.objects.ShayariData;
import com.android.objects.ShayariDataList;
import com.hd.fashion.adapter.ShayariAdapter;
import com.hd.fashion.ad.ApiUrls;
import com.hd.fashion.aa.BorderDao;
import cz.msebera.android.httpclient.Header;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.google.gson.reflect.TypeToken;
import com.hd.fashion.ah.AppLinkHelper;
import com.hd.fashion.ah.AppUtils;
import com.hd.fashion.ah.Logger;
import com.hd.fashion.utils.RecyclerScrollInfo;
import com.hd.fashion.ah.RequestCodes;
import com.hd.fashion.ah.ShareCallback;
import com.hd.fashion.ap.ProgressDrawable;
import com.hd.fashion.nameart.dpandstatus.R;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ShayariListActivity extends LocalBaseActivity {

    /**
     * Asks for the next page when the visible part of the list comes within five items of the end,
     * but only while paging is enabled.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // load the next page once the list is close to its end
            RecyclerScrollInfo recyclerScrollInfo = RecyclerScrollInfo.from(recyclerView);
            int visibleItemCount = recyclerView.getChildCount();
            int totalItemCount = recyclerScrollInfo.getItemCount();
            int firstVisibleIndex = recyclerScrollInfo.findFirstVisibleItemPosition();
            boolean reachedToEnd = false;
            // With 8 children, first visible index 12 and 25 items in total, 8 + 12 = 20 >= 25 - 5,
            // so the end counts as reached.
            if (visibleItemCount + firstVisibleIndex >= totalItemCount - 5) {
                reachedToEnd = true;
            }
            // onScrolled fires many times during one fling, and loadNextPage clears the flag
            // before it posts, so only the first call in that stretch starts a request.
            if (reachedToEnd && isLoadMoreEnabled()) {
                loadNextPage();
            }
        }
    };
    /**
     * Comes from the "category_id" extra; the value "-999" makes the screen show locally stored
     * favourites with no server paging.
     */
    private String categoryId;
    /**
     * Falls back to "17" when the "parent_id" extra is absent; with categoryId it picks the cached
     * rows in the local store.
     */
    private String parentId;
    private String TAG = getClass().getSimpleName();
    /**
     * Local store used both for favourites and for shayari cached per category and parent.
     */
    private BorderDao favouriteStore = new BorderDao(getActivityContext());
    private RecyclerView recyclerView;
    private ShayariAdapter adapter;
    private TextView emptyMessageView;

    /**
     * ShayariResponseHandler writes responseJson and ParseShayariResponseTask the others. onDestroy
     * sets them back to null.
     */
    private String responseJson;
    private Type responseType;
    private ShayariDataList responseData;
    /**
     * Story ids of favourites, filled from the store on load and kept in step when the favourite
     * button is toggled, so items in new pages get is_favourite set.
     */
    private ArrayList<String> favouriteIds = new ArrayList<String>();
    /**
     * Story ids already in the local store. It keeps a page from inserting a shayari twice, but
     * items from a page are still added to shayariList whether or not their id is here.
     */
    private ArrayList<String> loadedIds = new ArrayList<String>();
    /**
     * The list the adapter shows, passed whole to adapter.setItems by showShayaris.
     */
    private ArrayList<ShayariData> shayariList = new ArrayList<ShayariData>();

    /**
     * Read and written through enableLoadMore, disableLoadMore and
     * isLoadMoreEnabled. True means another page may be requested.
     */
    private boolean loadMoreEnabled = false;

    /**
     * Progress dialog, built on first use and reused by showProgress.
     */
    private Dialog progressDialog7;
    /**
     * A new client is built for each page, and any requests from the previous one are cancelled
     * first.
     */
    private AsyncHttpClient httpClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shayari_list);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Each extra is read only when the intent, its extras and the key are all present.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("parent_id")) {
            this.parentId = getIntent().getExtras().getString("parent_id");
        } else {
            this.parentId = "17";
        }

        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("category_id")) {
            categoryId = getIntent().getExtras().getString("category_id");
        } else {
            // finish() only schedules the close, so the rest of onCreate still runs with
            // categoryId null; the later null checks on categoryId depend on this.
            finish();
        }

        Logger.debug(TAG, "parent_id:" + parentId);
        Logger.debug(TAG, "category_id:" + categoryId);

        // Besides showing the empty-list message, this view is used in the click handler to turn a
        // shayari's HTML title into plain text, by setText(Html.fromHtml(...)) and then
        // getText().toString().
        emptyMessageView = (TextView) findViewById(R.id.imgNoMedia);
        emptyMessageView.setVisibility(View.GONE);
        recyclerView = (RecyclerView) findViewById(R.id.list_shayari);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivityContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addOnScrollListener(scrollListener);

        adapter = new ShayariAdapter(getActivityContext());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new ShayariAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // The adapter puts the ShayariData on the clicked view's tag; clicks with no tag
                // do nothing.
                final ShayariData shayariData = (ShayariData) view.getTag();
                if (shayariData != null) {
                    // Each button id below takes its own branch; share, copy and pick all first
                    // reduce the HTML title to plain text.
                    if (view.getId() == R.id.img_share) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // The API N overload with FROM_HTML_MODE_LEGACY replaces the
                            // one-argument fromHtml used on older versions.
                            emptyMessageView.setText(Html.fromHtml(shayariData.title, Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            emptyMessageView.setText(Html.fromHtml(shayariData.title));
                        }
                        shareShayari(emptyMessageView.getText().toString(), "");
                        return;
                    } else if (view.getId() == R.id.img_share_whatup) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            emptyMessageView.setText(Html.fromHtml(shayariData.title, Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            emptyMessageView.setText(Html.fromHtml(shayariData.title));
                        }
                        // for whatsapp
                        boolean b = AppUtils.isAppInstalled(getActivityContext(), "com.whatsapp");
                        if (b) {
                            shareShayari(emptyMessageView.getText().toString(), "com.whatsapp");
                        } else {
                            permissionHelper.showMessage(getActivityContext(), getString(R.string.msg_install_application_first));
                        }
                        return;
                    } else if (view.getId() == R.id.img_edit_shayari) {
                        // Returns the plain text to the calling activity as the "shayari_path"
                        // extra with RESULT_OK and closes this screen.
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                emptyMessageView.setText(Html.fromHtml(shayariData.title, Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                emptyMessageView.setText(Html.fromHtml(shayariData.title));
                            }
                            Intent intent = new Intent();
                            intent.putExtra("shayari_path", emptyMessageView.getText().toString());
                            setResult(RESULT_OK, intent);
                            finish();
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    } else if (view.getId() == R.id.img_favourite) {
                        // Toggles the favourite: the store decides the current state, then the
                        // item flag, the store and favouriteIds are all changed to the opposite.
                        if (favouriteStore.isFavourite(shayariData)) {
                            shayariData.is_favourite = false;
                            favouriteStore.removeFavourite(shayariData);
                            if (favouriteIds.size() > 0 && favouriteIds.contains(shayariData.story_id)) {
                                favouriteIds.remove(shayariData.story_id);
                            }
                        } else {
                            shayariData.is_favourite = true;
                            favouriteStore.addFavourite(shayariData);
                            if (!favouriteIds.contains(shayariData.story_id)) {
                                favouriteIds.add(shayariData.story_id);
                            }
                        }
                        // Updates the backing list and the adapter at the same position so the
                        // favourite icon redraws without reloading the whole list.
                        shayariList.set(position, shayariData);
                        adapter.updateItem(position, shayariData);
                    } else if (view.getId() == R.id.img_copy_to_clipboard) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            emptyMessageView.setText(Html.fromHtml(shayariData.title, Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            emptyMessageView.setText(Html.fromHtml(shayariData.title));
                        }
                        try {
                            // A null clipboard service is skipped, but the toast still shows.
                            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(getActivityContext().CLIPBOARD_SERVICE);
                            ClipData clipData = ClipData.newPlainText("text", emptyMessageView.getText().toString());
                            if (clipboardManager != null) {
                                clipboardManager.setPrimaryClip(clipData);
                            }
                            Toast.makeText(getApplicationContext(), "Text copied to clipboard.\nPlease use Long Press to paste it any where you want.", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    } else if (view.getId() == R.id.lay_my_shayari) {
                        // Same result as the edit button: the plain text goes back as
                        // "shayari_path" and the screen closes.
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                emptyMessageView.setText(Html.fromHtml(shayariData.title, Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                emptyMessageView.setText(Html.fromHtml(shayariData.title));
                            }
                            Intent intent = new Intent();
                            intent.putExtra("shayari_path", emptyMessageView.getText().toString());
                            setResult(RESULT_OK, intent);
                            finish();
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }
            }
        });

        // Ads are requested only when a network is available at creation time.
        if (AppUtils.isNetworkAvailable(getActivityContext())) {
            loadNativeBannerAd();
            checkProcessAd();
        }

        // "-999" is the favourites category
        if (categoryId != null && categoryId.equalsIgnoreCase("-999")) {
            emptyMessageView.setText(getString(R.string.no_favourite_data));
        } else {
            emptyMessageView.setText(getString(R.string.no_data_found));
        }

        // check to load list of data
        reloadShayaris();
    }

    /**
     * Clears the shown list and reloads it in the background; the adapter keeps its old items
     * until showShayaris runs in onPostExecute.
     */
    public void reloadShayaris() {
        try {
            shayariList.clear();
            new LoadShayarisTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the list to the application object; if the application context is not MyApplication,
     * the cast fails and the error is only logged.
     */
    public void storeShayaris(final Context context, final ArrayList<ShayariData> shayaris) {
        try {
            final MyApplication myApplication = (MyApplication) context.getApplicationContext();
            myApplication.setShayariList(shayaris);
        } catch (final Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Refills shayariList from the list the application object returns, so after storeShayaris the
     * screen shows what the application holds.
     */
    public void restoreShayaris(final Context context) {
        try {
            final MyApplication myApplication = (MyApplication) context.getApplicationContext();
            shayariList.clear();
            shayariList.addAll(myApplication.getShayariList());
        } catch (final Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Shows the empty message only when the list is empty, and always passes the list to the
     * adapter, so an empty list also clears what is shown.
     */
    private void showShayaris() {
        try {
            if (shayariList != null && shayariList.size() > 0) {
                if (emptyMessageView.getVisibility() == View.VISIBLE) {
                    emptyMessageView.setVisibility(View.GONE);
                }
            } else {
                if (emptyMessageView.getVisibility() == View.GONE) {
                    emptyMessageView.setVisibility(View.VISIBLE);
                }
            }
            adapter.setItems(shayariList);
        } catch (final Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Needs a network; otherwise an alert is shown and nothing is shared. The text gets " From:\n"
     * and the app's share link added, so "abc" becomes "abc From:\n" followed by the link.
     */
    public void shareShayari(final String shareText, final String packageName) {
        if (!AppUtils.isNetworkAvailable(getActivityContext())) {
            permissionHelper.showAlert(getActivityContext(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
            return;
        }
        String newText = shareText + " From:\n" + AppLinkHelper.shareLink;
        shareWithApp(getActivityContext(), newText, packageName);
    }

    public void shareWithApp(final Activity activity, final String shareText, final String packageName) {
        // The share starts only when the ad callback reports back, and its isProcessed value is
        // ignored.
        processAdWithCallback(new ShareCallback() {
            @Override
            public void onResult(boolean isProcessed) {
                try {
                    // For any non-null package other than WhatsApp, including the empty string
                    // used for the plain share button, a default caption is copied to the
                    // clipboard first.
                    if (packageName != null && !packageName.equalsIgnoreCase("com.whatsapp")) {
                        final ClipboardManager clipBoard = (ClipboardManager) activity.getSystemService(CLIPBOARD_SERVICE);
                        final ClipData clip = ClipData.newPlainText(activity.getString(R.string.app_name),
                                AppLinkHelper.formatShareText(activity.getString(R.string.default_share_text)));
                        assert clipBoard != null;
                        clipBoard.setPrimaryClip(clip);
                        Toast.makeText(activity, "Caption copied to clipboard.\nPlease use Long Press to paste it when you share.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }

                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
                    intent.putExtra(Intent.EXTRA_TEXT, shareText);
                    // A non-empty package sends the intent straight to that app; an empty or null
                    // one opens the system chooser. Both use SHARE_REQUEST so the result comes
                    // back to this activity.
                    if (packageName != null && packageName.length() != 0) {
                        intent.setPackage(packageName);
                        startActivityForResult(intent, RequestCodes.SHARE_REQUEST);
                        return;
                    } else {
                        startActivityForResult(Intent.createChooser(intent, "Share On..."), RequestCodes.SHARE_REQUEST);
                        return;
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }

            }
        });
    }

    /**
     * The dialog is built once and reused, is not cancelable, and has a transparent window with a
     * custom spinner. Calls with true while it is already showing do nothing.
     */
    private void showProgress(boolean show) {
        try {
            if (show) {
                if (progressDialog7 == null) {
                    progressDialog7 = new Dialog(getActivityContext());
                    progressDialog7.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog7.setContentView(R.layout.custom_dialog_progress);
                    progressDialog7.setCancelable(false);
                    Window window = progressDialog7.getWindow();
                    if (window != null) {
                        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
                        window.setBackgroundDrawable(colorDrawable);
                        ((TextView) window.findViewById(R.id.txt_message)).setText(getString(R.string.loading));
                        ((ProgressBar) window.findViewById(R.id.custom_progress)).setIndeterminateDrawable(new ProgressDrawable());
                    }
                }
                if (!progressDialog7.isShowing()) {
                    progressDialog7.show();
                }
            } else {
                if (progressDialog7 != null) {
                    // Hiding only applies when the dialog was built, so calling it with false
                    // early, as onDestroy may, is harmless.
                    progressDialog7.cancel();
                    progressDialog7.hide();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void enableLoadMore() {
        loadMoreEnabled = true;
    }

    public void disableLoadMore() {
        loadMoreEnabled = false;
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    /**
     * The page offset is the adapter's current item count, so with 20 items shown the request asks
     * for offset "20". The flag is cleared before the post so scrolling can't start a second
     * request, and so ShayariResponseHandler.onFinish goes on to parse.
     */
    private void loadNextPage() {
        if (AppUtils.isNetworkAvailable(getActivityContext())) {
            try {
                RequestParams requestParams = ApiUrls.buildShayariParams(getActivityContext(), categoryId, String.valueOf(adapter.getItemCount()));
                disableLoadMore();
                if (httpClient != null) {
                    httpClient.cancelRequests(getActivityContext(), true);
                }
                // Uses port 80 for http and 443 for https; AppUtils then sets up the client before
                // the post.
                httpClient = new AsyncHttpClient(true, 80, 443);
                AppUtils.configureHttpClient(getActivityContext(), httpClient, true);
                httpClient.post(getActivityContext(), ApiUrls.getShayariUrl(), requestParams, new ShayariResponseHandler());
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            permissionHelper.showAlert(getActivityContext(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
        }
    }

    /**
     * Hides the dialog and cancels requests first, so no late callback writes to the cleared
     * response fields or to the adapter once it is cleared and detached.
     */
    @Override
    public void onDestroy() {
        try {
            showProgress(false);
            if (httpClient != null) {
                httpClient.cancelRequests(getActivityContext(), true);
            }
            responseJson = null;
            responseType = null;
            responseData = null;
            adapter.clear();
            recyclerView.removeAllViewsInLayout();
            recyclerView.setAdapter(null);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadShayarisTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        @Override
        protected Boolean doInBackground(final Void... param) {
            try {
                boolean loadMore = true;
                // Favourite ids are read first so the loop below can mark cached items as
                // favourites.
                favouriteIds.addAll(favouriteStore.getFavouriteIds());
                Logger.debug(TAG, "shayariDataFavouriteIdsArrayList size:" + favouriteIds.size());
                // The favourites category shows every stored favourite; any other category shows
                // the rows cached for this category and parent.
                if (categoryId != null && categoryId.equalsIgnoreCase("-999")) {
                    shayariList.addAll(favouriteStore.getFavourites());
                    for (int i = 0; i < shayariList.size(); i++) {
                        loadedIds.add(shayariList.get(i).story_id);
                    }
                } else {
                    shayariList.addAll(favouriteStore.getShayaris(categoryId, parentId));
                    Logger.debug(TAG, "shayariDatas:" + shayariList.size());
                    if (shayariList.size() > 0) {
                        for (int i = 0; i < shayariList.size(); i++) {
                            loadedIds.add(shayariList.get(i).story_id);
                            if (favouriteIds.size() > 0 && favouriteIds.contains(shayariList.get(i).story_id)) {
                                shayariList.get(i).is_favourite = true;
                            }
                        }
                    }
                }
                // Goes through the application object and back into shayariList before the result
                // is returned.
                storeShayaris(getActivityContext(), shayariList);
                restoreShayaris(getActivityContext());
                // The favourites list never pages, because it comes whole from the local store.
                if (categoryId != null && categoryId.equalsIgnoreCase("-999")) {
                    loadMore = false;
                }
                return loadMore;
            } catch (final Exception e) {
                Logger.logException(e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);
            showProgress(false);
            try {
                if (categoryId != null && categoryId.equalsIgnoreCase("-999")) {
                    showShayaris();
                    disableLoadMore();
                } else {
                    // With cached items the list shows at once. With none, the first page comes
                    // from the server, at the adapter's current count as its offset.
                    if (shayariList.size() > 0) {
                        showShayaris();
                        // The paging flag is set on a later main-thread turn, after the list
                        // update from showShayaris.
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!result) {
                                    disableLoadMore();
                                } else {
                                    enableLoadMore();
                                }
                            }
                        });
                    } else {
                        loadNextPage();
                    }
                }
            } catch (final Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Receives one page from the server. onSuccess only keeps the body, and parsing starts in
     * onFinish. onFailure drops the previous body and hides the progress dialog.
     */
    private class ShayariResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            super.onStart();
            // Shows the dialog while the request runs; ParseShayariResponseTask or onFailure hides
            // it.
            showProgress(true);
        }

        @Override
        public void onSuccess(final int statusCode, final Header[] headers, final byte[] response) {
            try {
                // The body is decoded as UTF-8; an empty body is kept but not logged, and the
                // parse task then treats it as the end of paging.
                responseJson = new String(response, "UTF-8");
                if (responseJson.length() > 0) {
                    Logger.debug(TAG, "ShayariResponceHandler response:" + responseJson);
                }
            } catch (final Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            Logger.debug(TAG, "onFinish:Call");
            // Parses only when paging is off, as loadNextPage leaves it; if the flag is on again
            // by now, the dialog is just hidden and this body is not parsed.
            if (!isLoadMoreEnabled()) {
                new ParseShayariResponseTask().execute();
            } else {
                showProgress(false);
            }
        }

        @Override
        public void onFailure(final int statusCode, final Header[] headers, final byte[] errorResponse, final Throwable e) {
            try {
                Logger.debug(TAG, "error:" + e.getMessage());
                // No body: onFinish's parse task must not append the previous page again.
                responseJson = null;
                showProgress(false);
            } catch (final Exception ex) {
                Logger.logException(ex);
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class ParseShayariResponseTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Logger.debug(TAG, "onPreExecute:Call");
            showProgress(true);
        }

        @Override
        protected Boolean doInBackground(final Void... param) {
            try {
                boolean loadMore = true;
                // A null or empty body stops paging and adds nothing.
                if (responseJson != null && responseJson.length() > 0) {
                    // The TypeToken gives Gson the ShayariDataList type to build from the JSON.
                    responseType = new TypeToken<ShayariDataList>() {
                    }.getType();
                    responseData = new com.google.gson.Gson().fromJson(responseJson, responseType);
                    // Status 0 means no more data, so paging stops and the list stays the same.
                    if (responseData != null && responseData.statuscode == 0) {
                        loadMore = false;
                    } else if (responseData != null && responseData.statuscode == 1 && responseData.shayariDatas != null && !responseData.shayariDatas.isEmpty()) {
                        for (int i = 0; i < responseData.shayariDatas.size(); i++) {
                            // Only ids not yet stored are inserted into the local cache, so the
                            // same page fetched twice creates no duplicate rows.
                            if (!loadedIds.contains(responseData.shayariDatas.get(i).story_id)) {
                                favouriteStore.insertShayari(responseData.shayariDatas.get(i), categoryId, parentId);
                                loadedIds.add(responseData.shayariDatas.get(i).story_id);
                            }

                            if (favouriteIds.size() > 0 && favouriteIds.contains(responseData.shayariDatas.get(i).story_id)) {
                                responseData.shayariDatas.get(i).is_favourite = true;
                            }

                            // Every item of the page is appended to the shown list, whether or not
                            // its id was already loaded.
                            shayariList.add(responseData.shayariDatas.get(i));
                        }
                        storeShayaris(getActivityContext(), shayariList);
                        restoreShayaris(getActivityContext());
                        // Pages are taken to hold 20 items: a page of 15 shows the server ran out,
                        // so paging stops, while a full page of 20 keeps it on.
                        if (responseData.shayariDatas.size() < 20) {
                            loadMore = false;
                        }
                    } else {
                        loadMore = false;
                    }
                } else {
                    loadMore = false;
                }
                return loadMore;
            } catch (final Exception e) {
                Logger.logException(e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);
            showProgress(false);
            // showShayaris runs even when nothing was added, so a failed or empty first page shows
            // the empty message.
            showShayaris();
            // As in LoadShayarisTask, the flag is set on a later main-thread turn, after the list
            // update has been queued.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (!result) {
                        disableLoadMore();
                    } else {
                        enableLoadMore();
                    }
                }
            });
        }
    }
}
