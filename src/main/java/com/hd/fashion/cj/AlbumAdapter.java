/*
 * Keeps its own list of file paths and binds each path to a row. Every clickable view gets the
 * path as its tag and the holder as its click handler. The handler passes the adapter position and
 * the clicked view to the listener, which can tell the action by the view id and read the path
 * from the tag.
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
 * Saved pictures of MyAlbumActivity. Each row shows the picture (lay_my_ideas) with the buttons
 * img_share, img_share_whatup, img_share_instagram, img_download and img_setimageas. The picture
 * and every button carry the plain file path String as the view tag.
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.ViewHolder> {

    /**
     * The first id is also the picture view, so the picture is both shown and clickable.
     */
    private static final int[] CLICKABLE_IDS = {R.id.lay_my_ideas, R.id.img_share, R.id.img_share_whatup,
            R.id.img_share_instagram, R.id.img_download, R.id.img_setimageas};

    private final ImageLoader imageLoader;
    private final ArrayList<String> items = new ArrayList<>();
    private ItemClickListener listener;

    public interface ItemClickListener {
        void onItemClick(int position, View view);
    }

    public AlbumAdapter(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows a copy of the given list, so later changes to the caller's list do not reach the rows.
     */
    public void setItems(ArrayList<String> paths) {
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
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String path = items.get(position);
        for (View view : holder.clickables) {
            // Tags are set again on every bind, because a recycled row still has the tag of the
            // path it showed before.
            view.setTag(path);
        }
        // The paths are plain file paths; the ImageLoader needs the file scheme.
        imageLoader.displayImage("file://" + path, holder.picture);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final ImageView picture;
        final View[] clickables = new View[CLICKABLE_IDS.length];

        ViewHolder(View view) {
            super(view);
            picture = view.findViewById(R.id.lay_my_ideas);
            for (int i = 0; i < CLICKABLE_IDS.length; i++) {
                clickables[i] = view.findViewById(CLICKABLE_IDS[i]);
                // The found views are used without a null check, so item_album must contain all
                // six ids.
                clickables[i].setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View view) {
            // The listener must be set before any click, or this throws NullPointerException;
            // getAdapterPosition gives NO_POSITION (-1) while the row is being removed or rebound.
            listener.onItemClick(getAdapterPosition(), view);
        }
    }
}
