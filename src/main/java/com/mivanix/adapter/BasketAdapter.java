/*
 * Shows the shopping cart as a RecyclerView list, one row per CartItem, with the product title,
 * image, unit price, line total and a quantity field. Each bind looks the product up in
 * ProductStore by its id. The plus, minus and delete buttons and typing in the quantity field
 * change the CartItem in place, redraw the row's totals and call BasketListener.onChanged so the
 * owner can react, and delete also rewrites the saved cart under "pref_jsonbuy". Context, fonts
 * and settings are static fields set by the constructor and read by the view holders, so building
 * a new adapter replaces them for every instance. With a null listener the rows are read-only.
 */
package com.mivanix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.Api.BaseApplication;
import com.mivanix.aftab8.R;
import com.valreria.setting.config.AppSettings;
import com.valreria.setting.config.FeatureFlags;
import com.valreria.setting.coustom.DrawableUtils;
import com.valreria.setting.coustom.LocaleHelper;
import com.valreria.setting.coustom.ToastHelper;
import com.valreria.setting.font.FontHelper;
import com.valreria.setting.model.CartItem;
import com.valreria.setting.model.Product;
import com.valreria.setting.model.ProductAttribute;
import com.valreria.setting.model.ProductStore;
import com.valreria.setting.model.ProductVariation;
import com.valreria.setting.pref.AppPreferences;
import com.squareup.picasso.Picasso;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BasketAdapter extends RecyclerView.Adapter<BasketAdapter.BasketViewHolder> {

    /**
     * Kept by reference, so removals made by the delete handler also change the caller's list.
     */
    private List<CartItem> items;
    int layoutId;
    BasketListener listener;
    /**
     * Static and overwritten by each constructor call; BasketViewHolder reads these in its
     * constructor, so an adapter must be built before any of its holders are created.
     */
    static Context context;
    static Typeface typeface;
    static Typeface iconTypeface;
    static AppPreferences settings;
    static AppSettings appSettings;
    static LocaleHelper rtlHelper;

    /**
     * The JSON stored under pref_jsonsetting feeds AppSettings, which later supplies the fallback
     * product image.
     */
    public BasketAdapter(Context context, int layoutId, List<CartItem> items, BasketListener listener) {
        this.items = items;
        this.layoutId = layoutId;
        BasketAdapter.context = context;
        BasketAdapter.settings = new AppPreferences(context);
        BasketAdapter.typeface = AppPreferences.getAppTypeface(context);
        BasketAdapter.iconTypeface = FontHelper.getIconTypeface(context);
        BasketAdapter.rtlHelper = new LocaleHelper(context);
        BasketAdapter.appSettings = new AppSettings(settings.getString3("pref_jsonsetting", ""));
        this.listener = listener;
    }

    @Override
    public BasketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(context).inflate(layoutId, parent, false);
        BasketViewHolder holder = new BasketViewHolder(row);
        return holder;
    }

    @Override
    public void onBindViewHolder(BasketAdapter.BasketViewHolder holder, int position) {
        // Tags are set before any setText so that the click handlers and the row's QuantityWatcher
        // see the item being bound; the chain runs add/sub -> total price view -> count field ->
        // item, while the delete button points straight at the item.
        holder.deleteButton.setTag(items.get(position));
        holder.countEdit.setTag(items.get(position));
        holder.totalPrice.setTag(holder.countEdit);
        holder.addButton.setTag(holder.totalPrice);
        holder.subButton.setTag(holder.totalPrice);

        ProductStore store = new ProductStore(context);
        store.open();
        // Takes the first stored product whose pid matches; the cart item must refer to a stored
        // product, otherwise get(0) throws IndexOutOfBoundsException.
        Product product = store.getProducts("pid = " + items.get(position).getProductId()).get(0);
        store.close();

        // Only variable products show the attribute line, built from the chosen variation, e.g.
        // "Color : Red , Size : L".
        if (product.getType().equals(Product.typeVariable)) {
            holder.attributeLayout.setVisibility(View.VISIBLE);
            holder.attributeText.setText(BasketAdapter.buildAttributeText(context, product, items.get(position)));
        } else {
            holder.attributeLayout.setVisibility(View.GONE);
        }

        String titleTxt = String.format("%s", product.getTitle());
        // When the Dokan module flag is on, the seller's store name goes on its own line above the
        // title.
        if (new FeatureFlags(BaseApplication.moduleJsonString).getDokan()) {
            titleTxt = String.format("%s\n%s", product.getStore(), product.getTitle());
        }
        holder.titleText.setText(titleTxt);

        // Line total is unit price times quantity, e.g. 25000 x 3 = 75000, then formatted by
        // ProductAdapter.formatPrice.
        holder.totalPrice.setText(ProductAdapter.formatPrice(items.get(position).getPrice() * items.get(position).getQuantity(), context));
        holder.vahedValue.setText(ProductAdapter.formatPrice(items.get(position).getPrice(), context));
        // On a rebound row this setText fires the already attached QuantityWatcher, which reads
        // the number back into the newly tagged item and calls onChanged.
        holder.countEdit.setText(String.format("%s", items.get(position).getQuantity()));

        holder.productImage.setVisibility(View.VISIBLE);
        // If loading the featured image throws, the default image from settings is tried; if that
        // also throws, the view is made INVISIBLE so the row keeps its space. resize(300, 0)
        // scales to 300 px wide and keeps the aspect ratio.
        try {
            Picasso.with(context).load(Product.encodeUrl(product.getFeaturedSrc())).resize(300, 0).into(holder.productImage);
        } catch (Exception ex) {
            try {
                Picasso.with(context).load(appSettings.getStringSetting("default_product_images", "")).resize(300, 0).into(holder.productImage);
            } catch (Exception exx) {
                holder.productImage.setVisibility(View.INVISIBLE);
            }
        }

        // Without a listener the row is display-only: the buttons and delete area are hidden and
        // the count can't be edited.
        if (listener == null) {
            holder.addButton.setVisibility(View.GONE);
            holder.subButton.setVisibility(View.GONE);
            holder.deleteLayout.setVisibility(View.GONE);
            holder.countEdit.setEnabled(false);
        } else {
            setupListeners(holder);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Finds the row views and styles them once, when the holder is created, from the static fonts
     * and color preferences; colors are stored as six hex digits with no "#", which is added
     * before Color.parseColor, e.g. "f5363e".
     */
    public static class BasketViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView deleteButton;
        TextView priceText;
        EditText countEdit;
        TextView totalPrice;
        TextView vahedPrice;
        TextView vahedValue;
        ImageView productImage;
        TextView addButton;
        TextView subButton;
        LinearLayout mainLayout;
        RelativeLayout deleteLayout;
        RelativeLayout totalPriceLayout;
        RelativeLayout vahedLayout;

        TextView attributeText;
        LinearLayout attributeLayout;
        QuantityWatcher countWatcher;

        BasketViewHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.cell_buy_basket_txt_product);
            titleText.setTypeface(BasketAdapter.typeface);
            titleText.setTextColor(Color.parseColor("#" + BasketAdapter.settings.getString3("COLOR_BASKET_P_TITLE_TEXT", "000000")));
            deleteButton = (TextView) view.findViewById(R.id.cell_buy_basket_txt_del);
            deleteButton.setTypeface(BasketAdapter.typeface);
            deleteButton.setTextColor(Color.parseColor("#" + BasketAdapter.settings.getString3("COLOR_BASKET_DEL_TEXT", "f5363e")));
            deleteLayout = (RelativeLayout) view.findViewById(R.id.cell_buy_basket_rl_del);
            deleteLayout.setBackgroundColor(Color.parseColor("#" + BasketAdapter.settings.getString3("COLOR_BASKET_DEL_BG", "e7e7e7")));

            priceText = (TextView) view.findViewById(R.id.cell_buy_basket_txt_price);
            priceText.setTypeface(BasketAdapter.typeface);
            priceText.setTextColor(Color.parseColor("#" + BasketAdapter.settings.getString3("COLOR_BASKET_PRICEKOL_TEXT", "1aac1a")));

            totalPrice = (TextView) view.findViewById(R.id.cell_buy_basket_txt_valprice);
            totalPrice.setTypeface(BasketAdapter.typeface);
            totalPrice.setTextColor(Color.parseColor("#" + BasketAdapter.settings.getString3("COLOR_BASKET_PRICEKOL_TEXT", "1aac1a")));
            totalPriceLayout = (RelativeLayout) view.findViewById(R.id.cell_buy_basket_rl_valprice);
            totalPriceLayout.setBackgroundColor(Color.parseColor("#" + BasketAdapter.settings.getString3("COLOR_BASKET_PRICEKOL_BG", "e7e7e7")));

            vahedPrice = (TextView) view.findViewById(R.id.cell_buy_basket_txt_pricevahed);
            vahedPrice.setTypeface(BasketAdapter.typeface);
            vahedPrice.setTextColor(Color.parseColor("#" + BasketAdapter.settings.getString3("COLOR_BASKET_PRICEVAHED_TEXT", "1aac1a")));
            vahedValue = (TextView) view.findViewById(R.id.cell_buy_basket_txt_valpricevahed);
            vahedValue.setTypeface(BasketAdapter.typeface);
            vahedValue.setTextColor(Color.parseColor("#" + BasketAdapter.settings.getString3("COLOR_BASKET_PRICEVAHED_TEXT", "1aac1a")));
            vahedLayout = (RelativeLayout) view.findViewById(R.id.cell_buy_basket_rl_valpricevahed);
            vahedLayout.setBackgroundColor(Color.parseColor("#" + BasketAdapter.settings.getString3("COLOR_BASKET_PRICEVAHED_BG", "e7e7e7")));

            countEdit = (EditText) view.findViewById(R.id.cell_buy_basket_txt_count);
            countEdit.setTypeface(BasketAdapter.typeface);
            countEdit.setTextColor(Color.parseColor("#" + BasketAdapter.settings.getString3("COLOR_BASKET_COUNT_TEXT", "000000")));

            productImage = (ImageView) view.findViewById(R.id.cell_buy_basket_img_product);

            addButton = (TextView) view.findViewById(R.id.cell_buy_basket_img_arrow_point_add);
            addButton.setTypeface(iconTypeface);
            addButton.setText(context.getResources().getString(R.string.material_pluse));
            addButton.setTextColor(Color.parseColor("#" + BasketAdapter.settings.getString3("COLOR_BASKET_COUNT_TEXT", "000000")));
            subButton = (TextView) view.findViewById(R.id.cell_buy_basket_img_arrow_point_sub);
            subButton.setTypeface(iconTypeface);
            subButton.setText(context.getResources().getString(R.string.material_minus));
            subButton.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_BASKET_COUNT_TEXT", "000000")));

            mainLayout = (LinearLayout) view.findViewById(R.id.cell_buy_basket_lnmain);
            // The last argument is COLOR_BASKET_LIST_BG, and the one before it is that ARGB int
            // minus 10, so the default ffffff gives fffff5.
            mainLayout.setBackgroundDrawable(DrawableUtils.createRoundedDrawable(1, 1,
                    Color.parseColor("#" + settings.getString3("COLOR_BASKET_LIST_BG", "ffffff")) - 10,
                    Color.parseColor("#" + settings.getString3("COLOR_BASKET_LIST_BG", "ffffff"))
            ));

            attributeText = (TextView) view.findViewById(R.id.cell_buy_basket_txt_attribute);
            attributeText.setTypeface(typeface);
            attributeText.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_BASKET_P_TITLE_TEXT", "000000")));
            // Attribute text direction follows LocaleHelper, so right-to-left locales lay it out
            // correctly.
            attributeText.setTextDirection(rtlHelper.getTextDirection());
            attributeLayout = (LinearLayout) view.findViewById(R.id.cell_buy_basket_ln_attribute);
        }
    }

    // Tag chain: add/sub button -> total price view -> count field -> cart item
    void setupListeners(BasketViewHolder holder) {
        // One watcher per row, re-tagged on each bind with this row's total view so it can find
        // the count field and the item.
        if (holder.countWatcher == null) {
            // The watcher is attached only on a holder's first bind; later binds reuse it, since
            // adding another each time would stack watchers on the same field and fire onChanged
            // several times per edit.
            holder.countWatcher = new QuantityWatcher();
            holder.countEdit.addTextChangedListener(holder.countWatcher);
        }
        QuantityWatcher countChanged = holder.countWatcher;

        // The watcher reaches the item through the total view's tag, so a rebind only has to
        // refresh the tags. The listener is copied here because the nested class is static and
        // holds no link to the adapter.
        countChanged.setTag(holder.totalPrice);
        countChanged.listener = listener;

        // Click handlers are registered again on every bind and read the row's current tags
        // instead of capturing an item.
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView totalPrice = (TextView) v.getTag();
                TextView countEdit = (TextView) totalPrice.getTag();
                CartItem item = (CartItem) countEdit.getTag();


                // Stock is read fresh from ProductStore at click time, not taken from the bound
                // data.
                ProductStore store = new ProductStore(context);
                store.open();
                Product product = store.getProducts("pid = " + item.getProductId()).get(0);
                store.close();
                int stockQty = 0;
                Boolean instock = false;
                Boolean manageStock = false;
                // A product sold individually can't be raised above its current quantity; only a
                // toast is shown and onChanged is not called.
                if (product.isSoldIndividually()) {
                    ToastHelper.makeToast(context, context.getString(R.string.product_sold_indi),
                            ToastHelper.LENGTH_SHORT).show2();
                } else {
                    if (product.getType().equals(Product.typeVariable)) {
                        try {
                            // For variable products, stock comes from the variation matching the
                            // item's variation id; if none matches or the JSON fails, instock
                            // stays false and nothing is added.
                            List<ProductVariation> variationList = ProductVariation.fromJsonArray(context, product.getVariations().toString(), product);
                            ProductVariation variation = findById(variationList, item.getVariationId());
                            if (variation != null) {
                                if (variation.isInStock()) {
                                    instock = true;
                                } else {
                                    instock = false;
                                }
                                if (variation.isManagingStock()) {
                                    manageStock = true;
                                    stockQty = Integer.parseInt(variation.getStockQuantity());
                                } else {
                                    manageStock = false;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Simple products use the product's own stock fields.
                        stockQty = Integer.parseInt(product.getStockQuantity());
                        instock = product.isInStock();
                        manageStock = product.isManagingStock();
                    }

                    // Unmanaged and in stock always adds one; managed and in stock adds one only
                    // while the quantity is below stockQty; out of stock changes nothing, but
                    // onChanged is still called below.
                    if (!manageStock && instock) {
                        item.setQuantity(item.getQuantity() + 1);
                        // This setText also fires the row's QuantityWatcher, which parses the same
                        // number back and calls onChanged as well.
                        countEdit.setText(String.format("%s", item.getQuantity()));
                        double count = item.getQuantity();
                        double price = item.getPrice();
                        totalPrice.setText(ProductAdapter.formatPrice(count * price, context));
                    } else if (manageStock && instock) { //Agar manage shode va instock
                        // E.g. stockQty 3 and quantity 3: "#" in the alert text becomes 3, the
                        // toast shows, and return skips onChanged.
                        if (item.getQuantity() >= stockQty) {
                            String alert = context.getResources().getString(R.string.product_alert_count).replaceAll("#", stockQty + "");
                            ToastHelper.makeToast(context, String.format("%s", alert),
                                    ToastHelper.LENGTH_SHORT).show2();
                            return;
                        } else {
                            item.setQuantity(item.getQuantity() + 1);
                            countEdit.setText(String.format("%s", item.getQuantity()));
                            double count = item.getQuantity();
                            double price = item.getPrice();
                            totalPrice.setText(ProductAdapter.formatPrice(count * price, context));
                        }
                    }

                    listener.onChanged();
                }
            }
        });

        holder.subButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView totalPrice = (TextView) v.getTag();
                EditText countEdit = (EditText) totalPrice.getTag();
                CartItem item = (CartItem) countEdit.getTag();
                // The quantity never drops below 1 through this button; at 1 the click does
                // nothing, and removal goes through delete.
                if (item.getQuantity() > 1) {
                    item.setQuantity(item.getQuantity() - 1);
                    countEdit.setText(String.format("%s", item.getQuantity()));
                    double count = item.getQuantity();
                    double price = item.getPrice();
                    totalPrice.setText(ProductAdapter.formatPrice(count * price, context));
                    // Rebinds every row, which resets their tags and text from the list.
                    notifyDataSetChanged();
                    listener.onChanged();
                }

            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // List.remove(Object) removes the first element that equals the tagged item. The
                // remaining items are then written in order to "pref_jsonbuy" so the stored cart
                // matches the list; an empty cart is saved as "[]".
                CartItem item = (CartItem) v.getTag();
                items.remove(item);

                JSONArray arr = new JSONArray();
                Iterator iterator = items.iterator();
                while (iterator.hasNext()) {
                    CartItem item2 = (CartItem) iterator.next();
                    arr.put(item2.toJson());
                }
                settings.putString2("pref_jsonbuy", arr.toString());
                notifyDataSetChanged();
                listener.onChanged();
            }
        });

    }

    /**
     * Copies typed quantities into the cart item. Being static, it carries its own tag and
     * listener, and the private constructor leaves creation to this adapter.
     */
    public static class QuantityWatcher implements TextWatcher {
        private Object tag;
        private BasketListener listener;

        private QuantityWatcher() {
        }

        public void setTag(Object tag) {
            this.tag = tag;
        }

        public Object getTag() {
            return tag;
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Text that does not parse as an int, including an empty field while the user clears
            // it, sets the quantity to 1 without rewriting the field; "5" sets 5. No stock limit
            // is applied here.
            int countValue = 0;
            String countTxt = s.toString();
            //get txt Price
            TextView totalPrice = (TextView) this.getTag();
            EditText countEdit = (EditText) totalPrice.getTag();
            //get buyCart
            CartItem item = (CartItem) countEdit.getTag();

            try {
                countValue = Integer.parseInt(countTxt);
                item.setQuantity(countValue);

            } catch (Exception ex) {
                item.setQuantity(1);
            }
            // Moves the cursor back to the end of the field after each edit.
            countEdit.setSelection(countEdit.getText().length());
            double count = item.getQuantity();
            double price = item.getPrice();
            // context is the adapter's static field, reachable here even though this nested class
            // is static.
            totalPrice.setText(ProductAdapter.formatPrice(count * price, context));

            listener.onChanged();
        }
    }

    /**
     * Called after a cart item has already been changed or removed.
     */
    public interface BasketListener {
        public void onChanged();
    }


    /**
     * Returns the variation whose numeric id equals variationId, the last one if several match, or
     * null if none does; variationId must parse as an int or NumberFormatException is thrown.
     */
    public static ProductVariation findById(List<ProductVariation> productVariations, String variationId) {
        ProductVariation found = null;
        for (ProductVariation variation : productVariations) {
            if (variation.getId() == Integer.parseInt(variationId)) {
                found = variation;
            }
        }
        return found;
    }

    /**
     * Builds "name : option , name : option" for the item's variation, mapping each option slug to
     * its display name through findOptionName; returns "" when no variation matches.
     */
    public static String buildAttributeText(Context context, Product product, CartItem item) {
        String attributeStr = "";

        try {
            List<ProductVariation> productVariations = ProductVariation.fromJsonArray(context, product.getVariations().toString(), product);
            ProductVariation variation = null;
            for (ProductVariation candidate : productVariations) {
                if (candidate.getId() == Integer.parseInt(item.getVariationId())) {
                    variation = candidate;
                }
            }
            if (variation == null) {
                return "";
            }

            JSONArray attributes = variation.getAttributes();
            for (int j = 0; j < attributes.length(); j++) {
                attributeStr += attributes.getJSONObject(j).getString("name") + " : " +
                        findOptionName(product.toJsonArray(product.attributes), attributes.getJSONObject(j).getString("option")) + " , ";
            }

            if (attributeStr.length() > 0) {
                // Drops the final " , " separator (3 characters), e.g. "Size : L , " becomes "Size
                // : L".
                attributeStr = attributeStr.substring(0, attributeStr.length() - 3);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return attributeStr;
    }

    /**
     * Each option string is parsed as a JSON object with "slug" and "name"; returns the name of
     * the last option, across all attributes, whose slug matches, or "" if none does. Options that
     * fail to parse are skipped.
     */
    public static String findOptionName(List<ProductAttribute> attributes, String slug) {
        String name = "";
        for (ProductAttribute attr : attributes) {
            for (String option : attr.getOptions()) {
                try {
                    JSONObject objOpt = new JSONObject(option);
                    if (objOpt.getString("slug").equals(slug)) {
                        name = objOpt.getString("name");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return name;
    }


}
