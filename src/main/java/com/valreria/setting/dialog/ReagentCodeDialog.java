/*
 * Asks the user for an inviter code, with the dialog styled from the settings JSON and colour
 * preferences, and reports the outcome through ReagentCallback. Submit passes the typed code to
 * InviteService.submitWithLogin. On success it calls onComplete and closes the dialog; on failure
 * it calls onError and leaves the dialog open for another try. The never button calls
 * onError(null) and closes, and a cancel, such as the back key, calls onComplete. dismiss does not
 * fire the cancel listener, so each closing path reports only once.
 */
package com.valreria.setting.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valreria.setting.R;
import com.valreria.setting.config.AppSettings;
import com.valreria.setting.coustom.DrawableUtils;
import com.valreria.setting.coustom.InviteService;
import com.valreria.setting.coustom.LocaleHelper;
import com.valreria.setting.pref.AppPreferences;

import org.json.JSONException;

public class ReagentCodeDialog extends Dialog {

    public Activity activity;
    EditText codeInput;
    Button submitButton;
    TextView description;
    Button neverButton;
    AppPreferences prefs;
    AppSettings settings;
    LocaleHelper rtlHelper;
    public ReagentCallback listener;

    public interface ReagentCallback {
        void onComplete();
        void onError(Exception ex);
    }

    Typeface typeface;

    public ReagentCodeDialog(Activity activity, ReagentCallback listener) {
        super(activity);
        prefs = new AppPreferences(activity);
        this.activity = activity;
        // Settings are parsed from the JSON string stored under pref_jsonsetting, with an empty
        // string as the default when nothing has been saved.
        settings = new AppSettings(prefs.getString3("pref_jsonsetting",""));
        typeface = AppPreferences.getAppTypeface(activity);
        rtlHelper = new LocaleHelper(activity);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_code_reagent);
        codeInput = (EditText) findViewById(R.id.dlg_reagent_edt_code);
        codeInput.setTextDirection(rtlHelper.getTextDirection());
        description = (TextView) findViewById(R.id.dlg_reagent_txt_des);
        description.setTextDirection(rtlHelper.getTextDirection());
        submitButton = (Button) findViewById(R.id.dlg_reagent_btn_submit);
        neverButton = (Button) findViewById(R.id.dlg_reagent_btn_never);

        // Both inviter fields are optional. A missing or null title keeps the layout's hint and
        // button text. The description is made visible only when it has non-blank text, so a
        // whitespace-only description keeps the layout's visibility.
        try {
            if(! settings.getInviter().isNull("inviter_title")){
                codeInput.setHint(settings.getInviter().getString("inviter_title"));
                neverButton.setText(getContext().getResources().getString(R.string.dlg_reagent_btn_never));
            }
            if( ! settings.getInviter().isNull("inviter_description")){
                description.setText(settings.getInviter().getString("inviter_description"));
                if( ! settings.getInviter().getString("inviter_description").trim().equals("")){
                    description.setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }



        // Colours are stored as hex without the leading #, with 1aac1a as the default. Parsed,
        // that is 0xFF1AAC1A, and subtracting 10 lowers only the blue byte, giving 0xFF1AAC10 as
        // the first colour argument.
        submitButton.setBackgroundDrawable(DrawableUtils.createRoundedDrawable(4,1,
                Color.parseColor("#" + prefs.getString3("COLOR_FORGETBUTTON_BG", "1aac1a"))- 10,
                Color.parseColor("#" + prefs.getString3("COLOR_FORGETBUTTON_BG", "1aac1a"))
        ));
        submitButton.setTextColor( Color.parseColor("#"+prefs.getString3("COLOR_FORGETBUTTON_TEXT","ffffff")));

        neverButton.setBackgroundDrawable(DrawableUtils.createRoundedDrawable(4,1,
                Color.RED - 10,Color.RED));
        neverButton.setTextColor( Color.parseColor("#"+prefs.getString3("COLOR_FORGETBUTTON_TEXT","ffffff")));

        submitButton.setTypeface(typeface);
        neverButton.setTypeface(typeface);
        codeInput.setTypeface(typeface);
        description.setTypeface(typeface);

        setupListeners();
        setCanceledOnTouchOutside(false);

        // A cancel is reported as completion, the same as a successful submit.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                listener.onComplete();
            }
        });
    }

    void setupListeners() {

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new InviteService(activity, new InviteService.InviteCallback() {
                    @Override
                    public void onSuccess() {
                        listener.onComplete();
                        dismiss();
                    }

                    @Override
                    public void onError(Exception ex) {
                        // ex may be null, so it is printed only when present; the callback still
                        // receives it either way.
                        if(ex != null)
                            ex.printStackTrace();
                        listener.onError(ex);
                    }
                }).submitWithLogin(codeInput.getText().toString());
            }
        });

        neverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The never button reports onError with null. A failed submit passes
                // InviteService's exception instead, which is null only if InviteService sends
                // null.
                listener.onError(null);
                dismiss();
            }
        });

    }

}
