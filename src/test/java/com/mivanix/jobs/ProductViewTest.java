/*
 * Drives the product screen end to end through ShopHost: ShopHost.serve takes the module flags as
 * JSON, ShopServer.setSetting adds shop settings, and each test then opens Act_Pview for a product
 * id or a link. It checks what the screen shows, which intent it starts next, or what the add
 * button writes to pref_jsonbuy, where the basket JSON ends up. Product data loads asynchronously,
 * so every check that depends on fetched data waits first.
 */
package com.mivanix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.mivanix.ShopHost;
import com.mivanix.WCommerce.Act_Basket;
import com.mivanix.WCommerce.Act_Pview;
import com.mivanix.WCommerce.Act_Webview;
import com.mivanix.aftab8.R;
import com.valreria.setting.pref.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class ProductViewTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Serves the module flags before launching, so they are in place when the main screen starts;
     * a test that also needs a shop setting calls serve, setSetting and launch separately, in that
     * order.
     */
    private Activity start(String modules) {
        ShopHost.serve(modules);
        return ShopHost.launch();
    }

    /**
     * Opens the product screen with call mode 1 and the id, then waits for a non-empty title; the
     * title is only filled once the product has loaded, so earlier assertions would see empty
     * views.
     */
    private Activity view(String id) {
        Activity screen = ShopHost.open(new Intent(app, Act_Pview.class)
                .putExtra(Act_Pview.EXTRA_CALL, 1).putExtra(Act_Pview.EXTRA_ID, id));
        ShopHost.waitFor(() -> text(screen, R.id.product_txt_title).length() > 0);
        return screen;
    }

    /**
     * Throws ClassCastException if the id belongs to a view that is not a TextView.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Reads with an empty default, so a key that was never written reads as "" and contains checks
     * fail instead of throwing.
     */
    private static String prefs(String key) {
        return new AppPreferences(RuntimeEnvironment.getApplication()).getString3(key, "");
    }

    /**
     * With no modules enabled, product 101 shows two pager images, its regular and sale prices, an
     * HTML description in the WebView, related products that arrive after the main load, and a
     * hidden store label.
     */
    @Test
    public void aProductFetchedByIdShowsItsImagesPricesDescriptionAndRelatedProducts() {
        start("{}");
        Activity screen = view("101");
        assertEquals("Basic T-shirt", text(screen, R.id.product_txt_title));
        assertTrue(text(screen, R.id.product_txt_regular).contains("120"));
        assertTrue(text(screen, R.id.product_txt_sale).contains("99"));
        assertEquals(2, ((ViewPager) screen.findViewById(R.id.product_pager)).getAdapter().getCount());
        // The description goes into the WebView as data with a base URL, so the Robolectric
        // shadow's last loaded data is where the HTML can be read.
        String html = shadowOf((WebView) screen.findViewById(R.id.act_product_content)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("100% cotton"));
        // Related products load separately after the title, hence a second wait.
        ShopHost.waitFor(() -> ShopHost.texts(screen.findViewById(R.id.product_lnmain)).contains("Cotton Socks"));
        // The store label stays GONE without the Dokan flag; the link test below turns that flag
        // on and sees the label shown.
        assertEquals(View.GONE, screen.findViewById(R.id.product_store).getVisibility());
    }

    @Test
    public void aRelatedProductOpensWithItsJsonAndTheSpecificationSheetListsTheAttributes() {
        start("{}");
        Activity screen = view("101");
        // The related list is inflated into product_lnmain later, so the test waits until the
        // RecyclerView exists before looking it up.
        ShopHost.waitFor(() -> ((android.view.ViewGroup) screen.findViewById(R.id.product_lnmain)).findViewById(R.id.inflate_recyclerview_reclist) != null);
        RecyclerView related = screen.findViewById(R.id.product_lnmain).findViewById(R.id.inflate_recyclerview_reclist);
        // Lets pending layout run so that row 0 has a view to tap.
        ShopHost.idle(200);
        ShopHost.tap(related, 0);
        Intent next = ShopHost.nextStarted(screen);
        // A product opened from the related list arrives with call mode 4, unlike the 1 that
        // view() sends.
        assertEquals(4, next.getIntExtra(Act_Pview.EXTRA_CALL, 0));
        Activity second = ShopHost.open(next);
        assertEquals("Striped T-shirt", text(second, R.id.product_txt_title));
        second.findViewById(R.id.product_btn_moredetails).performClick();
        // The more-details button shows a dialog; its texts are collected from the dialog window's
        // decor view.
        List<String> sheet = ShopHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The whole list is the failure message, so a missing attribute shows what the sheet did
        // hold.
        assertTrue(sheet.toString(), sheet.contains("Color"));
    }

    /**
     * A view link for post 201 opens the product itself only when the intent carries the browser
     * application id extra; without it the same URL is passed to Act_Webview unchanged. The Dokan
     * flag makes the store name visible.
     */
    @Test
    public void aLinkWithTheBrowsersExtrasOpensTheProductAndOneWithoutOpensTheWebView() {
        start("{\"woo2app_dokan\":true}");
        Uri link = Uri.parse(ShopServer.baseUrl() + "/?p=201");
        Activity screen = ShopHost.open(new Intent(Intent.ACTION_VIEW, link, app, Act_Pview.class)
                .putExtra("com.android.browser.application_id", "browser"));
        ShopHost.waitFor(() -> text(screen, R.id.product_txt_title).length() > 0);
        assertEquals("Phone X", text(screen, R.id.product_txt_title));
        assertEquals("Gadget corner", text(screen, R.id.product_store));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.product_store).getVisibility());

        Activity bare = ShopHost.open(new Intent(Intent.ACTION_VIEW, link, app, Act_Pview.class));
        Intent web = ShopHost.nextStarted(bare);
        assertEquals(Act_Webview.class.getName(), web.getComponent().getClassName());
        assertEquals(link.toString(), web.getStringExtra(Act_Webview.urlKey));
    }

    /**
     * Adding simple product 101 starts the basket screen and writes 101 into the basket JSON.
     */
    @Test
    public void addingASimpleProductStoresItInTheBasketAndOpensTheBasket() {
        start("{}");
        Activity screen = view("101");
        screen.findViewById(R.id.product_addbuy).performClick();
        assertEquals(Act_Basket.class.getName(), ShopHost.nextStarted(screen).getComponent().getClassName());
        assertTrue(prefs("pref_jsonbuy"), prefs("pref_jsonbuy").contains("101"));
    }

    @Test
    public void aCallForPriceProductDialsTheShop() {
        ShopHost.serve("{}");
        // Set after serve and before launch so the call-to-price setting is served when the app
        // starts.
        ShopServer.setSetting("calltoprice_price", "12000000");
        ShopHost.launch();
        Activity screen = view("201");
        // For this product the add button starts a dial intent instead of adding, and the basket
        // stays without 201.
        screen.findViewById(R.id.product_addbuy).performClick();
        Intent dial = ShopHost.nextStarted(screen);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02100000000", dial.getDataString());
        assertFalse(prefs("pref_jsonbuy").contains("201"));
    }

    @Test
    public void outsideOpeningHoursTheShopTimeModuleRefusesTheAdd() {
        ShopHost.serve("{\"woo2app_shoptime\":true}");
        // A single opening-hours entry with no days, so no moment of any day falls inside it.
        ShopServer.setSetting("shop_time.shop_time", List.of(Map.of("days", List.of(), "from", "00:00", "to", "00:00")));
        ShopHost.launch();
        Activity screen = view("101");
        screen.findViewById(R.id.product_addbuy).performClick();
        // Gives the refused add time to run; a basket screen started late would otherwise slip
        // past the null check.
        ShopHost.idle(100);
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        assertFalse(prefs("pref_jsonbuy").contains("101"));
    }

    /**
     * Variable product 102: the add button opens an option sheet whose first child lists colours
     * and whose second lists sizes.
     */
    @Test
    public void aVariationPickedInTheSheetGoesIntoTheBasketAndAnUnmatchedPickCannotBeAdded() {
        start("{}");
        Activity screen = view("102");
        screen.findViewById(R.id.product_addbuy).performClick();
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ShopHost.idle(200);
        android.view.ViewGroup options = sheet.findViewById(R.id.dialog_sheet_ln);
        RecyclerView colors = options.getChildAt(0).findViewById(R.id.view_child_sheet_reclist);
        RecyclerView sizes = options.getChildAt(1).findViewById(R.id.view_child_sheet_reclist);
        ShopHost.tap(colors, 0);
        // Colour 0 with size 2 matches no variation, so the sheet's add button stays disabled;
        // size 1 does match.
        ShopHost.tap(sizes, 2);
        View add = sheet.findViewById(R.id.dialog_sheet_addbuy);
        assertFalse(add.isEnabled());
        ShopHost.tap(sizes, 1);
        assertTrue(add.isEnabled());
        add.performClick();
        // Checks for 1022, which the parent id 102 alone would not match.
        assertTrue(prefs("pref_jsonbuy"), prefs("pref_jsonbuy").contains("1022"));
    }

    /**
     * Product 201 is sold individually, so two adds leave one basket row with quantity 1. Product
     * 104 is out of stock: its sale price field shows the not-exist text and the add button leaves
     * the basket alone.
     */
    @Test
    public void aSoldIndividuallyProductGoesInOnceAndAnOutOfStockOneNotAtAll() throws Exception {
        start("{}");
        Activity phone = view("201");
        phone.findViewById(R.id.product_addbuy).performClick();
        phone.findViewById(R.id.product_addbuy).performClick();
        // The basket preference holds a JSON array with one object per row, each carrying a
        // quantity.
        org.json.JSONArray basket = new org.json.JSONArray(prefs("pref_jsonbuy"));
        assertEquals(1, basket.length());
        assertEquals(1, basket.getJSONObject(0).getInt("quantity"));

        Activity hoodie = view("104");
        assertEquals(app.getString(R.string.product_notexist), text(hoodie, R.id.product_txt_sale));
        hoodie.findViewById(R.id.product_addbuy).performClick();
        assertFalse(prefs("pref_jsonbuy").contains("104"));
    }
}
