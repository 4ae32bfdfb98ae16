/*
 * Walks from home through Let's start to the shayari types, categories and lists, all served by
 * the stub API server. It checks paging by twenty, database storage that serves a later visit with
 * the server down, favourites, sharing, copying and the Add Text keyboard. Each screen's result is
 * passed down the chain until home starts the editor. The tap helper opens the started screen and
 * waits for its list to fill. count, row and text choose list_shayari on a list screen and
 * list_category elsewhere, so the same helpers work at every level.
 */
package com.hd.fashion;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hd.fashion.nameart.dpandstatus.R;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiStubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shayari text, the actions on a shayari row, and Add text. */
public class ShayariTest extends AppTestBase {

    /**
     * The first and third rows of Love Shayari, which several tests compare against.
     */
    private static final String FIRST = "Your smile is the morning I wait for,\nyour voice the song I keep.";
    private static final String THIRD = "Every road I walk\nsomehow turns toward you.";

    @Test
    public void pickedShayariOpensTheEditorWithItsText() throws Exception {
        SplashActivity home = openHome();
        grantStorage();
        ShayariTypeDialogActivity types = tap(home.findViewById(R.id.img_lets_start), home, ShayariTypeDialogActivity.class);
        // The type list always ends with Favourite at row 2 and Add Text at row 3, which later
        // tests open by position.
        assertEquals("Shayari", text(types, 0));
        assertEquals("Status", text(types, 1));
        assertEquals("Favourite", text(types, 2));
        assertEquals("Add Text", text(types, 3));
        ShayariCategoryActivity categories = tap(row(types, 0), types, ShayariCategoryActivity.class);
        assertEquals("Love Shayari", text(categories, 0));
        assertEquals("Friendship Shayari", text(categories, 1));
        ShayariListActivity list = tap(row(categories, 0), categories, ShayariListActivity.class);
        // The first page holds exactly twenty rows.
        assertEquals(20, count(list));
        assertEquals(FIRST, text(list, 0));

        // The edit icon finishes the list with the row's text as its result. Each result is then
        // delivered to the screen below, until home starts the editor.
        row(list, 0).findViewById(R.id.img_edit_shayari).performClick();
        returnResult(categories, list);
        returnResult(types, categories);
        returnResult(home, types);
        MainActivity editor = openStarted(home, MainActivity.class);
        assertEquals(FIRST, ((TextView) editor.findViewById(R.id.txt_text)).getText().toString());
    }

    @Test
    public void listPagesByTwentyUntilTheEndAndRowTapReturnsItsText() throws Exception {
        ShayariListActivity list = openLoveShayari(openTypes());
        assertEquals(20, count(list));
        // Fetching row 19 brings the last row of the first page into view, which triggers the
        // request for the next page.
        row(list, 19);
        // The second page brings only five rows, so the total is 25. A page shorter than twenty
        // marks the end.
        waitUntil(() -> count(list) == 25);
        assertEquals("Even my shadow walks slower\nwhen it follows you home.", text(list, 20));
        // The request count is noted to prove that no third page is asked for once the end has
        // been reached.
        int asked = server.requests("shayaris");
        row(list, 24).findViewById(R.id.lay_my_shayari).performClick();
        // A real pause gives any background request time to reach the server before the count is
        // compared again.
        Thread.sleep(500);
        idle();
        assertEquals(asked, server.requests("shayaris"));
        assertEquals(25, count(list));
        assertTrue(list.isFinishing());
        // Tapping row 24 finishes the list and returns that row's text as shayari_path.
        assertEquals("Love came quietly like dawn\nand never let the night return.",
                shadowOf(list).getResultIntent().getStringExtra("shayari_path"));
    }

    @Test
    public void aFailedPageAddsNoRows() throws Exception {
        ShayariListActivity list = openLoveShayari(openTypes());
        PausedExecutorService tasks = new PausedExecutorService();
        // The paused executor holds the page load until runAll, so it runs while the missing/
        // address is in effect.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        System.setProperty("nameart.api.url", server.baseUrl() + "missing/");
        try {
            row(list, 19);
            // This waits for the scroll to queue the page request, then runs it against the
            // failing address.
            waitUntil(tasks::hasQueuedTasks);
            tasks.runAll();
            idle();
            // The failed page leaves exactly the first twenty rows.
            assertEquals(20, count(list));
        } finally {
            System.setProperty("nameart.api.url", server.baseUrl());
        }
    }

    @Test
    public void nextVisitListsCategoriesAndShayarisFromTheDatabase() throws Exception {
        ShayariTypeDialogActivity types = openTypes();
        // One visit stores the categories and the first page of Love Shayari. Finishing the list
        // returns to the type list.
        openLoveShayari(types).finish();
        // With the server stopped, every row below can only come from the database.
        server.stop();
        try {
            ShayariCategoryActivity categories = tap(row(types, 0), types, ShayariCategoryActivity.class);
            assertEquals(2, count(categories));
            assertEquals("Love Shayari", text(categories, 0));
            assertEquals("Friendship Shayari", text(categories, 1));
            ShayariListActivity list = tap(row(categories, 0), categories, ShayariListActivity.class);
            assertEquals(20, count(list));
            assertEquals(FIRST, text(list, 0));
        } finally {
            // A fresh server on a free port, with the property pointed at it, so later tests still
            // reach an API.
            server = ApiStubServer.start(0);
            System.setProperty("nameart.api.url", server.baseUrl());
        }
    }

    @Test
    public void favouritesAreKeptAndListedUnderFavourite() throws Exception {
        ShayariTypeDialogActivity types = openTypes();
        ShayariListActivity list = openLoveShayari(types);
        row(list, 0).findViewById(R.id.img_favourite).performClick();
        row(list, 2).findViewById(R.id.img_favourite).performClick();
        assertTrue(favourite(row(list, 0)));
        assertFalse(favourite(row(list, 1)));

        // Type row 2 is Favourite. It lists the two marked shayaris in their list order.
        ShayariListActivity favourites = tap(row(types, 2), types, ShayariListActivity.class);
        assertEquals(2, count(favourites));
        assertEquals(FIRST, text(favourites, 0));
        assertEquals(THIRD, text(favourites, 1));
        // Unmarking inside the favourites list updates that row's icon at once.
        row(favourites, 0).findViewById(R.id.img_favourite).performClick();
        assertFalse(favourite(row(favourites, 0)));

        // Reopening Favourite shows the unmark was stored: only THIRD remains.
        favourites = tap(row(types, 2), types, ShayariListActivity.class);
        assertEquals(1, count(favourites));
        assertEquals(THIRD, text(favourites, 0));
        list = openLoveShayari(types);
        // The Love Shayari list reads the same stored state: row 0 unmarked, row 2 still marked.
        assertFalse(favourite(row(list, 0)));
        assertTrue(favourite(row(list, 2)));
    }

    @Test
    public void rowSharesAsTextToWhatsAppAndCopies() throws Exception {
        ShayariListActivity list = openLoveShayari(openTypes());
        // Shared text is the shayari followed by " From:" and the app's store link on a new line.
        String shared = FIRST + " From:\nhttps://play.google.com/store/apps/details?id=com.hd.fashion.nameart.dpandstatus";
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);

        row(list, 0).findViewById(R.id.img_share).performClick();
        // The chooser is started only after some background work, so the test polls for it.
        waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent chooser = started(list);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(shared, send.getStringExtra(Intent.EXTRA_TEXT));
        // The share also puts a fixed line naming the app and its store link on the clipboard.
        assertEquals("Made with the Name Art DP and Status app.\nhttps://play.google.com/store/apps/details?id=com.hd.fashion.nameart.dpandstatus",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // With no com.whatsapp package installed, the tap shows the install-first alert and starts
        // nothing.
        row(list, 0).findViewById(R.id.img_share_whatup).performClick();
        idle();
        AlertDialog message = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.msg_install_application_first),
                ((TextView) message.findViewById(android.R.id.message)).getText().toString());
        assertNull(started(list));

        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Once the package is registered with the shadow package manager, the same tap sends
        // straight to it.
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        row(list, 0).findViewById(R.id.img_share_whatup).performClick();
        waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        send = started(list);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals(shared, send.getStringExtra(Intent.EXTRA_TEXT));

        // Copy puts only the bare shayari on the clipboard, without the store-link suffix.
        row(list, 0).findViewById(R.id.img_copy_to_clipboard).performClick();
        assertEquals(FIRST, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Text copied to clipboard."));
    }

    @Test
    public void addTextOpensTheEditorWithTheTypedTextOnly() throws Exception {
        SplashActivity home = openHome();
        grantStorage();
        ShayariTypeDialogActivity types = tap(home.findViewById(R.id.img_lets_start), home, ShayariTypeDialogActivity.class);
        CustomKeyboardActivity keyboard = tap(row(types, 3), types, CustomKeyboardActivity.class);
        EditText input = (EditText) keyboard.findViewById(R.id.edt_text);
        View done = keyboard.findViewById(R.id.btn_done);
        // Done with empty text, and then with only spaces, does nothing: the keyboard stays open.
        done.performClick();
        input.setText("   ");
        done.performClick();
        assertFalse(keyboard.isFinishing());

        input.setText("My own words");
        done.performClick();
        // The typed text goes back through the type list to home, which starts the editor with it
        // as text_path.
        returnResult(types, keyboard);
        returnResult(home, types);
        Intent editor = started(home);
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("My own words", editor.getStringExtra("text_path"));
    }

    /** Home, Let's start: the type list. */
    private ShayariTypeDialogActivity openTypes() throws Exception {
        SplashActivity home = openHome();
        grantStorage();
        return tap(home.findViewById(R.id.img_lets_start), home, ShayariTypeDialogActivity.class);
    }

    /** Type list, Shayari, Love Shayari: the shayari list of category 101. */
    private static ShayariListActivity openLoveShayari(ShayariTypeDialogActivity types) throws Exception {
        ShayariCategoryActivity categories = tap(row(types, 0), types, ShayariCategoryActivity.class);
        return tap(row(categories, 0), categories, ShayariListActivity.class);
    }

    /** Taps the view and opens the screen it starts, once that screen's list (if any) has rows. */
    private static <T extends Activity> T tap(View view, Activity from, Class<T> screen) throws Exception {
        view.performClick();
        T next = openStarted(from, screen);
        // The keyboard screen has no list, so it is returned at once. Other screens wait until
        // their adapter has at least one row.
        waitUntil(() -> next instanceof CustomKeyboardActivity || count(next) > 0);
        return next;
    }

    private static int count(Activity screen) {
        // A shayari list counts list_shayari, and the type and category screens count
        // list_category.
        return ((RecyclerView) screen.findViewById(screen instanceof ShayariListActivity ? R.id.list_shayari : R.id.list_category))
                .getAdapter().getItemCount();
    }

    /** The row at the position, scrolled into view. */
    private static View row(Activity screen, int position) {
        return cell(screen.findViewById(screen instanceof ShayariListActivity ? R.id.list_shayari : R.id.list_category), position);
    }

    private static String text(Activity screen, int position) {
        View row = row(screen, position);
        // Type and category rows are TextViews themselves. Shayari rows keep their text in the
        // lay_my_shayari view.
        return ((TextView) (row instanceof TextView ? row : row.findViewById(R.id.lay_my_shayari))).getText().toString();
    }

    private static boolean favourite(View row) {
        TextView button = row.findViewById(R.id.img_favourite);
        // The favourite state is the top compound drawable (index 1 of left, top, right, bottom),
        // compared by the resource it was created from.
        return shadowOf(button.getCompoundDrawables()[1]).getCreatedFromResId() == R.drawable.ic_item_favourite_on;
    }
}
