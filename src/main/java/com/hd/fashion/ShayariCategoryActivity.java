/*
 * Lists the subcategories of the parent passed in the "parent_id" extra, reading them from a local
 * store first and falling back to a network request when the store has none. onCreate wires the
 * list and runs LoadCategoriesTask. That task's onPostExecute either shows the stored rows or
 * calls requestCategories. The response handler keeps the body in responseBody and, once the
 * request finishes, runs ParseResponseTask to decode it, store each entry under parentId and fill
 * the shared categories list. Picking a row opens ShayariListActivity, and a "shayari_path" it
 * returns with RESULT_OK is passed straight back to this activity's caller.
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

import com.android.objects.ShayariCategoryData;
import com.android.objects.ShayariCategoryDataList;
import com.google.gson.Gson;
import com.hd.fashion.aa.BorderDao;
import com.hd.fashion.ad.ApiUrls;
import com.hd.fashion.ah.AppUtils;
import com.hd.fashion.ah.Logger;
import com.hd.fashion.ap.ProgressDrawable;
import com.google.gson.reflect.TypeToken;
import com.hd.fashion.cj.ShayariCategoryAdapter;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import cz.msebera.android.httpclient.Header;
import com.hd.fashion.ab.DialogHelper;
import com.hd.fashion.nameart.dpandstatus.R;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ShayariCategoryActivity extends LocalBaseActivity {
    /**
     * Written by onSuccess and read by ParseResponseTask on a background thread. A failed request
     * leaves it at its previous value, which is null the first time.
     */
    private String responseBody;
    private Type listType;
    private ShayariCategoryDataList categoryData;
	/**
	 * Reads and stores categories keyed by parent id; both tasks call it from doInBackground.
	 */
	private BorderDao categoryDao = new BorderDao(getActivityContext());
	/**
	 * A new client is created for each request, after the previous one's requests are cancelled.
	 */
	private AsyncHttpClient httpClient;
    private String className = getClass().getSimpleName();
	/**
	 * Single list shared by both tasks and the adapter. It is filled off the UI thread and handed
	 * to the adapter on it.
	 */
	private ArrayList<ShayariCategoryData> categories=new ArrayList<>();
	private String parentId;
	private RecyclerView categoryList;
	private TextView noMediaText;
	private ShayariCategoryAdapter categoryAdapter;

	/**
	 * Built lazily on the first showProgress(true) and shared by the HTTP handler and both tasks.
	 */
	private Dialog progressDialog6;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shayari_category);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
		// finish() does not return from onCreate. With "parent_id" missing, the views are still
		// set up and LoadCategoriesTask runs with parentId null.
		if (getIntent() != null && getIntent().getExtras() != null) {
			if(getIntent().getExtras().containsKey("parent_id")) {
				parentId = getIntent().getExtras().getString("parent_id");
			}else{
				finish();
			}
		} else {
			finish();
		}

		noMediaText = (TextView) findViewById(R.id.imgNoMedia);
		noMediaText.setVisibility(View.GONE);

		categoryList = (RecyclerView) findViewById(R.id.list_category);
		categoryList.setLayoutManager(new LinearLayoutManager(getActivityContext(), LinearLayoutManager.VERTICAL, false));
		categoryAdapter = new ShayariCategoryAdapter(getActivityContext());
        categoryList.setAdapter(categoryAdapter);
		categoryAdapter.setOnItemClickListener(new ShayariCategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
				// Each row's view tag carries its ShayariCategoryData, and a row without a tag is
				// ignored.
				ShayariCategoryData data = (ShayariCategoryData) view.getTag();
				if (data != null) {
					try {
						Intent intent = new Intent(getActivityContext(), ShayariListActivity.class);
						intent.putExtra("category_id", data.id);
						intent.putExtra("parent_id", parentId);
						// Request code 888 is the one onActivityResult checks for a returned path.
						startActivityWithAd(getActivityContext(), intent, 888);
					} catch (Exception ex) {
						Logger.logException(ex);
					}
				}
            }
        });

		try {
			categories.clear();
			new LoadCategoriesTask().execute();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Ads load only when the device is online, and the category load above runs either way.
		if (AppUtils.isNetworkAvailable(getActivityContext())) {
			loadBannerAd();
		    checkProcessAd();
		}
	}
	/**
	 * Same lazy, non-cancelable dialog pattern as elsewhere. Hiding does nothing before the first
	 * show, and exceptions are logged.
	 */
	private void showProgress(boolean show) {
		try {
			if (show) {
				if (progressDialog6 == null) {
					progressDialog6 = new Dialog(getActivityContext());
					progressDialog6.requestWindowFeature(Window.FEATURE_NO_TITLE);
					progressDialog6.setContentView(R.layout.custom_dialog_progress);
					progressDialog6.setCancelable(false);
					Window window = progressDialog6.getWindow();
					if (window != null) {
						window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						TextView txt_message = (TextView) window.findViewById(R.id.txt_message);
						txt_message.setText(getString(R.string.loading));
						ProgressBar progressBar = (ProgressBar) window.findViewById(R.id.custom_progress);
						ProgressDrawable progressDrawable = new ProgressDrawable();
						progressBar.setIndeterminateDrawable(progressDrawable);
					}
				}
				if (!progressDialog6.isShowing()) {
					progressDialog6.show();
				}
			} else {
				if (progressDialog6 != null) {
					progressDialog6.cancel();
					progressDialog6.hide();
				}
			}
		} catch (Exception ex) {
			Logger.logException(ex);
		}
	}
	private void requestCategories() {
		if (AppUtils.isNetworkAvailable(getActivityContext())) {
			try {
				RequestParams params = ApiUrls.buildParams(parentId);

				// Cancelling the earlier request keeps two handlers from both writing responseBody
				// and both starting ParseResponseTask.
				if (httpClient != null) {
					httpClient.cancelRequests(getActivityContext(), true);
				}
				httpClient = new AsyncHttpClient(true, 80, 443);
				AppUtils.configureHttpClient(getActivityContext(), httpClient, true);
				httpClient.get(getActivityContext(), ApiUrls.getCategoriesUrl(), params, new CategoryResponseHandler());
			} catch(Exception ex){
				Logger.logException(ex);
			}
		}else{
			// Offline, only the alert appears, and the empty-list text stays hidden.
			DialogHelper.showAlert(getActivityContext(), getString(R.string.title_connection),getString(R.string.msg_connection_not_available),false);
		}
	}

	private void showCategories() {
		// The empty text shows only when nothing is loaded. The adapter gets the list either way,
		// so an empty list clears its rows.
		if (categories != null && categories.size() > 0) {
			if (noMediaText.getVisibility() == View.VISIBLE) {
				noMediaText.setVisibility(View.GONE);
			}
		} else {
			if (noMediaText.getVisibility() == View.GONE) {
				noMediaText.setVisibility(View.VISIBLE);
			}
		}
		categoryAdapter.setCategories(categories);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the list screen started with code 888 is handled here.
		if(requestCode==888 && resultCode == RESULT_OK){
			if(data!=null && data.getExtras()!=null && data.getExtras().containsKey("shayari_path")) {
				String shayari_path = data.getStringExtra("shayari_path");
				// A null or empty path is ignored, and this activity stays open.
				if(shayari_path!=null && shayari_path.length()!=0){
					try {
						Intent intent=new Intent();
						intent.putExtra("shayari_path",shayari_path);
						setResult(RESULT_OK,intent);
						finish();
					}catch(Exception ex){
						Logger.logException(ex);
					}
				}
			}
		}
	}
	
	@Override
	public void onDestroy() {
        // Hides the dialog, cancels pending requests and drops references before teardown. Any
        // error is printed, and super.onDestroy still runs.
        try {
            showProgress(false);
            if (httpClient != null) {
                httpClient.cancelRequests(getActivityContext(), true);
            }
            responseBody = null;
            listType = null;
            categoryData = null;
            categories.clear();

			categoryAdapter.clear();
            categoryList.removeAllViewsInLayout();
			categoryList.setAdapter(null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
		super.onDestroy();
	}

	/**
	 * AsyncHttpResponseHandler calls onStart, then onSuccess or onFailure, then always onFinish.
	 */
	private class CategoryResponseHandler extends AsyncHttpResponseHandler {
		@Override
		public void onStart() {
			super.onStart();
			showProgress(true);
		}

		@Override
		public void onSuccess(int httpStatusCode, Header[] headers,
				byte[] body) {
			try {
				// If decoding fails, responseBody keeps its earlier value.
				responseBody = new String(body, "UTF-8");
				if (responseBody.length() > 0) {
					Logger.debug(className, "ShayariResponceHandler response:" + responseBody);
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// This runs after failures too. ParseResponseTask then sees the old or null
			// responseBody and, with nothing to parse, shows the empty state.
			new ParseResponseTask().execute();
		}

		@Override
		public void onFailure(int httpStatusCode, Header[] headers,
				byte[] body, Throwable error) {
			try {
				Logger.debug(className, "error:"+ error.getMessage());
				// ParseResponseTask, started from onFinish, shows the dialog again and hides it
				// once parsing ends.
				showProgress(false);
			}catch(Exception ex){
				Logger.logException(ex);
			}
		}
	}

	@SuppressLint("StaticFieldLeak")
	private class ParseResponseTask extends AsyncTask<Void,Void,Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
            showProgress(true);
		}

		@Override
		protected Void doInBackground(Void... voids) {
			try{
				if (responseBody != null && responseBody.length() > 0) {
					Logger.debug(className,"response:" +responseBody);
					listType = new TypeToken<ShayariCategoryDataList>() {}.getType();
					categoryData=(ShayariCategoryDataList) new Gson().fromJson(responseBody,listType);
					// The response is used only when statuscode is 1 and the list is non-empty.
					// Otherwise categories keeps what it had, which is empty when reached from
					// LoadCategoriesTask, and the empty text appears.
					if (categoryData != null && categoryData.statuscode == 1 && categoryData.shayariCategoryDatas != null && !categoryData.shayariCategoryDatas.isEmpty()) {
						categories.clear();
						for(int i=0;i< categoryData.shayariCategoryDatas.size();i++) {
							// Each entry is saved under parentId, so on the next visit
							// LoadCategoriesTask finds it locally and skips the request.
							categoryDao.saveCategory(categoryData.shayariCategoryDatas.get(i),parentId);
							categories.add(categoryData.shayariCategoryDatas.get(i));
						}
					}
				}

			}catch(Exception ex){
				com.hd.fashion.ah.Logger.logException(ex);
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
            showProgress(false);
            showCategories();
		}
	}

	@SuppressLint("StaticFieldLeak")
	private class LoadCategoriesTask extends AsyncTask<Void,Void,Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress(true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Appends to the list that onCreate cleared just before starting this task.
				categories.addAll(categoryDao.getCategoriesByParentId(parentId));
			}catch(Exception e){
				Logger.logException(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			showProgress(false);
			// Any stored row means only local data is shown and no network request is made.
			if(categories.size()>0){
				showCategories();
			}else {
				requestCategories();
			}
		}
	}

}
