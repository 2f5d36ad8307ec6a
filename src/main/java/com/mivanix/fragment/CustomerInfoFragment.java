/*
 * Collects the customer's name, contact and address in a form, checks the fields, saves them as
 * JSON in preferences, and then either registers a new account or reports action code 1 to the
 * listener. onCreateView builds the localized context, preferences and settings, then runs
 * initViews, setListeners and applyColors, and sets reloadInfo. onResume fills the form through
 * loadSavedInfo only while reloadInfo is set. Coming back from the login screen with request code
 * 2 sets the flag again, so the form is refilled with the newly saved data. The state spinner
 * shows stateNames while submit reads the same position from states, so both lists must line up.
 */
package com.mivanix.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanix.Api.BaseApplication;
import com.mivanix.Api.CustomerAuthHelper;
import com.mivanix.WCommerce.Act_LoginCustomer;
import com.mivanix.aftab8.R;
import com.mivanix.adapter.SpinnerItemAdapter;
import com.valreria.module_submitorder.model.FormField;
import com.valreria.module_submitorder.model.OrderData;
import com.valreria.setting.api.ResponseParser;
import com.valreria.setting.listener.ItemActionListener;
import com.valreria.setting.config.AppSettings;
import com.valreria.setting.config.Address2;
import com.valreria.setting.config.FeatureFlags;
import com.valreria.setting.coustom.InviteService;
import com.valreria.setting.coustom.LocaleHelper;
import com.valreria.setting.coustom.ToastHelper;
import com.valreria.setting.database.StateItem;
import com.valreria.setting.database.StatesStore;
import com.valreria.setting.dialog.AsyncProgressDialog;
import com.valreria.setting.dialog.ReagentCodeDialog;
import com.valreria.setting.model.CartItem;
import com.valreria.setting.model.Customer;
import com.valreria.setting.pref.AppPreferences;
import com.rey.material.widget.CheckBox;
import com.rey.material.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Android rebuilds fragments through the no-argument constructor; the lint check for the
 * listener constructor is suppressed here and on that constructor.
 */
@SuppressLint("ValidFragment")
public class CustomerInfoFragment extends Fragment {
    /**
     * Set in onCreateView before any view lookup, and used again for the window token when the
     * keyboard is hidden on submit.
     */
    View rootView;
    Button registerButton;
    TextView accountText;
    EditText nameInput, familyInput, emailInput, telInput, addressInput, cityInput, postcodeInput,
            passwordInput,noteInput;
    CheckBox createAccountCheck;
    Spinner stateSpinner;
    TextInputLayout emailLayout;
    LinearLayout passwordLayout, checkboxLayout;
    /**
     * Gets onItemAction(1, null, null) when the form is finished; it stays null when the fragment
     * is built through the no-argument constructor.
     */
    public ItemActionListener listener;
    SpinnerItemAdapter stateAdapter;
    /**
     * Names shown in the spinner; on submit, a size of zero means the state is saved as an empty
     * string.
     */
    List<String> stateNames;
    /**
     * Read at the spinner's selected position on submit, so it must hold the same rows in the same
     * order as stateNames.
     */
    List<StateItem> states;
    /**
     * Cart items parsed from the saved buy JSON in loadSavedInfo; starts empty and keeps its old
     * value if that parse fails.
     */
    List<CartItem> buyList;
    JSONArray buyArray;
    Typeface font;
    AppSettings settingsJson;
    LocaleHelper displayHelper;
    Context context;
    AppPreferences prefs;
    /**
     * Built anew on each register click; its JSON is written to pref_shipingmeta once all checks
     * pass.
     */
    Address2 shippingMeta;
    /**
     * Raised in onCreateView and after the login screen returns; onResume lowers it before
     * loading, so the form is refilled only at those two points.
     */
    boolean reloadInfo;

    public CustomerInfoFragment() {
        // Leaves the listener null; the three lists are still created by the other constructor.
        this(null);
    }

    @SuppressLint("ValidFragment")
    public CustomerInfoFragment(ItemActionListener listener) {
        stateNames = new ArrayList<>();
        states = new ArrayList<>();
        buyList = new ArrayList<>();
        this.listener = listener;

    }


    /**
     * The order matters: context and prefs must exist before initViews, which reads a color from
     * prefs, and setListeners and applyColors need the views that initViews looks up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        // init frg_info xml
        rootView = inflater.inflate(R.layout.frg_info, container, false);
        displayHelper = new LocaleHelper(getActivity());
        // The localized context is used for prefs, toasts, the states database and the spinner
        // adapter.
        context = displayHelper.createLocalizedContext();
        prefs = new AppPreferences(context);
        // Settings come from a JSON string in preferences; its inviter section is read after a
        // successful registration.
        settingsJson = new AppSettings(prefs.getString3("pref_jsonsetting",""));

        rootView.setLayoutDirection(displayHelper.getLayoutDirection());
        initViews();
        setListeners();
        applyColors();
        reloadInfo = true;
        return rootView;
    }


    /**
     * Looks up every input, then gives each one, and each wrapping TextInputLayout, the app
     * typeface and the helper's text direction.
     */
    private void initViews() {
        font = AppPreferences.getAppTypeface(getActivity());

        registerButton = (Button) rootView.findViewById(R.id.frg_info_btn_register);

        registerButton.setTypeface(font);
        // The color is stored in preferences as hex digits with no leading '#', so one is added
        // before parsing; applyColors sets this same value again.
        registerButton.setBackgroundColor(Color.parseColor("#" + (prefs.getString3("COLOR_SUBTMIORDER_BG", "1aac1a"))));

        passwordLayout = (LinearLayout) rootView.findViewById(R.id.frg_info_ln_pas);
        checkboxLayout = (LinearLayout) rootView.findViewById(R.id.frg_info_ln_ch);
        TextInputLayout til = (TextInputLayout) rootView.findViewById(R.id.frg_info_input_name);
        til.setTypeface(font);

        til.setTextDirection(displayHelper.getTextDirection());

        nameInput = (EditText) rootView.findViewById(R.id.frg_info_edt_name);
        nameInput.setTypeface(font);
        // The name field gets focus first, since it is the first field that is checked.
        nameInput.requestFocus();

        nameInput.setTextDirection(displayHelper.getTextDirection());

        til = (TextInputLayout) rootView.findViewById(R.id.frg_info_input_family);
        til.setTypeface(font);

        til.setTextDirection(displayHelper.getTextDirection());

        familyInput = (EditText) rootView.findViewById(R.id.frg_info_edt_family);
        familyInput.setTypeface(font);
        familyInput.setTextDirection(displayHelper.getTextDirection());

        emailLayout = (TextInputLayout) rootView.findViewById(R.id.frg_info_input_email);
        emailLayout.setTypeface(font);
        emailLayout.setTextDirection(displayHelper.getTextDirection());

        emailInput = (EditText) rootView.findViewById(R.id.frg_info_edt_email);
        emailInput.setTypeface(font);
        emailInput.setTextDirection(displayHelper.getTextDirection());

        til = (TextInputLayout) rootView.findViewById(R.id.frg_info_input_tel);
        til.setTypeface(font);
        til.setTextDirection(displayHelper.getTextDirection());

        telInput = (EditText) rootView.findViewById(R.id.frg_info_edt_tel);
        telInput.setTypeface(font);
        telInput.setTextDirection(displayHelper.getTextDirection());

        til = (TextInputLayout) rootView.findViewById(R.id.frg_info_input_addres);
        til.setTypeface(font);
        til.setTextDirection(displayHelper.getTextDirection());

        addressInput = (EditText) rootView.findViewById(R.id.frg_info_edt_addres);
        addressInput.setTypeface(font);
        addressInput.setTextDirection(displayHelper.getTextDirection());

        til = (TextInputLayout) rootView.findViewById(R.id.frg_info_input_codeposti);
        til.setTypeface(font);
        til.setTextDirection(displayHelper.getTextDirection());

        postcodeInput = (EditText) rootView.findViewById(R.id.frg_info_edt_codeposti);
        postcodeInput.setTypeface(font);
        postcodeInput.setTextDirection(displayHelper.getTextDirection());

        til = (TextInputLayout) rootView.findViewById(R.id.frg_info_input_pass);
        til.setTypeface(font);
        til.setTextDirection(displayHelper.getTextDirection());

        passwordInput = (EditText) rootView.findViewById(R.id.frg_info_edt_pass);
        passwordInput.setTypeface(font);
        passwordInput.setTextDirection(displayHelper.getTextDirection());

        til = (TextInputLayout) rootView.findViewById(R.id.frg_info_input_des);
        til.setTypeface(font);
        til.setTextDirection(displayHelper.getTextDirection());

        noteInput = (EditText) rootView.findViewById(R.id.frg_info_edt_des);
        noteInput.setTypeface(font);
        noteInput.setTextDirection(displayHelper.getTextDirection());

        accountText = (TextView) rootView.findViewById(R.id.frg_info_txt_isaccount);
        accountText.setTypeface(font);

        accountText.setTextDirection(displayHelper.getTextDirection());

        createAccountCheck = (CheckBox) rootView.findViewById(R.id.frg_info_ch_create);
        createAccountCheck.setTypeface(font);
        createAccountCheck.setTextDirection(displayHelper.getTextDirection());

        // No adapter is set here; loadSavedInfo fills the spinner on the first resume.
        stateSpinner = (Spinner) rootView.findViewById(R.id.frg_info_spn_ostan);


        til = (TextInputLayout) rootView.findViewById(R.id.frg_info_input_layout_city);

        til.setTypeface(font);
        til.setTextDirection(displayHelper.getTextDirection());

        cityInput = (EditText) rootView.findViewById(R.id.frg_info_edt_city);
        cityInput.setTypeface(font);

        cityInput.setTextDirection(displayHelper.getTextDirection());




    }

    /**
     * Wires the submit button, the login link and the create-account checkbox.
     */
    private void setListeners() {

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard first, so any toast from the checks below can be seen.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);


                // Only the note and the fixed country code go in before the checks; the other
                // fields are added only after every check passes.
                shippingMeta = new Address2();
                shippingMeta.put("customer_note",noteInput.getText().toString());
                shippingMeta.put("country","IR");
                // The checks run in a fixed order, and only the first one that fails shows a
                // toast. For example, with an empty name and an empty city, only the name message
                // appears and nothing is saved.
                if (nameInput.getText().toString().equals("")) {
                    ToastHelper.makeToast(context,
                            getResources().getString(R.string.alarm_register_customer_name)
                            , ToastHelper.LENGTH_SHORT).show2();


                } else if (familyInput.getText().toString().equals("")) {
                    ToastHelper.makeToast(context,
                            getResources().getString(R.string.alarm_register_customer_family)
                            , ToastHelper.LENGTH_SHORT).show2();

                } else if (emailInput.getText().toString().equals("") && !prefs.getBoolean2("pref_islogin2", false)) {
                    ToastHelper.makeToast(context,
                            getResources().getString(R.string.alarm_register_customer_email)
                            , ToastHelper.LENGTH_SHORT).show2();


                } else if (!FormField.isValidEmail(emailInput.getText().toString()) && !prefs.getBoolean2("pref_islogin2", false)) {
                    // The '#' in the message template is replaced with the localized word for
                    // email.
                    String tempJadu = getResources().getString(R.string.alarm_register_customer_invalid_meta);
                    ToastHelper.makeToast(context,
                            tempJadu.replace("#", getResources().getString(R.string.email)), ToastHelper.LENGTH_SHORT).show2();


                } else if (telInput.getText().toString().equals("")) {
                    ToastHelper.makeToast(context,
                            getResources().getString(R.string.alarm_register_customer_tel)
                            , ToastHelper.LENGTH_SHORT).show2();


                } else if (addressInput.getText().toString().equals("")) {
                    ToastHelper.makeToast(context,
                            getResources().getString(R.string.alarm_register_customer_addres)
                            , ToastHelper.LENGTH_SHORT).show2();


                } else if (createAccountCheck.isChecked() && passwordInput.getText().toString().equals("")) {
                    ToastHelper.makeToast(context,
                            getResources().getString(R.string.alarm_register_customer_pas)
                            , ToastHelper.LENGTH_SHORT).show2();


                } else if (cityInput.getText().toString().equals("")) {
                    ToastHelper.makeToast(context,
                            getResources().getString(R.string.alarm_register_customer_city)
                            , ToastHelper.LENGTH_SHORT).show2();


                } else {
                    shippingMeta.put("first_name",nameInput.getText().toString());
                    shippingMeta.put("last_name",familyInput.getText().toString());
                    // judge State is hidden
                    if (stateNames.size() > 0) {
                        // The position comes from the spinner, which shows stateNames, but it
                        // indexes states; this works only while both lists came from the same
                        // store and line up.
                        shippingMeta.put("state",states.get(stateSpinner.getSelectedItemPosition()).getName());
                    } else shippingMeta.put("state","");


                    // An empty postcode is sent as "0". For example, "" becomes "0" and "1234"
                    // stays "1234".
                    String postcode = "";
                    if (!postcodeInput.getText().toString().equals(""))
                        postcode = postcodeInput.getText().toString();
                    else postcode = "0";

                    shippingMeta.put("city",cityInput.getText().toString());
                    shippingMeta.put("address_1",addressInput.getText().toString());
                    shippingMeta.put("postcode",postcode);
                    shippingMeta.put("email",emailInput.getText().toString());
                    shippingMeta.put("phone",telInput.getText().toString());

                    // Saved before the account branch, so the details stay stored even if
                    // registration later fails or returns a message.
                    prefs.putString2("pref_shipingmeta",shippingMeta.getJson().toString());

                    if (createAccountCheck.isChecked()) {
                        if (passwordInput.getText().toString().equals("")) {
                            ToastHelper.makeToast(context,
                                    getResources().getString(R.string.alarm_register_customer_pas)
                                    , ToastHelper.LENGTH_SHORT).show2();


                        } else {
                            // Registration runs through the helper, and its progress dialog is
                            // handed to each callback, which dismisses it.
                            CustomerAuthHelper authHelper = new CustomerAuthHelper(getActivity());
                            authHelper.setCallback(new CustomerAuthHelper.AuthCallback() {
                                @Override
                                public void onSuccess(Customer customer, AsyncProgressDialog prEditPass) {
                                    prEditPass.dismiss();
                                    ToastHelper.makeToast(context,
                                            getResources().getString(R.string.alarm_async_register_customer_create_register)
                                            , ToastHelper.LENGTH_SHORT).show2();

                                    // Stays false if the inviter section lacks the key, because
                                    // the JSONException is caught and only printed.
                                    Boolean isEnableAfterRegister = false;

                                    try {
                                        isEnableAfterRegister = settingsJson.getInviter().getBoolean("enable_after_register");
                                    } catch (JSONException ex) {
                                        ex.printStackTrace();
                                    }

                                    // The referral dialog appears only when both the settings flag
                                    // and the module's invite feature are on. The listener is then
                                    // called from the dialog's onComplete or onError; otherwise it
                                    // is called at once.
                                    if (isEnableAfterRegister && new FeatureFlags(BaseApplication.moduleJsonString).getUserInvite()) {
                                        new ReagentCodeDialog(getActivity(), new ReagentCodeDialog.ReagentCallback() {
                                            @Override
                                            public void onComplete() {
                                                listener.onItemAction(1, null, null);
                                            }

                                            @Override
                                            public void onError(Exception ex) {
                                                if (ex != null) {
                                                    ex.printStackTrace();
                                                }
                                                // حتی اگر خطا داد، اجازه بده ادامه دهد
                                                listener.onItemAction(1, null, null);
                                            }
                                        }).show();
                                    } else {
                                        listener.onItemAction(1, null, null);
                                    }

                                    // Sends the invite code separately from the dialog, whenever
                                    // the invite feature is on, using the new customer's id as a
                                    // string.
                                    if (new FeatureFlags(BaseApplication.moduleJsonString).getUserInvite()) {
                                        // send invite code
                                        new InviteService(context, new InviteService.InviteCallback() {
                                            @Override
                                            public void onSuccess() {
                                            }

                                            @Override
                                            public void onError(Exception ex) {
                                                if (ex != null) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                        }).submitInviteCode(String.valueOf(customer.getId()));
                                    }

                                }

                                @Override
                                public void onMessage(String message, AsyncProgressDialog prEditPass) {
                                    ToastHelper.makeToast(context, message, ToastHelper.LENGTH_SHORT).show2();
                                    prEditPass.dismiss();
                                }
                            });
                            // The values are read back from shippingMeta, so the postcode here is
                            // "0" when the field was empty and the state is "" when no states
                            // exist.
                            authHelper.register(shippingMeta.getEmail(), shippingMeta.getFirstName(), shippingMeta.getLastName(), passwordInput.getText().toString(), shippingMeta.getPhone(), shippingMeta.getAddress1(), shippingMeta.getCity(), shippingMeta.getState(), shippingMeta.getPostcode());
                        }
                    } else {
                        // Without account creation, the flow goes straight on once the details are
                        // saved.
                        listener.onItemAction(1, null, null);
                    }
                }

            }
        });

        accountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, Act_LoginCustomer.class);
                // Request code 2 is what onActivityResult checks before asking for a reload on the
                // next resume.
                startActivityForResult(i, 2);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);


            }
        });
        createAccountCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // INVISIBLE hides the password row but keeps its space in the layout, while the
                // logged-in case in loadSavedInfo uses GONE.
                if (isChecked) {
                    passwordLayout.setVisibility(View.VISIBLE);
                } else passwordLayout.setVisibility(View.INVISIBLE);
            }
        });


    }

    /**
     * Each color is stored as hex digits with no '#'; Color.parseColor throws
     * IllegalArgumentException if a stored value is not a valid color.
     */
    private void applyColors() {
        registerButton.setBackgroundColor(Color.parseColor("#" + (prefs.getString3("COLOR_SUBTMIORDER_BG", "1aac1a"))));
        registerButton.setTextColor(Color.parseColor("#" + (prefs.getString3("COLOR_SUBMITORDER_TEXT", "ffffff"))));
        accountText.setTextColor(Color.parseColor("#" + (prefs.getString3("COLOR_SUBMITORDER_ACCONT_TEXT", "f5363e"))));
    }

    /**
     * Fills the form from the saved login info, loads the cart JSON, fills the state spinner and
     * selects the saved state, then hides the account fields for a logged-in user.
     */
    private void loadSavedInfo() {
        OrderData _infoJson;
        try {
            // If the saved login info is not valid JSON, an empty OrderData is used instead, so
            // the fields are set from its values.
            _infoJson = new OrderData(new JSONObject(prefs.getString3("pref_infologin2","")));
        } catch (JSONException ex) {
            ex.printStackTrace();
            _infoJson = new OrderData();
        }
        try {
            // Both parses share one try block; if the array parse throws, buyList is not parsed
            // and keeps its earlier value.
            buyArray = new JSONArray(prefs.getString3("pref_jsonbuy","[]"));
            buyList = ResponseParser.parseStats(prefs.getString3("pref_jsonbuy", "null"));

        } catch (JSONException ex) {
            ex.printStackTrace();
        }



        nameInput.setText(_infoJson.getValue("first_name"));
        familyInput.setText(_infoJson.getValue("last_name"));
        addressInput.setText(_infoJson.getValue("address"));
        postcodeInput.setText(_infoJson.getValue("postcode"));
        emailInput.setText(_infoJson.getValue("email"));
        cityInput.setText(_infoJson.getValue("city"));
        telInput.setText(_infoJson.getValue("phone"));
        try {
            // The store is opened, queried three times with a condition string, and closed before
            // any view is changed.
            StatesStore statesStore = new StatesStore(context);
            statesStore.open();
            stateNames = statesStore.getStateNames("");
            states = statesStore.getStates("");
            // escape quotes of the saved state before putting it into the query
            String savedState = _infoJson.getValue("state");
            // Finds the saved state by name to learn its stored spelling, which the loop below
            // compares with the full list.
            List<StateItem> tempStates = statesStore.getStates("name like '"
                    + (savedState == null ? null : savedState.replace("'", "''")) + "'");
            statesStore.close();

            // With no states the spinner is hidden, and submit then saves an empty state.
            if (stateNames.size() == 0)
                stateSpinner.setVisibility(View.GONE);

            // Keeps the last index whose trimmed name matches, and falls back to 0. For example,
            // with states [A, B, C] and a saved match "B ", the position is 1; with no match it is
            // 0.
            String tempState = (tempStates.size() > 0) ? tempStates.get(0).getName() : "";
            int position = 0;
            for (int i = 0; i < states.size(); i++)
                position = (states.get(i).getName().trim().equals(tempState.trim())) ? i : position;


            stateAdapter = new SpinnerItemAdapter(context, R.layout.cell_spn, stateNames);
            stateSpinner.setAdapter(stateAdapter);
            stateSpinner.setSelection(position);

        } catch (Exception ex) {
            // fall back to the state names only
            StatesStore statesStore = new StatesStore(context);
            statesStore.open();
            stateNames = statesStore.getStateNames("");
            statesStore.close();

            if (stateNames.size() == 0) {
                // Returning here skips the logged-in adjustments below, so the account fields stay
                // visible.
                return;
            } else {
                stateAdapter = new SpinnerItemAdapter(context, R.layout.cell_spn, stateNames);
                stateSpinner.setAdapter(stateAdapter);
            }
        }
        // اگر کاربر قبلاً لاگین کرده باشد
        if (prefs.getBoolean2("pref_islogin2", false)) {
            // A logged-in user needs no new account or email, matching the submit checks that skip
            // email when pref_islogin2 is set.
            createAccountCheck.setVisibility(View.GONE);
            passwordLayout.setVisibility(View.GONE);
            accountText.setVisibility(View.GONE);
            emailInput.setVisibility(View.GONE);
            emailLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so the form reloads even when the user leaves the login
        // screen without logging in.
        if (requestCode == 2)
            reloadInfo = true;
    }

    @Override
    public void onResume() {
        // The saved info is loaded after the view is created and after returning from the login
        // screen, so other edits are kept. It runs before super.onResume().
        if (reloadInfo) {
            reloadInfo = false;
            loadSavedInfo();
        }
        super.onResume();
    }

}
