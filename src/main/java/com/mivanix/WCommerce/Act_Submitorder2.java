/*
 * Runs a three-step checkout screen: customer details, then the basket or invoice, then payment.
 * Each step is a fragment placed in one container, and each reports back through the shared
 * stepListener. onCreate applies colours from AppPreferences, builds the listener and shows step
 * 1. The listener recolours the step indicators and shows the next step, and at position 3 it
 * calls submitOrder. submitOrder posts the saved address, login, cart and coupon as an order form.
 * On a success reply it clears those preferences and opens the order detail screen.
 */
package com.mivanix.WCommerce;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.Api.BaseApplication;
import com.mivanix.aftab8.R;
import com.mivanix.fragment.BasketFragment;
import com.mivanix.fragment.CustomerInfoFragment;
import com.mivanix.fragment.PaymentFragment;
import com.valreria.module_submitorder.SubmitOrderFragment;
import com.valreria.setting.api.PostFormTask;
import com.valreria.setting.api.RequestBuilder;
import com.valreria.setting.api.ResponseParser;
import com.valreria.setting.listener.ItemActionListener;
import com.valreria.setting.coustom.CircularTextView;
import com.valreria.setting.coustom.LocaleHelper;
import com.valreria.setting.coustom.ToastHelper;
import com.valreria.setting.config.Address2;
import com.valreria.setting.config.FeatureFlags;
import com.valreria.setting.config.PaymentMethod;
import com.valreria.setting.config.ShippingMethod;
import com.valreria.setting.dialog.AsyncProgressDialog;
import com.valreria.setting.model.CartItem;
import com.valreria.setting.model.Customer;
import com.valreria.setting.pref.AppPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Act_Submitorder2 extends FragmentActivity {
    Context appContext;
    List<CartItem> cartItems = new ArrayList<>();
    /**
     * Stays "-1" unless submitOrder finds a logged-in customer; the success callback compares
     * against "-1" to decide whether to keep the order in the local guest list.
     */
    String customerId = "-1";
    Address2 shippingMeta;
    JSONArray cartArray;
    /**
     * Each fragment receives this reference in its constructor inside showStep, so it must be
     * assigned before the first showStep call.
     */
    public ItemActionListener stepListener;
    Typeface appFont = null;
    Typeface iconFont = null;
    LinearLayout barBackLayout;
    TextView barBackText;
    TextView barBackIcon;
    /**
     * factorButton, sendOrderButton and paymentButton are the three circular step indicators,
     * recoloured as steps complete.
     */
    CircularTextView factorButton;
    TextView barConfirmIcon;
    TextView barConfirmText;
    CircularTextView sendOrderButton;
    CircularTextView paymentButton;
    AppPreferences prefs;
    /**
     * Built from BaseApplication.moduleJsonString; its getProfOrder value decides which fragment
     * showStep uses for step 1.
     */
    FeatureFlags loginSession;
    LocaleHelper layoutHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        layoutHelper = new LocaleHelper(getBaseContext());
        appContext = layoutHelper.createLocalizedContext();
        prefs = new AppPreferences(getBaseContext());
        loginSession = new FeatureFlags(BaseApplication.moduleJsonString);

        // setStatusBarColor exists only from API 21, so older devices keep the default bar;
        // Color.parseColor throws IllegalArgumentException if the stored preference is not a valid
        // hex colour.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_STATUSBAR_BG", "f53600")));
        }

        // The layout must be inflated before initViews, because findViewById returns null until
        // then.
        setContentView(R.layout.act_submitorder2);
        // Takes the layout direction from LocaleHelper, so the whole window mirrors for a
        // right-to-left locale.
        getWindow().getDecorView().setLayoutDirection(layoutHelper.getLayoutDirection());
        // initViews assigns barBackText, barBackIcon, barConfirmText and barConfirmIcon, which
        // applyColors then colours, so these two calls cannot be swapped.
        initViews();
        bindBackClick();
        applyColors();

        // Marks the finished checkout steps in the indicator row and moves to the next step
        stepListener = new ItemActionListener() {
            @Override
            public void onItemAction(int Position, PaymentMethod paymentMethod, ShippingMethod shippingMethod) {
                // Position 1 means the customer step finished: the first indicator is filled with
                // the submit colour, factorButton turns white as the current step, and
                // paymentButton stays inactive before the basket fragment is shown.
                if (Position == 1) {
                    sendOrderButton.setSolidColor("#" + prefs.getString3("COLOR_SUBTMIORDER_BG", "1aac1a"));
                    sendOrderButton.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_SUBMITORDER_TEXT", "ffffff")));
                    factorButton.setSolidColor("#ffffff");
                    paymentButton.setSolidColor(getResources().getString(R.string.color_state_noactive));
                    showStep(2);
                    barConfirmText.setText(getResources().getString(R.string.submitorder_state_factor_title));
                } else if (Position == 2) {
                    sendOrderButton.setSolidColor("#" + prefs.getString3("COLOR_SUBTMIORDER_BG", "1aac1a"));
                    sendOrderButton.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_SUBMITORDER_TEXT", "ffffff")));
                    factorButton.setSolidColor("#" + prefs.getString3("COLOR_SUBTMIORDER_BG", "1aac1a"));
                    factorButton.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_SUBMITORDER_TEXT", "ffffff")));
                    paymentButton.setSolidColor("#ffffff");
                    barConfirmText.setText(getResources().getString(R.string.submitorder_state_submit_title));
                    showStep(3);
                } else if (Position == 3) {
                    sendOrderButton.setSolidColor("#" + prefs.getString3("COLOR_SUBTMIORDER_BG", "1aac1a"));
                    sendOrderButton.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_SUBMITORDER_TEXT", "ffffff")));
                    factorButton.setSolidColor("#" + prefs.getString3("COLOR_SUBTMIORDER_BG", "1aac1a"));
                    factorButton.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_SUBMITORDER_TEXT", "ffffff")));
                    paymentButton.setSolidColor("#" + prefs.getString3("COLOR_SUBTMIORDER_BG", "1aac1a"));
                    paymentButton.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_SUBMITORDER_TEXT", "ffffff")));

                    submitOrder(paymentMethod, shippingMethod);
                }
            }
        };

        // Runs after stepListener is assigned, so the first fragment gets a non-null listener.
        showStep(1);
    }

    /**
     * The bar, both header strips and the bar texts share the action-bar colour keys; only the
     * outer frame uses the main background key.
     */
    private void applyColors() {
        LinearLayout ln1 = (LinearLayout) findViewById(R.id.submitorder_ln1);
        ln1.setBackgroundColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_BG", "f5363e")));
        LinearLayout ln2 = (LinearLayout) findViewById(R.id.submitorder_ln2);
        ln2.setBackgroundColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_BG", "f5363e")));
        RelativeLayout actionbar = (RelativeLayout) findViewById(R.id.bar);
        actionbar.setBackgroundColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_BG", "f5363e")));
        LinearLayout frame = (LinearLayout) findViewById(R.id.act_submitorder);
        frame.setBackgroundColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_MAIN_BG", "eeeeee")));
        barBackText.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        barBackIcon.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        barConfirmText.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        barConfirmIcon.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
    }

    /**
     * The three indicators display string resources drawn with the icon font. They start with the
     * first step white and the other two inactive, all stroked and texted in the action-bar colour
     * until stepListener recolours them.
     */
    private void initViews() {
        appFont = AppPreferences.getAppTypeface(getBaseContext());
        // Loads the icon font from the app assets; createFromAsset throws if the file is absent.
        iconFont = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");
        barBackLayout = (LinearLayout) findViewById(R.id.bar_rl_back);
        barBackText = (TextView) findViewById(R.id.bar_txt_back);
        barBackText.setTypeface(appFont);
        barConfirmText = (TextView) findViewById(R.id.bar_txt_confirm);
        barConfirmText.setTypeface(appFont);
        barBackIcon = (TextView) findViewById(R.id.bar_img_back);
        barBackIcon.setTypeface(iconFont);

        barConfirmIcon = (TextView) findViewById(R.id.bar_img_confirm);
        barConfirmIcon.setTypeface(iconFont);

        factorButton = (CircularTextView) findViewById(R.id.submitorder_txtfactor);
        factorButton.setStrokeWidth(1);
        factorButton.setSolidColor(getResources().getString(R.string.color_state_noactive));
        factorButton.setTypeface(iconFont);
        factorButton.setText(getResources().getString(R.string.submitorder_awesome_buy));

        paymentButton = (CircularTextView) findViewById(R.id.submitorder_txtsubmiit);
        paymentButton.setStrokeWidth(1);
        paymentButton.setSolidColor(getResources().getString(R.string.color_state_noactive));
        paymentButton.setTypeface(iconFont);
        paymentButton.setText(getResources().getString(R.string.submitorder_awesome_payment));

        sendOrderButton = (CircularTextView) findViewById(R.id.submitorder_txtinfo);
        sendOrderButton.setStrokeWidth(1);
        sendOrderButton.setSolidColor("#ffffff");
        sendOrderButton.setTypeface(iconFont);
        sendOrderButton.setText(getResources().getString(R.string.submitorder_awesome_sendorder));

        factorButton.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_BG", "f5363e")));
        factorButton.setStrokeColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_BG", "f5363e"));
        sendOrderButton.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_BG", "f5363e")));
        sendOrderButton.setStrokeColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_BG", "f5363e"));
        paymentButton.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_BG", "f5363e")));
        paymentButton.setStrokeColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_BG", "f5363e"));

    }

    /**
     * Closes the screen without calling setResult, so the caller gets the default cancelled
     * result; result code 1 is set only after a successful order.
     */
    private void bindBackClick() {
        barBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Each step replaces whatever fragment is in submitorder_mainframe, so only one step is shown
     * at a time. Nothing is added to the back stack, so back leaves the activity rather than the
     * previous step. Step 1 uses CustomerInfoFragment when getProfOrder is false and
     * SubmitOrderFragment, given Act_LoginCustomer's class name, when true. Values outside 1 to 3
     * change nothing.
     */
    void showStep(int Step) {
        if (Step == 1 && !loginSession.getProfOrder()) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.submitorder_mainframe, new CustomerInfoFragment(stepListener), "Frg_Submitorder")
                    .commit();
        } else if (Step == 1 && loginSession.getProfOrder()) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.submitorder_mainframe, new SubmitOrderFragment(stepListener, Act_LoginCustomer.class.getName()), "Frg_Submitorder")
                    .commit();
        } else if (Step == 2) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.submitorder_mainframe, new BasketFragment(stepListener), "Frg_Buy")
                    .commit();
        } else if (Step == 3) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.submitorder_mainframe, new PaymentFragment(stepListener), "Frg_Pay")
                    .commit();
        }
    }


    /**
     * Gathers everything from preferences rather than from the fragments, except the payment and
     * shipping methods passed in from the last step, then sends one asynchronous POST.
     */
    private void submitOrder(PaymentMethod paymentMethod, ShippingMethod shippingMethod) {
        try {
            // The shipping address is stored as JSON text; a parse failure is only printed and the
            // method continues.
            String mySubscriptions = prefs.getString3("pref_shipingmeta", "");
            JSONObject jsonObject = new JSONObject(mySubscriptions);
            shippingMeta = new Address2(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only a logged-in user gets their stored customer id; otherwise customerId keeps "-1" and
        // the order is placed as a guest.
        if (prefs.getBoolean2("pref_islogin2", false)) {
            customerId = String.valueOf(Customer.fromJson(prefs.getString3("pref_infologin2", "")).getId());
        }

        try {
            // The same cart preference is read twice: as a raw JSONArray for the request and
            // through ResponseParser into cartItems. The two reads use different defaults, "[]"
            // and "null".
            String st = prefs.getString3("pref_jsonbuy", "[]");
            cartArray = new JSONArray(st);
            cartItems = ResponseParser.parseStats(prefs.getString3("pref_jsonbuy", "null"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The encoded billing object is passed in two consecutive argument positions, so both
        // receive identical address fields.
        JSONObject billing = RequestBuilder.encodeBillingFields(shippingMeta.getJson());
        PostFormTask postOrderTask;
        try {
            // The request carries the customer id, raw cart, shipping line built from the method's
            // id, label and cost, payment id, title and selected flag, parsed coupon, address as
            // key-value pairs, and the saved login name and password.
            postOrderTask = new PostFormTask(this,
                    RequestBuilder.getPostOrderUrl(getBaseContext()),
                    RequestBuilder.buildSubmitOrderParams(
                            this,
                            customerId,
                            cartArray,
                            billing,
                            billing,
                            RequestBuilder.buildShippingLines(shippingMethod.getId(), shippingMethod.getLabel(), shippingMethod.getCost()),
                            shippingMeta.getCustomerNote(),
                            paymentMethod.getId(),
                            paymentMethod.getMethodTitle(),
                            paymentMethod.getSelected(),
                            RequestBuilder.parseCoupon(prefs.getString3("pref_jsoncoupon", "")),
                            RequestBuilder.toKeyValueArray(shippingMeta.getJson()),
                            prefs.getString3("pref_userlogin", ""),
                            prefs.getString3("pref_passlogin", "")
                    ),
                    true
            );
        } catch (Exception e) {
            e.printStackTrace();
            postOrderTask = null;
        }
        // The callback is attached before start so the reply reaches it.
        postOrderTask.callback = new PostFormTask.PostCallback() {
            @Override
            public void onSuccess(String result, int requestId, AsyncProgressDialog progress) {
                // The progress dialog is dismissed first, so it closes whatever the reply
                // contains.
                progress.dismiss();
                Log.i("Place", "result:" + result);
                JSONObject jsonObject_return;
                try {
                    jsonObject_return = new JSONObject(result);
                    // An "error" value of 1 is the success case here: shipping meta, cart and
                    // coupon preferences are reset so the next checkout starts empty.
                    if (jsonObject_return.getInt("error") == 1) {
                        prefs.putString2("pref_shipingmeta", "");
                        prefs.putString2("pref_jsonbuy", "[]");
                        prefs.putString2("pref_jsoncoupon", "");
                        // The order id is order_key with its prefix stripped, for example
                        // "wc_order_abc" becomes "abc", and is handed to Act_Orderdetail.
                        String _idOrder = jsonObject_return.getString("order_key").replace("wc_order_", "");
                        // Guest checkout: remember the order locally
                        if (customerId.equals("-1")) {
                            // Appends the reply's "orders" object to the JSON array kept in
                            // pref_orderguest, so guest orders accumulate across checkouts.
                            String mySubscriptions_2 = prefs.getString3("pref_orderguest", "[]");
                            JSONArray jsonArrayS_2 = new JSONArray(mySubscriptions_2);
                            jsonArrayS_2.put(jsonObject_return.getJSONObject("orders"));
                            prefs.putString2("pref_orderguest", jsonArrayS_2.toString());
                        }
                        ToastHelper.makeToast(Act_Submitorder2.this, getResources().getString(R.string.alarm_async_Act_SubMitOrder_valid), ToastHelper.LENGTH_SHORT).show2();
                        Intent i = new Intent(Act_Submitorder2.this, Act_Orderdetail.class);
                        i.putExtra(Act_Orderdetail.EXTRA_ORDER, _idOrder);
                        startActivity(i);
                        // Returns result code 1 with the launching intent before finishing,
                        // letting the caller react to a placed order.
                        setResult(1, getIntent());
                        finish();
                    } else if (jsonObject_return.getInt("error") == -2) {

                        ToastHelper.makeToast(Act_Submitorder2.this, getResources().getString(R.string.alarm_async_Act_SubMitOrder_ivalid), ToastHelper.LENGTH_SHORT).show2();
                    } else {
                        ToastHelper.makeToast(Act_Submitorder2.this, getResources().getString(R.string.server_error), ToastHelper.LENGTH_SHORT).show2();
                    }
                } catch (Exception e) {
                    ToastHelper.makeToast(Act_Submitorder2.this, getResources().getString(R.string.server_error), ToastHelper.LENGTH_SHORT).show2();
                    e.printStackTrace();
                }

            }

            @Override
            public void onSuccess(String result, int requestId) {

            }

            @Override
            public void onError(Exception e, int requestId, AsyncProgressDialog progress) {
                // A failed request dismisses the dialog and shows the offline message; the screen
                // stays on the payment step so the user can retry.
                Log.i("Place", "Error<>" + e.toString());
                progress.dismiss();
                ToastHelper.makeToast(Act_Submitorder2.this, getResources().getString(R.string.offline_mode), ToastHelper.LENGTH_SHORT).show2();
                e.printStackTrace();
            }

            @Override
            public void onError(Exception e, int requestId) {
                ToastHelper.makeToast(Act_Submitorder2.this, getResources().getString(R.string.offline_mode), ToastHelper.LENGTH_SHORT).show2();
                e.printStackTrace();
            }

        };
        // The request runs asynchronously; submitOrder returns at once, and all further handling
        // happens in the callback.
        postOrderTask.start();
    }
}
