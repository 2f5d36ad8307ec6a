/*
 * Shows a two-button confirmation dialog with a caller-supplied title and caller-supplied confirm
 * and cancel texts, and reports the choice through ConfirmListener. The constructor only stores
 * the texts, the listener and the typeface. The views exist only after onCreate inflates the
 * layout, which then wires the buttons through setupButtons. The confirm button calls onConfirm,
 * while the cancel button and a system cancel both call onCancel2. Each path dismisses the dialog
 * after the callback.
 */
package com.valreria.module_submitorder.model;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valreria.module_submitorder.R;
import com.valreria.setting.pref.AppPreferences;

public class ConfirmDialog extends Dialog{

    public Activity activity;

    AppPreferences settings;
    Typeface appTypeface;
    TextView titleView;
    TextView okButton;
    TextView cancelButton;
    /**
     * Every button and cancel path calls this listener without a null check, so it must not be
     * null.
     */
    private ConfirmListener listener;
    String titleText,okText,cancelText;


    public ConfirmDialog(Activity activity ,final ConfirmListener listener,String titleText,String okText,String cancelText) {
        super(activity);
        settings = new AppPreferences(activity);
        this.activity = activity;
        this.appTypeface =  AppPreferences.getAppTypeface(activity);
        this.listener = listener;
        this.titleText = titleText;
        this.okText = okText;
        this.cancelText = cancelText;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since Android rejects window features once the content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_alert_map);


        titleView = (TextView) findViewById(R.id.dlg_title);
        titleView.setTypeface(appTypeface);
        titleView.setText(titleText);

        okButton = (TextView) findViewById(R.id.dlg_ok);
        okButton.setTypeface(appTypeface);
        okButton.setText(okText);

        cancelButton = (TextView) findViewById(R.id.dlg_cancle);
        cancelButton.setTypeface(appTypeface);
        cancelButton.setText(cancelText);


        // Must follow the findViewById calls above, because setupButtons uses okButton and
        // cancelButton.
        setupButtons();
        // Touches outside the dialog are ignored, so only the buttons or a back press end it.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onCancel2();
                dismiss();
            }
        });
    }


    void setupButtons() {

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
                listener.onCancel2();
                dismiss();
            }
        });
    }

    /**
     * onCancel2 is used both for the cancel button and for a system cancel such as a back press,
     * so implementers cannot tell the two apart.
     */
    public interface ConfirmListener {

        void onConfirm();
        void onCancel2();
    }
}
