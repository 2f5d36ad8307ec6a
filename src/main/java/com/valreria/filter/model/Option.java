package com.valreria.filter.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One value of a filter feature, kept as the server sent it so it goes back in the same form.
 */
public class Option {

    /**
     * The whole object is kept, so fields other than name and slug go back unchanged.
     */
    private JSONObject json;

    public Option(JSONObject json) {
        this.json = json;
    }

    public String getName() {
        // A missing field reads as "". Two options without slugs therefore count as the same
        // option in OptionAdapter.
        return json.optString("name");
    }

    public String getSlug() {
        return json.optString("slug");
    }

    // Text that cannot be read gives the options read so far.
    public static List<Option> parseOptions(String json) {
        List<Option> options = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                options.add(new Option(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return options;
    }

    public static JSONArray toJson(List<Option> options) {
        JSONArray array = new JSONArray();
        for (Option option : options) {
            // The option's own object goes into the array, not a copy.
            array.put(option.json);
        }
        return array;
    }
}
