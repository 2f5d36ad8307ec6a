/*
 * Shows the signed-in customer's or guest's order history and opens an order's detail screen when
 * a row is tapped. Each resume chooses the source: a server request when the login flag is set,
 * otherwise the guest orders stored in preferences as a JSON array. Both paths replace the shared
 * orders list, show or hide the empty-history message and attach a new adapter over that same
 * list, so item clicks index the rows that are on screen. onCreate must call findViews before
 * setListeners and applyColors, because those two use the views it assigns.
 */
package com.mivanix.WCommerce;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.aftab8.R;
import com.mivanix.adapter.OrderHistoryAdapter;
import com.valreria.setting.api.PostFormTask;
import com.valreria.setting.api.RequestBuilder;
import com.valreria.setting.api.ResponseParser;
import com.valreria.setting.coustom.LocaleHelper;
import com.valreria.setting.coustom.ToastHelper;
import com.valreria.setting.dialog.AsyncProgressDialog;
import com.valreria.setting.model.Customer;
import com.valreria.setting.model.Order;
import com.valreria.setting.pref.AppPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Act_Orders extends AppCompatActivity {
    OrderHistoryAdapter orderAdapter;
    ListView historyOrderList;
    TextView barTxtHistory;
    TextView barTxtBack;
    TextView historyOrderTxt;
    TextView barImgBack;
    TextView barImgHistory;
    LinearLayout barRlBack;
    LinearLayout barRlHistory;
    Typeface textTypeface;
    Typeface iconTypeface;
    AppPreferences settings;
    Customer loginInfo;
    /**
     * Replaced as a whole on every load rather than edited in place, so each load builds a new
     * adapter over it instead of notifying the old one.
     */
    List<Order> orders = new ArrayList<Order>();
    Context context;
    LocaleHelper contextHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        contextHelper = new LocaleHelper(this);
        context = contextHelper.createLocalizedContext();
        settings = new AppPreferences(context);
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Stored colours are hex digits without the leading hash, so "#" is prepended; the
            // default gives "#f53600". A stored value that Color.parseColor cannot read throws
            // here and stops onCreate.
            window.setStatusBarColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_STATUSBAR_BG", "f53600")));
        }
        setContentView(R.layout.act_orders);
        getWindow().getDecorView().setLayoutDirection(contextHelper.getLayoutDirection());
        findViews();
        setListeners();
        applyColors();
    }

    @Override
    protected void onResume() {

        // Loading runs on each resume, not only in onCreate, so returning from the detail screen
        // or after signing in re-reads the orders.
        if (this.settings.getBoolean2("pref_islogin2", AppPreferences.FALSE_VALUE))
            loadOnlineOrders();
        else
            loadLocalOrders();
        super.onResume();
    }

    private void applyColors() {
        RelativeLayout bar = (RelativeLayout) findViewById(R.id.bar);
        bar.setBackgroundColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_BG", "f5363e")));
        RelativeLayout act = (RelativeLayout) findViewById(R.id.act_orders);
        act.setBackgroundColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_MAIN_BG", "eeeeee")));
        barTxtBack.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        barImgBack.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        barTxtHistory.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        barImgHistory.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));

    }

    void loadOnlineOrders() {
        // The customer id sent to the server comes from the login JSON saved in preferences.
        loginInfo = Customer.fromJson(settings.getString3("pref_infologin2", ""));
        PostFormTask task = new PostFormTask(this, RequestBuilder.getOrderUrl(getBaseContext()),
                RequestBuilder.buildOrderParams(String.valueOf(loginInfo.getId()), ""), true);
        task.callback = new PostFormTask.PostCallback() {
            @Override
            public void onSuccess(String result, int resultCode, AsyncProgressDialog progressDialog) {
                // Only the callbacks that receive a progress dialog dismiss it; the two-argument
                // variants below do nothing.
                progressDialog.dismiss();
                Log.i("Place", "result:" + result);
                try {
                    JSONObject jsonRes = new JSONObject(result);
                    JSONObject jsonOut = jsonRes.getJSONObject("out");

                    // The result is used only when the nested "out" object has error equal to 1;
                    // any other value goes to the toast branch below.
                    if (jsonOut.getInt("error") == 1) {
                        // An empty "orders" array yields an empty list, which shows the
                        // empty-history text while still attaching an adapter.
                        orders = ResponseParser.parseCartItems(jsonOut.getJSONArray("orders"));
                        if (orders.size() == 0) {
                            historyOrderTxt.setVisibility(View.VISIBLE);
                        } else {
                            historyOrderTxt.setVisibility(View.GONE);
                        }
                        orderAdapter = new OrderHistoryAdapter(context, R.layout.cell_history_order, orders);
                        historyOrderList.setAdapter(orderAdapter);
                    } else {

                        // This check reads "error" from the top-level object, not from "out". A
                        // missing key or any other parse failure throws and ends in the catch,
                        // which shows the offline-mode toast.
                        if (jsonRes.getInt("error") == -2) {

                            ToastHelper.makeToast(context, context.getResources().getString(R.string.alarm_async_Act_Order_ivalid),
                                    ToastHelper.LENGTH_SHORT).show2();
                        } else
                            ToastHelper.makeToast(context, context.getResources().getString(R.string.server_error),
                                    ToastHelper.LENGTH_SHORT).show2();

                    }

                } catch (Exception ex) {
                    ToastHelper.makeToast(context, context.getResources().getString(R.string.offline_mode),
                            ToastHelper.LENGTH_SHORT).show2();
                    ex.printStackTrace();
                }

            }




            @Override
            public void onSuccess(String result, int resultCode) {

            }

            @Override
            public void onError(Exception ex, int resultCode, AsyncProgressDialog progressDialog) {

                progressDialog.dismiss();
            }

            @Override
            public void onError(Exception ex, int resultCode) {

            }

        };
        task.start();
    }

    void loadLocalOrders() {
        try {
            // The "[]" default means a guest with no saved orders parses to an empty list instead
            // of failing.
            JSONArray jsonRes = new JSONArray(settings.getString3("pref_orderguest", "[]"));
            orders = ResponseParser.parseCartItems(jsonRes);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (orders.size() == 0) {
            historyOrderTxt.setVisibility(View.VISIBLE);
        } else {
            historyOrderTxt.setVisibility(View.GONE);
        }
        orderAdapter = new OrderHistoryAdapter(context, R.layout.cell_history_order, orders);
        historyOrderList.setAdapter(orderAdapter);

    }

    private void setListeners() {


        barRlHistory.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

            }
        });
        barRlBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        historyOrderList.setOnItemClickListener(new OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(context, Act_Orderdetail.class);
                // The detail screen receives the order key without the "wc_order_" prefix, so
                // "wc_order_abc" is passed as "abc".
                intent.putExtra(Act_Orderdetail.EXTRA_ORDER, orders.get(position).orderKey.replace("wc_order_", ""));
                startActivity(intent);

            }
        });
    }


    private void findViews() {
        textTypeface = AppPreferences.getAppTypeface(context);
        // The bar icons are Font Awesome glyphs drawn as text, so those TextViews need this icon
        // typeface instead of the app text font.
        iconTypeface = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");
        barImgBack = (TextView) findViewById(R.id.bar_img_back);
        barImgBack.setTypeface(iconTypeface);
        barImgHistory = (TextView) findViewById(R.id.bar_img_history);
        barImgHistory.setTypeface(iconTypeface);
        historyOrderTxt = (TextView) findViewById(R.id.history_order_txt);
        historyOrderTxt.setTypeface(textTypeface);
        barTxtBack = (TextView) findViewById(R.id.bar_txt_back);
        barTxtBack.setTypeface(textTypeface);
        barTxtHistory = (TextView) findViewById(R.id.bar_txt_history);
        barTxtHistory.setTypeface(textTypeface);
        barRlBack = (LinearLayout) findViewById(R.id.bar_rl_back);
        barRlHistory = (LinearLayout) findViewById(R.id.bar_rl_history);
        historyOrderList = (ListView) findViewById(R.id.history_order_lstview);

    }
}
