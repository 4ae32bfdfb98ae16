/*
 * Lets the user pick a background picture from a two-column grid and hands the chosen path back to
 * the calling screen. onCreate fills galleryPaths from the stored meta data first, then builds the
 * grid and gives that list to a StickerAdapter. A tap reads the path from the tapped cell's tag,
 * returns it and closes the screen. onDestroy empties the list and the adapter and detaches the
 * adapter from the view.
 */
package com.hd.fashion;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.objects.MetaDataCategory;
import com.google.gson.Gson;
import com.hd.fashion.ah.AppUtils;
import com.hd.fashion.ah.Logger;
import com.hd.fashion.cj.StickerAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.hd.fashion.nameart.dpandstatus.R;

import java.util.ArrayList;

/**
 * Shows the background pictures listed in the stored "meta_data" (shayari_galleryDatas) in a grid.
 * A tap returns the picture as "shayari_gallery_path" with RESULT_OK. Back cancels.
 */
public class ShayariGalleryActivity extends LocalBaseActivity {

    // Tags to debug log
    private String logTag = this.getClass().getSimpleName();

    /**
     * Grid view, its adapter and the backing list of picture URLs; set up in onCreate and released
     * in onDestroy.
     */
    private RecyclerView galleryList;
    private StickerAdapter galleryAdapter;
    private ArrayList<String> galleryPaths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shayari_gallery);
        // Hides the ActionBar
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Runs before the adapter exists, so setData below receives a list that is already filled;
        // nothing refreshes the grid later.
        loadGalleryPaths();

        galleryList = findViewById(R.id.list_shayari_gallery);
        galleryList.setLayoutManager(new GridLayoutManager(getActivityContext(), 2));
        galleryAdapter = new StickerAdapter(ImageLoader.getInstance());
        galleryList.setAdapter(galleryAdapter);
        // The grid's own size does not depend on its items, so RecyclerView can skip measuring
        // itself again when the data changes.
        galleryList.setHasFixedSize(true);
        galleryAdapter.setData(galleryPaths);

        galleryAdapter.setOnItemClickListener(new StickerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // The cell's tag carries the picture path
                String imagePath = (String) view.getTag();
                // A cell with no path tag, or an empty one, is ignored: no result is set and the
                // screen stays open.
                if (imagePath != null && imagePath.length() != 0) {
                    Logger.debug(logTag, "shayari_gallery_path::" + imagePath);
                    Intent intent = new Intent();
                    intent.putExtra("shayari_gallery_path", imagePath);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        // Only when network is available
        if (AppUtils.isNetworkAvailable(getActivityContext())) {
            loadBannerAd();
            checkProcessAd();
        }
    }

    /**
     * Reads the picture URLs from the stored meta data. Without any, the grid stays empty.
     */
    private void loadGalleryPaths() {
        try {
            // An empty default stands for nothing stored, and the check below skips parsing in
            // that case.
            String metaDataJson = AppUtils.getStringPref(getActivityContext(), "meta_data", "");
            if (metaDataJson != null && metaDataJson.length() > 0) {
                MetaDataCategory metaData = new Gson().fromJson(metaDataJson, MetaDataCategory.class);
                if (metaData != null && metaData.shayari_galleryDatas != null) {
                    Logger.debug(logTag, "shayari_galleryDatas:" + metaData.shayari_galleryDatas.size());
                    // Adds to the list, which starts empty, keeping the order of the stored array.
                    galleryPaths.addAll(metaData.shayari_galleryDatas);
                }
            }
        } catch (Exception e) {
            // A malformed JSON string fails inside fromJson, before anything is added, so the grid
            // simply stays empty instead of crashing the screen.
            Logger.logException(e);
        }
    }

    @Override
    public void onDestroy() {
        // Exceptions are swallowed so that super.onDestroy always runs.
        try {
            // Data is emptied before the adapter is detached, so the adapter no longer holds any
            // rows when it is dropped.
            galleryPaths.clear();
            galleryAdapter.clear();
            galleryList.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
