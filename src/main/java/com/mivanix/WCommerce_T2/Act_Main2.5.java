package com.mivanix.WCommerce_T2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.mivanix.Api.ModelFetchTask;
import com.mivanix.WCommerce.Act_Plist;
import com.mivanix.WCommerce.Act_Pview;
import com.mivanix.adapter.BasketAdapter;
import com.mivanix.adapter.ProductAdapter2;
import com.mivanix.aftab8.R;
import com.mivanix.indicator.CirclePageIndicator;
import com.mivanix.listener.ViewClickListener;
import com.valreria.setting.api.RequestBuilder;
import com.valreria.setting.api.ResponseParser;
import com.valreria.setting.coustom.DrawableUtils;
import com.valreria.setting.coustom.LocaleHelper;
import com.valreria.setting.coustom.SpacingDecoration;
import com.valreria.setting.coustom.ToastHelper;
import com.valreria.setting.model.CartItem;
import com.valreria.setting.model.MainPage;
import com.valreria.setting.model.Product;
import com.valreria.setting.model.ProductStore;
import com.valreria.setting.model.ProductVariation;
import com.valreria.setting.pref.AppPreferences;
import com.rey.material.widget.ProgressView;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

public class Act_Main2 extends AppCompatActivity {
    LinearLayout containerLayout;
    public String orderQuery = "orderby=date&order=DESC";
    List<ProductAdapter2> adapters = new ArrayList<>();
    AppPreferences prefs;
    RelativeLayout headerLayout2;
    Typeface typeface;
    Context context;
    DrawerLayout drawerLayout;
    RecyclerView recyclerView;
    Act_Main2.CartListener cartListener;
    TextView titleView;
    TextView countView;
    TextView priceView;
    CirclePageIndicator pageIndicator;
    PopupWindow popupWindow;

    // Advances the banner pager on each tick and wraps back to the first page.
    class SliderTimerTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The check is strictly greater, so currentPage may equal sliderItems.size()
                    // and be passed to setCurrentItem once before the wrap; the wrap tick itself
                    // does not move the pager, so page 0 is shown on the following tick.
                    if (currentPage > sliderItems.size()) {
                        currentPage = 0;
                    } else {
                        bannerPager.setCurrentItem(currentPage++);
                    }
                }
            });
        }
    }

    /**
     * Appends one category block to containerLayout: a header with a "more" button, then a
     * horizontal product row filled asynchronously. Calling it again for the same MainPage adds a
     * second block.
     */
    public void addCategorySection(MainPage mainPage) {


        //// Add Header
        final View view = getLayoutInflater().inflate(R.layout.inflate_liner, null);

        Button more_button = (Button) view.findViewById(R.id.inflate_liner_btnmore);
        more_button.setText(context.getResources().getString(R.string.more));

        more_button.setTypeface(typeface);
        // The pressed or border colour is the background colour minus 10 as a packed ARGB int, so
        // only the lowest (blue) byte shifts; a blue byte below 10 borrows from green instead.
        Drawable background_morebutton = DrawableUtils.createRoundedDrawable(2, 1
                , Color.parseColor("#" + prefs.getString3("COLOR_MOREBUTTON_BG", "f5363e")) - 10
                , Color.parseColor("#" + prefs.getString3("COLOR_MOREBUTTON_BG", "f5363e")));
        more_button.setBackgroundDrawable(background_morebutton);
        more_button.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_MOREBUTTON_TEXT", "ffffff")));


        TextView textView = (TextView) view.findViewById(R.id.inflate_liner_txt);
        textView.setText(String.valueOf(mainPage.getTitle()));
        textView.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_LIST_TITLE_TEXT", "000000")));
        textView.setTypeface(typeface);
        textView.setTextDirection(new LocaleHelper(context).getTextDirection());
        textView.setLayoutDirection(new LocaleHelper(context).getLayoutDirection());

        more_button.setOnClickListener(new ViewClickListener(context, new ViewClickListener.OnViewClickListener() {
            @Override
            public void onViewClick(View v, MainPage data) {
                // The category value from the MainPage given to the click listener is passed on,
                // not the variable captured by this method.
                startActivity(new Intent(context, Act_Plist.class).putExtra(Act_Plist.EXTRA_CAT, data.getValue()));
            }
        }, mainPage));

        containerLayout.addView(view);

        ///Add Product
        View layout = getLayoutInflater().inflate(R.layout.inflate_recyclerview_cell_ad_product, null);

        RecyclerView recyclerview = (RecyclerView) layout.findViewById(R.id.inflate_recyclerview_reclist);
        // recyclerview.a and pView.a are short-named library methods whose effect is not shown
        // here; they are kept as they stand.
        recyclerview.a(new SpacingDecoration(4, 4, 0, 0));
        recyclerview.setNestedScrollingEnabled(false);

        final ProgressView pView = (ProgressView) layout.findViewById(R.id.inflate_recyclerview_pview);
        pView.a();

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.b(LinearLayoutManager.HORIZONTAL);
        recyclerview.setLayoutManager(layoutManager);

        recyclerview.setFocusable(true);

        // An empty placeholder adapter holds the row until the fetch succeeds, after which
        // onSuccess swaps in a new adapter and a new layout manager.
        final ProductAdapter2 adapter = new ProductAdapter2(context, R.layout.cell_list_pthem2_1, new ArrayList<Product>(), null);
        recyclerview.setAdapter(adapter);

        // The request asks for page 1 with a size of 10, so each row shows at most the first ten
        // products of the category in the category's own sort.
        ModelFetchTask modelFetchTask = new ModelFetchTask(context, RequestBuilder.getCategoryProductsUrl(getBaseContext(), 10, 1,mainPage.getValue(), mainPage.getSort()), adapter, recyclerview, pView);
        modelFetchTask.callback = new ModelFetchTask.ModelCallback() {
            @Override
            public void onSuccess(String result, int request_id, ProductAdapter2 mAdapter, RecyclerView mReclasView, ProgressView mPView) {
                mPView.b();
                List<Product> models = new ArrayList<>();
                // When parsing fails the empty list is kept, so the store and adapter still
                // receive a valid, empty list.
                try {
                    models = ResponseParser.parseProducts(context, result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // save Products
                ProductStore ps = new ProductStore(context);
                ps.open();
                ps.saveProducts(models);
                ps.close();
                ProductAdapter2 recyclerAdapter = new ProductAdapter2(context, R.layout.cell_list_pthem2_1, models, new ProductAdapter2.ProductActionListener() {
                    @Override
                    public void onProductClick(Product product) {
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
                    public void onIncrease(final Product product, final TextView txt_buy) {

                        CartItem item_find = null;
                        try {
                            item_find = ProductAdapter2.findBuyItem(product.getId(), context);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ProductStore ps = new ProductStore(context);
                        ps.open();
                        // item_find is dereferenced without a null check, so this path assumes the
                        // product is already in the basket and was saved to the store before.
                        List<Product> lstProNew = ps.getProducts("pid = " + item_find.getProductId());
                        final Product product1 = lstProNew.get(0);
                        ps.close();
                        CartItem mItem = item_find;
                        Boolean stock = false;
                        Boolean managing_stock = false;
                        int quantity_stock = 0;
                        // Stock data comes from the matching variation for variable products and
                        // from the product itself otherwise; when no variation matches, stock
                        // stays false and the quantity is left unchanged.
                        if (product1.getType().equals(Product.typeVariable)) {
                            try {
                                List<ProductVariation> variationList = ProductVariation.fromJsonArray(context, product1.getVariations().toString(), product1);
                                ProductVariation variation = BasketAdapter.findById(variationList, mItem.getVariationId());
                                if (variation != null) {
                                    quantity_stock = Integer.parseInt(variation.getStockQuantity());
                                    if (variation.isInStock()) {
                                        stock = true;
                                    } else stock = false;
                                    if (variation.isManagingStock()) {
                                        managing_stock = true;
                                    } else managing_stock = false;
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        } else {
                            quantity_stock = Integer.parseInt(product1.getStockQuantity());
                            stock = product1.isInStock();
                            managing_stock = product1.isManagingStock();

                        }

                        // With no stock management, any in-stock product may grow without limit;
                        // with management, growth stops at quantity_stock and the count is shown
                        // in a toast where the string has "#".
                        if (managing_stock == false && stock == true) {
                            mItem.setQuantity(mItem.getQuantity() + 1);
                            txt_buy.setText(String.valueOf(mItem.getQuantity()));
                        } else {
                            if (managing_stock == true && stock == true) {
                                if (mItem.getQuantity() >= quantity_stock) {
                                    String msg = context.getResources().getString(R.string.product_alert_count);
                                    msg = msg.replaceAll("#", String.valueOf(quantity_stock));
                                    ToastHelper.makeText(context, String.format("%s", msg), ToastHelper.LENGTH_SHORT).show();
                                    return;
                                } else {
                                    mItem.setQuantity(mItem.getQuantity() + 1);
                                    txt_buy.setText(String.valueOf(mItem.getQuantity()));
                                }

                            }

                        }

                        // Every basket entry is written back, and only the entry matching both
                        // product id and variation id receives the new quantity. The listener is
                        // notified before the preferences are saved.
                        List<CartItem> items = null;
                        try {
                            items = ResponseParser.parseStats(prefs.getString3("pref_jsonbuy", "null"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        JSONArray jsonArray = new JSONArray();
                        for (CartItem cI : items) {
                            if (cI.getProductId() == mItem.getProductId() && cI.getVariationId().equals(mItem.getVariationId())) {
                                cI.setQuantity(mItem.getQuantity());
                            }

                            jsonArray.put(cI.toJson());
                        }

                        cartListener.onCartChanged();

                        prefs.putString2("pref_jsonbuy", jsonArray.toString());
                    }

                    @Override
                    public void onDecrease(Product product, TextView txt_buy, ProductAdapter2 mAdapter, int position) {
                        CartItem item_find = null;
                        try {
                            item_find = ProductAdapter2.findBuyItem(product.getId(), context);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        CartItem mItem = item_find;
                        List<CartItem> items;
                        if (mItem == null) {
                            return;
                        }
                        // At quantity 1 the item is removed from the basket rather than
                        // decremented to 0, and the row at position is refreshed.
                        if (mItem.getQuantity() == 1) {
                            // remove from basket
                            Act_Main2.removeFromBasket(context, mItem);
                            mAdapter.c(position);
                            updateBuyCount();

                        } else {
                            mItem.setQuantity(mItem.getQuantity() - 1);
                            txt_buy.setText(String.valueOf(mItem.getQuantity()));

                            items = null;
                            try {
                                items = ResponseParser.parseStats(prefs.getString3("pref_jsonbuy", "null"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            JSONArray jsonArray = new JSONArray();
                            for (CartItem cI : items) {
                                if (cI.getProductId() == mItem.getProductId() && cI.getVariationId().equals(mItem.getVariationId())) {
                                    cI.setQuantity(mItem.getQuantity());
                                }

                                jsonArray.put(cI.toJson());
                            }

                            cartListener.onCartChanged();
                            prefs.putString2("pref_jsonbuy", jsonArray.toString());
                        }


                    }

                    @Override
                    public void onAddToCart(Product product, ProductAdapter2 mAdapter, int position) {
                        List<CartItem> items = null;
                        int stock = 0;


                        // Variable products go to the variation sheet instead, so the code below
                        // only deals with simple products.
                        if (product.getType().trim().equals(Product.typeVariable)) {
                            showVariationSheet(product, mAdapter, position);
                            return;
                        } else {

                            // An empty or "null" stock text is treated as 0; any other non-numeric
                            // text throws NumberFormatException from parseInt.
                            if (product.getStockQuantity().trim().equals(null) || product.getStockQuantity().trim().equals("") || product.getStockQuantity().trim().equals("null")) {
                                stock = 0;
                            } else {
                                stock = Integer.parseInt(product.getStockQuantity());
                            }

                        }

                        final Boolean mergeFlags = mergeFlags(product.isInStock(), product.isManagingStock());
                        boolean isShow = false;
                        // mergeFlags returning false means the product cannot be bought as far as
                        // stock goes, so nothing is added.
                        if (mergeFlags == isShow) {
                            ToastHelper.makeText(context, context.getResources().getString(R.string.product_enoughexist), ToastHelper.LENGTH_SHORT).show();
                            return;
                        }

                        if (!product.isPurchaseable()) {
                            ToastHelper.makeText(context, context.getResources().getString(R.string.product_purchaseable), ToastHelper.LENGTH_SHORT).show();
                            return;
                        }


                        boolean isfound = false;

                        try {
                            items = ResponseParser.parseStats(prefs.getString3("pref_jsonbuy", "null"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // A template for a new entry, with quantity 0 and variation "0", so added
                        // entries start at quantity 1.
                        CartItem mItem = new CartItem(product.getId(), 0, Double.valueOf(product.getPrice()), "0", product.getTitle());

                        for (CartItem item : items) {
                            // Only the product id is matched here, with no check on variation id,
                            // since simple products use variation "0".
                            if (item.getProductId() == product.getId()) {
                                if (product.isManagingStock() == false && product.isInStock() == true) {
                                    item.setQuantity(item.getQuantity() + 1);
                                    isfound = true;

                                } else {
                                    if (product.isManagingStock() == true && product.isInStock() == true) {
                                        // Quantity may rise while it is below stock, which is why
                                        // the limit reached is exactly stock.
                                        if (item.getQuantity() < stock) {
                                            item.setQuantity(item.getQuantity() + 1);
                                            isfound = true;
                                        } else {
                                            String msg = context.getResources().getString(R.string.product_alert_count);
                                            msg = msg.replaceAll("#", String.valueOf(stock));
                                            ToastHelper.makeText(context, String.format("%s", msg), ToastHelper.LENGTH_SHORT).show();
                                            return;
                                        }
                                    }

                                }


                            }

                        }

                        // A product that is new to the basket is also saved to the local store so
                        // that later lookups by pid will find it.
                        if (isfound == false) {
                            if (product.isManagingStock() == false && product.isInStock() == true) {
                                items.add(new CartItem(mItem.getProductId(), mItem.getQuantity() + 1, mItem.getPrice(), mItem.getVariationId(), product.getTitle()));
                                ProductStore ps = new ProductStore(context);
                                ps.open();
                                Product pro = product;
                                ps.saveProduct(pro);
                                ps.close();

                            } else {
                                if (product.isManagingStock() == true && product.isInStock() == true) {
                                    // A managed product with stock 0 is refused even though it is
                                    // flagged in stock.
                                    if (stock > 0) {
                                        items.add(new CartItem(mItem.getProductId(), mItem.getQuantity() + 1, mItem.getPrice(), mItem.getVariationId(), product.getTitle()));
                                        ProductStore ps = new ProductStore(context);
                                        ps.open();
                                        Product pro = product;
                                        ps.saveProduct(pro);
                                        ps.close();

                                    } else {
                                        String msg = context.getResources().getString(R.string.product_alert_count);
                                        msg = msg.replaceAll("#", String.valueOf(0));
                                        ToastHelper.makeText(context, String.format("%s", msg), ToastHelper.LENGTH_SHORT).show();
                                        return;
                                    }
                                }
                            }
                        }


                        // The whole basket is rewritten after a successful add; every early return
                        // above leaves the stored basket as it was.
                        JSONArray jsonArray = new JSONArray();
                        for (CartItem cI : items) {
                            jsonArray.put(cI.toJson());
                        }

                        prefs.putString2("pref_jsonbuy", jsonArray.toString());
                        updateBuyCount();
                        mAdapter.c(position);
                    }
                });

                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                layoutManager.b(LinearLayoutManager.HORIZONTAL);
                mReclasView.setLayoutManager(layoutManager);
                // Adapters are collected so other parts of the activity can refresh every category
                // row; each success adds one more entry.
                adapters.add(recyclerAdapter);
                mReclasView.setAdapter(recyclerAdapter);
            }

            @Override
            public void onError(Exception e, int request_id) {

            }
        };
        modelFetchTask.start();
        containerLayout.addView(layout);
    }

    public interface CartListener {
        void onCartChanged();
    }

    interface VariationListener {
        void onDismiss();

        void onVariationSelected(ProductVariation variation);
    }

}
