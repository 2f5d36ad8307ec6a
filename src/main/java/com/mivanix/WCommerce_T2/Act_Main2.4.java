package com.mivanix.WCommerce_T2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.mivanix.WCommerce.Act_Pview;
import com.mivanix.adapter.BasketAdapter;
import com.mivanix.adapter.ProductAdapter2;
import com.mivanix.aftab8.R;
import com.mivanix.indicator.CirclePageIndicator;
import com.valreria.setting.api.ResponseParser;
import com.valreria.setting.coustom.CircularTextView;
import com.valreria.setting.coustom.LocaleHelper;
import com.valreria.setting.coustom.SpacingDecoration;
import com.valreria.setting.coustom.ToastHelper;
import com.valreria.setting.model.CartItem;
import com.valreria.setting.model.Product;
import com.valreria.setting.model.ProductVariation;
import com.valreria.setting.model.ProductStore;
import com.valreria.setting.pref.AppPreferences;
import com.rey.material.widget.ProgressView;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

public class Act_Main2 extends android.support.v7.app.c {
    DrawerLayout drawerLayout;

    //Layout
    NestedScrollView scrollView;
    RecyclerView itemRecycler;

    RelativeLayout headerLayout2;
    LinearLayout containerLayout;
    ProgressView progressView;
    CircularTextView cartBadge;


    AppPreferences prefs;
    Typeface typeface;
    Context context;
    TextView titleView;
    TextView subtitleView;
    TextView headerTitle;
    CirclePageIndicator pageIndicator;

    PopupWindow popupWindow;
    PopupWindow auxPopup;
    ProductAdapter2 basketAdapter;
    RecyclerView productList;



    public String orderQuery = "orderby=date&order=DESC";


    List<ProductAdapter2> adapters = new ArrayList<>();
    TextView countView;

    private Snackbar snackbar;
    //LocaleHelper
    LocaleHelper directionHelper;

    List<Product> productItems = new ArrayList<>();
    private boolean isLoading=true;


    public void buildLayout() {

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(final NestedScrollView v, final int scrollX, final int scrollY, final int oldScrollX, final int oldScrollY) {


                // Each scroll step lets the scroll view take back touch interception from the
                // product list's parent, so the outer NestedScrollView keeps handling the scroll.
                findViewById(R.id.inflate_recyclerview_reclist).getParent().requestDisallowInterceptTouchEvent(false);

                // reached the bottom of the scroll content: load the next page
                if (v.getChildAt(v.getChildCount() - 1).getBottom() - (v.getHeight() + v.getScrollY()) == 0 && !isLoading) {
                    isLoading= true;
                    loadNextPage();
                }

                // Scrolling down past the top hides the fab, and scrolling up shows it again. If
                // scrollY equals oldScrollY, nothing changes.
                if (scrollY > oldScrollY && scrollY > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                    hideFab();
                }
                if (scrollY < oldScrollY && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                    showFab();
                }

            }
        });

        View inflatedView = getLayoutInflater().inflate(R.layout.inflate_recyclerview_fill_hight, null);

        productList = (RecyclerView) inflatedView.findViewById(R.id.inflate_recyclerview_reclist);
        productList.addItemDecoration(new SpacingDecoration(2, 2, 2, 2));
        // Nested scrolling is turned off so the grid scrolls with the outer NestedScrollView. That
        // is what lets the bottom check in the scroll listener see the end of the list.
        productList.setNestedScrollingEnabled(false);
        productList.setFocusable(false);
        progressView = (ProgressView) inflatedView.findViewById(R.id.inflate_recyclerview_pview);
        progressView.a();

        GridLayoutManager mLayoutManager = new GridLayoutManager(context, getLayoutColumns());
        productList.setLayoutManager(mLayoutManager);
        //more button for recycler view
        View view = getLayoutInflater().inflate(R.layout.inflate_liner, null);
        Button more = (Button) view.findViewById(R.id.inflate_liner_btnmore);
        more.setTypeface(typeface);
        // Colour prefs are stored as hex strings without '#', so the prefix is added here. The
        // default "f5363e" becomes "#f5363e". A stored value that Color.parseColor cannot read
        // throws at this point.
        more.setBackgroundColor((Color.parseColor("#" + prefs.getString("COLOR_MOREBUTTON_BG", "f5363e"))));
        more.setTextColor((Color.parseColor("#" + prefs.getString("COLOR_MOREBUTTON_TEXT", "ffffff"))));
        more.setVisibility(View.INVISIBLE);
        TextView textView = (TextView) view.findViewById(R.id.inflate_liner_txt);
        textView.setText(context.getResources().getString(R.string.all_product));
        textView.setTextColor((Color.parseColor("#" + prefs.getString("COLOR_LIST_TITLE_TEXT", "000000"))));
        textView.setTypeface(typeface);
        textView.setTextDirection(directionHelper.getTextDirection());
        textView.setLayoutDirection(directionHelper.getLayoutDirection());

        basketAdapter = new ProductAdapter2(context
                , R.layout.cell_list_pthem2_2
                , productItems
                , new ProductAdapter2.ProductActionListener() {
            @Override
            public void onItemClick(Product product) {
                Intent intent = new Intent(context, Act_Pview.class);
                try {
                    intent.putExtra(Act_Pview.EXTRA_PRODUCT, Product.toJson(product).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                intent.putExtra(Act_Pview.EXTRA_CALL, 4);
                startActivity(intent);
            }

            @Override
            public void onIncrease(Product product, TextView qty) {
                CartItem buyItem = null;
                Boolean instock = false;
                Boolean manage = false;
                int quantity = 0;

                try {
                    buyItem = ProductAdapter2.findBuyItem(product.getId(), context);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ProductStore db = new ProductStore(context);
                db.open();
                // The cart item is used without a null check, so this path assumes the product is
                // already in the cart. It also assumes the local store holds at least one row for
                // that pid, because of temp.get(0).
                List<Product> temp = db.getProducts("pid = " + buyItem.getProductId());
                Product customProduct = temp.get(0);
                db.close();

                if (customProduct.getType().equals(Product.typeVariable)) {
                    try {
                        ArrayList<ProductVariation> arrayList = ProductVariation.fromJsonArray(context, customProduct.getVariations().toString(), customProduct);
                        ProductVariation productVariation = BasketAdapter.findById(arrayList, buyItem.getVariationId());
                        if (productVariation != null) {
                            // The stock quantity is parsed without first checking for "" or
                            // "null", unlike the simple-product branch below. A variation with no
                            // stock count makes parseInt throw.
                            quantity = Integer.parseInt(productVariation.getStockQuantity());
                            if (productVariation.isInStock())
                                instock = true;
                            else instock = false;
                            if (productVariation.isManagingStock())
                                manage = true;
                            else manage = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Simple products may carry "" or "null" as the stock text. In that case
                    // quantity stays 0 and only the flags decide.
                    if (!customProduct.getStockQuantity().trim().equals("") &&
                            !customProduct.getStockQuantity().trim().equals("null")) {
                        quantity = Integer.parseInt(customProduct.getStockQuantity());
                    }
                    instock = customProduct.isInStock();
                    manage = customProduct.isManagingStock();
                }


                // If stock is not managed and the product is in stock, there is no upper limit. If
                // stock is managed, the cart count may reach but not pass quantity. Example:
                // quantity 3 lets the count grow 1→2→3, and the next tap shows the alert with "#"
                // replaced by 3. If the product is out of stock, neither branch runs, but the
                // stored cart is still rewritten below with an unchanged count.
                if (!manage && instock) {
                    buyItem.setQuantity(buyItem.getQuantity() + 1);
                    qty.setText(String.valueOf(buyItem.getQuantity()));
                } else if (manage && instock) {
                    if (buyItem.getQuantity() < quantity) {
                        buyItem.setQuantity(buyItem.getQuantity() + 1);
                        qty.setText(String.valueOf(buyItem.getQuantity()));
                    } else {
                        String message = context.getResources().getString(R.string.product_alert_count).replaceAll("#", String.valueOf(quantity));
                        ToastHelper.makeToast(context, String.format("%s", message), ToastHelper.LENGTH_SHORT).show();
                        return;
                    }
                }
                try {
                    // The cart is stored as a JSON string under "pref_jsonbuy". Every change reads
                    // the whole list, patches the entry that matches on both product id and
                    // variation id, and writes the whole list back. Entries that do not match are
                    // copied through unchanged.
                    String response = prefs.getString("pref_jsonbuy", "null");
                    List<CartItem> cartItems = ResponseParser.parseStats(response);
                    JSONArray jsonArray = new JSONArray();
                    for (CartItem cartItem : cartItems
                            ) {
                        if (cartItem.getProductId() == buyItem.getProductId()
                                && cartItem.getVariationId().equals(buyItem.getVariationId())
                                ) {
                            cartItem.setQuantity(buyItem.getQuantity());
                        }
                        jsonArray.put(cartItem.toJson());

                    }
                    prefs.putString("pref_jsonbuy", jsonArray.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onDecrease(Product products, TextView qty, ProductAdapter2 adapter, int productPosition) {
                CartItem buyItem = null;
                try {
                    buyItem = ProductAdapter2.findBuyItem(products.getId(), context);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (buyItem != null) {
                    // When the count is 1, a decrease removes the entry from the basket, refreshes
                    // the adapter cell and updates the badge. It is never left in the cart at 0.
                    if (buyItem.getQuantity() == 1) {
                        Act_Main2.removeFromBasket(context, buyItem);
                        adapter.c(productPosition);
                        updateBuyCount();
                    } else {
                        buyItem.setQuantity(buyItem.getQuantity() - 1);
                        qty.setText(String.valueOf(buyItem.getQuantity()));
                        try {
                            String response = prefs.getString("pref_jsonbuy", "null");
                            List<CartItem> cartItems = ResponseParser.parseStats(response);
                            JSONArray jsonArray = new JSONArray();
                            for (CartItem cartItem : cartItems
                                    ) {
                                if (cartItem.getProductId() == buyItem.getProductId()
                                        && cartItem.getVariationId().equals(buyItem.getVariationId())
                                        ) {
                                    cartItem.setQuantity(buyItem.getQuantity());
                                }
                                jsonArray.put(cartItem.toJson());

                            }
                            prefs.putString("pref_jsonbuy", jsonArray.toString());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }

            @Override
            public void onAddToCart(Product product, ProductAdapter2 adapter, int position) {


                if (product.getType().trim().equals(Product.typeVariable)) {
                    showVariationSheet(product, adapter, position);
                } else {
                    int quantity = 0;
                    // Comparing a String to null with equals is always false, so this first check
                    // never fails. The real guards are the empty and "null" checks after it.
                    if (!product.getStockQuantity().trim().equals(null) &&
                            !product.getStockQuantity().trim().equals("") &&
                            !product.getStockQuantity().trim().equals("null")) {
                        quantity = Integer.parseInt(product.getStockQuantity());
                    }
                    //selected one item
                    CartItem dynamicBuyItem = null;
                    Boolean isFind = false;
                    // Both the stock flags and the purchasable flag must pass before the cart is
                    // touched. Each failure shows a toast and returns without writing anything.
                    if (!mergeFlags(product.isInStock(), product.isManagingStock())) {
                        ToastHelper.makeToast(context, context.getResources().getString(R.string.product_enoughexist), ToastHelper.LENGTH_SHORT).show();
                        return;
                    }
                    if (!product.isPurchaseable()) {
                        ToastHelper.makeToast(context, context.getResources().getString(R.string.product_purchaseable), ToastHelper.LENGTH_SHORT).show();
                        return;
                    } else {
                        try {
                            String response = prefs.getString("pref_jsonbuy", "null");
                            List<CartItem> cartItems = ResponseParser.parseStats(response);
                            // The template starts at quantity 0 and variation "0", so a new
                            // simple-product entry is saved with quantity 1 and variation id "0".
                            dynamicBuyItem = new CartItem(product.getId(), 0, Double.valueOf(product.getPrice()), "0", product.getTitle());
                            for (CartItem cartItem : cartItems
                                    ) {
                                // This matches on product id only, which is enough because only
                                // simple products (variation "0") reach this branch. `continue`
                                // just moves to the next entry, so every entry with this id is
                                // incremented.
                                if (cartItem.getProductId() == product.getId()) {
                                    if (!product.isManagingStock() && product.isInStock()) {
                                        isFind = true;
                                        cartItem.setQuantity(cartItem.getQuantity() + 1);
                                        continue;
                                    } else if (product.isManagingStock() && product.isInStock()) {
                                        // The count may only grow while it is below the managed
                                        // stock. Example: stock 2 and cart 2 means the limit is
                                        // reached, and the method returns before anything is
                                        // written.
                                        if (cartItem.getQuantity() < quantity) {
                                            isFind = true;
                                            cartItem.setQuantity(cartItem.getQuantity() + 1);
                                            continue;
                                        } else {
                                            String message = context.getResources().getString(R.string.product_alert_count).replaceAll("#", String.valueOf(quantity));
                                            ToastHelper.makeToast(context, String.format("%s", message), ToastHelper.LENGTH_SHORT).show();
                                            return;
                                        }
                                    }
                                }

                            }
                            if (!isFind) {
                                if (!product.isManagingStock() && product.isInStock()) {
                                    cartItems.add(new CartItem(
                                            dynamicBuyItem.getProductId(),
                                            dynamicBuyItem.getQuantity() + 1,
                                            dynamicBuyItem.getPrice(),
                                            dynamicBuyItem.getVariationId(),
                                            product.getTitle())
                                    );
                                    ProductStore db = new ProductStore(context);
                                    db.open();
                                    // The product is saved to the local store on first add.
                                    // onIncrease later relies on finding this row by pid.
                                    db.saveProduct(product);
                                    db.close();
                                } else if (product.isManagingStock() && product.isInStock()) {
                                    // A managed product with stock 0 is rejected even though it is
                                    // flagged in stock. The alert shows "0".
                                    if (quantity > 0) {
                                        cartItems.add(new CartItem(
                                                dynamicBuyItem.getProductId(),
                                                dynamicBuyItem.getQuantity() + 1,
                                                dynamicBuyItem.getPrice(),
                                                dynamicBuyItem.getVariationId(),
                                                product.getTitle())
                                        );
                                        ProductStore db = new ProductStore(context);
                                        db.open();
                                        db.saveProduct(product);
                                        db.close();
                                    } else {
                                        String message = context.getResources().getString(R.string.product_alert_count).replaceAll("#", String.valueOf(0));
                                        ToastHelper.makeToast(context, String.format("%s", message), ToastHelper.LENGTH_SHORT).show();
                                        return;
                                    }
                                }
                            }
                            JSONArray jsonArray = new JSONArray();
                            for (CartItem cartItem : cartItems
                                    ) {
                                jsonArray.put(cartItem.toJson());
                            }
                            prefs.putString("pref_jsonbuy", jsonArray.toString());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // The badge and the cell are refreshed after the write. If JSON parsing failed
                    // and the stack trace was printed, they still run with the old stored cart.
                    updateBuyCount();
                    adapter.c(position);
                }
            }
        });
        //set adapter
        productList.setAdapter(basketAdapter);
        // The adapter is kept in adapters, which lets other code reach every list adapter.
        adapters.add(basketAdapter);
        //add view
        containerLayout.addView(view);
        containerLayout.addView(inflatedView);
        //snackbar
        snackbar = Snackbar.make(findViewById(R.id.main_drawer_layout), context.getResources().getString(R.string.loading), Snackbar.LENGTH_INDEFINITE);
        TextView textViewAction = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textViewAction.setTypeface(typeface);
        LocaleHelper local = new LocaleHelper(context);
        textViewAction.setLayoutDirection(local.getLayoutDirection());
        textViewAction.setTextDirection(local.getTextDirection());

        //load next page
        loadNextPage();
    }



    /**
     * This timer task runs on a background thread, so the pager update is posted to the UI thread.
     */
    class SliderTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The index wraps to 0 only once it goes past size(). When it equals size(),
                    // that value is still passed to setCurrentItem before the reset. The reset
                    // tick itself does not move the pager.
                    if (currentPage > sliderItems.size()) {
                        currentPage = 0;
                    } else
                        bannerPager.setCurrentItem(currentPage++);
                }
            });
        }
    }

    /**
     * This callback is for code that must react when the cart contents change.
     */
    public static interface CartListener {
        public void onCartChanged();
    }

    interface ProductActionListener {
        void onRefresh();
        void onItemAction(ProductVariation item);
    }


}
