/*
 * Adapter for a strip of other apps. setData copies the MoreAppData list in and redraws. Binding
 * fills each item_more_app cell with the app name and an icon loaded by the shared ImageLoader. A
 * click anywhere on the cell reports its adapter position and the clicked view to the listener,
 * which can read the clicked MoreAppData from that view's tag.
 */
package com.hd.fashion.cj;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.objects.MoreAppData;
import com.hd.fashion.nameart.dpandstatus.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * More-apps strip of SplashActivity. Each cell shows the app_icon URL through the ImageLoader and
 * the app_name, and carries its MoreAppData as the view tag.
 */
public class MoreAppsAdapter extends RecyclerView.Adapter<MoreAppsAdapter.ViewHolder> {

    /**
     * Supplied by the caller; onBindViewHolder hands it each icon URL together with the target
     * ImageView.
     */
    private final ImageLoader imageLoader;
    private final ArrayList<MoreAppData> items = new ArrayList<>();
    private ItemClickListener listener;

    public interface ItemClickListener {
        void onItemClick(int position, View view);
    }

    public MoreAppsAdapter(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows a copy of the given list, so later changes to the caller's list do not reach the cells.
     */
    public void setData(ArrayList<MoreAppData> data) {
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
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more_app, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MoreAppData item = items.get(position);
        // The tag goes on the cell root, which is also the view that receives the click, so the
        // listener's view argument carries this item.
        holder.itemView.setTag(item);
        holder.name.setText(item.app_name);
        // Called on every bind, so a recycled cell is always given the current app's icon URL.
        imageLoader.displayImage(item.app_icon, holder.icon);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final ImageView icon;
        final TextView name;

        ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.img_app_icon);
            name = view.findViewById(R.id.txt_app_name);
            // Listening on the root makes the whole cell clickable, and the holder itself is the
            // handler, so there is one listener object per cell.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            listener.onItemClick(getAdapterPosition(), view);
        }
    }
}
