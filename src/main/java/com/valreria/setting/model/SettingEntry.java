/*
 * Parses the shop_setting array of the settings JSON into key/value pairs in array order;
 * duplicate keys stay as separate entries.
 */
package com.valreria.setting.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One key/value pair of the settings' shop_setting array.
 */
public class SettingEntry {
    private String key, value;

    public SettingEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    /**
     * A JSON error keeps the entries read so far.
     */
    public static List<SettingEntry> parseList(String settings) {
        List<SettingEntry> entries = new ArrayList<>();
        try {
            // A settings text that is not a JSON object, or that has no shop_setting array, throws
            // here and gives an empty list.
            JSONArray array = new JSONObject(settings).getJSONArray("shop_setting");
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // A missing key or value throws, dropping this element and every one after it.
                entries.add(new SettingEntry(o.getString("key"), o.getString("value")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return entries;
    }
}
