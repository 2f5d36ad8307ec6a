/*
 * Runs the payment and shipping step of checkout. Each time the fragment resumes, it clears its
 * lists, disables submit and asks CheckoutLoader for payment methods, shipping rates and the
 * wallet balance, using the cart, shipping address, coupons and login stored in AppPreferences.
 * The onLoaded callback fills both RecyclerViews, the price rows and the wallet panel, then
 * enables submit. Taps on the two lists update selectedPaymentIndex, selectedShippingIndex and
 * postPrice, which the submit and charge-wallet handlers read later. Submit checks the choices and
 * the wallet balance, then passes the chosen PaymentMethod and ShippingMethod to the callback with
 * action code 3.
 */
package com.mivanix.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.Api.BaseApplication;
import com.mivanix.adapter.PayMethodAdapter;
import com.mivanix.adapter.PaymentMethodAdapter;
import com.mivanix.adapter.ProductAdapter;
import com.mivanix.aftab8.R;
import com.mivanix.custom.ConfirmDialog;
import com.mivanix.listener.ObjectListTouchListener;
import com.mivanix.module_wallet.Act_Charg;
import com.valreria.setting.api.CheckoutLoader;
import com.valreria.setting.api.RequestBuilder;
import com.valreria.setting.config.Address2;
import com.valreria.setting.config.FeatureFlags;
import com.valreria.setting.config.PaymentMethod;
import com.valreria.setting.config.ShippingMethod;
import com.valreria.setting.coustom.DrawableUtils;
import com.valreria.setting.coustom.LocaleHelper;
import com.valreria.setting.coustom.ToastHelper;
import com.valreria.setting.listener.ItemActionListener;
import com.valreria.setting.model.Customer;
import com.valreria.setting.model.Product;
import com.valreria.setting.pref.AppPreferences;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Displays the payment and shipping step of the checkout flow.
 *
 * <p>Loads the available payment methods, shipping rates and the wallet
 * balance, shows the price breakdown and passes the chosen payment method
 * and shipping rate to the callback.</p>
 */
@SuppressLint("ValidFragment")
public class PaymentFragment extends Fragment {
    View rootView;

    NestedScrollView scrollView;

    /**
     * Set only by the one-argument constructor; the submit handler calls it with action code 3.
     */
    ItemActionListener callback;
    /**
     * Localized context from LocaleHelper, used for the typeface, string lookups, price formatting
     * and toasts.
     */
    Context context;
    LocaleHelper localeHelper;
    Typeface typeface;
    AppPreferences settings;
    ProgressView progressView;

    TextView walletView;
    TextView stockWalletView;
    Button chargeWalletButton;
    TextView paymentDescriptionView;
    RelativeLayout walletLayout;
    RelativeLayout progressLayout;

    TextView paymentTitleView;
    RecyclerView paymentMethodList;
    PayMethodAdapter paymentMethodAdapter;

    TextView shippingLineTitle;
    RecyclerView shippingList;
    PaymentMethodAdapter rateAdapter;

    TextView priceView;
    TextView priceValueView;
    TextView postPriceView;
    TextView postPriceValueView;
    TextView kolPriceView;
    TextView kolPriceValueView;
    RelativeLayout priceLayout;
    RelativeLayout postPriceLayout;
    RelativeLayout kolPriceLayout;
    TextView discountPriceLabel;
    TextView discountValueView;
    TextView taxPriceLabel;
    TextView taxValueView;
    LinearLayout separatorLayout;

    Button submitButton;

    /**
     * Holds only the methods whose enabled flag equals PaymentMethod.YES, in server order, so its
     * positions match the rows of paymentMethodList. onResume replaces it with a new empty list
     * before each reload.
     */
    List<PaymentMethod> paymentMethods = new ArrayList<PaymentMethod>();
    /**
     * Row positions of the last tapped payment method and shipping rate; both start at 0 and the
     * submit handler uses them to index paymentMethods and shippingRates.
     */
    int selectedPaymentIndex = 0;
    int selectedShippingIndex = 0;
    Customer userInfo;
    Address2 shippingMeta;
    JSONArray buyJsonArray;
    /**
     * Amounts from the checkout response: kol fills the price row, and payment plus postPrice
     * gives the total shown in the kol row and the amount compared with the wallet.
     */
    Double kol = (double) 0;
    Double postPrice = (double) 0;
    Double discount = (double) 0;
    Double tax = (double) 0;
    Double payment = (double) 0;
    List<ShippingMethod> shippingRates = new ArrayList<>();
    /**
     * Wallet balance rounded to a whole number; stays 0 when the wallet response cannot be parsed,
     * which hides the wallet panel.
     */
    int walletBalance = 0;

    public PaymentFragment(ItemActionListener callback) {
        this.callback = callback;
    }

    /**
     * Used by the system when it recreates the fragment.
     */
    public PaymentFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        localeHelper = new LocaleHelper(getActivity());
        // The layout direction and the text direction of both lists come from the same
        // LocaleHelper, so right-to-left locales mirror the whole screen.
        context = localeHelper.createLocalizedContext();
        rootView = inflater.inflate(R.layout.frg_pay, container, false);
        rootView.setLayoutDirection(localeHelper.getLayoutDirection());
        initViews();
        bindListeners();
        applyColors();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Scrolls to the payment title after a 100 ms delay, so the views have been laid out and
        // getTop gives a real offset.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, paymentTitleView.getTop());
            }
        }, 100);
        // Every resume, including the return from the wallet top-up screen, shows the spinner,
        // drops the old adapters and data, and reloads from scratch, so the balance and totals are
        // fresh. Submit stays disabled until onLoaded runs.
        progressView.start();
        progressLayout.setVisibility(View.VISIBLE);
        paymentMethods = new ArrayList<>();
        shippingRates = new ArrayList<>();
        paymentMethodList.setAdapter(null);
        shippingList.setAdapter(null);
        submitButton.setEnabled(false);
        paymentDescriptionView.setText("");
        loadPaymentData();

    }

    private void initViews() {
        typeface = AppPreferences.getAppTypeface(context);
        settings = new AppPreferences(getActivity());

        scrollView = (NestedScrollView) rootView.findViewById(com.rey.material.R.id.scroll);

        walletLayout = (RelativeLayout) rootView.findViewById(R.id.frg_pay_rl_wallet);
        paymentDescriptionView = (TextView) rootView.findViewById(R.id.frg_pay_txt_despeyment);
        paymentDescriptionView.setTypeface(typeface);
        paymentDescriptionView.setTextDirection(localeHelper.getTextDirection());
        walletView = (TextView) rootView.findViewById(R.id.frg_pay_txt_wallet);
        walletView.setTypeface(typeface);
        stockWalletView = (TextView) rootView.findViewById(R.id.frg_pay_txt_stockwallet);
        stockWalletView.setTypeface(typeface);
        chargeWalletButton = (Button) rootView.findViewById(R.id.frg_pay_btn_chargwallet);
        chargeWalletButton.setTypeface(typeface);
        // Color settings are stored as hex digits without the leading '#', so it is prepended
        // before parsing; the charge button gets the action bar color for both the fill and the
        // border.
        chargeWalletButton.setBackgroundDrawable(DrawableUtils.createRoundedDrawable
                (4, 1, Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_BG", "f5363e")),
                        Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_BG", "f5363e"))));
        chargeWalletButton.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.frg_pay_rl_pbar);
        progressView = (ProgressView) rootView.findViewById(R.id.frg_pay_pview);
        discountPriceLabel = (TextView) rootView.findViewById(R.id.frg_pay_txtprice_takhfif);
        discountPriceLabel.setTypeface(typeface);
        discountValueView = (TextView) rootView.findViewById(R.id.frg_pay_txtvalprice_takhfif);
        discountValueView.setTypeface(typeface);
        taxPriceLabel = (TextView) rootView.findViewById(R.id.frg_pay_txtprice_tax);
        taxPriceLabel.setTypeface(typeface);
        taxValueView = (TextView) rootView.findViewById(R.id.frg_pay_txtvalprice_tax);
        taxValueView.setTypeface(typeface);
        priceLayout = (RelativeLayout) rootView.findViewById(R.id.frg_pay_rlprice);
        postPriceLayout = (RelativeLayout) rootView.findViewById(R.id.frg_pay_rlprice_post);
        kolPriceLayout = (RelativeLayout) rootView.findViewById(R.id.frg_pay_rlprice_kol);
        separatorLayout = (LinearLayout) rootView.findViewById(R.id.frg_pay_spector);
        submitButton = (Button) rootView.findViewById(R.id.frg_pay_btn);
        submitButton.setTypeface(typeface);
        // Disabled until the checkout data arrives; only onLoaded enables it, so
        // paymentMethodAdapter and rateAdapter exist whenever submit can be clicked.
        submitButton.setEnabled(false);
        submitButton.setBackgroundColor(Color.parseColor("#" + settings.getString3("COLOR_SUBTMIORDER_BG", "1aac1a")));
        submitButton.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_SUBMITORDER_TEXT", "ffffff")));
        priceView = (TextView) rootView.findViewById(R.id.frg_pay_txtprice);
        priceView.setTypeface(typeface);
        priceValueView = (TextView) rootView.findViewById(R.id.frg_pay_txtvalprice);
        priceValueView.setTypeface(typeface);
        postPriceView = (TextView) rootView.findViewById(R.id.frg_pay_txtprice_post);
        postPriceView.setTypeface(typeface);
        postPriceValueView = (TextView) rootView.findViewById(R.id.frg_pay_txtvalprice_post);
        postPriceValueView.setTypeface(typeface);
        kolPriceView = (TextView) rootView.findViewById(R.id.frg_pay_txtprice_kol);
        kolPriceView.setTypeface(typeface);
        kolPriceValueView = (TextView) rootView.findViewById(R.id.frg_pay_txtvalprice_kol);
        kolPriceValueView.setTypeface(typeface);
        paymentTitleView = (TextView) rootView.findViewById(R.id.frg_pay_txt_peyment);
        paymentTitleView.setTypeface(typeface);
        // Hidden until at least one enabled payment method is loaded.
        paymentTitleView.setVisibility(View.GONE);
        paymentMethodList = (RecyclerView) rootView.findViewById(R.id.frg_pay_lst_peyment);
        // Nested scrolling is turned off on both lists so that they scroll together with the outer
        // NestedScrollView.
        paymentMethodList.setNestedScrollingEnabled(false);
        paymentMethodList.setLayoutDirection(localeHelper.getLayoutDirection());
        paymentMethodList.setTextDirection(localeHelper.getTextDirection());
        LinearLayoutManager linearLayoutManage6er = new LinearLayoutManager(getActivity());
        linearLayoutManage6er.setOrientation(LinearLayoutManager.VERTICAL);
        paymentMethodList.setLayoutManager(linearLayoutManage6er);
        shippingLineTitle = (TextView) rootView.findViewById(R.id.frg_pay_txt_shline);
        shippingLineTitle.setTypeface(typeface);
        shippingList = (RecyclerView) rootView.findViewById(R.id.frg_pay_lst_shline);
        shippingList.setNestedScrollingEnabled(false);
        shippingList.setLayoutDirection(localeHelper.getLayoutDirection());
        shippingList.setTextDirection(localeHelper.getTextDirection());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        shippingList.setLayoutManager(linearLayoutManager);
    }

    private void applyColors() {
        submitButton.setBackgroundColor(Color.parseColor("#" + settings.getString3("COLOR_SUBTMIORDER_BG", "1aac1a")));
        submitButton.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_SUBMITORDER_TEXT", "ffffff")));
        kolPriceValueView.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_SUBMITORDER_TOTAL_TEXT", "1d89e4")));
        kolPriceView.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_SUBMITORDER_TOTAL_TEXT", "1d89e4")));
    }

    private void bindListeners() {
        chargeWalletButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the shortfall as a string. For example, payment 120.4 plus postPrice 10
                // rounds to 130; with a wallet balance of 100 the extra is "30".
                startActivity(new Intent(getActivity(), Act_Charg.class).putExtra("ext_chargprice", String.valueOf(Math.round(payment + postPrice) - walletBalance)));
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and stop at the first failure: payment chosen, then
                // shipping chosen (only when rates exist), then the wallet covers the total (only
                // when the chosen method's id is "wallet"). A failure only shows a toast or a
                // dialog and skips the callback.
                boolean isValid;
                isValid = true;
                ToastHelper.ToastMessage message = null;
                // The adapters' selectedValue holds the trimmed id of the tapped row; "-1" is
                // treated as no choice made.
                if (paymentMethodAdapter.selectedValue.equals("-1")) {
                    isValid = false;
                    message = ToastHelper.makeToast(context, context.getResources().getString(R.string.frg_pay_alert_noselected_pay), ToastHelper.LENGTH_SHORT);
                } else if (rateAdapter.selectedValue.equals("-1") && shippingRates.size() > 0) {
                    isValid = false;
                    message = ToastHelper.makeToast(context, context.getResources().getString(R.string.frg_pay_alert_noselected_post), ToastHelper.LENGTH_SHORT);
                } else if (Math.round(payment + postPrice) > walletBalance && paymentMethods.get(selectedPaymentIndex).getId().trim().equals("wallet")) {
                    new ConfirmDialog(getActivity(), new ConfirmDialog.Listener() {
                        @Override
                        public void onConfirm() {
                            startActivity(new Intent(getActivity(), Act_Charg.class).
                                    putExtra("ext_chargprice", String.valueOf(Math.round(payment + postPrice) - walletBalance)));
                        }

                        @Override
                        public void onCancel() {

                        }
                    }, getResources().getString(R.string.alert_message_stockbag_notenough),
                            getResources().getString(R.string.act_charg_txt_charg_wallet), getResources().getString(R.string.ignore)).show();
                    isValid = false;
                }
                if (isValid) {
                    // With no shipping rates, an empty ShippingMethod is sent so the callback
                    // still receives a non-null rate. When paymentMethods is empty, nothing is
                    // sent.
                    if (shippingRates.size() > 0 && paymentMethods.size() > 0) {
                        callback.onItemAction(3, paymentMethods.get(selectedPaymentIndex), shippingRates.get(selectedShippingIndex));
                    } else if (paymentMethods.size() > 0) {
                        callback.onItemAction(3, paymentMethods.get(selectedPaymentIndex), new ShippingMethod("", "", "", ""));
                    }
                }
                if (message != null) {
                    message.show2();
                }
            }
        });
        // Tapping a payment row records its position and id, shows that method's description and
        // redraws the list so the adapter can mark the selection.
        paymentMethodList.addOnItemTouchListener(new ObjectListTouchListener(getActivity(), new ObjectListTouchListener.OnObjectClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                selectedPaymentIndex = pos;
                paymentMethodAdapter.selectedValue = (paymentMethods.get(pos).getId().trim());
                String desciption = paymentMethods.get(pos).getDescription();
                paymentDescriptionView.setVisibility(View.VISIBLE);
                paymentDescriptionView.setText(desciption);
                paymentMethodAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemWithListClick(View v, int position, List<Product> productList) {
            }
        }));
        // Tapping a rate records it and recomputes shipping. A cost that is not numeric counts as
        // 0. For example, cost "5" with payment 95 gives a total of 100, shown in the total row.
        shippingList.addOnItemTouchListener(new ObjectListTouchListener(getActivity(), new ObjectListTouchListener.OnObjectClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                selectedShippingIndex = pos;
                rateAdapter.selectedValue = (shippingRates.get(pos).getId().trim());
                rateAdapter.notifyDataSetChanged();
                try {
                    postPrice = Double.valueOf(shippingRates.get(pos).getCost());
                } catch (Exception ex) {
                    postPrice = (double) 0;
                }
                // The charge button is toggled here only when the wallet feature is on and the
                // user is logged in: it is hidden when the rounded total fits the balance and
                // shown otherwise.
                if (new FeatureFlags(BaseApplication.moduleJsonString).getWallet()
                        && settings.getBoolean2("pref_islogin2", false)) {
                    if (Math.round(payment + postPrice) <= walletBalance) {
                        chargeWalletButton.setVisibility(View.GONE);
                    } else {
                        chargeWalletButton.setVisibility(View.VISIBLE);
                    }
                }
                postPriceValueView.setText(ProductAdapter.formatPrice(postPrice, context));
                kolPriceValueView.setText(ProductAdapter.formatPrice(payment + postPrice, context));
            }

            @Override
            public void onItemWithListClick(View v, int position, List<Product> productList) {
            }
        }));
    }

    private void loadPaymentData() {
        try {
            // The shipping address JSON saved by the earlier checkout step; if it fails to parse,
            // shippingMeta keeps its earlier value.
            shippingMeta = new Address2(new JSONObject(settings.getString3("pref_shipingmeta", "")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A logged-in user's saved profile is used. For guests it is replaced below by a Customer
        // with id -1 that is built from the shipping address, and that id is sent as the user id.
        userInfo = Customer.fromJson(settings.getString3("pref_infologin2", ""));

        try {
            buyJsonArray = new JSONArray(settings.getString3("pref_jsonbuy", "[]"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!settings.getBoolean2("pref_islogin2", false)) {
            userInfo = new Customer();
            userInfo.id = -1;
            userInfo.firstName = shippingMeta.getFirstName();
            userInfo.lastName = shippingMeta.getLastName();
            userInfo.address = shippingMeta.getAddress1();
            userInfo.state = shippingMeta.getState();
            userInfo.city = shippingMeta.getCity();
            userInfo.phone = shippingMeta.getPhone();
            userInfo.postcode = shippingMeta.getPostcode();
        }

        // Build payload parts
        JSONObject shippingJsonObject = RequestBuilder.encodeBillingFields(shippingMeta.getJson());

        // Create and configure the loader
        CheckoutLoader loader = new CheckoutLoader(context);
        loader.setCallback(new CheckoutLoader.CheckoutCallback() {
            @Override
            public void onLoaded(String payJson, String serJson, String walletJson) {
                progressView.stop();
                progressLayout.setVisibility(View.GONE);
                submitButton.setEnabled(true);

                // Parse payment methods
                try {
                    // A parse failure here shows a server-error toast, but the rest of the
                    // callback still runs, so the shipping rates, prices and wallet are still
                    // shown with an empty payment list.
                    JSONObject jsonObject = new JSONObject(payJson);
                    List<PaymentMethod> methods = PaymentMethod.parseList(jsonObject.getJSONArray("payment_methods").toString());
                    for (PaymentMethod paymentMethod : methods) {
                        if (paymentMethod.getEnabled().trim().equals(PaymentMethod.YES)) {
                            paymentMethods.add(paymentMethod);
                        }
                    }
                } catch (Exception ex) {
                    ToastHelper.makeToast(getActivity(), getResources().getString(R.string.server_error), ToastHelper.LENGTH_SHORT).show2();
                    ex.printStackTrace();
                }

                if (paymentMethods.size() > 0) {
                    paymentTitleView.setVisibility(View.VISIBLE);
                }

                // The adapter is created only now, so the submit and list-tap handlers depend on
                // onLoaded having run.
                paymentMethodAdapter = new PayMethodAdapter(getActivity(), R.layout.cell_adp_paymethod, paymentMethods);
                paymentMethodList.setAdapter(paymentMethodAdapter);

                // Parse shipping rates
                JSONObject root = null;
                // A failure while parsing the shipping response is ignored and leaves the rates
                // list empty.
                try {
                    root = new JSONObject(serJson);
                    List<ShippingMethod> rates = ShippingMethod.parseList(root.getJSONArray("rates").toString());
                    for (ShippingMethod shippingMethod : rates) {
                        shippingRates.add(shippingMethod);
                    }
                } catch (Exception ex) {
                }

                // Each amount is read on its own, so a missing key keeps that field's previous
                // value. If serJson did not parse, root is null and all four reads fail this way.
                try { kol = root.getDouble("kol"); } catch (Exception ex) { }
                try { discount = root.getDouble("discount"); } catch (Exception ex) { }
                try { tax = root.getDouble("tax"); } catch (Exception ex) { }
                try { payment = root.getDouble("payment"); } catch (Exception ex) { }

                discountValueView.setText(ProductAdapter.formatPrice(discount, context));
                priceValueView.setText(ProductAdapter.formatPrice(kol, context));
                taxValueView.setText(ProductAdapter.formatPrice(tax, context));

                // With exactly one rate, its cost is applied at once. With none, the shipping
                // section is hidden and shipping counts as 0. With several, shipping counts as 0
                // until the user taps a rate.
                if (shippingRates.size() == 1) {
                    shippingLineTitle.setVisibility(View.VISIBLE);
                    postPriceLayout.setVisibility(View.VISIBLE);
                    try {
                        postPrice = Double.valueOf(shippingRates.get(0).getCost());
                    } catch (Exception ex) {
                    }
                } else if (shippingRates.size() == 0) {
                    shippingLineTitle.setVisibility(View.GONE);
                    postPriceLayout.setVisibility(View.GONE);
                    postPrice = Double.valueOf("0");
                } else {
                    shippingLineTitle.setVisibility(View.VISIBLE);
                    postPriceLayout.setVisibility(View.VISIBLE);
                    postPrice = Double.valueOf("0");
                }

                postPriceValueView.setText(ProductAdapter.formatPrice(postPrice, context));

                rateAdapter = new PaymentMethodAdapter(getActivity(), R.layout.cell_adp_paymethod, shippingRates);
                shippingList.setAdapter(rateAdapter);
                kolPriceValueView.setText(ProductAdapter.formatPrice(payment + postPrice, context));

                try {
                    // The wallet response may be a quoted number, so quotes are stripped before
                    // parsing. For example, "\"150.6\"" becomes 150.6, which rounds to 151.
                    walletBalance = Math.round(Float.valueOf(walletJson.trim().replace("\"", "")));
                } catch (Exception ex) {
                    walletBalance = 0;
                }
                // A zero balance, or a failed parse, hides the whole wallet panel. Otherwise the
                // charge button is hidden only when the rounded total fits the balance, and the
                // balance is shown with the configured currency unit.
                if (walletBalance == 0) {
                    walletLayout.setVisibility(View.GONE);
                } else {
                    walletLayout.setVisibility(View.VISIBLE);
                    if (Math.round(payment + postPrice) <= walletBalance) {
                        chargeWalletButton.setVisibility(View.GONE);
                    }
                    stockWalletView.setText(String.format("%s:%d %s", getResources().getString(R.string.act_charg_stock_wallet), walletBalance, settings.getString3("DEFAULT_UNIT_APP", " تومان")));
                }

            }

            @Override
            public void onFailure(String userMsg) {
                // On failure only the spinner stops, and submit stays disabled because only
                // onLoaded enables it.
                progressView.stop();
                ToastHelper.makeToast(context, userMsg, ToastHelper.LENGTH_SHORT).show2();
            }
        });

        // Start loading
        String userId = String.valueOf(userInfo.getId());
        JSONArray lineItems = buyJsonArray;
        // The request always carries a fixed flat-rate shipping line. The same encoded address
        // object is passed for both billing and shipping, and the shipping meta JSON is also sent
        // as key-value metadata along with the coupons and the stored credentials.
        JSONArray shippingLines = RequestBuilder.buildShippingLines("flat_rate", "Flat Rate", "10");
        String customerNote = shippingMeta.getCustomerNote();
        JSONArray couponLines = RequestBuilder.parseCoupon(settings.getString3("pref_jsoncoupon", ""));
        JSONArray metaData = RequestBuilder.toKeyValueArray(shippingMeta.getJson());
        String authToken = settings.getString3("pref_userlogin", "");
        loader.load(RequestBuilder.buildSubmitOrderParams(context, userId, lineItems, shippingJsonObject, shippingJsonObject, shippingLines, customerNote, "", "", "", couponLines, metaData, authToken, settings.getString3("pref_passlogin", "")));
    }
}
