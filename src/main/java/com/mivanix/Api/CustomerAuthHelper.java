/*
 * Signs a customer up or in against the shop's remote API and reports the outcome through an
 * AuthCallback. The constructor shows a progress dialog right away. register and login copy their
 * arguments into fields before starting a request, so the network handlers read the credentials
 * from those fields rather than from parameters. A registration whose response has "error" equal
 * to 1 leads straight into the login request with the same username and password. A successful
 * login parses the response into a Customer and stores an enriched copy plus the credentials in
 * AppPreferences before calling onSuccess; other outcomes call onMessage with a localized text.
 */
package com.mivanix.Api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.mivanix.aftab8.R;
import com.valreria.setting.api.PostFormTask;
import com.valreria.setting.api.ProgressUrlTask;
import com.valreria.setting.api.RequestBuilder;
import com.valreria.setting.config.Address2;
import com.valreria.setting.dialog.AsyncProgressDialog;
import com.valreria.setting.model.Customer;
import com.valreria.setting.pref.AppPreferences;

import org.json.JSONObject;

public class CustomerAuthHelper {
    public static String updateTag="update";
    Context context;
    Customer customerInfo = new Customer();
    AuthCallback callback;
    AppPreferences settingsStore;
    AsyncProgressDialog progressDialog;
    //Customer info
    String username, firstName, lastName, password, phone, address, city, postcode, state;
    /**
     * The context must be an Activity, because the dialog receives it through a cast that throws
     * ClassCastException otherwise. The dialog is shown here, before any request is started.
     */
    public CustomerAuthHelper(Context context) {
        this.context = context;
        settingsStore = new AppPreferences(context);

        progressDialog = new AsyncProgressDialog((Activity) context);
        progressDialog.setMessage(context.getResources().getString(R.string.wait_moment));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

    }

    /**
     * Must be called before register or login gets a response: the handlers call the callback
     * without a null check, so a missing callback raises NullPointerException on the first result.
     */
    public void setCallback(AuthCallback callback) {
        this.callback = callback;
    }

    /**
     * Every argument is kept in a field because the registration handler later calls
     * loginCustomer, which reads username and password from these fields.
     */
    public void register(String username, String firstName, String lastName, String password, String phone, String address, String city, String postcode, String state) {
        this.username = username;
        this.firstName = firstName;
        this.lastName = lastName;
        this.password = password;
        this.phone = phone;
        this.address = address;
        this.city = city;
        this.postcode = postcode;
        this.state = state;
        registerCustomer();
    }

    /**
     * Only username and password are set; the other fields keep whatever an earlier register call
     * left.
     */
    public void login(String username, String password) {
        this.username = username;
        this.password = password;
        loginCustomer();
    }

    /**
     * 0.1- Start register customer async task until response arrive
     **/
    private void registerCustomer() {
        // The username is passed both as the login name and in the next parameter slot, so the
        // same value fills two fields of the registration form.
        PostFormTask task = new PostFormTask(context, RequestBuilder.getCreateCustomerUrl(context), RequestBuilder.buildRegisterParams(username,firstName
                ,lastName,username,password,phone,address,city,postcode,state),false);
        // The overloads that receive a dialog only dismiss the dialog handed to them by the task;
        // the two-argument overloads interpret the response and notify the listener.
        task.callback = new PostFormTask.PostCallback() {
            @Override
            public void onSuccess(String result, int requestId, AsyncProgressDialog progressDialog) {
                progressDialog.dismiss();
            }

            @Override
            public void onError(Exception error, int requestId, AsyncProgressDialog progressDialog) {
                progressDialog.dismiss();
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String result, int requestId) {
                Log.i("Place", "result:" + result);
                try {
                    JSONObject json = new JSONObject(result);
                    // A code of 1 means the account now exists, so the login request is chained
                    // with the stored credentials instead of reporting success here; the listener
                    // hears only the login outcome.
                    if (json.getInt("error") == 1) { // Customer created successfully
                        loginCustomer();
                    } else if (json.getInt("error") == -2) { // Repeatable email !!!

                        // progressDialog here is the helper's own field, the dialog shown in the
                        // constructor, and it is handed to the listener.
                        callback.onMessage(context.getResources().getString(R.string.alarm_async_register_customer_repete_mail), progressDialog);

                    } else { // Undefined errors !

                        callback.onMessage(context.getResources().getString(R.string.server_error), progressDialog);
                    }
                } catch (Exception e) { // Server not response or wrong result !

                    // Reached when the body is not JSON or has no integer "error" key, since
                    // getInt throws JSONException in both cases.
                    callback.onMessage(context.getResources().getString(R.string.server_error), progressDialog);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception error, int requestId) {

                // A transport failure is reported as offline mode, which is a different text from
                // the server_error used for bad responses.
                callback.onMessage(context.getResources().getString(R.string.offline_mode), progressDialog);
                error.printStackTrace();

            }
        };
        task.start();

    }

    /**
     * 0.2- Start login customer async task until response arrive
     **/
    private void loginCustomer() {

        // The credentials are carried in the URL built by getLoginUrl rather than in a form body.
        ProgressUrlTask task = new ProgressUrlTask(context, RequestBuilder.getLoginUrl(context, username, password),false);
        task.callback = new ProgressUrlTask.ProgressUrlCallback() {
            @Override
            public void onSuccess(String result, int requestId, AsyncProgressDialog progressDialog) {
                progressDialog.dismiss();
            }

            @Override
            public void onError(Exception error, int requestId, AsyncProgressDialog progressDialog) {
                progressDialog.dismiss();
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String result, int requestId) {

                Log.i("Place", "result:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("error") == 1) {
                        // On success the whole response is parsed into a Customer, whose getters
                        // feed the address map built below.
                        Customer customerJsonImp=Customer.fromJson(result);
                        Address2 inAd = new Address2();
                        inAd.put("first_name", customerJsonImp.getFirstName());
                        inAd.put("last_name", customerJsonImp.getLastName());
                        inAd.put("phone", customerJsonImp.getPhone());
                        inAd.put("address_1", customerJsonImp.getAddress());
                        inAd.put("city", customerJsonImp.getCity());
                        inAd.put("email", customerJsonImp.getEmail());
                        inAd.put("postcode", customerJsonImp.getPostcode());
                        inAd.put("state", customerJsonImp.getState());

                        // The response text is parsed again into a fresh object. put adds a "meta"
                        // key, or replaces one the server sent, holding the address fields taken
                        // from the parsed customer.
                        JSONObject jsonObjectNew = new JSONObject(result);
                        jsonObjectNew.put("meta", inAd.getJson());
                        // These four writes happen before onSuccess, so a listener that reads the
                        // preferences sees the logged-in flag, the stored JSON and the saved
                        // username and password.
                        settingsStore.putString2("pref_infologin2", jsonObjectNew.toString());
                        settingsStore.putBoolean2("pref_islogin2", true);
                        settingsStore.putString2("pref_userlogin", username);
                        settingsStore.putString2("pref_passlogin", password);

                        callback.onSuccess(customerJsonImp,progressDialog);

                    } else if (jsonObject.getInt("error") == -2) { // Invalid user email .
                        callback.onMessage(context.getResources().getString(R.string.alarm_async_LoginCustomer_ivalid_user), progressDialog);

                    } else if (jsonObject.getInt("error") == -3) { // Invalid user pass.
                        callback.onMessage(context.getResources().getString(R.string.alarm_async_LoginCustomer_invalid_pass), progressDialog);
                    } else { // Undefined errors !
                        callback.onMessage(context.getResources().getString(R.string.server_error), progressDialog);
                    }
                } catch (Exception e) { // Server not response or wrong result !

                    callback.onMessage(context.getResources().getString(R.string.server_error), progressDialog);
                    e.printStackTrace();

                }//END try catch
            }

            @Override
            public void onError(Exception error, int requestId) {
                callback.onMessage(context.getResources().getString(R.string.offline_mode), progressDialog);
                error.printStackTrace();

            }
        };
        task.start();


    }//END Method


    /**
     * Both methods receive the helper's constructor-time dialog; the two-argument handlers above
     * never dismiss it themselves.
     */
    public interface AuthCallback {
        public void onSuccess(Customer customerJsonImp,AsyncProgressDialog progressDialog);

        public void onMessage(String mesage,AsyncProgressDialog progressDialog);
    }
}
