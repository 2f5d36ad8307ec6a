/*
 * Drives the register, edit-profile and map screens under Robolectric against the shop server that
 * ShopHost serves, and checks toasts, stored preferences and activity results. Each test serves
 * the module flags, launches or opens a screen, fills it and submits. The helpers find form rows
 * by hint or by the FormField in a view's tag, open picker dialog fragments and wait for the SMS
 * verify dialog. VerifyCodeDialog.resendMinutes is static state shared across tests: the register
 * test sets it to 0, and the @After hook puts it back to 1.
 */
package com.valreria.module_submitorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mivanix.ShopHost;
import com.mivanix.WCommerce.Act_LoginCustomer;
import com.mivanix.aftab8.R;
import com.valreria.module_submitorder.model.FormField;
import com.valreria.setting.pref.AppPreferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class CustomFormsTest {
    /**
     * Module flags that every test serves before opening a screen, with woo2app_prof_register
     * switched on.
     */
    private static final String MODULES = "{\"woo2app_prof_register\":true}";

    /**
     * Runs after every test so that a resend wait changed by one test does not carry over, through
     * the static field, into later tests in the same JVM.
     */
    @After
    public void resendWaitAsShipped() {
        VerifyCodeDialog.resendMinutes = 1;
    }

    /**
     * Waits until the container holds at least one row, because the field lookups below scan its
     * children and would find nothing in an empty container.
     */
    private static ViewGroup form(Activity a) {
        ViewGroup form = (ViewGroup) a.findViewById(R.id.coustomregister_lnmain);
        ShopHost.waitFor(() -> form.getChildCount() > 0);
        return form;
    }

    /** The input whose hint is this field title. */
    private static EditText field(ViewGroup form, String title) {
        for (int i = 0; i < form.getChildCount(); i++) {
            TextInputLayout input = (TextInputLayout) form.getChildAt(i).findViewById(R.id.inp);
            if (input != null && title.contentEquals(input.getHint())) return (EditText) form.getChildAt(i).findViewById(R.id.edt);
        }
        throw new AssertionError("no field " + title);
    }

    /**
     * Matches on the FormField stored as the value view's tag, so the name is the field's meta
     * name, such as billing_state, not its visible title. Every txt_value view must carry a
     * FormField tag, or the cast fails.
     */
    private static TextView picker(ViewGroup form, String name) {
        for (int i = 0; i < form.getChildCount(); i++) {
            View v = form.getChildAt(i).findViewById(R.id.txt_value);
            if (v != null && ((FormField) v.getTag()).getName().equals(name)) return (TextView) v;
        }
        throw new AssertionError("no picker " + name);
    }

    /** Opens the picker, taps these rows of its list and confirms. */
    @SuppressWarnings("deprecation")
    private static void pick(Activity a, TextView picker, int... rows) {
        picker.performClick();
        // Runs the pending transaction so the dialog fragment added by the click appears in
        // getFragments. The last fragment in that list is taken to be the picker that was just
        // shown.
        a.getFragmentManager().executePendingTransactions();
        ShopHost.idle(100);
        List<android.app.Fragment> shown = a.getFragmentManager().getFragments();
        View root = ((DialogFragment) shown.get(shown.size() - 1)).getView();
        RecyclerView list = (RecyclerView) root.findViewById(R.id.frg_dropdown_recy);
        for (int row : rows) {
            // findViewHolderForAdapterPosition returns null for rows that are not laid out, so
            // only rows on screen can be tapped. The pause after each tap lets the selection
            // settle before the next one.
            ShopHost.tap(list.findViewHolderForAdapterPosition(row).itemView);
            ShopHost.idle(100);
        }
        // Confirming writes the selection back to the picker's text. For example, rows 0 and 2 of
        // interests show "Clothing,Books".
        root.findViewById(R.id.frg_dropdown_txt_select).performClick();
    }

    private static Dialog verifyDialog() {
        // Only a dialog that has the code field and an enabled confirm button counts, so any other
        // dialog shown first is ignored.
        ShopHost.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dlg_verfiy_code) != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dlg_verfiy_btn).isEnabled());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void registerFormChecksTheSmsCodeRegistersAndLogsIn() throws Exception {
        ShopHost.serve(MODULES);
        Activity main = ShopHost.launch();
        Activity login = ShopHost.open(new Intent(main, Act_LoginCustomer.class));
        login.findViewById(R.id.login_txt_register).performClick();
        Intent open = ShopHost.nextStarted(login);
        Activity reg = ShopHost.open(open);
        ViewGroup form = form(reg);
        // Submitting the empty form toasts the first required field, which is Mobile.
        reg.findViewById(R.id.coustomregister_btn).performClick();
        assertEquals("Mobile " + reg.getString(R.string.fiald_value_frm), ShadowToast.getTextOfLatestToast());

        field(form, "Mobile").setText("0912");
        reg.findViewById(R.id.coustomregister_btn).performClick();
        // The short number "0912" fails validation, and the message has its "#" replaced by the
        // field title.
        assertEquals(reg.getString(R.string.alarm_register_customer_invalid_meta).replace("#", "Mobile"), ShadowToast.getTextOfLatestToast());
        field(form, "Mobile").setText("09121234567");
        field(form, "Password").setText("pw999");
        field(form, "First name").setText("Reza");
        field(form, "Last name").setText("Azadi");
        field(form, "Address").setText("Line one\nLine two");
        pick(reg, picker(form, "billing_state"), 1);
        // Keeps the chosen state's display text so it can be compared with the stored meta after
        // registration.
        String state = picker(form, "billing_state").getText().toString();
        pick(reg, picker(form, "gender"), 1);
        pick(reg, picker(form, "interests"), 0, 2);
        assertEquals("Clothing,Books", picker(form, "interests").getText().toString());
        // With the fine-location permission granted, the map button starts the map activity, which
        // nextStarted then returns.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        form.findViewById(R.id.lay_location_btn_map).performClick();
        Intent map = ShopHost.nextStarted(reg);
        assertEquals("location", map.getStringExtra("name_meta"));
        // Plays back a map result with code 2, a point and a street name. The form then shows only
        // the street name in the map row.
        shadowOf(reg).receiveResult(map, 2, new Intent(map).putExtra("lat", 35.7).putExtra("lng", 51.4).putExtra("name_street", "Tehran,Valiasr"));
        assertEquals("Tehran,Valiasr", ((EditText) form.findViewById(R.id.lay_location_edt_map)).getText().toString());

        VerifyCodeDialog.resendMinutes = 0; // no countdown thread left running after the test
        reg.findViewById(R.id.coustomregister_btn).performClick();
        Dialog verify = verifyDialog();
        // The code the server sent last is the one it holds for this mobile number, so it can be
        // typed into the dialog.
        assertEquals(ShopServer.lastSmsCode(), ShopServer.smsCodeFor("09121234567"));
        ((EditText) verify.findViewById(R.id.dlg_verfiy_code)).setText("1");
        verify.findViewById(R.id.dlg_verfiy_btn).performClick();
        // A wrong code gives the code_invalid toast and leaves the dialog open for another try.
        assertEquals(reg.getString(R.string.code_invalid), ShadowToast.getTextOfLatestToast());
        ((EditText) verify.findViewById(R.id.dlg_verfiy_code)).setText(ShopServer.lastSmsCode());
        verify.findViewById(R.id.dlg_verfiy_btn).performClick();
        ShopHost.waitFor(reg::isFinishing);

        // A finished registration returns 9002 to the login screen and stores the username and the
        // meta fields the form collected.
        assertEquals(9002, shadowOf(reg).getResultCode());
        AppPreferences p = new AppPreferences(reg);
        assertEquals("09121234567", p.getString3("pref_userlogin", ""));
        JSONObject meta = new JSONObject(p.getString3("pref_infologin2", "")).getJSONObject("meta");
        assertEquals(state, meta.getString("billing_state"));
        assertEquals("Male", meta.getString("gender"));
        // A multi-select field is stored as a JSON array, the location as "lat , lng", and the
        // address keeps its newline.
        assertEquals("[\"Clothing\",\"Books\"]", meta.get("interests").toString());
        assertEquals("35.7 , 51.4", meta.getString("location"));
        assertEquals("Line one\nLine two", meta.getString("billing_address_1"));

        // When the login screen receives 9002, it finishes itself with result 3, the same code a
        // plain login returns.
        shadowOf(login).receiveResult(open, 9002, null);
        assertTrue(login.isFinishing());
        assertEquals(3, shadowOf(login).getResultCode());
    }

    /** Turning the device with a picker open closes the picker, not the app. */
    @Test
    @SuppressWarnings("deprecation")
    public void openPickersCloseWhenTheScreenIsRebuilt() {
        ShopHost.serve(MODULES);
        ShopHost.launch();
        // Built with ActivityController so that recreate() can rebuild the screen the way a
        // rotation does.
        ActivityController<Act_CoustomRegister> reg = Robolectric.buildActivity(Act_CoustomRegister.class).setup();
        for (String name : new String[]{"billing_state", "gender", "interests"}) {
            // The form is looked up again on every pass, because after recreate() the controller
            // holds a new activity instance.
            picker(form(reg.get()), name).performClick();
            reg.get().getFragmentManager().executePendingTransactions();
            reg.recreate();
            ShopHost.idle(200);
            // The picker's name is the assertion message, so a failure shows which picker survived
            // the rebuild.
            assertTrue(name, reg.get().getFragmentManager().getFragments().stream().noneMatch(f -> f instanceof DialogFragment));
        }
    }

    @Test
    public void loginThroughTheFormModuleThenEditTheProfile() throws Exception {
        ShopHost.serve(MODULES);
        Activity main = ShopHost.launch();
        Activity login = ShopHost.open(new Intent(main, Act_LoginCustomer.class));
        ((EditText) login.findViewById(R.id.login_edt_user)).setText("testuser");
        ((EditText) login.findViewById(R.id.login_edt_pas)).setText("secret123");
        login.findViewById(R.id.login_btn_login).performClick();
        ShopHost.waitFor(login::isFinishing);
        // A successful login through the form module finishes the login screen with result 3.
        assertEquals(3, shadowOf(login).getResultCode());

        Activity edit = ShopHost.open(new Intent(main, Act_CoustomEdit.class));
        ViewGroup form = form(edit);
        // Clearing a required field makes the save button toast that field's title, followed by
        // the fiald_value_frm text.
        field(form, "First name").setText("");
        edit.findViewById(R.id.coustomregister_btn).performClick();
        assertEquals("First name " + edit.getString(R.string.fiald_value_frm), ShadowToast.getTextOfLatestToast());
        field(form, "First name").setText("Tina");
        field(form, "City").setText("Shiraz");
        edit.findViewById(R.id.coustomregister_btn).performClick();
        ShopHost.waitFor(edit::isFinishing);
        // Saving stores the edited profile in pref_infologin2: first_name under customer and
        // billing_city under meta.
        JSONObject info = new JSONObject(new AppPreferences(edit).getString3("pref_infologin2", ""));
        assertEquals("Tina", info.getJSONObject("customer").getString("first_name"));
        assertEquals("Shiraz", info.getJSONObject("meta").getString("billing_city"));
    }

    /** The device's geocoder: one address for any point. */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address address = new Address(Locale.getDefault());
            address.setAdminArea("Tehran");
            address.setThoroughfare("Valiasr");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = StreetGeocoder.class)
    public void mapReturnsThePointAndItsStreetName() {
        ShopHost.serve(MODULES);
        Context app = RuntimeEnvironment.getApplication();
        // Turns on the GPS provider in the shadow LocationManager, which the map screen reads when
        // it opens.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // The point 0,0 counts as no selection: confirming shows not_selected_loc, and the screen
        // stays open.
        Activity none = ShopHost.open(new Intent(app, Act_Map.class).putExtra("lat", 0.0).putExtra("lng", 0.0).putExtra("name_meta", "location"));
        none.findViewById(R.id.act_map_btn).performClick();
        assertEquals(none.getString(R.string.not_selected_loc), ShadowToast.getTextOfLatestToast());
        assertFalse(none.isFinishing());

        Activity map = ShopHost.open(new Intent(app, Act_Map.class).putExtra("lat", 35.7).putExtra("lng", 51.4).putExtra("name_meta", "location"));
        map.findViewById(R.id.act_map_btn).performClick();
        // A real point finishes with result code 2 and returns the point, the geocoded street and
        // the name_meta the screen was opened with.
        assertEquals(2, shadowOf(map).getResultCode());
        Intent result = shadowOf(map).getResultIntent();
        assertEquals(35.7, result.getDoubleExtra("lat", 0), 0);
        assertEquals(51.4, result.getDoubleExtra("lng", 0), 0);
        assertEquals("Tehran,Valiasr", result.getStringExtra("name_street"));
        assertEquals("location", result.getStringExtra("name_meta"));
        ((Act_Map) none).googleApiClient.disconnect();
        ((Act_Map) map).googleApiClient.disconnect();
    }
}
