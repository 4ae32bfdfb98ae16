/*
 * Plain holder for one shayari: two fields come from JSON and one is kept locally.
 */
package com.android.objects;

/**
 * One shayari; title may hold simple HTML. is_favourite is set locally, not by the server.
 */
public class ShayariData {
    public String story_id;
    public String title;
    public boolean is_favourite;
}
