/*
 * Category list whose rows use item_category and show the name field of each ShayariCategoryData.
 * setCategories copies the given list in and redraws, and each row's tag carries its category
 * object for the click listener.
 */
package com.hd.fashion.cj;

import android.content.Context;

import com.android.objects.ShayariCategoryData;
import com.hd.fashion.nameart.dpandstatus.R;

import java.util.ArrayList;

/**
 * Shayari category list of ShayariCategoryActivity and ShayariTypeDialogActivity.
 */
public class ShayariCategoryAdapter extends CategoryListAdapter<ShayariCategoryData> {

    public ShayariCategoryAdapter(Context context) {
        super(context, R.layout.item_category);
    }

    public void setCategories(ArrayList<ShayariCategoryData> data) {
        showItems(data);
    }

    @Override
    protected String nameOf(ShayariCategoryData item) {
        return item.name;
    }
}
