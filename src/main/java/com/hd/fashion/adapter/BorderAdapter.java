/*
 * Gives BorderActivity border-named methods over StickerAdapter: setBorders, clearBorders and the
 * click listener forward to setData, clear and setOnItemClickListener. The grid therefore behaves
 * exactly like the sticker grid.
 */
package com.hd.fashion.adapter;

import android.view.View;

import com.hd.fashion.cj.StickerAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Border grid of BorderActivity: the same cells as the sticker grid, each carrying its path String
 * as the view tag.
 */
public class BorderAdapter extends StickerAdapter {

    public BorderAdapter(ImageLoader imageLoader) {
        super(imageLoader);
    }

    public void setBorders(ArrayList<String> paths) {
        setData(paths);
    }

    public void clearBorders() {
        clear();
    }

    /**
     * The position and view are passed through unchanged, so the listener reads the border's path
     * from the view's tag.
     */
    public void setOnBorderClickListener(final BorderClickListener listener) {
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                listener.onBorderClick(position, view);
            }
        });
    }

    public interface BorderClickListener {
        void onBorderClick(int position, View view);
    }
}
