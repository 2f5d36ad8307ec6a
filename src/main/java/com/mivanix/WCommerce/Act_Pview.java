/*
 * Shows one store product. It gets the product in one of three ways: from a JSON extra, by
 * fetching it by id, or from an id cut out of a VIEW link. It then fills the title, prices, stock
 * state, an HTML description, an auto-advancing image pager and a row of related products.
 * showProduct drives the display and ends by calling loadDescription, which in turn calls
 * setupSlider, so the pager starts only once the product is known. The basket lives as a JSON
 * array string under the pref_jsonbuy preference; every add, plus or minus handler reads it,
 * changes a CartItem and writes the whole array back, and each product newly added is also cached
 * in ProductStore. Variable products go through a bottom sheet where one VariationAdapter per
 * variation attribute records the chosen slug and allOptionsSelected matches those choices against
 * each variation, while favourites are kept as JSON under pref_jsonfav.
 */
package com.mivanix.WCommerce;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.aftab8.R;
import com.mivanix.Api.BaseApplication;
import com.mivanix.Api.HtmlUtils;
import com.mivanix.View.HamiWebView;
import com.mivanix.WCommerce_T2.Act_Main2;
import com.mivanix.adapter.BasketAdapter;
import com.mivanix.adapter.FragmentListPagerAdapter;
import com.mivanix.adapter.ProductAdapter;
import com.mivanix.adapter.ProductAdapter2;
import com.mivanix.adapter.VariationAdapter;
import com.mivanix.browser.CustomTabHelper;
import com.mivanix.fragment.ProductImageFragment;
import com.mivanix.indicator.CirclePageIndicator;
import com.mivanix.listener.ObjectListTouchListener;
import com.mivanix.listener.StringListTouchListener;
import com.valreria.module_shoptime.ShopTimeChecker;
import com.valreria.setting.api.ConnectivityChecker;
import com.valreria.setting.api.RequestBuilder;
import com.valreria.setting.api.ResponseParser;
import com.valreria.setting.api.UrlFetchTask;
import com.valreria.setting.config.AppSettings;
import com.valreria.setting.config.FeatureFlags;
import com.valreria.setting.coustom.BottomSheetDialog;
import com.valreria.setting.coustom.CircularTextView;
import com.valreria.setting.coustom.LocaleHelper;
import com.valreria.setting.coustom.SpacingDecoration;
import com.valreria.setting.coustom.ToastHelper;
import com.valreria.setting.model.CartItem;
import com.valreria.setting.model.Product;
import com.valreria.setting.model.ProductAttribute;
import com.valreria.setting.model.ProductStore;
import com.valreria.setting.model.ProductVariation;
import com.valreria.setting.pref.AppPreferences;
import com.rey.material.widget.ProgressView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that keeps the loaded product, the chosen variation and the slider state in instance
 * fields. Most listeners are anonymous classes that read these fields directly when they fire, so
 * product has to be set before showProduct or any click handler runs.
 */
public class Act_Pview extends android.support.v7.app.AppCompatActivity {
    // Extra
    public static List<VariationAdapter> variationAdapters;
    /**
     * Intent extra keys. EXTRA_CALL holds the launch mode: 4 means EXTRA_PRODUCT carries the
     * product as JSON, and 1 or 3 means EXTRA_ID carries an id to fetch. The similar-product taps
     * on this screen use the same keys with mode 4.
     */
    public static String EXTRA_ID = "ext_id", EXTRA_PRODUCT = "ext_product", EXTRA_CALL = "ext_call";
    /**
     * Views of the add-to-basket sheet that is currently open. showAddToBasketDialog reassigns
     * them each time it builds a sheet, and variationListener uses them to show the matched price
     * and to enable or disable the add button.
     */
    TextView dialogAddIcon;
    RelativeLayout dialogAddBuy;
    /**
     * Indefinite loading bar shown while loadProduct waits for the server; both of its fetch
     * callbacks dismiss it.
     */
    private Snackbar snackbar;

    // Views
    TextView backText, titleText, salePriceText, regularPriceText, addBasketText, shareButton, favButton, storeText;
    TextView backIcon, buyIcon, searchIcon, addShopIcon;
    CircularTextView buyCountBadge;
    Button nazarButton, moreDetailsButton;
    LinearLayout searchLayout, backLayout, mainLayout;
    RelativeLayout addBuyLayout, buyLayout, fillLayout;
    ViewPager pager;
    CirclePageIndicator pageIndicator;
    HamiWebView contentView;
    ProgressView pviewProgress, similarProgress;
    CardView moreDetailsCard;
    
    ProductAdapter similarAdapter;
    ProductAdapter2 productCellAdapter;
    /**
     * Variation matched from the options picked in the sheet. It is reset to null whenever a sheet
     * opens, and the sheet's add button refuses to act while it is still null.
     */
    ProductVariation selectedVariation = null;
    TextView dialogPrice;
    /**
     * settings is the raw preference store that also holds the basket and favourites strings.
     * jsonSettings wraps the JSON string stored under pref_jsonsetting and supplies values such as
     * DEFAULT_PRODUCT_CELL and calltoprice_price.
     */
    AppPreferences settings;
    AppSettings jsonSettings;
    Product product = null;
    /**
     * Working basket used by the main add button. It is reloaded from pref_jsonbuy on every press,
     * so changes made on other screens are included before it is written back.
     */
    List<CartItem> basket     = new ArrayList<>();
    /**
     * Loaded from pref_jsonfav in initViews and rewritten by the favourite button; isFavorite and
     * removeFavorite match its entries by product id.
     */
    List<Product> favorites = new ArrayList<>();
    String     url = "";
    Context  context;
    LocaleHelper localeHelper;
    Typeface textTypeface, iconTypeface;
    /**
     * Selects how onCreate obtains the product: 4 from the JSON extra, 1 or 3 from an id extra,
     * and 5 from an id parsed from a VIEW link. Any other value loads nothing.
     */
    int      launchMode;
    String   action;
    String productId;
    Intent intent;
    /**
     * Image list behind the slider; SliderTask compares slideIndex against its size to decide when
     * to wrap.
     */
    List<String> imageUrls;

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // Syncing slideIndex to the selected page and restarting the timer delays the next
            // automatic move. The new timer's first run is immediate, so it re-selects the same
            // page and only advances slideIndex. Example: a swipe to page 2 sets slideIndex to 2;
            // the timer runs at once with setCurrentItem(2), leaving slideIndex at 3; page 3 then
            // appears five seconds later.
            slideIndex = arg0;
            startSlider(5);

        }
    };
    // all variations of the product shown in the add-to-basket dialog
    public List<ProductVariation> variations = new ArrayList<>();
    /**
     * Called by the sheet's option tap handler after each tap. A match shows that variation's
     * formatted price and enables the add button. No match shows the not-available text and
     * disables the button.
     */
    VariationListener variationListener = new VariationListener() {
        @Override
        public void onVariationFound(ProductVariation variation) {
            Log.i("Place", "OndoExsit");
            selectedVariation = variation;
            dialogPrice.setText(ProductAdapter.formatPriceString(variation.getPrice(), Act_Pview.this));
            dialogAddBuy.setEnabled(true);
        }

        @Override
        public void onVariationMissing() {
            Log.i("Place", "OndoNotExsit");
            dialogPrice.setText(getResources().getString(R.string.product_notexist));
            dialogAddBuy.setEnabled(false);
        }
    };
    /**
     * At most one Timer drives the slider: startSlider cancels the previous one before creating a
     * new one, and onDestroy cancels the last.
     */
    Timer    timer;
    /**
     * Index of the next page SliderTask will show; both the task and the page-change listener
     * write it.
     */
    int      slideIndex = 0;

    /**
     * Reads the preferences and locale, works out the launch mode, builds the views, then starts
     * one of the three ways of getting the product. View setup has to come before any loading,
     * because the fetch callbacks and showProduct write into those views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        localeHelper = new LocaleHelper(getBaseContext());
        // context is a localised Context; it is used for the similar-product adapters and the
        // Act_Webview launch, while preferences and parsing still use getBaseContext().
        context = localeHelper.createLocalizedContext();
        settings = new AppPreferences(getBaseContext());
        // The JSON settings string is read once here, so a change to pref_jsonsetting made while
        // this screen is open is not seen until it is created again.
        jsonSettings = new AppSettings(settings.getString3("pref_jsonsetting", ""));

        /* status bar color */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Colours are stored as hex digits without the leading '#', so one is prepended. A
            // stored value that Color.parseColor cannot read makes it throw
            // IllegalArgumentException; the same holds for every colour lookup in this class.
            window.setStatusBarColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_STATUSBAR_BG","f53600")));
        }


        setContentView(R.layout.act_pview);
        //Right to left Support
        getWindow().getDecorView().setLayoutDirection(localeHelper.getLayoutDirection());
        // Extract product info
        try {
            intent = getIntent();
            // When the intent carries no extras, getExtras() returns null, this line throws, and
            // the catch below treats the intent as a plain link.
            launchMode = getIntent().getExtras().getInt(EXTRA_CALL);
            action = intent.getAction();


        } catch (Exception ex) {

            try {
                // Fallback for intents without extras: the data URI is opened in Act_Webview. If
                // the intent has no data either, the screen simply closes.
                url = intent.getData().toString();
                startActivity(new Intent(context, Act_Webview.class).putExtra(Act_Webview.urlKey, url));
                finish();
            } catch (Exception y) {
                finish();
            }
        }


        // A VIEW intent that reached this point must hold exactly one '=' in its data, with the
        // product id after it. Example: a data string ending in ?p=57 splits into two parts, and
        // productId becomes 57. A string with two '=' signs splits into three parts, and the
        // screen closes. A string ending in "=" also closes it, because split drops the trailing
        // empty part and leaves one element.
        if (Intent.ACTION_VIEW.equals(action)) {
            url = intent.getData().toString();
            Log.i("Place", "mdate<>" + url);
            // the product id follows the '=' in the link
            String[] splitdata = url.split("=");
            if (splitdata.length == 2)
                productId = splitdata[1];
            else
            {
                finish();
                return;
            }


            // Forces the deep-link branch below, overriding any EXTRA_CALL value read from the
            // extras.
            launchMode = 5;

        }


        // Views must exist before listeners are attached and colours applied, and all three must
        // be done before any loading starts.
        initViews();
        setClickListeners();
        applyColors();
        // Mode 4 already has the product, so the full-screen fill layer is hidden at once; the
        // fetching modes hide it in loadProduct's success callback.
        if (launchMode == 4) {
            // product data passed in the intent
            fillLayout.setVisibility(View.GONE);
            try {
                product = Product.fromJsonRaw(new JSONObject(getIntent().getExtras().getString(EXTRA_PRODUCT)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ResponseParser.parseProduct(this,getIntent().getExtras().getString(EXTRA_PRODUCT));
            try {
                // The related-products request is started first and completes later on its own
                // callback, while showProduct fills the page right away.
                loadSimilarProducts();
                showProduct();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (launchMode == 3 || launchMode==1) {
            // product id passed in the intent
            productId = getIntent().getExtras().getString(EXTRA_ID);
            // An id from EXTRA_ID is fetched from the server; the deep-link branch below reuses
            // the id cut from the link.
            loadProduct();
        }
        else if (launchMode == 5) {
            // product data from deep link
            loadProduct();
        }
    }

    /**
     * Paints the bars, the add-to-basket strip, the badge, the backgrounds and the product texts
     * from colour preferences, each with a hex default that is used when the key is absent. The
     * strip separator uses the add-card text colour, so the separator and the button text always
     * share one colour.
     */
    private void applyColors() {
        // top bar
        ((RelativeLayout) findViewById(R.id.bar_)).setBackgroundColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_BG","f5363e")));
        //add card bar
        ((RelativeLayout) findViewById(R.id.product_spector_buy)).setBackgroundColor(Color.parseColor("#" + settings.getString3("COLOR_ADDCARD_TEXT","ffffff")));
        addBasketText.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_ADDCARD_TEXT","ffffff")));
        addBuyLayout.setBackgroundColor(Color.parseColor("#" +  settings.getString3("COLOR_ADDCARD_BG","1aac1a")));
        addShopIcon.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_ADDCARD_TEXT","ffffff")));
        //buy count in top bar
        buyCountBadge.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_BG","f5363e")));
        buyCountBadge.setStrokeColor("#"+settings.getString3("COLOR_GENERAL_ACTIONBAR_BG","f5363e"));
        backIcon.setTextColor(Color.parseColor("#" +settings.getString3("COLOR_GENERAL_ACTIONBAR_TXT","ffffff")));
        searchIcon.setTextColor(Color.parseColor("#" +settings.getString3("COLOR_GENERAL_ACTIONBAR_TXT","ffffff")));
        buyIcon.setTextColor(Color.parseColor("#" +settings.getString3("COLOR_GENERAL_ACTIONBAR_TXT","ffffff")));
        backText.setTextColor(Color.parseColor("#" +settings.getString3("COLOR_GENERAL_ACTIONBAR_TXT","ffffff")));
        buyCountBadge.setSolidColor("#"+settings.getString3("COLOR_GENERAL_ACTIONBAR_TXT","ffffff"));
        // main background
        ((RelativeLayout) findViewById(R.id.act_product)).setBackgroundColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_MAIN_BG","eeeeee")));
        ((LinearLayout) findViewById(R.id.product_lnmain)).setBackgroundColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_MAIN_BG","eeeeee")));

        // product texts
        titleText.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_PRODUC_TTITLE_TEXT","000000")));
        storeText.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_PRODUC_TTITLE_TEXT","000000")));

        salePriceText.setTextColor(Color.parseColor("#"+ settings.getString3("COLOR_PRODUCT_PRICE_TEXT","1aac1a")));
        regularPriceText.setTextColor(Color.parseColor("#"+ settings.getString3("COLOR_PRODUCT_PRICE_TEXT","1aac1a")));
    }

    /**
     * Fetches the product by productId with UrlFetchTask, keeping an indefinite snackbar up until
     * a callback runs. On success it parses the product, caches it in ProductStore, starts the
     * related-products request and fills the page. A parse error only shows a server-error toast,
     * while a network error closes the screen.
     */
    private void loadProduct() {
        snackbar = Snackbar.make(findViewById(R.id.act_product), getResources().getString(R.string.loading)
                , Snackbar.LENGTH_INDEFINITE);

        // The snackbar's own text view is restyled with the app font and the locale's layout and
        // text direction, so the message reads correctly in right-to-left layouts.
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTypeface(textTypeface);
        textView.setLayoutDirection(localeHelper.getLayoutDirection());
        textView.setTextDirection(localeHelper.getTextDirection());
        snackbar.show();
        UrlFetchTask task = new UrlFetchTask(Act_Pview.this, RequestBuilder.getProductUrl(getBaseContext(), productId));
        task.callback = new UrlFetchTask.UrlFetchCallback() {

            @Override
            public void onSuccess(String response, int requestCode) {
                snackbar.dismiss();
                // Removes the layer that covers the page while loading, before the content is
                // filled in.
                fillLayout.setVisibility(View.GONE);

                try {
                    product = ResponseParser.parseProduct(Act_Pview.this,response);
                    // The product is cached locally with open, save and close in that order. The
                    // plus handler later reads products back from this store by pid.
                    ProductStore dbProduct = new ProductStore(Act_Pview.this);
                    dbProduct.open();
                    dbProduct.saveProduct(product);
                    dbProduct.close();
                    loadSimilarProducts();
                    showProduct();
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastHelper.makeToast(Act_Pview.this, getResources().getString(R.string.server_error)
                            , ToastHelper.LENGTH_SHORT).show2();
                }
            }

            @Override
            public void onError(Exception error, int requestCode) {
                snackbar.dismiss();
                ToastHelper.makeToast(Act_Pview.this, getResources().getString(R.string.ErrorConnection)
                        , ToastHelper.LENGTH_SHORT).show2();
                // Nothing on this screen can work without the product, so the activity closes
                // after the toast.
                finish();

            }

        };
        task.start();
    }

    /**
     * Refreshes the badge each time the screen comes back, since the basket may have changed on
     * Act_Basket or another screen. In cell style 2 the similar-products adapter is also redrawn
     * so its per-item basket counts follow. Before the related list has loaded, productCellAdapter
     * is still null, and the empty catch absorbs the resulting exception.
     */
    @Override
    protected void onResume() {
        updateBasketCount();
        try {
            if     (jsonSettings.getIntSetting("DEFAULT_PRODUCT_CELL",1)==2)
            {
                productCellAdapter.notifyDataSetChanged();

            }}
        catch (Exception e) {
        }
        super.onResume();
    }

    /**
     * Fills title, store and prices from product, with later steps overriding earlier ones. The
     * order is: type-based price text, then out of stock, then catalog (blank price), then
     * call-for-price. It finishes with loadDescription, which also builds the image slider, so it
     * must only run once product is set.
     */
    public void showProduct() throws JSONException {
        storeText.setText(product.getStore());

        // Variable products need a choice in the sheet first, so the add button gets its own
        // label.
        if (product.getType().trim().equals(Product.typeVariable)) {
            addBasketText.setText(R.string.product_add_basket_varible);
        } else {
            addBasketText.setText(R.string.product_add_basket);
        }
        //get variation Product
        if (product.getType().trim().equals(Product.typeVariable))
        {
            try {
                // The first variation's prices and stock flags are copied onto product. From here
                // on, the stock check, the catalog and call-for-price tests, and the main add
                // button all see the first variation's values. With no variations, the product
                // keeps its own values.
                List<ProductVariation> variations = ProductVariation.fromJsonArray(this,product.getVariations().toString(),product);
                if (variations.size()>0)
                {
                    product.regularPrice = variations.get(0).getRegularPrice();
                    product.salePrice = variations.get(0).getSalePrice();
                    product.price = variations.get(0).getPrice();
                    product.inStock = variations.get(0).isInStock();
                    product.managingStock = variations.get(0).isManagingStock();

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // hide details card when there are no attributes
        if (product.attributes.equals("") || product.attributes.equals(null) || product.attributes.equals("null") || product.attributes.equals("[]"))
        {
            // An attributes string that is empty, the text null, or an empty JSON array means
            // there is nothing to list, so the details card and its button are hidden.
            moreDetailsCard.setVisibility(View.GONE);
        }

        titleText.setText(product.getTitle());
        String  salePrice    = product.getSalePrice();
        String  regularPrice = product.getRegularPrice();
        salePriceText.setText(ProductAdapter.formatPriceString(salePrice, getBaseContext()));
        regularPriceText.setText(ProductAdapter.formatPriceString(regularPrice, getBaseContext()));;
        //check if product is in the favorites list
        if (isFavorite(product)) {
            // The icon colour comes from the saved favourites list, so its state survives
            // reopening the screen.
            favButton.setTextColor(getResources().getColor(R.color.color_actionbar));
        } else {
            favButton.setTextColor(Color.BLACK);
        }
        //simple Product
        if (product.getType().trim().equals(Product.typeSimple)) {
            // On sale, the regular price is struck through in the off-price colour next to the
            // sale price. Not on sale, only the regular price stays visible. The strike flag is
            // added to salePriceText's current paint flags, not to regularPriceText's own.
            if (product.isOnSale()) {
                regularPriceText.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_PRODUCTCELL_OFFPRICE_TEXT","ff0000")));
                regularPriceText.setPaintFlags(salePriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                salePriceText.setVisibility(View.GONE);
            }

        }
        //variable Product
        else if (product.getType().trim().equals(Product.typeVariable)) {
            try {
                // find on sale variation
                List<ProductVariation> variations = ProductVariation.fromJsonArray(getBaseContext(),product.getVariations().toString(),product);
                // Variations are parsed again here, since the list above was local to its block;
                // only whether some variation is on sale matters, so the loop stops at the first.
                boolean onSaleExists = false;
                for (ProductVariation var : variations) {
                    if (var.isOnSale()) {
                        onSaleExists = var.isOnSale();
                        break;
                    }
                }
                // With no variation on sale, the range of prices is shown, and prices that
                // Double.valueOf cannot read are skipped. Example: 90000, 150000 and 120000 sort
                // to 90000 and 150000, so the regular field shows 90000 plus a fixed separator
                // string, and the sale field shows 150000. If every price were 90000, only the
                // regular field would show. An empty list leaves the texts set above.
                if (!onSaleExists) {
                    // not on sale exist in variations, get lowest price
                    List<Double> prices = new ArrayList<>();
                    for (ProductVariation var : variations) {
                        try {
                            prices.add(Double.valueOf(var.getPrice()));
                        } catch (Exception e) {
                        }
                    }
                    Collections.sort(prices);
                    if (prices.size() > 0) {
                        if (prices.get(0).equals(prices.get(prices.size() - 1))) {
                            regularPriceText.setText(ProductAdapter.formatPriceString(String.valueOf(prices.get(0)), getBaseContext()));
                            salePriceText.setVisibility(View.GONE);
                        } else {
                            regularPriceText.setText(ProductAdapter.formatPriceString(String.valueOf(prices.get(0)), getBaseContext()) + " تا ");
                            salePriceText.setText(ProductAdapter.formatPriceString(String.valueOf(prices.get(prices.size() - 1)), getBaseContext()));
                        }
                    }
                } else {
                    // on sale variation exists, show its prices
                    for (ProductVariation var : variations) {
                        // The first on-sale variation supplies both displayed prices, replacing
                        // the product's own sale and regular price for this view only.
                        if (var.isOnSale()) {
                            salePrice = var.getSalePrice();
                            regularPrice = var.getRegularPrice();
                            break;
                        }
                    }
                    regularPriceText.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_PRODUCTCELL_OFFPRICE_TEXT","ff0000")));
                    regularPriceText.setPaintFlags(salePriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    salePriceText.setText(ProductAdapter.formatPriceString(salePrice, getBaseContext()));
                    regularPriceText.setText(ProductAdapter.formatPriceString(regularPrice, getBaseContext()));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

// Not in stock
        if (!isInStock(product.isInStock(), product.isManagingStock())) {
            // Out of stock overrides whatever price text was set above. The sale field shows the
            // not-available string in the unavailable colour, and the regular field is hidden.
            salePriceText.setText(getResources().getString(R.string.product_notexist));
            salePriceText.setTextColor(jsonSettings.getColorSetting("UNAVAILABLE_PRODUCT_COLOR","000000"));
            regularPriceText.setVisibility(View.GONE);
            salePriceText.setVisibility(View.VISIBLE);
        }
        // catalog and call-for-price products
        String callToPrice = jsonSettings.getStringSetting("calltoprice_price", "");
        // Call-for-price is detected when the calltoprice_price setting equals the product price
        // after trimming the price; the setting itself is compared untrimmed.
        String currentPrice = product.getPrice();
        // A blank price or the text null marks a catalog item. Both the price area and the add
        // button then show the catalog text.
        if( (currentPrice.trim().equals("")) || (currentPrice.trim().equals("null")))
        {
            salePriceText.setText(getResources().getString(R.string.product_catalog));
            salePriceText.setTextColor(jsonSettings.getColorSetting("UNAVAILABLE_PRODUCT_COLOR","000000"));
            regularPriceText.setVisibility(View.GONE);
            salePriceText.setVisibility(View.VISIBLE);
            addBasketText.setText(getResources().getString(R.string.product_catalog));
        }
        // Checked after the catalog test, so it wins when both match. Because the default for
        // calltoprice_price is the empty string, a blank price with that setting unset ends up as
        // call-for-price.
        if( callToPrice.equals(currentPrice.trim()) )
        {
            salePriceText.setText(getResources().getString(R.string.product_call));
            salePriceText.setTextColor(jsonSettings.getColorSetting("UNAVAILABLE_PRODUCT_COLOR","000000"));
            regularPriceText.setVisibility(View.GONE);
            salePriceText.setVisibility(View.VISIBLE);
            addBasketText.setText(getResources().getString(R.string.product_btn_call));

        }
        loadDescription();

    }

    /**
     * Requests the products whose ids come from product.getRelatedIds() and hands them to
     * showSimilarProducts. A parse error passes an empty list, which showSimilarProducts ignores,
     * and a network error only stops the spinner.
     */
    private void loadSimilarProducts() {
        pviewProgress.start();
        UrlFetchTask task = new UrlFetchTask(Act_Pview.this, RequestBuilder.getRelatedProductsUrl(getBaseContext(), product.getRelatedIds()));
        task.callback = new UrlFetchTask.UrlFetchCallback() {

            @Override
            public void onSuccess(String response, int requestCode) {
                similarProgress.stop();
                List<Product> products = new ArrayList<>();

                try {
                    products = ResponseParser.parseProducts(Act_Pview.this, response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showSimilarProducts(products);
            }

            @Override
            public void onError(Exception error, int requestCode) {
                similarProgress.stop();
            }

        };
        task.start();
    }

    /**
     * Wires every button on the page. All handlers read the current product field at click time,
     * so they depend on the product having been loaded by then.
     */
    private void setClickListeners() {
        pager.addOnPageChangeListener(pageChangeListener);

        // Toggles the current product in the favourites list and recolours the icon to match the
        // new state.
        favButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // manage favorites
                if (isFavorite(product)) {
                    removeFavorite();
                    favButton.setTextColor(Color.BLACK);
                } else {
                    favorites.add(product);
                    favButton.setTextColor(getResources().getColor(R.color.color_actionbar));
                }
                // save in local storage

                try {
                    // The whole favourites list is re-serialised and stored after each toggle, so
                    // other screens reading pref_jsonfav see the change on their next read.
                    settings.putString2("pref_jsonfav", Product.toJsonArray(favorites).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String txtToShare = product.title + "\n\n" + product.getPermalink();
                    // Picasso loads the featured image asynchronously. Only when a bitmap arrives
                    // is it saved to a file and shared; if the load fails, nothing is shared.
                    Picasso.with(getApplicationContext())
                            .load(product.featuredSrc)
                            .into(new Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {


                                    // The shared link is built as base_url + /?p= + id. Example:
                                    // base_url x and id 42 give x/?p=42, the same shape that
                                    // onCreate's deep-link branch splits on '='.
                                    shareProduct(Act_Pview.this,product.getTitle(), settings.getString3("base_url","")+ "/?p=" + product.getId(), saveShareImage(bitmap));

                                }

                                @Override
                                public void onBitmapFailed(Drawable errorDrawable) {

                                }

                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {

                                }


                            });

                } catch (Exception ex) {
                    // If building or starting the image load throws, the product is shared with a
                    // null image Uri, so only the title and link are sent.
                    shareProduct(Act_Pview.this,product.getTitle(), settings.getString3("base_url","")+ "/?p=" + product.getId(), null);

                }
            }
        });
        moreDetailsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSpecDialog();
            }
        });
        backLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        buyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Act_Pview.this, Act_Basket.class));
            }
        });
        nazarButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Comments open only when a network connection is available; without one, the tap
                // does nothing.
                if (ConnectivityChecker.isNetworkAvailable(Act_Pview.this)) {
                    startActivity(
                            new Intent(Act_Pview.this, Act_Pcomment.class)
                                    .putExtra(Act_Pcomment.EXTRA_POST_ID, product.getId())
                                    .putExtra(Act_Pcomment.EXTRA_TITLE_PRODUCT,product.getTitle())
                    );

                }
            }
        });


        searchLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {


                startActivity(new Intent(Act_Pview.this, Act_Psearch.class));

            }
        });

        addBuyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // call to price: dial instead of adding to basket
                String callToPrice = jsonSettings.getStringSetting("calltoprice_price","");
                String currentPrice = product.getPrice().trim();
                // Call-for-price items open the dialer with the calltoprice_tell number instead of
                // touching the basket; the test matches the one in showProduct.
                if( callToPrice.equals( currentPrice) )
                {

                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:"+jsonSettings.getStringSetting("calltoprice_tell","")));
                    startActivity(callIntent);
                }
                else {
                    // shop time check
                    FeatureFlags featureFlags = new FeatureFlags(BaseApplication.moduleJsonString);
                    // With the shop-time module on, ShopTimeChecker can refuse the sale of this
                    // product, ending the click before the basket is even read.
                    if (featureFlags.getShopTime() ) {

                        ShopTimeChecker checker = new ShopTimeChecker(Act_Pview.this);
                        if (!checker.isAllowed(product)) {
                            Log.i("Place", "this is not time for shopping");
                            ToastHelper.makeToast(Act_Pview.this, "فروش در این زمان امکان پذیر نیست", ToastHelper.LENGTH_LONG).show2();
                            return;
                        } else Log.i("Place", "this is ok time for shopping");
                    }

                    try {
                        // The basket is re-read from preferences on each click, so changes made
                        // elsewhere survive the write below. A parse error keeps the previous
                        // contents of the field.
                        basket = ResponseParser.parseStats(settings.getString3("pref_jsonbuy", "null"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (product.getType().trim().equals(Product.typeVariable)) {
                        // variable products
                        showAddToBasketDialog(product);
                    } else {
                        //simple product
                        int     count      = 0;
                        // The stock count stays 0 unless the stock string is non-empty and not the
                        // text null.
                        if (!(product.getStockQuantity().trim().equals(null)) && !(product.getStockQuantity().trim().equals("")) && !(product.getStockQuantity().trim().equals("null"))) {
                            count = Integer.parseInt(product.getStockQuantity());

                        }
                        // Checks run in this order: stock, then purchasable, then already in cart.
                        // The first one that fails shows its toast, and nothing is saved.
                        if (!isInStock(product.isInStock(), product.isManagingStock())) {
                            //in stock check
                            ToastHelper.makeToast(Act_Pview.this, getResources().getString(R.string.product_enoughexist), ToastHelper.LENGTH_SHORT).show2();

                        }
                        else if (!product.isPurchaseable())
                        {
                            //Purchaseable check
                            ToastHelper.makeToast(Act_Pview.this, getResources().getString(R.string.product_purchaseable), ToastHelper.LENGTH_SHORT).show2();


                        }
                        else {

                            // When Product.isInCart reports the product present, the add is
                            // refused with the sold-individually message, and the stored basket is
                            // left unchanged.
                            if (Product.isInCart(product,basket))
                            {
                                //sold individualy check
                                ToastHelper.makeToast(Act_Pview.this,getResources().getString(R.string.product_sold_indi), ToastHelper.LENGTH_SHORT).show2();
                                return;
                            }


                            // The candidate line starts at quantity 0 with variation id "0"; it is
                            // rebuilt with quantity 1 only if no existing line was bumped.
                            CartItem newBuyItem = new CartItem(product.getId(), 0, Double.valueOf(product.getPrice()), "0", product.getTitle());
                            boolean producAdded = false;

                            // Existing lines with the same product id are incremented. Without
                            // stock management, any in-stock product gains one more. With it, the
                            // count may only rise while it is below the stock quantity. Example:
                            // stock 3 and a line at 3 show the limit message with 3 in place of
                            // '#', and the click stops before saving.
                            for (CartItem buyItem : basket) {
                                if (buyItem.getProductId() == product.getId()) {
                                    if (!product.isManagingStock() && product.isInStock()) {
                                        // Managing stock : NO
                                        // In Stock : YES

                                        // increase count by one
                                        buyItem.setQuantity(buyItem.getQuantity() + 1);

                                        producAdded = true;

                                    } else if (product.isManagingStock() && product.isInStock()) {
                                        // Managing stock : YES
                                        // In Stock : YES
                                        if (buyItem.getQuantity() < count) {
                                            // Client need quantity less than stocks
                                            buyItem.setQuantity(buyItem.getQuantity() + 1);

                                            producAdded = true;
                                        } else {
                                            // No more product needed
                                            String message = getResources().getString(R.string.product_alert_count).replaceAll("#", String.valueOf(count));
                                            ToastHelper.makeToast(Act_Pview.this, String.format("%s", message), ToastHelper.LENGTH_SHORT).show2();
                                            return;
                                        }
                                    }
                                }
                            }
                            // A fresh line at quantity 1 is added only if nothing was bumped; with
                            // stock management it also needs stock above 0. The product is cached
                            // in ProductStore so basket screens can find it by id.
                            if (!producAdded) {
                                if (!product.isManagingStock() && product.isInStock()) {
                                    // Managing stock : NO
                                    // In Stock : YES

                                    newBuyItem = new CartItem(newBuyItem.getProductId(), newBuyItem.getQuantity() + 1, newBuyItem.getPrice(), newBuyItem.getVariationId(), product.getTitle());
                                    basket.add(newBuyItem);
                                    ProductStore dbProduct = new ProductStore(getBaseContext());
                                    dbProduct.open();
                                    dbProduct.saveProduct(product);
                                    dbProduct.close();
                                } else if (product.isManagingStock() && product.isInStock()) {
                                    // Managing stock : YES
                                    // In Stock : YES
                                    if (count > 0) {
                                        // Client need quantity less than stocks
                                        newBuyItem = new CartItem(newBuyItem.getProductId(), newBuyItem.getQuantity() + 1, newBuyItem.getPrice(), newBuyItem.getVariationId(), product.getTitle());
                                        basket.add(newBuyItem);
                                        ProductStore dbProduct = new ProductStore(getBaseContext());
                                        dbProduct.open();
                                        dbProduct.saveProduct(product);
                                        dbProduct.close();

                                    } else {
                                        // No more product needed
                                        String message = getResources().getString(R.string.product_alert_count).replaceAll("#", String.valueOf(0));
                                        ToastHelper.makeToast(Act_Pview.this, String.format("%s", message), ToastHelper.LENGTH_SHORT).show2();
                                        return;
                                    }
                                }

                            }
                            // save basket
                            JSONArray arrayBuy = new JSONArray();
                            // The whole basket, changed or not, is written back as one JSON array,
                            // and then the basket screen opens.
                            for (CartItem buyItem : basket) {
                                arrayBuy.put(buyItem.toJson());
                            }
                            settings.putString2("pref_jsonbuy", arrayBuy.toString());
                            startActivity(new Intent(Act_Pview.this, Act_Basket.class));
                        }
                    }}
            }
        });
    }

    /**
     * Removes one favourite whose id equals the current product's. If several share that id, the
     * last one found is removed and the rest stay. Nothing happens when none matches.
     */
    private void removeFavorite() {
        //find index
        int index = -1;

        for (int i = 0; i < favorites.size(); i++) {
            if(favorites.get(i).getId() == product.getId()){
                index = i;
            }
        }
        if( index != -1) {
            favorites.remove(index);
        }
    }

    /**
     * Appends a titled horizontal list of related products to the main layout; an empty list adds
     * nothing. DEFAULT_PRODUCT_CELL picks the design. 1 uses ProductAdapter with a touch listener.
     * 2 uses the ad cell layout with ProductAdapter2 and its action listener. Any other value uses
     * the plain layout with ProductAdapter2 and no touch listener.
     */
    private void showSimilarProducts(List<Product> products) {
        pviewProgress.stop();
        if (products.size()==0) return;
        // The header's more button is made invisible, and the title takes the app font, locale
        // direction and title colour.
        View inflatedView = getLayoutInflater().inflate(R.layout.inflate_liner, null);
        ((Button) inflatedView.findViewById(R.id.inflate_liner_btnmore)).setVisibility(View.INVISIBLE);
        TextView titleText = (TextView) inflatedView.findViewById(R.id.inflate_liner_txt);
        titleText.setText(getResources().getString(R.string.product_similar));
        titleText.setTypeface(textTypeface);
        titleText.setLayoutDirection(localeHelper.getLayoutDirection());
        titleText.setTextDirection(localeHelper.getTextDirection());
        titleText.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_PRODUC_TTITLE_TEXT","000000")));

        mainLayout.addView(inflatedView);

        // Similar products list
        if (jsonSettings.getIntSetting("DEFAULT_PRODUCT_CELL",1)==2) {

            inflatedView = getLayoutInflater().inflate(R.layout.inflate_recyclerview_cell_ad_product, null);
        } else
            inflatedView = getLayoutInflater().inflate(R.layout.inflate_recyclerview, null);
        final RecyclerView recyclerView = (RecyclerView) inflatedView.findViewById(R.id.inflate_recyclerview_reclist);
        // Nested scrolling is turned off so the row does not compete with the page's vertical
        // scroll, and the decoration adds a spacing of 4 on each side of every item.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(new SpacingDecoration(4,4,4,4));
        recyclerView.setFocusable(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        if (jsonSettings.getIntSetting("DEFAULT_PRODUCT_CELL",1)==1) {
        similarAdapter = new ProductAdapter(context, R.layout.cell_list_pthem1_1, products);
        recyclerView.setAdapter(similarAdapter);}
        else
        { productCellAdapter = new ProductAdapter2(context, R.layout.cell_list_pthem2_1, products, new ProductAdapter2.ProductActionListener() {
            @Override
            public void onProductClicked(Product product) {
                // Opens a new instance of this screen in mode 4 with the product passed as JSON,
                // so no fetch is needed. A serialisation error sends no product extra.
                Intent intent = new Intent(Act_Pview.this, Act_Pview.class);
                try {
                    intent.putExtra(Act_Pview.EXTRA_PRODUCT, Product.toJson(product).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                intent.putExtra(Act_Pview.EXTRA_CALL, 4);
                startActivity(intent);

            }
            // Raises this product's basket line by one. The stock limits come from the copy cached
            // in ProductStore, not from the list item. The stored basket is then rewritten with
            // the new count.
            @Override
            public void onPlusClicked(Product product,TextView countText) {
                CartItem buyItem = null;
                try {
                    buyItem = ProductAdapter2.findBuyItem(product.getId(), getBaseContext());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // check new product number

                ProductStore dbProduct = new ProductStore(getBaseContext());
                dbProduct.open();
                // Takes the first cached row whose pid equals the basket line's product id. This
                // relies on the product having been saved when it entered the basket.
                Product MqProduct = dbProduct.getProducts("pid = " + buyItem.getProductId()).get(0);
                dbProduct.close();

                Boolean isInStock = false;
                Boolean isManagingStock = false;
                int maxCount = 0;
                // For variable products the limits come from the variation the basket line refers
                // to. A variation that no longer exists counts as out of stock with a limit of 0.
                if ( MqProduct.getType().equals(Product.typeVariable))
                {
                    try {
                        List<ProductVariation> variations = ProductVariation.fromJsonArray(Act_Pview.this,MqProduct.getVariations().toString(),MqProduct);
                        ProductVariation productVariation = BasketAdapter.findById(variations,buyItem.getVariationId());
                        if (productVariation!=null)
                        {
                            maxCount = Integer.parseInt(productVariation.getStockQuantity());
                            isInStock = productVariation.isInStock();
                            isManagingStock = productVariation.isManagingStock();

                        }
                        else
                        {
                            // Out of Stock
                            maxCount = 0;
                            isInStock = false;
                            isManagingStock = false;

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else
                {
                    //current product
                    maxCount =  Integer.parseInt(MqProduct.getStockQuantity()) ;
                    isInStock = MqProduct.isInStock();
                    isManagingStock = MqProduct.isManagingStock();

                }



                // Neither branch runs for an out-of-stock item, so its count stays the same, but
                // the stored basket is still rewritten below.
                if (!isManagingStock && isInStock) {
                    // Managing stock : NO
                    // In Stock : YES

                    // increase count by one
                    buyItem.setQuantity(buyItem.getQuantity() + 1);
                    //update count text
                    countText.setText(String.valueOf(buyItem.getQuantity()) );

                } else if (isManagingStock && isInStock) {
                    // Managing stock : YES
                    // In Stock : YES

                    // available count - 1 >= client count?
                    int count = 0;
                    int quantity = 0;
                    count = buyItem.getQuantity();
                    quantity = maxCount;
                    // The test quantity - 1 >= count lets the count rise only while it is below
                    // stock. Example: stock 5 and count 4 passes and becomes 5; at count 5 the
                    // limit message shows 5.
                    if (quantity - 1 >= count) {
                        buyItem.setQuantity(buyItem.getQuantity() + 1);
                        //updating count text
                        countText.setText(String.valueOf(buyItem.getQuantity()));


                    } else {
                        String message = getResources().getString(R.string.product_alert_count).replaceAll("#", String.valueOf(maxCount));
                        ToastHelper.makeToast(getBaseContext(), String.format("%s", message), ToastHelper.LENGTH_SHORT).show2();
                        return;
                    }
                }
                //update json string
                try {
                    // get basket  from local storage
                    List<CartItem> basket = ResponseParser.parseStats(settings.getString3("pref_jsonbuy", "null"));
                    // The stored basket is rebuilt in full, and only the line whose product id and
                    // variation id both match takes the new quantity.
                    JSONArray arrayBuy = new JSONArray();
                    for (CartItem req : basket) {

                        if (req.getProductId() == buyItem.getProductId() && req.getVariationId().equals(buyItem.getVariationId()))
                        {
                            req.setQuantity(buyItem.getQuantity());
                        }
                        arrayBuy.put(req.toJson());
                    }
                    // save basket to local storage
                    settings.putString2("pref_jsonbuy", arrayBuy.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // Lowers this product's basket line by one. At quantity 1 the line is removed through
            // Act_Main2.removeFromBasket, and the cell and badge refresh. No matching basket line
            // means nothing happens.
            @Override
            public void onMinusClicked(Product product, TextView countText, ProductAdapter2 adpter, int pos) {
                CartItem buyItem = null;
                try {
                    buyItem = ProductAdapter2.findBuyItem(product.getId(), getBaseContext());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (buyItem != null) {
                    if (buyItem.getQuantity() == 1) {
                        // remove item from basket
                        Act_Main2.removeFromBasket(getBaseContext(), buyItem);
                        // Redraws just this cell so it can leave its count state; the badge
                        // changes because the number of lines went down.
                        adpter.notifyItemChanged(pos);
                        updateBasketCount();



                    } else {
                        // decrease count by one
                        buyItem.setQuantity(buyItem.getQuantity() - 1);
                        countText.setText(String.valueOf(buyItem.getQuantity()));


                        //reupdate json string
                        try {
                            // get basket  from local storage
                            List<CartItem> basket = ResponseParser.parseStats(settings.getString3("pref_jsonbuy", "null"));
                            // Same rewrite as in the plus handler: the whole stored basket is
                            // re-serialised, and only the matching product and variation line
                            // takes the lowered quantity.
                            JSONArray arrayBuy = new JSONArray();
                            for (CartItem req : basket) {

                                if (req.getProductId() == buyItem.getProductId() && req.getVariationId().equals(buyItem.getVariationId()))
                                {
                                    req.setQuantity(buyItem.getQuantity());
                                }
                                arrayBuy.put(req.toJson());
                            }
                            // save basket to local storage
                            settings.putString2("pref_jsonbuy", arrayBuy.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                }




            }

            // Adds this list item to the stored basket under the same stock rules as the main add
            // button. Unlike that button, it has no already-in-cart check and does not open the
            // basket screen; it refreshes the badge and this cell instead.
            @Override
            public void onBasketClicked(Product product, ProductAdapter2 adapter, int pos) {
                if (product.getType().trim().equals(Product.typeVariable)) {
                    // variable products
                    showAddToBasketDialog(product);
                } else {
                    //simple product
                    int     count      = 0;
                    if (!(product.getStockQuantity().trim().equals(null)) && !(product.getStockQuantity().trim().equals("")) && !(product.getStockQuantity().trim().equals("null"))) {
                        count = Integer.parseInt(product.getStockQuantity());

                    }

                    if (!isInStock(product.isInStock(), product.isManagingStock())) {
                        //in stock check
                        ToastHelper.makeToast(getBaseContext(), getResources().getString(R.string.product_enoughexist), ToastHelper.LENGTH_SHORT).show2();

                    } else if (!product.isPurchaseable()) {
                        //Purchaseable check
                        ToastHelper.makeToast(getBaseContext(), getResources().getString(R.string.product_purchaseable), ToastHelper.LENGTH_SHORT).show2();

                    } else
                        {


                        // add to the stored basket, creating the item if missing
                        List<CartItem> basket = null;
                        try {
                            // get basket  from local storage
                            basket = ResponseParser.parseStats(settings.getString3("pref_jsonbuy", "null"));
                            // Works on its own copy of the stored basket, not on the basket field
                            // used by the main add button.
                            CartItem newBuyItem = new CartItem(product.getId(), 0, Double.valueOf(product.getPrice()), "0", product.getTitle());
                            boolean producAdded = false;
                            for ( CartItem buyItem : basket) {
                                if (buyItem.getProductId() == product.getId()) {
                                    if (!product.isManagingStock() && product.isInStock()) {
                                        // Managing stock : NO
                                        // In Stock : YES

                                        // increase count by one
                                        buyItem.setQuantity(buyItem.getQuantity() + 1);

                                        producAdded = true;

                                    } else if (product.isManagingStock() && product.isInStock()) {
                                        // Managing stock : YES
                                        // In Stock : YES
                                        if (buyItem.getQuantity() < count) {
                                            // Client need quantity less than stocks
                                            buyItem.setQuantity(buyItem.getQuantity() + 1);

                                            producAdded = true;
                                        } else {
                                            // No more product needed
                                            String message = getResources().getString(R.string.product_alert_count).replaceAll("#", String.valueOf(count));
                                            ToastHelper.makeToast(getBaseContext(), String.format("%s", message), ToastHelper.LENGTH_SHORT).show2();
                                            return;
                                        }
                                    }
                                }
                            }
                            if (!producAdded) {
                                if (!product.isManagingStock() && product.isInStock()) {
                                    // Managing stock : NO
                                    // In Stock : YES

                                    newBuyItem = new CartItem(newBuyItem.getProductId(), newBuyItem.getQuantity() + 1, newBuyItem.getPrice(), newBuyItem.getVariationId(), product.getTitle());
                                    basket.add(newBuyItem);
                                    ProductStore dbProduct = new ProductStore(getBaseContext());
                                    dbProduct.open();
                                    dbProduct.saveProduct(product);
                                    dbProduct.close();

                                } else if (product.isManagingStock() && product.isInStock()) {
                                    // Managing stock : YES
                                    // In Stock : YES
                                    if (count > 0) {
                                        // Client need quantity less than stocks
                                        newBuyItem = new CartItem(newBuyItem.getProductId(), newBuyItem.getQuantity() + 1, newBuyItem.getPrice(), newBuyItem.getVariationId(),product.getTitle());
                                        basket.add(newBuyItem);
                                        ProductStore dbProduct = new ProductStore(getBaseContext());
                                        dbProduct.open();
                                        dbProduct.saveProduct(product);
                                        dbProduct.close();

                                    } else {
                                        // No more product needed
                                        String message = getResources().getString(R.string.product_alert_count).replaceAll("#", String.valueOf(0));
                                        ToastHelper.makeToast(getBaseContext(), String.format("%s", message), ToastHelper.LENGTH_SHORT).show2();
                                        return;
                                    }
                                }

                            }
                            // save basket to local storage
                            JSONArray arrayBuy = new JSONArray();
                            for (CartItem buyItem : basket) {
                                arrayBuy.put(buyItem.toJson());
                            }
                            settings.putString2("pref_jsonbuy", arrayBuy.toString());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The badge and cell refresh even when the JSON step failed, so they show
                        // whatever was last stored.
                        updateBasketCount();
                        //fix count number
                        adapter.notifyItemChanged(pos);

                    }
                }
            }


        });
            recyclerView.setAdapter(productCellAdapter); }
    // Only the ProductAdapter design gets a touch listener. A tap opens a new instance of this
    // screen in mode 4, passing the tapped product as JSON.
    if (jsonSettings.getIntSetting("DEFAULT_PRODUCT_CELL",1)==1)
    {recyclerView.addOnItemTouchListener(new ObjectListTouchListener(this, new ObjectListTouchListener.OnObjectClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
            }

            @Override
            public void onItemWithListClick(View view, int position, List<Product> proList) {
                Intent intent = new Intent(Act_Pview.this, Act_Pview.class);
                try {
                    intent.putExtra(Act_Pview.EXTRA_PRODUCT, Product.toJson(proList.get(position)).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                intent.putExtra(Act_Pview.EXTRA_CALL, 4);
                startActivity(intent);

            }
        }, products));}
        // The list is added after its header, so related products appear below the product
        // content.
        mainLayout.addView(inflatedView);
    }

    /**
     * Finds and styles every view, loads favourites, sizes the slider and configures the
     * description WebView. It uses settings, jsonSettings and localeHelper, so onCreate must
     * create those first.
     */
    private void initViews() {
        textTypeface = AppPreferences.getAppTypeface(getBaseContext());
        iconTypeface = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");
// Similar Progress
        similarProgress = (ProgressView)findViewById(R.id.act_product_pviewlinear);
        // The related-products spinner starts here and is stopped by either callback of
        // loadSimilarProducts.
        similarProgress.start();

        // Favourites are read here so that showProduct can colour the favourite icon; a parse
        // error keeps the empty list.
        try {
            // extract favorites from local data
            favorites = Product.fromJsonList(settings.getString3("pref_jsonfav", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        fillLayout = (RelativeLayout)findViewById(R.id.product_rl_fill);

        mainLayout = (LinearLayout)findViewById(R.id.product_lnmain);
        // Progress
        pviewProgress = (ProgressView)findViewById(R.id.product_pview);
        pviewProgress.start();
        // Slider
        RelativeLayout sliderLayout = (RelativeLayout)findViewById(R.id.product_rl_pager);
        // The slider's layout params are changed in place to one third of the screen height before
        // the first layout pass.
        ViewGroup.LayoutParams params = sliderLayout.getLayoutParams();
        params.height = computeImageHeight();
        // top bar
        buyCountBadge = (CircularTextView)findViewById(R.id.bar_txt_countbuy);
        // The badge gets a 2-width stroke and a white fill here; applyColors later replaces both
        // with the bar colours.
        buyCountBadge.setStrokeWidth(2);

        buyCountBadge.setSolidColor("#ffffff");
        pager = (ViewPager)findViewById(R.id.product_pager);

        pageIndicator = (CirclePageIndicator)findViewById(R.id.product_indicator);
        backLayout = (LinearLayout) findViewById(R.id.bar_rl_back);

        buyLayout = (RelativeLayout)findViewById(R.id.bar_rl_buy_);
        searchLayout = (LinearLayout)findViewById(R.id.bar_rl_search_);
        addBuyLayout = (RelativeLayout)findViewById(R.id.product_addbuy);
        backText = (TextView)findViewById(R.id.bar_txt_back);
        backText.setTypeface(textTypeface);
        backIcon = (TextView)findViewById(R.id.bar_img_back);

        backIcon.setTypeface(iconTypeface);

        buyIcon = (TextView)findViewById(R.id.bar_img_buy);
        buyIcon.setTypeface(iconTypeface);

        searchIcon = (TextView)findViewById(R.id.bar_img_search);
        searchIcon.setTypeface(iconTypeface);

        addShopIcon = (TextView)findViewById(R.id.product_img_addshop);
        addShopIcon.setTypeface(iconTypeface);
        // product content
        titleText = (TextView)findViewById(R.id.product_txt_title);
        titleText.setTypeface(textTypeface);
        titleText.setLayoutDirection(localeHelper.getLayoutDirection());
        titleText.setTextDirection(localeHelper.getTextDirection());

        regularPriceText = (TextView)findViewById(R.id.product_txt_regular);
        regularPriceText.setTypeface(textTypeface);
        salePriceText = (TextView)findViewById(R.id.product_txt_sale);
        salePriceText.setTypeface(textTypeface);
        addBasketText = (TextView)findViewById(R.id.product_txt_price3);
        addBasketText.setTypeface(textTypeface);

        storeText = (TextView)findViewById(R.id.product_store);
        storeText.setTypeface(textTypeface);
        storeText.setLayoutDirection(localeHelper.getLayoutDirection());
        storeText.setTextDirection(localeHelper.getTextDirection());

        FeatureFlags featureFlags = new FeatureFlags(BaseApplication.moduleJsonString);
        // The store name is shown only when FeatureFlags.getDokan() returns true.
        if (featureFlags.getDokan()) {
            storeText.setVisibility(View.VISIBLE);
        }
        else storeText.setVisibility(View.GONE);


        nazarButton = (Button)findViewById(R.id.product_btn_nazar);
        nazarButton.setTypeface(textTypeface);
        moreDetailsButton = (Button)findViewById(R.id.product_btn_moredetails);
        moreDetailsButton.setTypeface(textTypeface);
        moreDetailsCard = (CardView)findViewById(R.id.product_card_moredetails);
        shareButton = (TextView)findViewById(R.id.product_img_share);
        shareButton.setTypeface(iconTypeface);
        // display_btn_share defaults to true, so the share button shows unless the setting turns
        // it off.
        if (jsonSettings.getBooleanSetting("display_btn_share",true)) shareButton.setVisibility(View.VISIBLE);
        else shareButton.setVisibility(View.GONE);
        favButton = (TextView)findViewById(R.id.product_img_fav);
        favButton.setTypeface(iconTypeface);
        contentView = (HamiWebView)findViewById(R.id.act_product_content);
        WebSettings webSettings = contentView.getSettings();
        // JavaScript and DOM storage are on for the description HTML, while file access from the
        // page and from file URLs is off. The page itself comes from a string loaded in
        // loadDescription.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        contentView.setHorizontalScrollBarEnabled(false);
        contentView.setVerticalScrollBarEnabled(false);
        // Links in the description go through PageWebViewClient instead of navigating inside the
        // WebView.
        contentView.setWebViewClient(new PageWebViewClient());
    }

    /**
     * Keeps the description WebView on its own content. Every link is handled here and true is
     * returned, so the WebView never loads a new page. URLs that contain .png or .jpg after their
     * first character are ignored. Other URLs open in a Custom Tab on Jelly Bean and later, or
     * through a plain VIEW intent on older versions.
     */
    private class PageWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            if(url.indexOf(".png")>0 || url.indexOf(".jpg")>0)
            {
                // image
            }
            else
            {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    openCustomTab(url);
                } else {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

    }

    /**
     * Builds one ProductImageFragment per image URL, each given the full list and its own index.
     * If the product lists no images, its featured image is used alone. Auto-slide starts only
     * with two or more images; with fewer, the dot indicator is hidden.
     */
    private void setupSlider() {
        imageUrls = product.getImageUrls(this);
        FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(getSupportFragmentManager());
        //if image not found use default
        if (imageUrls.size() == 0) imageUrls.add(product.getFeaturedSrc());
        for (int i = 0; i < imageUrls.size(); i++) {
            adapter.addFragment(ProductImageFragment.newInstance(product.getTitle(), imageUrls.get(i), 0, "", imageUrls, R.layout.fragment_main, i));
        }
        pager.setAdapter(adapter);
        // The indicator is bound after the adapter is set, because it takes its page count from
        // the pager.
        pageIndicator.setViewPager(pager);
        if (imageUrls.size() < 2) {
            pageIndicator.setVisibility(View.INVISIBLE);
        } else
            startSlider(5);

        if (imageUrls.size() == 0) {
            pager.setVisibility(View.GONE);
        }
    }

    /**
     * Opens url in a Custom Tab with a white toolbar, a share menu item and the back arrow as
     * close icon. The callback given to CustomTabHelper sends a plain VIEW intent when a tab
     * cannot be used.
     */
    private void openCustomTab(String url) {
        Uri uri = Uri.parse(url);
        android.support.customtabs.CustomTabsIntent.Builder builder =
                new android.support.customtabs.CustomTabsIntent.Builder();
        builder.setToolbarColor(Color.parseColor("#ffffff"));
        addShareAction(builder, uri.toString());
        builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_arrow_back));
        CustomTabHelper.openInCustomTab(this, builder.build(), uri, new CustomTabHelper.FallbackCallback() {
            @Override
            public void onFallback(Activity context, Uri uri) {
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                startActivity(intent);
            }
        });
    }

    /**
     * Adds the Custom Tab's default share menu item to builder.
     */
    private void addShareAction(android.support.customtabs.CustomTabsIntent.Builder builder, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        Bitmap shareIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_arrow_back);
        builder.addDefaultShareMenuItem();
    }

    /**
     * Loads the description as an HTML page built by HtmlUtils with the layout direction, the app
     * font file and size 15, falling back to the short description when the description is blank.
     * If both are blank, the WebView is hidden but still given the page. It ends by building the
     * image slider, which is how showProduct reaches setupSlider.
     */
    private void loadDescription() {
        String desc = product.getDescription();
        if (desc.trim().equals(""))
            desc = product.getShortDescription();
        if (desc.trim().equals(""))
            contentView.setVisibility(View.GONE);

        String html = HtmlUtils.buildDirectionPage(localeHelper.getLayoutDirection()
                , AppPreferences.getFontFileName(getBaseContext()), desc, "15");
        contentView.loadDataWithBaseURL("", html, "text/html", "utf-8", "");

        setupSlider();
    }

    /**
     * Shows the number of basket lines, not the total quantity, on the top-bar badge. Example:
     * lines with quantities 3 and 1 show 2. An empty or unreadable basket hides the badge.
     */
    private void updateBasketCount() {
        List<CartItem> basket = new ArrayList<>();
        try {
            basket = ResponseParser.parseStats(settings.getString3("pref_jsonbuy", "null"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (basket.size() == 0) {
            buyCountBadge.setVisibility(View.INVISIBLE);
        } else {
            buyCountBadge.setVisibility(View.VISIBLE);
            buyCountBadge.setText(String.format("%d", basket.size()));
        }
    }

    /**
     * Returns one third of the display height in pixels, using integer division. Example: 1920
     * gives 640, and 1000 gives 333.
     */
    public int computeImageHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int hi = metrics.heightPixels;
        hi = hi / 3;
        return hi;
    }

    /**
     * True when any favourite has the same id as product, compared with ==. The loop always walks
     * the whole list rather than stopping at a match.
     */
    Boolean isFavorite(Product product) {
        Boolean isFav = false;
        for (Product fv : favorites) {
            isFav = (fv.getId() == product.getId()) ? true : isFav;
        }
        return isFav;
    }

    /**
     * Builds a bottom sheet with one grid of options per variation attribute. Each tap records the
     * option's slug in that grid's VariationAdapter and looks for a variation whose options all
     * match. The add button then puts the matched variation into the stored basket.
     */
    private void showAddToBasketDialog(final Product product) {
        // Reset dialog params
        selectedVariation = null;
        // Get product attributes
        List<ProductAttribute> attributes = product.toJsonArray(product.attributes);
        // get all variations of the product for later matching
        try {
            // Kept in the variations field because the option tap handler, which runs later, loops
            // over it.
            variations = ProductVariation.fromJsonArray(this,product.getVariations().toString(),product);

        } catch (JSONException e) {
            e.printStackTrace();
        }



        // The sheet takes the status-bar colour from preferences, with the same default as
        // onCreate.
        final BottomSheetDialog dialog = new BottomSheetDialog(this,
                com.rey.material.R.style.Material_App_BottomSheetDialog,Color.parseColor("#" + settings.getString3("COLOR_GENERAL_STATUSBAR_BG","f53600")));
        View contentView = LayoutInflater.from(Act_Pview.this).inflate(R.layout.view_dialog_sheet, null);
        TextView txtTitle = (TextView) contentView.findViewById(R.id.dialog_sheet_txtproduct);
            txtTitle.setTypeface(textTypeface);
            txtTitle.setText(product.getTitle());
            txtTitle.setLayoutDirection(localeHelper.getLayoutDirection());
            txtTitle.setTextDirection(localeHelper.getTextDirection());
        dialogPrice = (TextView) contentView.findViewById(R.id.dialog_sheet_txt_price);
            dialogPrice.setTypeface(textTypeface);
        dialogAddIcon = (TextView) contentView.findViewById(R.id.dialog_sheet_img_addbuy);
            dialogAddIcon.setTypeface(iconTypeface);
        dialogAddBuy = (RelativeLayout) contentView.findViewById(R.id.dialog_sheet_addbuy);
            //apply colors
            ((RelativeLayout) contentView.findViewById(R.id.dialog_sheet_spector_buy)).setBackgroundColor(Color.parseColor("#" + settings.getString3("COLOR_ADDCARD_TEXT","ffffff")));
            dialogPrice.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_ADDCARD_TEXT","ffffff")));
            dialogAddBuy.setBackgroundColor(Color.parseColor("#" + settings.getString3("COLOR_ADDCARD_BG","1aac1a")));
            //end Apply color

        int colorId = R.array.bg_window;
        com.rey.material.util.ViewUtil.setBackground(contentView, new com.rey.material.drawable.ThemeDrawable(colorId));
        final LinearLayout addLayout = (LinearLayout) contentView.findViewById(R.id.dialog_sheet_ln);

        dialogAddBuy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Adding needs a matched variation and a choice in every grid. A grid whose
                // selectedSlug is still -2 counts as not chosen.
                if (selectedVariation == null) {
                    ToastHelper.makeToast(Act_Pview.this, getResources().getString(R.string.basket_no_select_atribute)
                            , ToastHelper.LENGTH_SHORT).show2();
                    return;
                }

                for (VariationAdapter adp : variationAdapters) {
                    if (adp.selectedSlug.equals("-2")) {
                        ToastHelper.makeToast(Act_Pview.this, getResources().getString(R.string.basket_no_select_atribute)
                                , ToastHelper.LENGTH_SHORT).show2();
                        return;
                    }
                }
                // check basket
                int quantity = 0;
                // Stock quantity of the chosen variation, left at 0 when the string is blank or
                // the text null.
                if (!(selectedVariation.getStockQuantity().trim().equals(null)) && !(selectedVariation.getStockQuantity().trim().equals("")) && !(selectedVariation.getStockQuantity().trim().equals("null"))) {
                    quantity = Integer.parseInt(selectedVariation.getStockQuantity());

                }
                Boolean isInStock = selectedVariation.isInStock();
                Boolean isManagingStock = selectedVariation.isManagingStock();

                if (!isInStock(isInStock, isManagingStock)) {
                    ToastHelper.makeToast(Act_Pview.this, getResources().getString(R.string.product_enoughexist), ToastHelper.LENGTH_SHORT).show2();
                    return;
                } else {
                    // has quantity to add into basket
                    List<CartItem> basket = null;
                    try {
                        // get basket  from local storage
                        basket = ResponseParser.parseStats(settings.getString3("pref_jsonbuy", "null"));
                        CartItem newBuyItem = new CartItem(product.getId(), 0, Double.valueOf(selectedVariation.getPrice()), String.valueOf(selectedVariation.getId()), product.getTitle());
                        boolean producAdded = false;

                        // The purchasable check runs before the basket is changed, so a refusal
                        // saves nothing.
                        if (!selectedVariation.isPurchaseable())
                        {

                            ToastHelper.makeToast(Act_Pview.this, getResources().getString(R.string.product_purchaseable), ToastHelper.LENGTH_SHORT).show2();
                            return;

                        }
                        // A basket line matches only when both product id and variation id agree,
                        // so different variations of one product stay on separate lines. An
                        // existing line gains one, limited by stock when stock is managed.
                        // Example: stock 2 and a line at 2 show the limit message with 2, and the
                        // click stops.
                        for (CartItem buyItem : basket) {
                            if (buyItem.getProductId() == product.getId() && buyItem.getVariationId().equals(String.valueOf(selectedVariation.getId()))) {
                                if (!isManagingStock && isInStock) {
                                    // Managing stock : NO
                                    // In Stock : YES

                                    // increase count by one
                                    buyItem.setQuantity(buyItem.getQuantity() + 1);

                                    ToastHelper.makeToast(Act_Pview.this, getResources().getString(R.string.product_has_already_been_added), ToastHelper.LENGTH_SHORT).show2();

                                    producAdded = true;

                                } else if (isManagingStock && isInStock) {
                                    // Managing stock : YES
                                    // In Stock : YES

                                    if (buyItem.getQuantity() < quantity) {
                                        // Client need quantity less than stocks
                                        buyItem.setQuantity(buyItem.getQuantity() + 1);

                                        ToastHelper.makeToast(Act_Pview.this, getResources().getString(R.string.product_has_already_been_added), ToastHelper.LENGTH_SHORT).show2();

                                        producAdded = true;
                                    }
                                    else {
                                        // No more product needed
                                        String message = getResources().getString(R.string.product_alert_count).replaceAll("#", String.valueOf(quantity));
                                        ToastHelper.makeToast(Act_Pview.this, String.format("%s", message), ToastHelper.LENGTH_SHORT).show2();

                                        return;
                                    }
                                }
                            }
                        }

                        if (!producAdded ) {
                            // A new line at quantity 1 needs the variation in stock and, with
                            // stock management, a stock above 0. Otherwise the not-available toast
                            // shows and nothing is saved.
                            if ((isManagingStock && isInStock && quantity > 0) || (!isManagingStock && isInStock)) {
                                // Client need quantity less than stocks
                                newBuyItem = new CartItem(newBuyItem.getProductId(), newBuyItem.getQuantity() + 1, newBuyItem.getPrice(), newBuyItem.getVariationId(), product.getTitle());
                                basket.add(newBuyItem);
                                ProductStore dbProduct = new ProductStore(getBaseContext());
                                dbProduct.open();
                                dbProduct.saveProduct(product);
                                dbProduct.close();
                                ToastHelper.makeToast(Act_Pview.this, getResources().getString(R.string.Product_added_cart), ToastHelper.LENGTH_SHORT).show2();
                            } else {
                                // No more product needed
                                ToastHelper.makeToast(Act_Pview.this, getResources().getString(R.string.product_enoughexist), ToastHelper.LENGTH_SHORT).show2();
                                return;
                            }


                        }

                        // save basket
                        JSONArray arrayBuy = new JSONArray();
                        for (CartItem buyItem : basket) {
                            arrayBuy.put(buyItem.toJson());
                        }


                        settings.putString2("pref_jsonbuy", arrayBuy.toString());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The sheet closes and the badge refreshes after saving, and also after a JSON
                    // error in the block above.
                    dialog.dismiss();
                    updateBasketCount();

                }
            }
        });

        // variationAdapters is static and rebuilt for each sheet, so it holds the adapters of the
        // newest sheet only. The add handler and allOptionsSelected both read it.
        variationAdapters = new ArrayList<>();
        // All variations Adapter
        dialogAddBuy.setEnabled(false);
        // The add button, disabled just above, is enabled again as soon as one attribute has
        // getVariation() equal to 1. Only such attributes get an option grid.
        for (ProductAttribute attribute : attributes) {
            if (attribute.getVariation() == 1) {
                dialogAddBuy.setEnabled(true);

                View inflatedView = getLayoutInflater().inflate(R.layout.view_child_sheet, null);
                //inflated txt
                TextView txt;
                txt = (TextView) inflatedView.findViewById(R.id.view_child_sheet_txt);
                    txt.setTypeface(textTypeface);
                    txt.setText(attribute.getName());
                    txt.setTextDirection(localeHelper.getTextDirection());
                //inflates rec
                GridLayoutManager glm = new GridLayoutManager(this, 2);
                // Options of each attribute are laid out in two columns, following the locale's
                // layout direction.
                RecyclerView recList = (RecyclerView) inflatedView.findViewById(R.id.view_child_sheet_reclist);
                    recList.setLayoutManager(glm);
                    recList.setNestedScrollingEnabled(false);
                    recList.setLayoutDirection(localeHelper.getLayoutDirection());

                final VariationAdapter adapter = new VariationAdapter(Act_Pview.this, R.layout.cell_adp_variation, attribute.getOptions());
                    recList.setAdapter(adapter);
                variationAdapters.add(adapter);
                //click listener
                recList.addOnItemTouchListener(new StringListTouchListener(Act_Pview.this, new StringListTouchListener.OnStringClickListener() {
                    @Override
                    public void onItemClick(View view, int pos) {
                    }

                    @Override
                    public void onItemWithListClick(View view, int position, List<String> proList,VariationAdapter adaptr) {
                        JSONObject obj = null;
                        try {
                            // Each option string is JSON, and its slug becomes the grid's current
                            // choice. A string without a slug leaves the old choice in place.
                            obj = new JSONObject(proList.get(position));
                            adaptr.selectedSlug = obj.getString("slug");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // find and select variation
                        Boolean variationExist = false;
                        // Every variation whose options all match triggers onVariationFound, so
                        // when several match, the last one in the list ends up as
                        // selectedVariation.
                        for (ProductVariation variation : variations) {
                            if (allOptionsSelected(variation.getAttributes())) {
                                // Variation exist
                                variationExist = true;
                                variationListener.onVariationFound(variation);

                            }

                        }
                        if (!variationExist) {
                            // Variation not exist
                            variationListener.onVariationMissing();
                        }
                        // Redraws the grid so the tapped option shows as chosen.
                        adaptr.notifyDataSetChanged();

                    }
                },attribute.getOptions(),adapter));




                addLayout.addView(inflatedView);
            }
        }

        // Show dialog
        dialog.contentView(contentView).show();
    }


    // Add attributes to Spec dialog
    public void addSpecRow(ProductAttribute attribute, LinearLayout ln)
    {
        // Inflates one name-and-value row for attribute and appends it to ln, using the app font
        // and the locale's text direction.
        View inflatedView = getLayoutInflater().inflate(R.layout.cell_spici_child, null);
        LinearLayout Larow = (LinearLayout) inflatedView.findViewById(R.id.ln);
        Larow.setLayoutDirection(localeHelper.getLayoutDirection());
        TextView key = (TextView) inflatedView.findViewById(R.id.cell_spici_child_txt);
        TextView value = (TextView) inflatedView.findViewById(R.id.cell_spici_child_txtval);

        key.setText(attribute.getName());
        key.setTypeface(textTypeface);
        key.setTextDirection(localeHelper.getTextDirection());
        value.setTextDirection(localeHelper.getTextDirection());

        value.setText(attribute.getValue());
        value.setTypeface(textTypeface);
        ln.addView(inflatedView);



    }

    // Attributes dialog
    private void showSpecDialog() {
        // Get product attributes
        List<ProductAttribute> attributes = product.toJsonArray(product.attributes);
        // Create dialog
        final BottomSheetDialog dialog = new BottomSheetDialog(this,
                com.rey.material.R.style.Material_App_BottomSheetDialog,Color.parseColor("#" + settings.getString3("COLOR_GENERAL_STATUSBAR_BG","f53600")));
        // Lists only the attributes whose getVisible() is 1, one row each, in a bottom sheet
        // titled with the specifications string.
        View contentView = LayoutInflater.from(Act_Pview.this).inflate(R.layout.view_dialog_attribute, null);
        // Title
        TextView txtTitle = (TextView) contentView.findViewById(R.id.view_dialog_attribute_txt);
            txtTitle.setTypeface(textTypeface);
            txtTitle.setText(getResources().getString(R.string.title_act_spici));
            txtTitle.setLayoutDirection(localeHelper.getLayoutDirection());
            txtTitle.setTextDirection(localeHelper.getTextDirection());
        // Add rows
        LinearLayout addLayout = (LinearLayout) contentView.findViewById(R.id.view_dialog_attribute_ln);
        for (ProductAttribute attribute : attributes)
        {
            if (attribute.getVisible()==1)
            {
                addSpecRow(attribute,addLayout);
            }
        }


        // Show dialog
        dialog.contentView(contentView).show();
    }

    /**
     * Reports whether a variation's attributes all agree with the choices in the sheet. For each
     * attribute, some adapter's selectedSlug must equal its option, ignoring case and surrounding
     * spaces, or the option must be empty, which matches any choice. Example: options RED and
     * empty match the choices red and L, while options red and XL do not. An empty array, or a
     * JSON error, yields true.
     */
    Boolean allOptionsSelected(JSONArray attributes) {
        Boolean selected = false;
        try {
            for (int i = 0; i < attributes.length(); i++) {
                for (VariationAdapter adp : variationAdapters) {
                    selected = (
                            !attributes.getJSONObject(i).getString("option").trim().toUpperCase().equals(adp.selectedSlug.trim().toUpperCase())
                                    && !attributes.getJSONObject(i).getString("option").trim().equals("")
                    ) ? selected : true;
                }
                // selected is reset before the next attribute, so a match found for one attribute
                // never carries over to the next.
                if (!selected) return false;
                selected = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Callback pair through which the option tap handler reports whether the current choices match
     * a variation.
     */
    interface VariationListener {
        void onVariationFound(ProductVariation variation);
        void onVariationMissing();
    }

    /**
     * Both branches return inStock whatever managingStock is; the callers enforce quantity limits
     * separately.
     */
    public Boolean isInStock(Boolean inStock, Boolean managingStock) {
        if (!managingStock) {
            // No stock managing, check stock status
            return inStock ? true : false;
        } else {
            // Stock managing, check status
            if (!inStock)
                return false;
            else {
                return true;
            }
        }


    }
    /**
     * Cancels any running timer and starts a new one whose first run is immediate and which then
     * repeats every time seconds. Example: 5 gives a 5000 ms period.
     */
    public void startSlider(int time){
        if(timer != null){
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new SliderTask(), 0, time*1000);
    }

    @Override
    protected void onDestroy() {
        Log.i("Place", "onDestroy");
        try {
            // The WebView is destroyed to free its resources, and the slide timer is cancelled.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (contentView!=null)
            {
                contentView.destroy();
                contentView = null;
            }
        } catch (Exception ex) {
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Log.i("Place", "onBackPressed");
        super.onBackPressed();
    }

    /**
     * Timer task that moves the pager on the UI thread, since views may only be touched there. It
     * shows slideIndex, then advances it; once slideIndex exceeds the image count, it resets to 0
     * without moving. Example with 3 images: pages 0, 1 and 2, then setCurrentItem(3), then a
     * reset tick, then page 0.
     */
    class SliderTask extends TimerTask {

        @Override
        public void run() {
            Act_Pview.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    if(slideIndex > imageUrls.size()){
                        slideIndex = 0;
                    } else {
                        pager.setCurrentItem(slideIndex ++);
                    }
                }
            });

        }
    }

    /**
     * Writes the bitmap as a PNG into the app's external Pictures folder, naming it with the
     * current time in milliseconds, and returns its file Uri, or null after an IOException. The
     * quality value of 90 has no effect, because PNG compression is lossless.
     */
    public Uri saveShareImage(Bitmap imageBitmap) {
        String fileName = "share_image_" + System.currentTimeMillis() + ".png";
        FileOutputStream outputStream = null;
        Uri uri = null;

            try {
                final File file = new File(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES), fileName);
                outputStream = new FileOutputStream(file);
                imageBitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
                outputStream.close();
                uri = Uri.fromFile(file);

            } catch (IOException e) {
                e.printStackTrace();
            }

        return uri;
    }
    static void shareProduct(Context context,String title, String productUrl, Uri imageLocalPath) {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_TITLE, title);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT,title);
        shareIntent.putExtra(Intent.EXTRA_TEXT, productUrl);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageLocalPath);
        // NEW_TASK is set because context need not be an activity, and the grant flags let the
        // receiving app open the stream Uri.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.subject)));
    }
}
