/*
 * Grid adapter over image path Strings. setData copies the paths in and redraws. onBindViewHolder
 * tags each ImageView with its path and asks the shared ImageLoader to display it. A click reports
 * the current adapter position and the clicked ImageView to the listener. The root of the
 * item_sticker layout must itself be an ImageView, because the inflated view is cast and used as
 * the cell. TextureAdapter reuses all of this unchanged.
 */
package com.hd.fashion.cj;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hd.fashion.nameart.dpandstatus.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Picture grid of StickerActivity (and, through TextureAdapter and BorderAdapter, of the texture and border pickers; also of ShayariGalleryActivity and MyIdeasActivity).
 * Each cell shows its path ("assets://", "file://" or http) through the ImageLoader and carries
 * the path String as the view tag.
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.ViewHolder> {

    private final ImageLoader imageLoader;
    private final ArrayList<String> items = new ArrayList<>();
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    public StickerAdapter(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows a copy of the given list, so later changes to the caller's list do not reach the cells.
     */
    public void setData(ArrayList<String> paths) {
        items.clear();
        items.addAll(paths);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder((ImageView) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String path = items.get(position);
        // The tag is the path String itself, which the click listener reads back from the
        // ImageView it receives.
        holder.image.setTag(path);
        imageLoader.displayImage(path, holder.image);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final ImageView image;

        ViewHolder(ImageView view) {
            super(view);
            image = view;
            // The click listener goes on the ImageView, which is also the holder's itemView, so
            // the view passed to the listener is the tagged one.
            image.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            listener.onItemClick(getAdapterPosition(), view);
        }
    }
}
