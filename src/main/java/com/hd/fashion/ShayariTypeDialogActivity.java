/*
 * Shows a vertical list of shayari categories read from the cached "meta_data" JSON preference,
 * followed by two built-in entries, and passes a chosen shayari path back to whoever started it.
 * The list is filled once in onCreate, before the adapter is attached. A tap opens the favourites
 * list, the text keyboard or a category screen, each for a result. onActivityResult turns a
 * non-empty "edit_text_path" or "shayari_path" from those screens into a "shayari_path" result and
 * finishes, so this activity works as a picker.
 */
package com.hd.fashion;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.objects.MetaDataCategory;
import com.android.objects.ShayariCategoryData;
import com.google.gson.Gson;
import com.hd.fashion.ah.AppUtils;
import com.hd.fashion.ah.Logger;
import com.google.gson.reflect.TypeToken;
import com.hd.fashion.cj.ShayariCategoryAdapter;
import com.hd.fashion.ab.DialogHelper;
import com.hd.fashion.nameart.dpandstatus.R;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ShayariTypeDialogActivity extends LocalBaseActivity {

	// Tags to debug log
	private String logTag = this.getClass().getSimpleName();

	private RecyclerView categoryList;
	private ShayariCategoryAdapter categoryAdapter;
	private String metaDataJson;
	private Type metaType;
	private MetaDataCategory metaData;
	/**
	 * Owned by this activity and handed to the adapter; only loadCategories fills it and onDestroy
	 * empties it.
	 */
	private ArrayList<ShayariCategoryData> categories = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shayari_type);
		// Hides the ActionBar
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}

		// This must run before setupCategoryList, so the adapter receives an already filled list
		// when setCategories is called.
		loadCategories();

		setupCategoryList();

		// Only when network is available
		if (AppUtils.isNetworkAvailable(getActivityContext())) {
			loadNativeBannerAd();
			checkProcessAd();
		}
	}

	/**
	 * Binds the already filled categories list to a new adapter and routes each tap by the
	 * category read from the tapped view's tag; the two negative ids are the built-in entries that
	 * loadCategories appends.
	 */
	private void setupCategoryList() {

		categoryList = (RecyclerView) findViewById(R.id.list_category);
		categoryList.setLayoutManager(new LinearLayoutManager(getActivityContext(), LinearLayoutManager.VERTICAL, false));
		categoryAdapter = new ShayariCategoryAdapter(getActivityContext());
		categoryList.setAdapter(categoryAdapter);

		categoryAdapter.setCategories(categories);

		categoryAdapter.setOnItemClickListener(new ShayariCategoryAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position, View view) {
				// Get selected shayari category
				ShayariCategoryData shayariCategoryData = (ShayariCategoryData) view.getTag();
				// check category not null
				if (shayariCategoryData != null) {
					try {
						Logger.debug(logTag, "shayariCategoryData.id:" + shayariCategoryData.id);
						// For example, id "-999" opens ShayariListActivity with category_id
						// "-999", "-888" opens CustomKeyboardActivity with no extras, and a server
						// id such as "12" opens ShayariCategoryActivity with parent_id "12".
						switch (shayariCategoryData.id) {
							case "-999":
								// Create new intent
								Intent shayaryIntent = new Intent(getActivityContext(),
										ShayariListActivity.class);
								shayaryIntent.putExtra("category_id",
										shayariCategoryData.id);
								// Request code 888 is shared with the default branch, so
								// onActivityResult handles results from the favourites list and
								// from a category screen the same way.
								startActivityWithAd(getActivityContext(), shayaryIntent,
										888);
								break;
							case "-888":
								// Start new activity and get result back
								Intent addShayaryIntent = new Intent(getActivityContext(),
										CustomKeyboardActivity.class);
								// Request code 777 marks the keyboard result, which comes back
								// under "edit_text_path" rather than "shayari_path".
								startActivityWithAd(getActivityContext(), addShayaryIntent,
										777);
								break;
							default:
								// Create new intent
								Intent shayariIntent = new Intent(getActivityContext(),
										ShayariCategoryActivity.class);
								shayariIntent.putExtra("parent_id",
										shayariCategoryData.id);
								startActivityWithAd(getActivityContext(), shayariIntent,
										888);
								break;
						}
					} catch (Exception e) {
						Logger.logException(e);
					}
				}
			}
		});
	}

	/**
	 * Appends the server categories from the cached metadata, then the favourites and add-text
	 * entries. When the preference is empty nothing is added, not even the two built-in entries,
	 * so the list stays empty.
	 */
	private void loadCategories() {
		metaDataJson = AppUtils.getStringPref(getActivityContext(), "meta_data", "");
		if (metaDataJson != null && metaDataJson.length() > 0) {
			Logger.debug(logTag, "response:" + metaDataJson);
			metaType = new TypeToken<MetaDataCategory>() {
			}.getType();
			Gson gson = new Gson();
			// A JSON null gives a null metaData, and a missing field leaves shayari_categoryDatas
			// null; both cases skip straight to the built-in entries.
			metaData = gson.fromJson(metaDataJson, metaType);
			if (metaData != null && metaData.shayari_categoryDatas != null
					&& !metaData.shayari_categoryDatas.isEmpty()) {
				Logger.debug(logTag, "shayari_categoryDatas:" + metaData.shayari_categoryDatas.size());
				categories.addAll(metaData.shayari_categoryDatas);
			}
			// The built-in entries always come after any server categories, and their negative ids
			// are the ones the click switch in setupCategoryList matches.
			ShayariCategoryData favouritesCategory = new ShayariCategoryData();
			favouritesCategory.id = "-999";
			favouritesCategory.name = getString(R.string.title_favourite);
			categories.add(favouritesCategory);

			ShayariCategoryData addTextCategory = new ShayariCategoryData();
			addTextCategory.id = "-888";
			addTextCategory.name = getString(R.string.title_add_text);
			categories.add(addTextCategory);
		}

	}

	/**
	 * Any dialog DialogHelper has open is dismissed first, in its own try, so a failure there
	 * still lets the result be handled.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		try {
			DialogHelper.dismissDialog();
		} catch (Exception e) {
			Logger.logException(e);
		}

		// Only codes 777 and 888 are handled; a cancelled or empty result leaves this activity
		// open so the user can pick again.
		switch (requestCode) {
			case 777:
				if (resultCode == RESULT_OK) {
					if (data != null && data.getExtras() != null
							&& data.getExtras().containsKey("edit_text_path")) {
						// Get the text from intent
						String editTextPath = data.getStringExtra("edit_text_path");
						if (editTextPath != null && editTextPath.length() != 0) {
							try {
								// Create new intent
								Intent intent = new Intent();
								// The keyboard's edit_text_path is passed on as shayari_path, so
								// the caller reads one key whichever screen produced the text.
								intent.putExtra("shayari_path", editTextPath);
								setResult(RESULT_OK, intent);
								finish();
							} catch (Exception e) {
								Logger.logException(e);
							}
						}
					}
				}
				break;
			case 888:
				if (resultCode == RESULT_OK) {
					if (data != null && data.getExtras() != null
							&& data.getExtras().containsKey("shayari_path")) {
						// Get the text from intent
						String shayariFilePath = data.getStringExtra("shayari_path");
						if (shayariFilePath != null && shayariFilePath.length() != 0) {
							try {
								// Create new intent
								Intent intent = new Intent();
								// The child's path is passed through unchanged under the same key.
								intent.putExtra("shayari_path", shayariFilePath);
								setResult(RESULT_OK, intent);
								finish();
							} catch (Exception e) {
								Logger.logException(e);
							}
						}
					}
				}
				break;
		}
	}

	/**
	 * The try keeps a failure while clearing fields, list or adapter from skipping
	 * super.onDestroy().
	 */
	@Override
	public void onDestroy() {
		try {
			// Clear references
			metaDataJson = null;
			metaType = null;
			metaData = null;

			categories.clear();
			// Remove previous views

			categoryAdapter.clear();
			categoryList.removeAllViewsInLayout();
			categoryList.setAdapter(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

}
