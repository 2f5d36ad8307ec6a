package com.mivanix.WCommerce_T2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.mivanix.Api.BaseApplication;
import com.mivanix.WCommerce.Act_Basket;
import com.mivanix.WCommerce.Act_EditCustomer;
import com.mivanix.WCommerce.Act_LoginCustomer;
import com.mivanix.WCommerce.Act_Orderdetail;
import com.mivanix.WCommerce.Act_Orders;
import com.mivanix.WCommerce.Act_Pcat;
import com.mivanix.WCommerce.Act_Pfav;
import com.mivanix.WCommerce.Act_Plist;
import com.mivanix.WCommerce.Act_Psearch;
import com.mivanix.WCommerce.Act_Pview;
import com.mivanix.WCommerce.Act_RegisterCustomer;
import com.mivanix.aftab8.R;
import com.mivanix.blog.ActBlog;
import com.mivanix.adapter.ProductAdapter2;
import com.mivanix.adapter.VariationAdapter;
import com.mivanix.fragment.ForgetPasswordDialog;
import com.mivanix.fragment.SortDialogFragment;
import com.mivanix.fab_pro.FloatingActionMenu;
import com.mivanix.indicator.CirclePageIndicator;
import com.mivanix.listener.StringListTouchListener;
import com.mivanix.module_wallet.Act_Charg;
import com.valreria.customcategory.Act.Act_CustomCat;
import com.valreria.module_submitorder.Act_CoustomEdit;
import com.valreria.module_submitorder.Act_CoustomRegister;
import com.valreria.setting.config.FeatureFlags;
import com.valreria.setting.coustom.BottomSheetDialog;
import com.valreria.setting.coustom.CircularTextView;
import com.valreria.setting.coustom.ShareHelper;
import com.valreria.setting.coustom.ToastHelper;
import com.valreria.setting.coustom.invite.InviterInfo;
import com.valreria.setting.model.Product;
import com.valreria.setting.model.ProductAttribute;
import com.valreria.setting.model.ProductVariation;
import com.valreria.setting.model.CartItem;
import com.valreria.setting.model.MenuItem3;
import com.valreria.setting.model.ProductCell;
import com.valreria.setting.model.ProductStore;
import com.valreria.setting.api.ResponseParser;
import com.valreria.setting.pref.AppPreferences;
import com.rey.material.widget.ProgressView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Act_Main2 extends android.support.v7.app.c {
    Context                              context;
    //load order katalog
    Typeface                             iconTypeface;
    Typeface                             typeface;
    FeatureFlags appConfig;
    AppPreferences                       prefs;
    public int                           pageNumber        = 1;
    public String                        orderQuery        = "orderby=date&order=DESC";
    List <Product>                       productItems      = new ArrayList <>();

    //adapter and layout
    RecyclerView                         recyclerView;
    ProductAdapter2                      basketAdapter;
    DrawerLayout                         drawerLayout;
    RelativeLayout                       actionBarLayout;
    RelativeLayout                       headerLayout2;
    TextView                             leftPointIcon;
    TextView                             headerTitle;
    TextView                             titleText;
    TextView                             subtitleText;
    TextView                             labelText;
    LinearLayout                         containerLayout;
    PopupWindow                          popupWindow;
    PopupWindow                          secondPopupWindow;

    //progress bar of resfresh
    ProgressView                         progressView;

    CircularTextView cartBadge;

    //slider components
    List<ProductCell> sliderItems;
    ViewPager bannerPager;
    CirclePageIndicator pageIndicator;
    int currentPage = 0;
    Timer autoSlideTimer;
    private FloatingActionMenu fabMenu;


    //share aplication
    void shareApp() {
        // Shares this app's own installed APK file, found at its source path.
        String path = getApplicationContext().getApplicationInfo().sourceDir;
        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.setType("*/*");
        // Limited to the Bluetooth package, so the chooser offers only that target when it exists.
        intent.setPackage("com.android.bluetooth");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        startActivity(Intent.createChooser(intent, "Share app"));
    }

    private void hideFab() {
        // View.animate() needs API 12 or higher, so older versions skip the animation.
        if (Build.VERSION.SDK_INT < 12) {
            return;
        }
        // This duration is replaced by the 200 ms set below.
        fabMenu.animate().setDuration(500);
        // Slides the menu down by its own height to move it off screen.
        fabMenu.animate()
                .translationY(fabMenu.getHeight())
                .setInterpolator(new AccelerateInterpolator(1F))
                .setDuration(200);
    }

    private void showFab() {
        if (Build.VERSION.SDK_INT < 12) {
            return;
        }
        fabMenu.animate()
                .translationY(0)
                .setInterpolator(new DecelerateInterpolator(1.0F))
                .setDuration(200);
    }

    /*sort for product*/
    private void showSearchDialog() {
        SortDialogFragment dialogFragment = new SortDialogFragment(new SortDialogFragment.SortListener() {
            @Override
            public void onSortSelected(String selectedOption) {
                // A new sort restarts from page 1 with an empty list so pages from the old order
                // are not mixed in.
                orderQuery = selectedOption;
                pageNumber = 1;
                productItems.removeAll(productItems);
                basketAdapter.c();
                progressView.a();
                loadNextPage();
            }

            @Override
            public void onCancel() {

            }
        },orderQuery);

        dialogFragment.show(getSupportFragmentManager(), null);

    }

    /////////////method for slide///////////////////////////////////////////////////////////////////////////////
    public void startAutoSlide(int period) {
        // Cancel any earlier timer first so restarting never leaves two timers advancing the same
        // pager.
        if (autoSlideTimer != null) {
            autoSlideTimer.cancel();
        }
        autoSlideTimer = new Timer();
        final long DELAY = 0;
        // Period arrives in seconds and Timer wants milliseconds, e.g. 5 becomes 5000; the product
        // is int math, so very large values overflow before widening to long.
        final long PERIOD = period * 1000;
        autoSlideTimer.schedule(new SliderTask(), DELAY, PERIOD);
    }
    class SliderTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Pages run 0..size; once currentPage passes size it resets to 0 on one tick
                    // without moving the pager, so that tick shows no slide change before the loop
                    // restarts.
                    if (currentPage > sliderItems.size()) {
                        currentPage = 0;
                    } else {
                        // Post-increment shows the current index, then advances it, so the first
                        // tick after start shows page 0.
                        bannerPager.setCurrentItem(currentPage++);
                    }
                }
            });
        }
    }
    public void startCountdown(long totalMillis, Long currentMillis, View seprator1, View seprator2, TextView timHour, TextView timMin, TextView timSec) {
        Timer timer = new Timer();
        long delay = 0;
        long intervalPeriod = 1 * 1000;
        // Both times arrive in seconds and are scaled to milliseconds here, e.g. total 3600 and
        // current 60 give 3,600,000 and 60,000.
        CountdownTask task = new CountdownTask(totalMillis * 1000, currentMillis * 1000, seprator1, seprator2, timer, timHour, timMin, timSec);
        timer.schedule(task, delay, intervalPeriod);
    }
    class CountdownTask extends TimerTask {
        Long totalMillis, tim1;
        TextView    txtMinutes,
                txtHours,
                txtSeconds;
        Timer timer;
        View seprator1, seprator2;

        public CountdownTask(Long totalmillisecond, Long time1, View seprator1, View seprator2, Timer tim, TextView timHour, TextView timMin, TextView timSec) {
            this.seprator1 = seprator1;
            this.seprator2 = seprator2;
            this.timer = tim;
            this.txtHours = timHour;
            this.txtMinutes = timMin;
            this.txtSeconds = timSec;
            this.totalMillis = totalmillisecond;
            this.tim1 = time1;
        }
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Remaining time is computed before tim1 advances, so the first tick shows the
                    // full gap and each later tick one second less.
                    long timeRemaining = totalMillis - tim1;
                    tim1 += 1000;
                    // The timer stops and the separators go, but the labels below are still set
                    // this tick; a gap that is already negative shows negative numbers once.
                    if (timeRemaining <= 0) {
                        // Countdown finished: stop the timer and remove the views
                        timer.cancel();
                        containerLayout.removeView(seprator1);
                        containerLayout.removeView(seprator2);
                    }
                    // Splits the remainder into clock parts: 3,723,000 ms gives 1 hour, 2 minutes,
                    // 3 seconds. Hours are not capped at 24.
                    int hours  = (int) TimeUnit.MILLISECONDS.toHours(timeRemaining);int minutes = (int) (TimeUnit.MILLISECONDS.toMinutes(timeRemaining) -
                            TimeUnit.HOURS.toMinutes((TimeUnit.MILLISECONDS.toHours(timeRemaining))));int     seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(timeRemaining) -
                            TimeUnit.MINUTES.toSeconds((TimeUnit.MILLISECONDS.toMinutes(timeRemaining))));
                    txtHours.setText(String.valueOf(hours));
                    txtMinutes.setText(String.valueOf(minutes));
                    txtSeconds.setText(String.valueOf(seconds));
                }
            });
        }
    }


    /*remove the matching item (same product and variation) from the stored cart*/
    public static void removeFromBasket(Context c, CartItem cartItem) {
        AppPreferences _prefs = new AppPreferences(c);
        try {
            // The cart lives as one JSON string under "pref_jsonbuy"; "null" is the default and
            // the value onDestroy writes to mean an empty cart.
            List <CartItem> cartItems = ResponseParser.parseStats(_prefs.getString3("pref_jsonbuy", "null"));
            for (CartItem _cartItem : cartItems) {
                // Matching uses product id and trimmed variation id; when several stored entries
                // match, the last one wins.
                if (_cartItem.getProductId() == cartItem.getProductId() && _cartItem.getVariationId().trim().equals(cartItem.getVariationId().trim())) {
                    cartItem = _cartItem;
                }
            }
            // Only the stored instance, found above, can be removed this way; if nothing matched,
            // the passed item is used as is and the list usually stays unchanged.
            cartItems.remove(cartItem);
            JSONArray jsonArray = new JSONArray();
            for (CartItem cartItem2 : cartItems) {
                jsonArray.put(cartItem2.toJson());
            }
            // The whole cart is written back, so every caller must read, change and write in one
            // pass or lose edits.
            _prefs.putString2("pref_jsonbuy", jsonArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    //for make sure About variable array and refresh view
    interface ProductActionListener {
        void onRefresh();

        void onItemAction(ProductVariation v);
    }

    public List<ProductVariation> locationList = new ArrayList<>();
    ProductVariation selectedLocation = null;

    /**
     * True when every option of a variation either has an empty value, which matches any choice,
     * or equals, ignoring case and spaces, the slug picked in some attribute adapter.
     */
    Boolean allOptionsValid(JSONArray options) {
        try {
            Boolean result = false;
            for (int i = 0; i < options.length(); i++) {
                for (VariationAdapter variationAdapter : variationAdapters) {
                    // A match against any adapter counts, not only the adapter for the same
                    // attribute.
                    if (options.getJSONObject(i).getString("option").trim().toUpperCase().equals(variationAdapter.selectedSlug.trim().toUpperCase()) || (options.getJSONObject(i).getString("option").trim().equals(""))) {
                        result = true;
                    }
                }
                if (result) {
                } else {
                    return false;
                }
                // Reset for the next option so each one must find its own match.
                result = false;

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    TextView locationText;
    TextView locationLabel;

    public static List <VariationAdapter> variationAdapters;

    /**
     * The second argument does not change the result; this always returns the value of product.
     */
    public Boolean mergeFlags(Boolean product, Boolean productVariation) {
        return productVariation ? product ? true : false : product ? true : false;
    }

    /**
     * Builds a bottom sheet with one option grid per variation attribute; adding to the cart needs
     * a resolved variation and a chosen option for every attribute.
     */
    private void showVariationSheet(Product product, ProductAdapter2 adp, int position) {
        // Cleared so a variation picked for an earlier product cannot be added for this one.
        selectedLocation = null;
        List<ProductAttribute> productAttributes = product.toJsonArray(product.attributes);
        try {
            locationList = ProductVariation.fromJsonArray(context, product.getVariations().toString(), product);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //bottom sheet
        final BottomSheetDialog sheetDialog = new BottomSheetDialog(this, com.rey.material.R.style.Material_App_BottomSheetDialog, Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_STATUSBAR_BG", "f53600")));

        View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_sheet, null);
        TextView txtShop = (TextView) view.findViewById(R.id.dialog_sheet_txtproduct);
        txtShop.setTypeface(typeface);
        txtShop.setText(product.getTitle());

        locationText = (TextView) view.findViewById(R.id.dialog_sheet_txt_price);
        locationText.setTypeface(typeface);

        locationLabel = (TextView) view.findViewById(R.id.dialog_sheet_img_addbuy);
        locationLabel.setTypeface(iconTypeface);
        btnAddBuy = (RelativeLayout) view.findViewById(R.id.dialog_sheet_addbuy);
        //spector
        RelativeLayout spector = (RelativeLayout) view.findViewById(R.id.dialog_sheet_spector_buy);
        spector.setBackgroundColor(Color.parseColor("#" + prefs.getString3("COLOR_ADDCARD_TEXT", "ffffff")));
        locationText.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_ADDCARD_TEXT", "ffffff")));
        btnAddBuy.setBackgroundColor(Color.parseColor("#" + prefs.getString3("COLOR_ADDCARD_BG", "1aac1a")));

        com.rey.material.c.d.a(view, new com.rey.material.b.j(R.array.bg_window));

        final LinearLayout parentLayout = (LinearLayout) view.findViewById(R.id.dialog_sheet_ln);
        btnAddBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedLocation is set only through locationCallback when the chosen options
                // match a variation.
                if (selectedLocation == null) {
                    ToastHelper.makeToast(context, context.getResources().getString(R.string.basket_no_select_atribute), ToastHelper.LENGTH_SHORT).show2();
                } else {
                    for (VariationAdapter variationAdapters : variationAdapters) {
                        // "-2" marks an attribute with no option chosen yet
                        if (variationAdapters.selectedSlug.equals("-2")) {
                            ToastHelper.makeToast(context, context.getResources().getString(R.string.basket_no_select_atribute), ToastHelper.LENGTH_SHORT).show2();
                            return;
                        }
                    }
                    //stock quantity of the chosen variation
                    int stockCount=0;
                    // The stock string may be empty or the literal "null"; both count as 0. Any
                    // other non-numeric text throws NumberFormatException here.
                    if ((selectedLocation.getStockQuantity().trim().equals(null)) || (selectedLocation.getStockQuantity().trim().equals("")) || (selectedLocation.getStockQuantity().trim().equals("null")))
                        stockCount = 0;
                    else
                        stockCount= Integer.parseInt(selectedLocation.getStockQuantity());

                    Boolean isInStock = selectedLocation.isInStock();
                    Boolean isManageStock = selectedLocation.isManagingStock();

                    //chek for stock_enogh
                    if (!mergeFlags(selectedLocation.isInStock(), selectedLocation.isManagingStock()))
                    {
                        ToastHelper.makeToast(context,
                                context.getResources().getString(R.string.product_enoughexist), ToastHelper.LENGTH_SHORT).show2();
                        return;
                    }

                    try {
                        List<CartItem> cartItems = ResponseParser.parseStats(prefs.getString3("pref_jsonbuy", "null"));
                        boolean update = false;
                        // Template item with quantity 0; the new entry below is created with
                        // quantity 0 + 1 = 1.
                        CartItem cartItem = new CartItem(product.getId(), 0, selectedLocation.getPrice(), String.valueOf(selectedLocation.getId()), product.getTitle());
                        if (!selectedLocation.isPurchaseable()) {
                            ToastHelper.makeToast(context, context.getResources().getString(R.string.product_purchaseable), ToastHelper.LENGTH_SHORT).show2();
                            return;
                        }
                        //updatecart
                        for (CartItem _cartItem : cartItems) {
                            if ((_cartItem.getProductId() == (product.getId())) && _cartItem.getVariationId().equals(String.valueOf( selectedLocation.getId()))) {
                                // Stock not managed: each tap adds one with no upper limit.
                                if (!isManageStock && isInStock) {
                                    _cartItem.setQuantity(_cartItem.getQuantity() + 1);
                                    update = true;
                                } else if (isManageStock && isInStock) {
                                    // Managed stock caps the line at the stock count, e.g. stock 3
                                    // allows quantities 1, 2, 3 and refuses a fourth tap.
                                    if (_cartItem.getQuantity() >= stockCount) {
                                        String strMessge = context.getResources().getString(R.string.product_alert_count);
                                        // The "#" in the message text is replaced by the stock
                                        // count.
                                        strMessge = strMessge.replaceAll("#", String.valueOf(stockCount));
                                        ToastHelper.makeToast(context, String.format("%s", strMessge), ToastHelper.LENGTH_SHORT).show2();
                                        return;
                                    } else {
                                        _cartItem.setQuantity(_cartItem.getQuantity() + 1);
                                        update = true;
                                    }
                                }
                            }
                        }
                        if (!update) {
                            // A new line needs stock: in stock, plus at least 1 unit when stock is
                            // managed.
                            if (((isManageStock && isInStock && (stockCount >= 1))) || (!isManageStock && isInStock)) {
                                cartItems.add(new CartItem(cartItem.getProductId(),
                                        cartItem.getQuantity() + 1,
                                        cartItem.getPrice(),
                                        String.valueOf( selectedLocation.getId()),
                                        product.getTitle()));
                                //keep the product in the local store
                                ProductStore db = new ProductStore(context);
                                db.open();
                                db.saveProduct(product);
                                db.close();


                            } else {
                                ToastHelper.makeToast(context, context.getResources().getString(R.string.product_enoughexist), ToastHelper.LENGTH_SHORT).show2();
                                return;
                            }
                        }
                        JSONArray jsonArray = new JSONArray();
                        for (CartItem cartItems2 : cartItems) {
                            jsonArray.put(cartItems2.toJson());
                        }
                        prefs.putString2("pref_jsonbuy", jsonArray.toString());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached even after a JSONException, so the sheet closes and the badge
                    // refreshes with an unchanged cart.
                    sheetDialog.dismiss();
                    updateBuyCount();
                    // Only the tapped row is redrawn in the list adapter.
                    adp.c(position);
                }
            }
        });
        // Static and replaced per sheet; allOptionsValid and the add button read this list, so
        // only the most recent sheet's choices count.
        variationAdapters = new ArrayList <>();
        // The add button stays disabled unless at least one attribute is marked for variations
        // (flag 1).
        btnAddBuy.setEnabled(false);
        for (ProductAttribute attrs : productAttributes) {
            if (attrs.getVariationFlag() == 1) {
                btnAddBuy.setEnabled(true);
                View view1 = getLayoutInflater().inflate(R.layout.view_child_sheet, null);
                TextView txtPack = (TextView) view1.findViewById(R.id.view_child_sheet_txt);
                txtPack.setTypeface(typeface);
                txtPack.setText(attrs.getName());
                //add recyclerview

                RecyclerView.LayoutManager layoutManager2 = new GridLayoutManager(context, 2);
                RecyclerView reclist = (RecyclerView) view1.findViewById(R.id.view_child_sheet_reclist);
                reclist.setLayoutManager(layoutManager2);

                // Nested scrolling is turned off so the grid scrolls with the sheet rather than on
                // its own.
                reclist.setNestedScrollingEnabled(false);
                //adp
                VariationAdapter itemAdapter = new VariationAdapter(context, R.layout.cell_adp_variation, attrs.getOptions());

                reclist.setAdapter(itemAdapter);
                //adp add
                variationAdapters.add(itemAdapter);
                //AddItemTouchListener
                reclist.a(new StringListTouchListener(context, new StringListTouchListener.OnStringClickListener() {
                    @Override
                    public void onItemClick(View itemView, int itemPosition) {
                    }

                    @Override
                    public void onItemWithListClick(View view, int position, List <String> itemSelected, VariationAdapter variationAdapters) {
                        try {
                            JSONObject jsonObject = new JSONObject(itemSelected.get(position));
                            // The tapped option is stored as JSON text; its "slug" becomes this
                            // adapter's selection.
                            variationAdapters.selectedSlug = jsonObject.getString("slug");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        variationAdapters.c();
                        Boolean isExist = false;
                        // The first variation whose options all match is reported; with no match,
                        // the callback gets a refresh so no stale variation remains.
                        for (ProductVariation productVariation : locationList) {
                            if (allOptionsValid(productVariation.getAttributes())) {
                                isExist = true;
                                locationCallback.onItemAction(productVariation);
                                break;
                            }
                        }
                        if (!isExist) {
                            locationCallback.onRefresh();
                        }
                    }
                }, attrs.getOptions(), itemAdapter));
                parentLayout.addView(view1);
            }
        }
        sheetDialog.setContentView(view).show();
    }

    //Basket
    RelativeLayout btnAddBuy;

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onDestroy() {
        //onkey clear cartitem when is enable timer shop
        FeatureFlags appConfig=new FeatureFlags(BaseApplication.moduleJsonString);
        // With shop timer mode on, the stored cart is cleared whenever this activity is destroyed,
        // including on configuration changes.
        if (appConfig.getShopTime()==true){
            prefs.putString2("pref_jsonbuy", "null");
        }
        super.onDestroy();
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////////

    void handleMenuAction(MenuItem3 menuItem) {
        // Menu type codes pick the action: 10 categories, 3 URL, 5 sorted list, 1 product view, 4
        // orders, 6 basket, 7 search, 8 share app, 9 favourites, 2 category list, 11 blog, 12
        // login, 13 register, 14 profile edit, 15 order lookup, 16 dial, 18 wallet, 19 invite
        // share; any other code does nothing.
        if (menuItem.getType() == 10) {
            if (!appConfig.getCustomCat())
                startActivity(new Intent(context, Act_Pcat.class));
            else
                startActivity(new Intent(context, Act_CustomCat.class)
                        .putExtra(Act_CustomCat.extraClassName, Act_Plist.class.getName()));
        } else if (menuItem.getType() == 3) {
            openUrl(this, menuItem.getValue());
        } else if (menuItem.getType() == 5) {
            startActivity(new Intent(context, Act_Plist.class)
                    .putExtra(Act_Plist.EXTRA_CAT, Act_Plist.ALL_PRODUCT_TYPE)
                    .putExtra(Act_Plist.EXTRA_SORT_BY, menuItem.getValue())
            );
        } else if (menuItem.getType() == 1) {
            Intent intent = new Intent(context, Act_Pview.class);
            // The product id is passed as a string, whatever type getValue returns.
            intent.putExtra(Act_Pview.EXTRA_ID, String.valueOf(menuItem.getValue()));
            intent.putExtra(Act_Pview.EXTRA_CALL, 1);
            startActivity(intent);
        } else if (menuItem.getType() == 4) {
            startActivity(new Intent(context, Act_Orders.class));

        } else if (menuItem.getType() == 6) {
            startActivity(new Intent(context, Act_Basket.class));

        } else if (menuItem.getType() == 7) {
            startActivity(new Intent(context, Act_Psearch.class));

        } else if (menuItem.getType() == 8) {
            ////////////////////////////////////////////////////////////////////////////////////////
            shareApp();

        } else if (menuItem.getType() == 9) {
            startActivity(new Intent(context, Act_Pfav.class));

        } else if (menuItem.getType() == 2) {
            startActivity(new Intent(context, Act_Plist.class).putExtra(Act_Plist.EXTRA_CAT, menuItem.getValue()));

        }else if (menuItem.getType()==11){
            startActivity(new Intent(context, ActBlog.class).putExtra(ActBlog.EXTRA_TITLE_KEY,menuItem.getTitle()));

        }
        else if (menuItem.getType() == 12) {
            startActivity(new Intent(context, Act_LoginCustomer.class));

        } else if (menuItem.getType() == 13) {
            /////////////////////////////////////////////////////////////////////////
            FeatureFlags appConfig=new FeatureFlags(BaseApplication.moduleJsonString);
            if (appConfig.getProfRegister()==true){
                //new profecianol register
                startActivity(new Intent(context, Act_CoustomRegister.class));

            }else {
                //old register customer
                startActivity(new Intent(context, Act_RegisterCustomer.class));

            }

        } else if (menuItem.getType() == 14) {
             /////////////////////////////////////////////////////////////////////////
            if (prefs.getBoolean2("pref_islogin2", AppPreferences.FALSE_VALUE)) {
                FeatureFlags appConfig=new FeatureFlags(BaseApplication.moduleJsonString);
                if (appConfig.getProfRegister()==true){
                    //new profecianol register
                    startActivity(new Intent(context, Act_CoustomEdit.class));

                }else {
                    //old register customer
                    startActivity(new Intent(context, Act_EditCustomer.class));

                }

            } else {
                showLoginDialog();
            }
        }
        else if (menuItem.getType() == 15) {/////////handle check speical order
            // Dialog input is used as the order id for the order detail screen.
            ForgetPasswordDialog forgetPasswordDialog=new ForgetPasswordDialog(this, new ForgetPasswordDialog.ForgetPasswordListener() {

                @Override
                public void onSubmit(String id, ForgetPasswordDialog dialog) {
                    Intent intent = new Intent(context, Act_Orderdetail.class);
                    intent.putExtra(Act_Orderdetail.EXTRA_ORDER, id);
                    startActivity(intent);
                }
            });
            forgetPasswordDialog.show();
        }
        else if (menuItem.getType() == 16) {
            String phone=menuItem.getValue();
                String phoneNO = String.format("tel: %s", phone);
                Intent dial = new Intent(Intent.ACTION_DIAL);
                dial.setData(Uri.parse(phoneNO));
                // Dial only when some app handles ACTION_DIAL, or this would throw
                // ActivityNotFoundException.
                if (dial.resolveActivity(getPackageManager()) != null) {
                    startActivity(dial);
                } else {
                    ToastHelper.makeToast(context, context.getResources().getString(R.string.unsuport_intent_dial_phone), ToastHelper.LENGTH_SHORT).show2();
                }

        } else if (menuItem.getType() == 18) {
            /////////////////////////////////////////////////////////////////////////
            FeatureFlags appConfig=new FeatureFlags(BaseApplication.moduleJsonString);
            // With the wallet module off, the code returns before the login check.
            if (appConfig.getWallet()==false){
                //if disable wallet module
                ToastHelper.makeToast(context, context.getResources().getString(R.string.alert_dis_wallet_module),ToastHelper.LENGTH_SHORT).show2();
                return;
            }
            if (prefs.getBoolean2("pref_islogin2", AppPreferences.FALSE_VALUE)) {
                startActivity(new Intent(context, Act_Charg.class));
            } else {
                showLoginDialog();
            }
        } else if (menuItem.getType() == 19) {
            //////////////////module invit
            String value=menuItem.getValue();
            FeatureFlags appConfig=new FeatureFlags(BaseApplication.moduleJsonString);
            // "[my_invitecode]" is replaced by the stored code only for logged-in users with
            // invites on; otherwise it is removed from the shared text.
            if ((appConfig.getUserInvite()==true)&&(prefs.getBoolean2("pref_islogin2", false))){
                InviterInfo wysInfo=new InviterInfo();
                wysInfo=wysInfo.parse(prefs.getString3("pref_info_inviter", ""));
                value=menuItem.getValue().replace("[my_invitecode]",wysInfo.inviteCode);
            }else{
                value=menuItem.getValue().replace("[my_invitecode]","");
            }

            ShareHelper.share(this,"",value);
        }
    }

    public interface CartListener {
        void onCartChanged();
    }
}
