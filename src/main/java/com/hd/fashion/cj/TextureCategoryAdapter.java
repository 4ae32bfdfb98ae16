/*
 * Category strip whose rows use item_category_strip and show each TextureCategoryData's
 * category_name. setData copies the list in and redraws, and each row's tag holds its category
 * object.
 */
package com.hd.fashion.cj;

import android.content.Context;

import com.android.objects.TextureCategoryData;
import com.hd.fashion.nameart.dpandstatus.R;

import java.util.ArrayList;

/**
 * Texture category strip of TextureActivity.
 */
public class TextureCategoryAdapter extends CategoryListAdapter<TextureCategoryData> {

    public TextureCategoryAdapter(Context context) {
        super(context, R.layout.item_category_strip);
    }

    public void setData(ArrayList<TextureCategoryData> data) {
        showItems(data);
    }

    @Override
    protected String nameOf(TextureCategoryData item) {
        return item.category_name;
    }
}
