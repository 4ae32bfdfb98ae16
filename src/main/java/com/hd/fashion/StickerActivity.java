/*
 * Sticker picker: a horizontal strip of categories from the cached "meta_data" JSON drives a
 * two-column grid of sticker paths, and tapping a sticker returns its path as "sticker_path". A
 * category's stickers come from the local BorderDao table; when that table has none they are
 * fetched from the server, stored and shown. The AsyncTasks keep their own lists and change the
 * shared stickerPaths only in onPostExecute. With no categories the grid shows the metadata's
 * default stickers. The add-photo button chains an image pick (292), CropActivity (393) and
 * EraserActivity (219), and the erased file comes back as a file URL sticker.
 */
package com.hd.fashion;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import com.android.objects.StickerCategoryData;
import com.google.gson.Gson;
import com.hd.fashion.aa.BorderDao;
import com.hd.fashion.ad.ApiUrls;
import com.hd.fashion.ah.AppUtils;
import com.hd.fashion.ah.Logger;
import com.hd.fashion.ah.RequestCodes;
import com.hd.fashion.ah.UriPathResolver;
import com.hd.fashion.ap.ProgressDrawable;
import com.google.gson.reflect.TypeToken;
import com.hd.fashion.cj.StickerAdapter;
import com.hd.fashion.cj.StickerCategoryAdapter;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import cz.msebera.android.httpclient.Header;
import com.hd.fashion.ab.DialogHelper;
import com.hd.fashion.nameart.dpandstatus.R;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class StickerActivity extends LocalBaseActivity {

	// Tags to debug log
	private String logTag = this.getClass().getSimpleName();
	/**
	 * Shared Universal Image Loader instance handed to StickerAdapter; stays null if
	 * initImageLoader catches an exception.
	 */
	ImageLoader imageLoader;

	private RecyclerView categoryList;
	private StickerCategoryAdapter categoryAdapter;

	private RecyclerView stickerList;
	private StickerAdapter stickerAdapter;

	/**
	 * Holds the cached metadata JSON after the load methods run, and is overwritten by each
	 * successful download body, which StickerListLoadTask parses as a plain list of strings.
	 */
	private String metaDataJson;
	private Type metaType;
	private MetaDataCategory metaData;

	/**
	 * Only one client is kept; downloadCategory cancels the previous client's requests before it
	 * creates a new one.
	 */
	private AsyncHttpClient httpClient;

	/**
	 * File resolved from the last image pick; openCropActivity proceeds only if it exists on disk.
	 */
	private File selectedFile;

	private BorderDao stickerDatabase = new BorderDao(getActivityContext());
	/**
	 * Backing list for the sticker grid, replaced on the main thread by the load methods and the
	 * task callbacks.
	 */
	private ArrayList<String> stickerPaths = new ArrayList<>();
	/**
	 * Server sticker categories followed by a Default entry; stays empty if the metadata has none.
	 */
	private ArrayList<StickerCategoryData> stickerCategories = new ArrayList<>();

	/**
	 * Created on first use and reused by every later showProgress call.
	 */
	private Dialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sticker);
		// Hides the ActionBar
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}

		initImageLoader();

		// Categories must be loaded before the adapter receives them and before the first-category
		// check below reads the list size.
		loadStickerCategories();

		categoryList = (RecyclerView) findViewById(R.id.list_sticker_category);
		categoryList.setLayoutManager(
				new LinearLayoutManager(getActivityContext(), LinearLayoutManager.HORIZONTAL, false));
		categoryAdapter = new StickerCategoryAdapter(getActivityContext());
		categoryList.setAdapter(categoryAdapter);

		categoryAdapter.setData(stickerCategories);
		categoryList.setHasFixedSize(true);
		categoryAdapter.setOnItemClickListener(new StickerCategoryAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(int position, View view) {
				processAd();

				// Get StickerCategoryData from view tag
				StickerCategoryData stickerCategoryData = (StickerCategoryData) view.getTag();
				// Check if not null
				if (stickerCategoryData != null) {
					Logger.debug(logTag, "stickerCategoryData category_id:" + stickerCategoryData.category_id);
					Logger.debug(logTag, "stickerCategoryData category_name:" + stickerCategoryData.category_name);
					loadCategory(stickerCategoryData);
				}
			}
		});

		stickerList = (RecyclerView) findViewById(R.id.list_sticker);
		stickerList.setLayoutManager(new GridLayoutManager(getActivityContext(), 2));
		// Two-column sticker grid whose adapter draws through the shared imageLoader.
		stickerAdapter = new StickerAdapter(imageLoader);
		stickerList.setAdapter(stickerAdapter);
		stickerList.setHasFixedSize(true);

		stickerAdapter.setOnItemClickListener(new StickerAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position, View view) {
				// Get selected sticker path
				String filePath = (String) view.getTag();
				// check file path not null
				if (filePath != null && filePath.length() != 0) {
					// Create new intent
					Intent intent = new Intent();
					intent.putExtra("sticker_path", filePath);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});

		// For example, server categories A and B plus Default show A's stickers at once; with no
		// categories the strip is hidden and the default stickers fill the grid.
		if (stickerCategories.size() != 0) {
			categoryList.setVisibility(View.VISIBLE);
			loadCategory(stickerCategories.get(0));
		} else {
			categoryList.setVisibility(View.GONE);
			loadDefaultStickers();
		}

		ImageView imgAddPhoto = (ImageView) findViewById(R.id.img_add_phoho);
		imgAddPhoto.setOnClickListener(addPhotoClickListener);

		ImageView imgCancel = (ImageView) findViewById(R.id.img_cancel);
		imgCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		// Only when network is available
		if (AppUtils.isNetworkAvailable(getActivityContext())) {
			loadNativeBannerAd();
			checkProcessAd();
		}
	}

	@Override
	public void onBackPressed() {
		// Sets RESULT_CANCELED explicitly, so the caller sees a cancel instead of any result set
		// earlier.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	private void initImageLoader() {
		try {
			imageLoader = ImageLoader.getInstance();
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Adds the Default entry only when at least one server category exists, so Default never
	 * appears alone; the strip is hidden instead. An empty preference leaves the list empty.
	 */
	private void loadStickerCategories() {

		metaDataJson = AppUtils.getStringPref(getActivityContext(), "meta_data", "");
		if (metaDataJson != null && metaDataJson.length() > 0) {
			Logger.debug(logTag, "response:" + metaDataJson);
			metaType = new TypeToken<MetaDataCategory>() {
			}.getType();
			Gson gson = new Gson();
			metaData = gson.fromJson(metaDataJson, metaType);
			if (metaData != null && metaData.stickers_categoryDatas != null
					&& !metaData.stickers_categoryDatas.isEmpty()) {
				Logger.debug(logTag, "stickers_categoryDatas:" + metaData.stickers_categoryDatas.size());
				stickerCategories.addAll(metaData.stickers_categoryDatas);
			}
			if (stickerCategories.size() > 0) {

				StickerCategoryData categoryData = new StickerCategoryData();
				categoryData.category_id = "sticker_default";
				categoryData.category_name = "Default";
				stickerCategories.add(categoryData);
			}

		}
	}

	/**
	 * Reparses the cached metadata on each call and shows its stickersDatas list. The adapter gets
	 * stickerPaths even when nothing was found, which leaves the grid empty.
	 */
	private void loadDefaultStickers() {
		stickerPaths.clear();

		metaDataJson = AppUtils.getStringPref(getActivityContext(),
				"meta_data", "");
		if (metaDataJson != null && metaDataJson.length() > 0) {
			Logger.debug(logTag, "response:" + metaDataJson);
			metaType = new TypeToken<MetaDataCategory>(){}.getType();
			Gson gson = new Gson();
			metaData = gson.fromJson(metaDataJson, metaType);
			if (metaData != null && metaData.stickersDatas != null
					&& !metaData.stickersDatas.isEmpty()) {
				Logger.debug(logTag, "stickersArrayList:"
						+ metaData.stickersDatas.size());
				stickerPaths.addAll(metaData.stickersDatas);
			}
		}
		
		stickerAdapter.setData(stickerPaths);
	}

	/**
	 * stickerPaths is cleared here, on the calling thread; the background task's onPostExecute
	 * fills it with the stored stickers.
	 */
	private void loadCategory(StickerCategoryData stickerCategoryData) {
		try {
			// The Default entry is matched by its own id, ignoring case, and never reaches the
			// database or the network.
			if (stickerCategoryData.category_id.equalsIgnoreCase("sticker_default")) {
				loadDefaultStickers();
			} else {
				stickerPaths.clear();
				// Load category stickers in background task
				StickerCategoryLoadTask stickerCategoryLoadTask = new StickerCategoryLoadTask(stickerCategoryData);
				stickerCategoryLoadTask.execute();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads one category's stored stickers off the main thread. Back on the main thread it shows
	 * them or, when none are stored, starts a download; the progress dialog stays up during the
	 * database read.
	 */
	@SuppressLint("StaticFieldLeak")
	private class StickerCategoryLoadTask extends AsyncTask<Void, Void, StickerCategoryData> {

		StickerCategoryData category;
		ArrayList<String> storedPaths = new ArrayList<>();

		StickerCategoryLoadTask(StickerCategoryData category) {
			this.category = category;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress(true);
		}

		@Override
		protected StickerCategoryData doInBackground(Void... params) {

			try {
				// Get category stickers from database, into the task's own list: stickerPaths is
				// changed on the main thread only
				storedPaths.addAll(stickerDatabase.getStickers(category.category_id));

			} catch (Exception e) {
				Logger.logException(e);
			}
			// Returns the same category even when the read failed, so onPostExecute sees an empty
			// list and falls through to a download.
			return category;
		}

		@Override
		protected void onPostExecute(StickerCategoryData process) {
			onCategoryLoaded(process);
		}

		/**
		 * Reached only through onPostExecute on the main thread, the one place this task touches
		 * stickerPaths.
		 */
		protected void onCategoryLoaded(StickerCategoryData category) {
			super.onPostExecute(category);
			showProgress(false);

			stickerPaths.clear();
			stickerPaths.addAll(storedPaths);
			if (stickerPaths.size() > 0) {
				stickerAdapter.setData(stickerPaths);
			} else {
				// An empty local table, such as a category not yet downloaded, starts the network
				// fetch; its parsed paths are inserted so the next load finds them in the
				// database.
				downloadCategory(category);
			}
		}
	}

	/**
	 * Builds the dialog once with a transparent window, a loading message and a custom
	 * indeterminate drawable, then shows it only if it is hidden. A hide request before any show
	 * does nothing, since the dialog is still null. Exceptions are logged and not thrown, so
	 * callers in callbacks and onDestroy carry on.
	 */
	private void showProgress(boolean show) {
		if (show) {
			try {
				if (progressDialog == null) {
					progressDialog = new Dialog(getActivityContext());
					progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					progressDialog.setContentView(R.layout.custom_dialog_progress);
					progressDialog.setCancelable(false);

					Window window = progressDialog.getWindow();

					if (window != null) {
						window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						// Get message textview
						TextView txtPlaceHolder = (TextView) window
								.findViewById(R.id.txt_message);
						txtPlaceHolder.setText(getString(R.string.loading));

						// Set custom progress drawable
						ProgressBar customProgress = (ProgressBar) window.findViewById(R.id.custom_progress);
						customProgress.setIndeterminateDrawable(new ProgressDrawable());
					}
				}

				// Show dialog
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			} catch (Exception e) {
				try {
					Logger.logException(e);
				} catch (Exception ex) {
					Logger.logException(ex);
				}
			}
		} else {
			try {
				if (progressDialog != null) {
					progressDialog.cancel();
					progressDialog.hide();
				}
			} catch (Exception e) {
				try {
					Logger.logException(e);
				} catch (Exception ex) {
					Logger.logException(ex);
				}
			}
		}
	}

	/**
	 * Parses the latest download body held in metaDataJson as a JSON array of sticker paths,
	 * inserts each one into the database under the category id, and collects them in its own list.
	 * Rows are inserted one by one as they are parsed, so a failure partway keeps the rows already
	 * written.
	 */
	@SuppressLint("StaticFieldLeak")
	private class StickerListLoadTask extends AsyncTask<Void, Void, Void> {

		StickerCategoryData category;
		ArrayList<String> downloadedPaths = new ArrayList<>();

		StickerListLoadTask(StickerCategoryData category) {
			this.category = category;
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
					Logger.debug(logTag, "response:" + metaDataJson);
					// Reuses the metaType field for a list type; each load method sets it back to
					// MetaDataCategory before its own parsing.
					metaType = new TypeToken<ArrayList<String>>(){}.getType();
					Gson gson = new Gson();
					ArrayList<String> stickerArrayList = gson.fromJson(metaDataJson,
							metaType);
					if (stickerArrayList != null
							&& !stickerArrayList.isEmpty()) {
						Logger.debug(logTag, "stickerArrayList:"	+ stickerArrayList.size());
						// For a body such as ["a.png","b.png"], this inserts two rows under the
						// category id and adds both paths to downloadedPaths in that order.
						for (int i = 0; i < stickerArrayList.size(); i++) {
							// Add category sticker into database table
							stickerDatabase.insertSticker(
									category.category_id, stickerArrayList.get(i));
							// Add sticker into the task's own list, moved into stickerPaths on the
							// main thread
							downloadedPaths.add(stickerArrayList.get(i));
						}
					}
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void process) {
			onStickerListLoaded(process);
		}

		protected void onStickerListLoaded(Void process) {
			super.onPostExecute(process);
			showProgress(false);

			// Replace previous items only when stickers were parsed
			if (downloadedPaths.size() > 0) {
				stickerPaths.clear();
				stickerPaths.addAll(downloadedPaths);
			}
			if (stickerPaths.size() > 0) {
				stickerAdapter.setData(stickerPaths);
			}

		}
	}

	/**
	 * Builds the server path by putting dir_path in front of the id when dir_path is set; for
	 * example, "stickers/" and "7" give "stickers/7". It then posts that path to the image-list
	 * endpoint. With no network it shows an alert and downloads nothing.
	 */
	private void downloadCategory(StickerCategoryData category) {
		if (AppUtils.isNetworkAvailable(getActivityContext())) {
			try {
				String categoryPath;
				if (category.dir_path != null && category.dir_path.length() != 0) {
					categoryPath = category.dir_path + category.category_id;
				} else {
					categoryPath = category.category_id;
				}
				RequestParams params = ApiUrls.buildImagesListParams(categoryPath);
				if (httpClient != null) {
					// Cancels requests started with this context by the previous client, so only
					// the latest category's fetch stays active.
					httpClient.cancelRequests(getActivityContext(), true);
				}
				httpClient = new AsyncHttpClient(true, 80, 443);

				AppUtils.configureHttpClient(getActivityContext(),
						httpClient, true);
				httpClient.post(getActivityContext(), ApiUrls.getImagesListUrl(), params,
						new StickerDownloadHandler(category));
			} catch (Exception e) {
				Logger.logException(e);
			}
		} else {
			DialogHelper.showAlert(getActivityContext(),
					getString(R.string.title_connection),
					getString(R.string.msg_connection_not_available), false);
		}
	}

	/**
	 * Callbacks for one category fetch: onStart shows progress, onSuccess stores the body in
	 * metaDataJson and onFailure clears it. onFinish, which the library calls after either
	 * outcome, starts StickerListLoadTask to parse and store whatever metaDataJson then holds.
	 */
	private class StickerDownloadHandler extends AsyncHttpResponseHandler {

		StickerCategoryData category;

		StickerDownloadHandler(StickerCategoryData category) {
			this.category = category;
		}

		@Override
		public void onStart() {
			super.onStart();
			showProgress(true);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

			try {

				// Store response
				metaDataJson = new String(responseBody, "UTF-8");
				if (metaDataJson.length() > 0) {
					Logger.debug(logTag, "StickerResponceHandler response:" + metaDataJson);
				}
			} catch (Exception e) {
				Logger.logException(e);
			}

		}

		@Override
		public void onFinish() {
			super.onFinish();
			StickerListLoadTask stickerListLoadTask = new StickerListLoadTask(category);
			stickerListLoadTask.execute();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			try {
				Logger.debug(logTag, "error:" + error.getMessage());
				// No body: onFinish's task must not parse the previous category's response again
				metaDataJson = null;
				// Hides progress here; the task started by onFinish shows it again and hides it
				// when it ends.
				showProgress(false);
			} catch (Exception e) {
				Logger.logException(e);
			}
		}

	}

	/**
	 * Listener for click event of add photo image. Calls the
	 * onAddPhotoClicked() method to handle further process
	 */
	View.OnClickListener addPhotoClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			try {
				// Check permissions before display
				onAddPhotoClicked();
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
	};

	/**
	 * Process add photo click event
	 */
	private void onAddPhotoClicked() {
		// Check for permissions
		if (hasStoragePermissions()) {
			// Continue with application flow
			pickImage();
		} else {
			// Request permissions if not granted before
			requestStoragePermissions(RequestCodes.STORAGE_PERMISSION_REQUEST);
		}
	}

	/**
	 * Retries the add-photo flow only when storage access is now granted; a denial does nothing
	 * more.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// Check if valid request code
		if (requestCode == RequestCodes.STORAGE_PERMISSION_REQUEST) {
			// Validate storage permissions
			if (hasStoragePermissions()) {
				// Continue with application flow
				onAddPhotoClicked();
			}
		}
	}

	/**
	 * Asks any app handling ACTION_GET_CONTENT for one image; the chosen content Uri arrives in
	 * onActivityResult under request code 292.
	 */
	public void pickImage() {
		try {
			// Create intent instance
			Intent intent = new Intent();
			// Set request type and action
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			// Keep the picker out of recent tasks
			intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			// Start new activity for result
			startActivityForResult(intent, 292);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Passes the absolute file path as image_uri to CropActivity under code 393; a missing or
	 * unresolved file shows a message instead.
	 */
	public void openCropActivity() {

		if (selectedFile != null && selectedFile.exists()) {
			String filePath = selectedFile.getAbsolutePath();
			Logger.debug(logTag, "file_path::" + filePath);
			// Create new intent
			Intent intent = new Intent(getActivityContext(), CropActivity.class);
			intent.putExtra("image_uri", filePath);
			startActivityWithAd(getActivityContext(), intent, 393);

		} else {

			DialogHelper.showMessage(getActivityContext(),
					getString(R.string.msg_picture_not_exist_in_memory_card));
		}
	}

	/**
	 * Hands the cropped image to EraserActivity under code 219, whose erase_path result becomes
	 * the returned sticker.
	 */
	public void eraseImage(String filePath) {

		if (filePath != null && filePath.length() != 0) {
			Logger.debug(logTag, "file_path::" + filePath);
			// Create new intent
			Intent intent = new Intent(getActivityContext(), EraserActivity.class);
			intent.putExtra("image_uri", filePath);
			startActivityWithAd(getActivityContext(), intent, 219);

		} else {

			DialogHelper.showMessage(getActivityContext(), getString(R.string.msg_no_images_found));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// The request codes chain the add-photo flow: 292 opens the crop step, 393 opens the
		// eraser, and 219 returns the erased file and finishes. A result other than OK stops the
		// chain at that step.
		switch (requestCode) {
			case 292:
				if (resultCode == RESULT_OK) {
					// A pick whose path cannot be resolved must not crop an earlier pick's file
					selectedFile = null;
					String selectedImagePath;
					// check file not null
					if (data != null && data.getData() != null) {
						// get uri of selected image
						Uri tmp_fileUri = data.getData();
						Logger.debug(logTag, "tmp_fileUri : " + tmp_fileUri.getPath());
						// Turns the content Uri into a file path. A null or empty path leaves
						// selectedFile null, and openCropActivity then shows the missing-picture
						// message.
						selectedImagePath = UriPathResolver.getPath(getActivityContext(),
								tmp_fileUri);
						if (selectedImagePath != null && selectedImagePath.length() != 0) {
							Logger.debug(logTag, "selectedImagePath : " + selectedImagePath);
							// get file for selected image
							selectedFile = new File(selectedImagePath);
							Logger.debug(logTag, "fileUri : " + selectedFile.getAbsolutePath());
						}
					}
					openCropActivity();
				}
				break;
			case 393:
				if (resultCode == RESULT_OK) {
					if (data != null && data.getExtras() != null
							&& data.getExtras().containsKey("crop_path")
							&& data.getExtras().containsKey("image_path")) {
						// Get file paths from intent
						String cropPath = data.getStringExtra("crop_path");
						String imagePath = data.getStringExtra("image_path");
						// Both paths must be non-empty, but only crop_path is used; it is passed
						// on to the eraser.
						if (cropPath != null && cropPath.length() != 0 && imagePath != null && imagePath.length() != 0) {
							Logger.debug(logTag, "crop_path::" + cropPath);
							Logger.debug(logTag, "image_path::" + imagePath);
							try {
								// Erase crop image
								eraseImage(cropPath);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				break;
			case 219:
				if (resultCode == RESULT_OK) {
					if (data != null && data.getExtras() != null
							&& data.getExtras().containsKey("erase_path")) {
						String erasePath = data.getStringExtra("erase_path");
						// Get file path from intent
						if (erasePath != null && erasePath.length() != 0) {
							Logger.debug(logTag, "erase_path::" + erasePath);
							// Create new intent
							Intent intent = new Intent();
							intent.putExtra("sticker_path", "file:///" + erasePath);
							setResult(RESULT_OK, intent);
							finish();
						}
					}
				}
				break;
		}
	}

	@Override
	public void onDestroy() {
		// Hides the dialog and cancels this client's pending requests before clearing lists and
		// detaching adapters; the try keeps any failure here from skipping super.onDestroy().
		try {
			showProgress(false);
			if (httpClient != null) {
				httpClient.cancelRequests(getActivityContext(), true);
			}
			// Clear references
			metaDataJson = null;
			metaType = null;
			metaData = null;

			stickerPaths.clear();
			stickerCategories.clear();
			// Remove previous views
			categoryAdapter.clear();
			categoryList.removeAllViewsInLayout();
			categoryList.setAdapter(null);
			stickerAdapter.clear();
			stickerList.removeAllViewsInLayout();
			stickerList.setAdapter(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
