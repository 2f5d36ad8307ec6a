/*
 * Tests the product filter screen. Act_Plist starts Act_Filter with its category, the user ticks
 * options, and the filter button finishes with result code 1 and the selection as JSON under data,
 * which Act_Plist uses to reload its list. A screen opened with an earlier selection shows it
 * ticked, and a category with no products offers no features.
 */
package com.valreria.filter.Act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.mivanix.ShopHost;
import com.mivanix.WCommerce.Act_Plist;
import com.mivanix.aftab8.R;
import com.rey.material.widget.Switch;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class Act_FilterTest {

    /**
     * An earlier selection: one feature, Color, with only Red chosen, and exist set to true.
     */
    private static final String RED = "{\"result\":[{\"name\":\"Color\",\"slug\":\"pa_color\",\"options\":"
            + "[{\"id\":1,\"name\":\"Red\",\"slug\":\"red\",\"count\":1}]}],\"exist\":true}";

    /**
     * Idles so that the list's rows are bound before callers read them.
     */
    private static RecyclerView list(Activity screen, int id) {
        RecyclerView list = screen.findViewById(id);
        ShopHost.idle(100);
        return list;
    }

    /**
     * Throws NullPointerException if no row is laid out at that position.
     */
    private static View row(Activity screen, int id, int position) {
        return list(screen, id).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Waits until the feature list is laid out and has an adapter, since features load after the
     * activity opens.
     */
    private static Activity open(String slug, String selected) {
        Activity main = ShopHost.launch();
        Activity screen = ShopHost.open(new Intent(main, Act_Filter.class)
                .putExtra(Act_Filter.EXTRA_SLUG, slug).putExtra(Act_Filter.EXTRA_SELECTED, selected));
        ShopHost.waitFor(() -> screen.findViewById(R.id.m_filter_recy_feature).isLaidOut()
                && ((RecyclerView) screen.findViewById(R.id.m_filter_recy_feature)).getAdapter() != null);
        return screen;
    }

    @Test
    public void theChosenOptionsFilterTheProductList() throws Exception {
        ShopHost.serve("{\"woo2app_prd_filter\":true}");
        Activity main = ShopHost.launch();
        Act_Plist plist = (Act_Plist) ShopHost.open(new Intent(main, Act_Plist.class).putExtra(Act_Plist.EXTRA_CAT, "10"));
        RecyclerView products = plist.findViewById(R.id.act_list_product_lstview);
        // Category 10 lists five products before any filter.
        ShopHost.waitFor(() -> products.getAdapter().getItemCount() == 5);
        plist.findViewById(R.id.list_product_rl_filter).performClick();
        Intent intent = ShopHost.nextStarted(plist);
        // The category id given to the product list becomes the filter's slug extra.
        assertEquals("10", intent.getStringExtra(Act_Filter.EXTRA_SLUG));

        Activity filter = ShopHost.open(intent);
        ShopHost.waitFor(() -> ((RecyclerView) filter.findViewById(R.id.m_filter_recy_feature)).getAdapter() != null);
        assertEquals(Arrays.asList("Color", "Size", "Material"), ShopHost.texts(list(filter, R.id.m_filter_recy_feature)));
        // Items row 0 is the first option of the first feature; the result below shows it is red.
        row(filter, R.id.m_filter_recy_items, 0).performClick();
        filter.findViewById(R.id.m_filter_btn_filter).performClick();
        ShadowActivity result = shadowOf(filter);
        assertEquals(1, result.getResultCode());
        JSONObject data = new JSONObject(result.getResultIntent().getStringExtra("data"));
        assertEquals("red", data.getJSONArray("result").getJSONObject(0).getJSONArray("options").getJSONObject(0).getString("slug"));

        // Hands the same result back to the product list as if Act_Filter had returned; the list
        // drops to one product and the second filter icon shows a filter is on.
        shadowOf(plist).receiveResult(intent, result.getResultCode(), result.getResultIntent());
        ShopHost.waitFor(() -> products.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, plist.findViewById(R.id.list_product_img_filter2).getVisibility());
    }

    @Test
    public void aSelectionReopensChosenAndTheDeleteButtonClearsIt() throws Exception {
        ShopHost.serve("{}");
        Activity screen = open("10", RED);
        // exist true in the selection turns the switch on.
        assertTrue(((Switch) screen.findViewById(R.id.m_filter_recy_items_Switch)).isChecked());
        // The feature row shows the chosen option's name under the feature name.
        assertEquals(Arrays.asList("Color", "Red"), ShopHost.texts(row(screen, R.id.m_filter_recy_feature, 0)));
        assertTrue(((CheckBox) row(screen, R.id.m_filter_recy_items, 0)).isChecked());

        // The delete text unticks the chosen option but, as the result shows, leaves exist true.
        screen.findViewById(R.id.m_filter_recy_items_txtdel).performClick();
        assertFalse(((CheckBox) row(screen, R.id.m_filter_recy_items, 0)).isChecked());
        // Tapping feature row 1 switches the option list to Size's values.
        row(screen, R.id.m_filter_recy_feature, 1).performClick();
        assertEquals(Arrays.asList("S", "M", "L", "XL"), ShopHost.texts(list(screen, R.id.m_filter_recy_items)));
        screen.findViewById(R.id.m_filter_btn_filter).performClick();
        JSONObject data = new JSONObject(shadowOf(screen).getResultIntent().getStringExtra("data"));
        // No option is ticked after the delete, so result is an empty array.
        assertEquals(0, data.getJSONArray("result").length());
        assertTrue(data.getBoolean("exist"));
    }

    @Test
    public void aCategoryWithoutProductsOffersNoFeatures() {
        ShopHost.serve("{}");
        // Category 999 has no products and no earlier selection is passed.
        Activity screen = open("999", "");
        assertEquals(0, list(screen, R.id.m_filter_recy_feature).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.m_filter_rlbar).getVisibility());
    }
}
