/*
 * Gives the file path of a picked image so callers can open it as a file.
 */
package com.hd.fashion.ah;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns a picked image Uri into a file path.
 */
public class UriPathResolver {

    /**
     * file: Uris give their path; content: Uris give the media store's DATA column. Anything
     * else, or a failed query, gives null.
     */
    public static String getPath(Context context, Uri uri) {
        // Calling equalsIgnoreCase on the constant means a Uri with no scheme gives false instead
        // of throwing.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = null;
            try {
                // getColumnIndexOrThrow throws when the provider has no DATA column, and the catch
                // turns that into null; an empty cursor also ends in null.
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                }
            } catch (Exception e) {
                Logger.logException(e);
            } finally {
                // The finally runs after the return value has been read, so the cursor is closed
                // on every path.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }
}
