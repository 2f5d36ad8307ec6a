/*
 * Drives the basket screen against the local shop server reached through ShopHost. Tests fill the
 * cart either through the product screen's own add button or by writing CartItem JSON into the
 * "pref_jsonbuy" preference, then open the basket, press its row and footer buttons, and read the
 * saved cart and the shown totals back. Every product fetched this way is kept in STORED, so
 * keepStored can write it to the product store again right before any screen that reads it. Before
 * each test the list is emptied and ShopHost.serve is called with an empty JSON object; tests that
 * need other shop flags or settings set them before calling launch.
 */
package com.mivanix.WCommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mivanix.ShopHost;
import com.mivanix.aftab8.R;
import com.mivanix.custom.BasketErrorDialog;
import com.valreria.setting.api.ResponseParser;
import com.valreria.setting.model.CartItem;
import com.valreria.setting.model.Product;
import com.valreria.setting.model.ProductStore;
import com.valreria.setting.pref.AppPreferences;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import shopserver.ShopServer;

/** Act_Basket: the lines, their totals, the coupon and the checks before the order screen. */
@RunWith(RobolectricTestRunner.class)
public class BasketTest {

    /**
     * Set by openBasket from the basket activity, and used by the tests to read the cart and
     * coupon preferences after each tap.
     */
    AppPreferences prefs;

    @Before
    public void start() {
        // STORED is static, so it still holds the previous test's products in the same JVM unless
        // it is cleared here.
        STORED.clear();
        ShopHost.serve("{}");
    }

    /**
     * Filled by addToCart in call order, so STORED.get(3) is the fourth product added;
     * CheckoutTest clears and reuses the same list.
     */
    static final List<Product> STORED = new ArrayList<>();

    /**
     * Saves the cart's products again as the product screen did: /data/data is shared with the
     * tests of other worktrees, whose first ProductStore.open copies a fresh content.db over it.
     */
    static void keepStored() {
        // Each call opens, saves and closes the store, so it can be repeated right before every
        // screen or tap that reads products.
        ProductStore store = new ProductStore(RuntimeEnvironment.getApplication());
        store.open();
        store.saveProducts(STORED);
        store.close();
    }

    /** The product screen's own add to cart; variations (and quantities) go in as CartItems once it stored the product. */
    static void addToCart(int pid, String variation, int quantity) throws Exception {
        // The product id goes in as a String extra, so 101 is sent as "101".
        Act_Pview view = (Act_Pview) ShopHost.open(new Intent(RuntimeEnvironment.getApplication(), Act_Pview.class)
                .putExtra(Act_Pview.EXTRA_ID, String.valueOf(pid)).putExtra(Act_Pview.EXTRA_CALL, 1));
        // The product screen loads its product in the background; until view.product is set there
        // is nothing to store or to take a price from.
        ShopHost.waitFor(() -> view.product != null);
        STORED.add(view.product);
        AppPreferences prefs = new AppPreferences(view);
        // Only a plain product with quantity one uses the real add button, which is expected to
        // open the basket screen next; every other case edits the saved cart directly.
        if (variation.equals("0") && quantity == 1) {
            view.findViewById(R.id.product_addbuy).performClick();
            assertEquals(Act_Basket.class.getName(), ShopHost.nextStarted(view).getComponent().getClassName());
            return;
        }
        // The whole cart is read, one item is appended and the whole array is written back, so
        // line order matches the order of the addToCart calls, which the row indexes in the tests
        // depend on.
        List<CartItem> cart = ResponseParser.parseStats(prefs.getString3("pref_jsonbuy", "null"));
        // Variation "0" takes the product's own price string; any other value is looked up by id
        // among the product's variations, so addToCart(102, "1021", 1) stores the price of
        // variation 1021.
        double price = Double.parseDouble(variation.equals("0") ? view.product.getPrice()
                : String.valueOf(com.mivanix.adapter.BasketAdapter.findById(com.valreria.setting.model.ProductVariation
                .fromJsonArray(view, view.product.getVariations().toString(), view.product), variation).getPrice()));
        cart.add(new CartItem(pid, quantity, price, variation, view.product.getTitle()));
        JSONArray json = new JSONArray();
        for (CartItem item : cart) json.put(item.toJson());
        prefs.putString2("pref_jsonbuy", json.toString());
    }

    Act_Basket openBasket() {
        // Products are saved before the screen opens because the basket reads them from the store;
        // the 300 ms idle lets its first load finish.
        keepStored();
        Act_Basket basket = (Act_Basket) ShopHost.open(new Intent(RuntimeEnvironment.getApplication(), Act_Basket.class));
        prefs = new AppPreferences(basket);
        ShopHost.idle(300);
        return basket;
    }

    static View row(Activity screen, int list, int i) {
        RecyclerView rv = screen.findViewById(list);
        // A RecyclerView only creates view holders once it has been measured and laid out, and
        // Robolectric does neither by itself; without this the holder lookup returns null.
        rv.measure(1080, 1920);
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void linesChangeWithPlusMinusAndRemove() throws Exception {
        ShopHost.launch();
        addToCart(101, "0", 1);
        addToCart(102, "1021", 1);
        Act_Basket basket = openBasket();
        String before = text(basket, R.id.buy_basket_txt_valpricekol);
        View first = row(basket, R.id.buy_basket_lstview, 0);
        // Saved again just before the tap, because the plus button works from the stored product
        // and the store file can be replaced between steps.
        keepStored();
        first.findViewById(R.id.cell_buy_basket_img_arrow_point_add).performClick();
        assertEquals(2, ResponseParser.parseStats(prefs.getString3("pref_jsonbuy", "")).get(0).getQuantity());
        assertFalse(before.equals(text(basket, R.id.buy_basket_txt_valpricekol)));
        first.findViewById(R.id.cell_buy_basket_img_arrow_point_sub).performClick();
        assertEquals(before, text(basket, R.id.buy_basket_txt_valpricekol));
        View second = row(basket, R.id.buy_basket_lstview, 1);
        // Only the variation line is expected to show its attribute row, and with non-empty text.
        assertEquals(View.VISIBLE, second.findViewById(R.id.cell_buy_basket_ln_attribute).getVisibility());
        assertTrue(((TextView) second.findViewById(R.id.cell_buy_basket_txt_attribute)).getText().length() > 0);
        first.findViewById(R.id.cell_buy_basket_txt_del).performClick();
        List<CartItem> left = ResponseParser.parseStats(prefs.getString3("pref_jsonbuy", ""));
        assertEquals(1, left.size());
        assertEquals(102, left.get(0).getProductId());
    }

    @Test
    public void couponAppliedAndRemoved() throws Exception {
        ShopHost.launch();
        addToCart(101, "0", 1);
        Act_Basket basket = openBasket();
        ((EditText) basket.findViewById(R.id.buy_basket_edt_coupen)).setText("OLD50");
        basket.findViewById(R.id.buy_basket_btn_coupen).performClick();
        ShopHost.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("", prefs.getString3("pref_jsoncoupon", ""));
        ((EditText) basket.findViewById(R.id.buy_basket_edt_coupen)).setText("OFF10");
        basket.findViewById(R.id.buy_basket_btn_coupen).performClick();
        // "OFF10" is accepted: the coupon JSON is saved, the field is disabled and the discounted
        // total differs from the plain price.
        ShopHost.waitFor(() -> !prefs.getString3("pref_jsoncoupon", "").isEmpty());
        ShopHost.idle(200);
        assertFalse(basket.findViewById(R.id.buy_basket_edt_coupen).isEnabled());
        assertFalse(text(basket, R.id.buy_basket_txt_valprice).equals(text(basket, R.id.buy_basket_txt_valpricekol)));
        // A second tap on the same button with a coupon already applied removes it, clears the
        // preference and makes both totals equal again.
        basket.findViewById(R.id.buy_basket_btn_coupen).performClick();
        assertEquals("", prefs.getString3("pref_jsoncoupon", ""));
        assertEquals(text(basket, R.id.buy_basket_txt_valprice), text(basket, R.id.buy_basket_txt_valpricekol));
    }

    @Test
    public void loginFirstWhenBuyingNeedsIt() throws Exception {
        // With BUY_WITH_LOGIN on, finishing first opens the login screen; once logged in is set
        // and result code 3 comes back, the basket goes on to Act_Submitorder2.
        ShopServer.setSetting("BUY_WITH_LOGIN", "true");
        ShopHost.launch();
        addToCart(101, "0", 1);
        Act_Basket basket = openBasket();
        basket.findViewById(R.id.buy_basket_btnfinish).performClick();
        Intent login = ShopHost.nextStarted(basket);
        assertEquals(Act_LoginCustomer.class.getName(), login.getComponent().getClassName());
        prefs.putBoolean2("pref_islogin2", true);
        shadowOf(basket).receiveResult(login, 3, null);
        assertEquals(Act_Submitorder2.class.getName(), ShopHost.nextStarted(basket).getComponent().getClassName());
    }

    @Test
    public void changedStockListedBeforeOrdering() throws Exception {
        ShopHost.launch();
        // Four lines in this order: six of product 201, variation 1023 of product 102, one of 101
        // and two of 302.
        addToCart(201, "0", 6);
        addToCart(102, "1023", 1);
        addToCart(101, "0", 1);
        addToCart(302, "0", 2);
        // A product that the shop has removed since it went into the cart.
        STORED.get(3).id = 399;
        AppPreferences cartPrefs = new AppPreferences(RuntimeEnvironment.getApplication());
        cartPrefs.putString2("pref_jsonbuy", cartPrefs.getString3("pref_jsonbuy", "").replace("\"product_id\":302", "\"product_id\":399"));
        Act_Basket basket = openBasket();
        basket.findViewById(R.id.buy_basket_btnfinish).performClick();
        ShopHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof BasketErrorDialog);
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.dlg_downloadfile_reclist);
        // Three of the four lines are listed as problems; one message is product_alert_count with
        // "#" replaced by "5", another is product_enoughexist, and no next screen is started.
        assertEquals(3, list.getAdapter().getItemCount());
        String shown = String.join(" ", ShopHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        assertTrue(shown, shown.contains(basket.getString(R.string.product_alert_count).replace("#", "5")));
        assertTrue(shown, shown.contains(basket.getString(R.string.product_enoughexist)));
        assertTrue(shadowOf(basket).peekNextStartedActivity() == null);
    }

    @Test
    public void plusAndMinusKeepToTheProductsLimits() throws Exception {
        ShopHost.launch();
        addToCart(201, "0", 1);
        addToCart(102, "1022", 3);
        Act_Basket basket = openBasket();
        keepStored();
        row(basket, R.id.buy_basket_lstview, 0).findViewById(R.id.cell_buy_basket_img_arrow_point_add).performClick();
        assertEquals(basket.getString(R.string.product_sold_indi), ShadowToast.getTextOfLatestToast());
        row(basket, R.id.buy_basket_lstview, 0).findViewById(R.id.cell_buy_basket_img_arrow_point_sub).performClick();
        row(basket, R.id.buy_basket_lstview, 1).findViewById(R.id.cell_buy_basket_img_arrow_point_add).performClick();
        assertEquals(basket.getString(R.string.product_alert_count).replace("#", "3"), ShadowToast.getTextOfLatestToast());
        List<CartItem> cart = ResponseParser.parseStats(prefs.getString3("pref_jsonbuy", ""));
        assertEquals(1, cart.get(0).getQuantity());
        assertEquals(3, cart.get(1).getQuantity());
    }

    @Test
    public void minimumPurchaseRefused() throws Exception {
        // The minimum is set far above this cart's total, so finishing shows a toast that contains
        // the amount and starts no screen.
        ShopServer.setSetting("minimum_purchase_amount", "1000000");
        ShopHost.launch();
        addToCart(101, "0", 1);
        Act_Basket basket = openBasket();
        basket.findViewById(R.id.buy_basket_btnfinish).performClick();
        ShopHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().contains("1000000"));
        assertTrue(shadowOf(basket).peekNextStartedActivity() == null);
    }

    @Test
    public void closedShopRefusesBuyingAndClearsTheCart() throws Exception {
        // With the shop-time flag on and a single time slot that has no days and runs from 00:00
        // to 00:00, the test expects the shop to count as closed.
        ShopHost.serve("{\"woo2app_shoptime\":true}");
        ShopServer.setSetting("shop_time.shop_time", List.of(Map.of("days", List.of(), "from", "00:00", "to", "00:00")));
        Activity main = ShopHost.launch();
        Act_Pview view = (Act_Pview) ShopHost.open(new Intent(main, Act_Pview.class)
                .putExtra(Act_Pview.EXTRA_ID, "101").putExtra(Act_Pview.EXTRA_CALL, 1));
        ShopHost.waitFor(() -> view.product != null);
        view.findViewById(R.id.product_addbuy).performClick();
        prefs = new AppPreferences(view);
        // The add button must leave the cart empty and must not open the basket.
        assertTrue(ResponseParser.parseStats(prefs.getString3("pref_jsonbuy", "null")).isEmpty());
        assertTrue(shadowOf(view).peekNextStartedActivity() == null);
        // A line is written straight into the cart, then a fresh main screen is set up and
        // destroyed; the test expects that pass to empty the cart again.
        prefs.putString2("pref_jsonbuy", "[" + new CartItem(101, 1, 99000d, "0", "T").toJson() + "]");
        Robolectric.buildActivity(main.getClass(), main.getIntent()).setup().destroy();
        assertTrue(ResponseParser.parseStats(prefs.getString3("pref_jsonbuy", "")).isEmpty());
    }
}
