/*
 * Gives BorderActivity category-named methods over CategoryListAdapter, using the strip layout.
 * setCategories and clearCategories forward to showItems and clear, and each cell's label is the
 * category's category_name.
 */
package com.hd.fashion.adapter;

import android.content.Context;
import android.view.View;

import com.android.objects.BorderCategoryData;
import com.hd.fashion.cj.CategoryListAdapter;
import com.hd.fashion.nameart.dpandstatus.R;

import java.util.ArrayList;

/**
 * Border category strip of BorderActivity.
 */
public class CategoryAdapter extends CategoryListAdapter<BorderCategoryData> {

    public CategoryAdapter(Context context) {
        // The horizontal-strip layout, unlike IdeasCategoryAdapter, which uses item_category.
        super(context, R.layout.item_category_strip);
    }

    public void setCategories(ArrayList<BorderCategoryData> data) {
        showItems(data);
    }

    public void clearCategories() {
        clear();
    }

    public void setOnCategoryClickListener(final CategoryClickListener listener) {
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                listener.onCategoryClick(position, view);
            }
        });
    }

    public interface CategoryClickListener {
        void onCategoryClick(int position, View view);
    }

    /**
     * The label shown for each category.
     */
    @Override
    protected String nameOf(BorderCategoryData item) {
        return item.category_name;
    }
}
