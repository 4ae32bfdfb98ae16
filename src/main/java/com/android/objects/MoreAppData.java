/*
 * Plain holder for one more-apps entry; its public fields are set by name from JSON.
 */
package com.android.objects;

/**
 * One entry of the more-apps row: the app's package, its display name and its icon URL.
 */
public class MoreAppData {
    public String package_name;
    public String app_name;
    public String app_icon;
}
