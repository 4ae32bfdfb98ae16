/*
 * Boots the app's start screen under Robolectric with the stub API server on a free port. It
 * follows the start screen's Intent to the home screen and gives the looper and background work
 * time to settle. It then prints an outline of the visible texts, images and lists and draws the
 * home screen into a PNG. The server address is passed through the nameart.api.url property, and
 * the server is stopped in finally even if a step fails.
 */
package com.hd.fashion;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import apiserver.ApiStubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (not a test): runs the app under Robolectric, its host here, against the stub
 * API server, prints what the home screen shows and writes target/home.png.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiStubServer server = ApiStubServer.start(0);
        // Points the app at the stub server through the same property the other tests switch.
        System.setProperty("nameart.api.url", server.baseUrl());
        try {
            StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
            // One simulated second on the main looper lets the start screen reach the Intent it
            // starts next.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            Intent next = shadowOf(start).getNextStartedActivity();
            // Home is built from that exact Intent, so any extras it carries arrive too.
            SplashActivity home = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
            // A hundred rounds of 100 ms simulated plus 50 ms real time give about ten looper
            // seconds and five real seconds for background loads to finish.
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            View root = home.getWindow().getDecorView();
            System.out.println("Home screen (" + home.getClass().getSimpleName() + ") shows:");
            print(root, "  ");
            // Measuring and laying out at exactly 1080 by 1920 gives the view tree the same size
            // as the bitmap it is drawn into.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, so the file lands in that directory's
            // target folder.
            File png = new File("target/home.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static void print(View view, String indent) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only non-empty text is printed. Images are printed only when they have a content
        // description, and clickable ones are labelled as buttons.
        if (view instanceof TextView && ((TextView) view).getText().length() != 0) {
            System.out.println(indent + "text: " + ((TextView) view).getText());
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            System.out.println(indent + (view.isClickable() ? "button: " : "image: ") + view.getContentDescription());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Matching by simple name catches a RecyclerView without importing its class. The
            // count is of attached child views, the items laid out, not the adapter's size.
            if (group.getClass().getSimpleName().equals("RecyclerView")) {
                System.out.println(indent + "list (" + group.getChildCount() + " items shown):");
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
