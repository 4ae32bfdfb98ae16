/*
 * Base class that every screen test extends. A stub API server is started once per test class and
 * stopped after it, and the Application is fetched fresh for each test. Static helpers advance the
 * main looper, wait for conditions, read started intents and hand back results. Reading a started
 * intent consumes it from Robolectric's queue, and openStarted turns that intent into a real
 * activity built through setup.
 */
package com.hd.fashion;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import apiserver.ApiStubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up for the tests: the stub API server on 127.0.0.1 with the app pointed at it, and the
 * steps a user takes between the app's screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Static so one server serves every test in a class; startServer must run before any test uses
     * its URL.
     */
    protected static ApiStubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiStubServer.start(0);
        System.setProperty("nameart.api.url", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    protected Application app;

    @Before
    public void setUpApp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** Runs what is due on the main looper. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the clock on and runs what becomes due. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper until the condition holds, while real requests to the stub server run (10 s at most). */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Idling before each check lets callbacks posted by finished requests run. The sleep gives
        // request threads real time, since they do not follow the looper's clock.
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // One last check after the rounds, so a condition met during the final sleep still passes;
        // otherwise the message fails the test.
        assertTrue("condition not reached in time", condition.call());
    }

    protected void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The intent of the screen the given one started last. */
    protected static Intent started(Activity activity) {
        // getNextStartedActivity removes the intent from the queue, so a second call yields the
        // next one or null; tests rely on this to assert that nothing more was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens the screen that the given one started last (waiting for the start), with its intent. */
    protected static <T extends Activity> T openStarted(Activity activity, Class<T> screen) throws Exception {
        // Peeks without consuming, so the intent is still there for started to take.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = started(activity);
        assertTrue("expected " + screen.getSimpleName() + " to start, got " + intent,
                intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName()));
        return open(screen, intent);
    }

    /** The row or cell at the position of the list, scrolled into view. */
    protected static View cell(RecyclerView list, int position) {
        // Scrolling and then idling lays the row out, so its holder can be found by position.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The texts of a category list, or the picture paths of a grid. */
    protected static List<String> shown(RecyclerView list) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View cell = cell(list, i);
            // Category rows are TextViews and give their text; picture cells give the path String
            // that the adapter put in the tag.
            items.add(cell instanceof TextView ? ((TextView) cell).getText().toString() : (String) cell.getTag());
        }
        return items;
    }

    /** Hands the result that child finished with back to parent, as the system does. */
    protected static void returnResult(Activity parent, Activity child) {
        // The child's launching intent identifies the request, so child must have been built from
        // the intent that parent started.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** Start screen, its 1 s timer, then the home screen with the app data loaded from the stub server. */
    protected SplashActivity openHome() throws Exception {
        StartActivity start = open(StartActivity.class, new Intent(app, StartActivity.class));
        // Moves the clock past the start screen's timer so that it starts the home screen.
        idleFor(1000);
        final SplashActivity home = openStarted(start, SplashActivity.class);
        idleFor(500);
        // The home screen has finished loading once the server response is stored in
        // last_responce_data.
        waitUntil(() -> !com.hd.fashion.ah.AppUtils.getStringPref(app, "last_responce_data", "").isEmpty());
        return home;
    }
}
