/*
 * Exchanges a Google sign-in account's ID token with the app's server. The constructor can show a
 * blocking progress dialog right away, and start() posts the token as a form request. The outcome
 * reaches the Listener together with that dialog, which this class never dismisses.
 */
package com.mivanix.account;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.mivanix.aftab8.R;
import com.valreria.setting.api.PostFormTask;
import com.valreria.setting.api.RequestBuilder;
import com.valreria.setting.dialog.AsyncProgressDialog;

public class GoogleLoginTask {

    /**
     * onDoneWithAccount carries the raw server body plus the signed-in account, while onDone
     * carries only a localized message string.
     */
    public interface Listener {
        void onDone(String result, AsyncProgressDialog dialog);
        void onDoneWithAccount(String result, AsyncProgressDialog dialog,GoogleSignInAccount account);
    }

    public Listener listener;
    GoogleSignInAccount account;
    Boolean showProgress = false;
    AsyncProgressDialog progressDialog;
    Context context;
    /**
     * The context must be an Activity when showProgress is true because of the cast, and a null
     * showProgress throws on unboxing. When showProgress is false, progressDialog stays null and
     * listeners receive null as the dialog.
     */
    public GoogleLoginTask(Context c, GoogleSignInAccount account, Boolean showProgress, Listener listener) {
        this.context = c;
        this.account = account;
        this.showProgress = showProgress;
        this.listener = listener;
        if (showProgress) {
            progressDialog = new AsyncProgressDialog((Activity) context);
            progressDialog.setMessage("چند لحظه صبر کنید...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    public void start() {
        fetchToken();
    }

    /**
     * The account must be non-null, since its ID token is read here to build the form parameters.
     */
    public void fetchToken() {
        PostFormTask loginTask = new PostFormTask(context, RequestBuilder.getGoogleSignInUrl(context),
                RequestBuilder.buildGoogleSignInParams(account.getIdToken()),false);
        loginTask.callback = new PostFormTask.PostCallback() {
            @Override
            public void onSuccess(String result, int reponseCode, AsyncProgressDialog progressDialog) {

            }

            @Override
            public void onError(Exception e, int reponseCode, AsyncProgressDialog progressDialog) {

            }

            // Forwards the raw server body along with the outer dialog field; the three-argument
            // overrides above have empty bodies.
            public void onSuccess(String result, int reponseCode) {
                listener.onDoneWithAccount(result, progressDialog,account);
            }

            public void onError(Exception ex, int reponseCode) {
                // Every failure reaches the listener as the localized offline-mode text, and the
                // exception and code are dropped.
                listener.onDone(context.getResources().getString(R.string.offline_mode), progressDialog);
            }

        };
        loginTask.start();
    }
}
