/*
 * Lets a logged-in customer edit their profile through a form whose fields are defined by the
 * server. onCreate reads the stored login record from preferences and binds the views, then
 * loadFormFields fetches the field list and builds one input per field, filling each with the
 * stored value. Every input writes its current value into the shared formValues meta map, keyed by
 * field name. The button checks the visible fields against that map and posts it to the edit
 * endpoint; on success the returned record replaces the stored login record. Location fields ask
 * for the fine-location permission, open Act_Map for a result, and take coordinates back through
 * onActivityResult.
 */
package com.valreria.module_submitorder;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.valreria.module_submitorder.model.FormField;
import com.valreria.module_submitorder.model.OrderData;
import com.valreria.module_submitorder.util.SubmitOrderApi;
import com.valreria.setting.api.PostFormTask;
import com.valreria.setting.api.ProgressUrlTask;
import com.valreria.setting.coustom.LocaleHelper;
import com.valreria.setting.coustom.ToastHelper;
import com.valreria.setting.database.StateItem;
import com.valreria.setting.database.StatesStore;
import com.valreria.setting.dialog.AsyncProgressDialog;
import com.valreria.setting.pref.AppPreferences;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Field views are built at runtime from the server's form definition, so the layout holds only
 * containers. formValues is the single source for what gets submitted: field builders, text
 * watchers, choice dialogs and the map result all write into it, and the submit handler reads only
 * from it.
 */
public class Act_CoustomEdit extends AppCompatActivity {
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult to tell this
     * activity's location request from others.
     */
    private final int permissionRequestCode = 124;
    AppPreferences prefManager;
    Context appContext;
    /**
     * The permission result callback does not carry the field that asked for the map, so the field
     * is remembered here before the request and read back when the result arrives.
     */
    FormField pendingField;
    /**
     * Filled from the local states store before the form loads; used only as the choice list for
     * the billing_state field.
     */
    List<StateItem> dbItems = new ArrayList<>();
    /**
     * Stays empty until the server reply is parsed, so a click on the button before then validates
     * nothing and posts whatever meta formValues already holds.
     */
    List<FormField> formFields = new ArrayList<>();
    /**
     * Seeded by each add*Field method with the stored value, even for fields that are not shown,
     * so hidden fields are still posted unchanged.
     */
    OrderData formValues = new OrderData();
    /**
     * Location text boxes by field name, so onActivityResult can find the box to update from the
     * name_meta extra.
     */
    HashMap<String, EditText> editTexts = new HashMap<>();
    /**
     * Last known coordinates per location field; a null entry makes openMap start the map at 0,0.
     */
    HashMap<String, LatLng> locations = new HashMap<>();
    /**
     * Parsed from the pref_infologin2 JSON; the add*Field methods read every prefill value from
     * it.
     */
    OrderData loginInfo;
    ProgressView progressView;
    Button registerButton;
    LocaleHelper localeHelper;
    Typeface textTypeface, iconTypeface;
    LinearLayout mainLayout, backLayout;
    TextView backText, backIcon, titleText, titleIcon;
    ScrollView scrollView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // appContext is the localized context used for the strings in toasts and dialogs, so
        // messages follow the app's chosen language.
        localeHelper = new LocaleHelper(getBaseContext());
        appContext = localeHelper.createLocalizedContext();
        prefManager = new AppPreferences(getBaseContext());
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            final Window window = getWindow();
            // draw the status bar background with the configured color
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Preferences hold bare hex digits, so "#" is prefixed before Color.parseColor; the
            // second argument is the default passed to getString3.
            window.setStatusBarColor(Color.parseColor("#" + prefManager.getString3("COLOR_GENERAL_STATUSBAR_BG", "f53600")));
        }
        setContentView(R.layout.act_coustomregister);
        getWindow().getDecorView().setLayoutDirection(localeHelper.getLayoutDirection());
        // If the stored JSON cannot be parsed, loginInfo stays null and the exception is only
        // printed.
        try {
            loginInfo = new OrderData(new JSONObject(prefManager.getString3("pref_infologin2", "")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // bindViews must run before the other setup steps, because they all use the view fields it
        // assigns.
        bindViews();
        setupListeners();

        // The form request runs asynchronously, so the field views appear only after onCreate has
        // returned.
        loadFormFields();
        applyColors();
        mainLayout.setLayoutDirection(localeHelper.getLayoutDirection());
        mainLayout.setTextDirection(localeHelper.getTextDirection());
    }

    /**
     * Every color is read from preferences with a hex default and prefixed with "#"; the four
     * action-bar texts share one key, so they always match.
     */
    private void applyColors() {
        RelativeLayout actionBar = (RelativeLayout) findViewById(R.id.bar);
        actionBar.setBackgroundColor(Color.parseColor("#" + prefManager.getString3("COLOR_GENERAL_ACTIONBAR_BG", "f5363e")));
        RelativeLayout main = (RelativeLayout) findViewById(R.id.coustomregister_rlmain);
        main.setBackgroundColor(Color.parseColor("#" + prefManager.getString3("COLOR_GENERAL_MAIN_BG", "eeeeee")));
        backText.setTextColor(Color.parseColor("#" + prefManager.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        backIcon.setTextColor(Color.parseColor("#" + prefManager.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        titleText.setTextColor(Color.parseColor("#" + prefManager.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        titleIcon.setTextColor(Color.parseColor("#" + prefManager.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));

        registerButton.setBackgroundColor(Color.parseColor("#" + prefManager.getString3("COLOR_REGISTERBUTTON_BG", "1aac1a")));
        registerButton.setTextColor(Color.parseColor("#" + prefManager.getString3("COLOR_REGISTERBUTTON_TEXT", "ffffff")));
    }

    /**
     * The states are read first, so the billing_state dialog already has its items when the fields
     * are built; the store is opened and closed around the single read.
     */
    private void loadFormFields() {
        StatesStore store = new StatesStore(getBaseContext());
        store.open();
        dbItems = store.getStates("");
        store.close();
        // The field definitions come from the register-form URL, so editing uses the same field
        // list as registration.
        ProgressUrlTask pTask = new ProgressUrlTask(appContext, SubmitOrderApi.getRegisterFormUrl(this), false);
        pTask.setCallback(new ProgressUrlTask.ProgressUrlCallback() {
            // Only the two-argument callbacks below act for this task; the overloads that carry a
            // dialog are left empty.
            @Override
            public void onSuccess(String json, int taskId, AsyncProgressDialog getType) {
            }

            @Override
            public void onError(Exception ex, int taskId, AsyncProgressDialog getType) {
            }


            @Override
            public void onSuccess(String json, int taskId) {
                // Stops the spinner that bindViews started, whether or not the reply parses.
                progressView.stop();
                try {
                    // The reply must be an object holding a register_form array. On a parse error
                    // a toast is shown and formFields keeps its earlier value, which is the empty
                    // list on first load, so the loop below builds nothing.
                    JSONObject data = new JSONObject(json);
                    formFields = FormField.listFromJson(data.getJSONArray("register_form"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastHelper.makeToast(appContext, getResources().getString(R.string.internet_error) + "\n" + getResources().getString(R.string.server_error), ToastHelper.LENGTH_SHORT).show2();
                }

                // Fields are added to mainLayout in the order the server lists them.
                for (FormField f : formFields) {
                    // An exception while building one field is caught and ignored, so that field
                    // is left out and the loop moves on to the next one.
                    try {
                        // Login name, email and password are never shown here; the submit handler
                        // skips the same three names.
                        if (f.getName().trim().equals("user_login") || f.getName().trim().equals("user_email") || f.getName().trim().equals("user_pass")) {
                        } else {
                            // Dispatch on the field type string. radio_button, list and chack_box
                            // share addDropdownField, which picks the dialog by type at click
                            // time. Any other type gets no view and no entry in formValues.
                            if (f.getType().equals("text")) {
                                addTextField(f);
                            } else if (f.getType().equals("paragraph")) {
                                addMultilineField(f);
                            } else if (f.getType().equals("radio_button")) {
                                addDropdownField(f);
                            } else if (f.getType().equals("list")) {
                                addDropdownField(f);
                            } else if (f.getType().equals("chack_box")) {
                                addDropdownField(f);
                            } else if (f.getType().equals("map")) {
                                addLocationField(f);
                            }

                        }
                    } catch (Exception e) {
                    }
                }


                // Posted with a short delay so the scroll runs after the pass that adds the field
                // views, leaving the form at its top.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_UP);
                    }
                }, 100);

            }

            @Override
            public void onError(Exception ex, int taskId) {
                // A failed request shows a toast and builds no fields, so the form stays empty.
                progressView.stop();
                ToastHelper.makeToast(appContext, getResources().getString(R.string.internet_error) + "\n" + getResources().getString(R.string.no_plugin_installed), ToastHelper.LENGTH_SHORT).show2();
            }
        });

        pTask.start();
    }


    private void setupListeners() {
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Fields are checked in form order; the first one that fails shows a toast and
                // returns, and nothing is posted.
                for (final FormField f : formFields) {
                    // The value comes from formValues rather than the view, so it is the latest
                    // one written by a watcher, a dialog or the map result.
                    final String textString = getFieldValue(f.getName());
                    if (f.getName().trim().equals("user_login") || f.getName().trim().equals("user_email") || f.getName().trim().equals("user_pass")) {
                        continue;
                    }

                    // Only fields shown for editing are checked. Hidden fields skip the checks,
                    // but their seeded values are still posted.
                    if (f.getDisplayEdit().trim().equals("1")) {
                        // First and last name are copied to the billing keys on every click, so
                        // both pairs go out with the same values.
                        if (f.getName().trim().equals("first_name")) {
                            formValues.putMeta("billing_first_name", getFieldValue("first_name"));
                        }
                        if (f.getName().trim().equals("last_name")) {
                            formValues.putMeta("billing_last_name", getFieldValue("last_name"));
                        }
                        // A required field counts as missing only when its value is exactly empty;
                        // a value of spaces passes this check.
                        if (textString.equals("") && f.getRequired().trim().equals("1")) {
                            ToastHelper.makeToast(appContext, String.format("%s%s", f.getTitle(), " " + getResources().getString(R.string.fiald_value_frm)), ToastHelper.LENGTH_SHORT).show2();
                            return;
                        } else {
                            // The template's "#" is replaced with the field title. For example,
                            // with a template "# is invalid" and the title "Phone", the toast
                            // reads "Phone is invalid".
                            String erorrMgsa = getResources().getString(R.string.alarm_register_customer_invalid_meta);
                            if (f.getValidate().trim().equals(FormField.TYPE_EMAIL)) {
                                // An empty value skips the format check; only a non-empty value
                                // must pass isValidEmail or isValidPhone.
                                if (!textString.equals("") && !FormField.isValidEmail(textString)) {
                                    erorrMgsa = erorrMgsa.replace("#", f.getTitle());
                                    ToastHelper.makeToast(appContext, erorrMgsa, ToastHelper.LENGTH_SHORT).show2();
                                    return;
                                }
                            } else if (f.getValidate().trim().equals(FormField.TYPE_PHONE)) {
                                if (!textString.equals("") && !FormField.isValidPhone(textString)) {
                                    erorrMgsa = erorrMgsa.replace("#", f.getTitle());
                                    ToastHelper.makeToast(appContext, erorrMgsa, ToastHelper.LENGTH_SHORT).show2();
                                    return;
                                }
                            }
                        }
                    }
                }

                // Sends the customer id from the stored login record, the stored password
                // preference and the whole meta map, including the hidden fields' values.
                PostFormTask postFormTask = new PostFormTask(Act_CoustomEdit.this, SubmitOrderApi.getUserEditUrl(appContext), SubmitOrderApi.buildUserEditParams(String.valueOf(loginInfo.getCustomerId()), prefManager.getString3("pref_passlogin", ""), formValues.getMeta()), true);
                postFormTask.callback = new PostFormTask.PostCallback() {
                    @Override
                    public void onSuccess(String mgs, int taskid, AsyncProgressDialog getType) {
                        // The task passes in its progress dialog, so it is dismissed before the
                        // reply is handled.
                        getType.dismiss();
                        try {
                            // The reply must hold a result object with msg and status. The message
                            // is always shown. Only when status is true is the result object saved
                            // as the new login record, so the next visit fills the form with the
                            // updated values, and the screen then closes.
                            JSONObject object = new JSONObject(mgs).getJSONObject("result");
                            ToastHelper.makeToast(Act_CoustomEdit.this, object.getString("msg"), ToastHelper.LENGTH_SHORT).show2();
                            if (object.getBoolean("status")) {
                                prefManager.putString2("pref_infologin2", object.toString());
                                Act_CoustomEdit.this.onBackPressed();
                            }
                        } catch (Exception e) {
                            ToastHelper.makeToast(Act_CoustomEdit.this, getResources().getString(R.string.server_error), ToastHelper.LENGTH_SHORT).show2();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Exception ex, int taskid, AsyncProgressDialog getType) {
                        getType.dismiss();
                        ToastHelper.makeToast(Act_CoustomEdit.this, getResources().getString(R.string.ErrorConnection), ToastHelper.LENGTH_SHORT).show2();
                        ex.printStackTrace();
                    }

                    @Override
                    public void onSuccess(String mgs, int taskid) {
                    }

                    // This overload has no dialog to dismiss, so it only shows the toast.
                    @Override
                    public void onError(Exception ex, int taskid) {
                        ToastHelper.makeToast(Act_CoustomEdit.this, getResources().getString(R.string.ErrorConnection), ToastHelper.LENGTH_SHORT).show2();
                        ex.printStackTrace();
                    }
                };
                postFormTask.start();
            }
        });
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through onBackPressed so the closing slide animation is used here too.
                Act_CoustomEdit.this.onBackPressed();
            }
        });
    }

    /**
     * Reads from formValues, not from any view. A key that was never seeded gets whatever
     * OrderData.getValue returns for it.
     */
    private String getFieldValue(String id) {
        return (formValues.getValue(id));
    }

    private void bindViews() {
        textTypeface = AppPreferences.getAppTypeface(getBaseContext());
        // The icon font is loaded from assets; the back and title icons are text drawn in this
        // font, not images.
        iconTypeface = Typeface.createFromAsset(this.getAssets(), "font/fontawesome-webfont.ttf");

        progressView = (ProgressView) findViewById(R.id.coustomregister_pview);
        // The spinner runs until a callback in loadFormFields stops it.
        progressView.start();


        mainLayout = (LinearLayout) findViewById(R.id.coustomregister_lnmain);

        registerButton = (Button) findViewById(R.id.coustomregister_btn);
        registerButton.setTypeface(textTypeface);
        // The button and the title use the same string resource.
        registerButton.setText(String.format("%s", getResources().getString(R.string.popup_txt_editpfile)));


        backLayout = (LinearLayout) findViewById(R.id.bar_rl_back);
        backText = (TextView) findViewById(R.id.bar_txt_back);
        backText.setTypeface(textTypeface);
        titleText = (TextView) this.findViewById(R.id.bar_txt_title);
        titleText.setText(String.format("%s", getResources().getString(R.string.popup_txt_editpfile)));
        titleText.setTypeface(textTypeface);
        backIcon = (TextView) this.findViewById(R.id.bar_img_back);
        backIcon.setTypeface(iconTypeface);
        titleIcon = (TextView) this.findViewById(R.id.bar_img_title);
        titleIcon.setTypeface(iconTypeface);

        scrollView = (ScrollView) findViewById(R.id.scroll);


    }

    /**
     * The stored value is put into formValues before the display check, so a hidden field is still
     * posted with its current stored value and no view is added for it.
     */
    public void addTextField(final FormField f) {
        formValues.putMeta(f.getName(), loginInfo.getValue(f.getName()));
        if (f.getDisplayEdit().trim().equals("1")) {

            View fieldView = getLayoutInflater().inflate(R.layout.lay_edittext_singleline, null);
            fieldView.setTextDirection(localeHelper.getTextDirection());
            final TextInputLayout textInput = (TextInputLayout) fieldView.findViewById(R.id.inp);
            textInput.setTypeface(textTypeface);
            textInput.setHint(f.getTitle());
            final EditText edt = (EditText) fieldView.findViewById(R.id.edt);
            edt.setTypeface(textTypeface);

            TextView txtReq = (TextView) fieldView.findViewById(R.id.txtreq);
            if (f.getRequired().equals("1")) {
                txtReq.setVisibility(View.VISIBLE);
            } else {
                txtReq.setVisibility(View.GONE);
            }


            // The text is set before the watcher is attached, so this prefill does not go through
            // the watcher; formValues already has the same value from the first line.
            edt.setText(loginInfo.getValue(f.getName()));
            // The keyboard type comes from the field's validate string through FormField.typeCode.
            edt.setInputType(FormField.typeCode(f.getValidate()));
            edt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Every change replaces the field's entry with the full current text, so
                    // formValues always matches the box.
                    formValues.removeMeta(f.getName());
                    formValues.putMeta(f.getName(), charSequence.toString());
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            // An inactive field is shown but disabled; its stored value is still submitted.
            if (f.getActive().trim().equals("1")) {
                edt.setEnabled(true);
            } else {
                edt.setEnabled(false);
            }

            textInput.setTextDirection(localeHelper.getTextDirection());
            textInput.setLayoutDirection(localeHelper.getLayoutDirection());
            edt.setTextDirection(localeHelper.getTextDirection());
            edt.setLayoutDirection(localeHelper.getLayoutDirection());
            mainLayout.addView(fieldView);
        }
    }

    /**
     * Works like addTextField with the multi-line layout; the direction is also set on the root
     * view here.
     */
    public void addMultilineField(final FormField f) {
        formValues.putMeta(f.getName(), loginInfo.getValue(f.getName()));
        if (f.getDisplayEdit().trim().equals("1")) {

            View fieldView = getLayoutInflater().inflate(R.layout.lay_edittext_multiline, null);
            fieldView.setLayoutDirection(localeHelper.getLayoutDirection());
            fieldView.setTextDirection(localeHelper.getTextDirection());
            TextInputLayout textInput = (TextInputLayout) fieldView.findViewById(R.id.inp);
            textInput.setTypeface(textTypeface);
            textInput.setHint(f.getTitle());
            final EditText edt = (EditText) fieldView.findViewById(R.id.edt);
            edt.setTypeface(textTypeface);

            TextView txtReq = (TextView) fieldView.findViewById(R.id.txtreq);
            if (f.getRequired().equals("1")) {
                txtReq.setVisibility(View.VISIBLE);
            } else {
                txtReq.setVisibility(View.GONE);
            }


            edt.setText(loginInfo.getValue(f.getName()));
            edt.setInputType(FormField.typeCode(f.getValidate()));


            edt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    formValues.removeMeta(f.getName());
                    formValues.putMeta(f.getName(), charSequence.toString());
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            if (f.getActive().trim().equals("1")) {
                edt.setEnabled(true);
            } else {
                edt.setEnabled(false);

            }
            textInput.setTextDirection(localeHelper.getTextDirection());
            textInput.setLayoutDirection(localeHelper.getLayoutDirection());
            edt.setTextDirection(localeHelper.getTextDirection());
            edt.setLayoutDirection(localeHelper.getLayoutDirection());
            // adding the view to our view holder
            mainLayout.addView(fieldView);
        }
    }

    public void showSingleChoiceDialog(final FormField f, final View v) {
        // The options come from the field's values JSON, and the label's current text is passed in
        // as the preselected choice.
        StringDropdownFragment dialog = new StringDropdownFragment(this, f.getTitle(), appContext.getResources().getString(R.string.select), appContext.getResources().getString(R.string.laghv), FormField.stringListFromJson(f.getValues()), new StringDropdownFragment.StringDropdownListener() {
            @Override
            public void onConfirm(String result) {
                // An empty choice puts the title back as the placeholder label and stores "" for
                // the field.
                if (result.equals("")) {
                    ((TextView) v).setText(f.getTitle());
                } else {
                    ((TextView) v).setText(result);
                }
                formValues.removeMeta(f.getName());
                formValues.putMeta(f.getName(), result);
            }

            @Override
            public void onCancel() {

            }
        }, ((TextView) v).getText().toString());
        // The fragment tag is the label's current text.
        dialog.show(getFragmentManager(), "" + ((TextView) v).getText().toString());
    }

    public void showItemChoiceDialog(final FormField f, final View v) {
        // Choices are the locally stored states, and the state's name, not an object, is written
        // to the label and to formValues.
        ObjectDropdownFragment dialog = new ObjectDropdownFragment(this, f.getTitle(), appContext.getResources().getString(R.string.select), appContext.getResources().getString(R.string.laghv), dbItems, new ObjectDropdownFragment.ObjectDropdownListener() {
            @Override
            public void onConfirm(StateItem result) {
                ((TextView) v).setText(result.getName());
                formValues.removeMeta(f.getName());
                formValues.putMeta(f.getName(), result.getName());
            }

            @Override
            public void onCancel() {

            }
        }, ((TextView) v).getText().toString());
        dialog.show(getFragmentManager(), "" + ((TextView) v).getText().toString());
    }

    public void showMultiChoiceDialog(final FormField f, final View v) {
        // Offers the same values list as the single-choice dialog but allows several picks; the
        // label's text is passed in as the current selection.
        DropdownDialog dialog = new DropdownDialog(this, f.getTitle(), appContext.getResources().getString(R.string.select), appContext.getResources().getString(R.string.laghv), FormField.stringListFromJson(f.getValues()), new DropdownDialog.DropdownListener() {
            @Override
            public void onSelect(List<String> result) {
                // The picks are shown joined with commas and stored as a JSONArray. For example,
                // picks A and B give the label "A,B" and the meta ["A","B"]. No picks give the
                // "select" label and an empty array.
                String values = "";
                JSONArray rBodytems = new JSONArray();
                for (String r : result) {
                    values += r + ",";
                    rBodytems.put(r);
                }
                formValues.removeMeta(f.getName());
                if (values.length() > 0) {
                    // Drops the trailing comma that the loop adds after the last pick.
                    values = values.substring(0, values.length() - 1);
                    ((TextView) v).setText(values);

                } else {
                    ((TextView) v).setText(appContext.getResources().getString(R.string.select));

                }
                formValues.putMeta(f.getName(), rBodytems);
            }

            @Override
            public void onCancel() {

            }
        }, ((TextView) v).getText().toString());
        dialog.show(getFragmentManager(), null);
    }

    /**
     * The view and the seeded meta are created for every field, but the view is added to the form
     * only when the field is shown for editing.
     */
    public void addDropdownField(final FormField f) {
        View fieldView = getLayoutInflater().inflate(R.layout.lay_textview, null);
        TextView txt = (TextView) fieldView.findViewById(R.id.txt_value);
        // The drop-down arrow goes on the left for right-to-left layouts and on the right
        // otherwise, so it always sits at the end of the text.
        if (localeHelper.getLayoutDirection() == LocaleHelper.LAYOUT_DIRECTION_RTL) {
            txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_drop_down_black_24dp, 0, 0, 0);
        } else {
            txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_down_black_24dp, 0);
        }
        txt.setTypeface(textTypeface);
        txt.setTextColor(Color.BLACK);
        // The field travels on the view's tag, and the click handler reads it back from there.
        txt.setTag(f);
        txt.setTextDirection(localeHelper.getTextDirection());
        // An empty stored value shows the field title as a placeholder and seeds "" rather than
        // the blank text.
        if (loginInfo.getValue(f.getName()).trim().equals("")) {
            txt.setText(f.getTitle());
            formValues.putMeta(f.getName(), "");
        } else {
            txt.setText(loginInfo.getValue(f.getName()));
            formValues.putMeta(f.getName(), loginInfo.getValue(f.getName()));
        }
        if (f.getDisplayEdit().trim().equals("1")) {
            TextView txtReq = (TextView) fieldView.findViewById(R.id.txtreq);
            if (f.getRequired().equals("1")) {
                txtReq.setVisibility(View.VISIBLE);
            } else {
                txtReq.setVisibility(View.GONE);
            }
            if (f.getActive().trim().equals("1")) {
                txt.setEnabled(true);
            } else {
                txt.setEnabled(false);

            }
            txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This local f shadows the parameter but is read from the same tag, so it is
                    // the same field.
                    final FormField f = (FormField) v.getTag();

                    // chack_box opens the multi-choice dialog. radio_button and list open the
                    // states dialog for billing_state and the single-choice dialog otherwise. Any
                    // other type opens a dialog only for billing_state.
                    switch (f.getType()) {
                        case "chack_box":
                            showMultiChoiceDialog(f, v);
                            break;
                        case "radio_button":
                            if (f.getName().equals("billing_state")) {
                                showItemChoiceDialog(f, v);
                            } else {
                                showSingleChoiceDialog(f, v);
                            }
                            break;
                        case "list":
                            if (f.getName().equals("billing_state")) {
                                showItemChoiceDialog(f, v);
                            } else {
                                showSingleChoiceDialog(f, v);
                            }
                            break;
                        default:
                            if (f.getName().equals("billing_state")) {
                                showItemChoiceDialog(f, v);
                            }
                            break;
                    }

                }
            });
            mainLayout.addView(fieldView);
        }
    }

    /**
     * The text box is always disabled and shows an address derived from the stored coordinates;
     * the button beside it is the only way to change the value.
     */
    public void addLocationField(final FormField f) {

        View fieldView = getLayoutInflater().inflate(R.layout.lay_location, null);
        TextInputLayout textInput = (TextInputLayout) fieldView.findViewById(R.id.lay_location_inp_map);
        textInput.setTypeface(textTypeface);
        textInput.setHint(f.getTitle());
        EditText edt = (EditText) fieldView.findViewById(R.id.lay_location_edt_map);
        edt.setTypeface(textTypeface);

        edt.setEnabled(false);


        textInput.setTextDirection(localeHelper.getTextDirection());
        textInput.setLayoutDirection(localeHelper.getLayoutDirection());
        edt.setTextDirection(localeHelper.getTextDirection());
        edt.setLayoutDirection(localeHelper.getLayoutDirection());


        // The stored value is seeded as-is, or as "" when it is blank.
        if (loginInfo.getValue(f.getName()).trim().equals("")) {
            formValues.putMeta(f.getName(), "");
        } else {
            formValues.putMeta(f.getName(), loginInfo.getValue(f.getName()));
        }
        if (f.getDisplayEdit().trim().equals("1")) {
            TextView txtReq = (TextView) fieldView.findViewById(R.id.txtreq_map);
            if (f.getRequired().equals("1")) {
                txtReq.setVisibility(View.VISIBLE);
            } else {
                txtReq.setVisibility(View.GONE);
            }
            Button btn = (Button) fieldView.findViewById(R.id.lay_location_btn_map);
            btn.setTypeface(textTypeface);
            btn.setBackgroundColor(Color.parseColor("#" + prefManager.getString3("COLOR_GENERAL_ACTIONBAR_BG", "f5363e")));
            btn.setTextColor(Color.parseColor("#" + prefManager.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
            try {
                // The stored value is read as two comma-separated numbers. For example, "35.7 ,
                // 51.4" splits into "35.7 " and " 51.4", which trim to 35.7 and 51.4. A missing
                // part or a non-number lands in the catch and leaves a null location.
                String[] angleCoords = loginInfo.getValue(f.getName()).split(",");
                Double el = Double.valueOf(angleCoords[0].trim());
                Double az = Double.valueOf(angleCoords[1].trim());
                // The box shows the text that Act_Map.getAddressName returns for these
                // coordinates.
                edt.setText(Act_Map.getAddressName(this, el, az));
                locations.put(f.getName(), new LatLng(el, az));
            } catch (Exception e) {
                locations.put(f.getName(), null);
            }
            // Registered so onActivityResult can update this box when the map returns with this
            // field's name.
            editTexts.put(f.getName(), edt);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Remembered before the permission request, since onRequestPermissionsResult
                    // opens the map for pendingField.
                    pendingField = f;
                    requestLocationPermission(f);
                }
            });
            // An inactive location field hides its button, so its value cannot be changed.
            if (f.getActive().trim().equals("1")) {
                btn.setVisibility(View.VISIBLE);
            } else {
                btn.setVisibility(View.GONE);
            }
            mainLayout.addView(fieldView);

        }


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the activity begins finishing, so the slide animation applies to this exit.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2 is handled, and the request code is not checked. name_meta must name
        // a field registered in editTexts, and the value is written in the same "lat , lng" form
        // that addLocationField parses. For example, 35.7 and 51.4 give "35.7 , 51.4".
        if (resultCode == 2) {
            editTexts.get(data.getExtras().getString("name_meta")).setText(String.valueOf(data.getExtras().getString("name_street")));
            locations.put(data.getExtras().getString("name_meta"), new LatLng(Double.valueOf(data.getExtras().getDouble("lat")), Double.valueOf(data.getExtras().getDouble("lng"))));
            formValues.removeMeta(data.getExtras().getString("name_meta"));
            formValues.putMeta(data.getExtras().getString("name_meta"), String.format("%s , %s", String.valueOf(data.getExtras().getDouble("lat")), String.valueOf(data.getExtras().getDouble("lng"))));


        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // The fine-location entry starts as granted and is then overwritten by the returned
        // results. If that permission is absent from the returned arrays, the preset value stands
        // and the map opens.
        final Map<String, Integer> perms = new HashMap<String, Integer>();
        switch (requestCode) {

            case permissionRequestCode:
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);


                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);

                if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    openMap(pendingField);

                } else {
                    // Below API 23 a refusal is ignored silently; from API 23 up a long toast
                    // explains that the map needs the permission.
                    if (android.os.Build.VERSION.SDK_INT < 23) {
                        break;
                    } else {
                        ToastHelper.makeToast(getApplicationContext(), "Map cannot run without ACCESS_FINE_LOCATION" + "Permissions.\nRelaunch My App or allow permissions in Applications Settings", ToastHelper.LENGTH_LONG).show2();
                    }
                }
                break;


            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Below API 23 the map opens at once. Otherwise a missing permission is requested and the map
     * opens later from onRequestPermissionsResult using pendingField, or at once when the
     * permission is already held.
     */
    private void requestLocationPermission(FormField f) {


        if (android.os.Build.VERSION.SDK_INT < 23) {
            openMap(f);
        } else {
            List<String> permissionsNeeded = new ArrayList<String>();
            final List<String> permissionsList = new ArrayList<String>();


            if (!checkPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION))
                permissionsNeeded.add("ACCESS_FINE_LOCATION");


            if (permissionsList.size() > 0) {
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), permissionRequestCode);
            } else {
                openMap(f);
            }
        }


    }

    /**
     * Act_Map is started with request code 2 and the field name as name_meta, which comes back in
     * the result. Without known coordinates it starts at 0,0.
     */
    private void openMap(FormField f) {
        if (locations.get(f.getName()) != null) {
            startActivityForResult(new Intent(this, Act_Map.class)
                    .putExtra("lat", (double) locations.get(f.getName()).latitude)
                    .putExtra("lng", (double) locations.get(f.getName()).longitude)
                    .putExtra("name_meta", f.getName()), 2);
        } else {
            startActivityForResult(new Intent(this, Act_Map.class)
                    .putExtra("lat", Double.valueOf(0))
                    .putExtra("lng", Double.valueOf(0))
                    .putExtra("name_meta", f.getName()), 2);
        }
    }

    /**
     * Adds the permission to the list when it is not granted. It returns false only when the
     * permission is missing and no rationale should be shown; the caller looks only at the list's
     * size.
     */
    @TargetApi(23)
    private boolean checkPermission(List<String> permissionsList, String pesrmission) {
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(pesrmission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(pesrmission);

                if (!shouldShowRequestPermissionRationale(pesrmission))
                    return false;
            }
        }
        return true;
    }
}
