/*
 * Plain holder for a payment option built from a JSON object, with parseList turning a JSON array
 * text into a list of them. The fields are public strings and are also exposed through getters.
 */
package com.valreria.setting.config;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentMethod {

    public static String YES = "yes";
    public static String NO = "no";
    public static String KEY_ID = "id";
    public static String KEY_TITLE = "title";
    public static String KEY_ENABLED = "enabled";
    public static String KEY_DESCRIPTION = "description";
    public static String KEY_METHOD_TITLE = "method_title";
    public static String KEY_ICON = "icon";

    public String id;
    public String title;
    public String description;
    public String enabled;
    public String methodTitle;
    public String icon;
    /**
     * The only field with a default: it starts as "True", and fromJson does not set it.
     */
    public String selected = "True";

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getEnabled() {
        return enabled;
    }



    public String getMethodTitle() {
        return methodTitle;
    }

    public String getIcon() {
        return icon;
    }

    public String getSelected() {
        return selected;
    }


    /**
     * One try wraps the loop, so text that doesn't parse returns an empty list. An element that
     * isn't an object stops parsing and keeps the items read so far, so [obj, 5, obj] gives one
     * item.
     */
    public static List<PaymentMethod> parseList(String json){
        List<PaymentMethod> list = new ArrayList<PaymentMethod>();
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
     * Keys are read in order, and the first missing one ends the copy, leaving that field and
     * every later one null. A missing description leaves id and title set but description,
     * enabled, methodTitle and icon null. The object is returned even then.
     */
    public static PaymentMethod fromJson(JSONObject json){
        PaymentMethod pm = new PaymentMethod();
        try {
            pm.id = json.getString(KEY_ID);
            pm.title = json.getString(KEY_TITLE);
            pm.description = json.getString(KEY_DESCRIPTION);
            pm.enabled = json.getString(KEY_ENABLED);
            pm.methodTitle = json.getString(KEY_METHOD_TITLE);
            pm.icon = json.getString(KEY_ICON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pm;

    }

}
