/*
 * Gives paging code the item count and the first visible position from a RecyclerView's layout
 * manager.
 */
package com.hd.fashion.utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Reads the paging numbers of a RecyclerView laid out by a LinearLayoutManager (or a
 * GridLayoutManager, which extends it).
 */
public class RecyclerScrollInfo {

    private final LinearLayoutManager layoutManager;

    private RecyclerScrollInfo(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public static RecyclerScrollInfo from(RecyclerView recyclerView) {
        // Throws ClassCastException for any other kind of layout manager; a null manager passes
        // the cast and fails only when a getter runs.
        return new RecyclerScrollInfo((LinearLayoutManager) recyclerView.getLayoutManager());
    }

    public int getItemCount() {
        return layoutManager.getItemCount();
    }

    public int findFirstVisibleItemPosition() {
        return layoutManager.findFirstVisibleItemPosition();
    }
}
