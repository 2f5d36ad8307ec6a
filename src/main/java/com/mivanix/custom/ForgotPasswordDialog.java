/*
 * Collects an email or login identifier in a title-less dialog. When the submit button is pressed,
 * it hands the raw text, together with the dialog itself, to the callback.
 */
package com.mivanix.custom;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.mivanix.aftab8.R;
import com.valreria.module_submitorder.model.SmsConfig;
import com.valreria.setting.coustom.LocaleHelper;
import com.valreria.setting.pref.AppPreferences;

public class ForgotPasswordDialog extends Dialog {
    private ForgotPasswordDialogCallback listener;
    public Activity activity;
    AppPreferences settings;
    EditText emailInput;
    LocaleHelper helper;
    Button submitButton;
    Typeface typeface;

    /**
     * Builds the LocaleHelper from the activity so the input field can follow the activity's text
     * direction.
     */
    public ForgotPasswordDialog(Activity a, ForgotPasswordDialogCallback listener) {
        super(a);
        settings = new AppPreferences(a);
        this.activity = a;
        this.typeface = AppPreferences.getAppTypeface(a);
        this.listener = listener;
        helper=new LocaleHelper(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_forget_password);
        emailInput = (EditText) findViewById(R.id.dlg_forget_edt_mail);
        submitButton = (Button) findViewById(R.id.dlg_forget_btnforget);

        // Colors are stored as hex digits without '#', defaulting to 1aac1a and ffffff, and a
        // malformed stored value makes parseColor throw.
        submitButton.setBackgroundColor(Color.parseColor("#" + settings.getString3("COLOR_FORGETBUTTON_BG", "1aac1a")));
        submitButton.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_FORGETBUTTON_TEXT", "ffffff")));
        submitButton.setTypeface(typeface);
        emailInput.setTypeface(typeface);
        // The hint comes from the stored registration-form configuration, with an empty string
        // passed when nothing is stored.
        emailInput.setHint(new SmsConfig(settings.getString3("pref_register_frm", "")).getLoginTitle(activity));
        emailInput.setTextDirection(helper.getTextDirection());

        bindSubmit();

        setCanceledOnTouchOutside(false);
    }
    void bindSubmit(){
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the text untrimmed and possibly empty. The dialog neither validates the
                // input nor dismisses itself, and tapping outside does not close it either, so
                // closing it is up to the callback through the dialog argument.
                listener.onSubmit(emailInput.getText().toString(),ForgotPasswordDialog.this);
            }
        });
    }
    public interface ForgotPasswordDialogCallback {
        void onSubmit(String email, ForgotPasswordDialog dialog);
    }
}
