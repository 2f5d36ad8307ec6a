/*
 * Lets the customer change the password. The form checks the three fields in turn, then a
 * ProgressUrlTask sends the user name from pref_userlogin together with the old and new password,
 * and the numeric error code in the JSON answer decides the outcome. Only code 1 stores the new
 * password and closes the screen. Every answer and every failure ends in a short toast.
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

import com.mivanix.aftab8.R;
import com.valreria.setting.api.ProgressUrlTask;
import com.valreria.setting.api.RequestBuilder;
import com.valreria.setting.coustom.LocaleHelper;
import com.valreria.setting.coustom.ToastHelper;
import com.valreria.setting.dialog.AsyncProgressDialog;
import com.valreria.setting.font.FontHelper;
import com.valreria.setting.pref.AppPreferences;

import org.json.JSONObject;

/**
 * Changes the logged-in customer's password; the new one replaces pref_passlogin, which orders
 * and the login send.
 */
public class Act_ChengePass extends AppCompatActivity {
    AppPreferences settings;
    LocaleHelper localeHelper;
    /**
     * Localized context from LocaleHelper, passed to the preferences, fonts, request builder and
     * toasts; resource strings are still read through the activity's getResources().
     */
    Context context;
    EditText oldPasswordInput, newPasswordInput, confirmPasswordInput;
    Button changeButton;
    TextView titleText, backText, backIcon;
    LinearLayout backLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        localeHelper = new LocaleHelper(getBaseContext());
        context = localeHelper.createLocalizedContext();
        settings = new AppPreferences(context);
        // setStatusBarColor exists only from API 21, and the colour shows only while the window
        // draws its own system bar backgrounds, hence the flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Colour preferences hold hex digits without the '#', which is prepended here; a
            // missing key gives the default, and a value Color.parseColor cannot read throws.
            window.setStatusBarColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_STATUSBAR_BG", "f53600")));
        }
        setContentView(R.layout.act_chengepass);
        // Set after setContentView so the inflated view tree follows the locale's layout
        // direction.
        getWindow().getDecorView().setLayoutDirection(localeHelper.getLayoutDirection());
        // bindViews must run first, because applyColors and both click listeners use the fields it
        // assigns.
        bindViews();
        applyColors();
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPassword = oldPasswordInput.getText().toString();
                String newPassword = newPasswordInput.getText().toString();
                // Checks run in order and only the first failure is shown. Nothing is trimmed, and
                // the confirmation must match the new password exactly, so "abc" against "abc "
                // fails.
                if (oldPassword.equals("")) {
                    showMessage(getResources().getString(R.string.screens_alarm_old_pass));
                } else if (newPassword.equals("")) {
                    showMessage(getResources().getString(R.string.alarm_register_customer_pas));
                } else if (!newPassword.equals(confirmPasswordInput.getText().toString())) {
                    showMessage(getResources().getString(R.string.alarm_register_customer_invalidpas));
                } else {
                    changePassword(oldPassword, newPassword);
                }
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
        titleText.setText(getResources().getString(R.string.popup_txt_changepass));
        oldPasswordInput = (EditText) findViewById(R.id.chengepass_edt_old);
        newPasswordInput = (EditText) findViewById(R.id.chengepass_edt_new);
        confirmPasswordInput = (EditText) findViewById(R.id.chengepass_edt_new2);
        changeButton = (Button) findViewById(R.id.chengepass_btn_save);
        // EditText and Button extend TextView, so one loop sets font and text direction on all six
        // views.
        for (TextView v : new TextView[]{backText, titleText, oldPasswordInput, newPasswordInput, confirmPasswordInput, changeButton}) {
            v.setTypeface(typeface);
            v.setTextDirection(localeHelper.getTextDirection());
        }
    }

    private void applyColors() {
        ((RelativeLayout) findViewById(R.id.bar)).setBackgroundColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_BG", "f5363e")));
        ((RelativeLayout) findViewById(R.id.act_chengepass)).setBackgroundColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_MAIN_BG", "eeeeee")));
        int barText = Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff"));
        backText.setTextColor(barText);
        backIcon.setTextColor(barText);
        titleText.setTextColor(barText);
        changeButton.setBackgroundColor(Color.parseColor("#" + settings.getString3("COLOR_REGISTERBUTTON_BG", "1aac1a")));
        changeButton.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_REGISTERBUTTON_TEXT", "ffffff")));
    }

    void changePassword(String oldPassword, final String newPassword) {
        // The user name comes from pref_userlogin and is empty if it was never stored; newPassword
        // is final so the callback can store it.
        ProgressUrlTask task = new ProgressUrlTask(this, RequestBuilder.getChangePasswordUrl(context,
                settings.getString3("pref_userlogin", ""), oldPassword, newPassword), true);
        task.callback = new ProgressUrlTask.ProgressUrlCallback() {
            @Override
            public void onSuccess(String result, int tag, AsyncProgressDialog progress) {
                // Dismissed before any toast, so no branch below leaves the progress dialog
                // showing.
                progress.dismiss();
                try {
                    // Code 1 means changed and -3 means a wrong old password. Any other code gets
                    // the generic server message, and so does an answer that is not JSON or has no
                    // integer "error" field, through the catch.
                    int error = new JSONObject(result).getInt("error");
                    if (error == 1) {
                        settings.putString2("pref_passlogin", newPassword);
                        showMessage(getResources().getString(R.string.screens_pass_changed));
                        // Leaves through onBackPressed so the same exit animation plays as for the
                        // back button.
                        onBackPressed();
                    } else if (error == -3) {
                        showMessage(getResources().getString(R.string.alarm_async_LoginCustomer_invalid_pass));
                    } else {
                        showMessage(getResources().getString(R.string.server_error));
                    }
                } catch (Exception e) {
                    showMessage(getResources().getString(R.string.server_error));
                }
            }

            @Override
            public void onError(Exception e, int tag, AsyncProgressDialog progress) {
                progress.dismiss();
                // Reached when the request fails before any answer is read; nothing is stored.
                showMessage(getResources().getString(R.string.offline_mode));
            }

            // Only the overloads carrying the progress dialog are used on this screen; these two
            // are left empty.
            @Override
            public void onSuccess(String result, int tag) {
            }

            @Override
            public void onError(Exception e, int tag) {
            }
        };
        task.start();
    }

    /**
     * Every message on this screen goes through here as a short toast.
     */
    void showMessage(String message) {
        ToastHelper.makeToast(context, message, ToastHelper.LENGTH_SHORT);
        ToastHelper.ToastMessage.show2();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed finishes the activity, so this animation replaces the
        // default exit.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
}
