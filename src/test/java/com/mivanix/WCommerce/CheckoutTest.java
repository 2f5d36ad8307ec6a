/*
 * Takes the checkout screen through its steps: customer form or order form, invoice, payment and
 * shipping, and finally the posted order. Helpers open the screen, fill the customer fields, tap
 * list rows through ShopHost.tap and move from the invoice to the payment step once its data has
 * loaded. These tests use BasketTest's addToCart and STORED, and call keepStored right before each
 * button whose next step reads products. Results are checked in the preferences (cart, coupon,
 * shipping meta, guest orders) and, for the order form, in the order read back from the server by
 * its id.
 */
package com.mivanix.WCommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mivanix.ShopHost;
import com.mivanix.aftab8.R;
import com.mivanix.module_wallet.Act_Charg;
import com.valreria.setting.dialog.ReagentCodeDialog;
import com.valreria.setting.model.Customer;
import com.valreria.setting.pref.AppPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import shopserver.ShopServer;

/** Act_Submitorder2's steps: the customer form, the invoice, payment and shipping, the order posted. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    static Activity checkout() {
        // The 200 ms idle lets the first step load before the test looks up its fields.
        Activity screen = ShopHost.open(new Intent(RuntimeEnvironment.getApplication(), Act_Submitorder2.class));
        ShopHost.idle(200);
        return screen;
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Fills six of the customer fields with valid values; a test that needs a field empty clears
     * it after this call.
     */
    static void fillCustomerForm(Activity screen) {
        type(screen, R.id.frg_info_edt_name, "Sara");
        type(screen, R.id.frg_info_edt_family, "Ahmadi");
        type(screen, R.id.frg_info_edt_email, "sara@example.com");
        type(screen, R.id.frg_info_edt_tel, "09120000000");
        type(screen, R.id.frg_info_edt_addres, "Street 1");
        type(screen, R.id.frg_info_edt_city, "Tehran");
    }

    /** A tap on a row of a list that takes its taps through a touch listener. */
    static void tap(Activity screen, int list, int i) {
        // These lists react through a touch listener, so a performClick on a row view would not
        // select anything.
        ShopHost.tap((RecyclerView) screen.findViewById(list), i);
    }

    /** From the invoice to the payment step, once its methods, rates and balance have come. */
    static void toPayment(Activity screen) {
        // The payment step reads products, so they are saved before leaving the invoice; an
        // enabled pay button is the sign that methods, rates and balance have arrived.
        BasketTest.keepStored();
        ShopHost.waitFor(() -> screen.findViewById(R.id.frg_factor_btn) != null);
        screen.findViewById(R.id.frg_factor_btn).performClick();
        ShopHost.waitFor(() -> screen.findViewById(R.id.frg_pay_btn) != null && screen.findViewById(R.id.frg_pay_btn).isEnabled());
        ShopHost.idle(300);
    }

    @Test
    public void guestOrderPostedThroughTheSteps() throws Exception {
        ShopHost.serve("{}");
        BasketTest.STORED.clear();
        ShopHost.launch();
        BasketTest.addToCart(101, "0", 1);
        BasketTest.keepStored();
        Activity basket = ShopHost.open(new Intent(RuntimeEnvironment.getApplication(), Act_Basket.class));
        ((EditText) basket.findViewById(R.id.buy_basket_edt_coupen)).setText("OFF10");
        basket.findViewById(R.id.buy_basket_btn_coupen).performClick();
        AppPreferences prefs = new AppPreferences(basket);
        ShopHost.waitFor(() -> !prefs.getString3("pref_jsoncoupon", "").isEmpty());
        Activity screen = checkout();
        fillCustomerForm(screen);
        BasketTest.keepStored();
        screen.findViewById(R.id.frg_info_btn_register).performClick();
        ShopHost.waitFor(() -> screen.findViewById(R.id.frg_factor_btn) != null);
        assertEquals(((TextView) basket.findViewById(R.id.buy_basket_txt_valtakhfif)).getText().toString(),
                ((TextView) screen.findViewById(R.id.frg_factor_txt_valtakhfif)).getText().toString());
        toPayment(screen);
        // Row 1 of the payment methods and row 0 of the shipping lines are chosen in the order the
        // server lists them.
        tap(screen, R.id.frg_pay_lst_peyment, 1);
        tap(screen, R.id.frg_pay_lst_shline, 0);
        screen.findViewById(R.id.frg_pay_btn).performClick();
        Intent detail = ShopHost.nextStarted(screen);
        assertEquals(Act_Orderdetail.class.getName(), detail.getComponent().getClassName());
        // Placing the order empties the cart to "[]" and clears the coupon and shipping meta.
        assertEquals("[]", prefs.getString3("pref_jsonbuy", ""));
        assertEquals("", prefs.getString3("pref_jsoncoupon", "x"));
        assertEquals("", prefs.getString3("pref_shipingmeta", "x"));
        JSONArray guest = new JSONArray(prefs.getString3("pref_orderguest", "[]"));
        assertEquals(1, guest.length());
        // The guest order list gains one entry whose order_key is "wc_order_" plus the order id
        // passed to the detail screen, so order 15 would be stored as "wc_order_15".
        assertEquals("wc_order_" + detail.getStringExtra(Act_Orderdetail.EXTRA_ORDER), guest.getJSONObject(0).getString("order_key"));
        // The screen returns result code 1 and finishes.
        assertEquals(1, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    /** Turning the device rebuilds the screen and the step it shows; it opens again at the customer form. */
    @Test
    public void eachStepOutlivesTheScreenBeingRebuilt() throws Exception {
        ShopHost.serve("{}");
        ShopHost.launch();
        BasketTest.addToCart(101, "0", 1);
        // Built without an intent; each loop turn recreates the same controller after going one
        // step further: step 1 at the customer form, step 2 at the invoice, step 3 at payment.
        ActivityController<Act_Submitorder2> checkout = Robolectric.buildActivity(Act_Submitorder2.class).setup();
        for (int step = 1; step <= 3; step++) {
            Activity screen = checkout.get();
            ShopHost.idle(200);
            if (step > 1) {
                fillCustomerForm(screen);
                BasketTest.keepStored();
                screen.findViewById(R.id.frg_info_btn_register).performClick();
                ShopHost.waitFor(() -> screen.findViewById(R.id.frg_factor_btn) != null);
            }
            if (step > 2) {
                toPayment(screen);
            }
            checkout.recreate();
            ShopHost.idle(200);
            // After recreate, get() returns the new instance, which must show the customer form's
            // register button again.
            assertNotNull(checkout.get().findViewById(R.id.frg_info_btn_register));
        }
    }

    @Test
    public void emptyRequiredFieldRefused() throws Exception {
        ShopHost.serve("{}");
        ShopHost.launch();
        BasketTest.addToCart(101, "0", 1);
        Activity screen = checkout();
        fillCustomerForm(screen);
        // Only the phone is left empty, so the refusal message must be the phone alarm and the
        // form must stay on screen.
        type(screen, R.id.frg_info_edt_tel, "");
        screen.findViewById(R.id.frg_info_btn_register).performClick();
        assertEquals(screen.getString(R.string.alarm_register_customer_tel), ShadowToast.getTextOfLatestToast());
        assertNotNull(screen.findViewById(R.id.frg_info_btn_register));
    }

    /** The order form's province (ObjectDropdownFragment) and delivery time pickers go through their dialogs. */
    @Test
    public void orderFormFieldsPostedWithTheOrder() throws Exception {
        // With the order-form flag the screen builds its fields as children of
        // frg_submitorder_LnMain; the first submit on the empty form must complain about the first
        // name.
        ShopHost.serve("{\"woo2app_prof_order\":true}");
        BasketTest.STORED.clear();
        ShopHost.launch();
        BasketTest.addToCart(101, "0", 1);
        Activity screen = checkout();
        ShopHost.waitFor(() -> screen.findViewById(R.id.frg_submitorder_btn).isEnabled());
        ViewGroup form = screen.findViewById(R.id.frg_submitorder_LnMain);
        screen.findViewById(R.id.frg_submitorder_btn).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("First name"));
        // Indexed by child position; null marks a picker, position 4 being the province and 8 the
        // delivery time, which are set through their dialogs instead of typed.
        String[] typed = {"Sara", "Ahmadi", "09120000000", "sara@example.com", null, "Shiraz", "Street 1", "1234567890", null, "Ring twice"};
        for (int i = 0; i < typed.length; i++)
            if (typed[i] != null) ((EditText) form.getChildAt(i).findViewById(R.id.edt)).setText(typed[i]);
        form.getChildAt(4).findViewById(R.id.txt_value).performClick();
        // Row 2 of the province list shows "Fars" and is posted as the state code "FRS"; row 1 of
        // the delivery times is posted as "Evening".
        pick(2);
        form.getChildAt(8).findViewById(R.id.txt_value).performClick();
        pick(1);
        assertEquals("Fars", ((TextView) form.getChildAt(4).findViewById(R.id.txt_value)).getText().toString());
        BasketTest.keepStored();
        screen.findViewById(R.id.frg_submitorder_btn).performClick();
        toPayment(screen);
        tap(screen, R.id.frg_pay_lst_peyment, 1);
        tap(screen, R.id.frg_pay_lst_shline, 0);
        screen.findViewById(R.id.frg_pay_btn).performClick();
        Intent detail = ShopHost.nextStarted(screen);
        assertEquals(Act_Orderdetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("[]", new AppPreferences(screen).getString3("pref_jsonbuy", ""));
        // The order is read back with a GET_order request whose "in" parameter is the URL-encoded
        // filter JSON, and the order sits under out.orders.
        JSONObject order = new JSONObject(readUrl(ShopServer.baseUrl() + "/?GET_order&in=" + URLEncoder.encode(
                "{\"filter\":{\"order_id\":\"" + detail.getStringExtra(Act_Orderdetail.EXTRA_ORDER) + "\"}}", "utf-8")))
                .getJSONObject("out").getJSONObject("orders");
        JSONObject billing = order.getJSONObject("billing");
        assertEquals("Sara|Ahmadi|09120000000|sara@example.com|FRS|Shiraz|Street 1|1234567890|IR", String.join("|",
                billing.getString("first_name"), billing.getString("last_name"), billing.getString("phone"), billing.getString("email"),
                billing.getString("state"), billing.getString("city"), billing.getString("address_1"), billing.getString("postcode"),
                billing.getString("country")));
        // Shipping must be a copy of billing, compared as serialized JSON.
        assertEquals(billing.toString(), order.getJSONObject("shipping").toString());
        assertEquals("Ring twice", order.getString("customer_note"));
        JSONObject meta = keyVals(order.getJSONArray("meta"));
        // Meta must hold delivery_time "Evening", an empty location and exactly two keys, joined
        // as "Evening||2".
        assertEquals("Evening||2", meta.getString("delivery_time") + "|" + meta.getString("location") + "|" + meta.length());
    }

    /** Chooses row i in the open dropdown dialog. */
    static void pick(int i) {
        // The idle lets the dialog appear; after the row tap, the select button confirms it and
        // the second idle lets the choice reach the form.
        ShopHost.idle(200);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ShopHost.tap((RecyclerView) dialog.findViewById(R.id.frg_dropdown_recy), i);
        dialog.findViewById(R.id.frg_dropdown_txt_select).performClick();
        ShopHost.idle(100);
    }

    static JSONObject keyVals(JSONArray meta) throws Exception {
        JSONObject out = new JSONObject();
        // Turns [{"key","val"}] entries into one object; since put replaces, a repeated key keeps
        // its last value.
        for (int i = 0; i < meta.length(); i++) out.put(meta.getJSONObject(i).getString("key"), meta.getJSONObject(i).getString("val"));
        return out;
    }

    static String readUrl(String url) throws Exception {
        // try-with-resources closes the stream; the whole body is read and decoded as UTF-8.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), "utf-8");
        }
    }

    @Test
    public void shortWalletOffersTopUp() throws Exception {
        // A logged-in customer buys product 201 with the wallet feature on; payment row 3 must
        // show the top-up button.
        ShopHost.serve("{\"woo2app_wallet\":true}");
        BasketTest.STORED.clear();
        ShopHost.launch();
        login("testuser", "secret123");
        BasketTest.addToCart(201, "0", 1);
        Activity screen = checkout();
        BasketTest.keepStored();
        screen.findViewById(R.id.frg_info_btn_register).performClick();
        toPayment(screen);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.frg_pay_rl_wallet).getVisibility());
        tap(screen, R.id.frg_pay_lst_peyment, 3);
        tap(screen, R.id.frg_pay_lst_shline, 0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.frg_pay_btn_chargwallet).getVisibility());
        screen.findViewById(R.id.frg_pay_btn).performClick();
        ShopHost.idle(200);
        // Paying with the short wallet opens an alert, and its OK button must start Act_Charg with
        // a positive whole-number amount in ext_chargprice.
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_alert_btn_ok).performClick();
        Intent charge = ShopHost.nextStarted(screen);
        assertEquals(Act_Charg.class.getName(), charge.getComponent().getClassName());
        assertTrue(Long.parseLong(charge.getStringExtra("ext_chargprice")) > 0);
    }

    @Test
    public void accountMadeAndInviteCodeAskedDuringCheckout() throws Exception {
        // With the invite feature on, ticking the create-account box with a password makes
        // registering create the customer and then ask for an invite code.
        ShopHost.serve("{\"woo2app_user_invite\":true}");
        BasketTest.STORED.clear();
        ShopHost.launch();
        BasketTest.addToCart(101, "0", 1);
        Activity screen = checkout();
        fillCustomerForm(screen);
        type(screen, R.id.frg_info_edt_codeposti, "1234567890");
        screen.findViewById(R.id.frg_info_ch_create).performClick();
        type(screen, R.id.frg_info_edt_pass, "pass123");
        screen.findViewById(R.id.frg_info_btn_register).performClick();
        AppPreferences prefs = new AppPreferences(screen);
        ShopHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ReagentCodeDialog);
        // The new customer is saved in pref_infologin2 with the email and postcode typed into the
        // form.
        Customer made = Customer.fromJson(prefs.getString3("pref_infologin2", ""));
        assertEquals("sara@example.com", made.getEmail());
        assertEquals("1234567890", made.getPostcode());
        Dialog code = ShadowDialog.getLatestDialog();
        ((EditText) code.findViewById(R.id.dlg_reagent_edt_code)).setText("TEST7");
        BasketTest.keepStored();
        // Submitting code TEST7 must open the invoice and show "Invite code applied".
        code.findViewById(R.id.dlg_reagent_btn_submit).performClick();
        ShopHost.waitFor(() -> screen.findViewById(R.id.frg_factor_btn) != null);
        assertEquals("Invite code applied", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Logs in through the real login screen and waits until pref_islogin2 is true before
     * returning.
     */
    static void login(String user, String password) {
        Activity login = ShopHost.open(new Intent(RuntimeEnvironment.getApplication(), Act_LoginCustomer.class));
        type(login, R.id.login_edt_user, user);
        type(login, R.id.login_edt_pas, password);
        login.findViewById(R.id.login_btn_login).performClick();
        AppPreferences prefs = new AppPreferences(login);
        ShopHost.waitFor(() -> prefs.getBoolean2("pref_islogin2", false));
    }
}
