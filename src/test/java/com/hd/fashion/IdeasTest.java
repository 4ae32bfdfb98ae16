/*
 * Walks the My Ideas flow: from the home button to the type list, the categories and the idea
 * grid, all served by the test server. `next` grants storage, clicks a home button by id or a list
 * row by position, and opens the screen that was started. The picked idea travels back up through
 * each screen's result until home starts the editor. The other tests cover favourites added and
 * removed by long press, and where the type and category lists come from.
 */
package com.hd.fashion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.hd.fashion.ah.AppUtils;
import com.hd.fashion.nameart.dpandstatus.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My Ideas, from the home screen to the editor, and its favourites. */
public class IdeasTest extends AppTestBase {

    @Test
    public void pickedIdeaGoesBackUpToHomeWhichOpensTheEditorWithIt() throws Exception {
        // The second idea in category 301; the same URL must reach the editor unchanged.
        String picture = server.baseUrl() + "images/ideas/301/2.png";
        SplashActivity home = openHome();
        MyIdeasTypeDialogActivity types = next(home, R.id.img_my_ideas, MyIdeasTypeDialogActivity.class);
        // With no `ideas_categoryDatas` in `meta_data`, the fixed types show, with Favourite last.
        assertEquals(asList("Shayari", "Quotes", "Favourite"), shown(types.findViewById(R.id.list_my_ideas_category)));
        MyIdeasCategoryActivity categories = next(types, 0, MyIdeasCategoryActivity.class);
        // Categories load asynchronously, so the test waits until the list shows exactly Love
        // Lines.
        waitUntil(() -> shown(categories.findViewById(R.id.list_ideas_category)).equals(asList("Love Lines")));
        MyIdeasActivity ideas = next(categories, 0, MyIdeasActivity.class);
        RecyclerView grid = ideas.findViewById(R.id.list_my_ideas);
        waitUntil(() -> shown(grid).equals(asList(server.baseUrl() + "images/ideas/301/1.png", picture)));

        // Clicking the second cell picks `picture`.
        cell(grid, 1).performClick();
        // Results are handed up one screen at a time, from ideas to categories to types to home,
        // and each one must happen before the next.
        returnResult(categories, ideas);
        returnResult(types, categories);
        returnResult(home, types);
        // Home starts the editor asynchronously after the last result arrives.
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent editor = started(home);
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        // The picked URL is passed as both the image and the crop path.
        assertEquals(picture, editor.getStringExtra("image_path"));
        assertEquals(picture, editor.getStringExtra("crop_path"));
    }

    @Test
    public void longPressedIdeaIsListedUnderFavouritesUntilPressedAgain() throws Exception {
        String picture = server.baseUrl() + "images/ideas/302/1.png";
        MyIdeasTypeDialogActivity types = next(openHome(), R.id.img_my_ideas, MyIdeasTypeDialogActivity.class);
        // Position 1 is Quotes.
        MyIdeasCategoryActivity categories = next(types, 1, MyIdeasCategoryActivity.class);
        waitUntil(() -> shown(categories.findViewById(R.id.list_ideas_category)).equals(asList("Life Quotes")));
        MyIdeasActivity ideas = next(categories, 0, MyIdeasActivity.class);
        RecyclerView grid = ideas.findViewById(R.id.list_my_ideas);
        waitUntil(() -> shown(grid).size() == 2);
        // `true` means the long press was handled.
        assertTrue(cell(grid, 0).performLongClick());
        assertEquals(app.getString(R.string.msg_favourite_added), ShadowToast.getTextOfLatestToast());

        // Position 2 is Favourite, opened again from the same type screen, and it lists only the
        // idea just added.
        MyIdeasActivity favourites = next(types, 2, MyIdeasActivity.class);
        RecyclerView listed = favourites.findViewById(R.id.list_my_ideas);
        assertEquals(asList(picture), shown(listed));
        cell(listed, 0).performLongClick();
        assertEquals(app.getString(R.string.msg_favourite_removed), ShadowToast.getTextOfLatestToast());
        // A second long press removes the favourite from the list at once, and the empty text then
        // shows.
        assertEquals(0, shown(listed).size());
        TextView empty = favourites.findViewById(R.id.txt_no_ideas);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(app.getString(R.string.no_favourite_data), empty.getText().toString());
    }

    @Test
    public void typesFromMetaDataElseFixedAndCategoriesFromTheServerOnceThenStored() throws Exception {
        SplashActivity home = openHome();
        // Types from `meta_data` replace the fixed ones, and Favourite is still appended.
        AppUtils.setStringPref(app, "meta_data", "{\"ideas_categoryDatas\":[{\"category_id\":\"192\",\"category_name\":\"Sayings\"}]}");
        MyIdeasTypeDialogActivity types = next(home, R.id.img_my_ideas, MyIdeasTypeDialogActivity.class);
        assertEquals(asList("Sayings", "Favourite"), shown(types.findViewById(R.id.list_my_ideas_category)));
        // `meta_data` without the key falls back to the fixed types.
        AppUtils.setStringPref(app, "meta_data", "{}");
        types = next(home, R.id.img_my_ideas, MyIdeasTypeDialogActivity.class);
        assertEquals(asList("Shayari", "Quotes", "Favourite"), shown(types.findViewById(R.id.list_my_ideas_category)));

        MyIdeasCategoryActivity fetched = next(types, 1, MyIdeasCategoryActivity.class);
        waitUntil(() -> shown(fetched.findViewById(R.id.list_ideas_category)).equals(asList("Life Quotes")));
        // Quotes was fetched once while online; after going offline, Quotes is served from
        // storage.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MyIdeasCategoryActivity stored = next(types, 1, MyIdeasCategoryActivity.class);
        waitUntil(() -> shown(stored.findViewById(R.id.list_ideas_category)).equals(asList("Life Quotes")));
        // Shayari was never fetched, so offline it shows the connection alert and an empty list.
        MyIdeasCategoryActivity none = next(types, 0, MyIdeasCategoryActivity.class);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.msg_connection_not_available), message.getText().toString());
        assertEquals(0, shown(none.findViewById(R.id.list_ideas_category)).size());
    }

    /** Grants storage, clicks the button (or the row at that position of the screen's list) and opens what it starts. */
    private <T extends Activity> T next(Activity from, int clicked, Class<T> screen) throws Exception {
        // Granting before each click lets the storage-gated buttons go straight on, without a
        // prompt.
        grantStorage();
        if (from instanceof SplashActivity) {
            from.findViewById(clicked).performClick();
        } else {
            // The row list is chosen by screen: the type screen uses its type list, and the others
            // use the category list.
            cell(from.findViewById(from instanceof MyIdeasTypeDialogActivity ? R.id.list_my_ideas_category : R.id.list_ideas_category), clicked).performClick();
        }
        return openStarted(from, screen);
    }


}
