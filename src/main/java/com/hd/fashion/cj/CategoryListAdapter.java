/*
 * Base adapter for lists with one TextView per row. A subclass passes a row layout whose root is a
 * TextView and uses nameOf to say what each row shows. Callers fill the list through showItems,
 * via the subclass setter, or empty it with clear. Binding puts both the name and the item itself
 * on the TextView. A click reports the holder's current adapter position and the clicked view to
 * the single listener.
 */
package com.hd.fashion.cj;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The category lists of the app (shayari, ideas, border, sticker and texture categories). Each
 * row is a TextView with the category's name and carries its category object as the view tag.
 */
public abstract class CategoryListAdapter<T> extends RecyclerView.Adapter<CategoryListAdapter.ViewHolder> {

    private final LayoutInflater inflater;
    private final int rowLayout;
    /**
     * The adapter's own copy of the rows; only showItems and clear change it, and each is followed
     * by a full notifyDataSetChanged.
     */
    private final ArrayList<T> items = new ArrayList<>();
    /**
     * Must be set before any row is clicked, since the click handler calls it without a check.
     */
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    protected CategoryListAdapter(Context context, int rowLayout) {
        inflater = LayoutInflater.from(context);
        this.rowLayout = rowLayout;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows a copy of the given list, so later changes to the caller's list do not reach the rows.
     */
    protected void showItems(ArrayList<T> data) {
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * The name a row shows for its category.
     */
    protected abstract String nameOf(T item);

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast holds only if rowLayout's root view is a TextView; attachToRoot is false
        // because the RecyclerView attaches the row itself.
        final ViewHolder holder = new ViewHolder((TextView) inflater.inflate(rowLayout, parent, false));
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, not when the holder is created, so a holder
                // recycled onto another row reports that row.
                listener.onItemClick(holder.getAdapterPosition(), view);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        T item = items.get(position);
        holder.name.setText(nameOf(item));
        holder.name.setTag(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView name;

        ViewHolder(TextView view) {
            super(view);
            name = view;
        }
    }
}
