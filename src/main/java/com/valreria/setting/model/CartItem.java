/*
 * Holds one cart line (product id, quantity, unit price, variation id and name) and turns it into
 * JSON whose keys come from Order's key constants, so cart lines use the same field names as order
 * items. Only the quantity can change after construction.
 */
package com.valreria.setting.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CartItem {

    private int productId;
    private int quantity;
    private Double price;
    private String variationId, name;

    public CartItem( int productId, int quantity, Double price, String variationId, String name) {
        this.productId = productId;
        this.quantity = quantity;
        this.price = price;
        this.variationId = variationId;
        this.name = name;
    }

    public int getProductId() {
        return productId;
    }

    public int getQuantity() {
        return quantity;
    }

    public Double getPrice() {
        return price;
    }

    public String getVariationId() {
        return variationId;
    }

    public String getName() {
        return name;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    /**
     * A null price, variationId or name leaves that key out, because JSONObject.put with a null
     * value removes the mapping. A JSONException is caught and the object filled so far is
     * returned; for example, a NaN price throws at the price step and yields an object holding
     * only product id and quantity.
     */
    public JSONObject toJson(){
        JSONObject o = new JSONObject();

        try {
            o.put(Order.keyProductId, this.getProductId());
            o.put(Order.keyQuantity, this.getQuantity());
            o.put(Order.keyPrice, this.getPrice());
            o.put(Order.keyVariationId, this.getVariationId());
            o.put(Order.keyName, this.getName());
        }catch (JSONException e){

        }

        return o;
    }
}
