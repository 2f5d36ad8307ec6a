package com.valreria.setting.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product attribute; options is the JSON array text of its options, each an object with
 * slug and name. visible and variation are 1 or 0.
 */
public class ProductAttribute {
    private String name, slug, options;
    private int position, visible, variation;

    public ProductAttribute(String name, String slug, int position, int visible, int variation, String options) {
        this.name = name;
        this.slug = slug;
        this.position = position;
        this.visible = visible;
        this.variation = variation;
        this.options = options;
    }

    public String getName() {
        return name;
    }

    public int getVisible() {
        return visible;
    }

    public int getVariation() {
        return variation;
    }

    /**
     * Each option as its JSON text; an unreadable array gives an empty list.
     */
    public List<String> getOptions() {
        List<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(options);
            for (int i = 0; i < array.length(); i++) {
                // getString turns an object element into its JSON text, which getValue then parses
                // again.
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The option names joined for display, e.g. "قرمز، آبی".
     */
    public String getValue() {
        StringBuilder value = new StringBuilder();
        for (String option : getOptions()) {
            try {
                // An option without a name is skipped and adds no separator.
                String optionName = new JSONObject(option).getString("name");
                // The separator goes only between names, never before the first one.
                value.append(value.length() == 0 ? "" : "، ").append(optionName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value.toString();
    }
}
