/*
 * Plain holder for a single image path, with no behaviour of its own.
 */
package com.android.objects;

/**
 * An image the application object keeps in its shared list.
 */
public class ImageData {
    public String path;
}
