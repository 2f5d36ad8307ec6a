/*
 * Lets the logged-in customer edit name, phone and address. onCreate parses the stored customer
 * from pref_infologin2 and fills the fields and the province spinner from it. save() then
 * validates the form and posts it through PostFormTask. On an answer with error 1 the stored JSON
 * is read again, its "customer" and "meta" objects are rewritten with the new values, and the
 * screen closes. On any other outcome nothing is stored and a toast explains.
 */
package com.mivanix.WCommerce;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.adapter.SpinnerItemAdapter;
import com.mivanix.aftab8.R;
import com.rey.material.widget.Spinner;
import com.valreria.setting.api.PostFormTask;
import com.valreria.setting.api.RequestBuilder;
import com.valreria.setting.config.Address2;
import com.valreria.setting.coustom.LocaleHelper;
import com.valreria.setting.coustom.ToastHelper;
import com.valreria.setting.database.StatesStore;
import com.valreria.setting.dialog.AsyncProgressDialog;
import com.valreria.setting.font.FontHelper;
import com.valreria.setting.model.Customer;
import com.valreria.setting.pref.AppPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Edits the logged-in customer's details; a saved change is written back into pref_infologin2,
 * both its customer and its meta, so the other screens show it at once.
 */
public class Act_EditCustomer extends AppCompatActivity {
    AppPreferences settings;
    LocaleHelper localeHelper;
    Context context;
    /**
     * Parsed once in onCreate; its id, email and state are carried into the request and into the
     * rewritten record.
     */
    Customer customer;
    /**
     * Stays empty until loadProvinces fills it; save() checks its size to decide whether the
     * spinner position means anything.
     */
    List<String> provinces = new ArrayList<>();
    EditText firstNameInput, lastNameInput, mobileInput, addressInput, cityInput, postalCodeInput;
    Spinner provinceSpinner;
    Button saveButton;
    TextView titleText, backText, backIcon;
    LinearLayout backLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        localeHelper = new LocaleHelper(getBaseContext());
        context = localeHelper.createLocalizedContext();
        settings = new AppPreferences(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_STATUSBAR_BG", "f53600")));
        }
        setContentView(R.layout.act_editcustomer);
        getWindow().getDecorView().setLayoutDirection(localeHelper.getLayoutDirection());
        // Must be parsed before bindViews, which copies its fields into the inputs, and before
        // loadProvinces, which preselects its state.
        customer = Customer.fromJson(settings.getString3("pref_infologin2", ""));
        bindViews();
        loadProvinces();
        applyColors();
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void bindViews() {
        Typeface typeface = AppPreferences.getAppTypeface(context);
        backLayout = (LinearLayout) findViewById(R.id.bar_rl_back);
        backText = (TextView) findViewById(R.id.bar_txt_back);
        backIcon = (TextView) findViewById(R.id.bar_img_back);
        backIcon.setTypeface(FontHelper.getIconTypeface(context));
        titleText = (TextView) findViewById(R.id.bar_txt_title);
        titleText.setText(getResources().getString(R.string.popup_txt_editpfile));
        firstNameInput = (EditText) findViewById(R.id.register_edt_fname);
        lastNameInput = (EditText) findViewById(R.id.register_edt_lname);
        mobileInput = (EditText) findViewById(R.id.register_edt_mobile);
        addressInput = (EditText) findViewById(R.id.register_edt_addres);
        cityInput = (EditText) findViewById(R.id.register_edt_city);
        postalCodeInput = (EditText) findViewById(R.id.register_edt_codposti);
        provinceSpinner = (Spinner) findViewById(R.id.register_spn_ostan);
        saveButton = (Button) findViewById(R.id.edit_btn_save);
        // EditText and Button extend TextView, so one loop sets font and direction; the spinner is
        // not in this list and gets its font in loadProvinces.
        for (TextView v : new TextView[]{backText, titleText, firstNameInput, lastNameInput, mobileInput, addressInput, cityInput, postalCodeInput, saveButton}) {
            v.setTypeface(typeface);
            v.setTextDirection(localeHelper.getTextDirection());
        }
        firstNameInput.setText(customer.getFirstName());
        lastNameInput.setText(customer.getLastName());
        mobileInput.setText(customer.getPhone());
        addressInput.setText(customer.getAddress());
        cityInput.setText(customer.getCity());
        postalCodeInput.setText(customer.getPostcode());
    }

    private void loadProvinces() {
        // The states database is opened only for this read and closed right after it.
        StatesStore store = new StatesStore(getBaseContext());
        store.open();
        provinces = store.getStateNames("");
        store.close();
        // With no names the spinner gets no adapter, and save() falls back to the customer's
        // stored state.
        if (provinces.size() != 0) {
            provinceSpinner.setAdapter(new SpinnerItemAdapter(this, R.layout.cell_spn, provinces));
            // indexOf gives -1 when the stored state is not in the list, and max clamps that to 0.
            // A state missing from a list of 31 names therefore shows as the first entry.
            provinceSpinner.setSelection(Math.max(0, provinces.indexOf(customer.getState())));
            Act_RegisterCustomer.applyFontRecursively(this, provinceSpinner);
        }
    }

    private void applyColors() {
        ((RelativeLayout) findViewById(R.id.bar)).setBackgroundColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_BG", "f5363e")));
        ((RelativeLayout) findViewById(R.id.act_editcustomer)).setBackgroundColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_MAIN_BG", "eeeeee")));
        int barText = Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff"));
        backText.setTextColor(barText);
        backIcon.setTextColor(barText);
        titleText.setTextColor(barText);
        saveButton.setBackgroundColor(Color.parseColor("#" + settings.getString3("COLOR_REGISTERBUTTON_BG", "1aac1a")));
        saveButton.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_REGISTERBUTTON_TEXT", "ffffff")));
    }

    void save() {
        final String firstName = firstNameInput.getText().toString();
        final String lastName = lastNameInput.getText().toString();
        final String phone = mobileInput.getText().toString();
        final String address = addressInput.getText().toString();
        final String city = cityInput.getText().toString();
        final String postcode = postalCodeInput.getText().toString();
        // All values are read before validation so the callback sees them fixed; the spinner
        // position is used only when provinces is not empty.
        final String state = provinces.size() > 0 ? provinces.get(provinceSpinner.getSelectedItemPosition()) : customer.getState();
        // Required fields are checked top to bottom and the first empty one stops the save;
        // postcode and state may stay empty. Nothing is trimmed, so a field of spaces passes.
        if (firstName.equals("")) {
            showMessage(getResources().getString(R.string.alarm_register_customer_name));
            return;
        } else if (lastName.equals("")) {
            showMessage(getResources().getString(R.string.alarm_register_customer_family));
            return;
        } else if (phone.equals("")) {
            showMessage(getResources().getString(R.string.alarm_register_customer_tel));
            return;
        } else if (address.equals("")) {
            showMessage(getResources().getString(R.string.alarm_register_customer_addres));
            return;
        } else if (city.equals("")) {
            showMessage(getResources().getString(R.string.alarm_register_customer_city));
            return;
        }
        // The password sent with the id is the stored pref_passlogin, which the change-password
        // screen updates after a successful change.
        PostFormTask task = new PostFormTask(this, RequestBuilder.getUpdateCustomerUrl(context),
                RequestBuilder.buildUpdateCustomerParams(customer.getId(), settings.getString3("pref_passlogin", ""),
                        firstName, lastName, phone, address, city, state, postcode), true);
        task.callback = new PostFormTask.PostCallback() {
            @Override
            public void onSuccess(String result, int tag, AsyncProgressDialog progress) {
                progress.dismiss();
                try {
                    // Any code other than 1 stops here, before the stored record is touched.
                    if (new JSONObject(result).getInt("error") != 1) {
                        showMessage(getResources().getString(R.string.server_error));
                        return;
                    }
                    // The stored JSON is parsed again rather than rebuilt from customer, so its
                    // other keys survive. An empty or non-JSON value throws here and ends in the
                    // server_error toast.
                    JSONObject info = new JSONObject(settings.getString3("pref_infologin2", ""));
                    // The new Customer keeps the loaded id and email and writes the two fields
                    // between last name and phone as empty strings.
                    info.put("customer", Customer.toJson(new Customer(customer.getId(), firstName, lastName, "", "",
                            phone, address, city, state, postcode, customer.getEmail())));
                    // A record without "meta" gets a new empty object, so the puts below always
                    // have a target.
                    Address2 meta = new Address2(info.has("meta") ? info.getJSONObject("meta") : new JSONObject());
                    meta.put("first_name", firstName);
                    meta.put("last_name", lastName);
                    meta.put("phone", phone);
                    meta.put("address_1", address);
                    meta.put("city", city);
                    meta.put("postcode", postcode);
                    // The meta object receives the same seven values as the customer object, so
                    // both copies in the record agree.
                    meta.put("state", state);
                    info.put("meta", meta.getJson());
                    // The preference is overwritten only after every put has succeeded; an
                    // exception above leaves the old record in place.
                    settings.putString2("pref_infologin2", info.toString());
                    showMessage(getResources().getString(R.string.screens_edit_saved));
                    onBackPressed();
                } catch (Exception e) {
                    showMessage(getResources().getString(R.string.server_error));
                }
            }

            @Override
            public void onError(Exception e, int tag, AsyncProgressDialog progress) {
                progress.dismiss();
                // A failed request leaves the stored record untouched and the form filled for
                // another try.
                showMessage(getResources().getString(R.string.offline_mode));
            }

            @Override
            public void onSuccess(String result, int tag) {
            }

            @Override
            public void onError(Exception e, int tag) {
            }
        };
        task.start();
    }

    void showMessage(String message) {
        ToastHelper.makeToast(context, message, ToastHelper.LENGTH_SHORT);
        ToastHelper.ToastMessage.show2();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After super so this animation replaces the default exit transition.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
}
