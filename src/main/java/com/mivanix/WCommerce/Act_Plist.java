/*
 * Activity that shows one page at a time of products for the category slug in its launch intent,
 * or for all products, and lets the user sort, filter, switch cell layouts and add items to a
 * cart. The cart is a JSON array kept in preferences under "pref_jsonbuy"; every cart action
 * parses the whole array, changes one line and writes the whole array back. Any product added to
 * the cart is also saved into ProductStore, so later plus clicks can read its stock rules by pid.
 * onCreate builds the views, listeners and adapter and then requests page 1; the scroll listener
 * asks for the next page once the last row is visible and the previous page came back full. For
 * variable products a bottom sheet of option grids picks the matching variation before the add.
 * The static paging fields, currentLayout and variationAdapters are shared by every instance of
 * this screen.
 */
package com.mivanix.WCommerce;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.WCommerce_T2.Act_Main2;
import com.mivanix.adapter.BasketAdapter;
import com.mivanix.adapter.ProductAdapter;
import com.mivanix.adapter.ProductAdapter2;
import com.mivanix.adapter.VariationAdapter;
import com.mivanix.aftab8.R;
import com.mivanix.fragment.SortDialogFragment;
import com.mivanix.listener.ObjectListTouchListener;
import com.mivanix.listener.StringListTouchListener;
import com.valreria.filter.Act.Act_Filter;
import com.valreria.setting.api.PostFormTask;
import com.valreria.setting.api.RequestBuilder;
import com.valreria.setting.api.ResponseParser;
import com.valreria.setting.config.AppSettings;
import com.valreria.setting.config.FeatureFlags;
import com.valreria.setting.coustom.BottomSheetDialog;
import com.valreria.setting.coustom.CircularTextView;
import com.valreria.setting.coustom.DrawableTinter;
import com.valreria.setting.coustom.LocaleHelper;
import com.valreria.setting.coustom.SpacingDecoration;
import com.valreria.setting.coustom.ToastHelper;
import com.valreria.setting.dialog.AsyncProgressDialog;
import com.valreria.setting.model.CartItem;
import com.valreria.setting.model.MainPage;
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

import static com.valreria.setting.coustom.ToastHelper.makeToast;

/**
 * Product list screen. The DEFAULT_PRODUCT_CELL setting picks between two adapter kinds; only the
 * second kind wires plus, minus and basket buttons back into the callbacks of this class.
 */
public class Act_Plist extends AppCompatActivity {

    /**
     * Used as the request code when the filter screen opens. onActivityResult compares the
     * returned result code, not the request code, with this same value, so the filter screen has
     * to finish with result code 1 for its selection to be applied.
     */
    public static int REQUEST_FILTER = 1;

    // ---------------- EXTRA KEYS ----------------
    public static String ALL_PRODUCT_TYPE = "all_product";
    /**
     * Intent key for the sort query string. showSortDialog writes the chosen query into this
     * activity's own intent, and loadAllProducts reads it back from there before each request.
     */
    public static String EXTRA_SORT_BY = "ext_sortby";
    /**
     * Intent key for the category slug, or ALL_PRODUCT_TYPE for the unfiltered list. Several
     * methods read it through getExtras() with no null check, so the launching intent has to carry
     * this extra.
     */
    public static String EXTRA_CAT = "ext_cat";
    /**
     * Adapter position of the last visible row, refreshed by updateScrollState on each scroll
     * state change. The scroll listener uses it to detect the end of the list, and toggleLayout
     * scrolls back to it after swapping adapters.
     */
    int scrollPosition = 1;
    /**
     * One option adapter per variation attribute of the product in the bottom sheet.
     * showVariationSheet replaces this list each time it opens; allOptionsSelected and the sheet's
     * buy button read the selected slugs from it. It is static, so it holds the adapters of the
     * most recently opened sheet.
     */
    public static List<VariationAdapter> variationAdapters;
    /**
     * Which cell layout is showing. toggleLayout cycles it LAYOUT_SIMPLE to LAYOUT_DETAIL to
     * LAYOUT_COMPACT and back, and setupAdapter resets it to LAYOUT_SIMPLE. Being static, the
     * value is shared across instances.
     */
    public static int currentLayout = 0;

    // ---------------- CONFIG & HELPERS ----------------
    AppPreferences appPrefs;
    AppSettings appSettings;
    LocaleHelper localeHelper;
    FeatureFlags featureFlags;
    /**
     * Locale-adjusted context from LocaleHelper. Adapters, inflation and several toasts use it so
     * that text follows the app's chosen language.
     */
    Context context;
    // ---------------- ADAPTERS ----------------
    ProductAdapter productAdapter;
    /**
     * Only one of productAdapter and productAdapter2 is created, chosen by DEFAULT_PRODUCT_CELL.
     * The other is not created here, so code that touches an adapter checks the same setting
     * first, as notifyAdapters and updateScrollState do.
     */
    ProductAdapter2 productAdapter2;
    // ---------------- VIEWS ----------------
    Typeface textTypeface;
    Typeface iconTypeface;

    TextView emptyText;
    CircularTextView buyCountBadge;
    TextView backIcon;
    TextView buyIcon;
    TextView searchIcon;
    TextView backText;
    /**
     * Points at the price view of the bottom sheet opened most recently; stateListener writes the
     * matched variation's price or a not-found message into it.
     */
    TextView dialogPrice;
    /**
     * Buy button of the current bottom sheet. stateListener enables it when a variation matches
     * and disables it otherwise.
     */
    RelativeLayout dialogAddBuy;
    TextView dialogAddIcon;
    LinearLayout rightMenuLayout;
    LinearLayout backLayout;
    LinearLayout searchLayout;
    RelativeLayout buyLayout;

    RelativeLayout sortLayout;
    RelativeLayout filterLayout;
    LinearLayout displayLayout;
    RecyclerView productList;
    ProgressBar progressBar;
    ProgressView progressView;

    CardView filterCard;
    TextView filterLabel;
    TextView filterLabel2;
    ImageView filterIcon;
    TextView sortLabel;
    ImageView displayIcon;
    TextView sortValue;
    TextView sortIcon;
    private LinearLayoutManager linearLayoutManager;
    LinearLayout barSortLayout;
    // ---------------- PAGINATION ----------------
    private static int loadState = 0;
    /**
     * Size of the most recent page received. The next page is requested only while this equals
     * pageSize. For example, a page of 30 with pageSize 30 allows another request, but a page of
     * 12 stops paging. Its starting value of 30 lets a scroll retry after a failed first request.
     */
    private static int lastPageSize = 30;
    /**
     * Number of products asked for per request, passed to both URL builders.
     */
    private static int pageSize = 30;
    /**
     * True while a request is in flight. It starts true and is cleared when a load succeeds or
     * fails. The scroll listener sets it before starting the next page so further idle events do
     * not start a second request. It is static, so an instance starts with the value the previous
     * instance left.
     */
    private static boolean isLoading = true;
    /**
     * Holds the current adapter's item count, not a number of pages; updateScrollState refreshes
     * it and the scroll listener compares scrollPosition against it.
     */
    private int pageCount;
    /**
     * One-based page number sent with each request. It goes up by one after each successful page
     * and is reset to 1 when the sort or filter changes; a failed request leaves it unchanged, so
     * the same page is asked for again.
     */
    public int currentPage = 1;
    private Snackbar snackbar;
    /**
     * Filter string returned by the filter screen. Empty means no filter. Both loaders send it as
     * form parameters, and it goes back to the filter screen as the current selection.
     */
    String filterValue = "";
    private GridLayoutManager gridLayoutManager;
    /**
     * Single backing list handed to every adapter instance, including the new ones toggleLayout
     * creates. Loaders append pages to it, and sort or filter changes empty it before reloading.
     */
    List<Product> products = new ArrayList<>();
    // ---------------- VARIATIONS ----------------
     ProductVariation selectedVariation = null;
    /**
     * Variations parsed from the product shown in the sheet. If parsing throws, the list left by
     * the previous sheet stays in place.
     */
    public List<ProductVariation> variations = new ArrayList<>();
    // ---------------- SORT ----------------
    public String sortQuery = "orderby=date&order=DESC";

    /**
     * Refreshes the badge when the screen comes back, for example after the cart or a product page
     * has changed "pref_jsonbuy". Because updateBasketCount also redraws the adapter, quantity
     * controls in the cells are refreshed too. onResume runs after onCreate, so the adapter
     * already exists here.
     */
    @Override
    protected void onResume() {
        updateBasketCount();
        super.onResume();
    }
    ///////////////////////////////////SECTION-0 LIFE-CYCLE-CONTROL////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup order matters: the layout must be set before initViews looks up views.
        // featureFlags has to exist before initViews, which uses it to show either the filter card
        // or the bar sort button. setupClickListeners needs the views and layout managers from
        // initViews. setupAdapter then creates the adapter, the loading snackbar and the first
        // request.
        super.onCreate(savedInstanceState);
        // Fixes the screen to portrait, so getSpanCount and the layout managers are set up for one
        // orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        localeHelper = new LocaleHelper(getBaseContext());
        context = localeHelper.createLocalizedContext();

        appPrefs = new AppPreferences(context);
        // App-wide settings arrive as a JSON string saved in preferences; DEFAULT_PRODUCT_CELL is
        // read from it here and in later methods.
        appSettings = new AppSettings(appPrefs.getString3("pref_jsonsetting", ""));
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Color preferences hold hex digits without the leading '#', which is added before
            // parsing. Color.parseColor throws IllegalArgumentException for text it cannot parse,
            // and the same holds for every color preference in applyColors and the sheet.
            window.setStatusBarColor(Color.parseColor("#" + appPrefs.getString3("COLOR_GENERAL_STATUSBAR_BG", "f53600")));
        }



        this.setContentView(R.layout.act_plist);
        featureFlags = new FeatureFlags(appPrefs.getString3("json_module", ""));

        // Sets the whole window's layout direction from the locale helper, so left-to-right and
        // right-to-left languages mirror the bar and list.
        getWindow().getDecorView().setLayoutDirection(new LocaleHelper(context).getLayoutDirection());
        initViews();
        setupClickListeners();
        setupAdapter();
        applyColors();
    }
    //////////////////////-8-/initAdapter/////////////////////
    private void setupAdapter() {

        // Starts in the grid, which corresponds to LAYOUT_SIMPLE in toggleLayout's cycle. A cell
        // setting of 1 uses ProductAdapter, whose row clicks come from the touch listener in
        // setupClickListeners. Any other value uses ProductAdapter2, whose buttons call the
        // listener built below. The method then prepares the loading snackbar and requests the
        // first page.
        productList.setLayoutManager(gridLayoutManager);
        currentLayout = ProductAdapter.LAYOUT_SIMPLE;
        if (appSettings.getIntSetting("DEFAULT_PRODUCT_CELL", 1) == 1) {
            productAdapter = new ProductAdapter(context, R.layout.cell_list_pthem1_2, products);
            productList.setAdapter(productAdapter);
        } else {
            productAdapter2 = new ProductAdapter2(context, R.layout.cell_list_pthem2_2,
                    products, new ProductAdapter2.ProductActionListener() {
                @Override
                public void onProductClicked(Product product) {
                    // Opens the product page with the product serialized as JSON. If serialization
                    // throws, the page still opens, without that extra. The value 4 is passed as
                    // EXTRA_CALL.
                    Intent intentPview = new Intent(context, Act_Pview.class);
                    try {
                        intentPview.putExtra(Act_Pview.EXTRA_PRODUCT, Product.toJson(product).toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    intentPview.putExtra(Act_Pview.EXTRA_CALL, 4);
                    startActivity(intentPview);
                }

                // Adds one to the cart line for this product. The limits are read from the locally
                // stored copy of the product, which must exist because onBasketClicked saved it.
                @Override
                public void onPlusClicked(Product product, TextView quantityView) {
                    // findBuyItem returns the cart line for this product id, and it is
                    // dereferenced below without a null check, so a line for this product has to
                    // exist before plus can act.
                    CartItem item = null;
                    try {
                        item = ProductAdapter2.findBuyItem(product.getId(), context);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // محاسبه موجودی جدید
                    ProductStore productStore = new ProductStore(getBaseContext());

                    // Opens the store, reads the saved product, and closes it again. get(0) takes
                    // the first row whose pid matches, so a stored row is required;
                    // onBasketClicked or the sheet's buy button saves that row when the line is
                    // first created.
                    productStore.open();
                    Product productTemp = productStore.getProducts("pid = " + item.getProductId()).get(0);
                    productStore.close();
                    int stockTemp = 0;
                    Boolean inStockTemp =false;
                    Boolean manageStockTemp =false;
                    // For a variable product the stock rules come from the variation whose id
                    // matches the cart line. If no variation matches, the defaults of 0, false and
                    // false stay, and the quantity is left as it is.
                    if (productTemp.getType().equals(Product.typeVariable)) {
                        try {
                            List<ProductVariation> variationList = ProductVariation.fromJsonArray(context, productTemp.getVariations().toString(), productTemp);
                            ProductVariation selected = BasketAdapter.findById(variationList, item.getVariationId());
                            if (selected != null) {
                                // The stored stock value has to be numeric here. Unlike
                                // onBasketClicked, there is no fallback for an empty or "null"
                                // value.
                                stockTemp = Integer.parseInt(selected.getStockQuantity());
                                inStockTemp = selected.isInStock();
                                manageStockTemp = selected.isManagingStock();

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // For a simple product the stored stock quantity text is parsed directly,
                        // so it has to be numeric here.
                        stockTemp= Integer.parseInt(productTemp.getStockQuantity());
                        inStockTemp =productTemp.isInStock();
                        manageStockTemp =productTemp.isManagingStock();

                    }
                    // Stock rules. If stock is not managed and the item is in stock, the quantity
                    // always goes up by one. If stock is managed and the item is in stock, it goes
                    // up only while it is below stock; for example, stock 3 takes quantity 2 to 3,
                    // but at 3 a toast shows 3 and the method returns before saving. If the item
                    // is out of stock, nothing changes, but the cart is still rewritten.
                    boolean isUpdated = false;
                    if (manageStockTemp == false && inStockTemp == true) {

                            item.setQuantity(item.getQuantity() + 1);
                            isUpdated = true;
                    } else if (manageStockTemp == true && inStockTemp == true) {

                        if (item.getQuantity() < stockTemp) {
                            item.setQuantity(item.getQuantity() + 1);
                            isUpdated = true;
                        } else {
                            // The '#' in the message resource is replaced by the stock count
                            // before showing the toast.
                            String myMsg = getResources().getString(R.string.product_alert_count).replaceAll("#", String.valueOf(stockTemp));
                            makeToast(getBaseContext(), String.format("%s", myMsg), ToastHelper.LENGTH_SHORT).show2();
                            return;
                        }
                    }

                    // The quantity text in the cell is updated only when a step was actually
                    // taken.
                    if (isUpdated) {
                        quantityView.setText(String.valueOf(item.getQuantity()));
                    }
                    // ذخیره جدید
                    try {
                        // Rewrites the whole cart: every stored line is copied back, and the one
                        // whose product id and variation id both match gets the new quantity. The
                        // string "null" is passed as the fallback when nothing has been stored
                        // yet.
                        List<CartItem> stats = ResponseParser.parseStats((appPrefs.getString3("pref_jsonbuy", "null")));
                        JSONArray array = new JSONArray();
                        for (CartItem m : stats) {
                            if (m.getProductId() == item.getProductId() && m.getVariationId().equals(item.getVariationId())) {
                                m.setQuantity(item.getQuantity());
                            }
                            array.put(m.toJson());
                        }
                        appPrefs.putString2("pref_jsonbuy", array.toString());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                // A quantity of 1 removes the whole line through Act_Main2.removeFromBasket and
                // redraws the cell and badge. Any higher quantity drops by one, for example from 3
                // to 2, and is written back. A product with no cart line is ignored.
                @Override
                public void onMinusClicked(Product product, TextView quantityView, ProductAdapter2 adapter, int position) {
                    CartItem item = null;
                    try {
                        item = ProductAdapter2.findBuyItem(product.getId(), context);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (item != null) {
                        if (item.getQuantity() == 1) {
                            Act_Main2.removeFromBasket(context, item);
                            adapter.notifyItemChanged(position);
                            // The badge counts cart lines, so only removing a line changes it; the
                            // decrement branch leaves it alone.
                            updateBasketCount();

                        } else {
                            item.setQuantity(item.getQuantity() - 1);
                            quantityView.setText(String.valueOf(item.getQuantity()));

                            // ذخیره جدید
                            try {
                                List<CartItem> stats = ResponseParser.parseStats((appPrefs.getString3("pref_jsonbuy", "null")));
                                JSONArray array = new JSONArray();
                                for (CartItem m : stats) {
                                    if (m.getProductId() == item.getProductId() && m.getVariationId().equals(item.getVariationId())) {
                                        m.setQuantity(item.getQuantity());
                                    }
                                    array.put(m.toJson());
                                }
                                appPrefs.putString2("pref_jsonbuy", array.toString());

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }

                // Variable products go to the option sheet, which performs the add itself. Simple
                // products are checked for availability and purchasability, then either raise the
                // quantity of an existing line or add a new line with quantity 1.
                @Override
                public void onBasketClicked(Product product, ProductAdapter2 adapter, int position) {


                    if (product.getType().trim().equals(Product.typeVariable)) {
                        showVariationSheet(product, adapter, position);

                    } else {

                        // Empty or "null" stock text counts as a stock of 0; any other text has to
                        // parse as an integer.
                        int stockQuantity = 0;
                        if (!product.getStockQuantity().trim().equals(null) && !product.getStockQuantity().trim().equals("") && !product.getStockQuantity().trim().equals("null")) {
                            stockQuantity = Integer.parseInt(product.getStockQuantity());
                        }
                        // بررسی موجودی کالا
                        Boolean inStock = product.isInStock();
                        Boolean manageStock = product.isManagingStock();
                        // isAvailable turns on inStock alone, so an out-of-stock product shows the
                        // not-enough message whether or not its stock is managed.
                        if (isAvailable(inStock, manageStock) == false) {
                            makeToast(getBaseContext(), getResources().getString(R.string.product_enoughexist), ToastHelper.LENGTH_SHORT).show2();
                        } else if (product.isPurchaseable() == false) {
                            makeToast(getBaseContext(), getResources().getString(R.string.product_purchaseable), ToastHelper.LENGTH_SHORT).show2();
                        } else {
                            try {
                                List<CartItem> stats = ResponseParser.parseStats((appPrefs.getString3("pref_jsonbuy", "null")));
                                // Template line with quantity 0 and variation id "0", the id under
                                // which simple products are stored; its price comes from parsing
                                // the product's price text as a double.
                                CartItem cartItem = new CartItem(product.getId(), 0, Double.valueOf(product.getPrice()), "0", product.getTitle());


                                boolean existProductInCart = false;
                                // A simple product is matched by product id alone, whatever
                                // variation id the line holds. A managed line that has reached
                                // stock shows the limit toast and returns, so nothing is written.
                                for (CartItem m : stats) {

                                    if (m.getProductId() == product.getId()) {
                                        if (manageStock == false && inStock == true) {
                                            m.setQuantity(m.getQuantity() + 1);
                                            existProductInCart = true;
                                        } else if (manageStock == true && inStock == true) {
                                            if (m.getQuantity() < stockQuantity) {
                                                m.setQuantity(m.getQuantity() + 1);
                                                existProductInCart = true;
                                            } else {
                                                String myMsg = getResources().getString(R.string.product_alert_count).replaceAll("#", String.valueOf(stockQuantity));
                                                makeToast(getBaseContext(), String.format("%s", myMsg), ToastHelper.LENGTH_SHORT).show2();
                                                return;
                                            }
                                        }
                                    }
                                }
                                // No existing line: a new one is added with quantity 0 + 1 = 1,
                                // and the product is saved so plus clicks can find it later.
                                // Managed stock of 0 shows the limit toast with 0 and adds
                                // nothing.
                                if (existProductInCart == false) {
                                    if (manageStock == false && inStock == true) {
                                        stats.add(new CartItem(cartItem.getProductId(), cartItem.getQuantity() + 1, cartItem.getPrice(), cartItem.getVariationId(), product.getTitle()));
                                        ProductStore productStore = new ProductStore(getBaseContext());
                                        productStore.open();

                                        // The product is stored locally so that onPlusClicked can
                                        // later read its stock rules by pid.
                                        productStore.saveProduct(product);
                                        productStore.close();
                                    } else if (manageStock == true && inStock == true) {
                                        if (stockQuantity > 0) {
                                            stats.add(new CartItem(cartItem.getProductId(), cartItem.getQuantity() + 1, cartItem.getPrice(), cartItem.getVariationId(), product.getTitle()));
                                            ProductStore productStore = new ProductStore(getBaseContext());
                                            productStore.open();
                                            productStore.saveProduct(product);
                                            productStore.close();
                                        } else {
                                            String myMsg = getResources().getString(R.string.product_alert_count).replaceAll("#", String.valueOf(0));
                                            makeToast(getBaseContext(), String.format("%s", myMsg), ToastHelper.LENGTH_SHORT).show2();
                                            return;
                                        }
                                    }
                                }






                                // The whole list, changed or new, is serialized back into
                                // "pref_jsonbuy".
                                JSONArray array = new JSONArray();
                                for (CartItem m : stats) {
                                    array.put(m.toJson());
                                }
                                appPrefs.putString2("pref_jsonbuy", array.toString());

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                            // The badge is refreshed because a new line may have been added, and
                            // the tapped cell is redrawn so its controls show the cart state.
                            updateBasketCount();
                            adapter.notifyItemChanged(position);

                        }
                    }
                }
            });
            productList.setAdapter(productAdapter2);
        }

        // One indefinite snackbar is reused by both loaders; each request shows it and the success
        // or error handler dismisses it. Its text uses the app typeface and the locale's layout
        // and text direction.
        snackbar = Snackbar.make(findViewById(R.id.main_drawer_layout), getResources().getString(R.string.loading), Snackbar.LENGTH_INDEFINITE);
        TextView snackbarText = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        snackbarText.setTypeface(textTypeface);
        LocaleHelper helper = new LocaleHelper(context);
        snackbarText.setLayoutDirection(helper.getLayoutDirection());
        snackbarText.setTextDirection(helper.getTextDirection());

        // First page request. The literal ALL_PRODUCT_TYPE value chooses the all-products
        // endpoint; any other value is treated as a category slug.
        if (this.getIntent().getExtras().getString(EXTRA_CAT).trim().equals(ALL_PRODUCT_TYPE)) {
            loadAllProducts();
        } else {
            loadCategoryProducts();
        }
    }
    /**
     * Grid column count for LAYOUT_SIMPLE. Large screens get 3 columns; small, normal and any
     * other size keep the default of 2. For example, a tablet reporting SCREENLAYOUT_SIZE_LARGE
     * gets 3.
     */
    public int getSpanCount() {
        int spanCount = 2; // 2 columns for small screens
        int screenSize = getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;

        switch(screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE: //tablets
                spanCount =3;
                break;
            case Configuration.SCREENLAYOUT_SIZE_SMALL:   // phone
                spanCount = 2;
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:

                spanCount = 2;
                break;
        }
        return spanCount;
    }
    /**
     * Colors the bar and the page background from preferences. The badge takes the bar background
     * color for its text and stroke and the bar text color for its fill, so it shows inverted
     * against the bar.
     */
    private void applyColors() {
        ((RelativeLayout) findViewById(R.id.bar)).setBackgroundColor(Color.parseColor("#" + appPrefs.getString3("COLOR_GENERAL_ACTIONBAR_BG", "f5363e")));
        buyCountBadge.setTextColor(Color.parseColor("#" + appPrefs.getString3("COLOR_GENERAL_ACTIONBAR_BG", "f5363e")));
        buyCountBadge.setStrokeColor("#" + appPrefs.getString3("COLOR_GENERAL_ACTIONBAR_BG","f5363e"));
        buyIcon.setTextColor(Color.parseColor("#" + appPrefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        searchIcon.setTextColor(Color.parseColor("#" + appPrefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        backIcon.setTextColor(Color.parseColor("#" + appPrefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        backText.setTextColor(Color.parseColor("#" + appPrefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        buyCountBadge.setSolidColor("#" + appPrefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT","ffffff"));
        sortIcon.setTextColor(Color.parseColor("#" + appPrefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        ((RelativeLayout) findViewById(R.id.main_drawer_layout)).setBackgroundColor(Color.parseColor("#" + appPrefs.getString3("COLOR_GENERAL_MAIN_BG", "eeeeee")));

    }

    /**
     * Wires the bar buttons, the sort and filter entries, row clicks for ProductAdapter, and the
     * paging scroll listener. It is called before setupAdapter, so the listeners only touch
     * adapters once events arrive.
     */
    private void setupClickListeners() {
        displayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLayout();
            }
        });
        barSortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortDialog();
            }
        });
        sortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortDialog();
            }
        });
        // Only ProductAdapter rows use this touch listener; ProductAdapter2 reports clicks through
        // its own action listener. The position indexes the shared products list directly.
        if (appSettings.getIntSetting("DEFAULT_PRODUCT_CELL", 1) == 1) {
            productList.addOnItemTouchListener(new ObjectListTouchListener(context, new ObjectListTouchListener.OnObjectClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Intent intentPview = new Intent(context, Act_Pview.class);
                    try {
                        intentPview.putExtra(Act_Pview.EXTRA_PRODUCT, Product.toJson(products.get(position)).toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    intentPview.putExtra(Act_Pview.EXTRA_CALL, 4);
                    startActivity(intentPview);
                }

                @Override
                public void onItemWithListClick(View view, int position, List<Product> clickedObjects) {

                }
            }));
        }

        // On each scroll state change the position and item count are refreshed. At rest, when the
        // last visible position is at least count minus one, the previous page was full and no
        // request is running, the next page is loaded. For example, 30 items with row 29 visible
        // gives 29 >= 29, so page 2 is requested.
        productList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                updateScrollState();
                if (newState == RecyclerView.SCROLL_STATE_IDLE && scrollPosition >= pageCount - 1 && loadState < 2) {

                    // A zero difference means the last page came back full, so more items may
                    // exist on the server.
                    if (pageSize - lastPageSize == 0 && !isLoading) {
                        isLoading = true;
                        if (getIntent().getExtras().getString(EXTRA_CAT).trim().equals(ALL_PRODUCT_TYPE)) {
                            loadAllProducts();
                        } else {
                            loadCategoryProducts();
                        }
                    }

                }

            }
        });
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        buyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Act_Plist.this, Act_Basket.class));
            }
        });
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Act_Plist.this, Act_Psearch.class);
                startActivity(intent);
            }
        });
        // Opens the filter screen for the current category slug with the current selection; the
        // answer comes back through onActivityResult.
        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Act_Plist.this, Act_Filter.class);
                intent.putExtra(Act_Filter.EXTRA_SLUG, getIntent().getExtras().getString(Act_Plist.EXTRA_CAT));
                intent.putExtra(Act_Filter.EXTRA_SELECTED, filterValue);
                startActivityForResult(intent, REQUEST_FILTER);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }

        });
    }
///////////////////////////////////SECTION-1 PRODUCTS////////////

    ProductStateListener stateListener=new ProductStateListener() {
        // Shared by every sheet. When several variations match the chosen options, the sheet calls
        // this for each of them in turn, so the last match ends up in selectedVariation and on the
        // price label. The price is followed by the DEFAULT_UNIT_APP preference as a unit suffix.
        @Override
        public void onProductFound(ProductVariation variation) {

            Log.i("Place","OndoExsit");
            selectedVariation=variation;
            dialogPrice.setText(String.format("%s%s", String.valueOf(variation.getPrice()), appPrefs.getString3("DEFAULT_UNIT_APP", " تومان")));
            dialogAddBuy.setEnabled(true);
        }

        @Override
        public void onProductNotFound() {

            Log.i("Place","OndoNotExsit");

            dialogPrice.setText(getResources().getString(R.string.product_notexist));
            dialogAddBuy.setEnabled(false);
        }
    };
    /**
     * Opens the sort dialog with the current query preselected. A choice stores the query, copies
     * it into the intent for loadAllProducts, relabels the sort entry, resets to page 1, empties
     * the list and reloads. Cancelling changes nothing.
     */
    private void showSortDialog() {
        SortDialogFragment dialog = new SortDialogFragment(new SortDialogFragment.SortListener() {
            @Override
            public void onSortSelected(String selectedSort) {
                sortQuery = selectedSort;
                getIntent().putExtra(EXTRA_SORT_BY, sortQuery);
                sortValue.setText(MainPage.getSortLabel(Act_Plist.this, sortQuery));
                currentPage = 1;
                products.removeAll(products);
                notifyAdapters();
                progressView.start();

                if (getIntent().getExtras().getString(EXTRA_CAT).trim().equals(ALL_PRODUCT_TYPE)) {
                    loadAllProducts();
                } else {
                    loadCategoryProducts();
                }
            }

            @Override
            public void onCancel() {
            }
        }, sortQuery);

        dialog.show(getSupportFragmentManager(), null);
    }
    /**
     * Looks up and styles the bar and list views, creates both layout managers once for
     * toggleLayout to reuse, and chooses between the filter card and the bar sort button from the
     * filter feature flag.
     */
    private void initViews() {

        textTypeface = AppPreferences.getAppTypeface(getBaseContext());
        // Icon text views use this FontAwesome asset, so their text is rendered as glyphs.
        iconTypeface = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");
        progressView = (ProgressView) findViewById(R.id.act_list_product_pview);
        // The spinner starts before any request and is stopped by the loader's success or error
        // handler.
        progressView.start();
        buyCountBadge = (CircularTextView) findViewById(R.id.bar_txt_countbuy);
        buyCountBadge.setStrokeWidth(2);
        buyCountBadge.setSolidColor("#ffffff");
        rightMenuLayout = (LinearLayout) findViewById(R.id.right_menu_ln);
        progressBar = (ProgressBar) findViewById(R.id.act_list_product_pbar);

        buyLayout = (RelativeLayout) findViewById(R.id.bar_rl_buy);
        searchLayout = (LinearLayout) findViewById(R.id.bar_rl_search);
        backLayout= (LinearLayout) findViewById(R.id.bar_rl_back);
        sortLayout=(RelativeLayout)findViewById(R.id.list_product_rl_sort);
        filterLayout=(RelativeLayout)findViewById(R.id.list_product_rl_filter);
       displayLayout=(LinearLayout) findViewById(R.id.bar_rl_display);





        backText = (TextView) findViewById(R.id.bar_txt_back);
        backText.setTypeface(textTypeface);
        backIcon = (TextView) findViewById(R.id.bar_img_back);
        backIcon.setTypeface(iconTypeface);
        buyIcon = (TextView) findViewById(R.id.bar_img_buy);
        buyIcon.setTypeface(iconTypeface);
        searchIcon = (TextView) findViewById(R.id.bar_img_search);
        searchIcon.setTypeface(iconTypeface);
        sortIcon=(TextView) findViewById(R.id.bar_img_sort);
        sortIcon.setTypeface(iconTypeface);
        barSortLayout=(LinearLayout)findViewById(R.id.bar_rl_sort);

        emptyText = (TextView) findViewById(R.id.act_list_product_txtalarm);
        emptyText.setTypeface(textTypeface);

        // The grid manager uses the span count for this screen size; the linear manager serves
        // both the detail and compact layouts.
        gridLayoutManager = new GridLayoutManager(this, getSpanCount());
        linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        productList = (RecyclerView) findViewById(R.id.act_list_product_lstview);
        productList.addItemDecoration(new SpacingDecoration(4, 4, 4, 4));

        filterCard=(CardView)findViewById(R.id.act_list_product_card);
        // With the filter feature off, the card holding the sort and filter entries is hidden and
        // sorting is offered from the bar instead; with it on, the bar sort button is hidden.
        if(featureFlags.getPrdFilter()==false) {
            filterCard.setVisibility(View.GONE);
            barSortLayout.setVisibility(View.VISIBLE);
        }else {
            filterCard.setVisibility(View.VISIBLE);
            barSortLayout.setVisibility(View.GONE);
        }
        sortLabel=(TextView)findViewById(R.id.list_product_txt_sort);
        sortValue=(TextView)findViewById(R.id.list_product_txtval_sort);
        sortValue.setText(MainPage.getSortLabel(Act_Plist.this, sortQuery));
        filterLabel=(TextView)findViewById(R.id.list_product_txt_filter);
        filterLabel2=(TextView)findViewById(R.id.list_product_txt_filter2);
        filterIcon=(ImageView)findViewById(R.id.list_product_img_filter2);
        displayIcon=(ImageView)findViewById(R.id.bar_img_display);
        // The tinted p3 icon marks the grid mode the list starts in; toggleLayout swaps it as the
        // mode changes.
        displayIcon.setImageDrawable(DrawableTinter.with(this)
                .color("#" + appPrefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff"))  // Hex string
                .drawable(R.drawable.ic_plist_view_p3_24dp)            // Drawable ID
                .mutate()
                .build());


        sortLabel.setTypeface(textTypeface);
        sortValue.setTypeface(textTypeface);
        filterLabel.setTypeface(textTypeface);
        filterLabel2.setTypeface(textTypeface);


    }
    /**
     * The badge shows the number of cart lines, not the total quantity: 2 of one product and 1 of
     * another show 2. An empty cart, or a parse failure that leaves the list empty, hides the
     * badge. The adapter is redrawn so cell quantity controls match the cart.
     */
    private void updateBasketCount() {
        List<CartItem> stats = new ArrayList<>();
        try {
            stats = ResponseParser.parseStats((appPrefs.getString3("pref_jsonbuy", "null")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
 if(stats.size()==0){
     buyCountBadge.setVisibility(View.INVISIBLE);
 }else {
     buyCountBadge.setVisibility(View.VISIBLE);
     buyCountBadge.setText(String.format("%d", stats.size()));
 }
       notifyAdapters();
    }
    /**
     * Requests the current page for the category in the intent, using pageSize, currentPage and
     * sortQuery in the URL and filterValue as form parameters. Only the two-argument callbacks do
     * any work; the dialog variants are left empty.
     */
    void loadCategoryProducts() {
        snackbar.show();
        PostFormTask pTask = new PostFormTask(this,
                RequestBuilder.getCategoryProductsUrl(getBaseContext(), pageSize, currentPage,
                        getIntent().getExtras().getString(EXTRA_CAT), sortQuery),
                RequestBuilder.buildFilterParams(filterValue),false);

        pTask.callback = new PostFormTask.PostCallback() {
            @Override
            public void onSuccess(final String response, int requestId, AsyncProgressDialog dialog) {}
            @Override
            public void onError(Exception e, int requestId, AsyncProgressDialog dialog) {}
            @Override
            public void onSuccess(final String response, int requestId) {
                // The success handling is posted to the UI thread because it changes the list and
                // views.
                Act_Plist.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List<Product> resultsProducts = new ArrayList<>();
                        try {
                            // If parsing fails, the page counts as empty: nothing is appended and
                            // lastPageSize becomes 0, which stops further paging.
                            resultsProducts = ResponseParser.parseProducts(context, response);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                        products.addAll(resultsProducts);

                        notifyAdapters();

                        // The empty message shows only when the whole accumulated list is empty,
                        // not when a later page is.
                        if (products.size() == 0) {
                            emptyText.setVisibility(View.VISIBLE);
                        } else {
                            emptyText.setVisibility(View.GONE);
                        }
                        // Recording the page size, clearing isLoading and then moving to the next
                        // page number is what lets the scroll listener ask for the following page.
                        lastPageSize = resultsProducts.size();
                        isLoading = false;
                        currentPage++;
                        snackbar.dismiss();
                        progressView.stop();
                    }
                });
            }
            // On failure, isLoading is cleared but currentPage is not advanced, so a later scroll
            // to the end asks for the same page again, as long as lastPageSize still equals
            // pageSize.
            @Override
            public void onError(Exception e, int requestId) {
                isLoading = false;
                Act_Plist.this.snackbar.dismiss();
                progressView.stop();
                makeToast(Act_Plist.this, getResources().getString(R.string.internet_error) + "\n" + getResources().getString(R.string.offline_mode), ToastHelper.LENGTH_SHORT).show2();
            }
        };
        pTask.start();
    }

    /**
     * Same flow as loadCategoryProducts, using the all-products endpoint and no category slug.
     */
    void loadAllProducts() {

        // The sort order is taken from the intent, overwriting sortQuery; showSortDialog puts its
        // choice into the intent first so both agree. Any exception while reading the extra is
        // swallowed and leaves sortQuery as it was.
        try {
            sortQuery = this.getIntent().getExtras().getString(EXTRA_SORT_BY);
        } catch (Exception ex) {
        }

        snackbar.show();
        PostFormTask pTask = new PostFormTask(this,
                RequestBuilder.getAllProductsUrl(getBaseContext(), pageSize, currentPage, sortQuery),

                RequestBuilder.buildFilterParams(filterValue),false);
        pTask.callback = new PostFormTask.PostCallback() {
            @Override
            public void onSuccess(final String response, int requestId, AsyncProgressDialog dialog) {
            }
            @Override
            public void onError(Exception e, int requestId, AsyncProgressDialog dialog) {

            }
            // The success steps match the category loader: append the page, toggle the empty
            // message, record the page size, clear isLoading and advance the page.
            @Override
            public void onSuccess(String response, int resultId) {
                List<Product> resultsProducts = new ArrayList<>();
                try {
                    resultsProducts = ResponseParser.parseProducts(context, response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                products.addAll(resultsProducts);

                notifyAdapters();

                if (products.size() == 0) {
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    emptyText.setVisibility(View.GONE);
                }
                lastPageSize = resultsProducts.size();
                isLoading = false;
                currentPage++;
                snackbar.dismiss();
                progressView.stop();

            }
            // The failure handling matches the category loader; the page number is not advanced.
            @Override
            public void onError(Exception e, int resultId) {

                isLoading = false;
                Act_Plist.this.snackbar.dismiss();
                progressView.stop();
                makeToast(Act_Plist.this, getResources().getString(R.string.internet_error) + "\n" + getResources().getString(R.string.offline_mode), ToastHelper.LENGTH_SHORT).show2();
            }
        };
        pTask.start();


    }
/**
 * The result equals inStock in both branches, so manageStock does not change the outcome; stock
 * limits are checked separately by the callers.
 */
public Boolean isAvailable(Boolean inStock,Boolean manageStock){

    if(manageStock==false){
        if(inStock==false){
            return false;
        }else {
            return true;
        }
    }else {
        if(inStock==false){
            return false;
        }else {
            return true;
        }
    }

}///  فعال نگه داشتن دکمه راسی وقتی وریشین وجود دارد
/**
 * Builds and shows the option sheet for a variable product. For each attribute used for
 * variations, it adds a titled grid of options backed by a VariationAdapter. Tapping an option
 * records its slug and looks for the variation whose attributes match the current choices, which
 * updates the price and the buy button through stateListener. The buy button then adds or raises
 * the cart line for that product and variation id pair, dismisses the sheet and redraws the tapped
 * cell.
 */
private void showVariationSheet(final Product product, final ProductAdapter2 adapter2, final int position) {
    // Cleared so that a variation matched in an earlier sheet cannot be added from this one.
    selectedVariation = null;
    List<ProductAttribute> attributes = product.toJsonArray(product.attributes);
    try {
        variations =ProductVariation.fromJsonArray(context, product.getVariations().toString(), product);
    } catch (JSONException e) {
        e.printStackTrace();
    }
    // The sheet is tinted with the status bar color preference.
    final BottomSheetDialog sheetDialog = new BottomSheetDialog(this, com.rey.material.R.style.Material_App_BottomSheetDialog, Color.parseColor("#" + appPrefs.getString3("COLOR_GENERAL_STATUSBAR_BG", "f53600")));
    View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_sheet, null);

    TextView sheetUserTxt = (TextView) view.findViewById(R.id.dialog_sheet_txtproduct);
    sheetUserTxt.setTypeface(textTypeface);
    sheetUserTxt.setText(product.getTitle());
    // These views are stored in fields so stateListener, which is created once for the activity,
    // writes into the sheet now being built.
    this.dialogPrice = (TextView) view.findViewById(R.id.dialog_sheet_txt_price);
    this.dialogPrice.setTypeface(textTypeface);

    this.dialogAddIcon =(TextView) view.findViewById(R.id.dialog_sheet_img_addbuy);
    dialogAddIcon.setTypeface(iconTypeface);

    this.dialogAddBuy = (RelativeLayout) view.findViewById(R.id.dialog_sheet_addbuy);
    RelativeLayout dialogSpector = (RelativeLayout) view.findViewById(R.id.dialog_sheet_spector_buy);
    dialogSpector.setBackgroundColor(Color.parseColor("#" + appPrefs.getString3("COLOR_ADDCARD_TEXT", "ffffff")));

    this.dialogPrice.setTextColor(Color.parseColor("#" + appPrefs.getString3("COLOR_ADDCARD_TEXT", "ffffff")));
    this.dialogAddBuy.setBackgroundColor(Color.parseColor("#" + appPrefs.getString3("COLOR_ADDCARD_BG", "1aac1a")));
    // ست کردن background dinamycali
    com.rey.material.util.ViewUtil.setBackground(view, new com.rey.material.drawable.ThemeDrawable(R.array.bg_window));
    LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.dialog_sheet_ln);
    // ایجاد لایسنر دکمه خرید
    dialogAddBuy.setOnClickListener(new View.OnClickListener() {
        // Adds the chosen variation. If no variation matched, or any attribute grid still holds
        // the slug "-2", it shows the no-attribute message. Otherwise it applies the same stock
        // rules as onBasketClicked, but matches cart lines on both product id and variation id.
        // The sheet stays open when the item is unavailable or the stock limit is hit.
        @Override
        public void onClick(View v) {



            int stockQuantity = 0;
            boolean inStock = true;
            boolean manageStock = false;
            if (selectedVariation != null) {
                // بررسی انتخاب تمامی ویژگی‌ها
                for (VariationAdapter adapter : variationAdapters) {

                        // The slug "-2" is treated as no option chosen for that attribute.
                        if (adapter.selectedSlug.equals("-2")) {
                            makeToast(Act_Plist.this, getResources().getString(R.string.basket_no_select_atribute), ToastHelper.LENGTH_SHORT).show2();
                            return;
                        }

                }

                // گرفتن مقدار موجودی
                if (selectedVariation.getStockQuantity().trim().equals(null) ||
                        selectedVariation.getStockQuantity().trim().equals("") ||
                        selectedVariation.getStockQuantity().trim().equals("null")) {
                    // Empty or "null" stock text counts as 0, and otherwise the text must parse as
                    // an integer.
                    stockQuantity = 0;
                } else {
                    stockQuantity = Integer.parseInt(selectedVariation.getStockQuantity());
                }
                // بررسی موجودی کالا
                inStock = selectedVariation.isInStock();
                manageStock = selectedVariation.isManagingStock();


                   // Unavailable variations only show a toast; the sheet stays open for another
                   // choice.
                   if (isAvailable(inStock,manageStock)==false) {
                    makeToast(context, getResources().getString(R.string.product_enoughexist), ToastHelper.LENGTH_SHORT).show2();
                } else {
                    try {
                        List<CartItem> stats = ResponseParser.parseStats((appPrefs.getString3("pref_jsonbuy", "null")));
                        // The variation id is stored as a string, so lines for different
                        // variations of one product stay separate in the cart.
                        CartItem cartItem = new CartItem(product.getId(), 0, Double.valueOf(selectedVariation.getPrice()),
                                String.valueOf(selectedVariation.getId()), product.getTitle());

                     if (selectedVariation.isPurchaseable() == false) {
                            makeToast(context, getResources().getString(R.string.product_purchaseable), ToastHelper.LENGTH_SHORT).show2();
                            return;
                        } else {


                            // An existing line for this product and variation goes up by one. For
                            // managed stock, a line already at stock shows the limit toast and
                            // returns without writing; for example, stock 2 with quantity 2 stops
                            // here.
                            boolean existProductInCart = false;
                            for (CartItem m : stats) {
                                if (m.getProductId() == product.getId() && m.getVariationId().equals(String.valueOf(selectedVariation.getId()))) {
                                    if (manageStock == false && inStock == true) {
                                        m.setQuantity(m.getQuantity() + 1);
                                        existProductInCart = true;
                                    } else if (manageStock == true && inStock == true) {
                                        if (m.getQuantity() < stockQuantity) {
                                            m.setQuantity(m.getQuantity() + 1);
                                            existProductInCart = true;
                                        } else {
                                            String myMsg = getResources().getString(R.string.product_alert_count).replaceAll("#", String.valueOf(stockQuantity));
                                            makeToast(context, String.format("%s", myMsg), ToastHelper.LENGTH_SHORT).show2();
                                            return;
                                        }
                                    }


                                }
                            }
                            // A new line starts at quantity 1 when stock is managed and above 0,
                            // or not managed and in stock; any other case shows the not-enough
                            // message and adds nothing.
                            if (!existProductInCart) {
                                if (manageStock == true && inStock == true && stockQuantity > 0) {

                                    stats.add(new CartItem(cartItem.getProductId(), cartItem.getQuantity() + 1,
                                            cartItem.getPrice(), cartItem.getVariationId(), product.getTitle()));
                                    ProductStore productStore = new ProductStore(context);
                                    productStore.open();

                                    // The product is stored locally so that onPlusClicked can later
                                    // look it up by pid.
                                    productStore.saveProduct(product);
                                    productStore.close();


                                } else if (manageStock == false && inStock == true) {

                                    stats.add(new CartItem(cartItem.getProductId(), cartItem.getQuantity() + 1,
                                            cartItem.getPrice(), cartItem.getVariationId(), product.getTitle()));
                                    ProductStore productStore = new ProductStore(context);
                                    productStore.open();
                                    productStore.saveProduct(product);
                                    productStore.close();

                                } else {
                                    makeToast(context, getResources().getString(R.string.product_enoughexist), ToastHelper.LENGTH_SHORT).show2();
                                    return;
                                }
                            }

                            // The full cart is written back only on the path that passed the
                            // purchasable check.
                            JSONArray array = new JSONArray();
                            for (CartItem item : stats) {
                                array.put(item.toJson());
                            }
                            appPrefs.putString2("pref_jsonbuy", array.toString());
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Dismissal and redraw also run after a JSON error, in which case the cart may
                    // be unchanged.
                    sheetDialog.dismiss();
                    updateBasketCount();
                    adapter2.notifyItemChanged(position);
                }
            } else {
                makeToast(Act_Plist.this, getResources().getString(R.string.basket_no_select_atribute), ToastHelper.LENGTH_SHORT).show2();
            }
        }
    });
    // Replaced on every opening, so allOptionsSelected sees only this sheet's grids.
    variationAdapters = new ArrayList<>();
    // Disabled until at least one attribute used for variations is found, so a product with none
    // of them shows a sheet that cannot add.
    dialogAddBuy.setEnabled(false);
    for (ProductAttribute attribute : attributes) {
        if (attribute.getVariation()==1) {

            dialogAddBuy.setEnabled(true);


                // Each option grid is a two-column RecyclerView with nested scrolling turned off,
                // so it scrolls with the sheet rather than by itself.
                View child = getLayoutInflater().inflate(R.layout.view_child_sheet, null);
                TextView textTitle = (TextView) child.findViewById(R.id.view_child_sheet_txt);
                textTitle.setTypeface(textTypeface);
                textTitle.setText(attribute.getName());
                GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
                RecyclerView recyclerView = (RecyclerView) child.findViewById(R.id.view_child_sheet_reclist);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setNestedScrollingEnabled(false);

                // The option adapter is added to variationAdapters so the buy button and the
                // matching logic can read its selectedSlug.
                final VariationAdapter mAdapter = new VariationAdapter(this, R.layout.cell_adp_variation, attribute.getOptions());
                recyclerView.setAdapter(mAdapter);
                variationAdapters.add(mAdapter);

                recyclerView.addOnItemTouchListener(new StringListTouchListener(this, new StringListTouchListener.OnStringClickListener() {

                    @Override
                    public void onItemClick(View view, int position) {

                    }
                    @Override
                    public void onItemWithListClick(View view, int position, List<String> clickedObjects, VariationAdapter adapter) {

                        // Each option is a JSON string, and its "slug" becomes the adapter's
                        // selection; a parse failure keeps the previous selection.
                        try {
                            adapter.selectedSlug = new JSONObject(clickedObjects.get(position)).getString("slug");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // بررسی تطابق ویژگی‌ها برای تعیین محصول انتخاب‌شده

                        Boolean pros = false;
                        // Every variation is tested against the current choices; each match calls
                        // onProductFound, so the last match in list order wins, and with no match
                        // the buy button is disabled.
                        for (ProductVariation variation:variations){
                            if(allOptionsSelected(variation.getAttributes())){
                            pros =true;

                                stateListener.onProductFound(variation);
                            }


                        }
                        if(pros==false){
                            stateListener.onProductNotFound();
                        }
                        // Redraws the grid so the newly selected option shows as chosen.
                        adapter.notifyDataSetChanged();

                    }
                }, attribute.getOptions(),mAdapter));

                linearLayout.addView(child);

        }

    }
    // Sets the built view as the sheet content and shows it.
    sheetDialog.contentView(view).show();

}
    /**
     * Returns true when every attribute entry of the variation is satisfied. An entry is satisfied
     * when its trimmed "option" is empty, or equals the selected slug of any adapter, ignoring
     * case and surrounding spaces. Matching is not tied to the adapter of the same attribute. For
     * example, entries "Red" and "" with selections "red" and "-2" give true, because the empty
     * option accepts anything. An empty array, or a JSON error part way, also yields true.
     */
    Boolean allOptionsSelected(JSONArray optionsArray) {
        Boolean pros=false;
        try {
            for (int i = 0; i < optionsArray.length(); i++) {
                for(VariationAdapter adapter:variationAdapters){
                    // The empty branch means no match for this adapter; the else branch records a
                    // match, either an equal slug or an empty option.
                    if (!optionsArray.getJSONObject(i).getString("option").trim().toUpperCase().equals(adapter.selectedSlug.trim().toUpperCase()) &&
                            !optionsArray.getJSONObject(i).getString("option").trim().equals("")) {

                    } else {
                        pros=true;
                    }
                }
                // No adapter matched this entry, so the variation fails at once; otherwise the
                // flag is reset for the next entry.
                if(pros==false){
                    return false;
                }else {
pros =false;
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();

        }
        return true;
    }

    /**
     * Applies a new filter when the result code equals REQUEST_FILTER. The returned intent must
     * carry a "data" string; an empty string hides the filter icon and means no filter. Paging
     * restarts at page 1 with an emptied list and the spinner shown.
     */
    @Override
    protected void onActivityResult( int requestCode,  int resultCode,  Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==REQUEST_FILTER) {
            filterValue = data.getExtras().getString("data");
            if (!filterValue.equals("")) {
                filterIcon.setVisibility(View.VISIBLE);
            } else {
                filterIcon.setVisibility(View.GONE);
            }
            this.currentPage = 1;
            products.removeAll(products);
            notifyAdapters();
            progressView.start();
            if (this.getIntent().getExtras().getString(EXTRA_CAT).trim().equals(ALL_PRODUCT_TYPE)) {
                loadAllProducts();
            } else {
                loadCategoryProducts();
            }

        }
    }
    /**
     * Redraws whichever adapter the DEFAULT_PRODUCT_CELL setting selected; it must not run before
     * setupAdapter has created that adapter.
     */
    public void notifyAdapters(){
        if (appSettings.getIntSetting("DEFAULT_PRODUCT_CELL", 1) == 1) {
            productAdapter.notifyDataSetChanged();
        }else {
            productAdapter2.notifyDataSetChanged();
        }
    }
    /**
     * Cycles the list through three looks: grid with the base cell, linear with holder1 cells,
     * linear with holder2 cells, then back to the grid. Each step builds a new adapter over the
     * same products list, so no items are reloaded. For ProductAdapter2 it rebuilds the same
     * callbacks as setupAdapter, then updates the bar icon and scrolls back to the last visible
     * item.
     */
    public void toggleLayout() {
        // From the grid mode to the detail mode, using the linear manager and holder1 cells.
        if (currentLayout == ProductAdapter.LAYOUT_SIMPLE) {
            productList.setLayoutManager(linearLayoutManager);
            if (appSettings.getIntSetting("DEFAULT_PRODUCT_CELL", 1) == 1) {
                productAdapter = new ProductAdapter(context, R.layout.cell_list_pthem1_2_holder1, products);
                productList.setAdapter(productAdapter);
            }else {
                // The callbacks here follow the same cart rules as those built in setupAdapter;
                // only the cell layout differs.
                productAdapter2 = new ProductAdapter2(context,  R.layout.cell_list_pthem2_2_holder1,
                        products, new ProductAdapter2.ProductActionListener() {
                    @Override
                    public void onProductClicked(Product product) {
                        Intent intentPview = new Intent(context, Act_Pview.class);
                        try {
                            intentPview.putExtra(Act_Pview.EXTRA_PRODUCT, Product.toJson(product).toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        intentPview.putExtra(Act_Pview.EXTRA_CALL, 4);
                        startActivity(intentPview);
                    }

                    @Override
                    public void onPlusClicked(Product product, TextView quantityView) {
                        CartItem item = null;
                        try {
                            item = ProductAdapter2.findBuyItem(product.getId(), context);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // محاسبه موجودی جدید
                        ProductStore productStore = new ProductStore(getBaseContext());

                        productStore.open();
                        // As in setupAdapter, the product must already be saved in ProductStore,
                        // and get(0) takes the first row with that pid.
                        Product productTemp = productStore.getProducts("pid = " + item.getProductId()).get(0);
                        productStore.close();
                        int stockTemp = 0;
                        Boolean inStockTemp =false;
                        Boolean manageStockTemp =false;
                        if (productTemp.getType().equals(Product.typeVariable)) {
                            try {
                                List<ProductVariation> variationList = ProductVariation.fromJsonArray(context, productTemp.getVariations().toString(), productTemp);
                                ProductVariation selected = BasketAdapter.findById(variationList, item.getVariationId());
                                if (selected != null) {
                                    stockTemp = Integer.parseInt(selected.getStockQuantity());
                                    inStockTemp = selected.isInStock();
                                    manageStockTemp = selected.isManagingStock();

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            stockTemp= Integer.parseInt(productTemp.getStockQuantity());
                            inStockTemp =productTemp.isInStock();
                            manageStockTemp =productTemp.isManagingStock();

                        }
                        boolean isUpdated = false;
                        // Unmanaged in-stock items have no upper limit; managed ones stop at their
                        // stock, and out-of-stock ones are not changed.
                        if (manageStockTemp == false && inStockTemp == true) {

                            item.setQuantity(item.getQuantity() + 1);
                            isUpdated = true;
                        } else if (manageStockTemp == true && inStockTemp == true) {

                            if (item.getQuantity() < stockTemp) {
                                item.setQuantity(item.getQuantity() + 1);
                                isUpdated = true;
                            } else {
                                String myMsg = getResources().getString(R.string.product_alert_count).replaceAll("#", String.valueOf(stockTemp));
                                makeToast(getBaseContext(), String.format("%s", myMsg), ToastHelper.LENGTH_SHORT).show2();
                                return;
                            }
                        }

                        if (isUpdated) {
                            quantityView.setText(String.valueOf(item.getQuantity()));
                        }
                        // ذخیره جدید
                        try {
                            List<CartItem> stats = ResponseParser.parseStats((appPrefs.getString3("pref_jsonbuy", "null")));
                            JSONArray array = new JSONArray();
                            for (CartItem m : stats) {
                                if (m.getProductId() == item.getProductId() && m.getVariationId().equals(item.getVariationId())) {
                                    m.setQuantity(item.getQuantity());
                                }
                                array.put(m.toJson());
                            }
                            appPrefs.putString2("pref_jsonbuy", array.toString());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onMinusClicked(Product product, TextView quantityView, ProductAdapter2 adapter, int position) {
                        CartItem item = null;
                        try {
                            item = ProductAdapter2.findBuyItem(product.getId(), context);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (item != null) {
                            // A line at quantity 1 is removed outright; the badge is refreshed
                            // only in this branch because it counts lines.
                            if (item.getQuantity() == 1) {
                                Act_Main2.removeFromBasket(context, item);
                                adapter.notifyItemChanged(position);
                                updateBasketCount();

                            } else {
                                item.setQuantity(item.getQuantity() - 1);
                                quantityView.setText(String.valueOf(item.getQuantity()));

                                // ذخیره جدید
                                try {
                                    List<CartItem> stats = ResponseParser.parseStats((appPrefs.getString3("pref_jsonbuy", "null")));
                                    JSONArray array = new JSONArray();
                                    for (CartItem m : stats) {
                                        if (m.getProductId() == item.getProductId() && m.getVariationId().equals(item.getVariationId())) {
                                            m.setQuantity(item.getQuantity());
                                        }
                                        array.put(m.toJson());
                                    }
                                    appPrefs.putString2("pref_jsonbuy", array.toString());

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }

                    @Override
                    public void onBasketClicked(Product product, ProductAdapter2 adapter, int position) {

                        // Variable products open the option sheet, passing this adapter and
                        // position so the sheet can redraw the cell after adding.
                        if (product.getType().trim().equals(Product.typeVariable)) {
                            showVariationSheet(product, adapter, position);

                        } else {

                            int stockQuantity = 0;
                            if (!product.getStockQuantity().trim().equals(null) && !product.getStockQuantity().trim().equals("") && !product.getStockQuantity().trim().equals("null")) {
                                stockQuantity = Integer.parseInt(product.getStockQuantity());
                            }
                            // بررسی موجودی کالا
                            Boolean inStock = product.isInStock();
                            Boolean manageStock = product.isManagingStock();
                            if (isAvailable(inStock, manageStock) == false) {
                                makeToast(getBaseContext(), getResources().getString(R.string.product_enoughexist), ToastHelper.LENGTH_SHORT).show2();
                            } else if (product.isPurchaseable() == false) {
                                makeToast(getBaseContext(), getResources().getString(R.string.product_purchaseable), ToastHelper.LENGTH_SHORT).show2();
                            } else {
                                try {
                                    List<CartItem> stats = ResponseParser.parseStats((appPrefs.getString3("pref_jsonbuy", "null")));
                                    CartItem cartItem = new CartItem(product.getId(), 0, Double.valueOf(product.getPrice()), "0", product.getTitle());


                                    boolean existProductInCart = false;
                                    for (CartItem m : stats) {

                                        // Matched by product id only, as in the setupAdapter
                                        // version of this callback.
                                        if (m.getProductId() == product.getId()) {
                                            if (manageStock == false && inStock == true) {
                                                m.setQuantity(m.getQuantity() + 1);
                                                existProductInCart = true;
                                            } else if (manageStock == true && inStock == true) {
                                                if (m.getQuantity() < stockQuantity) {
                                                    m.setQuantity(m.getQuantity() + 1);
                                                    existProductInCart = true;
                                                } else {
                                                    String myMsg = getResources().getString(R.string.product_alert_count).replaceAll("#", String.valueOf(stockQuantity));
                                                    makeToast(getBaseContext(), String.format("%s", myMsg), ToastHelper.LENGTH_SHORT).show2();
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                    if (existProductInCart == false) {
                                        if (manageStock == false && inStock == true) {
                                            stats.add(new CartItem(cartItem.getProductId(), cartItem.getQuantity() + 1, cartItem.getPrice(), cartItem.getVariationId(), product.getTitle()));
                                            ProductStore productStore = new ProductStore(getBaseContext());
                                            productStore.open();

                                            productStore.saveProduct(product);
                                            productStore.close();
                                        } else if (manageStock == true && inStock == true) {
                                            if (stockQuantity > 0) {
                                                stats.add(new CartItem(cartItem.getProductId(), cartItem.getQuantity() + 1, cartItem.getPrice(), cartItem.getVariationId(), product.getTitle()));
                                                ProductStore productStore = new ProductStore(getBaseContext());
                                                productStore.open();
                                                productStore.saveProduct(product);
                                                productStore.close();
                                            } else {
                                                String myMsg = getResources().getString(R.string.product_alert_count).replaceAll("#", String.valueOf(0));
                                                makeToast(getBaseContext(), String.format("%s", myMsg), ToastHelper.LENGTH_SHORT).show2();
                                                return;
                                            }
                                        }

                                    }


                                    JSONArray array = new JSONArray();
                                    for (CartItem m : stats) {
                                        array.put(m.toJson());
                                    }
                                    appPrefs.putString2("pref_jsonbuy", array.toString());

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                                updateBasketCount();
                                adapter.notifyItemChanged(position);

                            }
                        }
                    }
                });
                productList.setAdapter(productAdapter2);
            }
            productList.setVerticalScrollbarPosition(this.scrollPosition);
            // The mode label changes only after the adapter swap, so the next toggle moves on to
            // the compact layout.
            currentLayout = ProductAdapter.LAYOUT_DETAIL;
            displayIcon.setImageDrawable(DrawableTinter.with(this)
                    .color("#" + appPrefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff"))  // Hex string
                    .drawable(R.drawable.ic_plist_view_p2_24dp)            // Drawable ID
                    .mutate()
                    .build());
        } else if (currentLayout == ProductAdapter.LAYOUT_DETAIL) {
            // From the detail mode to the compact mode, which keeps the linear manager and
            // switches to holder2 cells.
            productList.setLayoutManager(linearLayoutManager);
            if (appSettings.getIntSetting("DEFAULT_PRODUCT_CELL", 1) == 1) {
                productAdapter = new ProductAdapter(context, R.layout.cell_list_pthem1_2_holder2, products);
                productList.setAdapter(productAdapter);
            }else {
                productAdapter2 = new ProductAdapter2(context,R.layout.cell_list_pthem2_2_holder2,
                        products, new ProductAdapter2.ProductActionListener() {
                    @Override
                    public void onProductClicked(Product product) {
                        Intent intentPview = new Intent(context, Act_Pview.class);
                        try {
                            intentPview.putExtra(Act_Pview.EXTRA_PRODUCT, Product.toJson(product).toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        intentPview.putExtra(Act_Pview.EXTRA_CALL, 4);
                        startActivity(intentPview);
                    }

                    @Override
                    public void onPlusClicked(Product product, TextView quantityView) {
                        CartItem item = null;
                        try {
                            item = ProductAdapter2.findBuyItem(product.getId(), context);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // محاسبه موجودی جدید
                        ProductStore productStore = new ProductStore(getBaseContext());

                        productStore.open();
                        // The same stored-row requirement as the other plus handlers: a row with
                        // this pid must exist in ProductStore.
                        Product productTemp = productStore.getProducts("pid = " + item.getProductId()).get(0);
                        productStore.close();
                        int stockTemp = 0;
                        Boolean inStockTemp =false;
                        Boolean manageStockTemp =false;
                        if (productTemp.getType().equals(Product.typeVariable)) {
                            try {
                                List<ProductVariation> variationList = ProductVariation.fromJsonArray(context, productTemp.getVariations().toString(), productTemp);
                                ProductVariation selected = BasketAdapter.findById(variationList, item.getVariationId());
                                if (selected != null) {
                                    stockTemp = Integer.parseInt(selected.getStockQuantity());
                                    inStockTemp = selected.isInStock();
                                    manageStockTemp = selected.isManagingStock();

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            stockTemp= Integer.parseInt(productTemp.getStockQuantity());
                            inStockTemp =productTemp.isInStock();
                            manageStockTemp =productTemp.isManagingStock();

                        }
                        boolean isUpdated = false;
                        if (manageStockTemp == false && inStockTemp == true) {

                            item.setQuantity(item.getQuantity() + 1);
                            isUpdated = true;
                        } else if (manageStockTemp == true && inStockTemp == true) {

                            if (item.getQuantity() < stockTemp) {
                                item.setQuantity(item.getQuantity() + 1);
                                isUpdated = true;
                            } else {
                                String myMsg = getResources().getString(R.string.product_alert_count).replaceAll("#", String.valueOf(stockTemp));
                                makeToast(getBaseContext(), String.format("%s", myMsg), ToastHelper.LENGTH_SHORT).show2();
                                return;
                            }
                        }

                        if (isUpdated) {
                            quantityView.setText(String.valueOf(item.getQuantity()));
                        }
                        // ذخیره جدید
                        try {
                            List<CartItem> stats = ResponseParser.parseStats((appPrefs.getString3("pref_jsonbuy", "null")));
                            JSONArray array = new JSONArray();
                            for (CartItem m : stats) {
                                if (m.getProductId() == item.getProductId() && m.getVariationId().equals(item.getVariationId())) {
                                    m.setQuantity(item.getQuantity());
                                }
                                array.put(m.toJson());
                            }
                            appPrefs.putString2("pref_jsonbuy", array.toString());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onMinusClicked(Product product, TextView quantityView, ProductAdapter2 adapter, int position) {
                        CartItem item = null;
                        try {
                            item = ProductAdapter2.findBuyItem(product.getId(), context);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (item != null) {
                            // Same removal rule as the other minus handlers: quantity 1 removes
                            // the line and redraws the cell and badge.
                            if (item.getQuantity() == 1) {
                                Act_Main2.removeFromBasket(context, item);
                                adapter.notifyItemChanged(position);
                                updateBasketCount();

                            } else {
                                item.setQuantity(item.getQuantity() - 1);
                                quantityView.setText(String.valueOf(item.getQuantity()));

                                // ذخیره جدید
                                try {
                                    List<CartItem> stats = ResponseParser.parseStats((appPrefs.getString3("pref_jsonbuy", "null")));
                                    JSONArray array = new JSONArray();
                                    for (CartItem m : stats) {
                                        if (m.getProductId() == item.getProductId() && m.getVariationId().equals(item.getVariationId())) {
                                            m.setQuantity(item.getQuantity());
                                        }
                                        array.put(m.toJson());
                                    }
                                    appPrefs.putString2("pref_jsonbuy", array.toString());

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }

                    @Override
                    public void onBasketClicked(Product product, ProductAdapter2 adapter, int position) {

                        if (product.getType().trim().equals(Product.typeVariable)) {
                            showVariationSheet(product, adapter, position);

                        } else {

                            // Stock text that is empty or "null" counts as 0, as in the other
                            // basket handlers.
                            int stockQuantity = 0;
                            if (!product.getStockQuantity().trim().equals(null) && !product.getStockQuantity().trim().equals("") && !product.getStockQuantity().trim().equals("null")) {
                                stockQuantity = Integer.parseInt(product.getStockQuantity());
                            }
                            // بررسی موجودی کالا
                            Boolean inStock = product.isInStock();
                            Boolean manageStock = product.isManagingStock();
                            if (isAvailable(inStock, manageStock) == false) {
                                makeToast(getBaseContext(), getResources().getString(R.string.product_enoughexist), ToastHelper.LENGTH_SHORT).show2();
                            } else if (product.isPurchaseable() == false) {
                                makeToast(getBaseContext(), getResources().getString(R.string.product_purchaseable), ToastHelper.LENGTH_SHORT).show2();
                            } else {
                                try {
                                    List<CartItem> stats = ResponseParser.parseStats((appPrefs.getString3("pref_jsonbuy", "null")));
                                    CartItem cartItem = new CartItem(product.getId(), 0, Double.valueOf(product.getPrice()), "0", product.getTitle());


                                    boolean existProductInCart = false;
                                    for (CartItem m : stats) {

                                        if (m.getProductId() == product.getId()) {
                                            if (manageStock == false && inStock == true) {
                                                m.setQuantity(m.getQuantity() + 1);
                                                existProductInCart = true;
                                            } else if (manageStock == true && inStock == true) {
                                                if (m.getQuantity() < stockQuantity) {
                                                    m.setQuantity(m.getQuantity() + 1);
                                                    existProductInCart = true;
                                                } else {
                                                    String myMsg = getResources().getString(R.string.product_alert_count).replaceAll("#", String.valueOf(stockQuantity));
                                                    makeToast(getBaseContext(), String.format("%s", myMsg), ToastHelper.LENGTH_SHORT).show2();
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                    if (existProductInCart == false) {
                                        if (manageStock == false && inStock == true) {
                                            stats.add(new CartItem(cartItem.getProductId(), cartItem.getQuantity() + 1, cartItem.getPrice(), cartItem.getVariationId(), product.getTitle()));
                                            ProductStore productStore = new ProductStore(getBaseContext());
                                            productStore.open();

                                            productStore.saveProduct(product);
                                            productStore.close();
                                        } else if (manageStock == true && inStock == true) {
                                            if (stockQuantity > 0) {
                                                stats.add(new CartItem(cartItem.getProductId(), cartItem.getQuantity() + 1, cartItem.getPrice(), cartItem.getVariationId(), product.getTitle()));
                                                ProductStore productStore = new ProductStore(getBaseContext());
                                                productStore.open();
                                                productStore.saveProduct(product);
                                                productStore.close();
                                            } else {
                                                String myMsg = getResources().getString(R.string.product_alert_count).replaceAll("#", String.valueOf(0));
                                                makeToast(getBaseContext(), String.format("%s", myMsg), ToastHelper.LENGTH_SHORT).show2();
                                                return;
                                            }
                                        }

                                    }


                                    JSONArray array = new JSONArray();
                                    for (CartItem m : stats) {
                                        array.put(m.toJson());
                                    }
                                    appPrefs.putString2("pref_jsonbuy", array.toString());

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                                updateBasketCount();
                                adapter.notifyItemChanged(position);

                            }
                        }
                    }
                });
                productList.setAdapter(productAdapter2);
            }
            productList.setVerticalScrollbarPosition(this.scrollPosition);
            // After compact comes the grid again, handled by the branch below.
            currentLayout = ProductAdapter.LAYOUT_COMPACT;
            displayIcon.setImageDrawable(DrawableTinter.with(this)
                    .color("#" + appPrefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff"))  // Hex string
                    .drawable(R.drawable.ic_plist_view_p1_24dp)            // Drawable ID
                    .mutate()
                    .build());
        } else if (currentLayout == ProductAdapter.LAYOUT_COMPACT) {
            // Back to the grid manager and base cell layout, matching the state setupAdapter
            // creates.
            productList.setLayoutManager(gridLayoutManager);
            if (appSettings.getIntSetting("DEFAULT_PRODUCT_CELL", 1) == 1) {
                productAdapter = new ProductAdapter(context, R.layout.cell_list_pthem1_2, products);
                productList.setAdapter(productAdapter);
            }else {
                productAdapter2 = new ProductAdapter2(context, R.layout.cell_list_pthem2_2,
                        products, new ProductAdapter2.ProductActionListener() {
                    @Override
                    public void onProductClicked(Product product) {
                        Intent intentPview = new Intent(context, Act_Pview.class);
                        try {
                            intentPview.putExtra(Act_Pview.EXTRA_PRODUCT, Product.toJson(product).toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        intentPview.putExtra(Act_Pview.EXTRA_CALL, 4);
                        startActivity(intentPview);
                    }

                    @Override
                    public void onPlusClicked(Product product, TextView quantityView) {
                        CartItem item = null;
                        try {
                            item = ProductAdapter2.findBuyItem(product.getId(), context);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // محاسبه موجودی جدید
                        ProductStore productStore = new ProductStore(getBaseContext());

                        productStore.open();
                        // Again the plus handler relies on the product having been stored when its
                        // cart line was created.
                        Product productTemp = productStore.getProducts("pid = " + item.getProductId()).get(0);
                        productStore.close();
                        int stockTemp = 0;
                        Boolean inStockTemp =false;
                        Boolean manageStockTemp =false;
                        if (productTemp.getType().equals(Product.typeVariable)) {
                            try {
                                List<ProductVariation> variationList = ProductVariation.fromJsonArray(context, productTemp.getVariations().toString(), productTemp);
                                ProductVariation selected = BasketAdapter.findById(variationList, item.getVariationId());
                                if (selected != null) {
                                    stockTemp = Integer.parseInt(selected.getStockQuantity());
                                    inStockTemp = selected.isInStock();
                                    manageStockTemp = selected.isManagingStock();

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            stockTemp= Integer.parseInt(productTemp.getStockQuantity());
                            inStockTemp =productTemp.isInStock();
                            manageStockTemp =productTemp.isManagingStock();

                        }
                        boolean isUpdated = false;
                        if (manageStockTemp == false && inStockTemp == true) {

                            item.setQuantity(item.getQuantity() + 1);
                            isUpdated = true;
                        } else if (manageStockTemp == true && inStockTemp == true) {

                            if (item.getQuantity() < stockTemp) {
                                item.setQuantity(item.getQuantity() + 1);
                                isUpdated = true;
                            } else {
                                String myMsg = getResources().getString(R.string.product_alert_count).replaceAll("#", String.valueOf(stockTemp));
                                makeToast(getBaseContext(), String.format("%s", myMsg), ToastHelper.LENGTH_SHORT).show2();
                                return;
                            }
                        }

                        if (isUpdated) {
                            quantityView.setText(String.valueOf(item.getQuantity()));
                        }
                        // ذخیره جدید
                        try {
                            List<CartItem> stats = ResponseParser.parseStats((appPrefs.getString3("pref_jsonbuy", "null")));
                            JSONArray array = new JSONArray();
                            for (CartItem m : stats) {
                                if (m.getProductId() == item.getProductId() && m.getVariationId().equals(item.getVariationId())) {
                                    m.setQuantity(item.getQuantity());
                                }
                                array.put(m.toJson());
                            }
                            appPrefs.putString2("pref_jsonbuy", array.toString());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onMinusClicked(Product product, TextView quantityView, ProductAdapter2 adapter, int position) {
                        CartItem item = null;
                        try {
                            item = ProductAdapter2.findBuyItem(product.getId(), context);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (item != null) {
                            // Same as the other minus handlers: quantity 1 removes the line, any
                            // higher value drops by one and is saved.
                            if (item.getQuantity() == 1) {
                                Act_Main2.removeFromBasket(context, item);
                                adapter.notifyItemChanged(position);
                                updateBasketCount();

                            } else {
                                item.setQuantity(item.getQuantity() - 1);
                                quantityView.setText(String.valueOf(item.getQuantity()));

                                // ذخیره جدید
                                try {
                                    List<CartItem> stats = ResponseParser.parseStats((appPrefs.getString3("pref_jsonbuy", "null")));
                                    JSONArray array = new JSONArray();
                                    for (CartItem m : stats) {
                                        if (m.getProductId() == item.getProductId() && m.getVariationId().equals(item.getVariationId())) {
                                            m.setQuantity(item.getQuantity());
                                        }
                                        array.put(m.toJson());
                                    }
                                    appPrefs.putString2("pref_jsonbuy", array.toString());

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }

                    @Override
                    public void onBasketClicked(Product product, ProductAdapter2 adapter, int position) {

                        if (product.getType().trim().equals(Product.typeVariable)) {
                            showVariationSheet(product, adapter, position);

                        } else {

                            int stockQuantity = 0;
                            if (!product.getStockQuantity().trim().equals(null) && !product.getStockQuantity().trim().equals("") && !product.getStockQuantity().trim().equals("null")) {
                                stockQuantity = Integer.parseInt(product.getStockQuantity());
                            }
                            // بررسی موجودی کالا
                            Boolean inStock = product.isInStock();
                            Boolean manageStock = product.isManagingStock();
                            if (isAvailable(inStock, manageStock) == false) {
                                makeToast(getBaseContext(), getResources().getString(R.string.product_enoughexist), ToastHelper.LENGTH_SHORT).show2();
                            } else if (product.isPurchaseable() == false) {
                                makeToast(getBaseContext(), getResources().getString(R.string.product_purchaseable), ToastHelper.LENGTH_SHORT).show2();
                            } else {
                                try {
                                    List<CartItem> stats = ResponseParser.parseStats((appPrefs.getString3("pref_jsonbuy", "null")));
                                    // Simple products keep variation id "0" in the cart, matching
                                    // the template line used by the other basket handlers.
                                    CartItem cartItem = new CartItem(product.getId(), 0, Double.valueOf(product.getPrice()), "0", product.getTitle());


                                    boolean existProductInCart = false;
                                    for (CartItem m : stats) {

                                        if (m.getProductId() == product.getId()) {
                                            if (manageStock == false && inStock == true) {
                                                m.setQuantity(m.getQuantity() + 1);
                                                existProductInCart = true;
                                            } else if (manageStock == true && inStock == true) {
                                                if (m.getQuantity() < stockQuantity) {
                                                    m.setQuantity(m.getQuantity() + 1);
                                                    existProductInCart = true;
                                                } else {
                                                    String myMsg = getResources().getString(R.string.product_alert_count).replaceAll("#", String.valueOf(stockQuantity));
                                                    makeToast(getBaseContext(), String.format("%s", myMsg), ToastHelper.LENGTH_SHORT).show2();
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                    if (existProductInCart == false) {
                                        if (manageStock == false && inStock == true) {
                                            stats.add(new CartItem(cartItem.getProductId(), cartItem.getQuantity() + 1, cartItem.getPrice(), cartItem.getVariationId(), product.getTitle()));
                                            ProductStore productStore = new ProductStore(getBaseContext());
                                            productStore.open();

                                            productStore.saveProduct(product);
                                            productStore.close();
                                        } else if (manageStock == true && inStock == true) {
                                            if (stockQuantity > 0) {
                                                stats.add(new CartItem(cartItem.getProductId(), cartItem.getQuantity() + 1, cartItem.getPrice(), cartItem.getVariationId(), product.getTitle()));
                                                ProductStore productStore = new ProductStore(getBaseContext());
                                                productStore.open();
                                                productStore.saveProduct(product);
                                                productStore.close();
                                            } else {
                                                String myMsg = getResources().getString(R.string.product_alert_count).replaceAll("#", String.valueOf(0));
                                                makeToast(getBaseContext(), String.format("%s", myMsg), ToastHelper.LENGTH_SHORT).show2();
                                                return;
                                            }
                                        }

                                    }


                                    JSONArray array = new JSONArray();
                                    for (CartItem m : stats) {
                                        array.put(m.toJson());
                                    }
                                    appPrefs.putString2("pref_jsonbuy", array.toString());

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                                updateBasketCount();
                                adapter.notifyItemChanged(position);

                            }
                        }
                    }
                });
                productList.setAdapter(productAdapter2);
            }

            productList.setVerticalScrollbarPosition(this.scrollPosition);
            // Closes the cycle, so the next toggle goes back to the detail mode.
            currentLayout = ProductAdapter.LAYOUT_SIMPLE;
            displayIcon.setImageDrawable(DrawableTinter.with(this)
                    .color("#" + appPrefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff"))  // Hex string
                    .drawable(R.drawable.ic_plist_view_p3_24dp)            // Drawable ID
                    .mutate()
                    .build());
        }
        // Runs after every swap so the new adapter shows the row that was last visible before the
        // toggle.
        productList.scrollToPosition(this.scrollPosition);
    }
    /**
     * Reads the last visible position from whichever layout manager the current mode uses, and the
     * item count from whichever adapter exists. On an empty list the position is
     * RecyclerView.NO_POSITION (-1) and the count 0, so -1 >= -1 holds, and an idle event can
     * start a load when lastPageSize equals pageSize.
     */
    public void updateScrollState() {
        if (currentLayout == ProductAdapter.LAYOUT_SIMPLE) {
            this.scrollPosition = gridLayoutManager.findLastVisibleItemPosition();
        } else {
            this.scrollPosition = linearLayoutManager.findLastVisibleItemPosition();
        }
        if (appSettings.getIntSetting("DEFAULT_PRODUCT_CELL", 1) == 1) {
            this.pageCount=productAdapter.getItemCount();

        }else {
            this.pageCount=productAdapter2.getItemCount();

        }
    }
    /**
     * Callback the option sheet uses to report whether the current choices match a variation; the
     * single stateListener field implements it to update the sheet's price and buy button.
     */
    interface ProductStateListener {
        void onProductFound(ProductVariation variation);
        void onProductNotFound();
    }

}
