/*
 * Builds view and send intents for store pages, other installed apps and sharing, and starts them
 * on the given context. The store methods try the market: scheme first and fall back to the web
 * address when no activity handles it.
 */
package com.hd.fashion.ah;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.hd.fashion.nameart.dpandstatus.R;

/**
 * Store links, app launching and sharing the app.
 */
public class AppLinkHelper {

    public static final String BRAND_NAME = "HD Fashion";
    public static final String TEST_DEVICE_ID = "TEST_DEVICE";
    public static final String PACKAGE_NAME = "com.hd.fashion.nameart.dpandstatus";
    /** The app's store page. */
    public static final String shareLink = "https://play.google.com/store/apps/details?id=" + PACKAGE_NAME;

    private static final String DEFAULT_PARENT_ID = "159";

    /** Opens the package's store page in the Play Store app, or on the web without it. */
    public static void openPlayStore(Context context, String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // The fallback is not itself guarded, so with no activity for web links the
            // ActivityNotFoundException reaches the caller.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /** Starts the installed package's launcher activity. */
    public static void launchApp(Context context, String packageName) {
        // getLaunchIntentForPackage gives null for a package that is missing or has no launcher
        // entry, and then nothing is started.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /** Shares the default text with the store link through the chooser. */
    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        // Example: a default text of "Try it" becomes "Try it", a newline, then shareLink.
        intent.putExtra(Intent.EXTRA_TEXT, formatShareText(context.getString(R.string.default_share_text)));
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.label_share)));
    }

    /** Opens the publisher's store page, in the Play Store app or on the web. */
    public static void openMoreApps(Context context) {
        try {
            // Uri.encode turns the space in the brand name into %20 so the query stays valid.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + Uri.encode(BRAND_NAME))));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=" + Uri.encode(BRAND_NAME))));
        }
    }

    /** The given text followed by the app's store link on a new line. */
    public static String formatShareText(String text) {
        return text + "\n" + shareLink;
    }

    /** The parent id of the top level ideas categories. */
    public static String getDefaultParentId(Context context) {
        // The context is not used; every caller gets the same id.
        return DEFAULT_PARENT_ID;
    }
}
