package com.hd.fashion.cj;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.objects.StickerCategoryData;
import com.hd.fashion.nameart.dpandstatus.R;

import java.util.ArrayList;

/**
 * Sticker category strip of StickerActivity.
 * Each row is a TextView with the category_name and carries its StickerCategoryData as the view tag.
 */
public class StickerCategoryAdapter extends RecyclerView.Adapter<StickerCategoryAdapter.ViewHolder> {

    private final LayoutInflater inflater;
    private final ArrayList<StickerCategoryData> items = new ArrayList<>();
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    public StickerCategoryAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows a copy of the given list, so later changes to the caller's list do not reach the rows.
     */
    public void setData(ArrayList<StickerCategoryData> data) {
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder((TextView) inflater.inflate(R.layout.item_sticker_category, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        StickerCategoryData item = items.get(position);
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
