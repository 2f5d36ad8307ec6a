/*
 * Runs the custom category screen against the served category tree. The top level lists three
 * categories and a tap descends into their children. A leaf starts the activity named by the
 * class-name extra, which is Act_Plist when the screen is opened from the main menu, with the
 * value headphones in ext_cat. Back climbs one level, and at the top it finishes the screen.
 */
package com.valreria.customcategory.Act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.mivanix.ShopHost;
import com.mivanix.WCommerce.Act_Plist;
import com.mivanix.aftab8.R;
import com.valreria.customcategory.database.CategoryDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class Act_CustomCatTest {

    /**
     * Waits until the adapter has rows, then idles so the rows are laid out and can be tapped.
     */
    private static RecyclerView list(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.customcat_recycl);
        ShopHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        ShopHost.idle(100);
        return list;
    }

    /**
     * Opens the screen as a user does, through the category button on the main screen.
     */
    private static Activity openFromMain() {
        Activity main = ShopHost.launch();
        main.findViewById(R.id.act_main_content_btn_listcat).performClick();
        return ShopHost.open(ShopHost.nextStarted(main));
    }

    @Test
    public void fetchesStoresAndDrillsDownToTheClassNamedForALeaf() {
        ShopHost.serve("{\"woo2app_custom_cat\":true}");
        Activity screen = openFromMain();
        RecyclerView list = list(screen);
        assertEquals(Arrays.asList("Clothing", "Electronics", "Books"), ShopHost.texts(list));
        CategoryDao dao = new CategoryDao(screen);
        dao.open();
        // The database holds all eight fetched categories, not just the three top-level ones
        // shown, so every level is stored from one fetch.
        assertEquals(8, dao.loadCategories(null).size());
        dao.close();

        // Row 1 is Electronics; its children replace the list in place.
        ShopHost.tap(list, 1);
        assertEquals(Arrays.asList("Phones", "Headphones"), ShopHost.texts(list));
        // Headphones has no children, so this tap starts an activity instead.
        ShopHost.tap(list, 1);
        Intent next = ShopHost.nextStarted(screen);
        assertEquals(Act_Plist.class.getName(), next.getComponent().getClassName());
        assertEquals("headphones", next.getStringExtra("ext_cat"));
    }

    @Test
    public void backStepsUpAndAnUnknownClassOpensNothing() {
        ShopHost.serve("{\"woo2app_custom_cat\":true}");
        Activity main = ShopHost.launch();
        // A class name that cannot be loaded.
        Activity screen = ShopHost.open(new Intent(main, Act_CustomCat.class).putExtra(Act_CustomCat.extraClassName, "com.example.Missing"));
        RecyclerView list = list(screen);
        ShopHost.tap(list, 0);
        // Two taps go into Clothing and then pick its first row; with the unknown class nothing is
        // started.
        ShopHost.tap(list, 0);
        assertNull(shadowOf(screen).getNextStartedActivity());
        // The first back restores the top level and the default title; the second, with no level
        // left to climb, finishes the activity.
        screen.onBackPressed();
        ShopHost.idle(100);
        assertEquals(Arrays.asList("Clothing", "Electronics", "Books"), ShopHost.texts(list));
        assertEquals(screen.getString(R.string.title_act_pcat), ((TextView) screen.findViewById(R.id.bar_txt_cat)).getText().toString());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
