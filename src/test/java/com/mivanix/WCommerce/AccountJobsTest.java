/*
 * Drives the customer account screens end to end under Robolectric and checks what each action
 * leaves behind. Every test serves a module JSON through ShopHost and launches the main screen. It
 * then reaches an account screen through a right-menu row or an explicit intent, fills fields and
 * clicks buttons. Results are checked in toasts, the activity result code, values saved in
 * AppPreferences and the server's own login answer. loggedIn signs testuser in with secret123 and
 * is needed before the profile and password screens. ShopHost.waitFor follows every click whose
 * effect arrives asynchronously.
 */
package com.mivanix.WCommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.mivanix.ShopHost;
import com.mivanix.aftab8.R;
import com.rey.material.widget.Spinner;
import com.valreria.setting.api.RequestBuilder;
import com.valreria.setting.model.MenuItem3;
import com.valreria.setting.pref.AppPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Compares each right-menu item's type, turned into a string, with action and hands the first
     * match to handleMenuItem. The returned main is what ShopHost.nextStarted reads the started
     * intent from. If no row has that type, the test fails with an AssertionError naming it.
     */
    private static Activity fromMenu(Act_Main main, String action) {
        for (MenuItem3 mi : main.rightMenuItems) {
            if (String.valueOf(mi.getType()).equals(action)) {
                main.handleMenuItem(mi);
                return main;
            }
        }
        throw new AssertionError("no menu item " + action);
    }

    /**
     * Casts the found view to EditText, so the id must name an EditText in the activity's layout.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Only the most recent toast is visible here, so a check must run after the click that should
     * raise it and before any later toast.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * A new AppPreferences is built on each call, so every read sees what the screen has written
     * so far.
     */
    private static AppPreferences prefs(Activity a) {
        return new AppPreferences(a);
    }

    /** The server's customer as its login answers, read straight from the stand-in. */
    private static JSONObject serverLogin(Activity a, String user, String pass) throws Exception {
        // Builds the login URL with RequestBuilder, fetches it and parses the whole body as UTF-8
        // JSON. This shows what the server now holds, independent of what the app stored;
        // try-with-resources closes the stream even when parsing throws.
        try (InputStream in = new URL(RequestBuilder.getLoginUrl(a, user, pass)).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static Activity loggedIn(Act_Main main) {
        // The row of type 12 starts the screen whose login fields are filled next. The login
        // counts as done once that screen is finishing, and the activity is returned so callers
        // can read its result and preferences.
        Activity login = ShopHost.open(ShopHost.nextStarted(fromMenu(main, "12")));
        type(login, R.id.login_edt_user, "testuser");
        type(login, R.id.login_edt_pas, "secret123");
        login.findViewById(R.id.login_btn_login).performClick();
        ShopHost.waitFor(login::isFinishing);
        return login;
    }

    @Test
    public void loginFromTheMenuStoresTheCustomerAndReturns3() throws Exception {
        // An empty module JSON is served, so only the base features are on.
        ShopHost.serve("{}");
        Act_Main main = (Act_Main) ShopHost.launch();
        Activity login = ShopHost.open(ShopHost.nextStarted(fromMenu(main, "12")));
        type(login, R.id.login_edt_user, "testuser");
        // Only the user is typed, so the click is refused at once with the password alarm, before
        // any request; that is why no waitFor precedes the check.
        login.findViewById(R.id.login_btn_login).performClick();
        assertEquals(login.getString(R.string.alarm_register_customer_pas), toast());

        login = loggedIn(main);
        // A successful login ends the screen with result code 3, the login flag set, the password
        // kept, and the stored login JSON carrying customer id 7.
        assertEquals(3, shadowOf(login).getResultCode());
        AppPreferences p = prefs(login);
        assertTrue(p.getBoolean2("pref_islogin2", false));
        assertEquals("secret123", p.getString3("pref_passlogin", ""));
        assertEquals(7, new JSONObject(p.getString3("pref_infologin2", "")).getJSONObject("customer").getInt("id"));
    }

    @Test
    public void loginNamesAnUnknownUserAndAWrongPassword() {
        ShopHost.serve("{}");
        Act_Main main = (Act_Main) ShopHost.launch();
        Activity login = ShopHost.open(ShopHost.nextStarted(fromMenu(main, "12")));
        type(login, R.id.login_edt_user, "nobody");
        type(login, R.id.login_edt_pas, "x");
        login.findViewById(R.id.login_btn_login).performClick();
        // The unknown user and the wrong password for a known user must give two different toasts.
        // Each comes from the server's answer, so the test polls for it.
        ShopHost.waitFor(() -> login.getString(R.string.alarm_async_LoginCustomer_ivalid_user).equals(toast()));
        type(login, R.id.login_edt_user, "testuser");
        login.findViewById(R.id.login_btn_login).performClick();
        ShopHost.waitFor(() -> login.getString(R.string.alarm_async_LoginCustomer_invalid_pass).equals(toast()));
        // Neither refused attempt may finish the screen or set the login flag.
        assertTrue(!login.isFinishing() && !prefs(login).getBoolean2("pref_islogin2", false));
    }

    @Test
    public void forgottenPasswordSendsANewOne() throws Exception {
        ShopHost.serve("{}");
        Act_Main main = (Act_Main) ShopHost.launch();
        Activity login = ShopHost.open(ShopHost.nextStarted(fromMenu(main, "12")));
        login.findViewById(R.id.login_txt_forget).performClick();
        // The forget link shows a dialog; sending it with the field still empty must give the user
        // alarm without sending anything.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dlg_forget_btnforget).performClick();
        assertEquals(login.getString(R.string.screens_alarm_user), toast());
        ((EditText) dialog.findViewById(R.id.dlg_forget_edt_mail)).setText("testuser");
        dialog.findViewById(R.id.dlg_forget_btnforget).performClick();
        // The dialog closes once the request has been answered, so its closing marks the point
        // where the sent toast can be checked.
        ShopHost.waitFor(() -> !dialog.isShowing());
        assertEquals(login.getString(R.string.screens_forget_sent), toast());
        // The server's last SMS code is used as the password; the login answer must carry error 1,
        // the same value the password test expects after a change.
        assertEquals(1, serverLogin(login, "testuser", ShopServer.lastSmsCode()).getInt("error"));
    }

    @Test
    public void googleSignInLogsTheAccountIn() throws Exception {
        // This module turns on the Google button on the login screen.
        ShopHost.serve("{\"google_login\":true}");
        Act_Main main = (Act_Main) ShopHost.launch();
        Activity login = ShopHost.open(ShopHost.nextStarted(fromMenu(main, "12")));
        login.findViewById(R.id.login_btn_google).performClick();
        // The intent started by the Google button is answered with RESULT_OK and a built account
        // and success status, so the screen handles it as the sign-in flow would.
        Intent signIn = ShopHost.nextStarted(login);
        // The email and photo URL given here are the values later expected in pref_userlogin and
        // pref_urlpicgoogle.
        GoogleSignInAccount account = GoogleSignInAccount.zaa(new JSONObject().put("tokenId", "test:ann@example.com")
                .put("email", "ann@example.com").put("photoUrl", "http://localhost/ann.png").put("expirationTime", "0")
                .put("grantedScopes", new org.json.JSONArray()).put("obfuscatedIdentifier", "ann").toString());
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        ShopHost.waitFor(login::isFinishing);
        // Google sign-in ends with the same result code 3 as a password login.
        assertEquals(3, shadowOf(login).getResultCode());
        AppPreferences p = prefs(login);
        assertTrue(p.getBoolean2("pref_is_logingoogle", false));
        assertEquals("http://localhost/ann.png", p.getString3("pref_urlpicgoogle", ""));
        assertEquals("ann@example.com", p.getString3("pref_userlogin", ""));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editProfileSavesOnTheServerAndInTheLogin() throws Exception {
        ShopHost.serve("{}");
        Act_Main main = (Act_Main) ShopHost.launch();
        loggedIn(main);
        Activity edit = ShopHost.open(ShopHost.nextStarted(fromMenu(main, "14")));
        // An empty first name must block the save with the name alarm before anything is sent.
        type(edit, R.id.register_edt_fname, "");
        edit.findViewById(R.id.edit_btn_save).performClick();
        assertEquals(edit.getString(R.string.alarm_register_customer_name), toast());

        Spinner provinces = (Spinner) edit.findViewById(R.id.register_spn_ostan);
        TextView shown = (TextView) provinces.getSelectedView();
        // The text area of the selected province row must hold exactly one line. For example, with
        // a line height of 20, room must be from 20 up to 39.
        int room = shown.getHeight() - shown.getPaddingTop() - shown.getPaddingBottom();
        assertTrue(room >= shown.getLineHeight() && room < 2 * shown.getLineHeight());
        // Index 2 is chosen and its adapter label kept, so it can be compared with the state the
        // server stores.
        provinces.setSelection(2);
        String province = String.valueOf(provinces.getAdapter().getItem(2));

        type(edit, R.id.register_edt_fname, "Tina");
        type(edit, R.id.register_edt_city, "Shiraz");
        edit.findViewById(R.id.edit_btn_save).performClick();
        ShopHost.waitFor(edit::isFinishing);
        JSONObject info = new JSONObject(prefs(edit).getString3("pref_infologin2", ""));
        assertEquals("Tina", info.getJSONObject("customer").getString("first_name"));
        assertEquals("Shiraz", info.getJSONObject("meta").getString("city"));
        // The server is read directly, so this proves the city and province were saved there and
        // not only in the stored login JSON.
        JSONObject onServer = serverLogin(edit, "testuser", "secret123").getJSONObject("customer");
        assertEquals("Shiraz", onServer.getString("city"));
        assertEquals(province, onServer.getString("state"));
    }

    @Test
    public void changePasswordChecksTheOldOneAndStoresTheNewOne() throws Exception {
        ShopHost.serve("{}");
        Act_Main main = (Act_Main) ShopHost.launch();
        loggedIn(main);
        // The screen is opened by explicit intent; no menu row is involved.
        Activity change = ShopHost.open(new Intent(main, Act_ChengePass.class));
        // With every field empty, the old-password alarm comes first.
        change.findViewById(R.id.chengepass_btn_save).performClick();
        assertEquals(change.getString(R.string.screens_alarm_old_pass), toast());
        type(change, R.id.chengepass_edt_old, "wrong");
        type(change, R.id.chengepass_edt_new, "fresh456");
        type(change, R.id.chengepass_edt_new2, "fresh456");
        change.findViewById(R.id.chengepass_btn_save).performClick();
        // A wrong old password is only detected through the server, so the test polls for the
        // invalid-password toast.
        ShopHost.waitFor(() -> change.getString(R.string.alarm_async_LoginCustomer_invalid_pass).equals(toast()));

        // The new-password fields still hold fresh456 from the first attempt, so only the old
        // password is retyped.
        type(change, R.id.chengepass_edt_old, "secret123");
        change.findViewById(R.id.chengepass_btn_save).performClick();
        ShopHost.waitFor(change::isFinishing);
        assertEquals("fresh456", prefs(change).getString3("pref_passlogin", ""));
        // The server must now accept fresh456 for testuser, and the stored password must follow
        // it.
        assertEquals(1, serverLogin(change, "testuser", "fresh456").getInt("error"));
    }

    @Test
    public void orderLookupOpensTheOrder() {
        ShopHost.serve("{}");
        Act_Main main = (Act_Main) ShopHost.launch();
        // The row of type 15 shows a dialog that reuses the forget dialog's layout ids for the
        // order number.
        fromMenu(main, "15");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dlg_forget_edt_mail)).setText("1001");
        dialog.findViewById(R.id.dlg_forget_btnforget).performClick();
        // The order screen is started from the main activity, with the typed number as its
        // EXTRA_ORDER extra.
        Intent order = ShopHost.nextStarted(main);
        assertEquals(Act_Orderdetail.class.getName(), order.getComponent().getClassName());
        assertEquals("1001", order.getStringExtra(Act_Orderdetail.EXTRA_ORDER));
        Activity detail = ShopHost.open(order);
        // After 1.5 s of idling for the order to load, every text in the detail window is joined,
        // and the order number must appear among them.
        ShopHost.idle(1500);
        assertTrue(String.join("|", ShopHost.texts(detail.getWindow().getDecorView())).contains("1001"));
    }
}
