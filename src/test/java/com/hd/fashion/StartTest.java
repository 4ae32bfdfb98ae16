/*
 * Drives StartActivity through the shared test base and checks three things: opening it creates
 * the notification channel named by the default_notification_channel_id string; with no input it
 * launches SplashActivity exactly when one second has passed and then finishes itself; and a tap
 * on the img_splash_start view launches SplashActivity at once, with no second launch afterwards.
 */
package com.hd.fashion;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.hd.fashion.nameart.dpandstatus.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The start screen. */
public class StartTest extends AppTestBase {

    @Test
    public void makesChannelAndOpensHomeAfterOneSecond() {
        StartActivity start = open(StartActivity.class, new Intent(app, StartActivity.class));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel(app.getString(R.string.default_notification_channel_id)));
        // Idling 900 ms and then 100 ms pins the delay from both sides: a launch before the 1000
        // ms mark fails the null check, and a launch later than that mark fails the next
        // assertion.
        idleFor(900);
        assertNull(started(start));
        idleFor(100);
        assertEquals(SplashActivity.class.getName(), started(start).getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void tapOpensHomeAtOnceAndOnlyOnce() {
        StartActivity start = open(StartActivity.class, new Intent(app, StartActivity.class));
        start.findViewById(R.id.img_splash_start).performClick();
        assertEquals(SplashActivity.class.getName(), started(start).getComponent().getClassName());
        // Two seconds runs well past the one-second timer, so a timed launch that still fired
        // after the tap would show up here as a second started intent.
        idleFor(2000);
        assertNull(started(start));
    }
}
