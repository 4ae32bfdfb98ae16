/*
 * Lists the idea categories under one parent id and opens the ideas screen for a tapped category,
 * then passes any returned image paths back to its own caller. Loading has two stages:
 * LoadCategoriesTask fills ideasCategories from BorderDao on a background thread, and only if that
 * yields nothing does requestCategories post to the server. The HTTP handler keeps the raw body in
 * response, and its finish callback starts ParseCategoriesTask, which decodes it with Gson, writes
 * each category to BorderDao and adds it to ideasCategories. The stored path and the fetched path
 * both end in showCategories, and showProgress wraps each stage with one reused dialog.
 */
package com.hd.fashion;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.objects.IdeasCategoryData;
import com.android.objects.IdeasCategoryDataList;
import com.google.gson.Gson;
import com.hd.fashion.aa.BorderDao;
import com.hd.fashion.ad.ApiUrls;
import com.hd.fashion.ah.AppLinkHelper;
import com.hd.fashion.ah.AppUtils;
import com.hd.fashion.ah.Logger;
import com.hd.fashion.ah.RequestCodes;
import com.hd.fashion.ap.ProgressDrawable;
import com.hd.fashion.adapter.IdeasCategoryAdapter;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.google.gson.reflect.TypeToken;
import cz.msebera.android.httpclient.Header;
import com.hd.fashion.ab.DialogHelper;
import com.hd.fashion.nameart.dpandstatus.R;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MyIdeasCategoryActivity extends LocalBaseActivity {
	private String TAG = getClass().getSimpleName();
	private RecyclerView recyclerView;
	private Dialog progressDialog4;
	private TextView noMediaView;
	private AsyncHttpClient client;
	private Type responseType;
	private String response;
	private IdeasCategoryDataList categoryDataList;
	/**
	 * Shared by both tasks, the handler and the adapter: it is filled in doInBackground and read
	 * on the UI thread in onPostExecute and showCategories, so the two stages must not overlap.
	 */
	private ArrayList<IdeasCategoryData> ideasCategories = new ArrayList<>();
	private IdeasCategoryAdapter adapter;
	/**
	 * Built when the activity object is constructed, before onCreate runs; it serves the
	 * stored-category read and the inserts after a fetch.
	 */
	private BorderDao store = new BorderDao(getActivityContext());
	/**
	 * Key for the whole screen: it is the store query, the request parameter and the key for
	 * inserted rows, and it is forwarded to MyIdeasActivity.
	 */
	private String parentId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_ideas_category);
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
		// Without a "parent_id" extra, the default from AppLinkHelper is used, so parentId is always
		// set before the load task reads it.
		if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("parent_id")) {
			parentId = getIntent().getExtras().getString("parent_id");
		} else {
			parentId = AppLinkHelper.getDefaultParentId(getActivityContext());
		}
		noMediaView = findViewById(R.id.imgNoMedia);
		noMediaView.setVisibility(View.GONE);
		recyclerView = findViewById(R.id.list_ideas_category);
		LinearLayoutManager recyclerViewManager = new LinearLayoutManager(getActivityContext(), LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(recyclerViewManager);
		adapter = new IdeasCategoryAdapter(getActivityContext());
		recyclerView.setAdapter(adapter);
		recyclerView.setHasFixedSize(true);
		adapter.setOnItemClickListener(new IdeasCategoryAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position, View v) {
				// The category comes from the view's tag, not from position; a view with no tag
				// makes the tap do nothing.
				IdeasCategoryData categoryData = (IdeasCategoryData) v.getTag();
				if (categoryData != null) {
					try {
						Intent intent = new Intent(getActivityContext(), MyIdeasActivity.class);
						intent.putExtra("category_id", categoryData.category_id);
						intent.putExtra("parent_id", parentId);
						// Request code MY_IDEAS is what onActivityResult matches to relay the
						// image paths.
						startActivityWithAd(getActivityContext(), intent, RequestCodes.MY_IDEAS);
					} catch (Exception e) {
						Logger.logException(e);
					}
				}
			}
		});
		// Ads are requested only when a network is available; the category load below runs either
		// way.
		if (AppUtils.isNetworkAvailable(getActivityContext())) {
			loadBannerAd();
			checkProcessAd();
		}
		try {
			// Clearing first keeps a second run from doubling entries, because the task appends
			// with addAll.
			ideasCategories.clear();
			new LoadCategoriesTask().execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Loads the stored categories; fetches them from the server when none are stored
	@SuppressLint("StaticFieldLeak")
	private class LoadCategoriesTask extends AsyncTask<Void, Void, Void> {
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress(true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// An exception here is logged and leaves the list empty, which sends onPostExecute
				// on to the network request.
				ideasCategories.addAll(store.getIdeasCategories(parentId));
			} catch (Exception e) {
				Logger.logException(e);
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			showProgress(false);
			// Example: three stored rows are shown at once with no request; zero rows lead to
			// requestCategories.
			if (ideasCategories.size() > 0) {
				showCategories();
			} else {
				requestCategories();
			}
		}
	}

	@SuppressLint("StaticFieldLeak")
	private class ParseCategoriesTask extends AsyncTask<Void, Void, Void> {
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress(true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// A null or empty body, as when no success has arrived yet, skips parsing and
				// leaves the list as it was.
				if (response != null && response.length() > 0) {
					Logger.debug(TAG, "response:" + response);
					responseType = new TypeToken<IdeasCategoryDataList>() {
					}.getType();
					categoryDataList = new Gson().fromJson(response, responseType);
					// Only statuscode 1 with a non-empty list replaces the items; any other reply
					// keeps ideasCategories unchanged.
					if (categoryDataList != null && categoryDataList.statuscode == 1 && categoryDataList.ideasCategoryDatas != null && !categoryDataList.ideasCategoryDatas.isEmpty()) {
						ideasCategories.clear();
						for (int index = 0; index < categoryDataList.ideasCategoryDatas.size(); index++) {
							// Each item is stored under the current parentId, so the next visit
							// finds it through LoadCategoriesTask without a request.
							store.insertIdeasCategory(categoryDataList.ideasCategoryDatas.get(index), parentId);
							ideasCategories.add(categoryDataList.ideasCategoryDatas.get(index));
						}
					}
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			showProgress(false);
			// Runs even when nothing was parsed; an empty list then makes showCategories reveal
			// the no-media view.
			showCategories();
		}
	}

	/**
	 * Creates the dialog on the first show and reuses it afterwards; it is not cancelable, so the
	 * user cannot dismiss it during loading. A false call before any show does nothing, and
	 * exceptions are logged rather than thrown.
	 */
	private void showProgress(boolean show) {
		try {
			if (show) {
				if (progressDialog4 == null) {
					progressDialog4 = new Dialog(getActivityContext());
					progressDialog4.requestWindowFeature(Window.FEATURE_NO_TITLE);
					progressDialog4.setContentView(R.layout.custom_dialog_progress);
					progressDialog4.setCancelable(false);
					Window window = progressDialog4.getWindow();
					if (window != null) {
						window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						TextView txtMessage = window.findViewById(R.id.txt_message);
						txtMessage.setText(getString(R.string.loading));
						ProgressBar customProgress = window.findViewById(R.id.custom_progress);
						customProgress.setIndeterminateDrawable(new ProgressDrawable());
					}
				}
				// The isShowing check stops the stacked stages (handler onStart, then the parse
				// task) from showing it twice.
				if (!progressDialog4.isShowing()) {
					progressDialog4.show();
				}
			} else {
				if (progressDialog4 != null) {
					progressDialog4.cancel();
					progressDialog4.hide();
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	private void requestCategories() {
		if (AppUtils.isNetworkAvailable(getActivityContext())) {
			try {
				RequestParams requestParams = ApiUrls.getIdeasCategoryParams(parentId);
				Logger.debug(TAG, "IdeasResponceHandler url:" + ApiUrls.getIdeasCategoryUrl());
				Logger.debug(TAG, "IdeasResponceHandler params:" + requestParams.toString());
				// Any earlier request still running for this context is cancelled before a new
				// client is built, so it cannot also deliver a response to this screen.
				if (client != null) {
					client.cancelRequests(getActivityContext(), true);
				}
				// A new client per request, using port 80 for HTTP and 443 for HTTPS.
				client = new AsyncHttpClient(true, 80, 443);
				AppUtils.configureHttpClient(getActivityContext(), client, true);
				client.post(getActivityContext(), ApiUrls.getIdeasCategoryUrl(), requestParams, new IdeasResponseHandler());
			} catch (Exception e) {
				Logger.logException(e);
			}
		} else {
			// Offline, no request is made: the list stays empty and the no-media view stays
			// hidden, with only the alert shown.
			DialogHelper.showAlert(getActivityContext(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
		}
	}

	/**
	 * The library calls onStart, then onSuccess or onFailure, then onFinish.
	 */
	private class IdeasResponseHandler extends AsyncHttpResponseHandler {
		@Override
		public void onStart() {
			super.onStart();
			showProgress(true);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
			try {
				// Only keeps the body; decoding is left to ParseCategoriesTask, started from
				// onFinish, so it runs off the UI thread.
				response = new String(bytes, "UTF-8");
				if (response.length() > 0) {
					Logger.debug(TAG, "IdeasResponceHandler response:" + response);
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// onFinish follows failure as well as success, so parsing and showCategories run in
			// both cases.
			new ParseCategoriesTask().execute();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
			try {
				Logger.debug(TAG, "error:" + throwable.getMessage());
				// Hides the dialog; the parse task started next from onFinish shows it again
				// briefly.
				showProgress(false);
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Paths are relayed only when both extras are present and non-empty; this screen then
		// closes with RESULT_OK. Any other result leaves it open.
		if (requestCode == RequestCodes.MY_IDEAS && resultCode == RESULT_OK) {
			if (data != null && data.getExtras() != null) {
				if (data.getExtras().containsKey("crop_path") && data.getExtras().containsKey("image_path")) {
					String cropPath = data.getStringExtra("crop_path");
					String imagePath = data.getStringExtra("image_path");
					if (cropPath != null && cropPath.length() != 0 && imagePath != null && imagePath.length() != 0) {
						Logger.debug(TAG, "crop_path::" + cropPath);
						Logger.debug(TAG, "image_path::" + imagePath);
						try {
							Intent resultIntent = new Intent();
							resultIntent.putExtra("image_path", imagePath);
							resultIntent.putExtra("crop_path", cropPath);
							setResult(RESULT_OK, resultIntent);
							finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Sets the empty-state view from the list size, then passes the list to the adapter in both
	 * cases, including when it is empty.
	 */
	private void showCategories() {
		if (ideasCategories != null && ideasCategories.size() > 0) {
			if (noMediaView.getVisibility() == View.VISIBLE) {
				noMediaView.setVisibility(View.GONE);
			}
		} else {
			if (noMediaView.getVisibility() == View.GONE) {
				noMediaView.setVisibility(View.VISIBLE);
			}
		}
		adapter.setItems(ideasCategories);
	}


	/**
	 * Hides the dialog and cancels any pending request before clearing state; a failure partway is
	 * printed and super.onDestroy still runs.
	 */
	@Override
	public void onDestroy() {
		try {
			showProgress(false);
			if (client != null) {
				client.cancelRequests(getActivityContext(), true);
			}
			response = null;
			responseType = null;
			categoryDataList = null;
			ideasCategories.clear();
			adapter.release();
			recyclerView.removeAllViewsInLayout();
			recyclerView.setAdapter(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
