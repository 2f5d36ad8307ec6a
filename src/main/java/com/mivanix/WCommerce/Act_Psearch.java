/*
 * Product search screen. A query typed or picked from the suggestion list is saved to search
 * history, fetched through UrlFetchTask, parsed into Product objects and shown in a grid whose
 * adapter depends on the DEFAULT_PRODUCT_CELL setting. With cell layout 1, tapping a row opens
 * Act_Pview. With layout 2, ProductAdapter2 callbacks either open Act_Pview or edit the basket
 * directly, which is a JSON array of CartItem entries kept under the "pref_jsonbuy" preference and
 * rewritten whole on each change. Variable products go through a bottom sheet in which
 * per-attribute VariationAdapters hold the chosen slugs, checkOptions matches those slugs against
 * each variation, and variationListener updates the sheet's price and buy button.
 */
package com.mivanix.WCommerce;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.WCommerce_T2.Act_Main2;
import com.mivanix.aftab8.R;
import com.mivanix.adapter.BasketAdapter;
import com.mivanix.adapter.ProductAdapter;
import com.mivanix.adapter.ProductAdapter2;
import com.mivanix.adapter.VariationAdapter;
import com.mivanix.listener.ObjectListTouchListener;
import com.mivanix.listener.StringListTouchListener;
import com.mivanix.searchview.SearchHistory;
import com.mivanix.searchview.SearchItem;
import com.mivanix.searchview.SearchSuggestionAdapter;
import com.mivanix.searchview.SearchView;
import com.valreria.setting.api.RequestBuilder;
import com.valreria.setting.api.ResponseParser;
import com.valreria.setting.api.SpacingItemDecoration;
import com.valreria.setting.api.UrlFetchTask;
import com.valreria.setting.config.AppSettings;
import com.valreria.setting.coustom.LocaleHelper;
import com.valreria.setting.coustom.BottomSheetDialog;
import com.valreria.setting.coustom.SpacingDecoration;
import com.valreria.setting.coustom.ToastHelper;
import com.valreria.setting.model.CartItem;
import com.valreria.setting.model.Product;
import com.valreria.setting.model.ProductAttribute;
import com.valreria.setting.model.ProductStore;
import com.valreria.setting.model.ProductVariation;
import com.valreria.setting.pref.AppPreferences;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Act_Psearch extends AppCompatActivity {
    /**
     * Static, so it is shared by every instance of this activity. showVariationSheet replaces it
     * with a fresh list each time a sheet opens, adding one adapter per visible attribute in
     * attribute order. The sheet's add button and checkOptions both read it, so it always refers
     * to the most recently opened sheet.
     */
    public static List<VariationAdapter> variationAdapters;
    TextView titleIcon;
    TextView titleText;
    TextView backIcon;
    TextView backText;
    TextView emptyAlarmText;
    AppPreferences appSettings;
    /**
     * Built from the JSON string stored under "pref_jsonsetting", with an empty string as the
     * default. It is the only source of DEFAULT_PRODUCT_CELL, which onResume, setupItemClick and
     * bindAdapter each check.
     */
    AppSettings jsonSettings;
    /**
     * bindAdapter sets only one of these two adapters per call, chosen by DEFAULT_PRODUCT_CELL.
     * The other stays null, or keeps whatever it held earlier.
     */
    ProductAdapter cell1Adapter;
    ProductAdapter2 cell2Adapter;
    LocaleHelper appConfig;
    /**
     * These three views belong to the bottom sheet currently shown. They are reassigned each time
     * showVariationSheet inflates a new sheet, and variationListener writes to them.
     */
    TextView priceText;
    TextView addBuyIcon;
    RelativeLayout addBuyButton;
    /**
     * Localized context created from LocaleHelper in onCreate. Adapters, the fetch task, intents
     * and toasts use it.
     */
    private Context context;
    /**
     * Holds the current search results. Each search replaces the list instead of clearing it, so
     * each bindAdapter call wraps the newest list in a new adapter.
     */
    private List<Product> products;
    private Typeface snackbarFont;
    private RecyclerView productList;
    private ProgressView progressView;
    private SearchView searchView;
    private SearchHistory searchHistory;
    private Typeface appFont;
    private Typeface awesomeFont;
    /**
     * Called from option clicks in the sheet. onProductFound can run once for every matching
     * variation in a single pass, so the last match becomes selectedVariant and sets the shown
     * price.
     */
    ProductCallback variationListener = new ProductCallback() {
        @Override
        public void onProductFound(ProductVariation variation) {
            Log.i("Place", "OndoExsit");
            selectedVariant = variation;
            // The unit string, read from DEFAULT_UNIT_APP or taken from the built-in default, is
            // appended directly after the price with no separator. Any spacing between them must
            // therefore come from the unit value itself.
            priceText.setText(String.format("%s%s", String.valueOf(variation.getPrice())
                    , appSettings.getString3("DEFAULT_UNIT_APP", " \u062A\u0648\u0645\u0627\u0646")));
            addBuyButton.setEnabled(true);
        }

        @Override
        public void onProductMissing() {
            Log.i("Place", "OndoNotExsit");
            // No variation matches the current selections. selectedVariant keeps its previous
            // value, so it is the disabled button that stops an add for this combination.
            priceText.setText(getResources().getString(R.string.product_notexist));
            addBuyButton.setEnabled(false);
        }
    };
    /**
     * Null until option clicks find a matching variation. showVariationSheet resets it to null on
     * every opening, so the add handler treats a fresh sheet as having nothing chosen.
     */
    ProductVariation selectedVariant = null;
    /**
     * Variations of the product whose sheet is open, parsed by showVariationSheet. Each option
     * click runs checkOptions against every entry in this list.
     */
    public List<ProductVariation> variations = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        appConfig = new LocaleHelper(getBaseContext());
        context = appConfig.createLocalizedContext();
        appSettings = new AppPreferences(getBaseContext());
        // Must be created before setupItemClick runs, because that method and bindAdapter read
        // DEFAULT_PRODUCT_CELL from it.
        jsonSettings = new AppSettings(appSettings.getString3("pref_jsonsetting", ""));
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Stored colors are hex strings without a leading '#', so one is added before
            // Color.parseColor. The default is used when the preference is missing.
            window.setStatusBarColor(Color.parseColor("#" + appSettings.getString3("COLOR_GENERAL_STATUSBAR_BG", "f53600")));
        }
        setContentView(R.layout.act_psearch);
        // The layout direction comes from the locale helper, so right-to-left locales mirror the
        // whole window.
        getWindow().getDecorView().setLayoutDirection(new LocaleHelper(getBaseContext()).getLayoutDirection());
        // The fonts must be loaded before initViews and setupSearch, which apply them to views.
        appFont = AppPreferences.getAppTypeface(getBaseContext());
        awesomeFont = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");
        if (android.os.Build.VERSION.SDK_INT >= 21)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        snackbarFont = AppPreferences.getAppTypeface(getBaseContext());
        // The order of these calls matters. initViews finds productList and the bar TextViews.
        // setupLayoutManager and setupItemClick then attach to productList, and applyColors colors
        // the TextViews that initViews found.
        initViews();
        setupLayoutManager();
        setupSearch();
        setupItemClick();
        applyColors();
    }

    @Override
    protected void onResume() {
        try {
            // With cell layout 2 the grid is redrawn on return, for example from Act_Pview, so
            // each row's basket state is read again. Any exception is ignored, including the one
            // raised when cell2Adapter is still null before the first search.
            if (jsonSettings.getIntSetting("DEFAULT_PRODUCT_CELL", 1) == 2) {
                cell2Adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
        super.onResume();
    }

    /**
     * Colors the action bar, the search area background and the four bar TextViews from preference
     * colors. Each color is a hex string stored without '#'.
     */
    private void applyColors() {
        ((RelativeLayout) findViewById(R.id.bar)).setBackgroundColor(Color.parseColor("#" + appSettings.getString3("COLOR_GENERAL_ACTIONBAR_BG", "f5363e")));
        ((RelativeLayout) findViewById(R.id.relativeLayout_search)).setBackgroundColor(Color.parseColor("#" + appSettings.getString3("COLOR_GENERAL_MAIN_BG", "eeeeee")));
        backText.setTextColor(Color.parseColor("#" + appSettings.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        backIcon.setTextColor(Color.parseColor("#" + appSettings.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        titleText.setTextColor(Color.parseColor("#" + appSettings.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        titleIcon.setTextColor(Color.parseColor("#" + appSettings.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
    }

    private void setupItemClick() {
        // Row taps are wired here only for cell layout 1; layout 2 handles clicks through
        // ProductAdapter2 callbacks in bindAdapter. The listener is added once, and it reads
        // products when a row is clicked, so it follows the list that each search replaces.
        if (jsonSettings.getIntSetting("DEFAULT_PRODUCT_CELL", 1) == 1) {
            productList.addOnItemTouchListener(new ObjectListTouchListener(context,
                    new ObjectListTouchListener.OnObjectClickListener() {
                        @Override
                        public void onItemClick(View v, int position) {
                            Intent intentS = new Intent(context, Act_Pview.class);
                            try {
                                // The product is passed to Act_Pview as a JSON string. If
                                // serialization throws, the activity still starts, but without
                                // EXTRA_PRODUCT.
                                intentS.putExtra(Act_Pview.EXTRA_PRODUCT, Product.toJson(products.get(position)).toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The layout-2 click path in bindAdapter passes the same EXTRA_CALL
                            // value of 4.
                            intentS.putExtra(Act_Pview.EXTRA_CALL, 4);
                            startActivity(intentS);
                        }

                        @Override
                        public void onItemWithListClick(View v, int position, List<Product> products) {

                        }

                    }));
        }
    }

    /**
     * Runs one search. It empties the grid, starts the spinner and fetches the search URL built
     * from the key in the background. The callback then binds the parsed products or shows the
     * error snackbar.
     */
    private void loadProducts(String key) {

        emptyAlarmText.setVisibility(View.GONE);
        products = new ArrayList<>();
        // Binding an empty list right away removes the previous results from the grid while the
        // new request is in flight.
        bindAdapter();

        progressView.start();
        UrlFetchTask task = new UrlFetchTask(context, RequestBuilder.getSearchUrl(getBaseContext(), key));
        task.setCallback(new UrlFetchTask.UrlFetchCallback() {
            @Override
            public void onSuccess(String json, int statusCode) {
                progressView.stop();
                // A new list is built on success. If parsing throws, the list stays empty and no
                // new adapter is bound, so the grid keeps the empty list bound at the start of the
                // search and the empty-results message appears.
                products = new ArrayList<Product>();
                try {
                    products.addAll(ResponseParser.parseProducts(context, json));
                    bindAdapter();
                } catch (Exception e) {
                    e.printStackTrace();
                    progressView.stop();
                }
                // Zero parsed products, whether from an empty response or a parse failure, shows
                // the empty-results message.
                if (products.size() == 0) {
                    emptyAlarmText.setVisibility(View.VISIBLE);
                } else {
                    emptyAlarmText.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Exception e, int statusCode) {
                // On a network error only the snackbar appears. The grid stays empty from the
                // earlier bind, and the empty message stays hidden.
                progressView.stop();
                showErrorSnackbar();
            }
        });
        task.start();
    }

    private void initViews() {
        emptyAlarmText = (TextView) findViewById(R.id.searchView_txtalarm);
        emptyAlarmText.setTypeface(appFont);
        backText = (TextView) findViewById(R.id.bar_txt_back);
        backText.setTypeface(appFont);
        titleText = (TextView) findViewById(R.id.bar_txt_title);
        titleText.setTypeface(appFont);
        backIcon = (TextView) findViewById(R.id.bar_img_back);
        backIcon.setTypeface(awesomeFont);
        titleIcon = (TextView) findViewById(R.id.bar_img_title);
        titleIcon.setTypeface(awesomeFont);
        LinearLayout bar = (LinearLayout) findViewById(R.id.bar_rl_back);
        bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // When this activity runs inside a parent activity, its own back bar is hidden.
        // onBackPressed forwards to that parent in the same case.
        if (getParent() != null) {
            bar.setVisibility(View.GONE);
        } else {
            bar.setVisibility(View.VISIBLE);
        }
        progressView = (ProgressView) findViewById(R.id.searchView_pview);
        productList = (RecyclerView) findViewById(R.id.recyclerview_search);
        productList.setHasFixedSize(true);
        // Both spacing decorations are applied, so their gaps add together around each cell.
        productList.addItemDecoration(new SpacingItemDecoration(10));
        productList.addItemDecoration(new SpacingDecoration(4, 4, 4, 4));
        products = new ArrayList<Product>();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Takes a speech recognizer result sent with request code 4000. The first entry of
        // EXTRA_RESULTS, which is the best match, is placed in the search view. A missing, empty
        // or blank result changes nothing.
        if (requestCode == 4000 && resultCode == RESULT_OK) {
            List<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

            if (results != null && results.size() > 0) {
                String searchWrd = results.get(0);

                if (!TextUtils.isEmpty(searchWrd)) {
                    searchView.setQuery(searchWrd);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setupLayoutManager() {
        // getSpanCount gives 3 columns on large screens and 2 on all others.
        GridLayoutManager manager = new GridLayoutManager(this, getSpanCount());
        productList.setLayoutManager(manager);
    }

    /**
     * Builds a new adapter over the current products list on every call, so callers must assign
     * products before calling it.
     */
    private void bindAdapter() {
        if (jsonSettings.getIntSetting("DEFAULT_PRODUCT_CELL", 1) == 1) {
            cell1Adapter = new ProductAdapter(
                    context, R.layout.cell_list_pthem1_2, products);
            productList.setAdapter(cell1Adapter);
        } else {

            cell2Adapter = new ProductAdapter2(
                    context, R.layout.cell_list_pthem2_2, products, new ProductAdapter2.ProductActionListener() {
                @Override
                public void onProductClicked(Product buyProds) {
                    Intent intentS = new Intent(context, Act_Pview.class);
                    try {
                        intentS.putExtra(Act_Pview.EXTRA_PRODUCT, Product.toJson(buyProds).toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    intentS.putExtra(Act_Pview.EXTRA_CALL, 4);
                    startActivity(intentS);
                }

                @Override
                public void onPlusClicked(Product products1, TextView quantity) {
                    // Plus button in layout 2. It finds the cart entry for the product, reloads
                    // the full product from ProductStore, where it was saved when first added, and
                    // takes stock data from the variation matching the entry's variation id, or
                    // from the product itself for simple products.
                    CartItem item = null;
                    try {
                        item = ProductAdapter2.findBuyItem(products1.getId(), context);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ProductStore store = new ProductStore(getBaseContext());
                    store.open();
                    // Takes the first stored product whose pid equals the cart entry's product id.
                    Product loadedProduct = store.getProducts("pid = " + item.getProductId()).get(0);
                    store.close();
                    // These defaults stay in place when no matching variation exists or parsing
                    // fails. In that case neither branch below runs, and the basket is written
                    // back with the quantity unchanged.
                    int stockQuantity = 0;
                    Boolean inStock = false;
                    Boolean managingStock = false;
                    try {
                        if (loadedProduct.getType().equals(Product.typeVariable)) {
                            ProductVariation variaiton = BasketAdapter.findById(
                                    ProductVariation.fromJsonArray(context, loadedProduct.getVariations().toString(), loadedProduct),
                                    item.getVariationId());
                            if (variaiton != null) {
                                stockQuantity = parseStockQuantity(variaiton.getStockQuantity());
                                inStock = variaiton.isInStock() ? true : false;
                                managingStock = variaiton.isManagingStock() ? true : false;
                            }
                        } else {
                            stockQuantity = parseStockQuantity(loadedProduct.getStockQuantity());
                            inStock = loadedProduct.isInStock();
                            managingStock = loadedProduct.isManagingStock();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Unmanaged stock that is in stock has no upper limit. Managed stock allows an
                    // increment only while the quantity is below the stock count: with stock 3 and
                    // quantity 3, the toast shows and the method returns before saving. Out of
                    // stock changes nothing here.
                    if (!managingStock && inStock) {
                        item.setQuantity(item.getQuantity() + 1);
                        quantity.setText(String.valueOf(item.getQuantity()));
                    } else if (managingStock && inStock) {
                        if (item.getQuantity() < stockQuantity) {
                            item.setQuantity(item.getQuantity() + 1);
                            quantity.setText(String.valueOf(item.getQuantity()));
                        } else {
                            String msg = getResources().getString(R.string.product_alert_count);
                            // Every '#' in the message resource is replaced with the stock count.
                            msg = msg.replaceAll("#", String.valueOf(stockQuantity));
                            ToastHelper.makeToast(getBaseContext(),
                                    String.format("%s", msg), ToastHelper.LENGTH_SHORT).show2();
                            return;
                        }
                    }
                    //UPDATE TO ITEMS
                    try {
                        // Rereads the stored basket, with "null" as the default when none is
                        // stored, copies the new quantity into the entry whose product and
                        // variation ids both match, and writes the whole array back.
                        List<CartItem> itemList = ResponseParser.parseStats(appSettings.getString3("pref_jsonbuy", "null"));
                        JSONArray json = new JSONArray();
                        for (CartItem o : itemList) {
                            if (o.getProductId() == item.getProductId() &&
                                    o.getVariationId().equals(item.getVariationId())) {
                                o.setQuantity(item.getQuantity());
                            }
                            json.put(o.toJson());
                        }
                        appSettings.putString2("pref_jsonbuy", json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMinusClicked(Product products1, TextView quantity, ProductAdapter2 adapter, int position) {
                    CartItem item = null;
                    try {
                        item = ProductAdapter2.findBuyItem(products1.getId(), context);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A product with no cart entry makes the minus button do nothing.
                    if (item != null) {
                        // At quantity 1 the entry is removed through Act_Main2.removeFromBasket
                        // instead of dropping to zero, and the row is redrawn by position so it
                        // shows the removal.
                        if (item.getQuantity() == 1) {
                            Act_Main2.removeFromBasket(context, item);
                            adapter.notifyItemChanged(position);
                        } else {
                            // Above 1, the quantity is decremented and shown, then copied into the
                            // stored basket entry with the same product and variation ids, as the
                            // plus path does.
                            item.setQuantity(item.getQuantity() - 1);
                            quantity.setText(String.valueOf(item.getQuantity()));
                            //UPDATE TO BASKET
                            try {
                                List<CartItem> itemList = ResponseParser.parseStats(appSettings.getString3("pref_jsonbuy", "null"));
                                JSONArray json = new JSONArray();
                                for (CartItem o : itemList) {
                                    if (o.getProductId() == item.getProductId() &&
                                            o.getVariationId().equals(item.getVariationId())) {
                                        o.setQuantity(item.getQuantity());
                                    }
                                    json.put(o.toJson());
                                }
                                appSettings.putString2("pref_jsonbuy", json.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onBasketClicked(Product buyProds, ProductAdapter2 adapter2, int position) {
                    //CHECK VARIATION AND ADD TO BASKET
                    if (buyProds.getType().trim().equals(Product.typeVariable)) {
                        showVariationSheet(buyProds, adapter2, position);
                    } else {
                        int stockQuantity = 0;
                        // Stock text that is blank or literally "null" counts as 0. Any other
                        // value is parsed as an integer.
                        if (!buyProds.getStockQuantity().trim().equals(null) &&
                                !buyProds.getStockQuantity().trim().equals("") &&
                                !buyProds.getStockQuantity().trim().equals("null")) {
                            stockQuantity = Integer.parseInt(buyProds.getStockQuantity());
                        }
                        // checkAvailable returns inStock whatever managingStock is, so any product
                        // not in stock gets the not-enough-stock toast. A product that is in stock
                        // but not purchasable gets a different toast.
                        if (!checkAvailable(buyProds.isInStock(), buyProds.isManagingStock())) {
                            ToastHelper.makeToast(getBaseContext(),
                                    getResources().getString(R.string.product_enoughexist),
                                    ToastHelper.LENGTH_SHORT).show2();
                        } else if (!buyProds.isPurchaseable()) {
                            ToastHelper.makeToast(getBaseContext(),
                                    getResources().getString(R.string.product_purchaseable),
                                    ToastHelper.LENGTH_SHORT).show2();
                        } else {
                            try {
                                List<CartItem> itemList = ResponseParser.parseStats(appSettings.getString3("pref_jsonbuy", "null"));
                                // Template entry with quantity 0 and variation id "0", used for
                                // simple products. A newly appended entry therefore starts at 0 +
                                // 1 = 1.
                                CartItem item = new CartItem(
                                        buyProds.getId(), 0, Double.valueOf(buyProds.getPrice()), "0", buyProds.getTitle());
                                // Counts existing entries with this product id that were
                                // incremented; any variation id matches here. If the count stays
                                // 0, a new entry is appended below.
                                int counter = 0;
                                for (CartItem o : itemList) {
                                    if (o.getProductId() == buyProds.getId()) {
                                        if (!buyProds.isManagingStock() && buyProds.isInStock()) {
                                            o.setQuantity(o.getQuantity() + 1);
                                            counter++;
                                        } else if (buyProds.isManagingStock() && buyProds.isInStock()) {
                                            // With stockQuantity 2 and an existing quantity of 2,
                                            // the toast shows and the method returns, so nothing
                                            // is saved and the row is not redrawn.
                                            if (o.getQuantity() < stockQuantity) {
                                                o.setQuantity(o.getQuantity() + 1);
                                                counter++;
                                            } else {
                                                String msg = getResources().getString(R.string.product_alert_count);
                                                msg = msg.replaceAll("#", String.valueOf(stockQuantity));
                                                ToastHelper.makeToast(getBaseContext(),
                                                        String.format("%s", msg), ToastHelper.LENGTH_SHORT).show2();
                                                return;
                                            }
                                        }
                                    }
                                }
                                // A new entry is added for unmanaged in-stock products, and for
                                // managed ones only when stock is above 0. The product is also
                                // saved to ProductStore so onPlusClicked can later load it back by
                                // pid.
                                if (counter == 0) {
                                    if (!buyProds.isManagingStock() && buyProds.isInStock()) {
                                        itemList.add(new CartItem(item.getProductId()
                                                , item.getQuantity() + 1, item.getPrice(), item.getVariationId(), buyProds.getTitle()));

                                        ProductStore store = new ProductStore(getBaseContext());
                                        store.open();
                                        store.saveProduct(buyProds);
                                        store.close();
                                    } else if (buyProds.isManagingStock() && buyProds.isInStock()) {
                                        if (0 < stockQuantity) {
                                            itemList.add(new CartItem(item.getProductId()
                                                    , item.getQuantity() + 1, item.getPrice(), item.getVariationId(), buyProds.getTitle()));

                                            ProductStore store = new ProductStore(getBaseContext());
                                            store.open();
                                            store.saveProduct(buyProds);
                                            store.close();
                                        } else {
                                            String msg = getResources().getString(R.string.product_alert_count);
                                            msg = msg.replaceAll("#", String.valueOf(0));
                                            ToastHelper.makeToast(getBaseContext(),
                                                    String.format("%s", msg), ToastHelper.LENGTH_SHORT).show2();
                                            return;
                                        }
                                    }
                                }
                                // The whole list is serialized and stored, even when no entry
                                // changed.
                                JSONArray json = new JSONArray();
                                for (CartItem o : itemList) {
                                    json.put(o.toJson());
                                }
                                appSettings.putString2("pref_jsonbuy", json.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Redraws only the touched row so it reflects the new basket contents.
                            adapter2.notifyItemChanged(position);
                        }
                    }
                }
            });
            productList.setAdapter(cell2Adapter);
        }
    }

    // Stock quantity may be missing ("" or "null"); treat that as zero.
    private int parseStockQuantity(String stock) {
        if (stock == null || stock.trim().equals("") || stock.trim().equals("null")) {
            return 0;
        }
        // Text such as "5" gives 5. The null and blank checks run on trimmed text.
        return Integer.parseInt(stock);
    }

    /**
     * Every submitted word is added to search history, searched, and written back into the search
     * box, whether it was typed or picked from a suggestion.
     */
    private void onSearchSubmitted(String searchWord, int idxHistory) {
        searchHistory.addItem(new SearchItem(searchWord));
        loadProducts(searchWord);
        searchView.setText(searchWord);
    }

    protected void setupSearch() {
        // History must exist before any search submits, because onSearchSubmitted adds to it.
        searchHistory = new SearchHistory(this);

        searchView = (SearchView) findViewById(R.id.searchView_search);
        // Nothing is configured when the layout has no search view, so no search can be submitted
        // from it.
        if (searchView != null) {
            searchView.setVersion(1000);
            searchView.setVersionMargins(2000);
            searchView.setTheme(3000, true);
            searchView.setTypeFace(appFont);
            searchView.setHint(R.string.search_title);
            searchView.setLayoutDirection(new LocaleHelper(context).getLayoutDirection());
            searchView.setTextDirection(new LocaleHelper(context).getTextDirection());
            searchView.setTextSize(16f);
            searchView.setDivider(false);
            searchView.setVoice(false);
            searchView.setVoiceText("Set permission on Android 6+ !");
            searchView.setAnimationDuration(300);
            searchView.setShadowColor(android.support.v4.content.ContextCompat.getColor(this, R.color.search_shadow_layout));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // The search view closes before the search starts. Returning true marks the
                    // submit as handled.
                    searchView.close(false);
                    onSearchSubmitted(query, 0);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Typing alone triggers no search; only a submit does.
                    return false;
                }
            });

            searchView.setOnOpenCloseListener(new SearchView.OnOpenCloseListener() {
                @Override
                public void onOpen() {
                }

                @Override
                public void onClose() {
                }
            });

            // The suggestion list passed to the adapter starts empty here.
            ArrayList<SearchItem> suggestionsList = new ArrayList<>();

            SearchSuggestionAdapter suggestionAdapter = new SearchSuggestionAdapter(this, suggestionsList, appFont);
            suggestionAdapter.setOnSuggestionClickListener(new SearchSuggestionAdapter.OnSuggestionClickListener() {
                @Override
                public void onSuggestionClick(View v, int position) {
                    searchView.close(false);
                    // The word is read from the clicked row's text view and then follows the same
                    // path as a typed query.
                    String searchWord = ((TextView) v.findViewById(R.id.textView_item_text)).getText().toString();
                    onSearchSubmitted(searchWord, position);
                }
            });

            searchView.setAdapter(suggestionAdapter);
        }
    }

    /**
     * Network-error snackbar on the search layout, using the app font and the locale's layout and
     * text direction.
     */
    private void showErrorSnackbar() {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.relativeLayout_search),
                getResources().getString(R.string.internet_error), Snackbar.LENGTH_SHORT);
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTypeface(snackbarFont);
        LocaleHelper appConfig = new LocaleHelper(context);
        textView.setLayoutDirection(appConfig.getLayoutDirection());
        textView.setTextDirection(appConfig.getTextDirection());
        snackbar.show();
    }

    public int getSpanCount() {
        int spanCount = 2;
        // SCREENLAYOUT_SIZE_MASK keeps only the size bits. Only SIZE_LARGE gives 3 columns; small,
        // normal and xlarge screens keep 2.
        switch (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                spanCount = 3;
                break;
        }
        return spanCount;
    }

    /**
     * Both outer branches give the same result, so the return value equals inStock for either
     * managingStock value.
     */
    public Boolean checkAvailable(Boolean inStock, Boolean managingStock) {
        Boolean available = false;
        if (!managingStock) {
            if (!inStock) {
                available = false;
            } else {
                available = true;
            }
        } else {
            if (!inStock) {
                available = false;
            } else {
                available = true;
            }
        }
        return available;
    }

    /**
     * Opens the variation sheet for one product. It resets the selection, parses the product's
     * variations, builds one option grid per visible attribute, and wires the add button to put
     * the matched variation into the basket.
     */
    private void showVariationSheet(final Product buyProds, final ProductAdapter2 adapter2, final int position) {
        selectedVariant = null;
        final List<ProductAttribute> attrs = buyProds.toJsonArray(buyProds.attributes);
        try {
            variations = ProductVariation.fromJsonArray(context, buyProds.getVariations().toString(), buyProds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final BottomSheetDialog dialog = new BottomSheetDialog(
                this, com.rey.material.R.style.Material_App_BottomSheetDialog, Color.parseColor("#"+appSettings.getString3("COLOR_GENERAL_STATUSBAR_BG","f53600")));
        final View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_sheet, null);
        TextView productTitle = (TextView) view.findViewById(R.id.dialog_sheet_txtproduct);
        productTitle.setTypeface(appFont);
        productTitle.setText(buyProds.getTitle());
        priceText = (TextView) view.findViewById(R.id.dialog_sheet_txt_price);
        priceText.setTypeface(appFont);
        addBuyIcon = (TextView) view.findViewById(R.id.dialog_sheet_img_addbuy);
        addBuyIcon.setTypeface(awesomeFont);
        addBuyButton = (RelativeLayout) view.findViewById(R.id.dialog_sheet_addbuy);
        ((RelativeLayout)view.findViewById(R.id.dialog_sheet_spector_buy)).setBackgroundColor(Color.parseColor("#"+appSettings.getString3("COLOR_ADDCARD_TEXT","ffffff")));
        priceText.setTextColor(Color.parseColor("#"+appSettings.getString3("COLOR_ADDCARD_TEXT","ffffff")));
        addBuyButton.setBackgroundColor(Color.parseColor("#"+appSettings.getString3("COLOR_ADDCARD_BG","1aac1a")));
        com.rey.material.util.ViewUtil.setBackground(view, new com.rey.material.drawable.ThemeDrawable(R.array.bg_window));

        LinearLayout linear = (LinearLayout) view.findViewById(R.id.dialog_sheet_ln);

        addBuyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a matched variation, the else branch at the end shows the
                // choose-attributes toast.
                if (selectedVariant != null) {
                    // "-2" marks an attribute with no option chosen yet
                    for (VariationAdapter adapter : variationAdapters) {
                        // Every attribute grid must have a choice even after a variation has
                        // matched; the first unchosen one stops the add with a toast.
                        if (adapter.selectedSlug.equals("-2")) {
                            ToastHelper.makeToast(Act_Psearch.this,
                                    getResources().getString(R.string.basket_no_select_atribute),
                                    ToastHelper.LENGTH_SHORT).show2();
                            return;
                        }
                    }
                    int stockQuantity = 0;
                    if (!selectedVariant.getStockQuantity().trim().equals(null) &&
                            !selectedVariant.getStockQuantity().trim().equals("") &&
                            !selectedVariant.getStockQuantity().trim().equals("null")) {
                        stockQuantity = Integer.parseInt(selectedVariant.getStockQuantity());
                    }
                    Boolean inStock = selectedVariant.isInStock();
                    Boolean managingStock = selectedVariant.isManagingStock();

                    // Availability is checked first. The purchasable check runs inside the try,
                    // after the candidate item is built, and returns with the sheet still open.
                    if (!checkAvailable(inStock, managingStock)) {
                        ToastHelper.makeToast(context,
                                getResources().getString(R.string.product_enoughexist),
                                ToastHelper.LENGTH_SHORT).show2();
                    } else {
                        try {
                            List<CartItem> itemList = ResponseParser.parseStats(appSettings.getString3("pref_jsonbuy", "null"));
                            CartItem item = new CartItem(
                                    buyProds.getId(), 0, Double.valueOf(selectedVariant.getPrice()),
                                    String.valueOf(selectedVariant.getId()), buyProds.getTitle());
                            if (!selectedVariant.isPurchaseable()) {
                                ToastHelper.makeToast(context,
                                        getResources().getString(R.string.product_purchaseable),
                                        ToastHelper.LENGTH_SHORT).show2();
                                return;
                            }
                            int counter = 0;
                            // Matches on both product id and variation id. For example, an
                            // existing entry for variation 12 with quantity 1, stock 5 and managed
                            // stock becomes quantity 2.
                            for (CartItem o : itemList) {
                                if (o.getProductId() == buyProds.getId() &&
                                        o.getVariationId().equals(String.valueOf(selectedVariant.getId()))) {
                                    if (!managingStock && inStock) {
                                        o.setQuantity(o.getQuantity() + 1);
                                        counter++;
                                    } else if (managingStock && inStock) {
                                        if (o.getQuantity() < stockQuantity) {
                                            o.setQuantity(o.getQuantity() + 1);
                                            counter++;
                                        } else {
                                            String msg = getResources().getString(R.string.product_alert_count);
                                            msg = msg.replaceAll("#", String.valueOf(stockQuantity));
                                            ToastHelper.makeToast(context,
                                                    String.format("%s", msg), ToastHelper.LENGTH_SHORT).show2();
                                            return;
                                        }
                                    }
                                }
                            }
                            if (counter == 0) {
                                // A new entry needs the variation in stock and, when stock is
                                // managed, a stock count above 0. Otherwise a toast shows and the
                                // sheet stays open.
                                if ((managingStock && inStock && stockQuantity > 0) || (!managingStock && inStock)) {
                                    itemList.add(new CartItem(item.getProductId()
                                            , item.getQuantity() + 1, item.getPrice(), String.valueOf(selectedVariant.getId()), buyProds.getTitle()));

                                    // The full product is stored locally, and onPlusClicked later
                                    // reads it back from there with a pid query to check stock.
                                    ProductStore store = new ProductStore(context);
                                    store.open();
                                    store.saveProduct(buyProds);
                                    store.close();
                                } else {
                                    ToastHelper.makeToast(context,
                                            getResources().getString(R.string.product_enoughexist),
                                            ToastHelper.LENGTH_SHORT).show2();
                                    return;
                                }
                            }
                            JSONArray json = new JSONArray();
                            for (CartItem o : itemList) {
                                json.put(o.toJson());
                            }
                            appSettings.putString2("pref_jsonbuy", json.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The sheet closes and the row redraws only after an add succeeds; every
                        // early return above leaves the sheet open.
                        dialog.dismiss();
                        adapter2.notifyItemChanged(position);
                    }
                } else {
                    ToastHelper.makeToast(Act_Psearch.this,
                            getResources().getString(R.string.basket_no_select_atribute), ToastHelper.LENGTH_SHORT).show2();
                }
            }
        });
        // A fresh list for this sheet replaces the previous sheet's adapters in the static field.
        variationAdapters = new ArrayList<VariationAdapter>();
        // The button starts disabled and is enabled once a visible attribute exists, so a product
        // with no visible attributes cannot be added from the sheet. Option clicks later enable or
        // disable it again through variationListener.
        addBuyButton.setEnabled(false);
        for (ProductAttribute attr : attrs) {
            // Only attributes with getVisible() equal to 1 get an option grid and a
            // VariationAdapter. checkOptions compares against these adapters alone.
            if (attr.getVisible() == 1) {
                addBuyButton.setEnabled(true);
                View childView = getLayoutInflater().inflate(R.layout.view_child_sheet, null);
                TextView txt = (TextView) childView.findViewById(R.id.view_child_sheet_txt);
                txt.setTypeface(appFont);
                txt.setText(attr.getName());
                GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
                RecyclerView list = (RecyclerView) childView.findViewById(R.id.view_child_sheet_reclist);
                list.setLayoutManager(gridLayoutManager);
                list.setNestedScrollingEnabled(false);
                final VariationAdapter adapter = new VariationAdapter(this, R.layout.cell_adp_variation, attr.getOptions());
                list.setAdapter(adapter);
                variationAdapters.add(adapter);
                list.addOnItemTouchListener(new StringListTouchListener(this, new StringListTouchListener.OnStringClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {

                    }

                    @Override
                    public void onItemWithListClick(View v, int position, List<String> options, VariationAdapter adapter) {
                        try {
                            // Each option string is a JSON object. Its "slug" becomes this
                            // attribute's selection on the adapter that received the click.
                            adapter.selectedSlug = new JSONObject(options.get(position)).getString("slug");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Boolean state;
                        state = false;
                        // Every variation is tested against all current selections. If none
                        // matches, onProductMissing disables the button.
                        for (ProductVariation variation : variations) {
                            if (checkOptions(variation.getAttributes()) == true) {
                                state = true;
                                variationListener.onProductFound(variation);
                            }
                        }
                        if (state == false) {
                            variationListener.onProductMissing();
                        }
                        // Redraws this attribute's grid so the new selection is shown.
                        adapter.notifyDataSetChanged();
                    }
                }, attr.getOptions(), adapter));
                linear.addView(childView);
            }
        }
        dialog.contentView(view).show();
    }

    /**
     * A variation matches when each entry in its attribute array passes. An entry passes if its
     * "option" equals any adapter's selected slug after trimming and ignoring case, or if the
     * option is blank, which accepts any choice. An empty array, and any JSONException, counts as
     * a match.
     */
    Boolean checkOptions(JSONArray optionsArray) {
        Boolean state = false;
        try {
            int i = 0;
            while (i < optionsArray.length()) {
                for (VariationAdapter adapter : variationAdapters) {
                    // State becomes true when this entry's option equals the adapter's slug or is
                    // blank; otherwise it keeps its earlier value, so one matching adapter is
                    // enough. Example: options "red" and "" with selections "RED" and "L" pass as
                    // "red" matches "RED" and "" is blank.
                    state = (!optionsArray.getJSONObject(i).getString("option").trim().toUpperCase().equals(adapter.selectedSlug.trim().toUpperCase()) &&
                            !optionsArray.getJSONObject(i).getString("option").trim().equals("")) ? state : true;
                }
                // The first entry that no adapter matched ends the check with false.
                if (state == false) {
                    return false;
                }
                // State is reset so that each attribute entry must find its own match.
                state = false;
                i++;
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Callback from option clicks in the variation sheet. Its only implementation is
     * variationListener, which updates the price text and the add button.
     */
    interface ProductCallback {

        void onProductMissing();

        void onProductFound(ProductVariation product);
    }

    @Override
    public void onBackPressed() {
        // When embedded in a parent activity, the back press goes to the parent instead of closing
        // only this screen.
        if (getParent() != null) {
            getParent().onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
