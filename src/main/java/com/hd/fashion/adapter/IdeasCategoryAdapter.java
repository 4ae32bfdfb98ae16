package com.hd.fashion.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.objects.IdeasCategoryData;
import com.hd.fashion.nameart.dpandstatus.R;

import java.util.ArrayList;

/**
 * Ideas category list of MyIdeasCategoryActivity and MyIdeasTypeDialogActivity.
 * Each row is a TextView with the category_name and carries its IdeasCategoryData as the view tag.
 */
public class IdeasCategoryAdapter extends RecyclerView.Adapter<IdeasCategoryAdapter.ViewHolder> {

    private final LayoutInflater inflater;
    private final ArrayList<IdeasCategoryData> items = new ArrayList<>();
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    public IdeasCategoryAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows a copy of the given list, so later changes to the caller's list do not reach the rows.
     */
    public void setItems(ArrayList<IdeasCategoryData> data) {
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    public void release() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder((TextView) inflater.inflate(R.layout.item_ideas_category, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        IdeasCategoryData item = items.get(position);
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
            listener.onItemClick(getAdapterPosition(), view);
        }
    }
}
