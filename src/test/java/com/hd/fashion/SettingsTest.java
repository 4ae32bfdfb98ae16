/*
 * Opens the settings screen from home and checks each of its rows. The privacy policy opens in a
 * WebView, and the same page can also be opened from home. Clear cache empties the border table
 * and both image-loader caches, and the notification choice writes the send_push preference.
 * More-from-us and feedback launch a store search and a mail Intent. The home field keeps the
 * screen that settings was opened from, so a test can also tap home's own views.
 */
package com.hd.fashion;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.hd.fashion.aa.BorderDao;
import com.hd.fashion.ah.AppUtils;
import com.hd.fashion.nameart.dpandstatus.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen, and feedback and more from us on it. */
public class SettingsTest extends AppTestBase {

    /**
     * Set by openSettings. The privacy test later taps home's link through it.
     */
    private SplashActivity home;

    private SettingActivity openSettings() throws Exception {
        home = openHome();
        home.findViewById(R.id.img_settings).performClick();
        return openStarted(home, SettingActivity.class);
    }

    @Test
    public void privacyPolicyOpensInWebViewFromSettingsAndHome() throws Exception {
        SettingActivity settings = openSettings();
        String url = "file:///android_asset/privacy.html";
        // Opening and closing the asset fails early if privacy.html is not bundled, before any URL
        // is compared.
        app.getAssets().open("privacy.html").close();
        settings.findViewById(R.id.lay_privacy_policy).performClick();
        WebView page = openStarted(settings, WebViewActivity.class).findViewById(R.id.webview);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        home.findViewById(R.id.txt_privacy_policy).performClick();
        page = openStarted(home, WebViewActivity.class).findViewById(R.id.webview);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void clearCacheEmptiesDatabaseAndImageCaches() throws Exception {
        SettingActivity settings = openSettings();
        BorderDao dao = new BorderDao(app);
        dao.insertBorder("1", "border.png");
        ImageLoader loader = ImageLoader.getInstance();
        String uri = server.baseUrl() + "images/cached.png";
        // The _1x1 suffix follows the uri_widthxheight form that Universal Image Loader uses for
        // memory-cache keys, so clearing has a real entry to remove.
        loader.getMemoryCache().put(uri + "_1x1", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // The listener returns true so the save is not cancelled. Three bytes are enough to create
        // a disk-cache file whose deletion can be checked.
        loader.getDiskCache().save(uri, new ByteArrayInputStream(new byte[]{1, 2, 3}), (current, total) -> true);
        File cached = loader.getDiskCache().get(uri);
        assertTrue(cached.exists());

        settings.findViewById(R.id.lay_clear_cache).performClick();
        // The clearing work is idled through before checks, because it may finish on the main
        // looper.
        idle();
        // An empty result for category "1" proves the row inserted above was removed.
        assertTrue(dao.getBorders("1").isEmpty());
        assertNull(loader.getMemoryCache().get(uri + "_1x1"));
        assertFalse(cached.exists());
        assertEquals(app.getString(R.string.message_cache_cleared),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void notificationChoiceTurnsPushOffAndOn() throws Exception {
        SettingActivity settings = openSettings();
        View row = settings.findViewById(R.id.lay_notification);
        row.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // Position 1 is checked at first, so push starts on. Choosing position 0 turns it off.
        assertEquals(1, list.getCheckedItemPosition());
        list.performItemClick(null, 0, 0);
        idle();
        // The read defaults to true, so false can only come from a stored value.
        assertFalse(AppUtils.getBooleanPref(app, "send_push", true));
        assertFalse(dialog.isShowing());

        row.performClick();
        list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(0, list.getCheckedItemPosition());
        list.performItemClick(null, 1, 1);
        idle();
        // This read defaults to false, so only a stored true passes.
        assertTrue(AppUtils.getBooleanPref(app, "send_push", false));
    }

    @Test
    public void moreFromUsAndFeedbackFromSettings() throws Exception {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.lay_more_from_us).performClick();
        assertEquals("market://search?q=pub:HD%20Fashion", started(settings).getDataString());

        settings.findViewById(R.id.lay_feedback).performClick();
        Intent mail = started(settings);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // Feedback is a send Intent with one fixed recipient and a subject built from a fixed
        // prefix and the app_name string.
        assertArrayEquals(new String[]{"support@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Feedback for HD Fashion " + app.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
