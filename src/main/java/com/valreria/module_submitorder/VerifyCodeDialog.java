/*
 * Shows a dialog that asks the server to send an SMS code to a phone number, stores the code from
 * the server reply and checks what the user types against it. A correct entry calls
 * OnVerifiedListener.onVerified and closes the dialog. Each request disables the verify button
 * until a successful reply arrives. A CountdownTask started alongside each request keeps the
 * resend link disabled for resendMinutes minutes, showing the time left, then enables it again.
 */
package com.valreria.module_submitorder;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.valreria.module_submitorder.util.SubmitOrderApi;
import com.valreria.setting.api.PostFormTask;
import com.valreria.setting.coustom.LocaleHelper;
import com.valreria.setting.coustom.ToastHelper;
import com.valreria.setting.dialog.AsyncProgressDialog;
import com.valreria.setting.pref.AppPreferences;
import com.rey.material.widget.ProgressView;
import com.rey.material.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyCodeDialog extends Dialog {

    public Activity activity;
    Typeface typeface = null;
    AppPreferences settings;
    String phone;

    EditText codeInput;
    Button verifyButton;
    ProgressView progressView;
    TextView resendText;
    /**
     * expectedCode starts empty, and the verify check rejects an empty code, so nothing can pass
     * before the server has replied.
     */
    String lastResponse , expectedCode = "";
    private OnVerifiedListener listener;
    LocaleHelper displayHelper;

    /**
     * Static, so a change applies to every dialog opened afterwards; 1 minute gives a 60000 ms
     * countdown.
     */
    public static int resendMinutes = 1;

    public VerifyCodeDialog(Activity activity, OnVerifiedListener listener, String phone) {
        super(activity);
        this.settings = new AppPreferences(activity);
        this.activity = activity;
        this.typeface = AppPreferences.getAppTypeface(activity);
        this.listener = listener;
        this.phone = phone;
        this.displayHelper = new LocaleHelper(this.activity);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_verfiy);

        codeInput = (EditText) findViewById(R.id.dlg_verfiy_code);
        codeInput.setTextDirection(displayHelper.getTextDirection());
        verifyButton = (Button) findViewById(R.id.dlg_verfiy_btn);
        verifyButton.setBackgroundColor(Color.parseColor("#" + settings.getString3("COLOR_FORGETBUTTON_BG", "1aac1a")));
        verifyButton.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_FORGETBUTTON_TEXT", "ffffff")));

        resendText = (TextView) findViewById(R.id.dlg_verfiy_txt_send);
        resendText.setTypeface(typeface);
        progressView = (ProgressView) findViewById(R.id.dlg_verfiy_pview);
        verifyButton.setTypeface(typeface);
        codeInput.setTypeface(typeface);

        setListeners();
        // Keeps an outside tap from closing the dialog while a code is pending, so the listener is
        // only reached through a correct code.
        setCanceledOnTouchOutside(false);


        resendText.setEnabled(false);

        Timer timer = new Timer();
        // Ticks every 1000 ms starting at once; the timer is handed to the task so it can cancel
        // itself at zero.
        timer.schedule(new CountdownTask(Long.valueOf(resendMinutes * 60000), Long.valueOf(0), timer), 0, 1000);
        requestCode();
    }

    void setListeners(){
        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A resend follows the same steps as the first request: the link is disabled, a
                // fresh countdown starts and a new code is requested.
                resendText.setEnabled(false);
                Timer timer = new Timer();
                timer.schedule(new CountdownTask(Long.valueOf(resendMinutes * 60000), Long.valueOf(0), timer), 0, 1000);
                requestCode();
            }
        });

        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both sides are trimmed before comparing, so an expected code "4821" matches
                // input " 4821 ".
                if (expectedCode.trim().equals("")
                || !(expectedCode.trim().equals(codeInput.getText().toString().trim()))){
                    ToastHelper.makeToast(activity, activity.getResources().getString(R.string.code_invalid), ToastHelper.LENGTH_SHORT).show2();
                }else{
                    listener.onVerified();
                    dismiss();
                }
            }
        });
    }


    void requestCode(){
        // Disabled until a reply with status true stores a code, so the verify button cannot be
        // used while a request is pending.
        verifyButton.setEnabled(false);

        PostFormTask task = new PostFormTask(
                activity,
                SubmitOrderApi.getRegisterSmsUrl(activity),
                SubmitOrderApi.buildSmsParams(phone),
                false
        );
        task.callback = new PostFormTask.PostCallback() {
            @Override
            public void onSuccess(String response, int statusCode, AsyncProgressDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onError(Exception ex, int statusCode, AsyncProgressDialog dialog) {
                dialog.dismiss();
                ToastHelper.makeToast(getContext(), getContext().getResources().getString(R.string.ErrorConnection), ToastHelper.LENGTH_SHORT).show2();
                ex.printStackTrace();
            }

            @Override
            public void onSuccess(String response, int statusCode) {
                lastResponse = response;

                try {
                    // Expects a JSON object whose "result" holds a boolean "status", the numeric
                    // code in "rand" and an error text in "msg".
                    JSONObject root = new JSONObject(lastResponse);
                    JSONObject result = root.getJSONObject("result");

                    if (result.getBoolean("status")){

                        verifyButton.setEnabled(true);
                        // The integer code is stored as text so it can be compared with the typed
                        // string; a leading zero would not survive this conversion.
                        expectedCode = String.valueOf(result.getInt("rand"));

                    }else{
                        // A negative status leaves the verify button disabled and shows the
                        // server's own message.
                        ToastHelper.makeToast(activity, result.getString("msg"), ToastHelper.LENGTH_SHORT).show2();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastHelper.makeToast(activity, activity.getResources().getString(R.string.server_error), ToastHelper.LENGTH_SHORT).show2();
                }
            }

            @Override
            public void onError(Exception ex, int statusCode) {
                ToastHelper.makeToast(getContext(), activity.getResources().getString(R.string.ErrorConnection), ToastHelper.LENGTH_SHORT).show2();
                ex.printStackTrace();
            }
        };

        task.start();
    }


    public static interface OnVerifiedListener {
        public void onVerified();
    }


    /**
     * Counts down from millis in 1000 ms steps, tracked in elapsed, and updates the resend link
     * each tick.
     */
    class CountdownTask extends TimerTask {

        public CountdownTask(Long millis, Long elapsed, Timer timer) {
            this.timer = timer;
            this.millis = millis;
            this.elapsed = elapsed;
        }

        Long millis, elapsed;
        Timer timer;

        @Override
        public void run() {
            // Timer runs tasks on its own background thread, so the view updates are posted to the
            // activity's UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // remaining is taken before elapsed grows; with 60000 ms the ticks show "1:0",
                    // "0:59" and so on, and the 61st tick reaches 0 and ends the countdown.
                    long remaining = millis - elapsed;
                    elapsed = elapsed + 1000;
                    if (remaining <= 0) {
                        // Cancelling stops further ticks, so the link is enabled and relabelled
                        // exactly once per countdown.
                        timer.cancel();
                        resendText.setEnabled(true);
                        resendText.setText(activity.getResources().getString(R.string.re_send_sms));
                    } else {
                        long hours = TimeUnit.MILLISECONDS.toHours(remaining);
                        // Subtracting the whole hours keeps minutes within 0 to 59, and seconds
                        // are reduced the same way to 0 to 59.
                        long minutes = TimeUnit.MILLISECONDS.toMinutes(remaining)
                                - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(remaining));
                        long seconds = TimeUnit.MILLISECONDS.toSeconds(remaining)
                                - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(remaining));
                        // Neither part is zero padded, so five seconds left shows as "0:5".
                        resendText.setText(String.format("%s:%s", String.valueOf(minutes), String.valueOf(seconds)));
                    }
                }
            });
        }
    }
}
