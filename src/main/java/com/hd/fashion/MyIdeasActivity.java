/*
 * Picks a source from the category id. The favourites id reads stored paths from a local store;
 * any other id posts a list request and parses the answer as a JSON array of strings. Both sources
 * fill the shared ideaPaths list, and showIdeas hands that list to a two-column grid and shows or
 * hides the empty text. The request's start and finish drive a reusable progress dialog, and
 * finish runs after both success and failure, so the grid is refreshed either way. Long presses
 * are added to cells as they attach and look up their path by adapter position.
 */
package com.hd.fashion;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hd.fashion.aa.BorderDao;
import com.hd.fashion.ab.DialogHelper;
import com.hd.fashion.ad.ApiUrls;
import com.hd.fashion.ah.AppUtils;
import com.hd.fashion.ah.Logger;
import com.hd.fashion.ap.ProgressDrawable;
import com.hd.fashion.cj.StickerAdapter;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import cz.msebera.android.httpclient.Header;
import com.hd.fashion.nameart.dpandstatus.R;

import java.util.ArrayList;

/**
 * Shows the pictures of ideas in one category, fetched from the API, or the favourite ideas for
 * category "-999". A long press toggles a picture's favourite mark. A tap returns the picture as
 * both "image_path" and "crop_path" with RESULT_OK. Back cancels.
 */
public class MyIdeasActivity extends LocalBaseActivity {

    /**
     * This sentinel category id switches the screen from the server list to the local favourites.
     */
    private static final String FAVOURITES_ID = "-999";

    // Tags to debug log
    private String logTag = this.getClass().getSimpleName();

    private RecyclerView ideasList;
    private StickerAdapter ideasAdapter;
    private TextView noMediaView;
    private Dialog progressDialog;
    /**
     * The client is kept so that a repeated request, or onDestroy, can cancel the one still
     * running.
     */
    private AsyncHttpClient httpClient;
    private String categoryId;

    /**
     * This initializer runs while the object is constructed, before onCreate.
     */
    private BorderDao ideasStore = new BorderDao(getActivityContext());
    /**
     * The list is cleared and refilled but never replaced, so the long-press lookup always reads
     * the current contents by position.
     */
    private ArrayList<String> ideaPaths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_ideas);
        // Hides the ActionBar
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        categoryId = getIntent().getStringExtra("category_id");
        Logger.debug(logTag, "category_id:" + categoryId);

        noMediaView = findViewById(R.id.txt_no_ideas);
        ideasList = findViewById(R.id.list_my_ideas);
        // Two columns; setHasFixedSize below tells the list that its own size does not change with
        // its contents.
        ideasList.setLayoutManager(new GridLayoutManager(getActivityContext(), 2));
        ideasAdapter = new StickerAdapter(ImageLoader.getInstance());
        ideasList.setAdapter(ideasAdapter);
        ideasList.setHasFixedSize(true);

        ideasAdapter.setOnItemClickListener(new StickerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // The cell's tag carries the picture path
                String imagePath = (String) view.getTag();
                // An empty or missing tag returns nothing and keeps the screen open. When a path
                // is returned, both extras carry the same path.
                if (imagePath != null && imagePath.length() != 0) {
                    Logger.debug(logTag, "image_path::" + imagePath);
                    Intent intent = new Intent();
                    intent.putExtra("image_path", imagePath);
                    intent.putExtra("crop_path", imagePath);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        // The adapter has no long-press callback, so each cell gets one as it is attached.
        ideasList.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The position is checked against ideaPaths because a cell being removed
                        // reports NO_POSITION, and a stale position may lie past the end of the
                        // list after a reload.
                        int position = ideasList.getChildAdapterPosition(v);
                        if (position != RecyclerView.NO_POSITION && position < ideaPaths.size()) {
                            toggleFavourite(ideaPaths.get(position));
                        }
                        return true;
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // The listener is cleared on detach; a recycled cell gets a new one when it is
                // attached again.
                view.setOnLongClickListener(null);
            }
        });

        // Favourites are read at once, while the server list fills the grid later, in onFinish.
        if (FAVOURITES_ID.equals(categoryId)) {
            loadFavourites();
        } else {
            downloadIdeas();
        }

        // Only when network is available
        if (AppUtils.isNetworkAvailable(getActivityContext())) {
            loadBannerAd();
            checkProcessAd();
        }
    }

    private void loadFavourites() {
        try {
            // If the store throws, the list stays cleared and the empty text is shown.
            ideaPaths.clear();
            ideaPaths.addAll(ideasStore.getFavouriteIdeas());
        } catch (Exception e) {
            Logger.logException(e);
        }
        showIdeas();
    }

    /**
     * Marks the picture as favourite, or clears the mark. In the favourites list the grid is
     * reloaded, so a cleared picture leaves it.
     */
    private void toggleFavourite(String imagePath) {
        try {
            // The store's current mark decides between add and remove, so a second long press
            // undoes the first.
            if (ideasStore.isFavouriteIdea(imagePath)) {
                ideasStore.removeFavouriteIdea(imagePath);
                Toast.makeText(getActivityContext(), getString(R.string.msg_favourite_removed), Toast.LENGTH_SHORT).show();
            } else {
                ideasStore.addFavouriteIdea(imagePath);
                Toast.makeText(getActivityContext(), getString(R.string.msg_favourite_added), Toast.LENGTH_SHORT).show();
            }
            // In a server category the list is left as it is; only the stored mark changes.
            if (FAVOURITES_ID.equals(categoryId)) {
                loadFavourites();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Requests the category's picture URLs. Without network only the connection alert is shown.
     */
    private void downloadIdeas() {
        if (AppUtils.isNetworkAvailable(getActivityContext())) {
            try {
                // Any earlier request is cancelled first, so an older answer cannot overwrite the
                // list after a newer one.
                if (httpClient != null) {
                    httpClient.cancelRequests(getActivityContext(), true);
                }
                httpClient = new AsyncHttpClient(true, 80, 443);
                AppUtils.configureHttpClient(getActivityContext(), httpClient, true);
                // The category id is sent as the folder "ideas/<id>"; id 7, for example, becomes
                // "ideas/7".
                httpClient.post(getActivityContext(), ApiUrls.getImagesListUrl(), ApiUrls.buildImagesListParams("ideas/" + categoryId), new IdeasResponseHandler());
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            // Offline, the grid is still refreshed, so the empty text shows behind the alert.
            showIdeas();
            DialogHelper.showAlert(getActivityContext(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
        }
    }

    private class IdeasResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onStart() {
            super.onStart();
            showProgress(true);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // A null body, a body that is not a JSON string array, or a decoding error throws
                // before the list is cleared; the exception is only logged, and the previous list
                // stays.
                String response = new String(responseBody, "UTF-8");
                Logger.debug(logTag, "IdeasResponseHandler response:" + response);
                ArrayList<String> paths = new Gson().fromJson(response, new TypeToken<ArrayList<String>>() {
                }.getType());
                ideaPaths.clear();
                // Gson returns null for an empty body, and that leaves the list empty instead of
                // failing.
                if (paths != null) {
                    ideaPaths.addAll(paths);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // This is only logged. onFinish still runs and shows whatever ideaPaths holds, which
            // is empty unless an earlier load filled it.
            Logger.debug(logTag, "error:" + error.getMessage());
        }

        @Override
        public void onFinish() {
            // onFinish follows both onSuccess and onFailure, so the dialog is hidden and the grid
            // refreshed once per request either way.
            super.onFinish();
            showProgress(false);
            showIdeas();
        }
    }

    /**
     * Hands the pictures to the grid, and shows the empty text when there are none.
     */
    private void showIdeas() {
        if (ideaPaths.size() > 0) {
            noMediaView.setVisibility(View.GONE);
        } else {
            // The empty message depends on the source: a favourites list with no marks gets its
            // own text.
            noMediaView.setText(FAVOURITES_ID.equals(categoryId) ? R.string.no_favourite_data : R.string.no_data_found);
            noMediaView.setVisibility(View.VISIBLE);
        }
        ideasAdapter.setData(ideaPaths);
    }

    /**
     * The dialog is built once and reused. Showing it again while it is already visible does
     * nothing.
     */
    private void showProgress(boolean show) {
        try {
            if (show) {
                // The dialog is built on first show. setCancelable(false) stops a back press from
                // closing it while loading.
                if (progressDialog == null) {
                    progressDialog = new Dialog(getActivityContext());
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    progressDialog.setCancelable(false);
                    Window window = progressDialog.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        TextView txtMessage = window.findViewById(R.id.txt_message);
                        txtMessage.setText(getString(R.string.loading));
                        ProgressBar customProgress = window.findViewById(R.id.custom_progress);
                        customProgress.setIndeterminateDrawable(new ProgressDrawable());
                    }
                }
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } else if (progressDialog != null) {
                // Hiding only touches a dialog that has been built; a null dialog is left alone.
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onDestroy() {
        // Exceptions are swallowed so that super.onDestroy always runs.
        try {
            // The dialog is dismissed before the screen goes so that no dialog window stays
            // attached to a destroyed activity.
            showProgress(false);
            if (httpClient != null) {
                // Cancels any request still running for this context, so no answer arrives to
                // update a destroyed screen.
                httpClient.cancelRequests(getActivityContext(), true);
            }
            // The list, the adapter's data and the grid's adapter are released, so the grid lets
            // go of its cells.
            ideaPaths.clear();
            ideasAdapter.clear();
            ideasList.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
