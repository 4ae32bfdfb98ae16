/*
 * Plain holder used at every level of the shayari category tree; its fields are filled by name
 * from JSON.
 */
package com.android.objects;

/**
 * A shayari type (top level, from meta_data) or a category under one; id is the parent id of the
 * next level or the category id of the shayari list.
 */
public class ShayariCategoryData {
    public String id;
    public String name;
}
