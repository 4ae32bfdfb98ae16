/*
 * Robolectric tests that drive real screens after writing ad settings straight into the app's
 * preferences, then read back the banner container and the ad counters. settings seeds a full set
 * of values and each test overrides single keys. editor opens a fresh MainActivity on every call,
 * so the banner choice and the opening count run again with the current values. Interstitials are
 * checked through ad_direct_counter_rotate and the previous_load_add_timemills stamp.
 */
package com.hd.fashion;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.hd.fashion.ah.AppUtils;
import com.hd.fashion.nameart.dpandstatus.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Banner, native banner and interstitial ads as the server's ad settings say. */
public class AdsTest extends AppTestBase {

    @Test
    public void homeNativeBannerListBannerAndPreloadedInterstitialAtEveryThirdOpening() throws Exception {
        SplashActivity home = openHome();
        grantStorage();
        idle();
        // Once storage access is granted and pending work has run, the home screen holds exactly
        // one ad view with a minimum height of 100 dp.
        LinearLayout homeAd = home.findViewById(R.id.adLayout);
        assertEquals(View.VISIBLE, homeAd.getVisibility());
        assertEquals(1, homeAd.getChildCount());
        assertEquals(dp(100), homeAd.getChildAt(0).getMinimumHeight());

        home.findViewById(R.id.img_lets_start).performClick();
        ShayariTypeDialogActivity types = openStarted(home, ShayariTypeDialogActivity.class);
        final RecyclerView typeList = types.findViewById(R.id.list_category);
        waitUntil(() -> typeList.getChildCount() > 0);
        typeList.getChildAt(0).performClick();
        ShayariCategoryActivity categories = openStarted(types, ShayariCategoryActivity.class);
        idle();
        LinearLayout banner = categories.findViewById(R.id.adLayout);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        assertEquals("Admob", banner.getTag());
        // Opening the type list and then the category list has moved the opening counter to 2, and
        // no interstitial stamp has been written yet.
        assertEquals(2, AppUtils.getIntPref(app, "ad_direct_counter_rotate", 0));
        assertEquals(0L, AppUtils.getLongPref(app, "previous_load_add_timemills", 0L));

        final RecyclerView categoryList = categories.findViewById(R.id.list_category);
        waitUntil(() -> categoryList.getChildCount() > 0);
        categoryList.getChildAt(0).performClick();
        // On this third opening the click starts nothing at once. The interstitial is shown, the
        // counter resets to 0 and the stamp is set, and the list screen starts only after idle.
        assertNull(started(categories));
        assertEquals(0, AppUtils.getIntPref(app, "ad_direct_counter_rotate", -1));
        assertTrue(AppUtils.getLongPref(app, "previous_load_add_timemills", 0L) > 0);
        idle();
        assertEquals(ShayariListActivity.class.getName(), started(categories).getComponent().getClassName());
    }

    @Test
    public void bannerModesPickTheNetworkAndHideTheContainerWithoutIds() {
        // With both ids set, modes 1 and 4 expect the Admob view and modes 2 and 3 the Facebook
        // view. Each assertBanner call reopens the editor with the new add_data_actual.
        settings(1, "stub-admob", "stub-facebook");
        assertBanner(1, "Admob");
        assertBanner(2, "Facebook");
        assertBanner(3, "Facebook");
        assertBanner(4, "Admob");
        // A missing id moves the banner to the other network: mode 1 without an Admob id shows
        // Facebook, and mode 2 without a Facebook id shows Admob.
        settings(1, "", "stub-facebook");
        assertBanner(1, "Facebook");
        settings(2, "stub-admob", "");
        assertBanner(2, "Admob");

        // Mode 3 without a Facebook id adds no view, writes 0 back into add_data_actual and hides
        // the container; mode 5 hides it too.
        settings(3, "stub-admob", "");
        assertEquals(0, editorBanner().getChildCount());
        assertEquals(0, AppUtils.getIntPref(app, "add_data_actual", -1));
        assertEquals(View.GONE, editorBanner().getVisibility());
        settings(5, "stub-admob", "stub-facebook");
        assertEquals(View.GONE, editorBanner().getVisibility());
    }

    @Test
    public void bannerNetworksAlternateByLoadCountAndPercentage() {
        settings(1, "stub-admob", "stub-facebook");
        // With check_previous_load_banner_add_data on and banner_ad_percentage at 3, three
        // openings must give Admob, Admob, Facebook and leave banner_ad_loading_generate_count at
        // 4.
        AppUtils.setBooleanPref(app, "check_previous_load_banner_add_data", true);
        AppUtils.setIntPref(app, "banner_ad_percentage", 3);
        List<Object> tags = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            tags.add(editorBanner().getTag());
        }
        assertEquals(Arrays.asList("Admob", "Admob", "Facebook"), tags);
        assertEquals(4, AppUtils.getIntPref(app, "banner_ad_loading_generate_count", 0));
        AppUtils.setIntPref(app, "add_data_actual", 2);
        assertEquals("Facebook", editorBanner().getTag());
    }

    @Test
    public void directAdIsDueAtDirectPositionStaysDueWhenNothingIsLoadedAndResetsWhenShown() {
        settings(1, "stub-admob", "");
        AppUtils.setIntPref(app, "rotate_ad_direct_counter", 0);
        MainActivity editor = editor();
        View border = editor.findViewById(R.id.btn_border);
        border.performClick();
        assertNotNull(started(editor));
        // The first click opens BorderActivity directly with the counter at 1. The second click
        // takes the counter to 3 but still opens the screen at once with no stamp, because nothing
        // has loaded yet. After idle, the next click shows the preloaded interstitial.
        assertEquals(1, AppUtils.getIntPref(app, "ad_direct_counter_rotate", 0));
        border.performClick();
        assertNotNull(started(editor));
        assertEquals(3, AppUtils.getIntPref(app, "ad_direct_counter_rotate", 0));
        assertEquals(0L, AppUtils.getLongPref(app, "previous_load_add_timemills", 0L));
        idle();
        assertShownOnClick(editor, border);
    }

    @Test
    public void withDirectAddOffScreenOpeningsCountAndTheNthLoadsAnInterstitial() {
        settings(1, "stub-admob", "");
        // With direct_add off, just opening the editor counts, and idleFor gives its delayed work
        // 20 ms of clock to run.
        AppUtils.setBooleanPref(app, "direct_add", false);
        editor();
        idleFor(20);
        assertEquals(1, AppUtils.getIntPref(app, "ad_direct_counter_rotate", 0));
        editor();
        idleFor(20);
        // The second opening resets the counter, stamps the load time and brings
        // interstitial_ad_loading_generate_count to 2.
        assertEquals(0, AppUtils.getIntPref(app, "ad_direct_counter_rotate", -1));
        assertTrue(AppUtils.getLongPref(app, "previous_load_add_timemills", 0L) > 0);
        assertEquals(2, AppUtils.getIntPref(app, "interstitial_ad_loading_generate_count", 0));
    }

    @Test
    public void interstitialHeldBackWithinTheInterval() {
        settings(1, "stub-admob", "");
        long now = System.currentTimeMillis();
        // The last interstitial is 1 s old while at least 60 s must pass, so a due click opens the
        // screen without showing one.
        AppUtils.setLongPref(app, "min_check_process_ad_interval", 60000L);
        AppUtils.setLongPref(app, "previous_load_add_timemills", now - 1000);
        MainActivity editor = editor();
        View border = editor.findViewById(R.id.btn_border);
        border.performClick();
        idle();
        // Takes the first click's started intent off the queue, so the next check sees only the
        // second click's.
        started(editor);
        border.performClick();
        assertNotNull(started(editor));
        assertEquals(now - 1000, AppUtils.getLongPref(app, "previous_load_add_timemills", 0L));
        // Moving the stamp back to 61 s ago puts it past the 60 s minimum, so the next click shows
        // the interstitial.
        AppUtils.setLongPref(app, "previous_load_add_timemills", now - 61000);
        assertShownOnClick(editor, border);
    }

    @Test
    public void adsOffShowNoneAndTheShareCallbackGoesOnAtOnce() {
        settings(0, "stub-admob", "stub-facebook");
        // In mode 0 with direct_position 1, the click still starts the screen at once, and
        // processAdWithCallback reports true before any idle.
        AppUtils.setIntPref(app, "direct_position", 1);
        MainActivity editor = editor();
        editor.findViewById(R.id.btn_border).performClick();
        assertNotNull(started(editor));
        final List<Boolean> results = new ArrayList<>();
        editor.processAdWithCallback(results::add);
        assertEquals(Arrays.asList(true), results);
        idleFor(100);
        LinearLayout ad = editor.findViewById(R.id.adLayout);
        assertEquals(View.GONE, ad.getVisibility());
        assertEquals(0, ad.getChildCount());
        assertEquals(0, AppUtils.getIntPref(app, "ad_direct_counter_rotate", 0));
        assertEquals(0L, AppUtils.getLongPref(app, "previous_load_add_timemills", 0L));
    }

    /** The ad settings as loadAdSettings and loadAppSettings store them; ad mode for banners and interstitials. */
    private void settings(int mode, String admob, String facebook) {
        // Both the stored mode and the mode in use are set, and each network uses the same id for
        // banners and for interstitials.
        AppUtils.setIntPref(app, "add_data", mode);
        AppUtils.setIntPref(app, "add_data_actual", mode);
        AppUtils.setStringPref(app, "admob_banner_id", admob);
        AppUtils.setStringPref(app, "admob_interstitial_id", admob);
        AppUtils.setStringPref(app, "facebook_banner_id", facebook);
        AppUtils.setStringPref(app, "facebook_interstitial_id", facebook);
        // direct_add on, direct_position 2, rotate_ad_direct_counter 3 and the 0 and 10 interval
        // values form the baseline that each test changes.
        AppUtils.setBooleanPref(app, "direct_add", true);
        AppUtils.setIntPref(app, "direct_position", 2);
        AppUtils.setIntPref(app, "rotate_ad_direct_counter", 3);
        AppUtils.setLongPref(app, "min_check_process_ad_interval", 0L);
        AppUtils.setLongPref(app, "max_check_process_ad_interval", 10L);
    }

    private MainActivity editor() {
        return open(MainActivity.class, new Intent(app, MainActivity.class).putExtra("text_path", "Hello"));
    }

    private LinearLayout editorBanner() {
        MainActivity editor = editor();
        idle();
        return editor.findViewById(R.id.adLayout);
    }

    private void assertBanner(int mode, String network) {
        AppUtils.setIntPref(app, "add_data_actual", mode);
        LinearLayout ad = editorBanner();
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals(1, ad.getChildCount());
        // The exact class of the child tells the two SDK views apart, and the tag must name the
        // same network; the "mode n" message says which mode failed.
        assertEquals(network.equals("Admob") ? com.google.android.gms.ads.AdView.class : com.facebook.ads.AdView.class,
                ad.getChildAt(0).getClass());
        assertEquals("mode " + mode, network, ad.getTag());
    }

    /** The due click shows the preloaded interstitial; the screen opens once it closes. */
    private void assertShownOnClick(MainActivity editor, View button) {
        // Taken before the click; afterwards the stamp must have grown, the counter must be 0, and
        // BorderActivity may start only after idle.
        long before = AppUtils.getLongPref(app, "previous_load_add_timemills", 0L);
        button.performClick();
        assertNull(started(editor));
        assertTrue(AppUtils.getLongPref(app, "previous_load_add_timemills", 0L) > before);
        assertEquals(0, AppUtils.getIntPref(app, "ad_direct_counter_rotate", -1));
        idle();
        assertEquals(BorderActivity.class.getName(), started(editor).getComponent().getClassName());
    }

    private int dp(int value) {
        // Converts dp to pixels with the app's display metrics and truncates, so the comparison
        // with the ad view's minimum height holds at any density.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, app.getResources().getDisplayMetrics());
    }
}
