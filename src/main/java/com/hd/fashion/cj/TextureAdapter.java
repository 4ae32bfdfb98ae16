/*
 * Adds nothing to StickerAdapter: it has the same item_sticker cells, path tags, image loading and
 * click reporting.
 */
package com.hd.fashion.cj;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Texture grid of TextureActivity: the same cells as the sticker grid, each carrying its path
 * String as the view tag.
 */
public class TextureAdapter extends StickerAdapter {

    public TextureAdapter(ImageLoader imageLoader) {
        super(imageLoader);
    }
}
