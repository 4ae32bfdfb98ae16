/*
 * Shows ideas categories through CategoryListAdapter with the item_category layout; setItems and
 * release forward to showItems and clear.
 */
package com.hd.fashion.adapter;

import android.content.Context;

import com.android.objects.IdeasCategoryData;
import com.hd.fashion.cj.CategoryListAdapter;
import com.hd.fashion.nameart.dpandstatus.R;

import java.util.ArrayList;

/**
 * Ideas category list of MyIdeasTypeDialogActivity and MyIdeasCategoryActivity.
 */
public class IdeasCategoryAdapter extends CategoryListAdapter<IdeasCategoryData> {

    public IdeasCategoryAdapter(Context context) {
        super(context, R.layout.item_category);
    }

    public void setItems(ArrayList<IdeasCategoryData> data) {
        showItems(data);
    }

    public void release() {
        clear();
    }

    /**
     * Each row's label is the category's category_name.
     */
    @Override
    protected String nameOf(IdeasCategoryData item) {
        return item.category_name;
    }
}
