/*
 * Robolectric tests of order history (Act_Orders), order detail (Act_Orderdetail) and wallet
 * top-up (Act_Charg) against ShopServer. Most tests serve a config, launch the app and log the
 * seeded customer in through CustomerAuthHelper before opening a screen; WALLET turns the wallet
 * on. openDetail waits for the detail's progress view to hide before reading it, and postOrder
 * calls the server's ?POST_order endpoint directly to create a guest order. The tests check list
 * rows and statuses, detail totals and address, paying in the WebView or the browser, downloads
 * after payment, the wallet balance and history, top-up limits, and checkout handing the missing
 * amount to the wallet.
 */
package com.mivanix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivanix.Api.CustomerAuthHelper;
import com.mivanix.ShopHost;
import com.mivanix.WCommerce.Act_Orderdetail;
import com.mivanix.WCommerce.Act_Orders;
import com.mivanix.WCommerce.Act_Webview;
import com.mivanix.aftab8.R;
import com.mivanix.fragment.PaymentFragment;
import com.mivanix.module_wallet.Act_Charg;
import com.valreria.setting.dialog.AsyncProgressDialog;
import com.valreria.setting.model.CartItem;
import com.valreria.setting.model.Customer;
import com.valreria.setting.pref.AppPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import shopserver.ShopServer;

/** Act_Orders, Act_Orderdetail and the wallet's Act_Charg against the stand-in shop server. */
@RunWith(RobolectricTestRunner.class)
public class OrdersWalletTest {
    /**
     * Config for ShopHost.serve that sets the woo2app_wallet flag. openWallet and the last two
     * tests serve it before launch.
     */
    private static final String WALLET = "{\"woo2app_wallet\":true}";

    @Test
    public void aCustomersOrdersComeFromTheServerAndOpenTheirDetail() {
        ShopHost.serve("{}");
        Activity main = ShopHost.launch();
        // The orders belong to the logged-in customer. The adapter is set once they arrive, so the
        // test waits for it before counting.
        logIn(main);
        Act_Orders screen = (Act_Orders) ShopHost.open(new Intent(main, Act_Orders.class));
        ListView list = (ListView) screen.findViewById(R.id.history_order_lstview);
        ShopHost.waitFor(() -> list.getAdapter() != null);
        // The seeded customer has two orders. Row 0 is order 1002, pending at 80,000; row 1 is
        // completed.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        List<String> texts = ShopHost.texts(row);
        // ShopHost.texts lists the row's texts in view order. The first ends with the order number
        // and the last starts with the grouped total.
        assertTrue(texts.toString(), texts.get(0).endsWith("1002"));
        assertTrue(texts.contains(main.getString(R.string.pending)));
        assertTrue(texts.toString(), texts.get(texts.size() - 1).startsWith("80,000"));
        assertTrue(ShopHost.texts(list.getAdapter().getView(1, null, list)).contains(main.getString(R.string.completed)));

        // Clicking the row passes the order key without its wc_order_ prefix, here "seed1002", as
        // EXTRA_ORDER.
        list.performItemClick(row, 0, 0);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Act_Orderdetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("seed1002", detail.getStringExtra(Act_Orderdetail.EXTRA_ORDER));
    }

    @Test
    public void aGuestSeesTheOrdersRememberedOnThePhone() throws Exception {
        ShopHost.serve("{}");
        Activity main = ShopHost.launch();
        Act_Orders empty = (Act_Orders) ShopHost.open(new Intent(main, Act_Orders.class));
        // A guest with no remembered orders sees the history_order_txt message.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.history_order_txt).getVisibility());

        // remembered as Act_Submitorder2 does after a guest's order
        JSONObject placed = new JSONObject(postOrder("{\"customer_id\":\"-1\",\"payment_method\":\"test_gateway\","
                + "\"items\":[{\"product_id\":312,\"quantity\":1}],\"billing\":{\"first_name\":\"Guest\"}}"));
        // pref_orderguest holds a JSON array of order objects. This array has one order, taken
        // from the "orders" field of the POST_order reply.
        new AppPreferences(main).putString2("pref_orderguest", new JSONArray().put(placed.getJSONObject("orders")).toString());

        // A new Act_Orders is opened so the preference just written is read.
        Act_Orders screen = (Act_Orders) ShopHost.open(new Intent(main, Act_Orders.class));
        ListView list = (ListView) screen.findViewById(R.id.history_order_lstview);
        assertEquals(View.GONE, screen.findViewById(R.id.history_order_txt).getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(ShopHost.texts(row).get(0).endsWith(String.valueOf(placed.getJSONObject("orders").getInt("id"))));
        list.performItemClick(row, 0, 0);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Act_Orderdetail.class.getName(), detail.getComponent().getClassName());
        // For guests the detail key is also the order_key with "wc_order_" removed, the same form
        // as the seeded "seed1002".
        assertEquals(placed.getString("order_key").replace("wc_order_", ""), detail.getStringExtra(Act_Orderdetail.EXTRA_ORDER));
    }

    @Test
    public void theDetailShowsTheLinesTotalsStatusAndAddress() {
        ShopHost.serve("{}");
        Activity main = ShopHost.launch();
        // Order seed1001 is completed and paid cash on delivery. It has one line of two Paper
        // Novel at 360,000, plus 25,000 shipping, for 385,000 in all.
        Act_Orderdetail screen = openDetail(main, "seed1001");
        assertEquals(screen.getString(R.string.orderdetail_status) + "\n" + screen.getString(R.string.completed),
                text(screen, R.id.act_orderdetail_txt_status));
        assertTrue(text(screen, R.id.act_orderdetail_txt_pay_method).endsWith("Cash on delivery"));
        assertTrue(text(screen, R.id.act_orderdetail_pfactor).startsWith("360,000"));
        assertTrue(text(screen, R.id.act_orderdetail_shiping_line_price).startsWith("25,000"));
        assertTrue(text(screen, R.id.act_orderdetail_pricekol).startsWith("385,000"));
        String receiver = text(screen, R.id.act_orderdetail_txt_reciverorder);
        // The receiver text joins the address parts with " - " and ends with 1234567890.
        assertTrue(receiver, receiver.contains("Test - User - Tehran - Tehran - No. 1, Example St. - ") && receiver.endsWith("1234567890"));
        RecyclerView lines = (RecyclerView) screen.findViewById(R.id.act_orderdetail_rec_itemorder);
        assertEquals(1, lines.getAdapter().getItemCount());
        List<String> line = ShopHost.texts(lines.getLayoutManager().findViewByPosition(0));
        assertTrue(line.toString(), line.contains("Paper Novel") && line.contains("2"));
        // This completed order shows neither the pay button nor the downloads button.
        assertEquals(View.GONE, screen.findViewById(R.id.act_orderdetail_btn_pay).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.act_orderdetail_btn_lstfile).getVisibility());

        // An unknown key shows the "No order with this code" toast and finishes the screen.
        Activity unknown = ShopHost.open(new Intent(main, Act_Orderdetail.class).putExtra(Act_Orderdetail.EXTRA_ORDER, "nosuch"));
        ShopHost.waitFor(unknown::isFinishing);
        assertEquals("No order with this code", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnpaidOrderIsPaidInTheWebViewOrElseInTheBrowser() {
        ShopHost.serve("{}");
        Activity main = ShopHost.launch();
        // Order 1002 is still pending, so its pay button is visible.
        Act_Orderdetail screen = openDetail(main, "seed1002");
        View pay = screen.findViewById(R.id.act_orderdetail_btn_pay);
        assertEquals(View.VISIBLE, pay.getVisibility());
        pay.performClick();
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(Act_Webview.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra(Act_Webview.urlKey);
        // By default payment opens Act_Webview on the server's ?GET_orderpay URL with order_id
        // 1002 and the full key wc_order_seed1002.
        assertTrue(url, url.startsWith(ShopServer.baseUrl() + "/?GET_orderpay&order_id=1002&order_key=wc_order_seed1002"));

        // The server is served again and DEFAULT_BROWSER_IN is set to "NO" before a new launch.
        // The same URL then goes to an ACTION_VIEW intent instead of the WebView.
        ShopHost.serve("{}");
        ShopServer.setSetting("DEFAULT_BROWSER_IN", "NO");
        main = ShopHost.launch();
        screen = openDetail(main, "seed1002");
        screen.findViewById(R.id.act_orderdetail_btn_pay).performClick();
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(url, browser.getDataString());
    }

    @Test
    public void aPaidOrderListsItsDownloads() {
        ShopHost.serve("{}");
        Activity main = ShopHost.launch();
        // Order 1002 is paid on the server before the detail opens, which makes the downloads
        // button visible.
        ShopServer.payOrder(1002);
        Act_Orderdetail screen = openDetail(main, "seed1002");
        View files = screen.findViewById(R.id.act_orderdetail_btn_lstfile);
        assertEquals(View.VISIBLE, files.getVisibility());
        files.performClick();
        ShopHost.idle(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = (RecyclerView) dialog.findViewById(R.id.dlg_downloadfile_reclist);
        // The download dialog lists two files, one of them "Java Basics (PDF)". Tapping the first
        // opens its URL under the order key with ACTION_VIEW.
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(ShopHost.texts(list).contains("Java Basics (PDF)"));
        ShopHost.tap(list, 0);
        Intent download = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(ShopServer.baseUrl() + "/download/wc_order_seed1002/311/0", download.getDataString());
    }

    @Test
    public void theWalletShowsItsBalanceAndHistory() {
        Act_Charg screen = openWallet();
        TextView balance = (TextView) screen.findViewById(R.id.act_charg_val_stockwallet);
        // The wallet balance is the raw number 500000 followed by a space, with no grouping
        // separators, unlike the order totals.
        ShopHost.waitFor(() -> balance.getText().toString().startsWith("500000 "));
        RecyclerView history = (RecyclerView) screen.findViewById(R.id.act_charg_lst_trans);
        ShopHost.waitFor(() -> history.getAdapter().getItemCount() == 2);
        ShopHost.idle(200);
        // The history has two entries. In the newest row, text 3 starts with the amount 100000,
        // text 5 starts with 500000, and one text is the description title followed by "Payment of
        // order #1000".
        List<String> newest = ShopHost.texts(history.getLayoutManager().findViewByPosition(0));
        assertTrue(newest.toString(), newest.get(3).startsWith("100000 ") && newest.get(5).startsWith("500000 ")
                && newest.contains(screen.getString(R.string.act_charg_wallet_title_des) + "\nPayment of order #1000"));
    }

    @Test
    public void aTopUpInRangeIsPostedAsAnOrderThatOpensItsDetail() {
        Act_Charg screen = openWallet();
        RecyclerView methods = (RecyclerView) screen.findViewById(R.id.act_charg_lst_pey);
        ShopHost.waitFor(() -> methods.getAdapter() != null);
        ShopHost.idle(200);
        // Two payment methods are offered. The first, whose name the detail later shows as Test
        // gateway, is chosen before the amount is typed.
        assertEquals(2, methods.getAdapter().getItemCount());
        ShopHost.tap(methods, 0);
        ((EditText) screen.findViewById(R.id.act_charg_edt_price)).setText("50000");
        // A top-up of 50000 is posted as an order and opens its detail. The key from that intent
        // is reopened to read the line "Wallet top-up" at 50,000.
        screen.findViewById(R.id.act_charg_btn).performClick();
        Intent detail = ShopHost.nextStarted(screen);
        assertEquals(Act_Orderdetail.class.getName(), detail.getComponent().getClassName());
        Act_Orderdetail order = openDetail(screen, detail.getStringExtra(Act_Orderdetail.EXTRA_ORDER));
        RecyclerView lines = (RecyclerView) order.findViewById(R.id.act_orderdetail_rec_itemorder);
        List<String> line = ShopHost.texts(lines.getLayoutManager().findViewByPosition(0));
        assertTrue(line.toString(), line.get(0).equals("Wallet top-up") && line.get(1).startsWith("50,000"));
        assertTrue(text(order, R.id.act_orderdetail_txt_pay_method).endsWith("Test gateway"));
    }

    @Test
    public void aTopUpIsRefusedWithoutAPayMethodOrAmountOrOutOfRange() {
        Act_Charg screen = openWallet();
        RecyclerView methods = (RecyclerView) screen.findViewById(R.id.act_charg_lst_pey);
        ShopHost.waitFor(() -> methods.getAdapter() != null);
        ShopHost.idle(200);
        View charge = screen.findViewById(R.id.act_charg_btn);
        EditText amount = (EditText) screen.findViewById(R.id.act_charg_edt_price);
        amount.setText("50000");
        charge.performClick();
        // Choosing no payment method is refused first, even with a valid amount.
        assertEquals(screen.getString(R.string.frg_pay_alert_noselected_pay), ShadowToast.getTextOfLatestToast());
        ShopHost.tap(methods, 1);
        amount.setText("");
        charge.performClick();
        // With a method chosen, an empty amount gets the alert_price_charg_null toast.
        assertEquals(screen.getString(R.string.alert_price_charg_null), ShadowToast.getTextOfLatestToast());
        amount.setText("9999");
        charge.performClick();
        // 9999 is one below the 10000 minimum, and the "#" in alert_price_min is replaced by that
        // limit.
        assertEquals(screen.getString(R.string.alert_price_min).replace("#", "10000"), ShadowToast.getTextOfLatestToast());
        amount.setText("10000001");
        charge.performClick();
        // 10000001 is one above the 10000000 maximum. After all four refusals no activity has been
        // started.
        assertEquals(screen.getString(R.string.alert_price_max).replace("#", "10000000"), ShadowToast.getTextOfLatestToast());
        ShopHost.idle(500);
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    /** A shop that sets no maximum top-up takes an amount above the usual one. */
    @Test
    public void withoutAMaximumALargeTopUpIsPosted() {
        ShopHost.serve(WALLET);
        // Setting wallet.max_topup_amount to null before launch leaves the shop with no maximum,
        // so 10000001, refused in the previous test, is posted.
        ShopServer.setSetting("wallet.max_topup_amount", null);
        Activity main = ShopHost.launch();
        logIn(main);
        Act_Charg screen = (Act_Charg) ShopHost.open(new Intent(main, Act_Charg.class));
        RecyclerView methods = (RecyclerView) screen.findViewById(R.id.act_charg_lst_pey);
        ShopHost.waitFor(() -> methods.getAdapter() != null);
        ShopHost.idle(200);
        ShopHost.tap(methods, 0);
        ((EditText) screen.findViewById(R.id.act_charg_edt_price)).setText("10000001");
        screen.findViewById(R.id.act_charg_btn).performClick();
        assertEquals(Act_Orderdetail.class.getName(), ShopHost.nextStarted(screen).getComponent().getClassName());
    }

    @Test
    public void theCheckoutHandsTheMissingAmountToTheWallet() throws Exception {
        ShopHost.serve(WALLET);
        Activity main = ShopHost.launch();
        logIn(main);
        AppPreferences prefs = new AppPreferences(main);
        // Six T-shirts at 99000 make 594000. Against the 500000 balance the checkout is 94000
        // short, the amount Act_Charg must receive.
        prefs.putString2("pref_jsonbuy", new JSONArray().put(new CartItem(101, 6, 99000.0, "0", "T-shirt").toJson()).toString());
        // Shipping meta is copied from the meta object of the customer that login saved in
        // pref_infologin2.
        prefs.putString2("pref_shipingmeta", new JSONObject(prefs.getString3("pref_infologin2", "")).getJSONObject("meta").toString());
        // Act_Submitorder2's payment step, in a bare host
        Activity checkout = Robolectric.buildActivity(Activity.class).setup().get();
        // PaymentFragment is a framework Fragment, placed in android.R.id.content of a plain
        // Activity with the tag "Frg_Pay".
        checkout.getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new PaymentFragment(null), "Frg_Pay").commit();
        // The wallet row may not exist yet, so the lookup is checked for null before its
        // visibility.
        ShopHost.waitFor(() -> checkout.findViewById(R.id.frg_pay_rl_wallet) != null
                && checkout.findViewById(R.id.frg_pay_rl_wallet).getVisibility() == View.VISIBLE);
        checkout.findViewById(R.id.frg_pay_btn_chargwallet).performClick();
        // The started intent is opened as a real Act_Charg so the prefilled amount field can be
        // read.
        Act_Charg screen = (Act_Charg) ShopHost.open(shadowOf(checkout).getNextStartedActivity());
        assertEquals("94000", ((EditText) screen.findViewById(R.id.act_charg_edt_price)).getText().toString());
    }

    /** The wallet as the main menu opens it for the logged in customer. */
    private static Act_Charg openWallet() {
        // Serves WALLET and logs in before opening Act_Charg, so every wallet test starts from the
        // same seeded customer.
        ShopHost.serve(WALLET);
        Activity main = ShopHost.launch();
        logIn(main);
        return (Act_Charg) ShopHost.open(new Intent(main, Act_Charg.class));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Waits for act_orderdetail_rl_pview to become GONE before reading, then idles.
     */
    private static Act_Orderdetail openDetail(Activity from, String key) {
        Act_Orderdetail screen = (Act_Orderdetail) ShopHost.open(
                new Intent(from, Act_Orderdetail.class).putExtra(Act_Orderdetail.EXTRA_ORDER, key));
        ShopHost.waitFor(() -> screen.findViewById(R.id.act_orderdetail_rl_pview).getVisibility() == View.GONE);
        ShopHost.idle(200);
        return screen;
    }

    /** Logs the seeded customer in as Act_LoginCustomer does. */
    private static void logIn(Activity screen) {
        // Both callbacks only dismiss the progress dialog. The login result is awaited through
        // pref_islogin2 instead.
        CustomerAuthHelper helper = new CustomerAuthHelper(screen);
        helper.setCallback(new CustomerAuthHelper.AuthCallback() {
            @Override
            public void onSuccess(Customer customer, AsyncProgressDialog progressDialog) {
                progressDialog.dismiss();
            }

            @Override
            public void onMessage(String message, AsyncProgressDialog progressDialog) {
                progressDialog.dismiss();
            }
        });
        // Credentials of the seeded customer on ShopServer.
        helper.login("testuser", "secret123");
        AppPreferences prefs = new AppPreferences(screen);
        ShopHost.waitFor(() -> prefs.getBoolean2("pref_islogin2", false));
    }

    /** A finger's tap on the row at this position. */

    private static String postOrder(String in) throws Exception {
        // Posts the JSON as one URL-encoded form field "in" to ?POST_order and returns the raw
        // reply text. With setDoOutput(true), HttpURLConnection sends the request as a POST.
        HttpURLConnection c = (HttpURLConnection) new URL(ShopServer.baseUrl() + "/?POST_order").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("in=" + URLEncoder.encode(in, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream body = c.getInputStream()) {
            return new String(body.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
