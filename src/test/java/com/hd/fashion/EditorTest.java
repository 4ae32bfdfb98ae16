/*
 * Robolectric tests that walk the photo, background, editor, share and My Work screens end to end
 * against the stub server. Native graphics are on, so pictures are real PNG files of known sizes.
 * Each test opens screens through the base helpers, passes results back with returnResult, and
 * checks the extras of each started intent and the files on disk. The MediaScanner shadow answers
 * scans at once, and private helpers create pictures, read the system picker and the latest
 * dialog, and install share target packages on demand.
 */
package com.hd.fashion;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hd.fashion.ah.AppUtils;
import com.hd.fashion.nameart.dpandstatus.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Gallery photo, backgrounds, the editor, the share screen and My Work. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = EditorTest.MediaScanner.class)
public class EditorTest extends AppTestBase {

    /** The system media scanner, which Robolectric never lets answer: it reports each file with its file Uri. */
    @Implements(MediaScannerConnection.class)
    public static class MediaScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] types, MediaScannerConnection.OnScanCompletedListener listener) {
            // Answers synchronously inside scanFile, once per path, with that path's file Uri, so
            // code waiting for the scan continues before scanFile returns.
            for (String path : paths) {
                listener.onScanCompleted(path, Uri.fromFile(new File(path)));
            }
        }
    }

    @Test
    public void galleryPhotoIsCroppedAndOpensTheEditor() throws Exception {
        SplashActivity home = openHome();
        grantStorage();
        // A 400×300 photo, so the crop result can be checked for being square and shorter than the
        // original.
        File photo = png(new File(app.getCacheDir(), "photo.png"), 400, 300);
        home.findViewById(R.id.img_gallery).performClick();
        // Delivers the picked photo as the result of the request the home screen made to the
        // picker.
        shadowOf(home).receiveResult(picker(home), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        CropActivity crop = openStarted(home, CropActivity.class);
        // The crop screen receives a plain file path, not the Uri.
        assertEquals(photo.getAbsolutePath(), crop.getIntent().getStringExtra("image_uri"));
        idle();
        crop.findViewById(R.id.btn_crop_done).performClick();
        returnResult(home, crop);
        MainActivity editor = openStarted(home, MainActivity.class);
        // The editor gets the original path plus the cropped file, which must be square and under
        // 300 px tall.
        assertEquals(photo.getAbsolutePath(), editor.getIntent().getStringExtra("image_path"));
        Bitmap cropped = decode(editor.getIntent().getStringExtra("crop_path"));
        assertEquals(cropped.getWidth(), cropped.getHeight());
        assertTrue(cropped.getHeight() < 300);
        // Passes once the editor shows the cropped picture.
        waitUntil(() -> ((ImageView) editor.findViewById(R.id.img_picture)).getDrawable() != null);
    }

    @Test
    public void backgroundsOpenTheGalleryElseThePicker() throws Exception {
        SplashActivity home = openHome();
        grantStorage();
        home.findViewById(R.id.img_backgrounds).performClick();
        ShayariGalleryActivity gallery = openStarted(home, ShayariGalleryActivity.class);
        RecyclerView grid = gallery.findViewById(R.id.list_shayari_gallery);
        // The stub server offers two gallery pictures.
        assertEquals(2, grid.getAdapter().getItemCount());
        cell(grid, 0).performClick();
        returnResult(home, gallery);
        MainActivity editor = openStarted(home, MainActivity.class);
        // Gallery pictures go straight to the editor with no crop step: both image_path and
        // crop_path are the first picture's URL on the stub server.
        String first = server.baseUrl() + "images/gallery/1.png";
        assertEquals(first, editor.getIntent().getStringExtra("image_path"));
        assertEquals(first, editor.getIntent().getStringExtra("crop_path"));
        waitUntil(() -> ((ImageView) editor.findViewById(R.id.img_picture)).getDrawable() != null);

        // An empty gallery list, or meta data with no gallery list at all, must send the
        // backgrounds button to the system picker instead, and picker fails the test otherwise.
        for (String metaData : new String[]{"{\"shayari_galleryDatas\":[]}", "{\"bordersDatas\":[]}"}) {
            AppUtils.setStringPref(app, "meta_data", metaData);
            home.findViewById(R.id.img_backgrounds).performClick();
            picker(home);
        }
    }

    @Test
    public void editorDecoratesSavesSharesAndReturnsHome() throws Exception {
        SplashActivity home = openHome();
        grantStorage();
        home.findViewById(R.id.img_lets_start).performClick();
        ShayariTypeDialogActivity types = openStarted(home, ShayariTypeDialogActivity.class);
        // The fourth type row opens the custom keyboard screen.
        cell(types.findViewById(R.id.list_category), 3).performClick();
        CustomKeyboardActivity keyboard = openStarted(types, CustomKeyboardActivity.class);
        ((EditText) keyboard.findViewById(R.id.edt_text)).setText("Hello world");
        keyboard.findViewById(R.id.btn_done).performClick();
        // Results flow back in order, keyboard to type list and then type list to home, after
        // which home starts the editor.
        returnResult(types, keyboard);
        returnResult(home, types);
        MainActivity editor = openStarted(home, MainActivity.class);
        assertEquals("Hello world", ((TextView) editor.findViewById(R.id.txt_text)).getText().toString());

        // Border, sticker and texture each open their picker, take its first item, and must show
        // it on their own layer of the editor.
        pickFirst(editor, R.id.btn_border, BorderActivity.class, R.id.list_border, R.id.img_border);
        pickFirst(editor, R.id.btn_sticker, StickerActivity.class, R.id.list_sticker, R.id.img_sticker);
        pickFirst(editor, R.id.btn_texture, TextureActivity.class, R.id.list_texture, R.id.img_texture);

        // Saved pictures are counted before saving; the new file must come first in getSavedImages
        // and must be the one the share screen opens.
        int before = AppUtils.getSavedImages().size();
        editor.findViewById(R.id.btn_save).performClick();
        ShareActivity share = openStarted(editor, ShareActivity.class);
        List<String> saved = AppUtils.getSavedImages();
        assertEquals(before + 1, saved.size());
        assertEquals(saved.get(0), share.getIntent().getStringExtra("image_uri"));
        assertTrue(share.getIntent().getBooleanExtra("from_main", false));
        // The saved file has the same width in pixels as the canvas layout.
        assertEquals(editor.findViewById(R.id.lay_canvas).getWidth(), decode(saved.get(0)).getWidth());

        // Done on a share screen opened from the editor finishes the editor with RESULT_OK, and
        // that result goes back to home.
        share.findViewById(R.id.img_share_done).performClick();
        returnResult(editor, share);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        returnResult(home, editor);
    }

    @Test
    public void shareScreenSendsToInstalledAppsOrAChooserAndCopiesTheCaption() throws Exception {
        // The picture sits in the app's save folder, like a saved one.
        File picture = png(new File(AppUtils.getSaveFolder(), "IMG_1.png"), 200, 200);
        ShareActivity share = open(ShareActivity.class, new Intent(app, ShareActivity.class)
                .putExtra("image_uri", picture.getAbsolutePath()).putExtra("from_main", true));
        waitUntil(() -> ((ImageView) share.findViewById(R.id.shareImageView)).getDrawable() != null);
        // The text that every share sends and that the Other button copies to the clipboard.
        String caption = "Made with the Name Art DP and Status app.\nhttps://play.google.com/store/apps/details?id=com.hd.fashion.nameart.dpandstatus";
        int[] buttons = {R.id.lay_share_facebook, R.id.lay_share_whatup, R.id.lay_share_instagram};
        String[] packages = {"com.facebook.katana", "com.whatsapp", "com.instagram.android"};
        for (int i = 0; i < buttons.length; i++) {
            // For each share button, the first click asks to install the app; the second click,
            // after the install, sends the text and the picture to that package.
            Intent send = sentOnceInstalled(share, share.findViewById(buttons[i]), packages[i]);
            assertEquals(caption, send.getStringExtra(Intent.EXTRA_TEXT));
            assertEquals(Uri.fromFile(picture), send.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Cleared first, so the check below proves that the Other click copied the caption.
        clipboard.clearPrimaryClip();
        share.findViewById(R.id.lay_share_other).performClick();
        // Other opens a chooser wrapping an ACTION_SEND.
        Intent chooser = sent(share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertEquals(caption, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Done finishes the share screen with RESULT_OK.
        share.findViewById(R.id.img_share_done).performClick();
        assertTrue(share.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
    }

    @Test
    public void myWorkListsSharesDeletesAndOpensTheSavedPictures() throws Exception {
        File older = png(new File(AppUtils.getSaveFolder(), "IMG_1.png"), 40, 40);
        // Moving the first file back a minute makes the second the newest, and the list shows the
        // newest first.
        older.setLastModified(System.currentTimeMillis() - 60000);
        File newer = png(new File(AppUtils.getSaveFolder(), "IMG_2.png"), 40, 40);
        SplashActivity home = openHome();
        grantStorage();
        home.findViewById(R.id.img_my_work).performClick();
        MyAlbumActivity album = openStarted(home, MyAlbumActivity.class);
        RecyclerView list = album.findViewById(R.id.list_my_album);
        // Both files must be listed before the row checks run.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The generic share button of the newest row opens a chooser whose inner ACTION_SEND
        // carries the newest file, and the caption is copied.
        cell(list, 0).findViewById(R.id.img_share).performClick();
        Intent send = sent(album).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(newer), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Made with the Name Art DP and Status app.\nhttps://play.google.com/store/apps/details?id=com.hd.fashion.nameart.dpandstatus",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The two app-specific buttons follow the same ask-then-send pattern as on the share
        // screen.
        sentOnceInstalled(album, cell(list, 0).findViewById(R.id.img_share_whatup), "com.whatsapp");
        sentOnceInstalled(album, cell(list, 0).findViewById(R.id.img_share_instagram), "com.instagram.android");
        // Set-as opens a chooser around ACTION_ATTACH_DATA, with the file Uri as its data.
        cell(list, 0).findViewById(R.id.img_setimageas).performClick();
        Intent setAs = sent(album).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals(Uri.fromFile(newer), setAs.getData());

        // The delete button asks first; confirming removes only the newest file, from disk and
        // from the list.
        cell(list, 0).findViewById(R.id.img_download).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertFalse(newer.exists());
        assertTrue(older.exists());

        // Tapping the remaining row opens the share screen for the older file, marked as not
        // coming from the editor.
        cell(list, 0).findViewById(R.id.lay_my_ideas).performClick();
        ShareActivity share = openStarted(album, ShareActivity.class);
        assertEquals(older.getAbsolutePath(), share.getIntent().getStringExtra("image_uri"));
        assertFalse(share.getIntent().getBooleanExtra("from_main", true));
    }

    @Test
    public void unresolvedPickShowsTheMessageAndIncompleteCropResultsAreDropped() throws Exception {
        SplashActivity home = openHome();
        grantStorage();
        // A content Uri with no resolvable file path must show the message and open nothing.
        pickUnresolved(home);

        String photo = png(new File(app.getCacheDir(), "photo.png"), 40, 30).getAbsolutePath();
        home.findViewById(R.id.img_gallery).performClick();
        shadowOf(home).receiveResult(picker(home), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(photo))));
        // The crop request is kept so that crop results can be delivered against it.
        Intent crop = sent(home);
        // Missing extras, or an empty crop_path or image_path, must all be ignored, with nothing
        // started even after 3 s.
        Intent[] incomplete = {new Intent(), new Intent().putExtra("crop_path", photo),
                new Intent().putExtra("crop_path", "").putExtra("image_path", photo),
                new Intent().putExtra("crop_path", photo).putExtra("image_path", "")};
        for (Intent result : incomplete) {
            shadowOf(home).receiveResult(crop, Activity.RESULT_OK, result);
            idleFor(3000);
            assertNull(started(home));
        }
        // With both paths set, the editor starts.
        shadowOf(home).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("crop_path", photo).putExtra("image_path", photo));
        assertEquals(MainActivity.class.getName(), sent(home).getComponent().getClassName());
        // Unresolved picks still show the message after a completed round.
        pickUnresolved(home);
    }

    /** Picks content whose path cannot be resolved: the message shows and no crop opens. */
    private void pickUnresolved(SplashActivity home) {
        home.findViewById(R.id.img_gallery).performClick();
        shadowOf(home).receiveResult(picker(home), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // Gives any delayed handling of the result time to run before the checks.
        idleFor(3000);
        assertEquals(app.getString(R.string.msg_picture_not_exist_in_memory_card), message());
        assertNull(started(home));
    }

    private static void pickFirst(MainActivity editor, int button, Class<? extends Activity> screen, int list, int layer) throws Exception {
        editor.findViewById(button).performClick();
        Activity picker = openStarted(editor, screen);
        RecyclerView items = picker.findViewById(list);
        waitUntil(() -> items.getAdapter().getItemCount() > 0);
        cell(items, 0).performClick();
        returnResult(editor, picker);
        // Waits until the editor's layer ImageView shows the picked item.
        waitUntil(() -> ((ImageView) editor.findViewById(layer)).getDrawable() != null);
    }

    /** The system picker the home screen opened last. */
    private static Intent picker(SplashActivity home) {
        Intent picker = started(home);
        // The home screen asks the system for any image through ACTION_GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        return picker;
    }

    private static Intent sent(Activity from) throws Exception {
        // Unlike started, this waits for the intent, since the send may happen after background
        // work.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return started(from);
    }

    private static String message() {
        // Reads the message text of the most recent AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The button asks to install the app first; once it is installed, the picture goes to it. */
    private Intent sentOnceInstalled(Activity screen, View button, String packageName) throws Exception {
        button.performClick();
        idle();
        assertEquals(app.getString(R.string.msg_install_application_first), message());
        // Without the package installed, the click only shows the install message.
        assertNull(started(screen));
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registers the package with Robolectric's package manager so the app sees it as
        // installed.
        shadowOf(app.getPackageManager()).installPackage(info);
        button.performClick();
        Intent send = sent(screen);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The send is aimed at that package alone.
        assertEquals(packageName, send.getPackage());
        return send;
    }

    private static File png(File file, int width, int height) throws Exception {
        // Creates the save folder or cache directory if it is missing.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A solid blue ARGB bitmap written as PNG; the quality argument has no effect on that
            // lossless format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static Bitmap decode(String path) throws Exception {
        try (FileInputStream in = new FileInputStream(path)) {
            // Returns null if the file is not a decodable picture.
            return BitmapFactory.decodeStream(in);
        }
    }
}
