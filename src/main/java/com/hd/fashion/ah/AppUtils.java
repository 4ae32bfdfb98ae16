/*
 * Static helpers the rest of the app relies on. All preference access goes through one private
 * file named after the package and opened from the application context, so any Context reaches the
 * same store; writes use apply, which updates memory at once and saves to disk in the background.
 * The file helpers list, decode, write and delete pictures in a Pictures subfolder. The date
 * helpers parse and format with US-locale patterns, and configureHttpClient prepares an
 * AsyncHttpClient before it sends requests.
 */
package com.hd.fashion.ah;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.ContextThemeWrapper;

import com.hd.fashion.MyApplication;
import com.hd.fashion.nameart.dpandstatus.R;
import com.loopj.android.http.AsyncHttpClient;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * App-wide helpers: preferences, network state, saved pictures, dates and the HTTP client set-up.
 */
public class AppUtils {

    /**
     * 30 seconds, passed to setTimeout.
     */
    private static final int HTTP_TIMEOUT = 30 * 1000;
    /**
     * One day, 86,400,000 ms; the L makes the last multiplication a long.
     */
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    private static SharedPreferences getPrefs(Context context) {
        // Using the application context means no Activity is held and every caller shares the same
        // file.
        Context appContext = context.getApplicationContext();
        return appContext.getSharedPreferences(appContext.getPackageName(), Context.MODE_PRIVATE);
    }

    public static int getIntPref(Context context, String key, int defaultValue) {
        return getPrefs(context).getInt(key, defaultValue);
    }

    public static void setIntPref(Context context, String key, int value) {
        // apply returns before the disk write finishes, but a following get in this process
        // already sees the new value.
        getPrefs(context).edit().putInt(key, value).apply();
    }

    public static long getLongPref(Context context, String key, long defaultValue) {
        return getPrefs(context).getLong(key, defaultValue);
    }

    public static void setLongPref(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).apply();
    }

    public static boolean getBooleanPref(Context context, String key, boolean defaultValue) {
        return getPrefs(context).getBoolean(key, defaultValue);
    }

    public static void setBooleanPref(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static String getStringPref(Context context, String key, String defaultValue) {
        return getPrefs(context).getString(key, defaultValue);
    }

    public static void setStringPref(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    /** True when the active network is connected. */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network, as when no network is up, reads as offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Only whether the lookup succeeds matters; NameNotFoundException means the package is
            // not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    /**
     * Reads a picture file through a stream that it opens and closes; null when it cannot be read.
     */
    public static Bitmap decodeImage(String path) {
        try {
            FileInputStream in = new FileInputStream(path);
            try {
                // decodeStream gives null for data it cannot decode, so null covers non-image
                // files as well as unreadable ones.
                return BitmapFactory.decodeStream(in);
            } finally {
                // The finally closes the stream even when decoding throws; a failing close is an
                // IOException and is logged like a failed open.
                in.close();
            }
        } catch (IOException e) {
            Logger.logException(e);
            return null;
        }
    }

    /** Writes the bitmap to the file as a PNG. */
    public static void savePng(Bitmap bitmap, File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            // Closing in finally releases the file even if compress throws; IOExceptions from
            // opening or closing go to the caller.
            out.close();
        }
    }

    /** Deletes the file, then lets the media store forget it. */
    public static void deleteImage(Context context, File file) {
        // The result of delete is not checked, so the gallery refresh runs either way.
        file.delete();
        ((MyApplication) context.getApplicationContext()).refreshGallery(file);
    }

    /** The folder the editor saves its pictures into. */
    public static File getSaveFolder() {
        // The folder is not created here; getSavedImages treats a missing folder as empty.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "NameArt");
    }

    /** Paths of the saved pictures, newest first; empty when the folder does not exist. */
    public static ArrayList<String> getSavedImages() {
        ArrayList<String> paths = new ArrayList<>();
        File[] files = getSaveFolder().listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                String name = file.getName().toLowerCase(Locale.US);
                // Example: PHOTO.JPG passes because the name is lower-cased first, while a folder
                // named x.png fails isFile.
                return file.isFile() && (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg"));
            }
        });
        // listFiles gives null when the folder is missing or cannot be read.
        if (files == null) {
            return paths;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Comparing b before a sorts by modification time in descending order, so the
                // newest file comes first.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (File file : files) {
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    public static String formatDate(long millis, String pattern) {
        // A new formatter per call, since SimpleDateFormat is not thread-safe; the device's
        // default time zone applies.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    /** Rewrites a date from one pattern to another; an unparsable date is returned unchanged. */
    public static String convertDateFormat(String date, String fromPattern, String toPattern) {
        try {
            Date parsed = new SimpleDateFormat(fromPattern, Locale.US).parse(date);
            return new SimpleDateFormat(toPattern, Locale.US).format(parsed);
        } catch (ParseException e) {
            Logger.logException(e);
            return date;
        }
    }

    /** Whole days from the first yyyy-MM-dd date to the second; 0 when either cannot be parsed. */
    public static int getDayDifference(String fromDate, String toDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // In UTC every day is exactly 24 hours long, so a daylight-saving change cannot make the
        // integer division round a day down. Example: the 1st to the 4th of a month gives 3, and a
        // later fromDate gives a negative count.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return (int) ((format.parse(toDate).getTime() - format.parse(fromDate).getTime()) / DAY_MILLIS);
        } catch (ParseException e) {
            Logger.logException(e);
            return 0;
        }
    }

    /** Milliseconds from the first time to the second, both given as millisecond strings. */
    public static long getTimeDifference(String fromMillis, String toMillis) {
        // Example: "1000" to "4500" gives 3500; a string that is not a number throws
        // NumberFormatException to the caller.
        return Long.parseLong(toMillis) - Long.parseLong(fromMillis);
    }

    /**
     * Sets the stored user agent and the timeouts. retry lets a failed request be sent once more.
     */
    public static void configureHttpClient(Context context, AsyncHttpClient client, boolean retry) {
        String userAgent = getStringPref(context, "USER_AGENT", "");
        // An empty or unset stored value leaves the client's own user agent in place.
        if (userAgent.length() != 0) {
            client.setUserAgent(userAgent);
        }
        client.setTimeout(HTTP_TIMEOUT);
        // retry true allows one retry after a 1000 ms pause; false turns retries off.
        client.setMaxRetriesAndTimeout(retry ? 1 : 0, 1000);
    }

    /** A context with the app theme, for building AlertDialogs. */
    public static Context getThemedContext(Context context) {
        return new ContextThemeWrapper(context, R.style.AppTheme);
    }
}
