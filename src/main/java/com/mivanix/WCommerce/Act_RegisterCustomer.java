/*
 * Collects a new customer's details in a form, checks them locally and sends them to
 * CustomerAuthHelper.register, then closes with result code 9002 on success. onCreate must run
 * bindViews before setListeners, loadProvinces and applyColors, because all three use the fields
 * bindViews fills. The province spinner is filled from the local StatesStore, and the chosen index
 * is mapped back to a name through the provinces list. After a successful registration, the
 * inviter settings and feature flags decide whether a referral-code dialog is shown before the
 * screen closes and whether an invite code is submitted with the new customer id.
 */
package com.mivanix.WCommerce;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.Api.BaseApplication;
import com.mivanix.Api.CustomerAuthHelper;
import com.mivanix.adapter.SpinnerItemAdapter;
import com.mivanix.aftab8.R;
import com.valreria.module_submitorder.model.FormField;
import com.valreria.setting.config.AppSettings;
import com.valreria.setting.config.FeatureFlags;
import com.valreria.setting.coustom.InviteService;
import com.valreria.setting.coustom.LocaleHelper;
import com.valreria.setting.coustom.ToastHelper;
import com.valreria.setting.database.StateItem;
import com.valreria.setting.database.StatesStore;
import com.valreria.setting.dialog.AsyncProgressDialog;
import com.valreria.setting.dialog.ReagentCodeDialog;
import com.valreria.setting.model.Customer;
import com.valreria.setting.pref.AppPreferences;
import com.rey.material.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class Act_RegisterCustomer extends AppCompatActivity {
    AppPreferences settings;
    /**
     * Built from the pref_jsonsetting string; only its inviter section is read, and only after
     * registration succeeds.
     */
    AppSettings jsonSettings ;
    Typeface typeface, iconTypeface;
    Context context;
    /**
     * Province names in spinner order; the selected spinner index is looked up here when
     * registering, so this list and the spinner adapter must keep the same length and order.
     */
    List<String> provinces = new ArrayList<>();
    List<StateItem> items = new ArrayList<>();
    LocaleHelper appConfig;


    EditText firstNameInput, lastNameInput, usernameInput,
            emailInput, passwordInput, confirmPasswordInput,
            mobileInput, addressInput, cityInput, postalCodeInput;
    Spinner provinceSpinner ;
    Button registerButton ;
    TextView titleText, backTitleText, backIconText, titleIconText;
    LinearLayout backLayout ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Set the language using LocaleHelper
        appConfig = new LocaleHelper(getBaseContext());
        context = appConfig.createLocalizedContext();


        // Built from the base context rather than the localized one; it supplies the colours and
        // the stored JSON settings.
        settings = new AppPreferences(getBaseContext());
        jsonSettings = new AppSettings( settings.getString3("pref_jsonsetting" , ""));
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Stored colours are hex digits without the '#'; a malformed value makes
            // Color.parseColor throw during onCreate.
            window.setStatusBarColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_STATUSBAR_BG","f53600")));
        }



        setContentView(R.layout.act_registercustomer);

        // Set layout direction based on language
        getWindow().getDecorView().setLayoutDirection(appConfig.getLayoutDirection());

        // bindViews has to come first: setListeners, loadProvinces and applyColors all dereference
        // view fields that bindViews assigns.
        bindViews();
        setListeners();
        loadProvinces();
        applyColors();

    }

    /**
     * Colours the bar, the root layout, the four bar texts and the register button, each from a
     * stored hex string with '#' prepended; a malformed string makes Color.parseColor throw.
     */
    private void applyColors(){

        RelativeLayout actionBar = (RelativeLayout) findViewById(R.id.bar);
        actionBar.setBackgroundColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_BG","f5363e")));

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.act_registercustomer);
        layout.setBackgroundColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_MAIN_BG","eeeeee")));

        backTitleText.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_TXT","ffffff")));
        backIconText.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_TXT","ffffff")));
        titleText.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_TXT","ffffff")));
        titleIconText.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_TXT","ffffff")));

        // The register button has its own background and text keys, defaulting to green and white.
        registerButton.setBackgroundColor(Color.parseColor("#" + settings.getString3("COLOR_REGISTERBUTTON_BG","1aac1a")));
        registerButton.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_REGISTERBUTTON_TEXT","ffffff")));

    }

    /**
     * Opens the store only for these two reads and closes it before the UI is touched.
     */
    private void loadProvinces() {

        StatesStore store = new StatesStore(getBaseContext());
        store.open();

        provinces = store.getStateNames("");
        items = store.getStates("");

        store.close();


        // With no provinces the spinner gets no adapter, and the register click then sends an
        // empty province name.
        if(provinces.size() != 0) {
            SpinnerItemAdapter adapter = new SpinnerItemAdapter(this, R.layout.cell_spn, provinces);
            provinceSpinner.setAdapter(adapter);

            // Only views already inside the spinner when this runs get the app typeface.
            applyFontRecursively(Act_RegisterCustomer.this, provinceSpinner);
        }

    }



    private void setListeners() {

            registerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Validate the form fields before registering

                    if (emailInput.getText().toString().equals("")) {
                        ToastHelper.makeToast(Act_RegisterCustomer.this , getResources().getString(R.string.alarm_register_customer_email) , ToastHelper.LENGTH_SHORT).show2();
                    } else if (!FormField.isValidEmail(emailInput.getText().toString())) {
                        // The generic invalid-value message has its '#' placeholder replaced by
                        // the localized word for email.
                        String mes = getResources().getString(R.string.alarm_register_customer_invalid_meta);
                        mes = mes.replace("#", getResources().getString(R.string.email));
                        ToastHelper.makeToast(Act_RegisterCustomer.this , mes ,ToastHelper.LENGTH_SHORT).show2();
                    } else if (passwordInput.getText().toString().equals("")) {
                        ToastHelper.makeToast(Act_RegisterCustomer.this , getResources().getString(R.string.alarm_register_customer_pas ), ToastHelper.LENGTH_SHORT).show2();
                    } else if (confirmPasswordInput.getText().toString().equals("")) {
                        ToastHelper.makeToast(Act_RegisterCustomer.this , getResources().getString(R.string.alarm_register_customer_pas2) , ToastHelper.LENGTH_SHORT).show2();
                    } else if (!passwordInput.getText().toString().equals(confirmPasswordInput.getText().toString())) {
                        ToastHelper.makeToast(Act_RegisterCustomer.this , getResources().getString(R.string.alarm_register_customer_invalidpas) , ToastHelper.LENGTH_SHORT).show2();
                    }
                    else if (firstNameInput.getText().toString().equals(""))
                    {
                        ToastHelper.makeToast(Act_RegisterCustomer.this , getResources().getString(R.string.alarm_register_customer_name) , ToastHelper.LENGTH_SHORT).show2();
                    }
                    else if (lastNameInput.getText().toString().equals(""))
                    {
                        ToastHelper.makeToast(Act_RegisterCustomer.this , getResources().getString(R.string.alarm_register_customer_family), ToastHelper.LENGTH_SHORT).show2();
                    }
                    else if (mobileInput.getText().toString().equals(""))
                    {
                        ToastHelper.makeToast(Act_RegisterCustomer.this , getResources().getString(R.string.alarm_register_customer_tel) , ToastHelper.LENGTH_SHORT).show2();
                    }
                    else if (addressInput.getText().toString().equals(""))
                    {
                        ToastHelper.makeToast(Act_RegisterCustomer.this , getResources().getString(R.string.alarm_register_customer_addres), ToastHelper.LENGTH_SHORT).show2();
                    }
                    else if (cityInput.getText().toString().equals(""))
                    {
                        ToastHelper.makeToast(Act_RegisterCustomer.this , getResources().getString(R.string.alarm_register_customer_city) , ToastHelper.LENGTH_SHORT).show2();
                    }
                    else {
                        // Empty when no provinces were loaded; otherwise the name at the spinner's
                        // selected index.
                        String province = "";
                        if (provinces.size() > 0)
                            province = provinces.get(provinceSpinner.getSelectedItemPosition());
                        // The helper reports back through the callback below and hands over its
                        // progress dialog, which each callback method dismisses.
                        final CustomerAuthHelper ah = new CustomerAuthHelper(Act_RegisterCustomer.this);
                        ah.setCallback(new CustomerAuthHelper.AuthCallback() {
                            @Override
                            public void onSuccess(Customer customer, AsyncProgressDialog diag) {
                                diag.dismiss();
                                ToastHelper.makeToast(Act_RegisterCustomer.this , getResources().getString(R.string.alarm_async_register_customer_create_register), ToastHelper.LENGTH_SHORT).show2();
                                // Stays false if the inviter section lacks enable_after_register,
                                // since getBoolean then throws JSONException and the catch keeps
                                // the default.
                                Boolean afterRegister = false;
                                try {
                                    afterRegister = jsonSettings.getInviter().getBoolean("enable_after_register");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Set before any onBackPressed call so the calling activity
                                // receives 9002 when this one finishes.
                                setResult(9002);
                                // The referral dialog needs both the inviter setting and the
                                // userInvite feature flag; whether the dialog completes or reports
                                // an error, the screen then closes.
                                if (afterRegister && new FeatureFlags(BaseApplication.moduleJsonString).getUserInvite())  {
                                    new ReagentCodeDialog(Act_RegisterCustomer.this, new ReagentCodeDialog.ReagentCallback() {
                                        @Override
                                        public void onComplete() {
                                            Act_RegisterCustomer.this.onBackPressed();
                                        }

                                        @Override
                                        public void onError(Exception ex) {
                                            if (ex != null) {
                                                ex.printStackTrace();
                                            }
                                            Act_RegisterCustomer.this.onBackPressed();
                                        }
                                    }).show();
                                } else {
                                    Act_RegisterCustomer.this.onBackPressed();
                                }


                                // Runs in the same callback whichever branch above was taken, so
                                // with the flag on, the new customer's id is sent to InviteService
                                // as a string alongside the dialog or the close.
                                if (new FeatureFlags(BaseApplication.moduleJsonString).getUserInvite()){
                                    InviteService invt = new InviteService(Act_RegisterCustomer.this, new InviteService.InviteCallback() {
                                        @Override
                                        public void onSuccess() {

                                        }

                                        @Override
                                        public void onError(Exception ex) {
                                            if(ex != null)
                                                ex.printStackTrace();
                                        }
                                    });
                                    invt.submitInviteCode(String.valueOf(customer.getId()));
                                }

                            }

                            @Override
                            public void onMessage(String message, AsyncProgressDialog diag) {
                                // Shows the helper's message text as given and dismisses its
                                // dialog; nothing here closes the screen, so the entered values
                                // remain.
                                ToastHelper.makeToast(Act_RegisterCustomer.this , message , ToastHelper.LENGTH_SHORT).show2();
                                diag.dismiss();
                            }
                        });

                        // Arguments go in the order email, first name, last name, password,
                        // mobile, address, city, province, postal code; the confirm field is used
                        // only for the match check.
                        ah.register(emailInput.getText().toString(),
                                firstNameInput.getText().toString(),
                                lastNameInput.getText().toString(),
                                passwordInput.getText().toString(),
                                mobileInput.getText().toString(),
                                addressInput.getText().toString(),
                                cityInput.getText().toString(),
                                province ,
                                postalCodeInput.getText().toString());
                    }
                }
            });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });





    }

    /**
     * Each TextInputLayout and its EditText get the app typeface and the text direction
     * LocaleHelper gives for the current language, so the hints and the typed text follow the same
     * direction.
     */
    private void bindViews(){

        // Typefaces
        typeface = AppPreferences.getAppTypeface(getBaseContext());
        // Icon font used for the back and title icons in the bar.
        iconTypeface = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");


        TextInputLayout m0 = (TextInputLayout) findViewById(R.id.register_input_layout_mail);
        m0.setTypeface(typeface);
        m0.setTextDirection(appConfig.getTextDirection());
        emailInput = (EditText) findViewById(R.id.register_edt_mail);
        emailInput.setTypeface(typeface);
        emailInput.setTextDirection(appConfig.getTextDirection());

        TextInputLayout m1 = (TextInputLayout) findViewById(R.id.register_input_layout_username);
        m1.setTypeface(typeface);
        m1.setTextDirection(appConfig.getTextDirection());
        usernameInput = (EditText) findViewById(R.id.register_edt_username);
        usernameInput.setTypeface(typeface);
        usernameInput.setTextDirection(appConfig.getTextDirection());

        TextInputLayout m2 = (TextInputLayout) findViewById(R.id.register_input_layout_pas);
        m2.setTypeface(typeface);
        m2.setTextDirection(appConfig.getTextDirection());
        passwordInput = (EditText) findViewById(R.id.register_edt_pas);
        passwordInput.setTypeface(typeface);
        passwordInput.setTextDirection(appConfig.getTextDirection());

        TextInputLayout m3 = (TextInputLayout) findViewById(R.id.register_input_layout_pas2);
        m3.setTypeface(typeface);
        m3.setTextDirection(appConfig.getTextDirection());
        confirmPasswordInput = (EditText) findViewById(R.id.register_edt_pas2);
        confirmPasswordInput.setTypeface(typeface);
        confirmPasswordInput.setTextDirection(appConfig.getTextDirection());

        TextView txt_register_billing = (TextView) findViewById(R.id.register_txt1);
        txt_register_billing.setTypeface(typeface);
        txt_register_billing.setTextDirection(appConfig.getTextDirection());

        TextInputLayout m4 = (TextInputLayout) findViewById(R.id.register_input_layout_lname);
        m4.setTypeface(typeface);
        m4.setTextDirection(appConfig.getTextDirection());
        TextInputLayout m5 = (TextInputLayout) findViewById(R.id.register_input_layout_fname);
        m5.setTypeface(typeface);
        m5.setTextDirection(appConfig.getTextDirection());
        firstNameInput = (EditText) findViewById(R.id.register_edt_fname);
        firstNameInput.setTypeface(typeface);
        firstNameInput.setTextDirection(appConfig.getTextDirection());
        lastNameInput = (EditText) findViewById(R.id.register_edt_lname);
        lastNameInput.setTypeface(typeface);
        lastNameInput.setTextDirection(appConfig.getTextDirection());

        TextInputLayout m6 = (TextInputLayout) findViewById(R.id.register_input_layout_mobile);
        m6.setTypeface(typeface);
        m6.setTextDirection(appConfig.getTextDirection());
        mobileInput = (EditText) findViewById(R.id.register_edt_mobile);
        mobileInput.setTypeface(typeface);
        mobileInput.setTextDirection(appConfig.getTextDirection());

        TextInputLayout m7 = (TextInputLayout) findViewById(R.id.register_input_layout_codposti);
        m7.setTypeface(typeface);
        m7.setTextDirection(appConfig.getTextDirection());
        postalCodeInput = (EditText) findViewById(R.id.register_edt_codposti);
        postalCodeInput.setTypeface(typeface);
        postalCodeInput.setTextDirection(appConfig.getTextDirection());

        TextInputLayout m8 = (TextInputLayout) findViewById(R.id.register_input_layout_addres);
        m8.setTypeface(typeface);
        m8.setTextDirection(appConfig.getTextDirection());
        addressInput = (EditText) findViewById(R.id.register_edt_addres);
        addressInput.setTypeface(typeface);
        addressInput.setTextDirection(appConfig.getTextDirection());

        TextInputLayout m9 = (TextInputLayout) findViewById(R.id.register_input_layout_city);
        m9.setTypeface(typeface);
        m9.setTextDirection(appConfig.getTextDirection());
        cityInput = (EditText) findViewById(R.id.register_edt_city);
        cityInput.setTypeface(typeface);
        cityInput.setTextDirection(appConfig.getTextDirection());


        registerButton = (Button) findViewById(R.id.register_btn_register);
        registerButton.setTypeface(typeface);

        backLayout = (LinearLayout) findViewById(R.id.bar_rl_back);
        backTitleText = (TextView) findViewById(R.id.bar_txt_back);
        backTitleText.setTypeface(typeface);
        titleText = (TextView) findViewById(R.id.bar_txt_title);
        titleText.setText(String.format("%s", getResources().getString(R.string.register_user)));
        titleText.setTypeface(typeface);

        // Must be assigned here, because loadProvinces sets its adapter afterwards.
        provinceSpinner  = (Spinner)this.findViewById(R.id.register_spn_ostan);
        backIconText = (TextView) findViewById(R.id.bar_img_back);
        backIconText.setTypeface(iconTypeface);
        titleIconText = (TextView) findViewById(R.id.bar_img_title);
        titleIconText.setTypeface(iconTypeface);
    }

    /**
     * Each close triggered in this class goes through here, including the ones after registration,
     * so every exit gets the push-left slide animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }


    /**
     * Depth-first walk that gives the app typeface to each com.rey.material TextView it finds;
     * containers are only descended into. Each recursive call has its own try, so an exception at
     * one child is swallowed there and its siblings are still visited.
     */
    public static void applyFontRecursively(Context context, View view) {
        try {

            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    applyFontRecursively(context, ((ViewGroup) view).getChildAt(i));
                }
            } else if (view instanceof com.rey.material.widget.TextView) {
                ((com.rey.material.widget.TextView) view).setTypeface(
                        AppPreferences.getAppTypeface(context));
            }
        } catch (Exception e) {
        }
    }
}
