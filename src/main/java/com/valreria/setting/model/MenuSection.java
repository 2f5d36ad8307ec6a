/*
 * Models one menu section from the server. parseSections splits the "menu" array into sections and
 * keeps each section's items as raw JSON text. getMenuItems later parses that text into MenuItem3
 * objects, filters them by a stored preference flag and sorts them. dpToPx is a separate helper
 * that converts density-independent pixels to pixels.
 */
package com.valreria.setting.model;

import android.content.Context;
import android.util.DisplayMetrics;

import com.valreria.setting.pref.AppPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuSection {
    public String items;

    public int position;

    public MenuSection(int position, String items) {
        this.position = position;
        this.items = items;
    }

    public int getPosition() {
        return position;
    }



    /**
     * The items text is parsed again on every call, and each picture address goes through
     * MainPage.secureUrl before filtering. A JSONException stops the loop and keeps the items
     * built so far. A non-numeric "action" or "order" throws NumberFormatException out of the
     * method.
     */
    public List<MenuItem3> getMenuItems(Context context){
        List<MenuItem3> items3List = new ArrayList<>();
        String url;
        AppPreferences appPreferences =new AppPreferences(context);



        try {
            JSONArray jsonArray = new JSONArray(items);

            for (int count = 0; count < jsonArray.length(); count ++){
                JSONObject o = jsonArray.getJSONObject(count);
                url = o.getString("pic");
                url = MainPage.secureUrl(context,  url);
                if(!appPreferences.getBoolean2("pref_islogin2",false)){


                    items3List.add(new MenuItem3(Integer.parseInt(o.getString("action")), o.getString("value"),
                            o.getString("title"), url, Integer.parseInt(o.getString("order"))));


                }else if(
                        // Logged-in users do not see actions 12 and 13
                        !(Integer.parseInt(o.getString("action"))==12
                                ||Integer.parseInt(o.getString("action"))==13)
                )
                    items3List.add(new MenuItem3(Integer.parseInt(o.getString("action")), o.getString("value"),
                            o.getString("title"), url, Integer.parseInt(o.getString("order"))));





            }

        }catch (JSONException e){
            e.printStackTrace();
        }

        // The order comes from MenuItem3's own comparison.
        Collections.sort(items3List);

        return items3List;
    }

    /**
     * Expects an object holding a "menu" array. Each section's "position" must be numeric text,
     * and its "items" array is stored as a string for getMenuItems. On a JSONException the
     * sections read so far are returned.
     */
    public static List<MenuSection> parseSections(String menuResponse){
        List<MenuSection> sections = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONObject(menuResponse).getJSONArray("menu");

            for (int i = 0; i < jsonArray.length(); i++){
                JSONObject section =jsonArray.getJSONObject(i);

                sections.add(
                        new MenuSection(Integer.parseInt(section.getString("position")), (section.getJSONArray("items")).toString())
                );
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

        return sections;
    }

    /**
     * Multiplies by the screen density; at density 2.0, 16 dp gives 32.0 px.
     */
    public static float dpToPx(Context context, float dp){
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float fpixels = metrics.density * dp;
        return fpixels;
    }
}
