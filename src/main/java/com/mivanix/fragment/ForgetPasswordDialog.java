/*
 * Asks for an email address in a title-less dialog, styled with stored preference colors and the
 * app typeface. The constructor captures preferences, typeface and listener. onCreate builds and
 * styles the views, then wires the button, which hands the typed text and the dialog itself to the
 * listener. The dialog never dismisses itself, so closing it is left to the listener.
 */
package com.mivanix.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.mivanix.aftab8.R;
import com.valreria.setting.pref.AppPreferences;

public class ForgetPasswordDialog extends Dialog {
    /**
     * Receives the raw input text and this dialog, so the receiver can dismiss it or keep it open.
     */
    public interface ForgetPasswordListener {
        void onSubmit(String mail, ForgetPasswordDialog dialog);
    }

    public Activity activity;
    EditText emailInput;
    Button submitButton;
    private ForgetPasswordListener listener;
    AppPreferences settings;
    Typeface typeface;

    public ForgetPasswordDialog(Activity activity, ForgetPasswordListener listener) {
        super(activity);
        settings = new AppPreferences(activity);
        this.activity = activity;
        typeface = AppPreferences.getAppTypeface(activity);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before setContentView, because window features must be requested before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_forget_password);
        emailInput = (EditText) findViewById(R.id.dlg_forget_edt_mail);
        submitButton = (Button) findViewById(R.id.dlg_forget_btnforget);
        Drawable image = activity.getResources().getDrawable(R.drawable.ic_arrow_drop_down_black_24dp);
        // Places the icon at the right of the field; the other three sides are left without a
        // drawable.
        emailInput.setCompoundDrawables(null, null, image,
                null);
        emailInput.setHint(activity.getResources().getString(R.string.orderdetail_keep2));
        submitButton.setBackgroundColor(Color.parseColor("#" + settings.getString3("COLOR_FORGETBUTTON_BG", "1aac1a")));
        submitButton.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_FORGETBUTTON_TEXT", "ffffff")));
        submitButton.setText(activity.getResources().getString(R.string.orderdetail_btn_keep));
        submitButton.setTypeface(typeface);
        emailInput.setTypeface(typeface);
        bindSubmitClick();
        // Touches outside the dialog do not close it; only code holding the dialog, such as the
        // listener, can.
        setCanceledOnTouchOutside(false);
    }

    void bindSubmitClick() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is passed unvalidated, even when empty.
                listener.onSubmit(emailInput.getText().toString(), ForgetPasswordDialog.this);
            }
        });
    }
}
