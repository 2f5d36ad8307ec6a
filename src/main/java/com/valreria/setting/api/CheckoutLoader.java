/*
 * Collects three server replies for checkout and hands them to one callback: a form POST to the
 * pay-methods URL, a form POST to the shipping-methods URL and, when the wallet feature is on and
 * the user is logged in, a balance GET. Each reply sets its done flag through onPartDone, and
 * onLoaded fires once all three flags are true. The flags are never reset, so later load calls
 * skip requests that already finished. setCallback must be called before load, because every
 * outcome goes through the callback field.
 */
package com.valreria.setting.api;

import android.content.Context;
import android.util.Log;

import com.valreria.setting.R;
import com.valreria.setting.config.FeatureFlags;
import com.valreria.setting.dialog.AsyncProgressDialog;
import com.valreria.setting.model.Customer;
import com.valreria.setting.pref.AppPreferences;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class CheckoutLoader {

    public interface CheckoutCallback {
        /**
         * Arguments arrive as the pay-methods reply, then the shipping-methods reply, then the
         * balance reply.
         */
        void onLoaded(String result1, String result2, String result3);

        void onFailure(String message);
    }

    CheckoutCallback callback;
    /**
     * Completion flags for the pay-methods, shipping-methods and balance requests; they start
     * false and are only ever set to true.
     */
    Boolean shippingDone = false, offlineDone = false, loginDone = false;
    AppPreferences prefs;
    Context context;
    ArrayList<NameValuePair> params;
    PostFormTask shippingTask,offlineTask;
    /**
     * loginResult starts empty, so onLoaded gets "" when the balance step is skipped; the other
     * two stay null until their request succeeds.
     */
    private String loginResult = "", shippingResult, offlineResult;

    public CheckoutLoader(Context activity) {
        this.context = activity;
        this.prefs=new AppPreferences(context);
    }

    public void setCallback(CheckoutCallback callback) {
        this.callback = callback;
    }

    public void load(ArrayList<NameValuePair> param) {
        this.params = param;
        checkAndFinish();
    }

    private void loadShipping() {

        shippingTask = new PostFormTask(context, RequestBuilder.getPayMethodsUrl(context),
                params, false);

        // The task was built with showProgress false, so PostFormTask only calls the two-argument
        // onSuccess and onError here.
        shippingTask.callback = new PostFormTask.PostCallback() {
            @Override
            public void onSuccess(String result, int tag, AsyncProgressDialog progress) {
                progress.dismiss();
            }

            @Override
            public void onError(Exception e, int tag, AsyncProgressDialog progress) {
                progress.dismiss();
            }

            @Override
            public void onSuccess(String result, int tag) {
                Log.i("Place","Api_Shiping<>"+result);
                shippingResult = result;
                onPartDone(2, tag);
            }

            @Override
            public void onError(Exception e, int tag) {
                callback.onFailure(context.getResources().getString(R.string.ErrorConnection));
            }
        };
        shippingTask.start();
    }

    private void loadOffline() {

        offlineTask = new PostFormTask(context, RequestBuilder.getShippingMethodsUrl(context),
                params, false);

        offlineTask.callback = new PostFormTask.PostCallback() {
            @Override
            public void onSuccess(String result, int tag, AsyncProgressDialog progress) {
                progress.dismiss();
            }

            @Override
            public void onError(Exception e, int tag, AsyncProgressDialog progress) {

            }

            @Override
            public void onSuccess(String result, int tag) {
                Log.i("Place","Api_Shiping<>"+result);
                offlineResult = result;
                onPartDone(1, tag);
            }

            @Override
            public void onError(Exception e, int tag) {
                Log.i("Place","Api_Shiping<>"+e.toString());
                // A shipping-methods failure reports the offline_mode string, not the connection
                // error used by the other two requests.
                callback.onFailure(context.getResources().getString(R.string.offline_mode));
                e.printStackTrace();
            }
        };
        offlineTask.start();
    }

    private void onPartDone(int part, int tag) {

        switch (part) {

            case 1:
                offlineDone = true;
                break;

            case 2:
                shippingDone = true;
                break;

            case 3:
                loginDone = true;
                break;
        }


        if(offlineDone && shippingDone && loginDone) {
            Log.i("Hami","F_Payment");
            callback.onLoaded(shippingResult, offlineResult, loginResult);
        }
        else{
            Log.i("Hami","No Updated");
        }
    }


    private void checkAndFinish() {

        // Requests that succeeded on an earlier load are not sent again; their stored results are
        // reused.
        if (!shippingDone)
            loadShipping();

        if (!offlineDone)
            loadOffline();

        FeatureFlags flags=new FeatureFlags(prefs.getString3("json_module",""));


        // The balance request has no done-flag guard, so with the wallet on and a logged-in user,
        // each load fetches it again and loginDone stays false until it returns.
        if (flags.getWallet()) {
            if (prefs.getBoolean2("pref_islogin2", AppPreferences.FALSE_VALUE)) {
                loadLogin();
            } else {
                loginDone = true;
            }
        }else{
            loginDone = true;
        }

        // This synchronous call only fires when every part was already done before this load, for
        // example on a second load after all three replies arrived; otherwise onPartDone delivers
        // the results later.
        if(shippingDone && offlineDone && loginDone) {
            callback.onLoaded(shippingResult, offlineResult, loginResult);
        }

    }


    private void loadLogin() {

        // The customer id, parsed from the stored login JSON, goes into the balance URL.
        Customer customer = Customer.fromJson(prefs.getString3("pref_infologin2",""));

        UrlFetchTask task = new UrlFetchTask(context,
                RequestBuilder.getCurrentBalanceUrl(context, String.valueOf(customer.getId())));
        task.setCallback(new UrlFetchTask.UrlFetchCallback() {
            @Override
            public void onSuccess(String result, int tag) {
                loginResult = result;
                onPartDone(3, tag);
            }

            // A balance failure goes to onFailure; loginDone stays false and onLoaded never fires.
            @Override
            public void onError(Exception e, int tag) {
                callback.onFailure(context.getResources().getString(R.string.ErrorConnection));
            }
        });
        task.start();
    }

}
