/*
 * Robolectric tests for the Act_Pcat category screen, each serving "{}" through ShopHost and
 * launching the app before opening the screen. The names helper reads the text of every row of
 * act_cat_lstview, tapName clicks one row's name view, and open builds the Act_Pcat intent, with
 * the "ext_cat" extra only when one is given. The tests cover drilling from the top categories
 * down to a leaf that starts Act_Plist, an ext_cat root that back finishes, an unknown ext_cat
 * that shows the top level, a leaf id that shows cats_txtalarm, and an empty list that fills on an
 * "update_cat" broadcast whose receiver is gone after destroy.
 */
package com.mivanix.WCommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mivanix.ShopHost;
import com.mivanix.aftab8.R;
import com.valreria.setting.model.Category;
import com.valreria.setting.model.ProductStore;
import com.valreria.setting.pref.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Act_PcatTest {

    /**
     * Collects the cell_cat_name text of each adapter position in order.
     * findViewHolderForAdapterPosition gives null for a row that has no bound holder, so this
     * expects every row to be laid out, which the short lists in these tests allow.
     */
    private static List<String> names(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.act_cat_lstview);
        ShopHost.idle(100);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.cell_cat_name)).getText().toString());
        }
        return out;
    }

    /**
     * Clicks the name view inside the row rather than the row itself, so the listener on
     * cell_cat_name is the one exercised.
     */
    private static void tapName(Activity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.act_cat_lstview);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cell_cat_name).performClick();
    }

    private static Activity open(String extCat) {
        Activity main = ShopHost.launch();
        Intent intent = new Intent(main, Act_Pcat.class);
        // A null extCat leaves the intent with no "ext_cat" extra at all, rather than an extra
        // holding null.
        return ShopHost.open(extCat == null ? intent : intent.putExtra("ext_cat", extCat));
    }

    @Test
    public void drillsDownAndOpensTheProductsOfALeaf() {
        ShopHost.serve("{}");
        Activity screen = open(null);
        assertEquals(Arrays.asList("Clothing", "Electronics", "Books"), names(screen));
        // Clothing sits at position 0. After the tap, the same screen shows its children and the
        // bar title becomes the parent's name.
        tapName(screen, 0);
        assertEquals(Arrays.asList("T-shirts", "Hoodies"), names(screen));
        assertEquals("Clothing", ((TextView) screen.findViewById(R.id.bar_txt_cat)).getText().toString());
        // Hoodies at position 1 has no children, so the tap starts Act_Plist with category id "12"
        // in EXTRA_CAT instead of descending further.
        tapName(screen, 1);
        Intent next = ShopHost.nextStarted(screen);
        assertEquals(Act_Plist.class.getName(), next.getComponent().getClassName());
        assertEquals("12", next.getStringExtra(Act_Plist.EXTRA_CAT));
    }

    @Test
    public void extCatGivesTheRootThatBackReturnsTo() {
        ShopHost.serve("{}");
        Activity screen = open("20");
        // With ext_cat "20", the children of that id form the root level, so back at this level
        // finishes the activity instead of going up.
        assertEquals(Arrays.asList("Phones", "Headphones"), names(screen));
        screen.onBackPressed();
        assertTrue(screen.isFinishing());

        // A non-numeric ext_cat still shows the top level. After descending into Electronics, back
        // returns to that level and the bar title reverts to the title_act_pcat string.
        Activity top = ShopHost.open(new Intent(screen, Act_Pcat.class).putExtra("ext_cat", "abc"));
        assertEquals(Arrays.asList("Clothing", "Electronics", "Books"), names(top));
        tapName(top, 1);
        top.onBackPressed();
        assertEquals(Arrays.asList("Clothing", "Electronics", "Books"), names(top));
        assertEquals(top.getString(R.string.title_act_pcat), ((TextView) top.findViewById(R.id.bar_txt_cat)).getText().toString());

        Activity leaf = ShopHost.open(new Intent(screen, Act_Pcat.class).putExtra("ext_cat", "31"));
        // Id "31" has no children, so the list is empty and the cats_txtalarm message is shown
        // instead.
        assertEquals(View.VISIBLE, leaf.findViewById(R.id.cats_txtalarm).getVisibility());
    }

    @Test
    public void anEmptyListIsFilledWhenTheCategorySyncBroadcasts() {
        ShopHost.serve("{}");
        Activity main = ShopHost.launch();
        AppPreferences prefs = new AppPreferences(main);
        // Waits for the launch's own category sync to clear is_sync_cats, so the store edits below
        // come after that sync.
        ShopHost.waitFor(() -> !prefs.getBoolean2("is_sync_cats", false));
        ShopHost.idle(300);
        ProductStore store = new ProductStore(main);
        store.open();
        // Keeps the full category list to restore later, then empties the store and sets
        // is_sync_cats to mark a sync as running.
        List<Category> all = store.getCategories(null);
        store.saveWooCategories(new ArrayList<Category>());
        store.close();
        prefs.putBoolean2("is_sync_cats", true);

        ActivityController<Act_Pcat> opened = Robolectric.buildActivity(Act_Pcat.class, new Intent(main, Act_Pcat.class)).setup();
        Activity screen = opened.get();
        // With an empty store and a sync flagged, the screen shows no rows and keeps the alarm
        // GONE rather than reporting an empty category.
        assertTrue(names(screen).isEmpty());
        assertEquals(View.GONE, screen.findViewById(R.id.cats_txtalarm).getVisibility());

        store.open();
        store.saveWooCategories(all);
        store.close();
        prefs.putBoolean2("is_sync_cats", false);
        // The update_cat broadcast makes the already open screen reload from the restored store.
        main.sendBroadcast(new Intent("update_cat"));
        assertEquals(Arrays.asList("Clothing", "Electronics", "Books"), names(screen));
        // Destroying through the controller must unregister the screen's update_cat receiver,
        // which the application shadow then no longer lists.
        opened.destroy();
        assertTrue(shadowOf(main.getApplication()).getReceiversForIntent(new Intent("update_cat")).isEmpty());
    }
}
