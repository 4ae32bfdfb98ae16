/*
 * Tests of the data the home screen loads and caches: the fetch result is saved in preferences
 * with a timestamp, and a fresh cache is reused while a stale one is fetched again. They also
 * cover the more-apps row and its store or launch behaviour, the update prompt, the offline alert,
 * and the clearing of stored borders after a number of days. The double back press to exit is
 * tested last. The helpers read row names, format day-old dates, and fake an installed app with a
 * launcher entry.
 */
package com.hd.fashion;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.hd.fashion.aa.BorderDao;
import com.hd.fashion.ah.AppUtils;
import com.hd.fashion.ah.RequestCodes;
import com.hd.fashion.nameart.dpandstatus.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home data, and back twice on home exits. */
public class HomeTest extends AppTestBase {

    @Test
    public void loadsCachesAppliesDataAndOpensMoreApps() throws Exception {
        SplashActivity home = openHome();
        final RecyclerView row = home.findViewById(R.id.list_more_apps);
        // The data loads asynchronously, so the test waits for both more-apps rows before reading
        // any preference.
        waitUntil(() -> row.getChildCount() == 2);
        assertFalse(AppUtils.getStringPref(app, RequestCodes.KEY_FCM_TOKEN, "").isEmpty());
        long stamped = Long.parseLong(AppUtils.getStringPref(app, "last_responce_update_date", "0"));
        // The cache timestamp is in epoch milliseconds and must have been written within the last
        // minute.
        assertTrue(System.currentTimeMillis() - stamped < 60000);
        assertTrue(AppUtils.getStringPref(app, "meta_data", "").contains("shayari_galleryDatas"));
        // The banner id comes from the stub server's response, which shows the response was
        // applied as well as cached.
        assertEquals("stub-admob-banner", AppUtils.getStringPref(app, "admob_banner_id", ""));
        assertEquals(View.VISIBLE, home.findViewById(R.id.img_more_apps).getVisibility());
        assertEquals("Example App One", name(row, 0));
        assertEquals("Example App Two", name(row, 1));

        // App one is not installed, so a click opens its store page.
        row.getChildAt(0).performClick();
        Intent store = started(home);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.app1", store.getDataString());

        // Once app two is installed with a launcher entry, its click launches the app instead of
        // the store.
        install("com.example.app2");
        row.getChildAt(1).performClick();
        assertEquals("com.example.app2", started(home).getComponent().getPackageName());
    }

    @Test
    public void freshCacheIsUsedWithItsUpdateRuleAndStaleCacheIsRefreshed() throws Exception {
        // The cache holds a 3600000 ms (one hour) update interval and is stamped one second old,
        // so it counts as fresh and is used without a fetch.
        AppUtils.setStringPref(app, "last_responce_data", "{\"statuscode\":1,\"app_version_code\":99,"
                + "\"last_update_data_interval\":3600000,\"more_apps\":[{\"package_name\":\"com.example.cached\",\"app_name\":\"Cached App\"}]}");
        AppUtils.setStringPref(app, "last_responce_update_date", (System.currentTimeMillis() - 1000) + "");
        SplashActivity home = openHome();
        RecyclerView row = home.findViewById(R.id.list_more_apps);
        // No `waitUntil` is needed, because cached rows are bound as soon as home opens.
        assertEquals(1, row.getChildCount());
        assertEquals("Cached App", name(row, 0));
        // The cached `app_version_code` of 99 leads to an update dialog whose positive button
        // opens this app's own store page.
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=" + app.getPackageName(), started(home).getDataString());

        // A stamp two hours old exceeds the one-hour interval, so home fetches the server data
        // again.
        AppUtils.setStringPref(app, "last_responce_update_date", (System.currentTimeMillis() - 2 * 3600000L) + "");
        final RecyclerView fetched = openHome().findViewById(R.id.list_more_apps);
        waitUntil(() -> fetched.getChildCount() == 2);
        assertEquals("Example App One", name(fetched, 0));
    }

    @Test
    public void offlineUsesAnyCacheElseShowsTheConnectionAlert() throws Exception {
        // Setting the active network to null makes the device offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        StartActivity start = open(StartActivity.class, new Intent(app, StartActivity.class));
        // Gives StartActivity a second to start home before it is opened.
        idleFor(1000);
        SplashActivity home = openStarted(start, SplashActivity.class);
        idleFor(500);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        // Offline with no cache, home shows the connection alert, and its button finishes the
        // screen.
        assertEquals(app.getString(R.string.msg_connection_not_available), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(home.isFinishing());

        AppUtils.setStringPref(app, "last_responce_data", "{\"statuscode\":1,\"more_apps\":[{\"package_name\":\"com.example.cached\",\"app_name\":\"Cached App\"}]}");
        // A stamp at 1000 ms is far past any interval, yet offline the cache is still used.
        AppUtils.setStringPref(app, "last_responce_update_date", "1000");
        RecyclerView row = openHome().findViewById(R.id.list_more_apps);
        assertEquals("Cached App", name(row, 0));
    }

    @Test
    public void storedDataOlderThanClearDataCountDaysIsClearedAtStart() throws Exception {
        new BorderDao(app).insertBorder("1", "border.png");
        // A date two days old keeps the borders and is left as is, while one three days old clears
        // them and restamps today's date.
        AppUtils.setStringPref(app, "last_user_update", daysAgo(2));
        openHome();
        assertEquals(1, new BorderDao(app).getBorders("1").size());
        assertEquals(daysAgo(2), AppUtils.getStringPref(app, "last_user_update", ""));

        AppUtils.setStringPref(app, "last_user_update", daysAgo(3));
        openHome();
        assertTrue(new BorderDao(app).getBorders("1").isEmpty());
        assertEquals(daysAgo(0), AppUtils.getStringPref(app, "last_user_update", ""));
    }

    @Test
    public void backTwiceWithinThreeSecondsExits() throws Exception {
        SplashActivity home = openHome();
        home.onBackPressed();
        assertEquals(app.getString(R.string.exit_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        idleFor(3000);
        home.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(home.isFinishing());
        // The second press came 3000 ms after the first, so its window had closed and it showed
        // the toast again. This press comes 2900 ms later, inside three seconds, so it exits.
        idleFor(2900);
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    private static String name(RecyclerView row, int index) {
        return ((TextView) row.getChildAt(index).findViewById(R.id.txt_app_name)).getText().toString();
    }

    private static String daysAgo(int days) {
        // `days * 86400000L` is computed as a long, and the `dd-MM-yyyy` format with `Locale.US`
        // must match what the app stores.
        return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date(System.currentTimeMillis() - days * 86400000L));
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registering a `PackageInfo` alone is not enough; the `MAIN`/`LAUNCHER` resolve entry
        // scoped to the package is what lets a launch intent for it resolve.
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), launcher);
    }
}
