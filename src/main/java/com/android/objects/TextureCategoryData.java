/*
 * Plain holder for one texture category; its public fields are filled by name from the meta_data
 * JSON.
 */
package com.android.objects;

/**
 * A texture category; its images are listed by the server under dir_path + category_id.
 */
public class TextureCategoryData {
    public String category_id;
    public String category_name;
    public String dir_path;
}
