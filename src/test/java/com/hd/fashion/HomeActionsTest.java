/*
 * Robolectric tests that drive the home screen's buttons by clicking them, then check the dialog
 * on screen, the intents started and the preferences written. The system permission prompt shows
 * up as a started intent with the ASK action. `answer` feeds the user's reply back to the screen,
 * so storage tests follow a fixed order: click, catch the prompt, change the granted state,
 * answer, then read the next started intent. `dialog()` reads whichever AlertDialog is showing,
 * and every test starts from a fresh home screen from `openHome`.
 */
package com.hd.fashion;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.hd.fashion.ah.AppUtils;
import com.hd.fashion.nameart.dpandstatus.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rate us, share app, feedback, rewarded video and the storage permission on the home screen. */
public class HomeActionsTest extends AppTestBase {

    /**
     * Must equal the application id, because the store, share and settings URIs are all built from
     * it.
     */
    private static final String PKG = "com.hd.fashion.nameart.dpandstatus";
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    /** The system's permission prompt. */
    private static final String ASK = "android.content.pm.action.REQUEST_PERMISSIONS";
    /**
     * `answer` copies this extra back in the same order, and the rationale test compares that
     * order element by element.
     */
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

    /** The dialog on screen, or null. */
    private static AlertDialog dialog() {
        // `getLatestDialog` also returns a dialog that has been dismissed, so the `isShowing`
        // check is what makes a closed prompt count as null in the rate-us loop.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    @Test
    public void rateButtonShowsDialogAndRateOpensStore() throws Exception {
        SplashActivity home = openHome();
        home.findViewById(R.id.img_rate).performClick();
        AlertDialog dialog = dialog();
        String message = dialog.<TextView>findViewById(android.R.id.message).getText().toString();
        // The message is checked with `contains` and is built from the `app_name` string, so a
        // rename of the app does not break it.
        assertTrue(message, message.contains(app.getString(R.string.app_name) + ", please take a moment to rate it"));
        // The positive button is Rate; it must both close the dialog and open the store.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        Intent store = started(home);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + PKG, store.getDataString());
        // A count of -1 marks the app as rated, which is what stops all later prompts in the next
        // test.
        assertEquals(-1, AppUtils.getIntPref(app, "rateus_count", 0));
    }

    @Test
    public void rateUsPromptsOnFirstAndEveryThirdReturnFromEditorUntilRated() throws Exception {
        grantStorage();
        SplashActivity home = openHome();
        // Let's start, then the picked text opens the editor (request 9824).
        home.findViewById(R.id.img_lets_start).performClick();
        idle();
        // Answers the text picker started by Let's start with a `shayari_path` extra, which makes
        // home start `MainActivity`; that intent is then reused for every return.
        shadowOf(home).receiveResult(started(home), Activity.RESULT_OK, new Intent().putExtra("shayari_path", "Hello"));
        idle();
        Intent editor = started(home);
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());

        // The first return ever prompts (Remind later), then the third after that (Rate), then none.
        for (int i = 1; i <= 7; i++) {
            // Trace: return 1 prompts and Remind later is pressed; returns 2 and 3 are quiet;
            // return 4 prompts and Rate is pressed; returns 5 to 7 stay quiet because the count is
            // now -1.
            shadowOf(home).receiveResult(editor, Activity.RESULT_OK, null);
            // Advances the clock by a second, so a prompt posted with a delay is on screen before
            // `dialog()` looks.
            idleFor(1000);
            AlertDialog dialog = dialog();
            assertEquals("prompt on return " + i, i == 1 || i == 4, dialog != null);
            if (dialog != null) {
                dialog.getButton(i == 1 ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_POSITIVE).performClick();
                idle();
            }
        }
        // The only start after the editor is the store page opened by Rate on return 4.
        assertEquals("market://details?id=" + PKG, started(home).getDataString());
        assertEquals(-1, AppUtils.getIntPref(app, "rateus_count", 0));
    }

    @Test
    public void shareAppAndFeedbackMail() throws Exception {
        SplashActivity home = openHome();
        home.findViewById(R.id.img_share).performClick();
        Intent chooser = started(home);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Only the tail of the share text is fixed: a newline followed by the Play Store link for
        // this package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("\nhttps://play.google.com/store/apps/details?id=" + PKG));

        // Feedback must start a plain `ACTION_SEND` mail with the fixed recipient and a subject
        // ending in `app_name`, not a chooser.
        home.findViewById(R.id.img_feedback).performClick();
        Intent mail = started(home);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"support@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Feedback for HD Fashion " + app.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void watchedVideoHoldsInterstitialsBackForTheGrantedMinutes() throws Exception {
        grantStorage();
        SplashActivity home = openHome();
        View video = home.findViewById(R.id.img_video_ads);
        assertEquals(View.VISIBLE, video.getVisibility());
        video.performClick();
        AlertDialog dialog = dialog();
        // The dialog text names the reward that the preferences below must record.
        assertTrue(dialog.<TextView>findViewById(android.R.id.message).getText().toString().contains("without ads for 5 minutes"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // 5 minutes is 5 × 60 000 = 300000 ms, stored as the interval during which interstitials
        // are held back.
        assertEquals(300000L, AppUtils.getLongPref(app, "rewarded_video_ad_impressions_interval_temp", 0L));
        long rewardedAt = AppUtils.getLongPref(app, "rewarded_video_ad_previous_load_add_timemills", 0L);
        assertTrue(rewardedAt > 0);
        // The video button hides once the reward is granted.
        assertEquals(View.GONE, video.getVisibility());

        // A direct ad is due, but within the granted time My Work opens with no ad.
        AppUtils.setIntPref(app, "ad_direct_counter_rotate", 5);
        // A counter of 5 makes a direct ad due; `previous_load_add_timemills` staying 0 proves no
        // interstitial was shown.
        home.findViewById(R.id.img_my_work).performClick();
        idle();
        assertEquals(MyAlbumActivity.class.getName(), started(home).getComponent().getClassName());
        assertEquals(0L, AppUtils.getLongPref(app, "previous_load_add_timemills", 0L));

        // Once the time has passed, the ad shows first, then My Work opens.
        AppUtils.setLongPref(app, "rewarded_video_ad_previous_load_add_timemills", rewardedAt - 300000L);
        // The reward time has been moved back by exactly the 300000 ms interval, so the held-back
        // time is over.
        home.findViewById(R.id.img_my_work).performClick();
        idle();
        // Showing the ad stamps its time and resets the rotation counter to 0, and only then does
        // My Work start.
        assertTrue(AppUtils.getLongPref(app, "previous_load_add_timemills", 0L) > 0);
        assertEquals(0, AppUtils.getIntPref(app, "ad_direct_counter_rotate", -1));
        assertEquals(MyAlbumActivity.class.getName(), started(home).getComponent().getClassName());
    }

    @Test
    public void eachHomeActionAsksForStorageAndGoesOnOnceGranted() throws Exception {
        SplashActivity home = openHome();
        // `buttons` and `opens` are parallel arrays; Gallery is matched by its `GET_CONTENT`
        // action because its intent has no component.
        int[] buttons = {R.id.img_lets_start, R.id.img_gallery, R.id.img_backgrounds, R.id.img_my_work, R.id.img_my_ideas};
        String[] opens = {ShayariTypeDialogActivity.class.getName(), Intent.ACTION_GET_CONTENT,
                ShayariGalleryActivity.class.getName(), MyAlbumActivity.class.getName(), MyIdeasTypeDialogActivity.class.getName()};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            Intent ask = started(home);
            assertEquals(opens[i], ASK, ask.getAction());
            // The grant must happen before the answer, because the screen checks the real
            // permission state when the result arrives.
            grantStorage();
            answer(home, ask, PackageManager.PERMISSION_GRANTED);
            Intent intent = started(home);
            assertEquals(opens[i], intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction());
            // Revoking again makes the next button start from a denied state, so it has to prompt
            // again.
            shadowOf(app).denyPermissions(READ, WRITE);
            // Once it has been asked for, the app has to explain it, so the next action asks again.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        }
    }

    /** Hands the user's answer to the system prompt back to the screen, as the system does. */
    private static void answer(SplashActivity home, Intent ask, int result) {
        // The names asked for are echoed back, with one result per name.
        String[] names = ask.getStringArrayExtra(PERMISSION_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, result);
        // `RESULT_OK` plus the names and results extras is the shape the system returns to the
        // requesting screen.
        shadowOf(home).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra(PERMISSION_NAMES, names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        idle();
    }

    @Test
    public void asksBothFirstThenTheOneNeedingRationaleThenOffersSettings() throws Exception {
        SplashActivity home = openHome();
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        View myWork = home.findViewById(R.id.img_my_work);
        // Each prompt is denied and nothing opens; the one whose rationale is due is asked for, WRITE first.
        String[][] rationale = {{}, {READ}, {WRITE}};
        // Rationale flags build up across rounds. Round 0 has none and asks for WRITE and READ;
        // round 1 has READ and asks for READ only; round 2 has both but asks for WRITE only, since
        // WRITE is checked first.
        String[][] asked = {{WRITE, READ}, {READ}, {WRITE}};
        for (int i = 0; i < asked.length; i++) {
            for (String permission : rationale[i]) {
                packageManager.setShouldShowRequestPermissionRationale(permission, true);
            }
            myWork.performClick();
            Intent ask = started(home);
            assertEquals(ASK, ask.getAction());
            assertArrayEquals(asked[i], ask.getStringArrayExtra(PERMISSION_NAMES));
            answer(home, ask, PackageManager.PERMISSION_DENIED);
            // A denied answer must start nothing, and no settings dialog may appear while any
            // rationale is due.
            assertNull(started(home));
        }
        assertNull(dialog());

        // With both flags cleared after denials, the storage request is treated as refused for
        // good, so the screen offers Settings instead of prompting.
        packageManager.setShouldShowRequestPermissionRationale(WRITE, false);
        packageManager.setShouldShowRequestPermissionRationale(READ, false);
        myWork.performClick();
        AlertDialog dialog = dialog();
        assertEquals(app.getString(R.string.msg_permission_storage), dialog.<TextView>findViewById(android.R.id.message).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = started(home);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings page must be this app's details page, addressed by a `package:` URI.
        assertEquals("package:" + PKG, settings.getDataString());
    }
}
