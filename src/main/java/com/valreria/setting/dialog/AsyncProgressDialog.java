/*
 * Shows a title-less dialog with a spinning progress view and one line of text in the app font
 * chosen in preferences. The message is copied into the text view in onCreate, which runs when the
 * dialog is first shown. setMessage therefore has to be called before show to take effect.
 */
package com.valreria.setting.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.valreria.setting.R;
import com.valreria.setting.pref.AppPreferences;
import com.rey.material.widget.ProgressView;

public class AsyncProgressDialog extends Dialog {
    
    Typeface typeface;
    public Activity activity;
    public String message;

    public AsyncProgressDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        typeface = AppPreferences.getAppTypeface(activity);
    }

    public void setMessage(String msg) {
        this.message = msg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog_async);
        TextView txtprog = (TextView) findViewById(R.id.custom_dialog_async_txt);
        ProgressView pview = (ProgressView) findViewById(R.id.custom_dialog_async_pview);
        pview.start();
        txtprog.setText(message);
        txtprog.setTypeface(typeface);
        setCanceledOnTouchOutside(false);
    }

}
