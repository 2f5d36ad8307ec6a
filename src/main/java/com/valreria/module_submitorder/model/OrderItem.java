/*
 * Wraps one JSON object of the order form and reads each field from it on every call, so the
 * wrapped object stays the single source and later changes to it show through. parseList builds
 * one wrapper per array element, and splitValues turns a field's values array into a list of
 * strings.
 */
package com.valreria.module_submitorder.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One field of the order form (get_order_form): key is the name it is submitted under, metaKey
 * the customer field its value starts from. Missing text keys read as "".
 */
public class OrderItem {

    private JSONObject json;

    public OrderItem(JSONObject json) {
        this.json = json;
    }

    public String getKey() {
        return json.optString("key");
    }

    public String getMetaKey() {
        return json.optString("meta_key");
    }

    public String getLabel() {
        return json.optString("label");
    }

    public String getType() {
        return json.optString("type");
    }

    public String getDefaultValue() {
        return json.optString("default");
    }

    /**
     * required, enabled and the other flags come back as their raw text, not as booleans, so a
     * missing flag reads as "" rather than false.
     */
    public String getRequired() {
        return json.optString("required");
    }

    public String getValidate() {
        return json.optString("validate");
    }

    public String getEnabled() {
        return json.optString("enabled");
    }

    public String getDisplayRegister() {
        return json.optString("display_register");
    }

    /**
     * Unlike the text getters, this gives null, not an empty array, when values is missing or is
     * not an array.
     */
    public JSONArray getValues() {
        return json.optJSONArray("values");
    }

    /**
     * getJSONObject throws when an element is not an object, so one bad element fails the whole
     * call and no partial list comes back; an empty array gives an empty list.
     */
    static public List<OrderItem> parseList(JSONArray jsonArray) throws JSONException {
        List<OrderItem> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(new OrderItem(jsonArray.getJSONObject(i)));
        }
        return list;
    }

    static public List<String> splitValues(JSONArray values) {
        return FormField.stringListFromJson(values);
    }
}
