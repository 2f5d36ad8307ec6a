/*
 * Maps one wallet transaction JSON object onto public string fields and converts a JSONArray of
 * such objects into a list. Amounts, balances and dates are kept as text, and none of them is
 * parsed into a number or a date here.
 */
package com.valreria.setting.config;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletTransaction {
    public static String KEY_TRANSACTION_ID = "transaction_id";
    public static String KEY_BLOG_ID = "blog_id";
    public static String KEY_USER_ID = "user_id";

    public static String KEY_TYPE = "type";
    public static String KEY_AMOUNT = "amount";
    public static String KEY_BALANCE = "balance";
    public static String KEY_CURRENCY = "currency";
    public static String KEY_DETAILS = "details";


    public static String KEY_DELETED = "deleted";
    public static String KEY_DATE = "date";


    public String transactionId;
    public String blogId;
    public String userId;
    public String type;
    public String amount;
    public String balance;


    public String currency;
    public String details;
    public String deleted;
    public String date;

    /**
     * Keys are read in the order written. The first missing or unreadable key leaves that field
     * and all later ones null, and the partly filled object is still returned.
     */
    public static WalletTransaction fromJson(JSONObject json){
        WalletTransaction wt = new WalletTransaction();
        try {
            wt.transactionId= json.getString(KEY_TRANSACTION_ID);
            wt.blogId= json.getString(KEY_BLOG_ID);
            wt.userId= json.getString(KEY_USER_ID);
            wt.type= json.getString(KEY_TYPE);
            wt.amount= json.getString(KEY_AMOUNT);
            wt.balance= json.getString(KEY_BALANCE);
            wt.currency= json.getString(KEY_CURRENCY);
            wt.details= json.getString(KEY_DETAILS);
            wt.deleted= json.getString(KEY_DELETED);
            wt.date= json.getString(KEY_DATE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return wt;
    }

    /**
     * The try is per element, so an element that isn't an object is skipped and later ones are
     * still parsed: [obj, 5, obj] gives two items. The array must be non-null, since length() is
     * called on it directly.
     */
    public static List<WalletTransaction> parseList(JSONArray orders){
        List<WalletTransaction> list = new ArrayList<WalletTransaction>();
        for(int index =0;index<orders.length();index++){
            try {
                list.add(fromJson(orders.getJSONObject(index)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return  list;
    }
}
