/*
 * Opens the border, sticker and texture pickers from the editor against the stub API server. It
 * checks the category row, the picture grid of each category, the path extra each picker returns
 * and the editor showing that picture. Category images are downloaded on the first online visit
 * and then served from the database offline. A first offline visit shows a connection alert and an
 * empty grid. The parallel arrays let the looping tests run one scenario over all three pickers.
 * Some tests swap in a paused AsyncTask executor so that background loads run only when the test
 * releases them.
 */
package com.hd.fashion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hd.fashion.nameart.dpandstatus.R;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The border, sticker and texture pickers, opened from the editor. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickerTest extends AppTestBase {

    /** The three pickers: the editor's button, the category row, the picture grid and the screen. */
    private static final int[] buttons = {R.id.btn_border, R.id.btn_sticker, R.id.btn_texture};
    /**
     * Index i in buttons, rows, grids and screens always belongs to the same picker, so all four
     * must keep the order border, sticker, texture.
     */
    private static final int[] rows = {R.id.list_border_category, R.id.list_sticker_category, R.id.list_texture_category};
    private static final int[] grids = {R.id.list_border, R.id.list_sticker, R.id.list_texture};
    private static final List<Class<? extends Activity>> screens = asList(BorderActivity.class, StickerActivity.class, TextureActivity.class);

    @Test
    public void borderPickerShowsCategoriesAndReturnsTheTappedBorder() throws Exception {
        String base = server.baseUrl() + "images/borders/";
        MainActivity editor = openEditor();
        BorderActivity picker = next(editor, R.id.btn_border, BorderActivity.class);
        RecyclerView row = picker.findViewById(R.id.list_border_category), grid = picker.findViewById(R.id.list_border);
        // The first category loads in the background when the picker opens, so the grid is polled
        // until its two server URLs appear.
        waitUntil(() -> shown(grid).equals(asList(base + "1/1.png", base + "1/2.png")));
        // Default always comes third, after the two categories the server lists.
        assertEquals(asList("Classic", "Modern", "Default"), shown(row));
        cell(row, 2).performClick();
        // Default shows at once with no wait. For borders it puts the bundled border_00 asset
        // before the server's default picture.
        assertEquals(asList("assets://border_00.png", base + "default/1.png"), shown(grid));
        cell(row, 1).performClick();
        // Category 2 has not been fetched yet, so this step waits for the download again.
        waitUntil(() -> shown(grid).equals(asList(base + "2/1.png", base + "2/2.png")));

        cell(grid, 1).performClick();
        // Tapping cell 1 of category 2 sets that picture's full URL as border_path in the result
        // before it is handed to the editor.
        assertEquals(base + "2/2.png", shadowOf(picker).getResultIntent().getStringExtra("border_path"));
        returnResult(editor, picker);
        // The editor loads the returned picture asynchronously, so the test only waits for a
        // non-null drawable.
        waitUntil(() -> ((ImageView) editor.findViewById(R.id.img_border)).getDrawable() != null);
    }

    @Test
    public void stickerPickerReturnsATappedStickerOrTheUsersOwnErasedPhoto() throws Exception {
        String base = server.baseUrl() + "images/stickers/";
        MainActivity editor = openEditor();
        StickerActivity picker = next(editor, R.id.btn_sticker, StickerActivity.class);
        RecyclerView row = picker.findViewById(R.id.list_sticker_category), grid = picker.findViewById(R.id.list_sticker);
        waitUntil(() -> shown(grid).equals(asList(base + "1/1.png", base + "1/2.png", base + "1/3.png")));
        assertEquals(asList("Shapes", "Signs", "Default"), shown(row));
        cell(row, 2).performClick();
        // Unlike borders and textures, the sticker Default category has no bundled asset entry,
        // only the server picture.
        assertEquals(asList(base + "default/1.png"), shown(grid));
        cell(grid, 0).performClick();
        assertEquals(base + "default/1.png", shadowOf(picker).getResultIntent().getStringExtra("sticker_path"));
        returnResult(editor, picker);
        ImageView sticker = editor.findViewById(R.id.img_sticker);
        waitUntil(() -> sticker.getDrawable() != null);
        // This drawable is kept by reference so the last step can tell that a new drawable
        // replaced it.
        Drawable tapped = sticker.getDrawable();

        // Choosing a photo from storage needs the storage permission granted first.
        grantStorage();
        picker = next(editor, R.id.btn_sticker, StickerActivity.class);
        picker.findViewById(R.id.img_add_phoho).performClick();
        Intent pick = started(picker);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File photo = new File(app.getCacheDir(), "photo.png");
        // A solid red 60 by 40 PNG makes every pixel the eraser does not touch predictable.
        Bitmap red = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // A file URI result leads straight to the crop screen. Passing 0 opens that started screen
        // without clicking anything.
        CropActivity crop = next(picker, 0, CropActivity.class);
        picker.findViewById(R.id.img_add_phoho).performClick();
        // With the crop screen still open, a second pick returns a media content URI that has no
        // image behind it here.
        shadowOf(picker).receiveResult(started(picker), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        idleFor(3000);
        // After three seconds that pick has started nothing and shows the picture-not-exist dialog
        // instead.
        assertNull(started(picker));
        assertEquals(app.getString(R.string.msg_picture_not_exist_in_memory_card),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // The main looper is settled before finishing the crop screen opened by the first pick.
        idle();
        crop.findViewById(R.id.btn_crop_done).performClick();
        returnResult(picker, crop);
        // The crop result goes back to the sticker picker, which then opens the eraser.
        EraserActivity eraser = next(picker, 0, EraserActivity.class);
        idle();
        ViewGroup layer = eraser.findViewById(R.id.lay_eraser);
        // The drawing surface is the last child of lay_eraser.
        View canvas = layer.getChildAt(layer.getChildCount() - 1);
        float x = canvas.getWidth() / 2f, y = canvas.getHeight() / 2f;
        // A horizontal stroke from 20 px left of the centre to 20 px right of it erases across the
        // middle of the image. The arguments are downTime, eventTime, action, x, y and metaState.
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x - 20, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + 20, y, 0));
        eraser.findViewById(R.id.btn_erase_done).performClick();
        returnResult(picker, eraser);

        String path = shadowOf(picker).getResultIntent().getStringExtra("sticker_path");
        assertTrue(path, path.startsWith("file:///" + app.getCacheDir().getAbsolutePath() + "/erase_"));
        Bitmap erased;
        try (FileInputStream in = new FileInputStream(path.substring("file:///".length()))) {
            erased = BitmapFactory.decodeStream(in);
        }
        // The corner lies outside the stroke and keeps the photo's red. The centre was under the
        // stroke and must be fully transparent.
        assertEquals(Color.RED, erased.getPixel(0, 0));
        assertEquals(0, Color.alpha(erased.getPixel(erased.getWidth() / 2, erased.getHeight() / 2)));
        returnResult(editor, picker);
        // Compared by reference, this passes only once the editor has replaced the tapped sticker
        // with the erased one.
        waitUntil(() -> sticker.getDrawable() != tapped);
    }

    @Test
    public void texturePickerShowsCategoriesAndReturnsTheTappedTexture() throws Exception {
        String base = server.baseUrl() + "images/textures/";
        MainActivity editor = openEditor();
        TextureActivity picker = next(editor, R.id.btn_texture, TextureActivity.class);
        RecyclerView row = picker.findViewById(R.id.list_texture_category), grid = picker.findViewById(R.id.list_texture);
        waitUntil(() -> shown(grid).equals(asList(base + "1/1.png", base + "1/2.png")));
        assertEquals(asList("Bright", "Soft", "Default"), shown(row));
        cell(row, 2).performClick();
        // Textures also start their Default category with the same border_00 asset that borders
        // use.
        assertEquals(asList("assets://border_00.png", base + "default/1.png"), shown(grid));
        cell(row, 1).performClick();
        waitUntil(() -> shown(grid).equals(asList(base + "2/1.png", base + "2/2.png")));

        cell(grid, 0).performClick();
        // Here it is cell 0 of category 2 that comes back, under texture_path.
        assertEquals(base + "2/1.png", shadowOf(picker).getResultIntent().getStringExtra("texture_path"));
        returnResult(editor, picker);
        waitUntil(() -> ((ImageView) editor.findViewById(R.id.img_texture)).getDrawable() != null);
    }

    @Test
    public void categoryImagesComeFromTheServerOnceThenFromTheDatabaseAndOfflineWithoutThemAlert() throws Exception {
        MainActivity editor = openEditor();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The live network info is saved so each round can switch back online after simulating
        // offline with null.
        NetworkInfo online = manager.getActiveNetworkInfo();
        // The first picture of category 1 for each picker, in the same order as the arrays.
        String[] firsts = {"borders/1/1.png", "stickers/1/1.png", "textures/1/1.png"};
        for (int i = 0; i < 3; i++) {
            int grid = grids[i];
            String first = server.baseUrl() + "images/" + firsts[i];
            // A null active network counts as offline. On this first visit nothing has been stored
            // yet for this picker.
            shadowOf(manager).setActiveNetworkInfo(null);
            Activity offline = next(editor, buttons[i], screens.get(i));
            waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
            AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(app.getString(R.string.msg_connection_not_available), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
            // Offline with nothing stored, the grid stays empty while the alert shows.
            assertEquals(0, ((RecyclerView) offline.findViewById(grid)).getAdapter().getItemCount());
            // The alert is dismissed through its positive button before the next visit.
            alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

            shadowOf(manager).setActiveNetworkInfo(online);
            Activity fetched = next(editor, buttons[i], screens.get(i));
            // This online visit downloads category 1, which also stores it.
            waitUntil(() -> shown(fetched.findViewById(grid)).contains(first));
            shadowOf(manager).setActiveNetworkInfo(null);
            // Offline again, yet the same first picture appears, so it can only come from what the
            // previous visit stored.
            Activity stored = next(editor, buttons[i], screens.get(i));
            waitUntil(() -> shown(stored.findViewById(grid)).contains(first));
            // Back online, so the next picker's round starts from the same state.
            shadowOf(manager).setActiveNetworkInfo(online);
        }
    }

    @Test
    public void aFailedDownloadStoresNothingAndQuickTapsShowOnlyTheLastCategory() throws Exception {
        MainActivity editor = openEditor();
        // From here, background tasks queue until runAll. The test decides when each download or
        // database load runs.
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        String[] dirs = {"borders/", "stickers/", "textures/"};
        try {
            for (int i = 0; i < 3; i++) {
                String base = server.baseUrl() + "images/" + dirs[i];
                List<String> second = asList(base + "2/1.png", base + "2/2.png");
                Activity picker = next(editor, buttons[i], screens.get(i));
                RecyclerView row = picker.findViewById(rows[i]), grid = picker.findViewById(grids[i]);
                waitUntil(() -> {
                    // runAll is called inside the poll so the opening load can move through its
                    // queued steps.
                    tasks.runAll();
                    return shown(grid).contains(base + "1/1.png");
                });

                // Category 2's download fails: nothing is stored for it, so the next tap downloads it.
                System.setProperty("nameart.api.url", server.baseUrl() + "missing/");
                cell(row, 1).performClick();
                int[] ran = {0};
                // runAll returns how many tasks ran, so the sum across polls counts them. At least
                // two must run while the failing URL is still set.
                waitUntil(() -> (ran[0] += tasks.runAll()) >= 2);
                System.setProperty("nameart.api.url", server.baseUrl());
                // With the base URL restored, this tap must download category 2 anew. That only
                // happens if the failed download stored nothing for it.
                cell(row, 1).performClick();
                waitUntil(() -> {
                    tasks.runAll();
                    return shown(grid).equals(second);
                });

                // Both stored: two quick taps load in the background together, and the last one shows.
                cell(row, 0).performClick();
                cell(row, 1).performClick();
                // Both loads queued by the two taps run in one batch, in queue order. The grid
                // must still end on category 2, the last one tapped.
                tasks.runAll();
                idle();
                assertEquals(second, shown(grid));
            }
        } finally {
            // Reset even when an assertion fails, so later tests do not inherit the missing/
            // address.
            System.setProperty("nameart.api.url", server.baseUrl());
        }
    }

    /**
     * The home screen is opened first, then the editor with text_path set to "Hello", which the
     * editor is started with.
     */
    private MainActivity openEditor() throws Exception {
        openHome();
        return open(MainActivity.class, new Intent(app, MainActivity.class).putExtra("text_path", "Hello"));
    }

    /** Clicks the button (none for 0) and opens the screen the given one starts for it. */
    private static <T extends Activity> T next(Activity from, int button, Class<T> screen) throws Exception {
        // A button id of 0 means the screen was already started by an earlier action, such as a
        // delivered result.
        if (button != 0) {
            from.findViewById(button).performClick();
        }
        return openStarted(from, screen);
    }


}
