/*
 * Fills RecyclerView product cells with a title, store name, prices and image. The constructor
 * puts the context, typeface, preferences and locale helper into static fields. The static view
 * holder reads those fields while it styles each inflated cell, so holders work only after an
 * adapter has been built. bindProduct chooses the price texts by product type (simple, or variable
 * with variations parsed from JSON) and then loads the image. It then overrides the price area for
 * out-of-stock, empty-price and call-for-price products, in that order, so the last case that
 * matches wins. formatPriceString turns a raw price string into a comma-grouped number followed by
 * a unit taken from preferences.
 */
package com.mivanix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.Api.BaseApplication;
import com.mivanix.aftab8.R;
import com.valreria.setting.coustom.DrawableUtils;
import com.valreria.setting.coustom.LocaleHelper;
import com.valreria.setting.config.AppSettings;
import com.valreria.setting.config.FeatureFlags;
import com.valreria.setting.model.Product;
import com.valreria.setting.model.ProductVariation;
import com.valreria.setting.pref.AppPreferences;
import com.squareup.picasso.Picasso;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

public class ProductAdapter extends RecyclerView.Adapter {

    /**
     * Shared by every adapter instance and read by the holders; each new adapter overwrites it,
     * ending with the localized context.
     */
    static Context context;

    static Typeface typeface;

    static AppPreferences appPreferences;

    static LocaleHelper directionHelper;

    public static int LAYOUT_SIMPLE = 1;

    public static int LAYOUT_DETAIL = 2;

    public static int LAYOUT_COMPACT = 3;

    private List<Product> products;

    /**
     * Layout inflated for every cell; the view type passed to onCreateViewHolder is ignored.
     */
    int layoutResId;

    /**
     * Parsed from the JSON string stored under pref_jsonsetting. Supplies the default image URL,
     * the call-for-price marker and the unavailable-product colour.
     */
    AppSettings jsonSettings;

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup view, int type) {
        return createProductHolder(view, type);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindProduct((ProductViewHolder) holder, position);
    }

    public ProductAdapter(Context context, int resId, List<Product> List) {
        this.products = List;
        this.context = context;
        this.layoutResId = resId;
        typeface = AppPreferences.getAppTypeface(context);
        appPreferences = new AppPreferences(context);
        directionHelper = new LocaleHelper(context);
        this.context = directionHelper.createLocalizedContext();
        jsonSettings = new AppSettings(appPreferences.getString3("pref_jsonsetting", ""));
    }

    public ProductViewHolder createProductHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).
                inflate(layoutResId,
                        parent, false);
        return new ProductViewHolder(view);
    }

    public static class ProductViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;


        TextView regularText, saleText, storeText;

        LinearLayout dividerLayout;

        RelativeLayout rootLayout;

        ImageView imageView;

        /**
         * Colours are stored as hex digits without '#', so '#' is prepended before parsing. The
         * store line is shown only when the FeatureFlags parsed from
         * BaseApplication.moduleJsonString return true from getDokan.
         */
        ProductViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.cell_list_product_txt_name);
            nameText.setTypeface(typeface);
            nameText.setTextDirection(directionHelper.getTextDirection());
            storeText = (TextView) view.findViewById(R.id.cell_list_product_txt_store);
            storeText.setTypeface(typeface);
            storeText.setTextDirection(directionHelper.getTextDirection());
            if (new FeatureFlags(BaseApplication.moduleJsonString).getDokan())
                storeText.setVisibility(View.VISIBLE);
            else storeText.setVisibility(View.GONE);
            saleText = (TextView) view.findViewById(R.id.cell_list_product_txt_sale);
            saleText.setTypeface(typeface);
            saleText.setTextDirection(directionHelper.getTextDirection());
            regularText = (TextView) view.findViewById(R.id.cell_list_product_txt_regular);
            regularText.setTypeface(typeface);
            regularText.setTextDirection(directionHelper.getTextDirection());
            rootLayout = (RelativeLayout) view.findViewById(R.id.cell_list_product_rlmain);
            dividerLayout=(LinearLayout)view.findViewById(R.id.spector);
            imageView = (ImageView) view.findViewById(R.id.cell_list_product_img_product);
            nameText.setTextColor(Color.parseColor("#"+ appPreferences.getString3("COLOR_PRODUCTCELL_TITLE_TEXT", "000000")));
            storeText.setTextColor(Color.parseColor("#"+ appPreferences.getString3("COLOR_PRODUCTCELL_TITLE_TEXT", "000000")));
            // The first colour passed is the background colour as an int minus 10. For example,
            // ffffff parses to 0xFFFFFFFF and is passed as 0xFFFFFFF5.
            rootLayout.setBackgroundDrawable(DrawableUtils.createRoundedDrawable(2, 1, (Color.parseColor("#" + appPreferences.getString3("COLOR_PRODUCTCELL_BG", "ffffff")) - 10), Color.parseColor("#" + appPreferences.getString3("COLOR_PRODUCTCELL_BG", "ffffff"))));
            // The colour string is the R.string.opacity_cell_product_divider resource followed by
            // the stored hex digits, so that resource must supply whatever prefix Color.parseColor
            // needs.
            dividerLayout.setBackgroundColor(Color.parseColor(context.getResources().getString(R.string.opacity_cell_product_divider) + appPreferences.getString3("COLOR_LIST_PRICE_DEVIDER_BG", "cfcdcd")));
        }

    }

    /**
     * Holders are recycled, so colours, paint flags and visibility are reset first. regularText
     * copies saleText's flags, which nothing in this code strikes through, so any earlier
     * strike-through is cleared.
     */
    public void bindProduct(ProductViewHolder holder, final int position) {

        holder.saleText.setTextColor(Color.parseColor("#" + appPreferences.getString3("COLOR_PRODUCTCELL_PRICE_TEXT", "1aac1a")));
        holder.regularText.setTextColor(Color.parseColor("#" + appPreferences.getString3("COLOR_PRODUCTCELL_PRICE_TEXT", "1aac1a")));
        holder.regularText.setPaintFlags(holder.saleText.getPaintFlags());
        holder.saleText.setVisibility(View.VISIBLE);
        holder.regularText.setVisibility(View.VISIBLE);
        holder.nameText.setText(products.get(position).getTitle());
        holder.storeText.setText(products.get(position).getStore());
        String strSalePrice = products.get(position).getSalePrice();
        String sRegularPrice = products.get(position).getRegularPrice();
        holder.saleText.setText(formatPriceString(strSalePrice, context));
        holder.regularText.setText(formatPriceString(sRegularPrice, context));
        // Simple product on sale: the regular price is struck through in the off-price colour
        // beside the sale price. If it is not on sale, only the regular price stays visible.
        if (products.get(position).getType().trim().equals(Product.typeSimple)) {
            if (products.get(position).isOnSale()) {
                holder.regularText.setTextColor(Color.parseColor("#" + appPreferences.getString3("COLOR_PRODUCTCELL_OFFPRICE_TEXT", "ff0000")));
                holder.regularText.setPaintFlags(holder.saleText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                holder.saleText.setVisibility(View.GONE);
            }

        } else if (products.get(position).getType().trim().equals(Product.typeVariable)) {
          // Variable product: the variations are parsed from the product's JSON, and the loop
          // stops at the first one on sale.
          try{
              List<ProductVariation> list = ProductVariation.fromJsonArray(context, products.get(position).getVariations().toString(), products.get(position));
              Iterator<ProductVariation> iterator = list.iterator();
              boolean check = false;
              while (iterator.hasNext()) {
                  ProductVariation n = iterator.next();
                  if (n.isOnSale()) {
                      check = n.isOnSale();
                      break;
                  }
              }
              if (!check) {
                  // No variation on sale: show the lowest to highest price range
                  List<Double> price = new ArrayList<Double>();
                  // Variation prices that fail to parse as doubles are skipped. If none parse, the
                  // product-level prices set earlier remain.
                  for (ProductVariation n : list) {
                      try {
                          price.add(Double.valueOf(n.getPrice()));
                      } catch (Exception e) {

                      }
                  }
                  Collections.sort(price);
                  if (price.size() > 0) {
                      // After sorting, a list whose first and last entries are equal means one
                      // price, shown alone. Otherwise, for prices 120, 80 and 100 sorted to [80,
                      // 100, 120], regularText shows 80 plus the separator and saleText shows 120.
                      if (price.get(0).equals(price.get(price.size() - 1))) {
                          holder.regularText.setText(formatPriceString(String.valueOf(price.get(0)),context));
                          holder.saleText.setVisibility(View.GONE);
                      } else {
                          holder.regularText.setText(formatPriceString(String.valueOf(price.get(0)),context)+" تا ");
                          holder.saleText.setText(formatPriceString(String.valueOf(price.get(price.size() - 1)),context));
                      }

                  }

              } else {
                  // Show the prices of the first variation that is on sale
                  for (ProductVariation n : list) {
                      if (n.isOnSale()) {
                          strSalePrice=n.getSalePrice();
                          sRegularPrice=n.getRegularPrice();
                          break;
                      }
                  }
                  // Uses the sale and regular prices of the first on-sale variation, with the same
                  // strike-through styling as a simple product on sale.
                  holder.regularText.setTextColor(Color.parseColor("#" + appPreferences.getString3("COLOR_PRODUCTCELL_OFFPRICE_TEXT", "ff0000")));
                  holder.regularText.setPaintFlags(holder.saleText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                  holder.saleText.setText(formatPriceString(strSalePrice, context));
                  holder.regularText.setText(formatPriceString(sRegularPrice, context));
              }
          }catch (JSONException e)
          {
              // On a JSON parse failure the product-level prices bound above stay on screen.
              e.printStackTrace();
          }
        }


        holder.imageView.setVisibility(View.VISIBLE);
        // The image is loaded at 300 px wide; a height of 0 keeps the aspect ratio. If loading the
        // featured image throws, the default image URL from settings is tried. If that also
        // throws, the image is made INVISIBLE, which keeps its space in the layout.
        try {
            Picasso.with(context).
                    load(Product.encodeUrl(products.get(position).getFeaturedSrc())).resize(300, 0).into(
                    holder.imageView);

        } catch (Exception ex) {
            try {
                Picasso.with(context).
                        load(jsonSettings.getStringSetting("default_product_images", "")).resize(300, 0).into(
                        holder.imageView);

            } catch (Exception eee) {
                holder.imageView.setVisibility(View.INVISIBLE);
            }
        }



        // Out of stock: the price area is replaced with the unavailable text in the unavailable
        // colour. The later checks can still replace it.
        if (!products.get(position).isInStock()) {
            holder.saleText.setText(context.getResources().getString(R.string.product_notexist));
            holder.saleText.setTextColor(jsonSettings.getColorSetting("UNAVAILABLE_PRODUCT_COLOR", "000000"));
            holder.regularText.setVisibility(View.GONE);
            holder.saleText.setVisibility(View.VISIBLE);
        }
        // Configured marker value; a product whose price equals it shows the call text instead of
        // a price.
        String sChaptcha = jsonSettings.getStringSetting("calltoprice_price", "");
        String sMainPrice = products.get(position).getPrice();
        // An empty price or the literal text "null" is shown as a catalog item.
        if (sMainPrice.trim().equals("") || sMainPrice.trim().equals("null")) {

            holder.saleText.setText(context.getResources().getString(R.string.product_catalog));
            holder.saleText.setTextColor(jsonSettings.getColorSetting("UNAVAILABLE_PRODUCT_COLOR", "000000"));
            holder.regularText.setVisibility(View.GONE);
            holder.saleText.setVisibility(View.VISIBLE);
        }
        // Checked last, so the call text wins over both the out-of-stock and catalog texts.
        if (sChaptcha.equals(sMainPrice.trim())) {
            holder.saleText.setText(context.getResources().getString(R.string.product_call));
            holder.saleText.setTextColor(jsonSettings.getColorSetting("UNAVAILABLE_PRODUCT_COLOR", "000000"));
            holder.regularText.setVisibility(View.GONE);
            holder.saleText.setVisibility(View.VISIBLE);
        }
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
     * Formats with US grouping, e.g. 1234567.0 gives "1,234,567", then adds a space and the
     * DEFAULT_UNIT_APP preference. The default unit itself begins with a space.
     */
    public static String formatPrice(Double aDouble, Context ctx){
        AppPreferences preferences = new AppPreferences(ctx);
        return String.format("%s %s",
                NumberFormat.getNumberInstance(Locale.US).format(aDouble),
                preferences.getString3("DEFAULT_UNIT_APP"," تومان"));
    }

    /**
     * Comma-groups a long the same way, without a unit.
     */
    public static String formatNumber(Long aDouble){
        return NumberFormat.getNumberInstance(Locale.US).format(aDouble);
    }

    /**
     * Empty or "null" gives an empty string, and "0" after trimming gives the free-product text.
     * Anything else is parsed as a double, so "25000" becomes "25,000" followed by the unit.
     */
    public static String formatPriceString(String value, Context ctx){
        AppPreferences preferences = new AppPreferences(ctx);
        String sResult = "";
        if (value.trim().equals("") || value.equals("null") || value.equals(null)) {
            sResult = "";
        } else if (value.trim().equals("0")){
            sResult = ((Context)ctx).getResources().getString(R.string.Product_free);
        } else {
            // A value that cannot be parsed keeps 0.0 and prints as "0" with the unit. "0.0" also
            // takes this path, because only the exact trimmed "0" maps to the free text.
            Double Price = 0.0;
            try {
                Price = Double.valueOf(value);
            } catch (Exception ww) {

            }

            sResult = String.format("%s %s",
                    NumberFormat.getNumberInstance(Locale.US).format(Price),
                    preferences.getString3("DEFAULT_UNIT_APP"," تومان"));


        }
        return sResult;
    }
}
