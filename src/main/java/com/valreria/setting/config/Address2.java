/*
 * Wraps a JSONObject of address and contact fields and exposes each field as a string. It also
 * offers generic put, remove and lookup by key, and a static helper that turns a state id into its
 * stored name through StatesStore. Every reader follows one pattern: a missing or unreadable key
 * yields an empty string and a printed stack trace rather than an exception, so callers can't tell
 * an absent field from an empty one. The wrapped object is held by reference, so put and remove
 * change the same object that getJson returns.
 */
package com.valreria.setting.config;

import android.content.Context;

import com.valreria.setting.database.StateItem;
import com.valreria.setting.database.StatesStore;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Address2 {


    /**
     * Both constructors replace this initial object, so it only matters as the starting value.
     */
    JSONObject json=new JSONObject();

    public Address2(){
        json=new JSONObject();
    }
    /**
     * Keeps the caller's object itself, so later put and remove calls are visible to the caller
     * and the reverse.
     */
    public Address2(JSONObject json){
        this.json=json;
    }
    /**
     * Returns "" when first_name is missing. Each fixed-key getter below follows the same rule for
     * its own key.
     */
    public String getFirstName() {
        String str="";
        try {
            str=json.getString("first_name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  str;
    }


    public String getLastName() {
        String str="";
        try {
            str=json.getString("last_name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  str;
    }
    public String getCustomerNote() {
        String str="";
        try {
            str=json.getString("customer_note");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  str;
    }
    public String getAddress1() {
        String str="";
        try {
            str=json.getString("address_1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  str;

    }
    public String getCity() {
        String str="";
        try {
            str=json.getString("city");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  str;

    }
    public String getState() {
        String str="";
        try {
            str=json.getString("state");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  str;

    }
    public String getPostcode() {
        String str="";
        try {
            str=json.getString("postcode");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  str;

    }
    public String getEmail() {
        String str="";
        try {
            str=json.getString("email");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  str;

    }
    public String getPhone() {
        String str="";
        try {
            str=json.getString("phone");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  str;

    }
    public JSONObject getJson(){
        return json;
    }
    /**
     * Adds or replaces key in the wrapped object. A JSONException from put, such as for a NaN
     * double, is printed and ignored.
     */
    public void put(String key,Object val){
        try {
            json.put(key,val);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void remove(String key){
        json.remove(key);
    }
    /**
     * Generic form of the getters above, for keys without their own method, with the same
     * empty-string fallback.
     */
    public String getStringField(String key) {
        String str="";
        try {
            str=json.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  str;
    }

    /**
     * Opens the store, queries for states whose id matches stateId, and closes the store. It
     * returns the name of the first row, or "" when nothing matches.
     */
    public static String getNameById(Context context,String stateId){
        StatesStore store=new StatesStore(context);
        String ret="";
        store.open();

        // quotes are doubled so the id stays inside the SQL string literal
        String safeId=String.valueOf(stateId).replace("'","''");
        List<StateItem> states=store.getStates("id like'"+safeId+"'");
        store.close();
        // When several rows match, only the first one in the returned list is used.
        if(states.size()>0){
            StateItem stateItem=states.get(0);
            ret=stateItem.getName();
        }
        return ret;
    }
}
