/*
 * Groups the lists the app reads from the stored meta_data: a list of category holders for each
 * content kind, each paired with a plain string list of default images, except ideas, which has
 * categories only. The fields are public and have no initial value, so Gson leaves any list
 * missing from the JSON as null.
 */
package com.android.objects;

import java.util.ArrayList;

/**
 * The "meta_data" part of the app data answer, stored as JSON in the pref "meta_data": the
 * top-level shayari and ideas types, the shayari gallery, and the border, sticker and texture
 * categories with their default image lists.
 */
public class MetaDataCategory {
    public ArrayList<ShayariCategoryData> shayari_categoryDatas;
    public ArrayList<String> shayari_galleryDatas;
    public ArrayList<IdeasCategoryData> ideas_categoryDatas;
    public ArrayList<BorderCategoryData> border_categoryDatas;
    public ArrayList<String> bordersDatas;
    public ArrayList<StickerCategoryData> stickers_categoryDatas;
    public ArrayList<String> stickersDatas;
    public ArrayList<TextureCategoryData> texture_categoryDatas;
    public ArrayList<String> textureDatas;
}
