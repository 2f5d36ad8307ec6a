/*
 * Wraps an order as JSON with two sections, meta and customer, and all later reads and writes go
 * through these sections. The JSON constructor takes both sections from the given object and falls
 * back to empty objects when they cannot be read. The no-argument constructor starts with both
 * empty and leaves json null. getValue looks in meta before customer, and the two update methods
 * copy profile fields from a user object into customer or into meta.
 */
package com.valreria.module_submitorder.model;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderData
{
    public JSONObject json;
    JSONObject meta;
    JSONObject customer;
    /**
     * Stays 0 when the customer section is missing or has no integer id.
     */
    private int customerId;

    public OrderData(JSONObject json) {

        this.json = json;
        try {
            meta = json.getJSONObject("meta");

        } catch (JSONException e1) {
            e1.printStackTrace();
            meta = new JSONObject();
        }

        try {
            customer = json.getJSONObject("customer");
            customerId=customer.getInt("id");


        } catch (JSONException e1) {
            // customer is non-null here when only the id lookup failed, so the existing object is
            // kept. It is replaced by an empty one only when the customer section itself could not
            // be read.
            if (customer == null)
                customer = new JSONObject();
            e1.printStackTrace();
        }
    }

    public OrderData() {

        meta  = new JSONObject();

        customer = new JSONObject();

    }


    public JSONObject getMeta() {
        return meta;
    }

    public int getCustomerId() {
        return customerId;
    }

    public void putMeta(String key,Object val)
    {
        try {
            meta.put(key,val);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void removeMeta(String key)
    {
        meta.remove(key);
    }

    public String getValue(String name){

        try {
        // Example: if both meta and customer hold "phone", the meta value is returned. A key that
        // is absent or JSON null in both sections gives "".
        if( !meta.isNull(name)){

                return meta.getString(name);

        }
        if( !customer.isNull(name)){

                return customer.getString(name);

        }
    } catch (JSONException e) {
        e.printStackTrace();
    }
        return "";
}

    public String getCustomerValue(String name){

        try {

            if( !customer.isNull(name)){

                return customer.getString(name);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    return "";
}

    public void updateCustomerFields(JSONObject user)
    {

        try {

            // Only keys that are present and non-null in user are copied, so an absent field
            // leaves the customer's current value in place.
            if( !user.isNull("first_name"))
                customer.put("first_name",user.get("first_name"));
            if( !user.isNull("last_name"))
                customer.put("last_name",user.get("last_name"));
            if( !user.isNull("phone"))
                customer.put("phone",user.get("phone"));
            if( !user.isNull("address"))
                customer.put("address",user.get("address"));
            if( !user.isNull("city"))
                customer.put("city",user.get("city"));
            if( !user.isNull("state"))
                customer.put("state",user.get("state"));
            if( !user.isNull("postcode"))
                customer.put("postcode",user.get("postcode"));


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    public void updateBillingFields(JSONObject user)
    {

        try {

            if( !user.isNull("first_name"))
                meta.put("first_name",user.get("first_name"));
            if( !user.isNull("last_name"))
                meta.put("last_name",user.get("last_name"));
            if( !user.isNull("phone"))
                meta.put("phone",user.get("phone"));
            // The address goes into meta under "address_1", while updateCustomerFields stores it
            // under "address". As a result, getValue("address") does not find the billing address
            // in meta.
            if( !user.isNull("address"))
                meta.put("address_1",user.get("address"));
            if( !user.isNull("city"))
                meta.put("city",user.get("city"));
            if( !user.isNull("state"))
                meta.put("state",user.get("state"));
            if( !user.isNull("postcode"))
                meta.put("postcode",user.get("postcode"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
