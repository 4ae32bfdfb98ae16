/*
 * Plain holder whose public fields are filled by name from server JSON; it carries a slug as well
 * as an id and a name.
 */
package com.android.objects;

/**
 * An ideas type (top level, from meta_data) or an ideas category under one.
 */
public class IdeasCategoryData {
    public String category_id;
    public String category_name;
    public String category_slug;
}
