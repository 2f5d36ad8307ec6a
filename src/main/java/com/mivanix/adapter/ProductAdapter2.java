/*
 * Binds a product list into RecyclerView cells that show title, store, prices and image, plus
 * either an add-to-basket button or plus/minus controls with the quantity already in the cart. The
 * constructor fills static fonts, preferences, locale helper, localized context and JSON settings
 * that the holder constructor and the bind code read, so it must run before any holder is created.
 * bindProduct resets each recycled cell and picks the price display by product type, sale state,
 * stock and call-to-price. It then stores the product in view tags and wires the clicks. Clicks go
 * to a ProductActionListener, after a shop-time check when that feature is on.
 */
package com.mivanix.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.Api.BaseApplication;
import com.mivanix.aftab8.R;
import com.valreria.module_shoptime.ShopTimeChecker;
import com.valreria.setting.api.ResponseParser;
import com.valreria.setting.config.AppSettings;
import com.valreria.setting.config.FeatureFlags;
import com.valreria.setting.coustom.DrawableUtils;
import com.valreria.setting.coustom.LocaleHelper;
import com.valreria.setting.coustom.ToastHelper;
import com.valreria.setting.model.CartItem;
import com.valreria.setting.model.Product;
import com.valreria.setting.model.ProductVariation;
import com.valreria.setting.pref.AppPreferences;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

public class ProductAdapter2 extends RecyclerView.Adapter<ProductAdapter2.ProductViewHolder> {
    /**
     * Kept by reference; getItemCount and binding read it directly.
     */
    private List<Product> products;
    int layoutRes;
    /**
     * Static and written by every constructor call, so the last adapter constructed sets the
     * fonts, preferences, locale helper, context and settings for all holders of this class.
     */
    static Typeface primaryFont, iconFont;
    static AppPreferences settings;
    static LocaleHelper viewSettings;
    static Context appContext;
    static AppSettings jsonSettings;
    /**
     * Receives every cell action; handlers call it without a null check, so it must be set before
     * a cell is clicked.
     */
    public ProductActionListener listener;

    public ProductAdapter2(Context appContext, int layoutRes, List<Product> products, ProductActionListener productActionListener) {
        this.products = products;
        this.appContext = appContext;
        primaryFont = AppPreferences.getAppTypeface(appContext);
        // Icon font from assets, used only by the plus and minus glyph buttons.
        iconFont = Typeface.createFromAsset(appContext.getAssets(), "font/fontawesome-webfont.ttf");
        settings = new AppPreferences(appContext);
        this.layoutRes = layoutRes;
        listener = productActionListener;
        viewSettings = new LocaleHelper(appContext);
        // appContext is replaced by the context from createLocalizedContext, so inflation, string
        // lookups, toasts and the dial intent in this class use that context rather than the one
        // passed in.
        this.appContext = viewSettings.createLocalizedContext();
        // Colour and string settings come from the "pref_jsonsetting" preference; each
        // getColorSetting call supplies its own hex fallback, such as "1aac1a".
        jsonSettings = new AppSettings(settings.getString3("pref_jsonsetting", ""));
    }

    /**
     * Holds one product cell; its constructor applies fonts, text direction and fixed colours
     * once, leaving per-product content and state to bindProduct.
     */
    public static class ProductViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView saleText;
        TextView regularPriceText;
        TextView storeText;
        Button basketButton;
        RelativeLayout mainLayout;
        RelativeLayout plusLayout;
        TextView plusButton;
        TextView minusButton;
        TextView countText;
        ImageView productImage;
        LinearLayout dividerView;

        ProductViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.cell_list_product_txt_name);
            nameText.setTypeface(primaryFont);
            nameText.setTextDirection(viewSettings.getTextDirection());
            saleText = view.findViewById(R.id.cell_list_product_txt_sale);
            saleText.setTypeface(primaryFont);
            saleText.setTextDirection(viewSettings.getTextDirection());
            regularPriceText = view.findViewById(R.id.cell_list_product_txt_regular);
            regularPriceText.setTypeface(primaryFont);
            regularPriceText.setTextDirection(viewSettings.getTextDirection());
            storeText = view.findViewById(R.id.cell_list_product_txt_store);
            storeText.setTypeface(primaryFont);
            storeText.setTextDirection(viewSettings.getTextDirection());
            // FeatureFlags is rebuilt from the module JSON for each new holder; the store line is
            // shown only when getDokan returns true.
            FeatureFlags featureFlags=new FeatureFlags(BaseApplication.moduleJsonString);
            if(featureFlags.getDokan()){
                storeText.setVisibility(View.VISIBLE);
            }
            else{
                storeText.setVisibility(View.GONE);
            }
            mainLayout = view.findViewById(R.id.cell_list_product_rlmain);
            plusLayout = view.findViewById(R.id.cell_list_product_rl_addplus);
            basketButton = view.findViewById(R.id.cell_list_product_btn_addbasket);
            basketButton.setTypeface(primaryFont);
            // Basket and quantity controls take colours from the JSON settings, while title and
            // background colours below come from plain preferences.
            basketButton.setBackgroundColor(jsonSettings.getColorSetting("BG_BTN_BASKET_CELL","1aac1a"));
            basketButton.setTextColor(jsonSettings.getColorSetting("TXT_BTN_BASKET_CELL","ffffff"));
            plusButton = view.findViewById(R.id.cell_list_product_btn_plus);
            plusButton.setTypeface(iconFont);
            plusButton.setTextColor(jsonSettings.getColorSetting("TXT_INCREASE_CELL","ffffff"));
            plusButton.setBackgroundColor(jsonSettings.getColorSetting("BG_BTN_INCREASE_CELL","f5363e"));
            plusButton.setText(appContext.getResources().getString(R.string.material_pluse));
            minusButton = view.findViewById(R.id.cell_list_product_btn_mines);
            minusButton.setTypeface(iconFont);
            minusButton.setTextColor(jsonSettings.getColorSetting("TXT_INCREASE_CELL","ffffff"));
            minusButton.setBackgroundColor(jsonSettings.getColorSetting("BG_BTN_INCREASE_CELL","f5363e"));
            minusButton.setText(appContext.getResources().getString(R.string.material_minus));
            countText = view.findViewById(R.id.cell_list_product_txtcount);
            countText.setTypeface(primaryFont);
            countText.setTextColor(jsonSettings.getColorSetting("TXT_INCREASE_CELL","ffffff"));
            countText.setBackgroundColor(jsonSettings.getColorSetting("BG_BTN_INCREASE_CELL","f5363e"));
            dividerView = view.findViewById(R.id.spector);
            productImage = view.findViewById(R.id.cell_list_product_img_product);
            nameText.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_PRODUCTCELL_TITLE_TEXT", "000000")));
            storeText.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_PRODUCTCELL_TITLE_TEXT", "000000")));
            // Subtracting 10 from the parsed ARGB int gives a slightly darker border: for "ffffff"
            // the fill is 0xFFFFFFFF and the border 0xFFFFFFF5. If the blue byte is below 10, the
            // subtraction borrows from green.
            mainLayout.setBackgroundDrawable(DrawableUtils.createRoundedDrawable(2, 1, Color.parseColor("#" + settings.getString3("COLOR_PRODUCTCELL_BG", "ffffff")) - 10, Color.parseColor("#" + settings.getString3("COLOR_PRODUCTCELL_BG", "ffffff"))));
            // A prefix from a string resource is joined in front of the stored hex; the result
            // must still be a string Color.parseColor accepts, otherwise it throws.
            dividerView.setBackgroundColor(Color.parseColor(appContext.getResources().getString(R.string.opacity_cell_product_divider) + settings.getString3("COLOR_LIST_PRICE_DEVIDER_BG", "cfcdcd")));
        }
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int i) {
        bindProduct(holder, i);
    }

    public ProductViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(appContext).inflate(layoutRes, parent, false);
        return new ProductViewHolder(itemView);
    }

    /**
     * Fills the cell for position i. Holders are recycled, so every colour, paint flag and
     * visibility that a branch below changes is reset first. Later blocks override earlier ones:
     * the type branch sets prices, then the out-of-stock, empty-price and call-to-price checks
     * replace them in that order.
     */
    public void bindProduct(ProductViewHolder holder, final int i) {

        holder.saleText.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_PRODUCTCELL_PRICE_TEXT", "1aac1a")));
        holder.regularPriceText.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_PRODUCTCELL_PRICE_TEXT", "1aac1a")));
        // Copying saleText's paint flags clears any strike-through left on regularPriceText by a
        // product bound earlier.
        holder.regularPriceText.setPaintFlags(holder.saleText.getPaintFlags());
        holder.storeText.setText(products.get(i).getStore());
        holder.saleText.setVisibility(View.VISIBLE);
        holder.regularPriceText.setVisibility(View.VISIBLE);
        // The quantity comes from the stored cart JSON, which is read and parsed again on every
        // bind.
        int boughtCount = getBoughtCount(products.get(i).getId());
        // Variable products keep the basket button even when in the cart; other products with a
        // count above zero swap it for the plus/minus block showing the count, with a border in
        // the increase-button colour.
        if (boughtCount > 0 && !products.get(i).getType().trim().equals(Product.typeVariable)) {
            holder.basketButton.setVisibility(View.GONE);
            holder.plusLayout.setVisibility(View.VISIBLE);
            holder.countText.setText(String.valueOf(boughtCount));
            holder.mainLayout.setBackgroundDrawable(DrawableUtils.createRoundedDrawable(2, 2, jsonSettings.getColorSetting("BG_BTN_INCREASE_CELL","f5363e"), Color.parseColor("#" + settings.getString3("COLOR_PRODUCTCELL_BG", "ffffff"))));
        } else {
            holder.basketButton.setVisibility(View.VISIBLE);
            holder.plusLayout.setVisibility(View.GONE);
            holder.mainLayout.setBackgroundDrawable(DrawableUtils.createRoundedDrawable(2, 1, Color.parseColor("#" + settings.getString3("COLOR_PRODUCTCELL_BG", "ffffff")) - 10, Color.parseColor("#" + settings.getString3("COLOR_PRODUCTCELL_BG", "ffffff"))));
        }
        holder.nameText.setText(products.get(i).getTitle());
        // These product-level prices are shown for every type unless the variable branch replaces
        // them with variation prices.
        String price = products.get(i).getSalePrice(),regularPrice=products.get(i).getRegularPrice();
        holder.saleText.setText(ProductAdapter.formatPriceString(price, appContext));
        holder.regularPriceText.setText(ProductAdapter.formatPriceString(regularPrice, appContext));
        // A simple product on sale shows the sale price and the struck-through regular price in
        // the off-price colour; otherwise only the regular price stays visible.
        if (products.get(i).getType().trim().equals(Product.typeSimple)) {
            holder.basketButton.setText(R.string.product_add_basket);
            if (products.get(i).isOnSale()) {
                holder.regularPriceText.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_PRODUCTCELL_OFFPRICE_TEXT", "ff0000")));
                holder.regularPriceText.setPaintFlags(holder.saleText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                holder.saleText.setVisibility(View.GONE);
            }
        } else if (products.get(i).getType().trim().equals(Product.typeVariable)) {
            holder.basketButton.setText(R.string.product_add_basket_varible);

            try {
                // Variations are parsed from the product's JSON array; a JSONException skips the
                // rest of this branch and leaves the product-level prices set above.
                List<ProductVariation> variationList = ProductVariation.fromJsonArray(appContext, products.get(i).getVariations().toString(), products.get(i));
                boolean IsOnSale = false;
                // Finds whether any variation is on sale; the first one found decides which branch
                // runs below.
                for (ProductVariation productVariation : variationList) {
                    if (productVariation.isOnSale()) {
                        IsOnSale = productVariation.isOnSale();
                        break;
                    }
                }
                if (!IsOnSale) {
                    List<Double> dlist = new ArrayList<>();

                    // Prices that fail to parse as doubles are skipped, so the range covers only
                    // numeric prices; if none parse, the product-level prices remain.
                    for (ProductVariation productVariation : variationList) {
                        try {
                            dlist.add(Double.valueOf(productVariation.getPrice()));
                        } catch (Exception ex) {
                        }
                    }

                    Collections.sort(dlist);
                    if (dlist.size() > 0) {
                        // Example: prices "120", "80" and "150" sort to [80.0, 120.0, 150.0], so
                        // the regular field shows 80.0 followed by a separator and the sale field
                        // shows 150.0. When lowest and highest are equal, one price is shown and
                        // the sale field is hidden. String.valueOf hands formatPriceString the
                        // text "80.0".
                        if (dlist.get(0).equals(dlist.get(dlist.size() - 1))) {
                            holder.regularPriceText.setText(ProductAdapter.formatPriceString(String.valueOf(dlist.get(0)), appContext));
                            holder.saleText.setVisibility(View.GONE);
                        } else {
                            holder.regularPriceText.setText(ProductAdapter.formatPriceString(String.valueOf(dlist.get(0)), appContext) + " تا ");
                            holder.saleText.setText(ProductAdapter.formatPriceString(String.valueOf(dlist.get(dlist.size() - 1)), appContext));
                        }
                    }

                } else {
                    // Shows the sale and regular price of the first on-sale variation, not a
                    // range.
                    for (ProductVariation productVariation : variationList) {
                        if (productVariation.isOnSale()) {
                            price = productVariation.getSalePrice();
                            regularPrice = productVariation.getRegularPrice();
                            break;
                        }
                    }
                    holder.regularPriceText.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_PRODUCTCELL_OFFPRICE_TEXT", "ff0000")));
                    holder.regularPriceText.setPaintFlags(holder.saleText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.saleText.setText(ProductAdapter.formatPriceString(price,appContext));
                    holder.regularPriceText.setText(ProductAdapter.formatPriceString(regularPrice,appContext));
                }


            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        // Reset to VISIBLE because the fallback below may have made a recycled cell's image
        // invisible.
        holder.productImage.setVisibility(View.VISIBLE);
        try {
            // Width is fixed at 300 pixels and height 0, which Picasso treats as keeping the
            // aspect ratio. If building the request throws, the default image from settings is
            // tried; if that throws too, the image is hidden but keeps its space.
            Picasso.with(appContext).load(Product.encodeUrl(products.get(i).getFeaturedSrc())).resize(300, 0).into(holder.productImage);
        } catch (Exception ex) {
            try {
                Picasso.with(appContext).load(jsonSettings.getStringSetting("default_product_images", "")).resize(300, 0).into(holder.productImage);
            } catch (Exception e) {
                holder.productImage.setVisibility(View.INVISIBLE);
            }
        }
        // Out-of-stock text replaces whatever price the type branch set, in the unavailable
        // colour, with the regular price hidden.
        if (!products.get(i).isInStock()) {
            holder.saleText.setText(appContext.getResources().getString(R.string.product_notexist));
            holder.saleText.setTextColor(jsonSettings.getColorSetting("UNAVAILABLE_PRODUCT_COLOR", "000000"));
            holder.regularPriceText.setVisibility(View.GONE);
            holder.saleText.setVisibility(View.VISIBLE);
        }
        // An empty or "null" price hides both price fields and labels the button with the catalog
        // string; a price equal to the call-to-price setting is handled next.
        String callToPrice = jsonSettings.getStringSetting("calltoprice_price", ""), productPrice = products.get(i).getPrice();
        if (productPrice.trim().equals("") || productPrice.trim().equals("null")) {
            holder.regularPriceText.setVisibility(View.GONE);
            holder.saleText.setVisibility(View.GONE);
            holder.basketButton.setText(appContext.getResources().getString(R.string.product_catalog));
        }
        // Runs last, so a call-to-price match overrides both the out-of-stock text and the hidden
        // prices of the empty-price case.
        if (callToPrice.equals(productPrice.trim())) {
            holder.saleText.setText(appContext.getResources().getString(R.string.product_call));
            holder.saleText.setTextColor(jsonSettings.getColorSetting("UNAVAILABLE_PRODUCT_COLOR", "000000"));
            holder.regularPriceText.setVisibility(View.GONE);
            holder.saleText.setVisibility(View.VISIBLE);
            holder.basketButton.setText(appContext.getResources().getString(R.string.product_btn_call));
        }
        // The product goes into view tags, so handlers read the product from the clicked view;
        // plus and minus reach it through the count view, which is their own tag.
        holder.countText.setTag(products.get(i));
        holder.plusButton.setTag(holder.countText);
        holder.minusButton.setTag(holder.countText);
        holder.basketButton.setTag(products.get(i));
        holder.mainLayout.setTag(products.get(i));
        // With the shop-time feature on and the checker refusing the product, a toast is shown and
        // the listener is not called. Products sold individually only get a toast; others go to
        // onPlusClicked with the count view.
        holder.plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TextView countText = (TextView) v.getTag();
                Product product = (Product) countText.getTag();
                FeatureFlags featureFlags=new FeatureFlags(BaseApplication.moduleJsonString);
                if (featureFlags.getShopTime()) {
                    ShopTimeChecker shopTimeChecker = new ShopTimeChecker(appContext);
                    if (!shopTimeChecker.isAllowed(product)) {
                        Log.i("Place", "this is not time for shopping");
                        ToastHelper.makeToast(appContext, appContext.getResources().getString(R.string.sale_schedule), ToastHelper.LENGTH_LONG).show2();
                        return;
                    } else {
                        Log.i("Place", "this is ok time for shopping");
                    }
                }


                if (product.isSoldIndividually()) {
                    ToastHelper.makeToast(appContext, appContext.getString(R.string.product_sold_indi), ToastHelper.LENGTH_SHORT).show2();
                } else {
                    listener.onPlusClicked(product, countText);
                }
            }
        });
        // Same shop-time gate as plus; onMinusClicked then gets this adapter and the position i
        // captured when the cell was bound.
        holder.minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView countText = (TextView) v.getTag();
                Product product = (Product) countText.getTag();
                FeatureFlags featureFlags=new FeatureFlags(BaseApplication.moduleJsonString);
                if (featureFlags.getShopTime()) {
                    ShopTimeChecker shopTimeChecker = new ShopTimeChecker(appContext);
                    if (!shopTimeChecker.isAllowed(product)) {
                        Log.i("Place", "this is not time for shopping");
                        ToastHelper.makeToast(appContext, appContext.getResources().getString(R.string.sale_schedule), ToastHelper.LENGTH_LONG).show2();
                        return;
                    } else {
                        Log.i("Place", "this is ok time for shopping");
                    }
                }
                listener.onMinusClicked(product, countText, ProductAdapter2.this, i);
            }
        });
        holder.basketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Product product=(Product)v.getTag();
                // The setting is read again and compared with the untrimmed price of the tagged
                // product.
                String callToPrice = jsonSettings.getStringSetting("calltoprice_price", "");
                if(callToPrice.equals(product.getPrice())){
                    // Builds a tel URI from the configured number for the dialer;
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a non-Activity context.
                    String uri = String.format("tel: %s",jsonSettings.getStringSetting("calltoprice_tell", ""));
                    Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
                    phoneIntent.setData(Uri.parse(uri));
                    phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // resolveActivity returns null when no app handles ACTION_DIAL, so a toast is
                    // shown instead of starting an activity that would throw.
                    if (phoneIntent.resolveActivity(appContext.getPackageManager()) != null) {
                        appContext.startActivity(phoneIntent);
                    } else {// if no app is found to handle dial Intent
                        ToastHelper.makeToast(appContext,appContext.getResources().getString(R.string.unsuport_intent_dial_phone),ToastHelper.LENGTH_SHORT).show2();
                    }
                }
                else{
                    FeatureFlags featureFlags=new FeatureFlags(BaseApplication.moduleJsonString);
                    if (featureFlags.getShopTime()) {
                        ShopTimeChecker shopTimeChecker = new ShopTimeChecker(appContext);
                        if (!shopTimeChecker.isAllowed(product)) {
                            Log.i("Place", "this is not time for shopping");
                            ToastHelper.makeToast(appContext, appContext.getResources().getString(R.string.sale_schedule), ToastHelper.LENGTH_LONG).show2();
                            return;
                        } else {
                            Log.i("Place", "this is ok time for shopping");
                        }
                    }
                    // Passes this adapter and the position captured at bind time.
                    listener.onBasketClicked(product, ProductAdapter2.this, i);
                }
            }
        });

        // Tapping the cell background reports the tagged product with no shop-time check.
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Product product = (Product) v.getTag();
                listener.onProductClicked(product);

            }
        });
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Returns the quantity of the last cart entry whose product id matches, or 0 if none matches
     * or the JSON fails to parse. Example: entries (id 5, qty 2), (7, 1), (5, 3) give 3 for id 5.
     * It reads through the static settings, so an adapter must have been constructed first.
     */
    public static int getBoughtCount(int productID) {
        int count = 0;
        try {
            List<CartItem> listItem = ResponseParser.parseStats(settings.getString3("pref_jsonbuy", "null"));
            for (CartItem cartItem : listItem) {
                count = cartItem.getProductId() == productID ? cartItem.getQuantity() : count;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Same scan as getBoughtCount, but returns the last matching CartItem or null. It builds its
     * own preferences from the given context, so it needs no adapter, and it lets JSONException
     * reach the caller.
     */
    public static CartItem findBuyItem(int productId, Context context) throws JSONException {
        AppPreferences settings = new AppPreferences(context);

        CartItem cartItem = null;
        List<CartItem> listItem = ResponseParser.parseStats(settings.getString3("pref_jsonbuy", "null"));
        for (CartItem item : listItem) {
            cartItem = item.getProductId() == productId ? item : cartItem;
        }
        return cartItem;
    }
    /**
     * Callbacks for cell actions; minus and basket also receive the adapter and the bind-time
     * position.
     */
    public interface ProductActionListener {
        void onProductClicked(Product product);
        void onPlusClicked(Product product, TextView v);
        void onMinusClicked(Product product, TextView v, ProductAdapter2 adapter, int position);
        void onBasketClicked(Product product, ProductAdapter2 adapter, int position);
    }
}
