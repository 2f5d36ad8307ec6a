package com.mivanix.WCommerce_T2;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.mivanix.WCommerce.Act_Plist;
import com.mivanix.WCommerce.Act_Pview;
import com.mivanix.adapter.BasketAdapter;
import com.mivanix.adapter.ProductAdapter2;
import com.mivanix.aftab8.R;
import com.mivanix.blog.ActFilter;
import com.mivanix.blog.ActViewPost;
import com.mivanix.blog.adapter.CompactPostAdapter;
import com.mivanix.blog.network.ApiRequest;
import com.mivanix.indicator.CirclePageIndicator;
import com.mivanix.listener.CategoryTouchListener;
import com.mivanix.listener.ViewClickListener;
import com.valreria.setting.api.RequestBuilder;
import com.valreria.setting.api.ResponseParser;
import com.valreria.setting.blog.Post;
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

public class Act_Main2 extends android.support.v7.app.c {

    Context context;
    AppPreferences prefs;
    DrawerLayout drawerLayout;

    LinearLayout layTst;
    Typeface typeface;
    List<ProductAdapter2> adapters = new ArrayList<>();
    RecyclerView recyclerView;
    PopupWindow popupWindow;
    RelativeLayout headerLayout2;
    TextView countView;
    TextView titleView;
    TextView subtitleView;
    CirclePageIndicator pageIndicator;
    CartListener cartListener;
    /**
     * This holds the query parameters for product ordering: newest first by date.
     */
    public String orderQuery = "orderby=date&order=DESC";

    public void addProductSection2(final MainPage category) {
        final View inflate = getLayoutInflater().inflate(R.layout.inflate_liner, null);
        Button btnmore = (Button) inflate.findViewById(R.id.inflate_liner_btnmore);
        btnmore.setText(context.getResources().getString(R.string.more));
        btnmore.setTypeface(typeface);
        // The border colour is the background colour minus 10 as a packed ARGB int, which shifts
        // only the lowest (blue) byte. A blue value below 10 borrows from green.
        btnmore.setBackgroundDrawable(DrawableUtils.createRoundedDrawable(2, 1, Color.parseColor("#" + prefs.getString3("COLOR_MOREBUTTON_BG", "f5363e")) - 10, Color.parseColor("#" + prefs.getString3("COLOR_MOREBUTTON_BG", "f5363e"))));
        btnmore.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_MOREBUTTON_TEXT", "ffffff")));

        TextView txtTitle = (TextView) inflate.findViewById(R.id.inflate_liner_txt);
        txtTitle.setText(String.valueOf(category.getTitle()));
        txtTitle.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_LIST_TITLE_TEXT", "000000")));
        txtTitle.setTypeface(typeface);
        // Fixed direction constants are used here, while the post sections take theirs from
        // LocaleHelper.
        txtTitle.setTextDirection(5);
        txtTitle.setLayoutDirection(3);

        ViewClickListener listener = new ViewClickListener(context, new ViewClickListener.OnViewClickListener() {
            @Override
            public void onViewClick(View v, MainPage category) {

                startActivity(new Intent(context, Act_Plist.class).putExtra(Act_Plist.EXTRA_CAT, category.getValue()));

            }
        }, category);
        btnmore.setOnClickListener(listener);
        // This section's more button is hidden, although its click listener is still set.
        btnmore.setVisibility(View.GONE);
        layTst.addView(inflate);
        View inflateRc = getLayoutInflater().inflate(R.layout.inflate_recyclerview_cell_ad_product, null);
        RecyclerView listView = (RecyclerView) inflateRc.findViewById(R.id.inflate_recyclerview_reclist);
        listView.a(new SpacingDecoration(4, 4, 0, 0));
        listView.setNestedScrollingEnabled(false);
        listView.setFocusable(true);
        ProgressView pgv = (ProgressView) inflateRc.findViewById(R.id.inflate_recyclerview_pview);
        pgv.a();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.b(LinearLayoutManager.HORIZONTAL);
        listView.setLayoutManager(linearLayoutManager);
        // An empty adapter is attached first so the list has an adapter before the products are
        // parsed. It is replaced below once the list is built.
        ProductAdapter2 productAdapter = new ProductAdapter2(context, R.layout.cell_list_pthem2_1, new ArrayList<Product>(), null);
        listView.setAdapter(productAdapter);
        List<Product> list = new ArrayList<>();
        try {
            // The category value is parsed directly as product JSON. On a parse failure, the
            // section shows an empty list.
            list = ResponseParser.parseProducts(context, category.getValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ProductStore store = new ProductStore(context);
        store.open();
        // Every product shown in this section is saved locally, so the basket handlers can look up
        // stock by product id.
        store.insertAll(list);
        store.close();
        productAdapter = new ProductAdapter2(context, R.layout.cell_list_pthem2_1, list, new ProductAdapter2.ProductActionListener() {
            @Override
            public void onProductClick(Product product) {
                Intent intent = new Intent(context, Act_Pview.class);
                try {
                    intent.putExtra(Act_Pview.EXTRA_PRODUCT, Product.toJson(product).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The code 4 tells the product screen which kind of caller opened it.
                intent.putExtra(Act_Pview.EXTRA_CALL, 4);
                startActivity(intent);
            }

            @Override
            public void onIncrease(Product product, TextView countText) {
                // raises the basket quantity, limited by the stock when stock is managed
                List<CartItem> itemList = null;
                Boolean inStock = false;
                Boolean managingStock = false;
                CartItem cartItem;
                try {
                    cartItem = ProductAdapter2.findBuyItem(product.getId(), context);
                } catch (JSONException e) {
                    e.printStackTrace();
                    cartItem = null;
                }
                ProductStore store = new ProductStore(context);
                store.open();
                // The product is looked up again from the local store by id, because the stock
                // fields saved there are the ones checked. This expects at least one row for the
                // id, since get(0) throws on an empty result.
                Product storedProduct = (Product) store.query("pid = " + cartItem.getProductId()).get(0);
                store.close();
                int maxQuantity;
                if (storedProduct.getType().equals(Product.typeVariable)) {
                    // Zero is the limit whenever the variation cannot be found or its JSON fails
                    // to parse. A managed, in-stock item then cannot be raised.
                    maxQuantity = 0;
                    try {
                        ProductVariation variation = BasketAdapter.findById(ProductVariation.fromJsonArray(context, storedProduct.getVariations().toString(), storedProduct), cartItem.getVariationId());
                        if (variation != null) {
                            // The stock quantity is parsed as an integer here. Text that is not a
                            // number throws NumberFormatException, which the catch for
                            // JSONException does not handle.
                            maxQuantity = Integer.parseInt(variation.getStockQuantity());
                            inStock = variation.isInStock();
                            managingStock = variation.isManagingStock();
                        } else {
                            maxQuantity = 0;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    maxQuantity = Integer.parseInt(storedProduct.getStockQuantity());
                    inStock = storedProduct.isInStock();
                    managingStock = storedProduct.isManagingStock();
                }
                // Without stock management, an in-stock item can grow without limit. With stock
                // management, it stops at maxQuantity. An item that is out of stock is not raised,
                // but the basket is still rewritten below with its current quantity.
                if (!managingStock && inStock) {
                    cartItem.setQuantity(cartItem.getQuantity() + 1);
                    countText.setText(String.valueOf(cartItem.getQuantity()));
                } else if (managingStock && inStock) {
                    // The check uses >=, so a quantity already equal to the stock is refused. With
                    // a stock of 3, the item can go from 2 to 3 but not from 3 to 4.
                    if (cartItem.getQuantity() >= maxQuantity) {
                        String message = context.getResources().getString(R.string.product_alert_count);
                        // Every "#" in the alert text is replaced with the limit, so the resource
                        // string marks where the number goes.
                        message = message.replaceAll("#", String.valueOf(maxQuantity));
                        ToastHelper.makeToast(context, String.format("%s", message), ToastHelper.LENGTH_SHORT);
                        ToastHelper.ToastMessage toastMessage = null;
                        toastMessage.show2();
                        return;
                    }
                    cartItem.setQuantity(cartItem.getQuantity() + 1);
                    countText.setText(String.valueOf(cartItem.getQuantity()));
                }
                try {
                    itemList = ResponseParser.parseCartItems(prefs.getString3("pref_jsonbuy", "null"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSONArray jsonArray = new JSONArray();
                for (CartItem item : itemList) {
                    // A cart line is matched on both product id and variation id, so two
                    // variations of one product stay separate lines. Product ids are compared with
                    // ==, and variation ids with equals.
                    if (item.getProductId() == cartItem.getProductId() && item.getVariationId().equals(cartItem.getVariationId())) {
                        item.setQuantity(cartItem.getQuantity());
                    }
                    jsonArray.put(item.toJson());
                }
                // Listeners are told of the change before the basket is written to preferences.
                // Anything that reads "pref_jsonbuy" inside onCartChanged still sees the old
                // quantities.
                cartListener.onCartChanged();
                prefs.putString2("pref_jsonbuy", jsonArray.toString());
            }

            @Override
            public void onDecrease(Product product, TextView countText, ProductAdapter2 adapter, int i) {
                // lowers the basket quantity, removing the item when it reaches zero
                List<CartItem> itemList = null;
                CartItem cartItem;
                try {
                    cartItem = ProductAdapter2.findBuyItem(product.getId(), context);
                } catch (JSONException e) {
                    e.printStackTrace();
                    cartItem = null;
                }
                if (cartItem != null) {
                    // A quantity of 1 removes the whole line rather than storing a zero quantity.
                    // The adapter row and the basket count are then refreshed.
                    if (cartItem.getQuantity() == 1) {
                        Act_Main2.removeFromBasket(context, cartItem);
                        adapter.c(i);
                        updateBuyCount();
                    } else {
                        cartItem.setQuantity(cartItem.getQuantity() - 1);
                        countText.setText(String.valueOf(cartItem.getQuantity()));
                        try {
                            itemList = ResponseParser.parseCartItems(prefs.getString3("pref_jsonbuy", "null"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        JSONArray jsonArray = new JSONArray();
                        for (CartItem item : itemList) {
                            // Only the matching line takes the new quantity. Every line is written
                            // back, so the stored basket keeps all its other entries in their old
                            // order.
                            if (item.getProductId() == cartItem.getProductId() && item.getVariationId().equals(cartItem.getVariationId())) {
                                item.setQuantity(cartItem.getQuantity());
                            }
                            jsonArray.put(item.toJson());
                        }
                        // As in onIncrease, the listener runs before the write to "pref_jsonbuy".
                        cartListener.onCartChanged();
                        prefs.putString2("pref_jsonbuy", jsonArray.toString());
                    }
                }
            }

            @Override
            public void onBuy(Product product, ProductAdapter2 adapter, int i) {
                //clicked on buy
                List<CartItem> itemList = null;
                // Variable products go to the variation sheet instead, since a variation must be
                // chosen before a cart line can be built.
                if (product.getType().trim().equals(Product.typeVariable)) {
                    showVariationSheet(product, adapter, i);
                } else {
                    int quantity;
                    // An empty stock value, or the text "null", is treated as a stock of 0. Any
                    // other text must be an integer, or parseInt throws.
                    if (product.getStockQuantity().trim().equals(null) || product.getStockQuantity().trim().equals("") || product.getStockQuantity().trim().equals("null")) {
                        quantity = 0;
                    } else {
                        quantity = Integer.parseInt(product.getStockQuantity());
                    }
                    // Products rejected by mergeFlags show the not-enough-stock message and are
                    // never added.
                    if (!mergeFlags(product.isInStock(), product.isManagingStock())) {

                        ToastHelper.makeToast(context, context.getResources().getString(R.string.product_enoughexist), ToastHelper.LENGTH_SHORT);
                        ToastHelper.ToastMessage toastMessage = null;
                        toastMessage.show2();
                    } else {
                        if (product.isPurchaseable()) {


                            try {
                                itemList = ResponseParser.parseCartItems(prefs.getString3("pref_jsonbuy", "null"));

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // This template line has quantity 0 and variation "0". New lines below
                            // are built from it with quantity 1, so simple products always use
                            // variation "0".
                            CartItem cartItem = new CartItem(product.getId(), 0, Double.valueOf(product.getPrice()), "0", product.getTitle());
                            boolean itemFound = false;
                            for (CartItem item : itemList) {
                                // An existing line is matched on product id only. For a simple
                                // product, the variation is always "0".
                                if (item.getProductId() == product.getId()) {
                                    if (!product.isManagingStock() && product.isInStock()) {
                                        item.setQuantity(item.getQuantity() + 1);
                                        itemFound = true;
                                    } else if (product.isManagingStock() && product.isInStock()) {
                                        // The existing quantity must be below the stock, so a
                                        // stock of 5 allows at most 5 in the basket.
                                        if (item.getQuantity() < quantity) {
                                            item.setQuantity(item.getQuantity() + 1);
                                            itemFound = true;
                                        } else {
                                            String message = context.getResources().getString(R.string.product_alert_count);
                                            message = message.replaceAll("#", String.valueOf(quantity));
                                            ToastHelper.makeToast(context, String.format("%s", message), ToastHelper.LENGTH_SHORT);
                                            ToastHelper.ToastMessage toastMessage = null;
                                            toastMessage.show2();
                                            return;
                                        }
                                    }
                                }
                            }
                            if (!itemFound) {
                                if (!product.isManagingStock() && product.isInStock()) {
                                    itemList.add(new CartItem(cartItem.getProductId(), (cartItem.getQuantity() + 1), cartItem.getPrice(), cartItem.getVariationId(), product.getTitle()));
                                    ProductStore store = new ProductStore(context);
                                    store.open();
                                    // The product is saved locally when it is first added, so that
                                    // onIncrease can later read its stock back by id.
                                    store.insert(product);
                                    store.close();
                                } else if (product.isManagingStock() && product.isInStock()) {
                                    // A new line for a managed product needs at least one unit in
                                    // stock. Otherwise the alert shows 0 and nothing is saved.
                                    if (quantity > 0) {
                                        itemList.add(new CartItem(cartItem.getProductId(), (cartItem.getQuantity() + 1), cartItem.getPrice(), cartItem.getVariationId(), product.getTitle()));
                                        ProductStore store = new ProductStore(context);
                                        store.open();
                                        store.insert(product);
                                        store.close();
                                    } else {
                                        String message = context.getResources().getString(R.string.product_alert_count);
                                        message = message.replaceAll("#", String.valueOf(0));
                                        ToastHelper.makeToast(context, String.format("%s", message), ToastHelper.LENGTH_SHORT);
                                        ToastHelper.ToastMessage toastMessage = null;
                                        toastMessage.show2();
                                        return;
                                    }
                                }
                            }
                            // The whole basket is rewritten, including unchanged lines, and then
                            // the count and the tapped row are refreshed.
                            JSONArray jsonArray = new JSONArray();
                            for (CartItem item : itemList) {
                                jsonArray.put(item.toJson());
                            }
                            prefs.putString2("pref_jsonbuy", jsonArray.toString());
                            updateBuyCount();
                            adapter.c(i);

                        } else {
                            String toastText;
                            toastText=context.getResources().getString(R.string.product_purchaseable);
                            ToastHelper.makeToast(context,toastText , ToastHelper.LENGTH_SHORT);
                            ToastHelper.ToastMessage toastMessage = null;
                            toastMessage.show2();
                        }
                    }

                }
            }
        });
        adapters.add(productAdapter);
        listView.setAdapter(productAdapter);
        pgv.b();
        layTst.addView(inflateRc);
    }

    // Moves the banner slider one page on, restarting from the first page past the end.
    class SliderTask extends TimerTask {


        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The page resets only once currentPage is past the slide count. The step
                    // after the last index still calls setCurrentItem with a value equal to the
                    // size, and the reset costs one tick with no page change.
                    if (currentPage > sliderItems.size()) {
                        currentPage = 0;
                    } else {
                        // The post-increment shows the current page, then moves the counter on for
                        // the next tick.
                        bannerPager.setCurrentItem(currentPage++);
                    }
                }
            });
        }
    }

    public void addPostSection(MainPage category) {
        View inflate = getLayoutInflater().inflate(R.layout.inflate_liner, null);
        Button btnmore = (Button) inflate.findViewById(R.id.inflate_liner_btnmore);
        btnmore.setText(context.getResources().getString(R.string.more));
        btnmore.setTypeface(typeface);
        btnmore.setBackgroundDrawable(DrawableUtils.createRoundedDrawable(2, 1, Color.parseColor("#" + prefs.getString3("COLOR_MOREBUTTON_BG", "f5363e")) - 10, Color.parseColor("#" + prefs.getString3("COLOR_MOREBUTTON_BG", "f5363e"))));
        btnmore.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_MOREBUTTON_TEXT", "ffffff")));

        TextView txtTitle = (TextView) inflate.findViewById(R.id.inflate_liner_txt);
        txtTitle.setText(String.valueOf(category.getTitle()));
        txtTitle.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_LIST_TITLE_TEXT", "000000")));
        txtTitle.setTypeface(typeface);
        txtTitle.setTextDirection(new LocaleHelper(context).getTextDirection());
        txtTitle.setLayoutDirection(new LocaleHelper(context).getLayoutDirection());

        ViewClickListener listener = new ViewClickListener(context, new ViewClickListener.OnViewClickListener() {
            @Override
            public void onViewClick(View v, MainPage category) {

                Intent intent = new Intent(context, ActFilter.class);
                intent.putExtra("cat_id", category.getValue());
                intent.putExtra("title", category.getTitle());
                startActivity(intent);

            }
        }, category);
        btnmore.setOnClickListener(listener);
        layTst.addView(inflate);
        View inflateRc = getLayoutInflater().inflate(R.layout.inflate_recyclerview, null);
        RecyclerView listView = (RecyclerView) inflateRc.findViewById(R.id.inflate_recyclerview_reclist);
        listView.setNestedScrollingEnabled(false);
        listView.a(new SpacingDecoration(2, 2, 2, 2));
        ProgressView pgv = (ProgressView) inflateRc.findViewById(R.id.inflate_recyclerview_pview);
        pgv.a();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.b(LinearLayoutManager.HORIZONTAL);
        listView.setLayoutManager(linearLayoutManager);
        CompactPostAdapter postAdapter = new CompactPostAdapter(context, R.layout.cell_adp_main_post, new ArrayList<Post>());
        listView.setAdapter(postAdapter);
        String url;
        // An empty category value loads the latest posts. Any other value is passed on as a
        // category filter. Both request 10 posts from offset 0.
        if (category.getValue().trim().equals("")) {
            url = RequestBuilder.getPostsUrl(context, 10, 0);
        } else {
            url = RequestBuilder.getCategoryPostsUrl(context, 10, 0, category.value);
        }
        ApiRequest request = new ApiRequest(this, url, "GET");
        // The tag carries the progress view, list and adapter, so the response handler updates the
        // views of this section and no other.
        request.setTag(new ApiRequest.RequestViews(pgv, listView, postAdapter));
        request.responseListener = new ApiRequest.ResponseListener() {
            @Override
            public void onResponse(Object o, String s, int i) {
                // Only HTTP 200 fills the list. Other codes show the status code alongside the
                // internet error text.
                if (i == 200) {
                    ApiRequest.RequestViews data = (ApiRequest.RequestViews) o;
                    data.progressView.b();
                    List<Post> postList = new ArrayList<>();
                    try {
                        postList = ResponseParser.parsePosts(context, s);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A new adapter replaces the empty placeholder set before the request was
                    // made.
                    data.adapter = new CompactPostAdapter(context, R.layout.cell_adp_main_post, postList);
                    data.recyclerView.setAdapter(data.adapter);
                    // A touch listener is added on every successful response, and it holds the
                    // list from that response.
                    data.recyclerView.a(new CategoryTouchListener(context, new CategoryTouchListener.OnCategoryClickListener() {
                        @Override
                        public void onItemClick(View childView, int position) {

                        }

                        @Override
                        public void onPostClick(View cView, int position, List<Post> postList2) {

                            Intent intent = new Intent(context, ActViewPost.class);
                            intent.putExtra("id", postList2.get(position).getId());
                            intent.putExtra("parentList", "mainPost");
                            intent.putExtra("commentCount", postList2.get(position).getCommentCount());
                            intent.putExtra("ext_jsonpost", postList2.get(position).extras.toString());
                            startActivity(intent);
                        }
                    }, postList));
                } else {
                    ToastHelper.makeToast(context, String.format("%s %s", String.valueOf(i), context.getResources().getString(R.string.internet_error)), ToastHelper.LENGTH_SHORT);
                    ToastHelper.ToastMessage message = null;
                    message.show2();
                }
            }

            @Override
            public void onFailure(Object o, Exception e, int i) {

            }
        };
        request.execute();

        layTst.addView(inflateRc);
    }

    public void addPostGridSection(MainPage category) {
        View inflate = getLayoutInflater().inflate(R.layout.inflate_liner, null);
        Button btnmore = (Button) inflate.findViewById(R.id.inflate_liner_btnmore);
        btnmore.setText(context.getResources().getString(R.string.more));
        btnmore.setTypeface(typeface);
        btnmore.setBackgroundDrawable(DrawableUtils.createRoundedDrawable(2, 1, Color.parseColor("#" + prefs.getString3("COLOR_MOREBUTTON_BG", "f5363e")) - 10, Color.parseColor("#" + prefs.getString3("COLOR_MOREBUTTON_BG", "f5363e"))));
        btnmore.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_MOREBUTTON_TEXT", "ffffff")));

        TextView txtTitle = (TextView) inflate.findViewById(R.id.inflate_liner_txt);
        txtTitle.setText(String.valueOf(category.getTitle()));
        txtTitle.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_LIST_TITLE_TEXT", "000000")));
        txtTitle.setTypeface(typeface);
        txtTitle.setTextDirection(new LocaleHelper(context).getTextDirection());
        txtTitle.setLayoutDirection(new LocaleHelper(context).getLayoutDirection());

        ViewClickListener listener = new ViewClickListener(context, new ViewClickListener.OnViewClickListener() {
            @Override
            public void onViewClick(View v, MainPage category) {

                Intent intent = new Intent(context, ActFilter.class);
                intent.putExtra("cat_id", category.getValue());
                intent.putExtra("title", category.getTitle());
                startActivity(intent);

            }
        }, category);
        btnmore.setOnClickListener(listener);
        layTst.addView(inflate);
        View inflateRc = getLayoutInflater().inflate(R.layout.inflate_recyclerview, null);
        RecyclerView listView = (RecyclerView) inflateRc.findViewById(R.id.inflate_recyclerview_reclist);
        listView.setNestedScrollingEnabled(false);
        listView.a(new SpacingDecoration(2, 2, 2, 2));
        listView.setFocusable(false);
        ProgressView pgv = (ProgressView) inflateRc.findViewById(R.id.inflate_recyclerview_pview);
        pgv.a();
        // The column count comes from getLayoutColumns. The same value is used again for the row
        // calculation in the response.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, getLayoutColumns());
        listView.setLayoutManager(gridLayoutManager);
        CompactPostAdapter postAdapter = new CompactPostAdapter(context, R.layout.cell_adp_main_post2, new ArrayList<Post>());
        listView.setAdapter(postAdapter);
        String url;
        if (category.getValue().trim().equals("")) {
            url = RequestBuilder.getPostsUrl(context, 10, 0);
        } else {
            url = RequestBuilder.getCategoryPostsUrl(context, 10, 0, category.value);
        }
        ApiRequest request = new ApiRequest(this, url, "GET");
        request.setTag(new ApiRequest.RequestViews(pgv, listView, postAdapter));
        request.responseListener = new ApiRequest.ResponseListener() {
            @Override
            public void onResponse(Object o, String s, int i) {
                if (i == 200) {
                    ApiRequest.RequestViews data = (ApiRequest.RequestViews) o;
                    data.progressView.b();
                    List<Post> postList = new ArrayList<>();
                    try {
                        postList = ResponseParser.parsePosts(context, s);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    data.adapter = new CompactPostAdapter(context, R.layout.cell_adp_main_post2, postList);
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(context, getLayoutColumns());
                    data.recyclerView.setLayoutManager(gridLayoutManager);
                    // grows the list to fit all rows, with 4 pixels between rows
                    double val = Math.ceil(postList.size() / (float) getLayoutColumns());
                    // The height set in the layout acts as the height of one row and is multiplied
                    // by the row count, plus 4 pixels per row. For example, 7 posts in 2 columns
                    // give ceil(3.5) = 4 rows, so a 100-pixel row height becomes 4 * 4 + 100 * 4 =
                    // 416. This runs once per response, so the stored height must still be the
                    // single-row value when it does.
                    data.recyclerView.getLayoutParams().height = (int) (4 * val + (data.recyclerView.getLayoutParams().height * val));
                    data.recyclerView.setAdapter(data.adapter);
                    data.recyclerView.a(new CategoryTouchListener(context, new CategoryTouchListener.OnCategoryClickListener() {
                        @Override
                        public void onItemClick(View childView, int position) {

                        }

                        @Override
                        public void onPostClick(View cView, int position, List<Post> postList2) {

                            Intent intent = new Intent(context, ActViewPost.class);
                            intent.putExtra("id", postList2.get(position).getId());
                            intent.putExtra("parentList", "mainPost");
                            intent.putExtra("commentCount", postList2.get(position).getCommentCount());
                            intent.putExtra("ext_jsonpost", postList2.get(position).extras.toString());
                            startActivity(intent);
                        }
                    }, postList));
                } else {
                    ToastHelper.makeToast(context, String.format("%s %s", String.valueOf(i), context.getResources().getString(R.string.internet_error)), ToastHelper.LENGTH_SHORT);
                    ToastHelper.ToastMessage message = null;
                    message.show2();
                }
            }

            @Override
            public void onFailure(Object o, Exception e, int i) {

            }
        };
        request.execute();
        layTst.addView(inflateRc);
    }

    /**
     * This interface is implemented by the variation chooser, which asks for a refresh and reports
     * the chosen variation.
     */
    interface VariationListener {
        void onRefresh();

        void onItemAction(ProductVariation variation);
    }
    /**
     * This is called whenever the basket contents change, so badges and totals can update.
     */
    public interface CartListener {
        void onCartChanged();
    }
}
