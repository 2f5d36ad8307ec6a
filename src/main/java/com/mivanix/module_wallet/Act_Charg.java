/*
 * Runs the wallet top-up screen. onCreate reads the wallet section of the stored settings JSON and
 * reads an optional preset amount, then builds views, listeners and adapters in that order,
 * because each later step uses fields the earlier one assigns. It requests enabled payment methods
 * once, using a fixed amount of 1000. The charge button stays disabled until that reply arrives.
 * Each onResume reloads the balance and the transaction history into the list that walletAdapter
 * shares. A charge checks the selected method and the entered amount against the min/max bounds,
 * then posts a one-item order built by buildItemsArray.
 */
package com.mivanix.module_wallet;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.Api.BaseApplication;
import com.mivanix.WCommerce.Act_Orderdetail;
import com.mivanix.adapter.PayMethodAdapter;
import com.mivanix.adapter.WalletAdapter;
import com.mivanix.aftab8.R;
import com.mivanix.listener.ObjectListTouchListener;
import com.valreria.setting.api.PostFormTask;
import com.valreria.setting.api.RequestBuilder;
import com.valreria.setting.api.SpacingItemDecoration;
import com.valreria.setting.api.UrlFetchTask;
import com.valreria.setting.config.Address2;
import com.valreria.setting.config.AppSettings;
import com.valreria.setting.config.FeatureFlags;
import com.valreria.setting.config.PaymentMethod;
import com.valreria.setting.config.ShippingMethod;
import com.valreria.setting.config.WalletTransaction;
import com.valreria.setting.coustom.LocaleHelper;
import com.valreria.setting.coustom.ToastHelper;
import com.valreria.setting.dialog.AsyncProgressDialog;
import com.valreria.setting.model.Customer;
import com.valreria.setting.model.Product;
import com.valreria.setting.pref.AppPreferences;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Act_Charg extends AppCompatActivity {

    TextView barBackText;
    TextView barTitleText;
    TextView paymentDescText;
    TextView barTitleIcon;
    TextView barBackIcon;
    EditText priceEdit;
    TextView stockWalletValueText;
    AppPreferences appPrefs;
    Typeface appTypeface;
    Typeface iconTypeface;
    Button chargeButton;
    Context context;
    LocaleHelper localeHelper;
    PayMethodAdapter payMethodAdapter;
    /**
     * Index into payMethods for the method the user last tapped. It is read by the charge button,
     * so with no tap the first method (index 0) is submitted.
     */
    int selectedIndex = 0;
    /**
     * Wallet section of the app settings. buildItemsArray reads product_id and product_title from
     * it for both the pay-methods request and the order.
     */
    JSONObject settingsJson = new JSONObject();
    RecyclerView payMethodsRecycler;
    RecyclerView transRecycler;
    /**
     * Holds only the methods whose enabled flag equals PaymentMethod.YES. The same list object is
     * handed to PayMethodAdapter, so positions in the adapter match indexes here.
     */
    List<PaymentMethod> payMethods = new ArrayList<>();
    /**
     * Shared with walletAdapter. loadTransactions empties and refills it in place rather than
     * replacing it, so the adapter keeps seeing the same list.
     */
    List<WalletTransaction> transactions = new ArrayList<>();
    ProgressView payProgress;
    ProgressView transProgress;
    WalletAdapter walletAdapter;
    AppSettings appSettings;
    /**
     * Inclusive top-up bounds parsed in initViews. If parsing fails they fall back to 0 and
     * Integer.MAX_VALUE, which leaves the amount effectively unbounded.
     */
    int minAmount;
    int maxAmount;
    /**
     * Amount passed in the ext_chargprice extra. It must be set before initViews runs, because
     * that is where it is copied into priceEdit.
     */
    String initialPrice = "";
    Address2 billingAddress;
    String customerId;
    Customer customer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        localeHelper = new LocaleHelper(getBaseContext());
        context = localeHelper.createLocalizedContext();
        appPrefs = new AppPreferences(this.getBaseContext());
        // Settings are kept as one JSON string under pref_jsonsetting. Only the wallet object is
        // cached in settingsJson.
        appSettings = new AppSettings(appPrefs.getString3("pref_jsonsetting", ""));
        settingsJson = appSettings.getWallet();
        // setStatusBarColor exists only from API 21. The stored colour prefs are hex digits
        // without '#', so the prefix is added before parsing.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#" + appPrefs.getString3("COLOR_GENERAL_STATUSBAR_BG", "f53600")));
        }
        setContentView(com.mivanix.aftab8.R.layout.act_charg);
        View contentView = getWindow().getDecorView();
        // Applies the locale's layout direction to the whole window, so right-to-left languages
        // mirror the screen.
        contentView.setLayoutDirection(localeHelper.getLayoutDirection());

        Intent intent = getIntent();
        if (intent.hasExtra("ext_chargprice")) {
            initialPrice = intent.getExtras().getString("ext_chargprice");
        }

        // Order matters here. bindClickListeners and applyColors use views that initViews finds.
        // initAdapters needs transRecycler and payProgress, and walletAdapter must exist before
        // onResume calls loadTransactions.
        initViews();
        bindClickListeners();
        initAdapters();
        applyColors();
    }

    /**
     * The action bar and the charge button share the same background and text colour prefs. Their
     * defaults differ from the status bar default.
     */
    private void applyColors() {
        RelativeLayout bar = (RelativeLayout) findViewById(R.id.bar);
        bar.setBackgroundColor(Color.parseColor("#" + appPrefs.getString3("COLOR_GENERAL_ACTIONBAR_BG", "f5363e")));
        barBackIcon.setTextColor(Color.parseColor("#" + appPrefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        barBackText.setTextColor(Color.parseColor("#" + appPrefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        barTitleText.setTextColor(Color.parseColor("#" + appPrefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        barTitleIcon.setTextColor(Color.parseColor("#" + appPrefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        chargeButton.setBackgroundColor(Color.parseColor("#" + appPrefs.getString3("COLOR_GENERAL_ACTIONBAR_BG", "f5363e")));
        chargeButton.setTextColor(Color.parseColor("#" + appPrefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
    }

    private void initAdapters() {
        // Binds the transaction list once. Later loads only change the shared list and notify the
        // adapter.
        walletAdapter = new WalletAdapter(this, R.layout.cell_wallet_ta, transactions);
        transRecycler.setAdapter(walletAdapter);
        // The pay-methods request carries the login credentials and a fixed price of 1000. The
        // amount the user types is only used later, in submitOrder.
        fetchPayMethods(buildChargeParams(settingsJson, appPrefs.getString3("pref_userlogin", ""), appPrefs.getString3("pref_passlogin", ""), 1000));
    }

    private void bindClickListeners() {
        // A tap stores the position and the trimmed method id on the adapter, shows that method's
        // description, and redraws the list so the adapter can mark the selection.
        payMethodsRecycler.addOnItemTouchListener(new ObjectListTouchListener(context, new ObjectListTouchListener.OnObjectClickListener() {
            @Override
            public void onItemClick(View childView, int position) {
                selectedIndex = position;
                payMethodAdapter.selectedValue = payMethods.get(position).getId().trim();
                paymentDescText.setText(payMethods.get(position).getDescription());
                payMethodAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemWithListClick(View view, int position, List<Product> mLstProduct) {
            }
        }));

        chargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A selectedValue of "-1" is treated as no method chosen, and the charge stops
                // with a toast.
                if (payMethodAdapter.selectedValue.equals("-1")) {
                    ToastHelper.makeToast(context, context.getResources().getString(com.mivanix.aftab8.R.string.frg_pay_alert_noselected_pay), ToastHelper.LENGTH_SHORT).show2();
                    return;
                }

                // Rejects an empty field before parsing. Note that whitespace-only input passes
                // this check and then fails in parseInt below.
                if (priceEdit.getText().toString().equals("")) {
                    ToastHelper.makeToast(context, getResources().getString(com.mivanix.aftab8.R.string.alert_price_charg_null), ToastHelper.LENGTH_SHORT).show2();
                    return;
                }
                int enteredPrice;
                // Any text parseInt rejects gets the maximum-amount message. That includes values
                // beyond int range, such as 99999999999 (above 2147483647), and non-digit text.
                try {
                    enteredPrice = Integer.parseInt(priceEdit.getText().toString().trim());
                } catch (NumberFormatException e) {
                    String errMsg = getResources().getString(com.mivanix.aftab8.R.string.alert_price_max);
                    errMsg = errMsg.replace("#", String.valueOf(maxAmount));
                    ToastHelper.makeToast(context, errMsg, ToastHelper.LENGTH_SHORT).show2();
                    return;
                }
                // Both bounds are inclusive. With min 1000 and max 50000, 1000 and 50000 pass,
                // while 999 shows the min message with '#' replaced by 1000.
                if (enteredPrice < minAmount) {
                    String errMsg = getResources().getString(com.mivanix.aftab8.R.string.alert_price_min);
                    errMsg = errMsg.replace("#", String.valueOf(minAmount));
                    ToastHelper.makeToast(context, errMsg, ToastHelper.LENGTH_SHORT).show2();
                    return;
                } else if (enteredPrice > maxAmount) {
                    String errMsg = getResources().getString(com.mivanix.aftab8.R.string.alert_price_max);
                    errMsg = errMsg.replace("#", String.valueOf(maxAmount));
                    ToastHelper.makeToast(context, errMsg, ToastHelper.LENGTH_SHORT).show2();
                    return;
                }

                // Submits only when methods were loaded. A blank ShippingMethod is passed, because
                // a top-up has no shipping choice.
                if (payMethods.size() > 0) {
                    ShippingMethod shipingMethod = new ShippingMethod();
                    submitOrder(payMethods.get(selectedIndex), shipingMethod, enteredPrice);
                }
            }
        });
    }

    private void initViews() {
        // The customer parsed from the stored login info supplies the id for the balance and
        // wallet URLs.
        customer = Customer.fromJson(appPrefs.getString3("pref_infologin2", ""));
        // A missing key, a non-numeric value or a missing wallet object all land in the catch
        // blocks, which apply the fallback bounds.
        try {
            minAmount = Integer.parseInt(appSettings.getWallet().getString("min_topup_amount"));
        } catch (Exception e) {
            e.printStackTrace();
            minAmount = 0;
        }
        try {
            maxAmount = Integer.parseInt(appSettings.getWallet().getString("max_topup_amount"));
        } catch (Exception e) {
            e.printStackTrace();
            maxAmount = Integer.MAX_VALUE;
        }
        appTypeface = AppPreferences.getAppTypeface(getBaseContext());
        iconTypeface = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");

        chargeButton = (Button) findViewById(R.id.act_charg_btn);
        chargeButton.setTypeface(appTypeface);
        // Stays disabled until the pay-methods reply reaches onSuccess in fetchPayMethods.
        chargeButton.setEnabled(false);

        barBackText = (TextView) findViewById(R.id.bar_txt_back);
        barBackText.setTypeface(appTypeface);
        barTitleText = (TextView) findViewById(R.id.bar_txt_title);
        barTitleText.setTypeface(appTypeface);
        paymentDescText = (TextView) findViewById(R.id.act_charg_txt_despeyment);
        paymentDescText.setTypeface(appTypeface);
        paymentDescText.setTextDirection(localeHelper.getTextDirection());
        barTitleIcon = (TextView) findViewById(R.id.bar_img_title);
        barTitleIcon.setTypeface(iconTypeface);
        barBackIcon = (TextView) findViewById(R.id.bar_img_back);
        barBackIcon.setTypeface(iconTypeface);
        TextView payMethodText = (TextView) findViewById(R.id.act_charg_txt_pey);
        payMethodText.setTypeface(appTypeface);
        payMethodText.setTextDirection(localeHelper.getTextDirection());
        TextView stockWalletText = (TextView) findViewById(R.id.act_charg_txt_stockwallet);
        stockWalletText.setTypeface(appTypeface);
        stockWalletText.setTextDirection(localeHelper.getTextDirection());
        TextView chargeWalletText = (TextView) findViewById(R.id.act_charg_txt_charg_wallet);
        chargeWalletText.setTypeface(appTypeface);
        chargeWalletText.setTextDirection(localeHelper.getTextDirection());
        TextView taWalletText = (TextView) findViewById(R.id.act_charg_txt_tawallet);
        taWalletText.setTypeface(appTypeface);
        taWalletText.setTextDirection(localeHelper.getTextDirection());
        stockWalletValueText = (TextView) findViewById(R.id.act_charg_val_stockwallet);
        stockWalletValueText.setTypeface(appTypeface);
        stockWalletValueText.setTextDirection(localeHelper.getTextDirection());

        TextInputLayout priceLabel = (TextInputLayout) findViewById(R.id.act_charg_inp_price);
        priceLabel.setTypeface(appTypeface);
        priceLabel.setTextDirection(localeHelper.getTextDirection());
        priceEdit = (EditText) findViewById(R.id.act_charg_edt_price);
        priceEdit.setTypeface(appTypeface);
        priceEdit.setText(initialPrice);
        priceEdit.setTextDirection(localeHelper.getTextDirection());
        String hintEditText = getResources().getString(com.mivanix.aftab8.R.string.act_charg_edt_hint);
        // The hint's '#' placeholder is replaced by the currency unit pref. The default unit
        // begins with a space.
        hintEditText = hintEditText.replace("#", appPrefs.getString3("DEFAULT_UNIT_APP", " تومان"));
        priceLabel.setHint(hintEditText);

        this.findViewById(R.id.bar_rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Act_Charg.this.onBackPressed();
            }
        });
        payProgress = (ProgressView) this.findViewById(R.id.act_charg_pview_pey);
        transProgress = (ProgressView) this.findViewById(R.id.act_charg_pview_trans);
        payMethodsRecycler = (RecyclerView) findViewById(R.id.act_charg_lst_pey);
        // Nested scrolling is turned off on both lists, so they don't scroll on their own inside
        // the layout.
        payMethodsRecycler.setNestedScrollingEnabled(false);
        LinearLayoutManager rvPayMethodLayoutManager = new LinearLayoutManager(this);
        rvPayMethodLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        payMethodsRecycler.setLayoutManager(rvPayMethodLayoutManager);
        transRecycler = (RecyclerView) findViewById(R.id.act_charg_lst_trans);
        transRecycler.setNestedScrollingEnabled(false);
        transRecycler.addItemDecoration(new SpacingItemDecoration(2));
        LinearLayoutManager rvPayTransLayoutManager = new LinearLayoutManager(this);
        rvPayTransLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        transRecycler.setLayoutManager(rvPayTransLayoutManager);
    }

    /**
     * Sends the form pairs built by buildChargeParams. Only the callback overloads without a
     * dialog handle the reply; the dialog overloads just dismiss the dialog they are given.
     */
    private void fetchPayMethods(ArrayList<NameValuePair> nameValuePairs) {
        payProgress.start();
        PostFormTask postFormTask = new PostFormTask(this.context, RequestBuilder.getPayMethodsUrl(context), nameValuePairs, false);
        postFormTask.callback = new PostFormTask.PostCallback() {
            @Override
            public void onSuccess(String result, int rCode, AsyncProgressDialog pd) {
                pd.dismiss();
            }

            @Override
            public void onError(Exception error, int rCode, AsyncProgressDialog pd) {
                pd.dismiss();
            }

            @Override
            public void onSuccess(String result, int rCode) {
                payProgress.stop();
                payProgress.setVisibility(View.GONE);
                // The button is enabled before parsing, so it becomes usable even if the reply
                // can't be parsed.
                chargeButton.setEnabled(true);
                try {
                    JSONObject response = new JSONObject(result);
                    // Expects an object with a payment_methods array. Any parse failure shows the
                    // server-error toast and leaves payMethods as it was.
                    JSONArray arr = response.getJSONArray("payment_methods");
                    List<PaymentMethod> methodses = PaymentMethod.parseList(arr.toString());
                    for (PaymentMethod item : methodses) {
                        if (item.getEnabled().trim().equals(PaymentMethod.YES)) {
                            payMethods.add(item);
                        }
                    }
                } catch (Exception e) {
                    ToastHelper.makeToast(context, getResources().getString(com.mivanix.aftab8.R.string.server_error), ToastHelper.LENGTH_SHORT).show2();
                    e.printStackTrace();
                }
                // With a single method the user may never tap, so its description is shown at
                // once.
                if (payMethods.size() == 1)
                    paymentDescText.setText(payMethods.get(0).getDescription());
                // The adapter is created even when payMethods is empty, so the charge button's
                // selectedValue check has an adapter to read.
                payMethodAdapter = new PayMethodAdapter(Act_Charg.this, R.layout.cell_adp_paymethod, payMethods);
                payMethodsRecycler.setAdapter(payMethodAdapter);
            }

            @Override
            public void onError(Exception error, int rCode) {
            }
        };
        postFormTask.start();
    }

    private void loadBalance() {
        // Fetches the current balance for the stored customer's id.
        UrlFetchTask tk = new UrlFetchTask(context, RequestBuilder.getCurrentBalanceUrl(context, String.valueOf(customer.getId())));
        tk.setCallback(new UrlFetchTask.UrlFetchCallback() {
            @Override
            public void onSuccess(String result, int rCode) {
                try {
                    // Strips the quotes from a JSON-string reply and rounds the result. For
                    // example, "1250.6" becomes 1251, shown as 1251 followed by the unit pref.
                    float tRound = Float.valueOf(result.trim().replace("\"", ""));
                    stockWalletValueText.setText(String.format("%s %s", Math.round(tRound), appPrefs.getString3("DEFAULT_UNIT_APP", " تومان")));
                } catch (Exception ex) {
                    // A reply that isn't a number is shown as the raw text.
                    stockWalletValueText.setText(result);
                }
            }

            @Override
            public void onError(Exception error, int rCode) {
            }
        });
        tk.start();
    }

    private void loadTransactions() {
        // Clearing and notifying first keeps repeated resumes from stacking duplicate rows while
        // the new request is in flight.
        transactions.removeAll(transactions);
        walletAdapter.notifyDataSetChanged();
        transProgress.start();
        final UrlFetchTask task = new UrlFetchTask(context, RequestBuilder.getWalletUrl(context, String.valueOf(customer.getId())));
        task.setCallback(new UrlFetchTask.UrlFetchCallback() {
            @Override
            public void onSuccess(String result, int rCode) {
                transProgress.stop();
                transProgress.setVisibility(View.GONE);
                try {

                    // The reply must be a top-level JSON array. On a parse error the list stays
                    // empty, but the adapter is still notified.
                    JSONArray json = new JSONArray(result);
                    transactions.addAll(WalletTransaction.parseList(json));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                walletAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Exception error, int rCode) {
            }
        });
        task.start();
    }

    @Override
    protected void onResume() {
        // Balance and history reload every time the screen returns to the foreground, for example
        // after the order detail screen opened below.
        super.onResume();
        loadBalance();
        loadTransactions();
    }

    private void submitOrder(final PaymentMethod paymentMethod, ShippingMethod selectedShipping, int mPrice) {
        // adress
        try {
            // Uses the stored shipping meta as the billing address. Missing or malformed JSON
            // gives an empty Address2 instead.
            JSONObject json_adress = new JSONObject(appPrefs.getString3("pref_shipingmeta", ""));
            billingAddress = new Address2(json_adress);
        } catch (JSONException e) {
            billingAddress = new Address2();
            e.printStackTrace();
        }
        // Re-reads the customer into a local variable. customerId "-1" marks a guest, which
        // decides whether the order is stored locally.
        Customer customer = Customer.fromJson(appPrefs.getString3("pref_infologin2", ""));
        customerId = String.valueOf(customer.getId());
        // shipping = billing
        JSONObject jsonShipping = RequestBuilder.encodeBillingFields(billingAddress.getJson());

        PostFormTask postFormTask = null;
        try {
            // Parameters: the one-item array at the typed amount, the blank shipping line, the
            // customer note, the chosen method, the stored coupon, the address as key/value meta,
            // and the login credentials.
            postFormTask = new PostFormTask(Act_Charg.this, RequestBuilder.getPostOrderUrl(getBaseContext()),
                    RequestBuilder.buildSubmitOrderParams(context, customerId,
                            buildItemsArray(settingsJson, mPrice),
                            jsonShipping,
                            jsonShipping,
                            RequestBuilder.buildShippingLines(selectedShipping.getId(), selectedShipping.getLabel(), selectedShipping.getCost()),
                            billingAddress.getCustomerNote(),
                            paymentMethod.getId(), paymentMethod.getMethodTitle(), paymentMethod.getSelected(),
                            RequestBuilder.parseCoupon(appPrefs.getString3("pref_jsoncoupon", "")),
                            RequestBuilder.toKeyValueArray(billingAddress.getJson()),
                            appPrefs.getString3("pref_userlogin", ""),
                            appPrefs.getString3("pref_passlogin", "")
                    ),
                    true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This request reports through the dialog overloads, which dismiss the progress dialog
        // before reacting.
        postFormTask.callback = new PostFormTask.PostCallback() {
            @Override
            public void onSuccess(String result, int rCode, AsyncProgressDialog pd) {
                pd.dismiss();
                Log.i("Place", "result:" + result);
                JSONObject response;
                try {
                    response = new JSONObject(result);
                    // The server's "error" field carries the outcome: 1 means the order was
                    // placed, -2 means it was rejected, and anything else gets a generic
                    // server-error toast.
                    if (response.getInt("error") == 1) {
                        // The order number is the order_key with its wc_order_ prefix removed. It
                        // is passed to Act_Orderdetail.
                        String orderNumber = response.getString("order_key").replace("wc_order_", "");
                        // guest orders are kept locally
                        if (customerId.equals("-1")) {
                            // Guests have no account, so the returned "orders" object is appended
                            // to a JSON array kept under pref_orderguest, starting from "[]".
                            JSONArray arrOrder = new JSONArray(appPrefs.getString3("pref_orderguest", "[]"));
                            arrOrder.put(response.getJSONObject("orders"));
                            appPrefs.putString2("pref_orderguest", arrOrder.toString());
                        }
                        ToastHelper.makeToast(Act_Charg.this, getResources().getString(com.mivanix.aftab8.R.string.alarm_async_Act_SubMitOrder_valid), ToastHelper.LENGTH_SHORT).show2();
                        Intent newActivity = new Intent(Act_Charg.this, Act_Orderdetail.class);
                        newActivity.putExtra(Act_Orderdetail.EXTRA_ORDER, orderNumber);
                        Act_Charg.this.startActivity(newActivity);
                        // Sets result code 1 on the launching intent. This activity is not
                        // finished here, so going back returns to it.
                        setResult(1, Act_Charg.this.getIntent());
                    } else if (response.getInt("error") == -2) {
                        ToastHelper.makeToast(Act_Charg.this, getResources().getString(com.mivanix.aftab8.R.string.alarm_async_Act_SubMitOrder_ivalid), ToastHelper.LENGTH_SHORT).show2();
                    } else {
                        ToastHelper.makeToast(Act_Charg.this, getResources().getString(com.mivanix.aftab8.R.string.server_error), ToastHelper.LENGTH_SHORT).show2();
                    }
                } catch (Exception e) {
                    ToastHelper.makeToast(Act_Charg.this, getResources().getString(com.mivanix.aftab8.R.string.server_error), ToastHelper.LENGTH_SHORT).show2();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception error, int rCode, AsyncProgressDialog pd) {
                // A transport failure with a dialog shows the offline toast after dismissing the
                // dialog.
                Log.i("Place", "Error<>" + error.toString());
                pd.dismiss();
                ToastHelper.makeToast(Act_Charg.this, getResources().getString(com.mivanix.aftab8.R.string.offline_mode), ToastHelper.LENGTH_SHORT).show2();
                error.printStackTrace();
            }

            // Not acted on. Replies for this request arrive through the dialog overload above.
            @Override
            public void onSuccess(String result, int rCode) {
            }

            @Override
            public void onError(Exception error, int rCode) {
                ToastHelper.makeToast(Act_Charg.this, getResources().getString(com.mivanix.aftab8.R.string.offline_mode), ToastHelper.LENGTH_SHORT).show2();
                error.printStackTrace();
            }
        };
        postFormTask.start();

    }

    /**
     * Builds a one-element array for a top-up item. quantity is the string "1", variation_id is
     * empty, and price is the int given. For settings {"product_id":"55"} and 5000, the result is
     * [{"product_id":"55","quantity":"1","variation_id":"","price":5000}].
     */
    public static JSONArray buildItemsArray(JSONObject json, int mPrice) {
        JSONObject item = new JSONObject();
        try {
            // product_id and name are copied only when present and non-null. Any exception is
            // swallowed, so whatever fields were already put are still returned.
            if (!json.isNull("product_id"))
                item.put("product_id", json.getString("product_id"));
            item.put("quantity", "1");
            item.put("variation_id", "");
            item.put("price", mPrice);
            if (!json.isNull("product_title"))
                item.put("name", json.getString("product_title"));
        } catch (Exception ignored) {

        }
        return new JSONArray().put(item);
    }

    /**
     * Packs everything into a single form field named "in". Its JSON holds the items array, the
     * credentials, and the discount rule taken from the module flags JSON.
     */
    public static ArrayList<NameValuePair> buildChargeParams(JSONObject setting, String userName, String passWord, int mPrice) {
        ArrayList<NameValuePair> nameValuePairList = new ArrayList<>();
        JSONObject jsonIn = new JSONObject();
        try {
            jsonIn.put("items", buildItemsArray(setting, mPrice));
            jsonIn.put("username", userName);
            jsonIn.put("password", passWord);
            // FeatureFlags is built from BaseApplication.moduleJsonString. If a JSONException
            // occurs, the fields added before it remain in the payload.
            FeatureFlags ff = new FeatureFlags(BaseApplication.moduleJsonString);
            jsonIn.put("discount_module", ff.getDisRuleUser());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NameValuePair nameValuePair = new BasicNameValuePair("in", jsonIn.toString());
        nameValuePairList.add(nameValuePair);

        return nameValuePairList;
    }
}
