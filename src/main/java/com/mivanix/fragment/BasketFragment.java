/*
 * Shows the shopping basket and its totals. On view creation it builds a localized context, binds
 * the price views, reads the cart and coupon JSON from stored preferences, sums price times
 * quantity over the items and fills a vertical RecyclerView through BasketAdapter. Text and
 * background colors come from stored hex strings with fallback defaults. The submit button only
 * forwards action code 2 to the ItemActionListener given at construction. The view, settings and
 * context fields are set during onCreateView, and every later helper reads them, so initViews has
 * to run before the others.
 */
package com.mivanix.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanix.adapter.BasketAdapter;
import com.mivanix.adapter.ProductAdapter;
import com.mivanix.aftab8.R;
import com.valreria.setting.api.ResponseParser;
import com.valreria.setting.listener.ItemActionListener;
import com.valreria.setting.coustom.LocaleHelper;
import com.valreria.setting.model.CartItem;
import com.valreria.setting.pref.AppPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint is silenced because the fragment has a constructor that takes a listener, besides the
 * no-argument one.
 */
@SuppressLint("ValidFragment")
public class BasketFragment extends Fragment {

    View rootView;
    List<CartItem> basketItems = new ArrayList<>();
    TextView totalPriceValue, totalPriceLabel, discountLabel, discountValue, grandTotalValue, grandTotalLabel;
    Button submitButton;
    AppPreferences settings;
    Typeface typeface;
    BasketAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Assigned only by the one-argument constructor; it receives the submit action.
     */
    ItemActionListener listener;
    LinearLayout bottomBar;
    LocaleHelper lh;
    /**
     * Localized context from LocaleHelper, used for the typeface, the layout manager and price
     * formatting, while settings and the adapter use the activity.
     */
    Context context;

    /**
     * Instantiates a new Basket fragment.
     *
     * @param listener the listener
     */
    public BasketFragment(ItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Instantiates a new Basket fragment; used by the system when it recreates the fragment.
     */
    public BasketFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The context must exist before initViews, which needs it for the typeface and layout
        // manager; the views must exist before the click binding, loadBasket and applyColors touch
        // them.
        lh = new LocaleHelper(getActivity());
        context = lh.createLocalizedContext();
        rootView = inflater.inflate(R.layout.frg_buy, container, false);
        initViews();
        bindSubmitClick();
        // A JSONException escaping loadBasket is only logged, so colors are still applied and the
        // view is returned, possibly with the list and totals left unfilled.
        try {
            loadBasket();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        applyColors();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Closes any open soft keyboard; getView() returns the root from onCreateView by this
        // point, so its window token is available.
        InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    /**
     * All six total labels and values share one stored color key. Each lookup is prefixed with
     * "#", so the default "1aac1a" becomes "#1aac1a", and a stored value that is not a valid color
     * makes Color.parseColor throw IllegalArgumentException.
     */
    private void applyColors() {
        discountLabel.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_BASKET_TOTAL_TEXT", "1aac1a")));
        totalPriceValue.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_BASKET_TOTAL_TEXT", "1aac1a")));
        grandTotalLabel.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_BASKET_TOTAL_TEXT", "1aac1a")));
        grandTotalValue.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_BASKET_TOTAL_TEXT", "1aac1a")));
        discountValue.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_BASKET_TOTAL_TEXT", "1aac1a")));
        totalPriceLabel.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_BASKET_TOTAL_TEXT", "1aac1a")));
        bottomBar.setBackgroundColor(Color.parseColor("#" + settings.getString3("COLOR_BASKET_TOTAL_BG", "ffffff")));
        submitButton.setBackgroundColor(Color.parseColor("#" + settings.getString3("COLOR_SUBTMIORDER_BG", "1aac1a")));
        submitButton.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_SUBMITORDER_TEXT", "ffffff")));
    }

    private void initViews() {
        settings = new AppPreferences(getActivity());
        typeface = AppPreferences.getAppTypeface(context);
        totalPriceValue = (TextView) rootView.findViewById(R.id.frg_factor_txt_valprice);
        totalPriceValue.setTypeface(typeface);
        totalPriceLabel = (TextView) rootView.findViewById(R.id.frg_factor_txt_price);
        totalPriceLabel.setTypeface(typeface);
        discountLabel = (TextView) rootView.findViewById(R.id.frg_factor_txt_takhfif);
        discountLabel.setTypeface(typeface);
        discountValue = (TextView) rootView.findViewById(R.id.frg_factor_txt_valtakhfif);
        discountValue.setTypeface(typeface);
        grandTotalValue = (TextView) rootView.findViewById(R.id.frg_factor_txt_valpricekol);
        grandTotalValue.setTypeface(typeface);
        grandTotalLabel = (TextView) rootView.findViewById(R.id.frg_factor_txt_pricekol);
        grandTotalLabel.setTypeface(typeface);
        submitButton = (Button) rootView.findViewById(R.id.frg_factor_btn);
        submitButton.setTypeface(typeface);
        bottomBar = (LinearLayout) rootView.findViewById(R.id.bar2);

        // The submit colors are also set here, and applyColors sets the same two values again
        // after the basket loads.
        submitButton.setBackgroundColor(Color.parseColor("#" + settings.getString3("COLOR_SUBTMIORDER_BG", "1aac1a")));
        submitButton.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_SUBMITORDER_TEXT", "ffffff")));
        recyclerView = (RecyclerView) rootView.findViewById(R.id.frg_factor_lstview);

        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
    }

    private void loadBasket() throws JSONException {
        // Stays 0.0 unless the stored coupon parses and has a numeric "amount".
        Double discount = 0.0;
        try {
            // If the stored coupon text cannot be parsed or lacks "amount", the exception is
            // caught here and the discount remains 0.0.
            discount = new JSONObject(settings.getString3("pref_jsoncoupon", "")).getDouble("amount");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        discountValue.setText(ProductAdapter.formatPrice(discount, context));
        // Replaces the initial empty list with the cart parsed from the "pref_jsonbuy" preference.
        basketItems = ResponseParser.parseStats(settings.getString3("pref_jsonbuy", "null"));
        Double totalFactor = 0.0;
        // For example, items (price 10000, qty 2) and (price 5000, qty 1) give 10000*2 + 5000*1 =
        // 25000.
        for (CartItem o : basketItems) {
            totalFactor += o.getPrice() * o.getQuantity();
        }

        totalPriceValue.setText(ProductAdapter.formatPrice(totalFactor, context));
        // There is no lower bound: a 30000 discount on a 25000 total shows -5000.
        grandTotalValue.setText(ProductAdapter.formatPrice(totalFactor - discount, context));

        // The adapter gets the same list instance that the totals were computed from.
        adapter = new BasketAdapter(getActivity(), R.layout.cell_buy_basket, basketItems, null);
        recyclerView.setAdapter(adapter);
    }

    private void bindSubmitClick() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends only action code 2 with null item arguments; the listener decides what
                // submitting does.
                listener.onItemAction(2, null, null);
            }
        });
    }

}
