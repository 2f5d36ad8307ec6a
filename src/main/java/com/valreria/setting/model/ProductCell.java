package com.valreria.setting.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One slide of the home slider: type 0 opens the gallery, other types are banner actions with
 * value as their argument.
 */
public class ProductCell {
    private String title, pic, value;
    private int type;

    public ProductCell(String title, String pic, int type, String value) {
        this.title = title;
        this.pic = pic;
        this.type = type;
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    /**
     * Reads the "slider" array of the settings JSON: [{title, pic, type, value}]. Throws when the
     * settings hold no slider.
     */
    public static List<ProductCell> parseCells(Context context, String settings) throws JSONException {
        List<ProductCell> cells = new ArrayList<>();
        // getJSONArray throws when "slider" is missing, and each getString or getInt throws on a
        // missing field. One malformed slide therefore loses the whole list, not just that slide.
        JSONArray slider = new JSONObject(settings).getJSONArray("slider");
        for (int i = 0; i < slider.length(); i++) {
            JSONObject o = slider.getJSONObject(i);
            // The pic URL is passed through MainPage.secureUrl before it is stored. The other
            // fields are kept as read.
            cells.add(new ProductCell(o.getString("title"), MainPage.secureUrl(context, o.getString("pic")),
                    o.getInt("type"), o.getString("value")));
        }
        return cells;
    }
}
