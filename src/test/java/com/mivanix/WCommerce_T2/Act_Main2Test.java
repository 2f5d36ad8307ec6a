package com.mivanix.WCommerce_T2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mivanix.ShopHost;
import com.mivanix.aftab8.R;
import com.valreria.setting.pref.AppPreferences;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class Act_Main2Test {

    /** The row of the product with this name in the first product row of the home page. */
    private static View row(Act_Main2 main, String name) {
        ShopHost.idle(50);
        RecyclerView list = main.containerLayout.findViewById(R.id.inflate_recyclerview_reclist);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) item.findViewById(R.id.cell_list_product_txt_name)).getText().toString().equals(name)) {
                return item;
            }
        }
        throw new AssertionError(name);
    }

    private static String basket(Act_Main2 main) {
        return new AppPreferences(main).getString3("pref_jsonbuy", "null");
    }

    @Test
    public void addToCartFromARowCountsInTheBar() throws Exception {
        ShopHost.serve("{}");
        ShopServer.setSetting("DEFAULT_PRODUCT_CELL", "2");
        Act_Main2 main = (Act_Main2) ShopHost.launch();
        ShopHost.waitFor(() -> {
            RecyclerView list = main.containerLayout.findViewById(R.id.inflate_recyclerview_reclist);
            return list.getAdapter().getItemCount() > 0;
        });
        assertEquals(View.INVISIBLE, main.cartBadge.getVisibility());

        row(main, "Basic T-shirt").findViewById(R.id.cell_list_product_btn_addbasket).performClick();
        assertEquals(1, new JSONArray(basket(main)).getJSONObject(0).getInt("quantity"));
        assertEquals(View.VISIBLE, main.cartBadge.getVisibility());
        assertEquals(String.format("%d", 1), main.cartBadge.getText().toString());

        View row = row(main, "Basic T-shirt");
        assertEquals(View.VISIBLE, row.findViewById(R.id.cell_list_product_rl_addplus).getVisibility());
        row.findViewById(R.id.cell_list_product_btn_plus).performClick();
        assertEquals("2", ((TextView) row.findViewById(R.id.cell_list_product_txtcount)).getText().toString());
        assertEquals(2, new JSONArray(basket(main)).getJSONObject(0).getInt("quantity"));
        row.findViewById(R.id.cell_list_product_btn_mines).performClick();
        assertEquals(1, new JSONArray(basket(main)).getJSONObject(0).getInt("quantity"));
        row.findViewById(R.id.cell_list_product_btn_mines).performClick();
        assertEquals(0, new JSONArray(basket(main)).length());
        assertEquals(View.INVISIBLE, main.cartBadge.getVisibility());
        assertEquals(View.VISIBLE, row(main, "Basic T-shirt").findViewById(R.id.cell_list_product_btn_addbasket).getVisibility());

        row(main, "Striped T-shirt").findViewById(R.id.cell_list_product_btn_addbasket).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertTrue(ShopHost.texts(sheet.getWindow().getDecorView()).contains("Striped T-shirt"));
    }
}
