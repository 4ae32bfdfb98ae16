/*
 * Category strip whose rows use item_category_strip and show each StickerCategoryData's
 * category_name. setData copies the list in and redraws, and each row's tag holds its category
 * object.
 */
package com.hd.fashion.cj;

import android.content.Context;

import com.android.objects.StickerCategoryData;
import com.hd.fashion.nameart.dpandstatus.R;

import java.util.ArrayList;

/**
 * Sticker category strip of StickerActivity.
 */
public class StickerCategoryAdapter extends CategoryListAdapter<StickerCategoryData> {

    public StickerCategoryAdapter(Context context) {
        super(context, R.layout.item_category_strip);
    }

    public void setData(ArrayList<StickerCategoryData> data) {
        showItems(data);
    }

    @Override
    protected String nameOf(StickerCategoryData item) {
        return item.category_name;
    }
}
