/*
 * Builds a customer registration form from a field list fetched from the server and posts the
 * entered values to a register endpoint. onCreate binds the views and starts the form request; on
 * success each field becomes a text, paragraph, select or location row, and formValues is seeded
 * with the field's default value. Each input's listener or dialog callback then overwrites that
 * field's key in formValues, and a location row goes through a permission request and Act_Map
 * before its coordinates are stored. Submit checks required and formatted fields, shows
 * VerifyCodeDialog when formResponse.isEnabled() returns 1, then posts the form. A successful
 * response stores login data in preferences and closes the screen.
 */
package com.valreria.module_submitorder;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import com.valreria.module_submitorder.model.SmsConfig;
import com.valreria.module_submitorder.util.SubmitOrderApi;
import com.valreria.setting.api.PostFormTask;
import com.valreria.setting.api.ProgressUrlTask;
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
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * formValues is the one store of what gets submitted: every add method writes a default into it,
 * every listener replaces the field's key, and submitRegister sends formValues.getMeta() as it
 * stands.
 */
public class Act_CoustomRegister extends AppCompatActivity  {
    LinearLayout mainLayout;
    Button submitButton;
    ScrollView scrollView;

    /**
     * textTypeface is used for form text and buttons; iconTypeface is loaded from the bundled font
     * asset and used only for the two icon TextViews in the bar.
     */
    Typeface textTypeface, iconTypeface;
    AppPreferences preferences;
    Context appContext;

    /**
     * Stays null until the form request parses successfully; the submit handler checks for null
     * and refuses to continue without it.
     */
    SmsConfig formResponse;
    /**
     * Built in onCreate from the stored "pref_jsonsetting" string; submitRegister reads its
     * inviter flag after a successful registration.
     */
    AppSettings jsonSettings;


    TextView backIcon, backText, titleIcon, titleText;
    LinearLayout backButton;

    /**
     * Started in bindViews and stopped in both two-argument callbacks of the form request, so it
     * spins while the form definition loads.
     */
    ProgressView progressView;

    // داده‌های فرم
    List<StateItem> states = new ArrayList<>();
    /**
     * Filled from the "register_form" array of the server response; the submit handler walks it in
     * the same order to validate values.
     */
    List<FormField> formFields = new ArrayList<>();

    // مقادیر ورودی کاربر
    OrderData  formValues = new OrderData();
    /**
     * Maps a location field's name to its disabled EditText, so onActivityResult can find where to
     * write the street text returned by the map screen.
     */
    HashMap<String, EditText> mapInputs = new HashMap<>();
    /**
     * Holds the last coordinates picked for each location field, starting as null; openMapActivity
     * uses them as the map's starting point.
     */
    HashMap<String, LatLng> mapLatLngs = new HashMap<>();
    /**
     * Remembers which location field asked for permission, because onRequestPermissionsResult
     * receives no field and needs one to open the map.
     */
    FormField selectedField;

    LocaleHelper directionHelper;
    /**
     * Request code shared by requestPermissions and the switch in onRequestPermissionsResult; both
     * must use this same value.
     */
    private final int locationRequestCode = 124;
    // ------------- onCreate -------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so the activity is not rebuilt by rotation while
        // dynamically added form views and formValues are in memory.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // directionHelper supplies the layout and text direction applied to every view the form
        // creates; appContext is the localized context used for toasts and dialog strings.
        directionHelper = new LocaleHelper(getBaseContext());
        appContext = directionHelper.createLocalizedContext();

        preferences = new AppPreferences(getBaseContext());
        // An empty string is the fallback when no setting has been stored; this object is only
        // read later, after registration succeeds.
        jsonSettings = new AppSettings(preferences.getString3("pref_jsonsetting", ""));

        // تنظیم استاتوس بار
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // setStatusBarColor only takes effect when the window draws system bar backgrounds, so
            // this flag must be added first; the color comes from preferences with a hex fallback.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#" + preferences.getString3("COLOR_GENERAL_STATUSBAR_BG", "f53600")));
        }

        // setContentView must run before bindViews, since every findViewById call there needs the
        // inflated layout.
        setContentView(R.layout.act_coustomregister);
        getWindow().getDecorView().setLayoutDirection(directionHelper.getLayoutDirection());

        // The order matters: bindViews assigns the views that loadFormFields callbacks and
        // applyColors use, and starts the progress view that the request callbacks stop.
        bindViews();
        bindListeners();
        loadFormFields();
        applyColors();
        mainLayout.setLayoutDirection(directionHelper.getLayoutDirection());
        mainLayout.setTextDirection(directionHelper.getTextDirection());
    }

    // ------------- اعمال رنگ‌ها -------------
    private void applyColors() {
        ((RelativeLayout) findViewById(R.id.bar))
                .setBackgroundColor(Color.parseColor("#" + preferences.getString3("COLOR_GENERAL_ACTIONBAR_BG", "f5363e")));
        ((RelativeLayout) findViewById(R.id.coustomregister_rlmain))
                .setBackgroundColor(Color.parseColor("#" + preferences.getString3("COLOR_GENERAL_MAIN_BG", "eeeeee")));

        // All four bar texts share one preference color, so the back and title labels and their
        // icons always match.
        backText.setTextColor(Color.parseColor("#" + preferences.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        backIcon.setTextColor(Color.parseColor("#" + preferences.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        titleText.setTextColor(Color.parseColor("#" + preferences.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        titleIcon.setTextColor(Color.parseColor("#" + preferences.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));

        submitButton.setBackgroundColor(Color.parseColor("#" + preferences.getString3("COLOR_REGISTERBUTTON_BG", "1aac1a")));
        submitButton.setTextColor(Color.parseColor("#" + preferences.getString3("COLOR_REGISTERBUTTON_TEXT", "ffffff")));
    }

    // ------------- بارگذاری فیلدهای فرم -------------
    private void loadFormFields() {
        // گرفتن استان‌ها از دیتابیس
        StatesStore statesStore = new StatesStore(getBaseContext());
        // The state list is read synchronously before the request starts, so it is ready by the
        // time a billing_state row can open showStateDialog.
        statesStore.open();
        states = statesStore.getStates("");
        statesStore.close();
        // The third argument is false here, while submitRegister passes true; the progress-dialog
        // callbacks stay empty and loading is shown by progressView instead.
        ProgressUrlTask request = new ProgressUrlTask(
                appContext, SubmitOrderApi.getRegisterFormUrl(this), false);
        request.setCallback(new ProgressUrlTask.ProgressUrlCallback() {
            // These variants that take a progress dialog are left empty; the form handling lives
            // in the two-argument callbacks below.
            @Override
            public void onSuccess(String result, int requestCode, AsyncProgressDialog dialog) {

            }

            @Override
            public void onError(Exception error, int requestCode, AsyncProgressDialog dialog) {

            }

            // Parses the form definition and builds the rows. If parsing fails, a toast is shown,
            // formFields keeps its earlier empty list so no rows are added, and formResponse stays
            // null, which later blocks submit.
            @Override
            public void onSuccess(String result, int requestCode) {
                progressView.stop();
                try {
                    JSONObject json = new JSONObject(result);
                    JSONArray formArray = json.getJSONArray("register_form");
                    formFields = FormField.listFromJson(formArray);
                    // Built from the whole response text, not only the form array, after the field
                    // list parsed; a JSONException thrown while reading the array skips this line.
                    formResponse = new SmsConfig(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastHelper.makeToast(appContext,
                            getResources().getString(R.string.internet_error) + "\n" +
                                    getResources().getString(R.string.server_error),
                            ToastHelper.LENGTH_SHORT).show2();
                }
                // برای هر فیلد، ویو مناسب آن اضافه می‌شود
                for (FormField field : formFields) {
                    // Each field is handled inside its own try, so an exception while building one
                    // field skips only that field and the loop moves on to the next.
                    try {
                        // billing_country never gets a view: a non-blank default is stored,
                        // otherwise "IR" is stored, so the key is always present when the form is
                        // posted.
                        if (field.getName().trim().equals("billing_country")) {
                            if(!field.getDefaultValue().trim().equals(""))
                                formValues.putMeta(field.getName(),field.getDefaultValue());
                            else
                                formValues.putMeta(field.getName(),"IR");
                        } else if (field.getName().trim().equals("billing_state")) {
                            // billing_state with a non-blank default is stored without a view;
                            // only when the default is blank does it get a select row, whatever
                            // its declared type.
                            if(!field.getDefaultValue().trim().equals(""))
                                formValues.putMeta(field.getName(),field.getDefaultValue());
                            else
                                addSelectField(field);
                        } else {
                            // A user_email field that is not shown on registration gets the
                            // placeholder "-1" and no view; the submit handler may replace that
                            // value later.
                            if (field.getName().trim().equals("user_email")) {
                                if (!field.getDisplayRegister().trim().equals("1")) {
                                    formValues.putMeta(field.getName(), "-1");
                                    continue;
                                }else
                                    addTextField(field);
                            }
                            else if (field.getType().equals("text")) {
                                addTextField(field);
                            } else if (field.getType().equals("paragraph")) {
                                addParagraphField(field);
                            } else if (field.getType().equals("radio_button")) {
                                addSelectField(field);
                            } else if (field.getType().equals("list")) {
                                addSelectField(field);
                            } else if (field.getType().equals("chack_box")) {
                                addSelectField(field);
                            } else if (field.getType().equals("map")) {
                                addMapField(field);
                            }
                        }
                    }
                    catch (Exception e){}
                }
                // Posted with a 100 ms delay so the scroll to the top runs after the newly added
                // rows have been laid out.
                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                scrollView.fullScroll(View.FOCUS_UP);
                            }
                        }, 100L);
            }
            @Override
            public void onError(Exception error, int requestCode) {
                // A failed request leaves formFields empty and formResponse null, so the form
                // stays blank and submit shows the server error.
                progressView.stop();
                ToastHelper.makeToast(appContext,
                        getResources().getString(R.string.internet_error) + "\n" +
                                getResources().getString(R.string.no_plugin_installed),
                        ToastHelper.LENGTH_SHORT).show2();
            }
        });
        request.start();
    }


    // ------------- دکمه ثبت‌نام -------------
    private void bindListeners() {
        // Validates fields in list order and stops at the first failure with a toast. Fields whose
        // display flag is not "1" are skipped, except for the hidden email rewrite at the top of
        // the loop.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (FormField field : formFields) {
                    // Read before the email rewrite below; for a hidden email field the value is
                    // not used, because the display check that follows skips it.
                    String value = getFieldValue(field.getName());
                    // When the email field is hidden with flag "0", it is filled as user_login
                    // followed by the normalized base_url preference, replacing the "-1"
                    // placeholder set during loading.
                    if (field.getName().trim().equals("user_email") && field.getDisplayRegister().trim().equals("0")) {
                        formValues.removeMeta(field.getName());
                        formValues.putMeta(field.getName(), getFieldValue("user_login") + FormField.normalizeUrlPrefix(preferences.getString3("base_url", "")));
                    }
                    if(!field.getDisplayRegister().trim().equals("1"))
                        continue;
                    // first_name and last_name are copied under billing_ keys as well, so the
                    // billing fields are posted even though they have no inputs of their own.
                    if (field.getName().trim().equals("first_name"))
                        formValues.putMeta("billing_first_name", getFieldValue("first_name"));
                    if (field.getName().trim().equals("last_name"))
                        formValues.putMeta("billing_last_name", getFieldValue("last_name"));

                    // An empty value on a required field stops submission; the toast joins the
                    // field title and a fixed message with a space.
                    if (value.equals("") && field.getRequired().trim().equals("1")) {


                        ToastHelper.makeToast(appContext, String.format("%s%s", field.getTitle(), " " +
                                getResources().getString(R.string.fiald_value_frm)), ToastHelper.LENGTH_SHORT).show2();
                        return;
                    }

                    // The message template's "#" is replaced with the field title in both format
                    // checks below.
                    String alarmMessage = getResources().getString(R.string.alarm_register_customer_invalid_meta);

                    // Email and phone formats are checked only for non-empty values, so an
                    // optional field left blank passes; at most one check applies, chosen by the
                    // validate type.
                    if (field.getValidate().trim().equals(FormField.TYPE_EMAIL) && !value.equals("") && !FormField.isValidEmail(value)) {
                        String message = alarmMessage.replace("#", field.getTitle());
                        ToastHelper.makeToast(appContext, message, ToastHelper.LENGTH_SHORT).show2();
                        return;
                    }
                    else  if (field.getValidate().trim().equals(FormField.TYPE_PHONE) && !value.equals("") && !FormField.isValidPhone(value)) {
                        String message = alarmMessage.replace("#", field.getTitle());
                        ToastHelper.makeToast(appContext, message, ToastHelper.LENGTH_SHORT).show2();
                        return;
                    }
                }

              // formResponse is null when the form definition never parsed, so nothing is
              // submitted without the server's configuration.
              if (formResponse == null) {
                  ToastHelper.makeToast(appContext,
                          getResources().getString(R.string.server_error), ToastHelper.LENGTH_SHORT).show2();
                  return;
              }
              // When isEnabled() returns 1, submission waits for VerifyCodeDialog, which is given
              // the current value of the field named by getFieldName(); submitRegister runs only
              // from onVerified.
              if(  formResponse.isEnabled()==1){
                  new VerifyCodeDialog(Act_CoustomRegister.this,
                          new VerifyCodeDialog.OnVerifiedListener() {
                              @Override
                              public void onVerified() {
                                  submitRegister();
                              }
                          }, formValues.getValue(formResponse.getFieldName())).show();
              }else
                  submitRegister();

            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Returns whatever formValues holds for the key, so a field never seeded by an add method
     * gives the value getValue returns for a missing key.
     */
    private String getFieldValue(String key) {
        return formValues.getValue(key);
    }

    // ------------- مقداردهی View ها -------------
    private void bindViews() {
        // Typefaces are loaded first because the views bound below are styled with them right
        // away.
        textTypeface = AppPreferences.getAppTypeface(getBaseContext());
        iconTypeface = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");

        progressView = (ProgressView) findViewById(R.id.coustomregister_pview);
        progressView.start();

        mainLayout = (LinearLayout) findViewById(R.id.coustomregister_lnmain);
        submitButton = (Button) findViewById(R.id.coustomregister_btn);
        submitButton.setTypeface(textTypeface);

        backButton = (LinearLayout) findViewById(R.id.bar_rl_back);
        backText = (TextView) findViewById(R.id.bar_txt_back);
        backText.setTypeface(textTypeface);

        titleText = (TextView) findViewById(R.id.bar_txt_title);
        // Wrapping in format with "%s" gives the same text as the resource string.
        titleText.setText(String.format("%s",getResources().getString(R.string.register_user)));
        titleText.setTypeface(textTypeface);

        backIcon = (TextView) findViewById(R.id.bar_img_back);
        backIcon.setTypeface(iconTypeface);

        titleIcon = (TextView) findViewById(R.id.bar_img_title);
        titleIcon.setTypeface(iconTypeface);

        scrollView=(ScrollView)findViewById(R.id.scroll);
    }

    // ------------- متدهای افزودن ویو های مختلف به فرم -------------

    // فیلد text (تک‌خطی)
    public void addTextField(final FormField field) {

        // The default is stored before the display check, so a field hidden on registration is
        // still posted with its default value.
        formValues.putMeta(field.getName(),field.getDefaultValue());
        if(!field.getDisplayRegister().trim().equals("1"))
            return;
        // Inflated with a null parent; mainLayout.addView at the end attaches it, after direction,
        // hint and listener are set.
        View formLayout = getLayoutInflater().inflate(R.layout.lay_edittext_singleline, null);
        // تنظیم جهت چپ به راست یا راست به چپ :
        formLayout.setLayoutDirection(directionHelper.getLayoutDirection());
        formLayout.setTextDirection(directionHelper.getTextDirection());
        TextInputLayout input = (TextInputLayout) formLayout.findViewById(R.id.inp);
        input.setTypeface(textTypeface);
        input.setHint(field.getTitle());

        EditText edittext = (EditText) formLayout.findViewById(R.id.edt);
        edittext.setTypeface(textTypeface);
        TextView requiredText = (TextView) formLayout.findViewById(R.id.txtreq);
        // The required marker is only a visual cue; the check itself happens in the submit
        // handler.
        if (field.getRequired().equals("1")) requiredText.setVisibility(View.VISIBLE);
        else requiredText.setVisibility(View.GONE);
        // The default text is set before the watcher is attached, so it does not fire the watcher;
        // formValues already holds the same default from the top of the method.
        edittext.setText(field.getDefaultValue());
        // The keyboard input type comes from the field's validate type through FormField.typeCode.
        edittext.setInputType(FormField.typeCode(field.getValidate()));
        edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i2, int i3) {}
            @Override
            public void onTextChanged(CharSequence s, int i, int i2, int i3) {
                // Each change replaces the stored value with the full current text, so formValues
                // always matches what the box shows.
                formValues.removeMeta(field.getName());
                formValues.putMeta(field.getName(),s.toString());

            }
            @Override
            public void afterTextChanged(Editable editable) {}
        });
        // An inactive field keeps its default in formValues but cannot be edited.
        if (field.getActive().trim().equals("1")) edittext.setEnabled(true);
        else edittext.setEnabled(false);
        input.setTextDirection(directionHelper.getTextDirection());
        input.setLayoutDirection(directionHelper.getLayoutDirection());
        edittext.setTextDirection(directionHelper.getTextDirection());
        edittext.setLayoutDirection(directionHelper.getLayoutDirection());

        mainLayout.addView(formLayout);
    }

    // فیلد paragraph (چند خطی)
    public void addParagraphField(final FormField field) {

        // Stored before the display check, like addTextField, so hidden paragraph fields are
        // posted with their default.
        formValues.putMeta(field.getName(),field.getDefaultValue());

        if(!field.getDisplayRegister().trim().equals("1"))
            return;

        // Same flow as addTextField, except the multi-line layout is inflated.
        View formLayout = getLayoutInflater().inflate(R.layout.lay_edittext_multiline, null);
        formLayout.setLayoutDirection(directionHelper.getLayoutDirection());
        formLayout.setTextDirection(directionHelper.getTextDirection());
        TextInputLayout input = (TextInputLayout) formLayout.findViewById(R.id.inp);
        input.setTypeface(textTypeface);
        input.setHint(field.getTitle());

        EditText edittext = (EditText) formLayout.findViewById(R.id.edt);
        edittext.setTypeface(textTypeface);
        TextView requiredText = (TextView) formLayout.findViewById(R.id.txtreq);
        if (field.getRequired().equals("1")) requiredText.setVisibility(View.VISIBLE);
        else requiredText.setVisibility(View.GONE);
        edittext.setText(field.getDefaultValue());
        edittext.setInputType(FormField.typeCode(field.getValidate()));
        edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i2, int i3) {}
            @Override
            public void onTextChanged(CharSequence s, int i, int i2, int i3) {
                formValues.removeMeta(field.getName());
                formValues.putMeta(field.getName(),s.toString());
            }
            @Override
            public void afterTextChanged(Editable editable) {}
        });

        if (field.getActive().trim().equals("1")) edittext.setEnabled(true);
        else edittext.setEnabled(false);

        input.setTextDirection(directionHelper.getTextDirection());
        input.setLayoutDirection(directionHelper.getLayoutDirection());
        edittext.setTextDirection(directionHelper.getTextDirection());
        edittext.setLayoutDirection(directionHelper.getLayoutDirection());
        mainLayout.addView(formLayout);
    }

    // فیلدهای لیست ساده
    public void showListDialog(final FormField field, final View view) {
        // Offers the options parsed from the field's values JSON and passes the row's current text
        // as the preselected entry.
        new StringDropdownFragment(
                this,
                field.getTitle(),
                appContext.getResources().getString(R.string.select),
                appContext.getResources().getString(R.string.laghv),
                FormField.stringListFromJson(field.getValues()),
                new StringDropdownFragment.StringDropdownListener() {
                    @Override
                    public void onConfirm(String selectedValue) {
                        // An empty selection resets the row to the field title and stores "",
                        // which the required check treats as missing.
                        if(selectedValue.equals(""))
                            ((TextView)view).setText(field.getTitle());
                        else
                            ((TextView)view).setText(selectedValue);
                        formValues.removeMeta(field.getName());
                        formValues.putMeta(field.getName(),selectedValue);

                    }
                    @Override
                    public void onCancel() {}
                },
                ((TextView)view).getText().toString()
        )
                .show(getFragmentManager(), null);
    }

    // فیلد انتخاب استان
    public void showStateDialog(final FormField field, final View view) {
        // Uses the states loaded from StatesStore in loadFormFields; the state's name is both
        // shown and stored.
        new ObjectDropdownFragment(
                Act_CoustomRegister.this,
                field.getTitle(),
                appContext.getResources().getString(R.string.select),
                appContext.getResources().getString(R.string.laghv),
                states,
                new ObjectDropdownFragment.ObjectDropdownListener() {
                    @Override
                    public void onConfirm(StateItem selectedState) {
                        ((TextView)view).setText(selectedState.getName());
                        formValues.removeMeta(field.getName());
                        formValues.putMeta(field.getName(),selectedState.getName());

                    }
                    @Override
                    public void onCancel() {}
                },
                ((TextView)view).getText().toString()
        )
                .show(getFragmentManager(), null);
    }

    // فیلد چک‌باکس (چندانتخابی)
    public void showCheckBoxDialog(final FormField field, final View view) {
        // Multi-choice picker over the same values list, with the row's current text passed as the
        // current selection.
        new DropdownDialog(
                Act_CoustomRegister.this,
                field.getTitle(),
                appContext.getResources().getString(R.string.select),
                appContext.getResources().getString(R.string.laghv),
                FormField.stringListFromJson(field.getValues()),
                new DropdownDialog.DropdownListener() {
                    @Override
                    public void onSelect(List<String> selectedItems) {
                        // Builds a comma-joined label and a JSONArray of the picks; choosing "a"
                        // and "b" gives the label "a,b" and stores ["a","b"].
                        String selectedString = "";
                        JSONArray jsonArray = new JSONArray();
                        for (String item : selectedItems) {
                            selectedString += item + ",";
                            jsonArray.put(item);
                        }
                        formValues.removeMeta(field.getName());
                        // The trailing comma is trimmed; with nothing picked the label falls back
                        // to the select string and an empty JSONArray is stored.
                        if (selectedString.length() > 0) {
                            selectedString = selectedString.substring(0, selectedString.length() - 1);
                            ((TextView)view).setText( selectedString);
                        } else {
                            ((TextView)view).setText(appContext.getResources().getString(R.string.select));
                        }
                        formValues.putMeta(field.getName(),jsonArray);
                    }

                    @Override
                    public void onCancel() {}
                },
                ((TextView)view).getText().toString()
        )
                .show(getFragmentManager(), null);
    }

    // فیلد انتخابی (lay_textview)
    public void addSelectField(final FormField field) {
        // Used for billing_state and for all list, radio and checkbox types; the row is a TextView
        // that opens a dialog instead of taking typed input.
        View formLayout = getLayoutInflater().inflate(R.layout.lay_textview, null);
        TextView valuesText = (TextView) formLayout.findViewById(R.id.txt_value);
        // The drop-down arrow goes on the left for right-to-left layouts and on the right
        // otherwise, so it sits at the trailing edge.
        if(directionHelper.getLayoutDirection()==LocaleHelper.LAYOUT_DIRECTION_RTL)
            valuesText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_drop_down_black_24dp, 0, 0, 0);
        else
            valuesText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_down_black_24dp, 0);

        valuesText.setTypeface(textTypeface);
        valuesText.setTextColor(Color.BLACK);
        // The field is stored as the view's tag and read back in the click listener to choose the
        // dialog.
        valuesText.setTag(field);
        valuesText.setTextDirection(directionHelper.getTextDirection());
        // A blank default shows the field title as a placeholder and stores "", so a required
        // select fails validation until something is picked.
        if (field.getDefaultValue().trim().equals("")) {
            valuesText.setText(field.getTitle());
            formValues.putMeta(field.getName(),"");
        } else {
            valuesText.setText(field.getDefaultValue());
            formValues.putMeta(field.getName(),field.getDefaultValue());
        }
            // The value is stored for every field, but the row is added and made clickable only
            // when the display flag is "1".
            if (field.getDisplayRegister().trim().equals("1")) {
                TextView requiredText = (TextView) formLayout.findViewById(R.id.txtreq);
                if (field.getRequired().equals("1")) requiredText.setVisibility(View.VISIBLE);
                else requiredText.setVisibility(View.GONE);
                if (field.getActive().trim().equals("1")) valuesText.setEnabled(true);
                else valuesText.setEnabled(false);
                valuesText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FormField fieldview = (FormField) view.getTag();
                        // billing_state opens the state dialog whatever its type; a billing_state
                        // row with a type outside these cases reaches the default branch, and
                        // other unmatched types do nothing.
                        switch (fieldview.getType()) {
                            case "list":
                            case "radio_button":
                                if (fieldview.getName().equals("billing_state"))
                                    showStateDialog(fieldview, view);
                                else
                                    showListDialog(fieldview,view);
                                break;
                            case "chack_box":
                                showCheckBoxDialog(fieldview,view);
                                break;
                            default:
                                if (fieldview.getName().equals("billing_state")) {
                                    showStateDialog(fieldview, view);
                                }
                        }
                    }
                });
                mainLayout.addView(formLayout);
            }
    }

    // فیلد لوکیشن
    public void addMapField(final FormField field) {

        // The row is always inflated and its value stored, but it is added to the form only when
        // the field is displayed.
        final View formLayout = getLayoutInflater().inflate(R.layout.lay_location, null);
        TextInputLayout input = (TextInputLayout) formLayout.findViewById(R.id.lay_location_inp_map);
        input.setTypeface(textTypeface);
        input.setHint(field.getTitle());

        EditText edit = (EditText) formLayout.findViewById(R.id.lay_location_edt_map);
        edit.setTypeface(textTypeface);
        // The text box is read-only; its text comes only from the map screen in onActivityResult.
        edit.setEnabled(false);


        input.setTextDirection(directionHelper.getTextDirection());
        input.setLayoutDirection(directionHelper.getLayoutDirection());
        edit.setTextDirection(directionHelper.getTextDirection());
        edit.setLayoutDirection(directionHelper.getLayoutDirection());

        // Stores the default, or "" when it is blank, so the key exists even before a location is
        // picked.
        if (field.getDefaultValue().trim().equals("")) {

            formValues.putMeta(field.getName(),"");
        } else {
            formValues.putMeta(field.getName(),field.getDefaultValue());
        }
        if (field.getDisplayRegister().trim().equals("1")) {
            TextView requiredText = (TextView) formLayout.findViewById(R.id.txtreq_map);
            if (field.getRequired().equals("1")) requiredText.setVisibility(View.VISIBLE);
            else requiredText.setVisibility(View.GONE);
            Button button = (Button) formLayout.findViewById(R.id.lay_location_btn_map);
            button.setTypeface(textTypeface);
            button.setBackgroundColor(Color.parseColor("#" + preferences.getString3("COLOR_GENERAL_ACTIONBAR_BG", "f5363e")));
            button.setTextColor(Color.parseColor("#" + preferences.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
            // Registration in both maps happens only for displayed fields, so the map button and
            // onActivityResult work only for fields added here.
            mapInputs.put(field.getName(), edit);
            mapLatLngs.put(field.getName(), null);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The field is kept in selectedField before the permission request, because
                    // the permission result callback has no other way to know which field asked.
                    selectedField = field;
                    requestLocationPermission(selectedField);
                }
            });
            // An inactive field hides the button, so the location cannot be changed and the stored
            // default stays.
            if (field.getActive().trim().equals("1")) button.setVisibility(View.VISIBLE);
            else button.setVisibility(View.GONE);
            mainLayout.addView(formLayout);
        }
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the push_left animation pair to the close; the post-registration paths also
        // close the screen through this method.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    // دریافت نتیجه انتخاب نقشه
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 2 is handled; the returned name_meta selects which field's
        // EditText, coordinates and stored value get updated.
        if (resultCode == 2) {
            mapInputs.get(data.getExtras().getString("name_meta")).setText(String.valueOf(data.getExtras().getString("name_street")));
            // The coordinates are remembered so the next openMapActivity for this field starts
            // from them.
            mapLatLngs.put(data.getExtras().getString("name_meta"), new LatLng(data.getExtras().getDouble("lat"), data.getExtras().getDouble("lng")));
            formValues.removeMeta(data.getExtras().getString("name_meta"));
            // Stored as "lat , lng" text; a result with lat 35.7 and lng 51.4 stores "35.7 ,
            // 51.4".
            formValues.putMeta(data.getExtras().getString("name_meta"),String.format("%s , %s",
                    String.valueOf(data.getExtras().getDouble("lat")),
                    String.valueOf(data.getExtras().getDouble("lng"))));
        }
    }

    // ارسال فرم ثبت نام به سرور
    public void submitRegister() {

        // Sends the whole meta collection from formValues as form parameters; the true flag
        // matches the progress-dialog callbacks used below.
        PostFormTask postFormAsyncTask = new PostFormTask(this, SubmitOrderApi.getRegisterUrl(this),
                SubmitOrderApi.toParamList(formValues.getMeta()), true);
        postFormAsyncTask.callback = new PostFormTask.PostCallback() {
            @Override
            public void onSuccess(String result, int requestCode, AsyncProgressDialog progressDialog) {
                // The dialog is dismissed first, so it closes whether parsing below succeeds or
                // throws.
                progressDialog.dismiss();
                try {
                    JSONObject j = new JSONObject(result);
                    JSONObject json = j.getJSONObject("result");
                    // On status true the response object and the submitted login and password are
                    // saved, marking the user as logged in; the server's msg is toasted in both
                    // cases.
                    if (json.getBoolean("status")) {
                        preferences.putString2("pref_infologin2", json.toString());
                        preferences.putBoolean2("pref_islogin2", true);
                        preferences.putString2("pref_passlogin", formValues.getMeta().getString("user_pass"));
                        preferences.putString2("pref_userlogin", formValues.getMeta().getString("user_login"));

                        Boolean enableInviteAfterRegister = false;
                        try {
                            // If the inviter setting is missing or unreadable the flag stays false
                            // and the screen closes without the invite dialog.
                            enableInviteAfterRegister = jsonSettings.getInviter().getBoolean("enable_after_register");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The result code is set before any close call, so the calling screen
                        // receives it on every successful path.
                        setResult(9002);
                        // The invite dialog needs both the setting flag and the user-invite
                        // feature flag; its completion and error callbacks both close the screen.
                        if (enableInviteAfterRegister &&
                                new FeatureFlags(preferences.getString3("json_module","")).getUserInvite()) {
                            new ReagentCodeDialog(Act_CoustomRegister.this, new ReagentCodeDialog.ReagentCallback() {
                                @Override
                                public void onComplete() {
                                    onBackPressed();
                                }
                                @Override
                                public void onError(Exception e) {
                                    if (e != null) e.printStackTrace();
                                    onBackPressed();
                                }
                            }).show();
                        }else
                            onBackPressed();

                        /**
                         * ارسال کد معرف برای کاربر ثبت شده
                         */
                        Customer customer = Customer.fromJson(json.toString());
                        // Runs after the close is requested and depends only on the feature flag;
                        // the customer id parsed from the response is sent with the invite code.
                        if (new FeatureFlags(preferences.getString3("json_module","")).getUserInvite()) {
                            InviteService inviteService = new InviteService(Act_CoustomRegister.this, new InviteService.InviteCallback() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onError(Exception e) {
                                    if (e != null) e.printStackTrace();
                                }
                            });
                            inviteService.submitInviteCode(String.valueOf(customer.getId()));
                        }
                    }
                    ToastHelper.makeToast(Act_CoustomRegister.this, json.getString("msg"), ToastHelper.LENGTH_SHORT).show2();
                } catch (Exception e) {
                    ToastHelper.makeToast(Act_CoustomRegister.this,
                            getResources().getString(R.string.server_error), ToastHelper.LENGTH_SHORT).show2();
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Exception e, int requestCode, AsyncProgressDialog progressDialog) {
                progressDialog.dismiss();
                ToastHelper.makeToast(Act_CoustomRegister.this,
                        getResources().getString(R.string.ErrorConnection), ToastHelper.LENGTH_SHORT).show2();
                e.printStackTrace();
            }

            // The two-argument success callback is left empty; success handling is done by the
            // progress-dialog variant above.
            @Override
            public void onSuccess(String result, int requestCode) {

            }

            @Override
            public void onError(Exception e, int requestCode) {
                ToastHelper.makeToast(Act_CoustomRegister.this,
                        getResources().getString(R.string.ErrorConnection), ToastHelper.LENGTH_SHORT).show2();
                e.printStackTrace();
            }
        };
        postFormAsyncTask.start();
    }

    // دسترسی لوکیشن
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only this activity's location request code is handled; other codes go to the superclass.
        switch (requestCode) {
            case locationRequestCode:
                Map<String, Integer> perms = new HashMap<>();
                // Fine location is preset to 0, the granted value, so if the result arrays do not
                // include it the map still opens.
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, 0);
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }
                // A granted result opens the map for the field saved in selectedField; a denial on
                // M and later only shows a long toast.
                if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == 0) {
                    openMapActivity(selectedField);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ToastHelper.makeToast(getApplicationContext(),
                            "Map cannot run without ACCESS_FINE_LOCATIONPermissions.\n" +
                                    "Relaunch My App or allow permissions in Applications Settings",
                            ToastHelper.LENGTH_LONG).show2();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Before M, permissions are granted at install time, so the map opens directly.
     */
    private void requestLocationPermission(FormField field) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            List<String> permissionsNeeded = new ArrayList<String>();
            List<String> permissionsList = new ArrayList<String>();
            // checkPermission adds the permission to permissionsList when it is not granted; the
            // list size, not the return value, decides whether to request or open the map.
            if (!checkPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION))
                permissionsNeeded.add("ACCESS_FINE_LOCATION");
            if (permissionsList.size() > 0) {
                String[] perms = permissionsList.toArray(new String[permissionsList.size()]);
                requestPermissions(perms, locationRequestCode);
            } else
                openMapActivity(field);
        } else
            openMapActivity(field);
    }

    private void openMapActivity(FormField field) {
        // Starts the map at the field's last picked coordinates, or at 0.0, 0.0 when none were
        // picked yet; request code 2 and name_meta let onActivityResult route the result back.
        if (mapLatLngs.get(field.getName()) != null)
            startActivityForResult(new Intent(this, Act_Map.class)
                    .putExtra("lat", mapLatLngs.get(field.getName()).latitude)
                    .putExtra("lng", mapLatLngs.get(field.getName()).longitude)
                    .putExtra("name_meta", field.getName()), 2);
        else
            startActivityForResult(new Intent(this, Act_Map.class)
                    .putExtra("lat", Double.valueOf(0.0))
                    .putExtra("lng", Double.valueOf(0.0))
                    .putExtra("name_meta", field.getName()), 2);
    }

    /**
     * Adds the permission to the list when it is not granted. Returns false only when it is not
     * granted and no rationale should be shown; otherwise true.
     */
    private boolean checkPermission(List<String> permissionsList, String permission) {
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(permission) != 0) {
                permissionsList.add(permission);
                if (!shouldShowRequestPermissionRationale(permission))
                    return false;
            }
        }
        return true;
    }
}
