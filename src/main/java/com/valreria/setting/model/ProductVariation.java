/*
 * Represents one variation of a product, built from a variation JSON object with two fallbacks: a
 * missing stock quantity becomes "0", and a missing managing_stock flag is copied from the parent
 * Product. The whole source object is kept in json so that isOnSale can read on_sale later.
 */
package com.valreria.setting.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductVariation {
    public int id;
    public String displayPrice, price, salePrice, regularPrice, stockQuantity, dimensions, weight, json;
    public Boolean inStock, managingStock, purchaseable, visible;
    /**
     * The variation's attribute objects, kept as the JSON array received.
     */
    public JSONArray attributes;

    /**
     * Every key other than stock_quantity and managing_stock is required, and a missing one throws
     * out of the method. displayPrice is the price text passed through MainPage.secureUrl, while
     * price keeps the raw text.
     */
    public static ProductVariation fromJson(Context context, JSONObject productVariationJson,
                                            Product parentProduct) throws JSONException{
        String displayPrice, stockQuantity = "0";

        try {
            // Same rule as in Product: a missing, JSON-null or empty value, or "null" in any
            // letter case, gives "0".
            if(productVariationJson.getString("stock_quantity") != null &&
                    !(productVariationJson.getString("stock_quantity").toLowerCase())
                            .equals("null") && !(productVariationJson.getString("stock_quantity").toLowerCase())
                            .equals(""))
                stockQuantity = productVariationJson.getString("stock_quantity");
        }catch (Exception e){
            e.printStackTrace();
        }

        displayPrice = MainPage.secureUrl(context, productVariationJson.getString("price"));

        ProductVariation pv = new ProductVariation();
        pv.id = productVariationJson.getInt("id");
        pv.displayPrice = displayPrice;
        pv.price = productVariationJson.getString("price");
        pv.salePrice = productVariationJson.getString("sale_price");
        pv.regularPrice = productVariationJson.getString("regular_price");
        pv.stockQuantity = stockQuantity;
        pv.inStock = productVariationJson.getBoolean("in_stock");
        // Any exception here, such as a missing key or a non-boolean value, triggers the fallback
        // below.
        try {
            pv.managingStock = productVariationJson.getBoolean("managing_stock");
        }catch (Exception e){
            e.printStackTrace();

            // Fall back to the parent product's stock management setting
            if (parentProduct.isManagingStock()){
                pv.managingStock = true;
            }else {
                pv.managingStock = false;
            }
        }
        pv.dimensions = productVariationJson.getString("dimensions");
        pv.weight = productVariationJson.getString("weight");
        pv.attributes = productVariationJson.getJSONArray("attributes");
        pv.purchaseable = productVariationJson.getBoolean("purchaseable");
        pv.visible = productVariationJson.getBoolean("visible");
        pv.json = productVariationJson.toString();

        return pv;
    }

    /**
     * An empty string is treated as "[]". Each element is parsed with fromJson against the same
     * parent, and the first bad element throws, discarding the list.
     */
    public static List<ProductVariation> fromJsonArray(Context context, String variationsJson, Product parentProduct)
            throws JSONException{
        List<ProductVariation> variationList = new ArrayList<>();

        if (variationsJson.equals("")) variationsJson = "[]";

        JSONArray jsonArray = new JSONArray(variationsJson);
        for (int count = 0; count < jsonArray.length(); count++){
            variationList.add(ProductVariation.fromJson(context, jsonArray.getJSONObject(count), parentProduct));
        }

        return variationList;
    }

    public int getId() {
        return id;
    }

    public String getPrice() {
        return price;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public String getRegularPrice() {
        return regularPrice;
    }

    public Boolean isInStock() {
        return inStock;
    }

    public Boolean isManagingStock() {
        return managingStock;
    }

    public JSONArray getAttributes() {
        return attributes;
    }

    public Boolean isPurchaseable() {
        return purchaseable;
    }

    public String getStockQuantity() {
        return stockQuantity;
    }

    /**
     * Returns false when json has no boolean on_sale or does not parse.
     */
    public Boolean isOnSale(){
        Boolean onSale = false;

        try {
            onSale = new JSONObject(json).getBoolean("on_sale");
        }catch (JSONException e){
            e.printStackTrace();
        }

        return onSale;
    }
}
