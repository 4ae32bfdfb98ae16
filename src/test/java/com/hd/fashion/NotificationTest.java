package com.hd.fashion;

import android.content.Intent;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The notification tap opens app_url (the app, its store page or the browser), or closes without one. */
public class NotificationTest extends AppTestBase {

    @Test
    public void opensTheAppItsStorePageOrTheBrowserAndCloses() {
        // The id here is this app's own package name, so the expected target is the app's start
        // screen and not its store page.
        MyAlertDialogActivity screen = tap("https://play.google.com/store/apps/details?id=" + app.getPackageName());
        assertEquals(StartActivity.class.getName(), started(screen).getComponent().getClassName());
        assertTrue(screen.isFinishing());

        screen = tap("https://play.google.com/store/apps/details?id=com.example.other");
        Intent store = started(screen);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.other", store.getDataString());
        assertTrue(screen.isFinishing());

        screen = tap("https://example.com/news");
        Intent browser = started(screen);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/news", browser.getDataString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void closesWithoutAppUrl() {
        MyAlertDialogActivity screen = open(MyAlertDialogActivity.class,
                new Intent(app, MyAlertDialogActivity.class).putExtra("title", "Hello").putExtra("message", "News"));
        // With only title and message extras, nothing is started, yet the screen still finishes.
        assertNull(started(screen));
        assertTrue(screen.isFinishing());
    }

    /**
     * Every case sends the same title and message, so app_url is the only thing that changes
     * between them.
     */
    private MyAlertDialogActivity tap(String appUrl) {
        return open(MyAlertDialogActivity.class, new Intent(app, MyAlertDialogActivity.class)
                .putExtra("title", "Hello").putExtra("message", "News").putExtra("app_url", appUrl));
    }
}
