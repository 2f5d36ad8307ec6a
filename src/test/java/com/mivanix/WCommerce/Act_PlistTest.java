/*
 * Robolectric tests for the Act_Plist product list. ShopServer's DEFAULT_PRODUCT_CELL setting
 * chooses the cell layout before launch. The open helper waits until products arrive or the empty
 * message shows. The other helpers reach row views by adapter position, and cart parses the
 * "pref_jsonbuy" preference with ResponseParser.parseStats, so cart checks read what the screen
 * saved. The tests cover adding to the basket with plus and minus and the bar count, the variation
 * sheet, refusal of an out-of-stock product, cycling the three layouts, the sort extra and sort
 * dialog, rebuilding with the dialog open, the end of paging, an empty category, and navigation to
 * the product, basket and search screens.
 */
package com.mivanix.WCommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivanix.ShopHost;
import com.mivanix.adapter.ProductAdapter;
import com.mivanix.aftab8.R;
import com.valreria.setting.api.ResponseParser;
import com.valreria.setting.model.CartItem;
import com.valreria.setting.pref.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class Act_PlistTest {

    private static Act_Plist open(String cell, Intent extras) {
        // The server and the cell setting are prepared before launch, so the launched app reads
        // the chosen cell.
        ShopHost.serve("{}");
        ShopServer.setSetting("DEFAULT_PRODUCT_CELL", cell);
        Activity main = ShopHost.launch();
        Act_Plist screen = (Act_Plist) ShopHost.open(new Intent(main, Act_Plist.class).putExtras(extras));
        // Either outcome ends the wait, so this helper also serves categories that have no
        // products.
        ShopHost.waitFor(() -> screen.products.size() > 0 || screen.findViewById(R.id.act_list_product_txtalarm).getVisibility() == View.VISIBLE);
        ShopHost.idle(100);
        return screen;
    }

    private static Intent cat(String cat) {
        return new Intent().putExtra(Act_Plist.EXTRA_CAT, cat);
    }

    /**
     * Looks up a child view by id inside the row at this adapter position; the row must already be
     * bound.
     */
    private static View cell(Activity screen, int position, int id) {
        RecyclerView list = screen.findViewById(R.id.act_list_product_lstview);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static String title(Activity screen, int position) {
        return ((TextView) cell(screen, position, R.id.cell_list_product_txt_name)).getText().toString();
    }

    private static List<CartItem> cart(Activity screen) throws Exception {
        // "null" is the fallback text parsed when no cart has been saved yet.
        return ResponseParser.parseStats(new AppPreferences(screen).getString3("pref_jsonbuy", "null"));
    }

    @Test
    public void listsACategoryAndCountsItInTheCartWithPlusAndMinus() throws Exception {
        // Cell "2" gives rows with basket, plus and minus buttons. Category 11 lists Striped
        // T-shirt and then Basic T-shirt.
        Act_Plist screen = open("2", cat("11"));
        assertEquals("Striped T-shirt", title(screen, 0));
        assertEquals("Basic T-shirt", title(screen, 1));
        // Unlike the first row, Basic T-shirt (product 101) goes straight into the cart, and the
        // bar count becomes visible.
        cell(screen, 1, R.id.cell_list_product_btn_addbasket).performClick();
        assertEquals(101, cart(screen).get(0).getProductId());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bar_txt_countbuy).getVisibility());
        ShopHost.idle(100);
        cell(screen, 1, R.id.cell_list_product_btn_plus).performClick();
        assertEquals(2, cart(screen).get(0).getQuantity());
        // Each minus lowers the quantity by one, from 2 to 1.
        cell(screen, 1, R.id.cell_list_product_btn_mines).performClick();
        assertEquals(1, cart(screen).get(0).getQuantity());
        // Minus at quantity 1 removes the line rather than leaving zero. The empty cart then hides
        // the bar count as INVISIBLE, not GONE.
        cell(screen, 1, R.id.cell_list_product_btn_mines).performClick();
        assertTrue(cart(screen).isEmpty());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.bar_txt_countbuy).getVisibility());
    }

    @Test
    public void theVariationSheetAddsTheChosenVariation() throws Exception {
        Act_Plist screen = open("2", cat("11"));
        // The first row opens the variation bottom sheet instead of adding. dialog_sheet_ln holds
        // one child per attribute, each with its own option list.
        cell(screen, 0, R.id.cell_list_product_btn_addbasket).performClick();
        ShopHost.idle(300);
        Dialog sheet = ShadowDialog.getLatestDialog();
        ViewGroup attributes = sheet.findViewById(R.id.dialog_sheet_ln);
        // Adding before every attribute has a choice only shows the basket_no_select_atribute
        // toast.
        sheet.findViewById(R.id.dialog_sheet_addbuy).performClick();
        assertEquals(screen.getString(R.string.basket_no_select_atribute), ShadowToast.getTextOfLatestToast());
        // Option 0 of the first attribute and option 1 of the second select variation "1022" of
        // product 102.
        ShopHost.tap((RecyclerView) attributes.getChildAt(0).findViewById(R.id.view_child_sheet_reclist), 0);
        ShopHost.tap((RecyclerView) attributes.getChildAt(1).findViewById(R.id.view_child_sheet_reclist), 1);
        sheet.findViewById(R.id.dialog_sheet_addbuy).performClick();
        CartItem line = cart(screen).get(0);
        assertEquals(102, line.getProductId());
        assertEquals("1022", line.getVariationId());
    }

    @Test
    public void anOutOfStockProductStaysOutOfTheCart() throws Exception {
        // In category 12, Classic Hoodie at position 1 is out of stock. Its add button shows the
        // product_enoughexist toast and the cart stays empty.
        Act_Plist screen = open("2", cat("12"));
        assertEquals("Classic Hoodie", title(screen, 1));
        cell(screen, 1, R.id.cell_list_product_btn_addbasket).performClick();
        assertEquals(screen.getString(R.string.product_enoughexist), ShadowToast.getTextOfLatestToast());
        assertTrue(cart(screen).isEmpty());
    }

    @Test
    public void theDisplayButtonCyclesTheThreeLayouts() {
        Act_Plist screen = open("1", cat("10"));
        RecyclerView list = screen.findViewById(R.id.act_list_product_lstview);
        int[] expected = {ProductAdapter.LAYOUT_DETAIL, ProductAdapter.LAYOUT_COMPACT, ProductAdapter.LAYOUT_SIMPLE};
        // Each click on bar_rl_display moves to the next layout in the order DETAIL, COMPACT,
        // SIMPLE.
        for (int layout : expected) {
            screen.findViewById(R.id.bar_rl_display).performClick();
            ShopHost.idle(100);
            // currentLayout is static, so its value is shared by all Act_Plist instances. Only
            // SIMPLE uses a GridLayoutManager, and the item count must not change with the layout.
            assertEquals(layout, Act_Plist.currentLayout);
            assertEquals(layout == ProductAdapter.LAYOUT_SIMPLE, list.getLayoutManager() instanceof GridLayoutManager);
            assertEquals(screen.products.size(), list.getAdapter().getItemCount());
        }
    }

    @Test
    public void allProductsFollowTheGivenSortThenTheOnePickedInTheDialog() {
        // ALL_PRODUCT_TYPE with EXTRA_SORT_BY "orderby=price&order=ASC" lists all products in that
        // order, so Phone X is not first. After upprice is picked in the dialog, Phone X comes
        // first and list_product_txtval_sort shows that choice's label.
        Act_Plist screen = open("1", cat(Act_Plist.ALL_PRODUCT_TYPE).putExtra(Act_Plist.EXTRA_SORT_BY, "orderby=price&order=ASC"));
        assertFalse("Phone X".equals(screen.products.get(0).getTitle()));
        screen.findViewById(R.id.bar_rl_sort).performClick();
        ShopHost.idle(200);
        // The sort dialog is the first fragment of the support FragmentManager, a DialogFragment
        // whose dialog holds the radio buttons.
        Dialog dialog = ((DialogFragment) ((AppCompatActivity) screen).getSupportFragmentManager().getFragments().get(0)).getDialog();
        dialog.findViewById(R.id.frg_choice_sort_rd_upprice).performClick();
        dialog.findViewById(R.id.frg_choice_sort_txt_select).performClick();
        // The choice reloads the list, so the test waits for products again before reading the
        // first title.
        ShopHost.waitFor(() -> screen.products.size() > 0);
        assertEquals("Phone X", screen.products.get(0).getTitle());
        assertEquals(screen.getString(R.string.frg_choice_sort_upprice), ((TextView) screen.findViewById(R.id.list_product_txtval_sort)).getText().toString());
    }

    /** Turning the device with the sort dialog open closes the dialog, not the app. */
    @Test
    public void theSortDialogClosesWhenTheScreenIsRebuilt() {
        ShopHost.serve("{}");
        Activity main = ShopHost.launch();
        // Built through an ActivityController so that recreate() can rebuild the same activity the
        // way a configuration change does.
        ActivityController<Act_Plist> screen = Robolectric.buildActivity(Act_Plist.class, new Intent(main, Act_Plist.class).putExtras(cat("11"))).setup();
        screen.get().findViewById(R.id.bar_rl_sort).performClick();
        ShopHost.idle(200);
        screen.recreate();
        ShopHost.idle(200);
        // After the rebuild no fragment is left, so the sort DialogFragment is not restored on the
        // new instance.
        assertTrue(screen.get().getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void aShortPageEndsPagingAndAnEmptyCategorySaysSo() {
        Act_Plist screen = open("1", cat("10"));
        RecyclerView list = screen.findViewById(R.id.act_list_product_lstview);
        // Category 10 returns five products. The drag from the last row asks for page 2, which
        // moves currentPage to 2 and adds no products.
        assertEquals(5, screen.products.size());
        list.scrollToPosition(4);
        long t = SystemClock.uptimeMillis();
        // The drag goes 200 px upward over 40 ms, sent after scrollToPosition(4) has put the last
        // row on screen.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 100, 0));
        ShopHost.idle(1000);
        assertEquals(2, screen.currentPage);
        assertEquals(5, screen.products.size());

        // Category 999 has no products, so the act_list_product_txtalarm message becomes visible.
        Activity empty = ShopHost.open(new Intent(screen, Act_Plist.class).putExtra(Act_Plist.EXTRA_CAT, "999"));
        ShopHost.waitFor(() -> empty.findViewById(R.id.act_list_product_txtalarm).getVisibility() == View.VISIBLE);
    }

    @Test
    public void opensAProductTheBasketAndSearch() {
        Act_Plist screen = open("1", cat("11"));
        // Tapping row 1 starts Act_Pview, and its EXTRA_PRODUCT text contains the title Basic
        // T-shirt.
        ShopHost.tap((RecyclerView) screen.findViewById(R.id.act_list_product_lstview), 1);
        Intent product = ShopHost.nextStarted(screen);
        assertEquals(Act_Pview.class.getName(), product.getComponent().getClassName());
        assertTrue(product.getStringExtra(Act_Pview.EXTRA_PRODUCT).contains("Basic T-shirt"));
        // The bar's buy and search buttons start Act_Basket and Act_Psearch, and nextStarted is
        // read after each click.
        screen.findViewById(R.id.bar_rl_buy).performClick();
        assertEquals(Act_Basket.class.getName(), ShopHost.nextStarted(screen).getComponent().getClassName());
        screen.findViewById(R.id.bar_rl_search).performClick();
        assertEquals(Act_Psearch.class.getName(), ShopHost.nextStarted(screen).getComponent().getClassName());
    }
}
