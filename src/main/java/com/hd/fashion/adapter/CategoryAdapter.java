package com.hd.fashion.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.objects.BorderCategoryData;
import com.hd.fashion.nameart.dpandstatus.R;

import java.util.ArrayList;

/**
 * Border category strip of BorderActivity.
 * Each row is a TextView with the category_name and carries its BorderCategoryData as the view tag.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {

    private final LayoutInflater inflater;
    private final ArrayList<BorderCategoryData> items = new ArrayList<>();
    private CategoryClickListener listener;

    public interface CategoryClickListener {
        void onCategoryClick(int position, View view);
    }

    public CategoryAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setOnCategoryClickListener(CategoryClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows a copy of the given list, so later changes to the caller's list do not reach the rows.
     */
    public void setCategories(ArrayList<BorderCategoryData> data) {
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    public void clearCategories() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder((TextView) inflater.inflate(R.layout.item_border_category, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BorderCategoryData item = items.get(position);
        holder.name.setText(item.category_name);
        holder.name.setTag(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView name;

        ViewHolder(TextView view) {
            super(view);
            name = view;
            name.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            listener.onCategoryClick(getAdapterPosition(), view);
        }
    }
}
