/*
 * Holds one shipping option's id, label, method id and cost as strings. It can be built directly
 * or from JSON, and parseList reads a JSON array text into a list.
 */
package com.valreria.setting.config;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShippingMethod {

    public static String KEY_ID = "id";
    public static String KEY_METHOD_ID = "method_id";
    public static String KEY_LABEL = "label";
    public static String KEY_COST = "cost";


    public String id;
    public String label;
    public String methodId;
    public String cost;


    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }



    public String getCost() {
        return cost;
    }
    public ShippingMethod(String id, String label, String methodId, String cost) {
        super();
        this.id = id;
        this.label = label;
        this.methodId = methodId;
        this.cost = cost;

    }
    /**
     * Used by fromJson, which fills the fields afterwards.
     */
    public ShippingMethod(){

    }

    /**
     * Text that doesn't parse gives an empty list. A non-object element ends parsing and keeps the
     * earlier items.
     */
    public static List<ShippingMethod> parseList(String json){
        List<ShippingMethod> list = new ArrayList<ShippingMethod>();
        try {
            JSONArray jsons = new JSONArray(json);
            for(int index = 0;index<jsons.length();index++){
                list.add(fromJson(jsons.getJSONObject(index)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return  list;

    }

    /**
     * Fields are read in the order id, label, method_id, cost, which differs from the key
     * declaration order. The first missing key leaves that field and the rest null, so a missing
     * label leaves only id set. Cost stays text, for example "10.00".
     */
    public static ShippingMethod fromJson(JSONObject json){
        ShippingMethod sm = new ShippingMethod();
        try {
            sm.id = json.getString(KEY_ID);
            sm.label = json.getString(KEY_LABEL);
            sm.methodId = json.getString(KEY_METHOD_ID);
            sm.cost = json.getString(KEY_COST);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return sm;

    }
}
