/*
 * Binds a list of ShayariData to item_shayari rows for a RecyclerView. The adapter keeps its own
 * copy of the rows, replaced whole by setItems or one at a time by updateItem. Each ViewHolder
 * registers itself as the click handler of six views and forwards every click, with the row
 * position and the clicked view, to the one listener. The listener tells which button was tapped
 * from the view's id.
 */
package com.hd.fashion.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.objects.ShayariData;
import com.hd.fashion.nameart.dpandstatus.R;

import java.util.ArrayList;

/**
 * Shayari rows of ShayariListActivity. Each row shows the HTML title (lay_my_shayari) with the
 * buttons img_share, img_share_whatup, img_edit_shayari, img_favourite and img_copy_to_clipboard.
 * The title and every button carry the row's ShayariData as the view tag; img_favourite shows
 * is_favourite by its drawable.
 */
public class ShayariAdapter extends RecyclerView.Adapter<ShayariAdapter.ViewHolder> {

    /**
     * Every id here must exist in item_shayari: the ViewHolder calls setOnClickListener on each
     * view found, so a missing one would throw.
     */
    private static final int[] CLICKABLE_IDS = {R.id.lay_my_shayari, R.id.img_share, R.id.img_share_whatup,
            R.id.img_edit_shayari, R.id.img_favourite, R.id.img_copy_to_clipboard};

    private final LayoutInflater inflater;
    private final ArrayList<ShayariData> items = new ArrayList<>();
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    public ShayariAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows a copy of the given list, so later changes to the caller's list do not reach the rows.
     */
    public void setItems(ArrayList<ShayariData> data) {
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Replaces one row, e.g. after its favourite state changed, and redraws it.
     */
    public void updateItem(int position, ShayariData item) {
        // position must be between 0 and the item count minus 1, or ArrayList.set throws
        // IndexOutOfBoundsException.
        items.set(position, item);
        notifyItemChanged(position);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_shayari, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ShayariData item = items.get(position);
        // Tags are set on every bind because holders are reused for other rows; a click then reads
        // the current row's data, not the row the holder was first made for.
        for (View view : holder.clickables) {
            view.setTag(item);
        }
        // The two-argument fromHtml exists from API 24; older devices use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.title.setText(Html.fromHtml(item.title, Html.FROM_HTML_MODE_LEGACY));
        } else {
            holder.title.setText(Html.fromHtml(item.title));
        }
        // Only the top drawable is set; the zeros remove any drawable on the other sides.
        holder.favourite.setCompoundDrawablesWithIntrinsicBounds(0,
                item.is_favourite ? R.drawable.ic_item_favourite_on : R.drawable.ic_item_favourite, 0, 0);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView title;
        final TextView favourite;
        final View[] clickables = new View[CLICKABLE_IDS.length];

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.lay_my_shayari);
            favourite = view.findViewById(R.id.img_favourite);
            // Indexes match CLICKABLE_IDS, so clickables[i] is the view with CLICKABLE_IDS[i].
            for (int i = 0; i < CLICKABLE_IDS.length; i++) {
                clickables[i] = view.findViewById(CLICKABLE_IDS[i]);
                clickables[i].setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View view) {
            // setOnItemClickListener must have been called before any click. getAdapterPosition
            // gives RecyclerView.NO_POSITION (-1) while the row's data is changing, and that value
            // is passed on as it is.
            listener.onItemClick(getAdapterPosition(), view);
        }
    }
}
