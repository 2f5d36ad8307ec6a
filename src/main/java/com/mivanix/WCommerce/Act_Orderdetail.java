/*
 * Shows one order's details, fetched from the server each time the screen resumes. onCreate sets
 * up views, colors and click handlers once, then onResume calls loadOrderDetail, which posts a
 * request built from the EXTRA_ORDER intent extra. On success, the JSON "orders" object becomes
 * the shared order field, and bindOrderData fills the text views, the items list and the recipient
 * from it. The pay button opens the order's payment URL, and the file button opens a dialog with
 * the order's downloadable items. Both read the order field, which is set only after a successful
 * load.
 */
package com.mivanix.WCommerce;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.aftab8.R;
import com.mivanix.adapter.ProductAdapter;
import com.mivanix.adapter.ProductDetailAdapter;
import com.mivanix.custom.OrderPayDialog;
import com.valreria.setting.api.PostFormTask;
import com.valreria.setting.api.RequestBuilder;
import com.valreria.setting.api.ResponseParser;
import com.valreria.setting.config.Address2;
import com.valreria.setting.coustom.DrawableUtils;
import com.valreria.setting.coustom.LocaleHelper;
import com.valreria.setting.coustom.ToastHelper;
import com.valreria.setting.dialog.AsyncProgressDialog;
import com.valreria.setting.model.CartItem;
import com.valreria.setting.model.Order;
import com.valreria.setting.pref.AppPreferences;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Act_Orderdetail extends AppCompatActivity {
    /**
     * Intent extra key; its string value is passed to RequestBuilder.buildOrderParams when the
     * order is loaded.
     */
    public static String EXTRA_ORDER = "ext_order";
    /**
     * Localized context from LocaleHelper; resources, preferences and toasts all go through it so
     * strings match the app locale.
     */
    Context context;

    LocaleHelper layoutHelper;
    RecyclerView itemsRecycler;
    AppPreferences settings;
    Address2 recipient;
    Typeface appTypeface;
    Typeface iconTypeface;
    RelativeLayout payButton;
    Button listFileButton;
    Order order;
    TextView barBackText
            , barBackIcon, barTitleText, payText, keepText, orderNumberText, payMethodText, statusText, itemsTitleText, receiverText, dateText
            , totalPriceText, productNameText, priceText, countText, totalLabelText, shippingPriceText
            , shippingLabelText, discountText, discountLabelText, taxText, taxLabelText, factorText, factorLabelText, barTitleIcon;
    RelativeLayout loadingLayout;
    ProgressView progressView;
    /**
     * Rows for the items RecyclerView. loadOrderDetail replaces the list and bindOrderData appends
     * parsed items to it.
     */
    List<CartItem> items = new ArrayList<CartItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is fixed before any layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        layoutHelper = new LocaleHelper(this);
        context = layoutHelper.createLocalizedContext();
        settings = new AppPreferences(context);
        // setStatusBarColor only exists from API 21, so older devices keep the default status bar.
        // Color.parseColor throws IllegalArgumentException if the stored hex string is malformed.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_STATUSBAR_BG", "f53600")));
        }
        setContentView(R.layout.act_orderdetail);
        // Layout direction comes from the locale helper, so RTL locales mirror the whole decor
        // view.
        getWindow().getDecorView().setLayoutDirection(layoutHelper.getLayoutDirection());

        // Order matters: applyColors and bindClickListeners use view fields that only initViews
        // assigns.
        initViews();
        applyColors();
        bindClickListeners();
    }

    private void bindClickListeners() {

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pay URL is built from the order id and order key, so order must already be
                // loaded.
                String urlPay = RequestBuilder.getOrderPayUrl(context, String.valueOf(order.getId())
                        , order.getOrderKey()
                        , RequestBuilder.version);
                // The "DEFAULT_BROWSER_IN" preference defaults to "YES", which opens the in-app
                // Act_Webview. Any other value hands the URL to an external ACTION_VIEW handler.
                if (settings.getString3("DEFAULT_BROWSER_IN", "YES").equals("YES")) {
                    startActivity(new Intent(context, Act_Webview.class).putExtra(Act_Webview.urlKey, urlPay));
                } else {
                    Intent startHttp = new Intent(Intent.ACTION_VIEW);
                    startHttp.setData(Uri.parse(urlPay));
                    startActivity(startHttp);
                }
            }
        });


        listFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets the order's downloadable items. The button is only shown when
                // order.downloadPermitted is true.
                new OrderPayDialog(Act_Orderdetail.this,order.getDownloadableItems()).show();
            }
        });

    }


    private void loadOrderDetail() {

        // The loading overlay stays visible until a response with error == 1 is bound. Other
        // outcomes leave it shown or close the screen.
        loadingLayout.setVisibility(View.VISIBLE);
        // A fresh list is needed because onResume reloads on every resume. Without it,
        // bindOrderData would append the items again and duplicate every row.
        items = new ArrayList<>();

        PostFormTask task = new PostFormTask(this,
                RequestBuilder.getOrderUrl(context),
                RequestBuilder.buildOrderParams("", getIntent().getExtras().getString(EXTRA_ORDER)),
                false);
        // The four callbacks split in two. The overloads with an AsyncProgressDialog only dismiss
        // that dialog, while the two-argument ones handle the parsed result and the error toast.
        task.callback = new PostFormTask.PostCallback() {
            @Override
            public void onSuccess(String result, int status, AsyncProgressDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onError(Exception e, int status, AsyncProgressDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onSuccess(String result, int status) {
                JSONObject response;

                try {
                    response = new JSONObject(result);
                    JSONObject object = response.getJSONObject("out");

                    // In this API an "error" value of 1 marks the success case carrying the order.
                    // Any value other than 1 or -2 matches neither branch, so the overlay stays
                    // and nothing else happens.
                    if (object.getInt("error") == 1) {

                        // order is assigned before bindOrderData runs, because that method and
                        // both click handlers read this field.
                        order = Order.fromJson(object.getJSONObject("orders").toString());
                        bindOrderData();
                        loadingLayout.setVisibility(View.GONE);

                    } else if (object.getInt("error") == -2) {
                        // The server's "msg" text is shown and the screen closes.
                        ToastHelper.makeToast(context, object.getString("msg"), ToastHelper.LENGTH_SHORT).show2();
                        onBackPressed();
                    }
                } catch (Exception ex) {
                    ToastHelper.makeToast(context, context.getResources().
                            getString(R.string.server_error), ToastHelper.LENGTH_SHORT).show2();
                    ex.printStackTrace();
                    onBackPressed();
                }
            }

            @Override
            public void onError(Exception e, int status) {
                // On network failure only a toast is shown. The screen stays open with the loading
                // overlay visible.
                ToastHelper.makeToast(context, context.getResources().
                        getString(R.string.offline_mode), ToastHelper.LENGTH_SHORT).show2();
            }
        };

        task.start();
    }

    private void applyColors() {
        RelativeLayout shape = (RelativeLayout) findViewById(R.id.bar);
        // Every color here is a stored hex string without "#", with a fallback default. For
        // example, "f5363e" becomes "#f5363e".
        shape.setBackgroundColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_BG", "f5363e")));

        shape = (RelativeLayout) findViewById(R.id.act_orderdetail);
        shape.setBackgroundColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_MAIN_BG", "eeeeee")));

        payText.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_DETAILO_ PAYBUTTON _TEXT", "ffffff")));

        payButton.setBackgroundColor(Color.parseColor("#" + settings.getString3("COLOR_DETAILO_PAYBUTTON_BG", "1aac1a")));

        LinearLayout llgenral = (LinearLayout) findViewById(R.id.act_orderdetail_ln_paydetail);
        // Subtracting 10 from the packed ARGB int lowers the lowest (blue) byte. For ffffff,
        // 0xFFFFFFFF - 10 = 0xFFFFFFF5, so the first color passed is a slightly darker shade of
        // the background.
        llgenral.setBackgroundDrawable(DrawableUtils.createRoundedDrawable(2, 2,
                Color.parseColor("#" + settings.getString3("COLOR_DETAILO_PAYDES_BG", "ffffff")) - 10,
                Color.parseColor("#" + settings.getString3("COLOR_DETAILO_PAYDES_BG", "ffffff"))));

        llgenral = (LinearLayout) findViewById(R.id.act_orderdetail_ln_payitem);
        llgenral.setBackgroundDrawable(DrawableUtils.createRoundedDrawable(2, 2,
                Color.parseColor("#" + settings.getString3("COLOR_DETAILO_PAYITEM_BG", "ffffff")) - 10,
                Color.parseColor("#" + settings.getString3("COLOR_DETAILO_PAYITEM_BG", "ffffff"))));


        barBackText.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));

        barBackIcon.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));

        barTitleText.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));

        barTitleIcon.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));

        orderNumberText.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_DETAILO_PAYDES_TEXT", "000000")));

        payMethodText.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_DETAILO_PAYDES_TEXT", "000000")));

        statusText.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_DETAILO_PAYDES_TEXT", "000000")));

        dateText.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_DETAILO_PAYDES_TEXT", "000000")));

        receiverText.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_DETAILO_PAYDES_TEXT", "000000")));

        keepText.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_DETAILO_PAYDES_TEXT", "000000")));

        payMethodText.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_DETAILO_PAYDES_TEXT", "000000")));


        itemsTitleText.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_DETAILO_PAYITEM_TEXT", "000000")));

        priceText.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_DETAILO_PAYITEM_TEXT", "000000")));

        countText.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_DETAILO_PAYITEM_TEXT", "000000")));

        productNameText.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_DETAILO_PAYITEM_TEXT", "000000")));

        // The file button reuses the action bar's text and background colors.
        listFileButton.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));

        listFileButton.setBackgroundColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_BG", "f5363e")));


    }

    private void initViews() {

        appTypeface = AppPreferences.getAppTypeface(context);
        // Font Awesome renders the icon glyphs in the bar's icon TextViews.
        iconTypeface = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");

        LinearLayout ll1 = (LinearLayout) findViewById(R.id.bar_rl_back);
        // The bar's back row finishes the activity directly.
        ll1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        keepText = (TextView) findViewById(R.id.act_orderdetail_txt_keep);
        keepText.setTypeface(appTypeface);

        loadingLayout = (RelativeLayout) findViewById(R.id.act_orderdetail_rl_pview);
        progressView = (ProgressView) findViewById(R.id.act_orderdetail_pview);
        // The spinner starts here and keeps running under the overlay. loadOrderDetail only
        // toggles the overlay's visibility.
        progressView.start();


        listFileButton = (Button) findViewById(R.id.act_orderdetail_btn_lstfile);
        listFileButton.setTypeface(appTypeface);

        productNameText = (TextView) findViewById(R.id.act_orderdetail_txt_nameproduct);
        productNameText.setTypeface(appTypeface);

        priceText = (TextView) findViewById(R.id.act_orderdetail_txt_price);
        priceText.setTypeface(appTypeface);

        countText = (TextView) findViewById(R.id.act_orderdetail_txt_count);
        countText.setTypeface(appTypeface);


        barBackText = (TextView) findViewById(R.id.bar_txt_back);
        barBackText.setTypeface(appTypeface);

        barBackIcon = (TextView) findViewById(R.id.bar_img_back);
        barBackIcon.setTypeface(iconTypeface);

        barTitleIcon = (TextView) findViewById(R.id.bar_img_title);
        barTitleIcon.setTypeface(iconTypeface);

        barTitleText = (TextView) findViewById(R.id.bar_txt_title);
        barTitleText.setTypeface(appTypeface);

        orderNumberText = (TextView) findViewById(R.id.act_orderdetail_txt_numberorder);
        orderNumberText.setTypeface(appTypeface);
        orderNumberText.setTextDirection(layoutHelper.getTextDirection());

        statusText = (TextView) findViewById(R.id.act_orderdetail_txt_status);
        statusText.setTypeface(appTypeface);
        statusText.setTextDirection(layoutHelper.getTextDirection());

        payMethodText = (TextView) findViewById(R.id.act_orderdetail_txt_pay_method);
        payMethodText.setTypeface(appTypeface);
        payMethodText.setTextDirection(layoutHelper.getTextDirection());

        payText = (TextView) findViewById(R.id.act_orderdetail_txt_pay);
        payText.setTypeface(appTypeface);
        payText.setTextDirection(layoutHelper.getTextDirection());

        itemsTitleText = (TextView) findViewById(R.id.act_orderdetail_txt_itemorder);
        itemsTitleText.setTypeface(appTypeface);
        itemsTitleText.setTextDirection(layoutHelper.getTextDirection());

        receiverText = (TextView) findViewById(R.id.act_orderdetail_txt_reciverorder);
        receiverText.setTypeface(appTypeface);
        receiverText.setTextDirection(layoutHelper.getTextDirection());

        dateText = (TextView) findViewById(R.id.act_orderdetail_txt_createdate);
        dateText.setTypeface(appTypeface);
        dateText.setTextDirection(layoutHelper.getTextDirection());

        itemsRecycler = (RecyclerView) findViewById(R.id.act_orderdetail_rec_itemorder);
        // A vertical linear list; the adapter is set later, in bindOrderData.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        itemsRecycler.setLayoutManager(layoutManager);

        // payButton is a RelativeLayout, not a Button. Its label is the separate payText view.
        payButton = (RelativeLayout) findViewById(R.id.act_orderdetail_btn_pay);

        shippingPriceText = (TextView) findViewById(R.id.act_orderdetail_shiping_line_price);
        shippingPriceText.setTypeface(appTypeface);
        shippingPriceText.setTextDirection(layoutHelper.getTextDirection());

        shippingLabelText = (TextView) findViewById(R.id.act_orderdetail_shiping_line_txt);
        shippingLabelText.setTypeface(appTypeface);
        shippingLabelText.setTextDirection(layoutHelper.getTextDirection());

        discountText = (TextView) findViewById(R.id.act_orderdetail_ptakhfif);
        discountText.setTypeface(appTypeface);
        discountText.setTextDirection(layoutHelper.getTextDirection());

        discountLabelText = (TextView) findViewById(R.id.act_orderdetail_ptakhfif_txt);
        discountLabelText.setTypeface(appTypeface);
        discountLabelText.setTextDirection(layoutHelper.getTextDirection());

        taxText = (TextView) findViewById(R.id.act_orderdetail_ptax);
        taxText.setTypeface(appTypeface);
        taxText.setTextDirection(layoutHelper.getTextDirection());
        taxLabelText = (TextView) findViewById(R.id.act_orderdetail_ptax_txt);
        taxLabelText.setTypeface(appTypeface);
        taxLabelText.setTextDirection(layoutHelper.getTextDirection());


        factorText = (TextView) findViewById(R.id.act_orderdetail_pfactor);
        factorText.setTypeface(appTypeface);
        factorText.setTextDirection(layoutHelper.getTextDirection());

        factorLabelText = (TextView) findViewById(R.id.act_orderdetail_pfactor_txt);
        factorLabelText.setTypeface(appTypeface);
        factorLabelText.setTextDirection(layoutHelper.getTextDirection());

        totalLabelText = (TextView) findViewById(R.id.act_orderdetail_pricekol_txt);
        totalLabelText.setTypeface(appTypeface);
        totalLabelText.setTextDirection(layoutHelper.getTextDirection());

        totalPriceText = (TextView) findViewById(R.id.act_orderdetail_pricekol);
        totalPriceText.setTypeface(appTypeface);
        totalPriceText.setTextDirection(layoutHelper.getTextDirection());


    }

    @SuppressLint("SetTextI18n")
    private void bindOrderData() {
        try {
            // Items are parsed from the order's items JSON. If a JSONException is thrown, items
            // already added stay, and recipient keeps its earlier value, which is null on the
            // first load.
            items.addAll(ResponseParser.parseStats(order.getItems().toString()));
            recipient = new Address2(order.getShipping());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A new adapter is attached on every load over the list rebuilt by loadOrderDetail.
        ProductDetailAdapter productAdapter = new ProductDetailAdapter(context, R.layout.cell_item_detail, items);
        itemsRecycler.setAdapter(productAdapter);
        if (null != order) {

            try {
                // The pay button is shown only for the Order.statusPending status. The method
                // check below can still hide it.
                if (order.status.equals(Order.statusPending)) {
                    payButton.setVisibility(View.VISIBLE);
                } else {
                    payButton.setVisibility(View.GONE);
                }
                if (null != order.payment_details) {
                    // These payment methods are not paid online, so no pay button
                    if (!order.payment_details.isNull("method_id")) {
                        // method_id is trimmed before comparison, so " cod " also matches.
                        if (order.payment_details.getString("method_id").trim().equals("cod") || order.payment_details.getString("method_id").trim().equals("bacs") || order.payment_details.getString("method_id").trim().equals("cheque")) {
                            payButton.setVisibility(View.GONE);
                        }
                    }

                    if (!order.payment_details.isNull("method_title")) {
                        // Label and value are split over two lines with "%s\n%s"; the same format
                        // is used for the number, status and date below.
                        payMethodText.setText(String.format("%s\n%s", context.getResources().getString(R.string.orderdetail_peyment), order.payment_details.getString("method_title")));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            orderNumberText.setText(String.format("%s\n%s", context.getResources().getString(R.string.orderdetail_numberorder), Integer.valueOf(order.id)));
            statusText.setText(String.format("%s\n%s", context.getResources().getString(R.string.orderdetail_status), Order.getStatusLabel(context, order.getStatus())));
            // RTL layouts show date and time, and other layouts show the date only. The creation
            // value is multiplied by 1000L, so the product is computed as a long and cannot
            // overflow int.
            if (layoutHelper.getLayoutDirection() == LocaleHelper.LAYOUT_DIRECTION_RTL) {
                dateText.setText(String.format("%s\n%s", context.getResources().getString(R.string.orderdetail_datecreate),
                        Order.formatDateTime(order.getDateCreated() * 1000L)));
            } else {
                dateText.setText(String.format("%s\n%s", context.getResources().getString(R.string.orderdetail_datecreate),
                        Order.formatDate(order.getDateCreated() * 1000L)));
            }
            totalPriceText.setText((ProductAdapter.formatPriceString(order.getTotal(), context)));

            // The "wc_order_" prefix is removed from the order key, so "wc_order_abc" is shown as
            // "abc" after the label.
            keepText.setText(String.format("%s%s", context.getResources().getString(R.string.orderdetail_keep),
                    order.orderKey.replace("wc_order_","")));

            // Each amount is parsed as a double and rounded to a long, e.g. "12500.6" becomes
            // 12501. It is then formatted by ProductAdapter.formatNumber and the
            // "DEFAULT_UNIT_APP" unit string is appended.
            Long i = Math.round(Double.valueOf(order.getSubtotal()));
            String aftmaghadir1 = String.format("%s", ProductAdapter.formatNumber(i)) + settings.getString3("DEFAULT_UNIT_APP", " تومان");
            factorText.setText(aftmaghadir1);

            // Shipping, tax and discount below follow the same round-format-append steps as the
            // subtotal.
            i = Math.round(Double.valueOf(order.getTotalShipping()));
            String aftmaghadir2 = String.format("%s", ProductAdapter.formatNumber(i)) + settings.getString3("DEFAULT_UNIT_APP", " تومان");
            shippingPriceText.setText(aftmaghadir2);

            i = Math.round(Double.valueOf(order.getTotalTax()));
            String aftmaghadir3 = String.format("%s", ProductAdapter.formatNumber(i)) + settings.getString3("DEFAULT_UNIT_APP", " تومان");
            taxText.setText(aftmaghadir3);

            i = Math.round(Double.valueOf(order.getTotalDiscount()));
            String aftmaghadir4 = String.format("%s", ProductAdapter.formatNumber(i)) + settings.getString3("DEFAULT_UNIT_APP", " تومان");
            discountText.setText(aftmaghadir4);

        }

        // Recipient fields are joined with " - ". The state is shown as the name that
        // Address2.getNameById returns for the stored value, and the postcode gets its own label.
        if (null != recipient) {

            receiverText.setText(String.format("%s%s", context.getResources().getString(R.string.orderdetail_recivedorder), recipient.getFirstName())
                    + " - " + recipient.getLastName()
                    + " - " + Address2.getNameById(context, recipient.getState())
                    + " - " + recipient.getCity()
                    + " - " + recipient.getAddress1()
                    + " - " + String.format("%s%s", context.getResources().getString(R.string.orderdetail_codeposti), recipient.getPostcode()));
        }

        // Download visibility is set on every load, so a reload also hides the button again when
        // permission is off.
        if (order.downloadPermitted) {
            listFileButton.setVisibility(View.VISIBLE);
        } else {
            listFileButton.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading in onResume, not onCreate, refreshes the order each time the screen returns to
        // the foreground. One example is coming back from the payment web page.
        loadOrderDetail();
    }
}
