/*
 * Logs a customer in by one of three routes: a typed user name and password, Google sign-in, or a
 * sign-up screen that comes back already logged in. The module flag getProfRegister switches the
 * login request, the forgot-password request and the sign-up screen between the custom sign-up
 * module's endpoints and the standard ones. Typed logins without that flag and Google sign-ins
 * both go through login(), where CustomerAuthHelper sends the request. The Google route first
 * turns the account into a user name and password through GoogleLoginTask. Every success path ends
 * in loggedIn().
 */
package com.mivanix.WCommerce;

import android.content.Context;
import android.content.Intent;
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

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.mivanix.Api.BaseApplication;
import com.mivanix.Api.CustomerAuthHelper;
import com.mivanix.account.GoogleLoginTask;
import com.mivanix.aftab8.R;
import com.mivanix.custom.ForgotPasswordDialog;
import com.valreria.module_submitorder.Act_CoustomRegister;
import com.valreria.module_submitorder.model.SmsConfig;
import com.valreria.module_submitorder.util.SubmitOrderApi;
import com.valreria.setting.api.PostFormTask;
import com.valreria.setting.api.ProgressUrlTask;
import com.valreria.setting.api.RequestBuilder;
import com.valreria.setting.config.AppSettings;
import com.valreria.setting.config.FeatureFlags;
import com.valreria.setting.coustom.LocaleHelper;
import com.valreria.setting.coustom.ToastHelper;
import com.valreria.setting.dialog.AsyncProgressDialog;
import com.valreria.setting.font.FontHelper;
import com.valreria.setting.model.Customer;
import com.valreria.setting.pref.AppPreferences;

import org.json.JSONObject;

/**
 * Login form. A successful login, Google sign-in or sign-up stores the account and returns result
 * code 3, which the basket and the order form wait for.
 */
public class Act_LoginCustomer extends AppCompatActivity {
    /**
     * Request codes that onActivityResult uses to tell a sign-up result from a Google sign-in
     * result.
     */
    static final int REQUEST_REGISTER = 1;
    static final int REQUEST_GOOGLE = 2;
    AppPreferences settings;
    /**
     * Settings parsed from pref_jsonsetting; only the Google client id is read from them here.
     */
    AppSettings jsonSettings;
    /**
     * Module flags parsed from BaseApplication.moduleJsonString; getProfRegister and
     * getGoogleLogin choose the request paths and whether the Google button shows.
     */
    FeatureFlags flags;
    LocaleHelper localeHelper;
    Context context;
    EditText userInput, passwordInput;
    Button loginButton, googleButton;
    TextView forgetText, registerText, titleText, backText, backIcon;
    LinearLayout backLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        localeHelper = new LocaleHelper(getBaseContext());
        context = localeHelper.createLocalizedContext();
        settings = new AppPreferences(context);
        jsonSettings = new AppSettings(settings.getString3("pref_jsonsetting", ""));
        flags = new FeatureFlags(BaseApplication.moduleJsonString);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_STATUSBAR_BG", "f53600")));
        }
        setContentView(R.layout.act_logincustomer);
        getWindow().getDecorView().setLayoutDirection(localeHelper.getLayoutDirection());
        // bindViews must run before setListeners and applyColors, which use the fields it assigns.
        bindViews();
        setListeners();
        applyColors();
    }

    private void bindViews() {
        Typeface typeface = AppPreferences.getAppTypeface(context);
        Typeface iconTypeface = FontHelper.getIconTypeface(context);
        backLayout = (LinearLayout) findViewById(R.id.bar_rl_back);
        backText = (TextView) findViewById(R.id.bar_txt_back);
        backIcon = (TextView) findViewById(R.id.bar_img_back);
        backIcon.setTypeface(iconTypeface);
        titleText = (TextView) findViewById(R.id.bar_txt_title);
        titleText.setText(getResources().getString(R.string.login_user));
        userInput = (EditText) findViewById(R.id.login_edt_user);
        passwordInput = (EditText) findViewById(R.id.login_edt_pas);
        loginButton = (Button) findViewById(R.id.login_btn_login);
        googleButton = (Button) findViewById(R.id.login_btn_google);
        forgetText = (TextView) findViewById(R.id.login_txt_forget);
        registerText = (TextView) findViewById(R.id.login_txt_register);
        // EditText and Button extend TextView, so one loop sets font and direction on all eight
        // views.
        for (TextView v : new TextView[]{backText, titleText, userInput, passwordInput, loginButton, googleButton, forgetText, registerText}) {
            v.setTypeface(typeface);
            v.setTextDirection(localeHelper.getTextDirection());
        }
        // The custom sign-up form names its own login field, e.g. a mobile number.
        if (flags.getProfRegister()) {
            // Parsed from the stored pref_register_frm value.
            SmsConfig smsConfig = new SmsConfig(settings.getString3("pref_register_frm", ""));
            userInput.setHint(smsConfig.getLoginTitle(context));
            userInput.setInputType(smsConfig.getLoginFieldType());
        }
        // GONE rather than INVISIBLE, so without the Google flag the button takes no space.
        googleButton.setVisibility(flags.getGoogleLogin() ? View.VISIBLE : View.GONE);
    }

    private void applyColors() {
        ((RelativeLayout) findViewById(R.id.bar)).setBackgroundColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_BG", "f5363e")));
        ((RelativeLayout) findViewById(R.id.act_logincustomer)).setBackgroundColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_MAIN_BG", "eeeeee")));
        int barText = Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff"));
        backText.setTextColor(barText);
        backIcon.setTextColor(barText);
        titleText.setTextColor(barText);
        loginButton.setBackgroundColor(Color.parseColor("#" + settings.getString3("COLOR_REGISTERBUTTON_BG", "1aac1a")));
        loginButton.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_REGISTERBUTTON_TEXT", "ffffff")));
        // Both links take the COLOR_FORGETBUTTON_BG value as their text colour.
        forgetText.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_FORGETBUTTON_BG", "1aac1a")));
        registerText.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_FORGETBUTTON_BG", "1aac1a")));
    }

    private void setListeners() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the user name is trimmed; the password is sent exactly as typed, spaces
                // included.
                String user = userInput.getText().toString().trim();
                String password = passwordInput.getText().toString();
                // An empty field stops with a toast. Otherwise the module flag picks the custom
                // form login or login() with no Google account.
                if (user.equals("")) {
                    showMessage(getResources().getString(R.string.screens_alarm_user));
                } else if (password.equals("")) {
                    showMessage(getResources().getString(R.string.alarm_register_customer_pas));
                } else if (flags.getProfRegister()) {
                    loginWithForm(user, password);
                } else {
                    login(user, password, null);
                }
            }
        });
        forgetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After an empty entry the dialog stays open; only sendForgetPassword dismisses
                // it, and only on success.
                new ForgotPasswordDialog(Act_LoginCustomer.this, new ForgotPasswordDialog.ForgotPasswordDialogCallback() {
                    @Override
                    public void onSubmit(String user, ForgotPasswordDialog dialog) {
                        if (user.trim().equals(""))
                            showMessage(getResources().getString(R.string.screens_alarm_user));
                        else
                            sendForgetPassword(user.trim(), dialog);
                    }
                }).show();
            }
        });
        registerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sign-up screen follows the same module flag as the login request, and either
                // one reports back under REQUEST_REGISTER.
                Class<?> register = flags.getProfRegister() ? Act_CoustomRegister.class : Act_RegisterCustomer.class;
                startActivityForResult(new Intent(Act_LoginCustomer.this, register), REQUEST_REGISTER);
            }
        });
        googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests an ID token for the client id stored under woo2app_googleloginkey, or
                // for the literal default when that setting is absent, plus the e-mail; the result
                // arrives under REQUEST_GOOGLE.
                startActivityForResult(GoogleSignIn.getClient(Act_LoginCustomer.this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(jsonSettings.getStringSetting("woo2app_googleloginkey", "YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com"))
                        .requestEmail().build()).getSignInIntent(), REQUEST_GOOGLE);
            }
        });
    }

    /** Login through the custom sign-up module, which answers with the customer and its form fields. */
    void loginWithForm(final String user, final String password) {
        // Posts the user and password to the sign-up module's login endpoint, whose answer wraps
        // everything in a "result" object.
        PostFormTask task = new PostFormTask(this, SubmitOrderApi.getLoginRegisterFormUrl(context), SubmitOrderApi.buildLoginParams(user, password), true);
        task.callback = new PostFormTask.PostCallback() {
            @Override
            public void onSuccess(String result, int tag, AsyncProgressDialog progress) {
                progress.dismiss();
                try {
                    // A "status" of true stores the whole result object as the account record,
                    // together with the login flag and both credentials; false shows the module's
                    // own "msg". An answer without these fields goes to the catch.
                    JSONObject json = new JSONObject(result).getJSONObject("result");
                    if (json.getBoolean("status")) {
                        settings.putString2("pref_infologin2", json.toString());
                        settings.putBoolean2("pref_islogin2", true);
                        // The typed credentials are kept because the change-password and profile
                        // screens send pref_userlogin and pref_passlogin in their requests.
                        settings.putString2("pref_userlogin", user);
                        settings.putString2("pref_passlogin", password);
                        loggedIn();
                    } else {
                        showMessage(json.getString("msg"));
                    }
                } catch (Exception e) {
                    showMessage(getResources().getString(R.string.server_error));
                }
            }

            @Override
            public void onError(Exception e, int tag, AsyncProgressDialog progress) {
                // A failed request shows the offline message and leaves the form filled.
                progress.dismiss();
                showMessage(getResources().getString(R.string.offline_mode));
            }

            // Only the overloads carrying the progress dialog are used on this screen.
            @Override
            public void onSuccess(String result, int tag) {
            }

            @Override
            public void onError(Exception e, int tag) {
            }
        };
        task.start();
    }

    void sendForgetPassword(String user, final ForgotPasswordDialog dialog) {
        // Captured once so the callback parses the answer format of the endpoint actually called.
        final boolean form = flags.getProfRegister();
        String url = form ? SubmitOrderApi.getGeneratePasswordUrl(context, user) : RequestBuilder.getForgetPasswordUrl(context, user);
        ProgressUrlTask task = new ProgressUrlTask(this, url, true);
        task.callback = new ProgressUrlTask.ProgressUrlCallback() {
            @Override
            public void onSuccess(String result, int tag, AsyncProgressDialog progress) {
                progress.dismiss();
                try {
                    // The module answer's "msg" is shown in both outcomes, but the dialog closes
                    // only when "status" is true, which leaves it open for another try.
                    if (form) {
                        JSONObject json = new JSONObject(result).getJSONObject("result");
                        showMessage(json.getString("msg"));
                        if (json.getBoolean("status")) dialog.dismiss();
                    } else {
                        // On the standard endpoint, 1 means sent and -2 an unknown user; other
                        // codes and unreadable answers give the server message.
                        int error = new JSONObject(result).getInt("error");
                        if (error == 1) {
                            showMessage(getResources().getString(R.string.screens_forget_sent));
                            dialog.dismiss();
                        } else if (error == -2) {
                            showMessage(getResources().getString(R.string.alarm_async_LoginCustomer_ivalid_user));
                        } else {
                            showMessage(getResources().getString(R.string.server_error));
                        }
                    }
                } catch (Exception e) {
                    showMessage(getResources().getString(R.string.server_error));
                }
            }

            @Override
            public void onError(Exception e, int tag, AsyncProgressDialog progress) {
                progress.dismiss();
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both sign-up screens log the new customer in and return 9002.
        if (requestCode == REQUEST_REGISTER && resultCode == 9002) {
            // Any other sign-up result code, such as a cancel, skips this branch and leaves the
            // login screen open.
            loggedIn();
        } else if (requestCode == REQUEST_GOOGLE) {
            // getResult throws ApiException when sign-in failed or was cancelled, and that lands
            // in the catch with the server message.
            try {
                GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
                // GoogleLoginTask is given the account and reports through one of two callbacks:
                // onDone with text that is shown as it is, and onDoneWithAccount with a JSON
                // answer parsed below.
                new GoogleLoginTask(this, account, true, new GoogleLoginTask.Listener() {
                    @Override
                    public void onDone(String result, AsyncProgressDialog dialog) {
                        dialog.dismiss();
                        showMessage(result);
                    }

                    @Override
                    public void onDoneWithAccount(String result, AsyncProgressDialog dialog, GoogleSignInAccount account) {
                        dialog.dismiss();
                        // The server answers with the account's user name and password.
                        try {
                            JSONObject json = new JSONObject(result);
                            // Error code 1 passes the returned credentials into the same login()
                            // as a typed login, together with the account.
                            if (json.getInt("error") == 1)
                                login(json.getString("user_name"), json.getString("password"), account);
                            else
                                showMessage(getResources().getString(R.string.server_error));
                        } catch (Exception e) {
                            showMessage(getResources().getString(R.string.server_error));
                        }
                    }
                }).start();
            } catch (ApiException e) {
                e.printStackTrace();
                showMessage(getResources().getString(R.string.server_error));
            }
        }
    }

    /** Typed logins and Google sign-ins (account not null) end in the same login request. */
    void login(String user, String password, final GoogleSignInAccount account) {
        // CustomerAuthHelper reports either a Customer or a message to show; the Customer itself
        // is not used here.
        CustomerAuthHelper authHelper = new CustomerAuthHelper(this);
        authHelper.setCallback(new CustomerAuthHelper.AuthCallback() {
            @Override
            public void onSuccess(Customer customer, AsyncProgressDialog progressDialog) {
                progressDialog.dismiss();
                // account is null for typed logins. For Google sign-ins the flag and the photo URL
                // are stored, the URL as an empty string when the account has no photo.
                if (account != null) {
                    settings.putBoolean2("pref_is_logingoogle", true);
                    settings.putString2("pref_urlpicgoogle", account.getPhotoUrl() == null ? "" : account.getPhotoUrl().toString());
                }
                loggedIn();
            }

            @Override
            public void onMessage(String message, AsyncProgressDialog progressDialog) {
                progressDialog.dismiss();
                showMessage(message);
            }
        });
        // The callback is set before login() starts the request, so it is in place for the
        // outcome.
        authHelper.login(user, password);
    }

    void loggedIn() {
        // Set before onBackPressed finishes the activity, so the caller receives code 3 instead of
        // the default canceled result.
        setResult(3);
        onBackPressed();
    }

    void showMessage(String message) {
        // All messages go through here as short toasts built with the localized context.
        ToastHelper.makeToast(context, message, ToastHelper.LENGTH_SHORT);
        ToastHelper.ToastMessage.show2();
    }

    @Override
    public void onBackPressed() {
        // After super so this animation replaces the default exit transition.
        super.onBackPressed();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
}
