/*
 * Shows the user's saved favorite products in a grid and lets each one be opened or put into the
 * cart. On every resume, favorites are read from the "pref_jsonfav" preference and bound to one of
 * two adapters, chosen by the DEFAULT_PRODUCT_CELL setting. Only the second adapter gets cart
 * callbacks for plus, minus and basket. The cart is a JSON array stored under "pref_jsonbuy": each
 * cart action parses it, changes the matching entry and writes the whole array back. Variable
 * products open a bottom sheet where per-attribute adapters record selected slugs, and
 * areOptionsSelected matches those slugs against each variation to pick the one to add.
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
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.valreria.setting.api.ResponseParser;
import com.valreria.setting.config.AppSettings;
import com.valreria.setting.coustom.BottomSheetDialog;
import com.valreria.setting.coustom.LocaleHelper;
import com.valreria.setting.coustom.SpacingDecoration;
import com.valreria.setting.coustom.ToastHelper;
import com.valreria.setting.model.CartItem;
import com.valreria.setting.model.Product;
import com.valreria.setting.model.ProductAttribute;
import com.valreria.setting.model.ProductStore;
import com.valreria.setting.model.ProductVariation;
import com.valreria.setting.pref.AppPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most view and state fields are declared below the methods. The views are bound in initViews, and
 * the sheet views are bound in showVariationSheet before plistListener can touch them.
 */
public class Act_Pfav extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation is locked to portrait, so the span count chosen in initViews is taken
        // from the portrait configuration.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The localized context built here is used for preferences, adapters and most intents, so
        // strings and layouts follow the app's chosen language.
        appHelper = new LocaleHelper(getBaseContext());
        context = appHelper.createLocalizedContext();

        settings = new AppPreferences(context);
        // App-wide settings are kept as one JSON string in preferences. They are parsed once per
        // creation, so later changes to that string are not seen until the activity is recreated.
        jsonSettings = new AppSettings(settings.getString3("pref_jsonsetting", ""));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Color preferences are stored as hex without the leading '#', so it is prepended
            // here; Color.parseColor throws IllegalArgumentException if the stored value is not a
            // valid color.
            window.setStatusBarColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_STATUSBAR_BG", "f53600")));
        }

        // The layout must be inflated before initViews, because every findViewById there depends
        // on it.
        setContentView(R.layout.act_pfav);
        // this is for layout as per language
        getWindow().getDecorView().setLayoutDirection(appHelper.getLayoutDirection());
        // initViews must run before setupListeners, which uses productList and backLayout; both
        // must run before onResume, whose loadFavorites uses settings, jsonSettings and the views.
        initViews();
        setupListeners();
    }

    @Override
    protected void onResume() {
        // The list is reloaded on every resume rather than once in onCreate, so it reflects the
        // favorites preference as it stands each time this screen returns to the foreground.
        loadFavorites();
        super.onResume();
    }

    /**
     * This grid holds the list's column layout. Its span count comes from getSpanCount when
     * initViews runs.
     */
    GridLayoutManager gridLayoutManager;

    /**
     * Rebuilds the favorites list from preferences and installs a brand new adapter on each call
     * rather than updating the existing one. The cell type setting decides which adapter is used
     * and whether cart callbacks exist.
     */
    private void loadFavorites() {
        favorites = new ArrayList<>();
        try {
            // If the stored JSON cannot be parsed, favorites stays the empty list created just
            // above, so the empty-state text is shown instead of failing.
            favorites = Product.fromJsonList(settings.getString3("pref_jsonfav", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The empty-state message is shown only when no favorites were loaded, and it is hidden
        // again on a later resume once favorites exist.
        if (favorites.size() == 0) {
            alarmText.setVisibility(View.VISIBLE);
        } else {
            alarmText.setVisibility(View.GONE);
        }

        // Cell type 1 uses ProductAdapter with no callbacks; its clicks come from the touch
        // listener that setupListeners adds under the same condition. Any other value uses
        // ProductAdapter2 with the action listener below.
        if (jsonSettings.getIntSetting("DEFAULT_PRODUCT_CELL", 1) == 1) {
            ProductAdapter adp = new ProductAdapter(context, R.layout.cell_list_pthem1_2, favorites);
            productList.setAdapter(adp);

        } else {
            ProductAdapter2 adp = new ProductAdapter2(context, R.layout.cell_list_pthem2_2, favorites, new ProductAdapter2.ProductActionListener() {
                @Override
                public void onProductClicked(Product product) {
                    Intent i;
                    i = new Intent(Act_Pfav.this.context, Act_Pview.class);
                    try {
                        // This path passes the whole product as serialized JSON with call code 4,
                        // unlike the touch-listener path, which passes only the id with code 3. If
                        // serializing fails, the intent still starts without the product extra.
                        i.putExtra(Act_Pview.EXTRA_PRODUCT, Product.toJson(product).toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    i.putExtra(Act_Pview.EXTRA_CALL, 4);
                    Act_Pfav.this.startActivity(i);
                }

                @Override
                public void onPlusClicked(Product product, TextView txt_number) {
                    CartItem cartItem = null;
                    try {
                        // The cart entry is looked up by product id alone through
                        // ProductAdapter2.findBuyItem, which reads from the localized context.
                        cartItem = ProductAdapter2.findBuyItem(product.getId(), context);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    // Stock data is read from the local ProductStore copy, which onBasketClicked
                    // and the variation sheet save when a product first enters the cart. The first
                    // row matching the product id is used.
                    ProductStore prodStore = new ProductStore(getBaseContext());
                    prodStore.open();
                    Product productSt = prodStore.getProducts("pid = " + cartItem.getProductId()).get(0);
                    prodStore.close();

                    // These defaults apply when no variation matches the cart's variation id: both
                    // flags are false, so neither increment branch below runs, but the cart is
                    // still rewritten with its quantity unchanged.
                    Boolean InStock = false, isManagingStock = false;
                    int StockCount = 0;
                    if (productSt.getType().equals(Product.typeVariable)) {
                        try {
                            List<ProductVariation> vars = ProductVariation.fromJsonArray(Act_Pfav.this.context, productSt.getVariations().toString(), productSt);
                            // The cart entry's variation id picks the variation whose stock count
                            // and flags govern the increment.
                            ProductVariation productVar = BasketAdapter.findById(vars, cartItem.getVariationId());

                            if (productVar != null) {
                                StockCount = Integer.parseInt(productVar.getStockQuantity());
                                if (productVar.isInStock()) {
                                    InStock = true;
                                } else {
                                    InStock = false;
                                }
                                if (productVar.isManagingStock()) {
                                    isManagingStock = true;
                                } else {
                                    isManagingStock = false;
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        // Simple products take stock count and flags straight from the stored
                        // product; parseInt requires the stored quantity to be numeric text.
                        StockCount = Integer.parseInt(productSt.getStockQuantity());
                        InStock = productSt.isInStock();
                        isManagingStock = productSt.isManagingStock();
                    }

                    /**
                     * For Increasing number of product it has manage stock or not
                     */
                    if (!isManagingStock && InStock) {
                        cartItem.setQuantity(cartItem.getQuantity() + 1);
                        txt_number.setText(String.valueOf(cartItem.getQuantity()));
                    } else if (isManagingStock && InStock) {
                        // With managed stock, the quantity can only grow while it is below the
                        // stock count. For example, with stock 5 and quantity 4 it becomes 5; a
                        // further press shows the limit toast and returns before the cart is
                        // written.
                        if (cartItem.getQuantity() < StockCount) {
                            cartItem.setQuantity(cartItem.getQuantity() + 1);
                            txt_number.setText(String.valueOf(cartItem.getQuantity()));
                        } else {
                            String toast = Act_Pfav.this.getResources().getString(R.string.product_alert_count);
                            // The '#' placeholder in the alert string is replaced with the stock
                            // count; '#' has no special meaning as a regex, so replaceAll matches
                            // it literally.
                            ToastHelper.makeToast(Act_Pfav.this.getBaseContext(), String.format("%s", toast.replaceAll("#", String.valueOf(StockCount))), ToastHelper.LENGTH_SHORT).show2();
                            return;
                        }
                    }

                    // Update Basket Information
                    List<CartItem> cartItems ;
                    try {
                        // The whole cart is reparsed and every entry is reserialized. Only entries
                        // whose product id and variation id both match get the new quantity, so
                        // other products and variations are written back unchanged.
                        cartItems = ResponseParser.parseStats(Act_Pfav.this.settings.getString3("pref_jsonbuy", "null"));

                        JSONArray js = new JSONArray();
                        for (CartItem cartItem1 : cartItems) {
                            if (cartItem1.getProductId() == cartItem.getProductId() && cartItem1.getVariationId().equals(cartItem.getVariationId())) {
                                cartItem1.setQuantity(cartItem.getQuantity());
                            }
                            js.put(cartItem1.toJson());
                        }
                        Act_Pfav.this.settings.putString2("pref_jsonbuy", js.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMinusClicked(Product product, TextView txt_number, ProductAdapter2 productAdapter2,int position) {
                    CartItem cartItem = null;
                    try {
                        cartItem = ProductAdapter2.findBuyItem(product.getId(), context);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (cartItem != null) {
                        if (cartItem.getQuantity() == 1) {
                            // At quantity 1 the entry is removed through
                            // Act_Main2.removeFromBasket instead of going to 0. The row is then
                            // refreshed so the adapter can redraw it for a product that is no
                            // longer in the cart.
                            Act_Main2.removeFromBasket(Act_Pfav.this.context,cartItem);
                            productAdapter2.notifyItemChanged(position);
                        } else {
                            cartItem.setQuantity(cartItem.getQuantity() - 1);

                            txt_number.setText(String.valueOf(cartItem.getQuantity()));

                            // Update Basket Information
                            List<CartItem> cartItems ;
                            // Same read, patch and write of the cart as in onPlusClicked. It
                            // matches on both ids so that only this product's variation line
                            // changes.
                            try {
                                cartItems = ResponseParser.parseStats(Act_Pfav.this.settings.getString3("pref_jsonbuy", "null"));

                                JSONArray js = new JSONArray();
                                for (CartItem cartItem1 : cartItems) {
                                    if (cartItem1.getProductId() == cartItem.getProductId() && cartItem1.getVariationId().equals(cartItem.getVariationId())) {
                                        cartItem1.setQuantity(cartItem.getQuantity());
                                    }
                                    js.put(cartItem1.toJson());
                                }
                                Act_Pfav.this.settings.putString2("pref_jsonbuy", js.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onBasketClicked(Product product, ProductAdapter2 productAdapter2,int position) {


                    if (product.getType().trim().equals(Product.typeVariable)) {
                        Act_Pfav.this.showVariationSheet(product, productAdapter2,position);

                    } else {

                        int StockCount = 0;
                        // StockCount stays 0 when the quantity text is empty or the literal
                        // "null", which keeps parseInt away from those values.
                        if (!product.getStockQuantity().trim().equals(null) && !product.getStockQuantity().trim().equals("") && !product.getStockQuantity().trim().equals("null")) {
                            StockCount = Integer.parseInt(product.getStockQuantity());
                        }


                        // An out-of-stock product shows a toast and returns before the cart is
                        // read, so nothing is written.
                        if (!isInStock(product.isInStock(), product.isManagingStock())) {
                            ToastHelper.makeToast(Act_Pfav.this.getBaseContext(), Act_Pfav.this.getResources().getString(R.string.product_enoughexist), ToastHelper.LENGTH_SHORT).show2();
                            return;
                        }
                        if (!product.isPurchaseable()) {
                            ToastHelper.makeToast(Act_Pfav.this.getBaseContext(), Act_Pfav.this.getResources().getString(R.string.product_purchaseable), ToastHelper.LENGTH_SHORT).show2();
                            return;
                        }


                        List<CartItem> cartItems ;
                        try {
                            cartItems = ResponseParser.parseStats(Act_Pfav.this.settings.getString3("pref_jsonbuy", "null"));

                            // This template holds the price and variation id "0" used for simple
                            // products; its quantity of 0 becomes 1 when the entry is added below.
                            CartItem newItem = new CartItem(product.getId(), 0, Double.valueOf(product.getPrice()), "0", product.getTitle());

                            Boolean isInCart = false;
                            for (CartItem cart : cartItems) {
                                // Simple-product entries are matched on product id alone, because
                                // their variation id is the fixed "0".
                                if (cart.getProductId() == product.getId()) {
                                    if (!product.isManagingStock() && product.isInStock()) {
                                        cart.setQuantity(cart.getQuantity() + 1);
                                        isInCart = true;
                                    } else if (product.isManagingStock() && product.isInStock()) {
                                        // Example: with managed stock 3 and cart quantity 3, the
                                        // limit toast shows the 3 and the method returns without
                                        // writing the cart.
                                        if (cart.getQuantity() < StockCount) {
                                            cart.setQuantity(cart.getQuantity() + 1);
                                            isInCart = true;
                                        } else {
                                            String toast = Act_Pfav.this.getResources().getString(R.string.product_alert_count);
                                            ToastHelper.makeToast(Act_Pfav.this.getBaseContext(), String.format("%s", toast.replaceAll("#", String.valueOf(StockCount))), ToastHelper.LENGTH_SHORT).show2();
                                            return;
                                        }
                                    }
                                }

                            }

                            // A product not yet in the cart is added with quantity 1 and saved to
                            // ProductStore, so onPlusClicked can later reload its stock by pid.
                            if (!isInCart) {
                                if (!product.isManagingStock() && product.isInStock()) {
                                    cartItems.add(new CartItem(newItem.getProductId(), newItem.getQuantity() + 1, newItem.getPrice(), newItem.getVariationId(), product.getTitle()));
                                    ProductStore prodSt = new ProductStore(Act_Pfav.this.getBaseContext());
                                    prodSt.open();
                                    prodSt.saveProduct(product);
                                    prodSt.close();
                                } else if (product.isManagingStock() && product.isInStock()) {
                                    // With managed stock, a count of 0 (including a missing
                                    // quantity that was left at 0) blocks the first add, and the
                                    // toast reports 0.
                                    if (0 < StockCount) {
                                        cartItems.add(new CartItem(newItem.getProductId(), newItem.getQuantity() + 1, newItem.getPrice(), newItem.getVariationId(), product.getTitle()));
                                        ProductStore prodSt = new ProductStore(Act_Pfav.this.getBaseContext());
                                        prodSt.open();
                                        prodSt.saveProduct(product);
                                        prodSt.close();

                                    } else {
                                        String toast = Act_Pfav.this.getResources().getString(R.string.product_alert_count);
                                        ToastHelper.makeToast(Act_Pfav.this.getBaseContext(), String.format("%s", toast.replaceAll("#", String.valueOf(0))), ToastHelper.LENGTH_SHORT).show2();
                                        return;
                                    }
                                }
                            }
                            // The full cart, including any new entry, is serialized and replaces
                            // the stored preference string.
                            JSONArray js = new JSONArray();
                            for (CartItem c : cartItems) {
                                js.put(c.toJson());
                            }
                            Act_Pfav.this.settings.putString2("pref_jsonbuy", js.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The row is refreshed even when parsing threw, so it is redrawn from
                        // whatever the cart preference now holds.
                        productAdapter2.notifyItemChanged(position);
                    }
                }
            });
            productList.setAdapter(adp);

        }
    }

    /**
     * Binds the list and action-bar views, sets up the grid, and applies typefaces and
     * preference-driven colors. It must run before anything else touches these fields.
     */
    private void initViews() {
        this.textTypeface = AppPreferences.getAppTypeface(getBaseContext());
        // The icon TextViews show their glyphs through this asset font, so their text is icon
        // characters rather than words.
        this.iconTypeface = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");

        productList = (RecyclerView) findViewById(R.id.act_pfav_lstview);
        // Adds spacing of 4 on each side of every cell.
        productList.addItemDecoration(new SpacingDecoration(4, 4, 4, 4));

        gridLayoutManager = new GridLayoutManager(this, getSpanCount());
        productList.setLayoutManager(gridLayoutManager);

        barBackText = (TextView) findViewById(R.id.bar_txt_back);
        favText = (TextView) findViewById(R.id.bar_txt_fav);
        alarmText = (TextView) findViewById(R.id.act_pfav_txtalarm);

        barBackText.setTypeface(textTypeface);
        favText.setTypeface(textTypeface);
        alarmText.setTypeface(textTypeface);

        backLayout = (LinearLayout) findViewById(R.id.bar_rl_back);

        backIcon = (TextView) findViewById(R.id.bar_img_back);
        backIcon.setTypeface(iconTypeface);

        favIcon = (TextView) findViewById(R.id.bar_img_fav);
        favIcon.setTypeface(iconTypeface);

        // The back text, back icon, favorites text and favorites icon all use the same action-bar
        // text color preference, white by default.
        barBackText.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        backIcon.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));

        favText.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        favIcon.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        ((RelativeLayout) findViewById(R.id.bar)).setBackgroundColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_BG", "f5363e")));
    }

    private void setupListeners() {
        // The touch listener is added only for cell type 1. It reads the favorites field at click
        // time, so a position maps into the list from the most recent loadFavorites.
        if (jsonSettings.getIntSetting("DEFAULT_PRODUCT_CELL", 1) == 1)
            productList.addOnItemTouchListener(new ObjectListTouchListener(Act_Pfav.this, new ObjectListTouchListener.OnObjectClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Intent i;
                    i = new Intent(Act_Pfav.this, Act_Pview.class);
                    // Only the product id is sent, as a string with call code 3, so the product
                    // screen has to resolve the product itself.
                    i.putExtra(Act_Pview.EXTRA_ID, String.valueOf(favorites.get(position).getId()));
                    i.putExtra(Act_Pview.EXTRA_CALL, 3);
                    Act_Pfav.this.startActivity(i);
                }

                @Override
                public void onItemWithListClick(View view, int position, List<Product> lst) {

                }
            }));
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Returns 2 columns except on LARGE screens, which get 3. SMALL, NORMAL, XLARGE and undefined
     * sizes all keep the default 2.
     */
    public int getSpanCount() {
        int spanCount = 2; // 2 columns

        // The mask isolates the screen-size bits of screenLayout from the other layout flags
        // packed into the same int.
        switch (this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:

                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:

                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                spanCount = 3;
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                break;
            default:
                break;
        }

        return spanCount;
    }

    TextView barBackText, backIcon, alarmText, favText, favIcon;
    RecyclerView productList;
    LinearLayout backLayout;

    Typeface textTypeface, iconTypeface;
    Context context;
    AppPreferences settings;
    AppSettings jsonSettings;
    LocaleHelper appHelper;
    List<Product> favorites = new ArrayList<>();

    /**
     * Holds one adapter per visible attribute of the most recently opened sheet. It is static, so
     * it is shared by every instance of this activity, and areOptionsSelected reads it through the
     * class.
     */
    public static List<VariationAdapter> variationAdapters;

    /**
     * The variation that matched the latest option choice. It is reset to null each time a sheet
     * opens, and the add button refuses to proceed while it is null.
     */
    ProductVariation selectedItem = null;

    /**
     * The variations of the product whose sheet is open. Each option click scans this list for a
     * match.
     */
    public List<ProductVariation> variants = new ArrayList<>();

    /**
     * Receives the result of each option click in the sheet and updates the sheet's price and add
     * button through the priceText and addBuyLayout fields.
     */
    Act_Plist.ProductStateListener plistListener = new Act_Plist.ProductStateListener() {

        @Override
        public void onProductFound(ProductVariation variation) {
            Log.i("Place", "OndoExsit");
            // A match becomes the selection. The price is shown with the unit suffix from
            // DEFAULT_UNIT_APP, and the add button is enabled again.
            selectedItem = variation;
            priceText.setText(String.format("%s%s", String.valueOf(variation.getPrice()), settings.getString3(
                    "DEFAULT_UNIT_APP",
                    " تومان")));
            addBuyLayout.setEnabled(true);
        }

        @Override
        public void onProductNotFound() {
            Log.i("Place", "OndoNotExsit");
            priceText.setText(getResources().getString(R.string.product_notexist));
            // When no variation fits the chosen options, the price area shows the not-available
            // text and the add button is disabled. selectedItem keeps its previous value.
            addBuyLayout.setEnabled(false);
        }
    };

    /**
     * Returns the isInStock argument whichever way isManagingStock is set. The stock-count limit
     * is checked separately by each caller.
     */
    public Boolean isInStock(Boolean isInStock, Boolean isManagingStock) {
        if (!isManagingStock) {
            if (!isInStock) {
                return false;
            }
            return true;
        } else {
            if (!isInStock) {
                return false;
            } else {
                return true;
            }
        }
    }

    /*
    Product Varidation variable
     */
    private void showVariationSheet(final Product product, final ProductAdapter2 productAdapter2, final int position) {
        // The selection is cleared so that a variation chosen in an earlier sheet cannot be added
        // from this one.
        selectedItem = null;
        List<ProductAttribute> attrs = product.toJsonArray(product.attributes);
        try {
            // Variations are parsed with the product passed in as their parent, and they replace
            // the variants list used by the option clicks.
            variants = ProductVariation.fromJsonArray(context, product.getVariations().toString(), product);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The sheet is tinted with the same status bar color preference used in onCreate.
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(Act_Pfav.this, com.rey.material.R.style.Material_App_BottomSheetDialog, Color.parseColor("#" + settings.getString3("COLOR_GENERAL_STATUSBAR_BG", "f53600")));
        LayoutInflater factory = LayoutInflater.from(context);
        View sheetView = factory.inflate(R.layout.view_dialog_sheet, null);
        // title
        TextView title = (TextView) sheetView.findViewById(R.id.dialog_sheet_txtproduct);
        title.setTypeface(textTypeface);
        title.setText(product.getTitle());
        // priceText and addBuyLayout are stored in fields, not locals, because plistListener
        // updates them from option clicks.
        priceText = (TextView) sheetView.findViewById(R.id.dialog_sheet_txt_price);
        priceText.setTypeface(textTypeface);
        addBuyIcon = (TextView) sheetView.findViewById(R.id.dialog_sheet_img_addbuy);
        addBuyIcon.setTypeface(iconTypeface);
        addBuyLayout = (RelativeLayout) sheetView.findViewById(R.id.dialog_sheet_addbuy);

        ((RelativeLayout) sheetView.findViewById(R.id.dialog_sheet_spector_buy)).setBackgroundColor(Color.parseColor("#" + settings.getString3("COLOR_ADDCARD_TEXT", "ffffff")));
        priceText.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_ADDCARD_TEXT", "ffffff")));

        addBuyLayout.setBackgroundColor(Color.parseColor("#" + settings.getString3("COLOR_ADDCARD_BG", "1aac1a")));


        // themed window background for the sheet
        com.rey.material.util.ViewUtil.setBackground(sheetView, new com.rey.material.drawable.ThemeDrawable(R.array.bg_window));
        LinearLayout ln = (LinearLayout) sheetView.findViewById(R.id.dialog_sheet_ln);

        addBuyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding needs a matched variation, and no adapter may still hold the slug "-2".
                // Either failure shows the select-attribute toast and leaves the sheet open.
                if (Act_Pfav.this.selectedItem != null) {

                    for (VariationAdapter va : variationAdapters) {
                        if (va.selectedSlug.equals("-2")) {
                            ToastHelper.makeToast(Act_Pfav.this, Act_Pfav.this.getResources().getString(R.string.basket_no_select_atribute), ToastHelper.LENGTH_SHORT).show2();
                            return;
                        }
                    }

                    int StockCount = 0;
                    // Same guard as in onBasketClicked: an empty or "null" quantity leaves
                    // StockCount at 0 instead of being parsed.
                    if (!Act_Pfav.this.selectedItem.getStockQuantity().trim().equals(null) && !Act_Pfav.this.selectedItem.getStockQuantity().trim().equals("") && !Act_Pfav.this.selectedItem.getStockQuantity().trim().equals("null")) {
                        StockCount = Integer.parseInt(Act_Pfav.this.selectedItem.getStockQuantity());
                    }

                    Boolean isInStock = Act_Pfav.this.selectedItem.isInStock(), isManagingStock = Act_Pfav.this.selectedItem.isManagingStock();

                    if (!isInStock(isInStock, isManagingStock)) {
                        ToastHelper.makeToast(context, Act_Pfav.this.getResources().getString(R.string.product_enoughexist), ToastHelper.LENGTH_SHORT).show2();
                        return;
                    }


                    List<CartItem> cartItems = null;
                    try {
                        cartItems = ResponseParser.parseStats(settings.getString3("pref_jsonbuy", "null"));

                        // Unlike simple products, the entry carries the variation's price and the
                        // variation's id as a string, so each variation gets its own cart line.
                        CartItem newItem = new CartItem(product.getId(), 0, Double.valueOf(selectedItem.getPrice()), String.valueOf(selectedItem.getId()), product.getTitle());

                        if (Act_Pfav.this.selectedItem.isPurchaseable()) {


                            Boolean isInCart = false;
                            for (CartItem cart : cartItems) {

                                // Both product id and variation id must match. Two variations of
                                // one product therefore never merge into one entry.
                                if (cart.getProductId() == product.getId() && cart.getVariationId().equals(String.valueOf(Act_Pfav.this.selectedItem.getId()))) {
                                    if (!isManagingStock && isInStock) {
                                        cart.setQuantity(cart.getQuantity() + 1);
                                        isInCart = true;
                                    } else if (isManagingStock && isInStock) {
                                        if (cart.getQuantity() < StockCount) {
                                            cart.setQuantity(cart.getQuantity() + 1);
                                            isInCart = true;
                                        } else {
                                            String toast = Act_Pfav.this.getResources().getString(R.string.product_alert_count);
                                            ToastHelper.makeToast(context, String.format("%s", toast.replaceAll("#", String.valueOf(StockCount))), ToastHelper.LENGTH_SHORT).show2();

                                            return;
                                        }
                                    }
                                }

                            }


                            if (!isInCart) {
                                // && binds tighter than ||, so this reads as (unmanaged and in
                                // stock) or (managed, in stock and StockCount > 0). For example,
                                // managed stock with a count of 0 falls to the toast.
                                if (!isManagingStock && isInStock || isManagingStock && isInStock && StockCount > 0) {
                                    cartItems.add(new CartItem(newItem.getProductId(), newItem.getQuantity() + 1, newItem.getPrice(), newItem.getVariationId(), product.getTitle()));
                                    ProductStore productStore = new ProductStore(context);
                                    productStore.open();
                                    productStore.saveProduct(product);
                                    productStore.close();

                                } else {
                                    ToastHelper.makeToast(context, Act_Pfav.this.getResources().getString(R.string.product_enoughexist), ToastHelper.LENGTH_SHORT).show2();
                                    return;
                                }
                            }
                        } else {
                            ToastHelper.makeToast(context, Act_Pfav.this.getResources().getString(R.string.product_purchaseable), ToastHelper.LENGTH_SHORT).show2();
                            return;
                        }

                        JSONArray js = new JSONArray();
                        for (CartItem c : cartItems) {
                            js.put(c.toJson());
                        }
                        settings.putString2("pref_jsonbuy", js.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The sheet is dismissed and the row refreshed only after a successful add
                    // path; every early return above keeps the sheet open.
                    mBottomSheetDialog.dismiss();
                    productAdapter2.notifyItemChanged(position);
                } else {
                    ToastHelper.makeToast(Act_Pfav.this, getResources().getString(R.string.basket_no_select_atribute), ToastHelper.LENGTH_SHORT).show2();
                }
            }
        });


        // A new list replaces the static one before the loop fills it, so adapters from an earlier
        // sheet are no longer checked.
        variationAdapters = new ArrayList<>();

        // Lock the button until a visible attribute is found

        addBuyLayout.setEnabled(false);
        for (final ProductAttribute attr : attrs) {
            // Only attributes whose visible flag is 1 get a grid and an adapter, so
            // areOptionsSelected matches variations against the visible attributes' selections
            // only.
            if (attr.getVisible() == 1) {
                // A visible attribute unlocks the button
                addBuyLayout.setEnabled(true);

                final View view = getLayoutInflater().inflate(R.layout.view_child_sheet, null);
                TextView child_txt = (TextView) view.findViewById(R.id.view_child_sheet_txt);
                child_txt.setTypeface(textTypeface);
                child_txt.setText(attr.getName());
                // This local manager shadows the activity's field and gives each option grid 2
                // fixed columns.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
                RecyclerView rec = (RecyclerView) view.findViewById(R.id.view_child_sheet_reclist);
                rec.setLayoutManager(gridLayoutManager);
                // Nested scrolling is turned off so the option grids scroll with the sheet instead
                // of on their own.
                rec.setNestedScrollingEnabled(false);
                final VariationAdapter adp = new VariationAdapter(this, R.layout.cell_adp_variation, attr.getOptions());
                rec.setAdapter(adp);
                variationAdapters.add(adp);
                rec.addOnItemTouchListener(new StringListTouchListener(Act_Pfav.this, new StringListTouchListener.OnStringClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {

                    }

                    @Override
                    public void onItemWithListClick(View view, int position, List<String> lst, VariationAdapter adp) {
                        try {
                            // The clicked option is stored as JSON text, and its "slug" becomes
                            // the selection for this attribute's adapter.
                            adp.selectedSlug = new JSONObject(lst.get(position)).getString("slug");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Boolean isFoundOne = false;
                        // Every variation is tested, and each match calls onProductFound. With
                        // several matches, the last one in variants order ends up as selectedItem
                        // and sets the shown price.
                        for (ProductVariation var : variants) {
                            if (areOptionsSelected(var.getAttributes())) {
                                isFoundOne = true;
                                plistListener.onProductFound(var);
                            }
                        }
                        if (!isFoundOne) {
                            plistListener.onProductNotFound();
                        }
                        // The adapter is redrawn so the newly selected option shows as selected.
                        adp.notifyDataSetChanged();
                    }
                }, attr.getOptions(), adp));
                ln.addView(view);
            }
        }

        mBottomSheetDialog.contentView(sheetView).show();
    }

    /**
     * Passes when every entry of a variation's attribute array has an "option" that equals,
     * trimmed and case-insensitively, the selectedSlug of any adapter, or is empty. Example:
     * options "red" and "" with slugs "RED" and "l" give true. It returns false at the first entry
     * with no match; an empty array gives true.
     */
    Boolean areOptionsSelected(JSONArray attr) {
        Boolean isImplementBefore = false;
        try {
            for (int z = 0; z < attr.length(); z++) {
                for (VariationAdapter adp : Act_Pfav.variationAdapters) {
                    // Any adapter may satisfy an entry, because adapters are not tied to attribute
                    // names. An empty option acts as a wildcard that any selection satisfies.
                    if (attr.getJSONObject(z).getString("option").trim().toUpperCase().equals(adp.selectedSlug.trim().toUpperCase()) || attr.getJSONObject(z).getString("option").trim().equals("")) {
                        isImplementBefore = true;
                    }
                }
                if (!isImplementBefore) {
                    return false;
                }
                // The flag is reset for each entry, so a match found for one entry cannot carry
                // over to the next.
                isImplementBefore = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return true;
    }

    /**
     * These views belong to the most recently opened sheet. They stay null until
     * showVariationSheet first runs, and plistListener only uses them after that.
     */
    TextView priceText, addBuyIcon;
    RelativeLayout addBuyLayout;
}
