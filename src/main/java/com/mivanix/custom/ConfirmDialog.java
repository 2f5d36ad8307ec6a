/*
 * Shows a title-less confirmation dialog with a caller-supplied message and two button labels,
 * colored from stored preferences. Each button calls the matching Listener method and then closes
 * the dialog.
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
import android.widget.TextView;

import com.mivanix.aftab8.R;
import com.valreria.setting.pref.AppPreferences;

public class ConfirmDialog extends Dialog {
    private Listener listener;
    public Activity activity;
    AppPreferences settings;
    TextView messageView;
    String message;
    String okText;
    String cancelText;
    Button okButton;
    Button cancelButton;
    Typeface typeface;

    /**
     * Only stores the inputs; the views are looked up in onCreate, so the texts are applied when
     * the dialog is first shown.
     */
    public ConfirmDialog(Activity a, Listener listener, String message, String okText, String cancelText) {
        super(a);
        this.message = message;
        this.okText = okText;
        this.cancelText = cancelText;
        settings = new AppPreferences(a);
        this.activity = a;
        this.typeface = AppPreferences.getAppTypeface(a);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_alert_wallet);
        messageView = (TextView) findViewById(R.id.dlg_alert_txt);
        okButton = (Button) findViewById(R.id.dlg_alert_btn_ok);
        cancelButton = (Button) findViewById(R.id.dlg_alert_btn_cancle);
        messageView.setText(message);
        okButton.setText(okText);
        cancelButton.setText(cancelText);

        okButton.setTypeface(typeface);
        cancelButton.setTypeface(typeface);
        messageView.setTypeface(typeface);

        // Stored colors are hex digits without the leading '#', so the default f5363e becomes
        // #f5363e. A malformed stored value makes parseColor throw IllegalArgumentException.
        okButton.setBackgroundColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_BG", "f5363e")));
        cancelButton.setBackgroundColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_BG", "f5363e")));

        okButton.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        cancelButton.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));

        messageView.setTextColor(Color.BLACK);

        // Runs after the findViewById calls because it needs non-null button references.
        bindButtons();

        setCanceledOnTouchOutside(false);
    }
    /**
     * The listener is called before dismiss(), so it runs while the dialog is still showing, and a
     * null listener throws on click.
     */
    void bindButtons(){
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onConfirm();
                dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCancel();
                dismiss();
            }
        });
    }
    public interface Listener {
        void onConfirm();
        void onCancel();
    }
}
