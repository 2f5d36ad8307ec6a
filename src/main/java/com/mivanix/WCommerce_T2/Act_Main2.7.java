package com.mivanix.WCommerce_T2;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.bumptech.glide.Glide;
import com.mivanix.WCommerce.Act_Main;
import com.mivanix.WCommerce.Act_Pview;
import com.mivanix.adapter.BasketAdapter;
import com.mivanix.adapter.ProductAdapter2;
import com.mivanix.aftab8.R;
import com.mivanix.indicator.CirclePageIndicator;
import com.mivanix.listener.ViewClickListener;
import com.valreria.setting.coustom.DrawableUtils;
import com.valreria.setting.coustom.LocaleHelper;
import com.valreria.setting.coustom.SpacingDecoration;
import com.valreria.setting.coustom.ToastHelper;
import com.valreria.setting.font.FontHelper;
import com.valreria.setting.model.MainPage;
import com.valreria.setting.model.Product;
import com.valreria.setting.model.ProductVariation;
import com.valreria.setting.model.CartItem;
import com.valreria.setting.model.ProductStore;
import com.valreria.setting.api.ResponseParser;
import com.valreria.setting.pref.AppPreferences;
import com.rey.material.widget.ProgressView;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

public class Act_Main2 extends AppCompatActivity {

    LinearLayout containerLayout;
    RecyclerView recyclerView;

    Context context;
    AppPreferences prefs;
    Typeface typeface;

    DrawerLayout drawerLayout;
    RelativeLayout headerLayout2;

    CartListener cartListener;

    PopupWindow popupWindow;

    public String productQuery = "orderby=date&order=DESC";

    List<ProductAdapter2> adapters = new ArrayList<>();

    CirclePageIndicator pageIndicator;
    TextView titleView, subtitleView, countView;

    public interface CartListener {
        void onCartChanged();
    }

    interface VariationCallback {
        void onCancel();

        void onVariationSelected(ProductVariation variation);
    }

    class SliderTask extends TimerTask {
        @Override
        public void run() {
            // TimerTask runs on a background thread, while the pager may only be touched on the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The index is reset only once it exceeds the item count, so one tick with
                    // currentPage equal to the size still calls setCurrentItem, and the reset tick
                    // itself moves nothing.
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
     * Binds exactly three banners to the left-to-right three-tile layout, so the list must hold at
     * least three entries or get(2) throws IndexOutOfBoundsException; entries past the third are
     * ignored.
     */
    public void addBannerLtr(final List<MainPage> banners) {
        View bannerView = getLayoutInflater().inflate(R.layout.inflate_banertree_ltr, null);
        LinearLayout.LayoutParams params;
        // The row height is set to the screen width, so the tile block is square: on a 1080 px
        // wide screen it is 1080 px tall.
        int height = getScreenWidth();

        params =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.height = height;
        params.setMargins(0, 2, 0, 0);
        ((LinearLayout) bannerView.findViewById(R.id.inflate_baner_main_lnmain)).setLayoutParams(params);

        TextView txt1 = (TextView) bannerView.findViewById(R.id.inflate_baner_main_txt1);
        txt1.setTypeface(typeface);
        txt1.setText(banners.get(0).getTitle());
        // A title that is blank after trimming hides its caption so the image fills the tile; a
        // null title would throw here instead.
        if (banners.get(0).getTitle().trim().equals(""))
            txt1.setVisibility(View.GONE);
        ImageView img1 = (ImageView) bannerView.findViewById(R.id.inflate_baner_main_img1);
        // Image loading failures are swallowed so one bad URL still leaves the tile and its click
        // handler in place.
        try {
            Glide
                    .with(context)
                    .load(Product.encodeUrl(banners.get(0).getPic()))
                    .into(img1);
        } catch (Exception ex) {

        }
        img1.setOnClickListener(new ViewClickListener(context, new ViewClickListener.OnViewClickListener() {
            @Override
            public void onViewClick(View v, MainPage model) {
                Act_Main.handleBannerClick(Act_Main2.this, model);
            }
        }, banners.get(0)));


        TextView txt2 = (TextView) bannerView.findViewById(R.id.inflate_baner_main_txt2);
        txt2.setTypeface(typeface);
        txt2.setText(banners.get(1).getTitle());
        if (banners.get(1).getTitle().trim().equals(""))
            txt2.setVisibility(View.GONE);
        ImageView img2 = (ImageView) bannerView.findViewById(R.id.inflate_baner_main_img2);
        try {
            Glide
                    .with(context)
                    .load(Product.encodeUrl(banners.get(1).getPic()))
                    .into(img2);
        } catch (Exception ex) {

        }
        img2.setOnClickListener(new ViewClickListener(context, new ViewClickListener.OnViewClickListener() {
            @Override
            public void onViewClick(View v, MainPage model) {
                Act_Main.handleBannerClick(Act_Main2.this, model);
            }
        }, banners.get(1)));


        TextView txt3 = (TextView) bannerView.findViewById(R.id.inflate_baner_main_txt3);
        txt3.setTypeface(typeface);
        txt3.setText(banners.get(2).getTitle());
        if (banners.get(2).getTitle().trim().equals(""))
            txt3.setVisibility(View.GONE);
        ImageView img3 = (ImageView) bannerView.findViewById(R.id.inflate_baner_main_img3);
        try {
            Glide
                    .with(context)
                    .load(Product.encodeUrl(banners.get(2).getPic()))
                    .into(img3);
        } catch (Exception ex) {

        }
        img3.setOnClickListener(new ViewClickListener(context, new ViewClickListener.OnViewClickListener() {
            @Override
            public void onViewClick(View v, MainPage model) {
                Act_Main.handleBannerClick(Act_Main2.this, model);
            }
        }, banners.get(2)));
        containerLayout.addView(bannerView);
    }

    /**
     * Same three-tile banner as addBannerLtr but inflated from the right-to-left layout; keep the
     * two methods in step when changing tile binding.
     */
    public void addBannerRtl(final List<MainPage> banners) {
        View bannerView = getLayoutInflater().inflate(R.layout.inflate_banertree_rtl, null);
        LinearLayout.LayoutParams params;
        int height = getScreenWidth();

        params =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.height = height;
        params.setMargins(0, 2, 0, 0);
        ((LinearLayout) bannerView.findViewById(R.id.inflate_baner_main_lnmain)).setLayoutParams(params);

        TextView txt1 = (TextView) bannerView.findViewById(R.id.inflate_baner_main_txt1);
        txt1.setTypeface(typeface);
        txt1.setText(banners.get(0).getTitle());
        if (banners.get(0).getTitle().trim().equals(""))
            txt1.setVisibility(View.GONE);
        ImageView img1 = (ImageView) bannerView.findViewById(R.id.inflate_baner_main_img1);
        try {
            Glide
                    .with(context)
                    .load(Product.encodeUrl(banners.get(0).getPic()))
                    .into(img1);
        } catch (Exception ex) {

        }
        img1.setOnClickListener(new ViewClickListener(context, new ViewClickListener.OnViewClickListener() {
            @Override
            public void onViewClick(View v, MainPage model) {
                Act_Main.handleBannerClick(Act_Main2.this, model);
            }
        }, banners.get(0)));


        TextView txt2 = (TextView) bannerView.findViewById(R.id.inflate_baner_main_txt2);
        txt2.setTypeface(typeface);
        txt2.setText(banners.get(1).getTitle());
        if (banners.get(1).getTitle().trim().equals(""))
            txt2.setVisibility(View.GONE);
        ImageView img2 = (ImageView) bannerView.findViewById(R.id.inflate_baner_main_img2);
        try {
            Glide
                    .with(context)
                    .load(Product.encodeUrl(banners.get(1).getPic()))
                    .into(img2);
        } catch (Exception ex) {

        }
        img2.setOnClickListener(new ViewClickListener(context, new ViewClickListener.OnViewClickListener() {
            @Override
            public void onViewClick(View v, MainPage model) {
                Act_Main.handleBannerClick(Act_Main2.this, model);
            }
        }, banners.get(1)));


        TextView txt3 = (TextView) bannerView.findViewById(R.id.inflate_baner_main_txt3);
        txt3.setTypeface(typeface);
        txt3.setText(banners.get(2).getTitle());
        if (banners.get(2).getTitle().trim().equals(""))
            txt3.setVisibility(View.GONE);
        ImageView img3 = (ImageView) bannerView.findViewById(R.id.inflate_baner_main_img3);
        try {
            Glide
                    .with(context)
                    .load(Product.encodeUrl(banners.get(2).getPic()))
                    .into(img3);
        } catch (Exception ex) {

        }
        img3.setOnClickListener(new ViewClickListener(context, new ViewClickListener.OnViewClickListener() {
            @Override
            public void onViewClick(View v, MainPage model) {
                Act_Main.handleBannerClick(Act_Main2.this, model);
            }
        }, banners.get(2)));
        // The three-tile row is added to containerLayout only after all three tiles are bound, so
        // a short list fails before anything is shown.
        containerLayout.addView(bannerView);
    }

    /**
     * Builds the special-offer block: a header with title and countdown, then a horizontal product
     * list whose plus, minus and add buttons edit the cart stored under "pref_jsonbuy".
     */
    public void addSpecialOffer(MainPage _mainpage) {

        View headerView = getLayoutInflater().inflate(R.layout.inflate_liner_special, null);
        TextView special_title = (TextView)headerView.findViewById(R.id.txt);
        special_title.setText(_mainpage.getTitle());
        // Colours are stored as hex without the leading "#", so "#" is prefixed before parsing; a
        // malformed stored value makes Color.parseColor throw.
        special_title.setTextColor(Color.parseColor("#"+  prefs.getString3("COLOR_VIZHE_TXT","f5363e")));
        /** set font*/
        if (new LocaleHelper(context).getTextDirection() == LocaleHelper.TEXT_DIRECTION_MODE_4)
            special_title.setTypeface(FontHelper.getTypeface(context, "spicial_font.ttf"));
        else
            special_title.setTypeface(AppPreferences.getAppTypeface(context));
        special_title.setTextDirection(new LocaleHelper(context).getTextDirection());
        special_title.setLayoutDirection(new LocaleHelper(context).getLayoutDirection());



        TextView spector1 = (TextView) headerView.findViewById(R.id.spector1);
        spector1.setTextColor(Color.parseColor("#"+  prefs.getString3("COLOR_VIZHE_SELLOL_ZAMAN","f5363e")));
        TextView spector2 = (TextView) headerView.findViewById(R.id.spector2);
        spector2.setTextColor(Color.parseColor("#"+  prefs.getString3("COLOR_VIZHE_SELLOL_ZAMAN","f5363e")));

        TextView tv_day = (TextView) headerView.findViewById(com.rey.material.R.id.hour);
        // These digits are only initial text; startCountdown receives these views and the
        // remaining time.
        tv_day.setText("03");
        // The border colour is the stored colour minus 10 as a packed int, which shifts only the
        // blue channel by 10 while the fill keeps the exact colour.
        tv_day.setBackgroundDrawable(DrawableUtils.createRoundedDrawable(2, 1, Color.parseColor("#"+  prefs.getString3("COLOR_VIZHE_SELLOL_ZAMAN","f5363e"))-10, Color.parseColor("#"+  prefs.getString3("COLOR_VIZHE_SELLOL_ZAMAN","f5363e"))));
        tv_day.setTextColor(Color.parseColor("#"+  prefs.getString3("COLOR_VIZHE_ZAMAN_TXT","ffffff")));

        TextView tv_minute = (TextView) headerView.findViewById(com.rey.material.R.id.minute);
        tv_minute.setText("58");
        tv_minute.setBackgroundDrawable(DrawableUtils.createRoundedDrawable(2, 1, Color.parseColor("#"+  prefs.getString3("COLOR_VIZHE_SELLOL_ZAMAN","f5363e"))-10, Color.parseColor("#"+  prefs.getString3("COLOR_VIZHE_SELLOL_ZAMAN","f5363e"))));
        tv_minute.setTextColor(Color.parseColor("#"+  prefs.getString3("COLOR_VIZHE_ZAMAN_TXT","ffffff")));


        TextView tv_second   = (TextView) headerView.findViewById(R.id.second);
        tv_second.setText("48");
        tv_second.setBackgroundDrawable(DrawableUtils.createRoundedDrawable(2, 1, Color.parseColor("#"+  prefs.getString3("COLOR_VIZHE_SELLOL_ZAMAN","f5363e"))-10, Color.parseColor("#"+  prefs.getString3("COLOR_VIZHE_SELLOL_ZAMAN","f5363e"))));
        tv_second.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_VIZHE_ZAMAN_TXT", "ffffff")));

        Long reminder = _mainpage.getAction();
        containerLayout.addView(headerView);


        View specialOffers = getLayoutInflater().inflate(R.layout.inflate_recyclerview_cell_ad_product, null);
        RecyclerView offersList = (RecyclerView) specialOffers.findViewById(R.id.inflate_recyclerview_reclist);
        offersList.addItemDecoration(new SpacingDecoration(4, 4, 0, 0));
        offersList.setNestedScrollingEnabled(false);
        offersList.setFocusable(true);
        final ProgressView pview = (ProgressView) specialOffers.findViewById(R.id.inflate_recyclerview_pview);
        pview.start();
        LinearLayoutManager llmanager = new LinearLayoutManager(context);
        llmanager.setOrientation(LinearLayoutManager.HORIZONTAL);
        offersList.setLayoutManager(llmanager);
        // An empty adapter is attached first so the list has an adapter while the progress view
        // spins; it is replaced once the products are parsed.
        offersList.setAdapter(new ProductAdapter2(context, R.layout.cell_list_pthem2_1, new ArrayList<Product>(), null));


        //******************* start counter ********************
        startCountdown(Long.valueOf(_mainpage.getPic()), reminder , specialOffers, headerView, tv_day,tv_minute,tv_second);
        //******************** set products ********************
        List<Product> products = new ArrayList<>();
        try {
            // On a parse error the list stays empty and the block still shows with no products.
            products = ResponseParser.parseProducts(context, _mainpage.getValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //región guardar los productos en caché de la base de datos
        ProductStore productStore = new ProductStore(context);
        productStore.open();
        // Products are cached so onIncrease can later reread stock data by pid; without this the
        // lookup there finds no row.
        productStore.saveProducts(products);
        productStore.close();

        final ProductAdapter2 adapter2 = new ProductAdapter2(context, R.layout.cell_list_pthem2_1, products, new ProductAdapter2.ProductActionListener() {
            @Override
            public void onProductClick(Product product) {
                Intent intent = new Intent(context, Act_Pview.class);
                try {
                    // The product is passed as a JSON string; if serialising fails the activity
                    // still opens without it.
                    intent.putExtra(Act_Pview.EXTRA_PRODUCT, Product.toJson(product).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                intent.putExtra(Act_Pview.EXTRA_CALL, 4);
                startActivity(intent);
            }

            @Override
            public void onIncrease(Product product, TextView _no) {
                CartItem cartItem = null;
                try {
                    // cartItem is dereferenced below without a null check, so this path assumes
                    // the product is already in the cart.
                    cartItem = ProductAdapter2.findBuyItem(product.getId(), context);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //region necesario comprobar si existe la variación en la base de datos, o si es simple la del mismo producto
                int count = 0;
                Boolean inStock = false;
                Boolean managingStock = false;
                ProductStore productStore = new ProductStore(context);
                productStore.open();
                // Stock is read from the cached copy, not the adapter's product, so variation data
                // comes from what was last saved.
                Product price = productStore.getProducts("pid = " + cartItem.getProductId()).get(0);
                productStore.close();

                if (price.getType().equals(Product.typeVariable)) {
                    try {
                        List<ProductVariation> productVariations = ProductVariation.fromJsonArray(context, price.getVariations().toString(), price);
                        // For variable products the limit comes from the variation matching the
                        // cart item; if none matches, count stays 0 and both flags stay false, so
                        // the quantity is not raised.
                        ProductVariation variation = BasketAdapter.findById(productVariations, cartItem.getVariationId());
                        //variation es null si no existe en la base de datos o no existe en data
                        if (variation != null) {
                            // An empty or non-numeric stock quantity throws NumberFormatException
                            // here.
                            count = Integer.parseInt(variation.getStockQuantity());

                            if (variation.isInStock()) {
                                inStock = true;
                            } else {
                                inStock = false;
                            }

                            if (variation.isManagingStock()) {
                                managingStock = true;
                            } else {
                                managingStock = false;
                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    count = Integer.parseInt(price.getStockQuantity());
                    inStock = price.isInStock();
                    managingStock = price.isManagingStock();
                }
                //endregion
                if (!managingStock && inStock) {
                    cartItem.setQuantity(cartItem.getQuantity() + 1);
                    _no.setText(String.valueOf(cartItem.getQuantity()));
                } else if (managingStock && inStock) {

                    // With managed stock the quantity may not exceed the stock count: with count 5
                    // and quantity 5 the toast shows and nothing is saved.
                    if (cartItem.getQuantity() >= count) {
                        String mass_tedad = context.getResources().getString(R.string.product_alert_count);
                        // "#" in the alert text is replaced by the stock count.
                        mass_tedad = mass_tedad.replaceAll("#", String.valueOf(count));
                        ToastHelper.makeToast(context, String.format("%s", mass_tedad), ToastHelper.LENGTH_SHORT).show2();
                        return;
                    } else {
                        cartItem.setQuantity(cartItem.getQuantity() + 1);
                        _no.setText(String.valueOf(cartItem.getQuantity()));
                    }

                }

                // Only the entry with the same product and variation id is updated; all others are
                // rewritten unchanged so the stored cart keeps its order.
                List<CartItem> cartItems = null;
                try {
                    cartItems = ResponseParser.parseStats(prefs.getString3("pref_jsonbuy", "null"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JSONArray jsonArray = new JSONArray();
                // If the stored cart failed to parse, cartItems is null and this loop throws.
                for (CartItem item : cartItems) {
                    if (item.getProductId() == cartItem.getProductId() && item.getVariationId().equals(cartItem.getVariationId())) {
                        item.setQuantity(cartItem.getQuantity());
                    }
                    jsonArray.put(item.toJson());
                }

                // Listeners are notified before the new cart is written, so one that rereads
                // "pref_jsonbuy" sees the old quantity.
                cartListener.onCartChanged();

                prefs.putString2("pref_jsonbuy", jsonArray.toString());
            }

            @Override
            public void onDecrease(Product product, TextView _no, ProductAdapter2 _adapter, int _position) {
                CartItem cartItem = null;
                try {
                    cartItem = ProductAdapter2.findBuyItem(product.getId(), context);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (cartItem != null) {
                    // Decreasing from 1 removes the line instead of storing a zero quantity, then
                    // refreshes the cell and the cart badge.
                    if (cartItem.getQuantity() == 1) {
                        removeFromBasket(context, cartItem);
                        _adapter.refreshItem(_position);
                        updateBuyCount();
                    } else {
                        cartItem.setQuantity(cartItem.getQuantity() - 1);
                        _no.setText(String.valueOf(cartItem.getQuantity()));

                        List<CartItem> cartItems = null;
                        try {
                            cartItems = ResponseParser.parseStats(prefs.getString3("pref_jsonbuy", "null"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        JSONArray jsonArray = new JSONArray();
                        for (CartItem item : cartItems) {
                            if (item.getProductId() == cartItem.getProductId()
                                    && item.getVariationId().equals(cartItem.getVariationId())) {
                                item.setQuantity(cartItem.getQuantity());
                            }
                            jsonArray.put(item.toJson());
                        }

                        cartListener.onCartChanged();

                        prefs.putString2("pref_jsonbuy", jsonArray.toString());
                    }
                }
            }

            @Override
            public void onAddToCart(Product product, ProductAdapter2 _adapter, int _position) {
                // Variable products go through the variation sheet; only simple products are added
                // directly.
                if (product.getType().trim().equals(Product.typeVariable)) {
                    showVariationSheet(product, _adapter, _position);
                } else {
                    //تعداد محصولات موجود در انبار را بدست می اوریم
                    int count = 0;
                    // Missing, empty or "null" stock text is treated as a count of 0.
                    if (product.getStockQuantity().trim().equals(null)
                            || product.getStockQuantity().trim().equals("")
                            || product.getStockQuantity().trim().equals("null")) {
                        count = 0;
                    } else {
                        count = Integer.parseInt(product.getStockQuantity());
                    }

                    // mergeFlags decides from the in-stock and managed flags whether adding is
                    // allowed at all; when it refuses, nothing in the cart changes.
                    if (!mergeFlags(product.isInStock(), product.isManagingStock())) {
                        ToastHelper.makeToast(context, context.getResources().getString(R.string.product_enoughexist), ToastHelper.LENGTH_SHORT).show2();
                        return;
                    }
                    if (!product.isPurchaseable()) {
                        ToastHelper.makeToast(context, context.getResources().getString(R.string.product_purchaseable), ToastHelper.LENGTH_SHORT).show2();
                        return;
                    }
                    List<CartItem> cartItems = null;
                    try {
                        cartItems = ResponseParser.parseStats(prefs.getString3("pref_jsonbuy", "null"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Template line for a new entry: quantity 0 and variation "0", so the added
                    // line holds quantity 1 and no variation.
                    CartItem cartItem = new CartItem(product.getId(), 0, Double.valueOf(product.getPrice()), "0", product.getTitle());
                    boolean _exists = false;
                    for (CartItem item : cartItems) {
                        // Matching is by product id only, so every stored line of this product is
                        // raised by one.
                        if (item.getProductId() == product.getId()) {
                            if (!product.isManagingStock() && product.isInStock()) {
                                item.setQuantity(item.getQuantity() + 1);
                                _exists = true;
                            } else if (product.isManagingStock() && product.isInStock()) {
                                // With managed stock an existing line may grow only while below
                                // the count: stock 3 allows quantities 1, 2 and 3.
                                if (item.getQuantity() < count) {
                                    item.setQuantity(item.getQuantity() + 1);
                                    _exists = true;
                                } else {
                                    String mass_tedad = context.getResources().getString(R.string.product_alert_count);
                                    mass_tedad = mass_tedad.replaceAll("#", String.valueOf(count));
                                    ToastHelper.makeToast(context, String.format("%s", mass_tedad), ToastHelper.LENGTH_SHORT).show2();
                                    return;
                                }
                            }
                        }
                    }
                    // A new line is added only when no existing line was raised; with managed
                    // stock it also needs a count above zero.
                    if (!_exists) {
                        if (!product.isManagingStock() && product.isInStock()) {
                            cartItems.add(new CartItem(cartItem.getProductId(), cartItem.getQuantity() + 1, cartItem.getPrice(), cartItem.getVariationId(), product.getTitle()));
                            //guardar el producto en el caché de la base de datos
                            ProductStore productStore = new ProductStore(context);
                            productStore.open();
                            productStore.saveProduct(product);
                            productStore.close();

                        } else if (product.isManagingStock() && product.isInStock()) {
                            if (count > 0) {
                                cartItems.add(new CartItem(cartItem.getProductId(), cartItem.getQuantity() + 1, cartItem.getPrice(), cartItem.getVariationId(), product.getTitle()));
                                //guardar el producto en el caché de la base de datos
                                ProductStore productStore = new ProductStore(context);
                                productStore.open();
                                productStore.saveProduct(product);
                                productStore.close();
                            } else {
                                String mass_tedad = context.getResources().getString(R.string.product_alert_count);
                                mass_tedad = mass_tedad.replaceAll("#", String.valueOf(0));
                                ToastHelper.makeToast(context, String.format("%s", mass_tedad), ToastHelper.LENGTH_SHORT).show2();
                                return;
                            }
                        }
                    }

                    JSONArray jsonArray = new JSONArray();
                    for (CartItem item : cartItems) {
                        jsonArray.put(item.toJson());
                    }
                    // The whole cart is rewritten as one JSON array before the badge and cell
                    // refresh, so both read the saved state.
                    prefs.putString2("pref_jsonbuy", jsonArray.toString());

                    updateBuyCount();
                    _adapter.refreshItem(_position);
                }
            }
        });
        // Adapters are kept so other code can reach every special-offer list.
        adapters.add(adapter2);
        offersList.setAdapter(adapter2);

        //******************** hide progress bar ********************
        pview.stop();
        containerLayout.addView(specialOffers);
    }

}
