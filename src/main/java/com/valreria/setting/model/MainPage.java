/*
 * Describes one entry of the app's main page and parses the list of entries from a "main_page"
 * JSON array. Each entry keeps a title, type, value, numeric action, picture URL, order and sort
 * string. parseMainPages builds the entries, upgrades picture URLs to https when the stored base
 * URL uses it, and returns them sorted by ascending order. getSortLabel maps a query-style sort
 * string to a localized label.
 */
package com.valreria.setting.model;

import android.content.Context;

import com.valreria.setting.R;
import com.valreria.setting.pref.AppPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainPage implements Comparable{
    public String title;
    public String type;
    public String value;
    public String pic;
    public Long action;
    public int order;
    public String sort;

    public MainPage(String title,String type,String value,Long action,String pic,int order,String sort) {
        this.title = title;
        this.type = type;
        this.value = value;
        this.action = action;
        this.pic = pic;
        this.order = order;
        this.sort = sort;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }
    public String getValue() {
        return value;
    }

    public Long getAction() {
        return action;
    }

    public String getPic() {
        return pic;
    }
    public String getSort() {
        return sort;
    }
    public int getOrder() {
        return order;
    }

    @Override
    public int compareTo(Object other) {
        // The cast means comparing with anything but a MainPage throws ClassCastException.
        return compareOrder((MainPage)other);
    }

    /**
     * Ascending by order: 2 against 5 gives -1, and equal orders give 0.
     */
    public int compareOrder(MainPage other) {
        return (this.getOrder() > other.getOrder() ? 1 :
                (this.getOrder() < other.getOrder() ? -1 : 0));
    }

    public static List<MainPage> parseMainPages(Context context, String obj) {
        List<MainPage> items = new ArrayList<MainPage>();
        try {
            JSONObject objectJson = new JSONObject(obj);
            // A missing "main_page" key throws JSONException, caught below, so an empty list is
            // returned.
            JSONArray itemsJ = objectJson.getJSONArray("main_page");

            // A JSONException on any entry ends the loop; entries parsed before it are still
            // sorted and returned.
            for (int i = 0; i < itemsJ.length(); i++) {
                JSONObject jobject = itemsJ.getJSONObject(i);

                String pic = secureUrl(context,jobject.getString("pic"));

                // action and order arrive as strings; a non-numeric value throws
                // NumberFormatException, which the JSONException catch does not handle.
                MainPage item = new MainPage(
                        jobject.getString("title"),
                        jobject.getString("type"),
                        jobject.getString("value"),
                        Long.valueOf(jobject.getString("action")),
                        pic,
                        Integer.parseInt(jobject.getString("order")),
                        jobject.getString("sort")
                );

                items.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Collections.sort is stable, so entries with equal order keep their array order.
        Collections.sort(items);
        return items;

    }


    public static String secureUrl(Context context, String url){ //https
        String baseUrl = new AppPreferences(context).getString3("base_url","");
        boolean secure = Boolean.valueOf(baseUrl.toLowerCase().contains("https"));
        if (secure && !url.toLowerCase().contains("https")){
            url = url.replace("http","https");
        }
        return url;
    }


    public static String getSortLabel(Context context, String sort){
        String sortTitle = "";
        // A sort string that matches no case also returns "".
        switch (sort){
            case "orderby=price&order=DESC":
                sortTitle = context.getResources().getString(R.string.frg_choice_sort_upprice);
                break;
            case "orderby=price&order=ASC":
                sortTitle = context.getResources().getString(R.string.frg_choice_sort_downprice);
                break;
            case "orderby=date&order=DESC":
                sortTitle = context.getResources().getString(R.string.frg_choice_sort_date);
                break;
            case "orderby=selling&order=DESC":
                sortTitle = context.getResources().getString(R.string.frg_choice_sort_seling);
                break;
            case "orderby=popularity&order=DESC":
                sortTitle = context.getResources().getString(R.string.frg_choice_sort_popular);
                break;
            case "":
                sortTitle = "";
        }
        return sortTitle;
    }

}
