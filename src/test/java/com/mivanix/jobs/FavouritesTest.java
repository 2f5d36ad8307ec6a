/*
 * Robolectric test of the favourites flow: marking a product as a favourite on its page, listing
 * it on the favourites screen, opening it from there, and changing its basket quantity from the
 * list row. Favourites and basket are both read back from AppPreferences as JSON strings,
 * pref_jsonfav and pref_jsonbuy, through the two helpers.
 */
package com.mivanix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mivanix.ShopHost;
import com.mivanix.WCommerce.Act_Pfav;
import com.mivanix.WCommerce.Act_Pview;
import com.mivanix.aftab8.R;
import com.valreria.setting.pref.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    private static String prefs(String key) {
        // Reads a stored preference string through getString3, with "" as the default.
        return new AppPreferences(RuntimeEnvironment.getApplication()).getString3(key, "");
    }

    private static int quantityOf(int id) throws org.json.JSONException {
        // The basket is a JSON array of objects holding product_id and quantity; a product not in
        // it counts as 0.
        org.json.JSONArray basket = new org.json.JSONArray(prefs("pref_jsonbuy"));
        for (int i = 0; i < basket.length(); i++) {
            if (basket.getJSONObject(i).getInt("product_id") == id) return basket.getJSONObject(i).getInt("quantity");
        }
        return 0;
    }

    @Test
    public void aFavouriteMarkedInTheProductIsListedOpenedAndBoughtFromTheFavourites() throws Exception {
        ShopHost.serve("{}");
        // The product cell setting is set after serving and before launch, so the app reads value
        // "2" when it starts.
        ShopServer.setSetting("DEFAULT_PRODUCT_CELL", "2");
        ShopHost.launch();
        Activity product = ShopHost.open(new Intent(RuntimeEnvironment.getApplication(), Act_Pview.class)
                .putExtra(Act_Pview.EXTRA_CALL, 3).putExtra(Act_Pview.EXTRA_ID, "101"));
        ShopHost.waitFor(() -> ((TextView) product.findViewById(R.id.product_txt_title)).length() > 0);
        View fav = product.findViewById(R.id.product_img_fav);
        // Two clicks toggle the favourite on and then off again, so the product is absent; a third
        // click marks it once more.
        fav.performClick();
        fav.performClick();
        assertFalse(prefs("pref_jsonfav").contains("Basic T-shirt"));
        fav.performClick();
        assertTrue(prefs("pref_jsonfav").contains("Basic T-shirt"));

        Activity favs = ShopHost.open(new Intent(RuntimeEnvironment.getApplication(), Act_Pfav.class));
        ShopHost.idle(200);
        RecyclerView list = favs.findViewById(R.id.act_pfav_lstview);
        // Exactly one favourite is listed.
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        row.findViewById(R.id.cell_list_product_rlmain).performClick();
        Intent open = ShopHost.nextStarted(favs);
        // Opened from favourites, the product screen gets call mode 4 and the product's JSON in
        // EXTRA_PRODUCT.
        assertEquals(4, open.getIntExtra(Act_Pview.EXTRA_CALL, 0));
        assertTrue(open.getStringExtra(Act_Pview.EXTRA_PRODUCT).contains("Basic T-shirt"));

        row.findViewById(R.id.cell_list_product_btn_addbasket).performClick();
        // Adding to the basket starts the quantity at 1.
        assertEquals(1, quantityOf(101));
        ShopHost.idle(100);
        // The row is looked up again after idling, so the plus and minus buttons come from the row
        // as it is now bound.
        row = list.findViewHolderForAdapterPosition(0).itemView;
        row.findViewById(R.id.cell_list_product_btn_plus).performClick();
        assertEquals(2, quantityOf(101));
        row.findViewById(R.id.cell_list_product_btn_mines).performClick();
        row.findViewById(R.id.cell_list_product_btn_mines).performClick();
        // Two minus taps from 2 reach 0; quantityOf also returns 0 if the product has left the
        // basket.
        assertEquals(0, quantityOf(101));
    }
}
