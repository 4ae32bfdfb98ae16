/*
 * Shows the first level of idea categories and sends a tap either to the category screen for that
 * parent or straight to the ideas screen for the favourites entry. loadCategories builds the list
 * from JSON kept in the "meta_data" preference, falls back to two fixed entries when that yields
 * none, and appends the favourites entry last; setupCategoryList then binds the list to the
 * adapter. Both child screens are started with request code MY_IDEAS, and onActivityResult passes
 * valid image paths on to this screen's caller.
 */
package com.hd.fashion;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.objects.IdeasCategoryData;
import com.android.objects.MetaDataCategory;
import com.google.gson.Gson;
import com.hd.fashion.ah.AppUtils;
import com.hd.fashion.ah.Logger;
import com.hd.fashion.ah.RequestCodes;
import com.hd.fashion.adapter.IdeasCategoryAdapter;
import com.google.gson.reflect.TypeToken;
import com.hd.fashion.ab.DialogHelper;
import com.hd.fashion.nameart.dpandstatus.R;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MyIdeasTypeDialogActivity extends LocalBaseActivity {
	private String TAG = getClass().getSimpleName();
	private RecyclerView recyclerView;
	private MetaDataCategory metaData;
	private String metaDataJson;
	private Type responseType;
	private ArrayList<IdeasCategoryData> categories = new ArrayList<>();
	private IdeasCategoryAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_ideas_type);
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
		// loadCategories must run first, because setupCategoryList hands the adapter the
		// categories list as it stands at that moment.
		loadCategories();
		setupCategoryList();
		if (AppUtils.isNetworkAvailable(getActivityContext())) {
			loadNativeBannerAd();
			checkProcessAd();
		}
	}

	private void setupCategoryList() {
		recyclerView = findViewById(R.id.list_my_ideas_category);
		LinearLayoutManager recyclerViewManager = new LinearLayoutManager(getActivityContext(), LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(recyclerViewManager);
		adapter = new IdeasCategoryAdapter(getActivityContext());
		recyclerView.setAdapter(adapter);
		adapter.setItems(categories);
		adapter.setOnItemClickListener(new IdeasCategoryAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position, View v) {
				IdeasCategoryData ideasCategoryData = (IdeasCategoryData) v.getTag();
				if (ideasCategoryData != null) {
					// "-999" is the favourites entry, which opens the ideas list directly
					if (ideasCategoryData.category_id != null && ideasCategoryData.category_id.equalsIgnoreCase("-999")) {
						Intent intent = new Intent(getActivityContext(), MyIdeasActivity.class);
						intent.putExtra("category_id", ideasCategoryData.category_id);
						// parent_id is set to the same id as category_id for this entry.
						intent.putExtra("parent_id", ideasCategoryData.category_id);
						startActivityWithAd(getActivityContext(), intent, RequestCodes.MY_IDEAS);
					} else {
						// Other entries open the category screen with their own id as parent_id,
						// which that screen uses to load and store its child categories.
						Intent intent = new Intent(getActivityContext(), MyIdeasCategoryActivity.class);
						intent.putExtra("parent_id", ideasCategoryData.category_id);
						startActivityWithAd(getActivityContext(), intent, RequestCodes.MY_IDEAS);
					}
				}
			}
		});
	}

	private void loadCategories() {
		categories.clear();
		// The empty default means a missing preference skips parsing and goes straight to the
		// fallback entries.
		metaDataJson = AppUtils.getStringPref(getActivityContext(), "meta_data", "");
		if (metaDataJson != null && metaDataJson.length() > 0) {
			Logger.debug(TAG, "response:" + metaDataJson);
			responseType = new TypeToken<MetaDataCategory>() {
			}.getType();
			metaData = new Gson().fromJson(metaDataJson, responseType);
			if (metaData != null && metaData.ideas_categoryDatas != null && !metaData.ideas_categoryDatas.isEmpty()) {
				Logger.debug(TAG, "ideas_categoryDatas:" + metaData.ideas_categoryDatas.size());
				categories.addAll(metaData.ideas_categoryDatas);
			}
		}
		// Example: no stored JSON, or JSON whose ideas_categoryDatas is null or empty, gives the
		// two fixed entries here; four parsed entries skip this block.
		if (categories.size() <= 0) {
			IdeasCategoryData ideasCategoryData = new IdeasCategoryData();
			ideasCategoryData.category_id = "159";
			ideasCategoryData.category_name = "Shayari";
			ideasCategoryData.category_slug = "shayari";
			categories.add(ideasCategoryData);
			ideasCategoryData = new IdeasCategoryData();
			ideasCategoryData.category_id = "192";
			ideasCategoryData.category_name = "Quotes";
			ideasCategoryData.category_slug = "quotes";
			categories.add(ideasCategoryData);
		}
		// Added after either path, so the favourites entry is the last item: two fallback entries
		// give three items in all.
		IdeasCategoryData ideasCategoryData = new IdeasCategoryData();
		ideasCategoryData.category_id = "-999";
		ideasCategoryData.category_name = getString(R.string.title_favourite);
		ideasCategoryData.category_slug = getString(R.string.title_favourite);
		categories.add(ideasCategoryData);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Any dialog left open by DialogHelper is dismissed on return from a child screen,
			// whatever the result.
			DialogHelper.dismissDialog();
		} catch (Exception e) {
			Logger.logException(e);
		}
		// Paths are relayed only when both extras are present and non-empty; this screen then
		// finishes with RESULT_OK, otherwise it stays open.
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

	@Override
	public void onDestroy() {
		try {
			metaDataJson = null;
			responseType = null;
			metaData = null;
			categories.clear();
			adapter.release();
			recyclerView.removeAllViewsInLayout();
			recyclerView.setAdapter(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
