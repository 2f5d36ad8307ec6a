/*
 * Opens the registration screen from the main screen's right-hand menu and checks both outcomes. A
 * full form with the invite feature on creates the customer, logs in, applies an invite code and
 * closes the screen; a taken email keeps it open with a message. The first test also reads invite
 * records straight from the server through the app's get_icode URL, to check the inviting
 * customer's score and the new customer's own code.
 */
package com.mivanix.WCommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class RegisterJobsTest {

    private static Activity registerFromMenu(Act_Main main) {
        // Every menu item of type 13 is handled, and the activity started next is opened as the
        // registration screen.
        for (MenuItem3 mi : main.rightMenuItems) {
            if (mi.getType() == 13) main.handleMenuItem(mi);
        }
        return ShopHost.open(ShopHost.nextStarted(main));
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The stand-in's invite record of a customer, as the app's own get_icode request reads it. */
    private static JSONObject inviteInfo(Activity a, long uid) throws Exception {
        // setDoOutput makes this a POST; the body is a form field "in" holding URL-encoded JSON
        // with the uid as a string, and the reply is parsed as one JSON object.
        HttpURLConnection c = (HttpURLConnection) new URL(RequestBuilder.getIcodeUrl(a)).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("in=" + URLEncoder.encode("{\"uid\":\"" + uid + "\"}", "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void registerCreatesTheCustomerLogsInAndAppliesTheInviteCode() throws Exception {
        ShopHost.serve("{\"woo2app_user_invite\":true}");
        Act_Main main = (Act_Main) ShopHost.launch();
        Activity reg = registerFromMenu(main);
        // An empty form is refused with the email alarm first.
        reg.findViewById(R.id.register_btn_register).performClick();
        assertEquals(reg.getString(R.string.alarm_register_customer_email), ShadowToast.getTextOfLatestToast());

        type(reg, R.id.register_edt_mail, "new@example.com");
        type(reg, R.id.register_edt_pas, "pw12345");
        type(reg, R.id.register_edt_pas2, "pw12345");
        type(reg, R.id.register_edt_fname, "Sara");
        type(reg, R.id.register_edt_lname, "Karimi");
        type(reg, R.id.register_edt_mobile, "09120000000");
        type(reg, R.id.register_edt_addres, "Street 1");
        type(reg, R.id.register_edt_city, "Tabriz");
        type(reg, R.id.register_edt_codposti, "5155");
        Spinner states = (Spinner) reg.findViewById(R.id.register_spn_ostan);
        // The province is chosen by position 2, and its adapter text is kept to compare with the
        // state saved on the customer.
        states.setSelection(2);
        String province = String.valueOf(states.getAdapter().getItem(2));
        reg.findViewById(R.id.register_btn_register).performClick();

        ShopHost.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dlg_reagent_edt_code) != null);
        Dialog invite = ShadowDialog.getLatestDialog();
        ((EditText) invite.findViewById(R.id.dlg_reagent_edt_code)).setText("TEST7");
        invite.findViewById(R.id.dlg_reagent_btn_submit).performClick();
        // The screen finishes only after the invite code is submitted; it must return result code
        // 9002 and leave the customer logged in.
        ShopHost.waitFor(reg::isFinishing);

        assertEquals(9002, shadowOf(reg).getResultCode());
        AppPreferences p = new AppPreferences(reg);
        assertTrue(p.getBoolean2("pref_islogin2", false));
        JSONObject customer = new JSONObject(p.getString3("pref_infologin2", "")).getJSONObject("customer");
        assertEquals(province, customer.getString("state"));
        assertEquals("5155", customer.getString("postcode"));
        // After TEST7 is applied, customer 7's my_score must read "30".
        assertEquals("30", inviteInfo(reg, 7).getString("my_score"));
        // The new customer's own invite code is polled until it is non-empty; the catch turns
        // checked exceptions from the HTTP read into an AssertionError so the wait fails the test.
        ShopHost.waitFor(() -> {
            try {
                return !inviteInfo(reg, customer.getLong("id")).getString("my_invitecode").isEmpty();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void registerRefusesATakenEmailAndStaysOpen() {
        ShopHost.serve("{}");
        Act_Main main = (Act_Main) ShopHost.launch();
        Activity reg = registerFromMenu(main);
        // The email is one the server already has, and every other required field is filled with
        // "x1", so only the duplicate email can cause the refusal.
        type(reg, R.id.register_edt_mail, "test@example.com");
        for (int id : new int[]{R.id.register_edt_pas, R.id.register_edt_pas2, R.id.register_edt_fname, R.id.register_edt_lname,
                R.id.register_edt_mobile, R.id.register_edt_addres, R.id.register_edt_city}) {
            type(reg, id, "x1");
        }
        reg.findViewById(R.id.register_btn_register).performClick();
        ShopHost.waitFor(() -> reg.getString(R.string.alarm_async_register_customer_repete_mail).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(reg.isFinishing());
    }
}
