package com.valreria.filter.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A filter feature (e.g. colour): optionsJson holds all its options, options the chosen ones.
 * Both the server's features and a selection made on the filter screen have the form
 * {"result":[{"name", "slug", "options":[...]}], "exist":bool}.
 */
public class Category {

    /**
     * optionsJson is the text of every option of the feature. options starts empty, since parsing
     * never fills it.
     */
    private String name, slug, optionsJson;
    public List<Option> options = new ArrayList<>();

    public Category(String name, String slug, String optionsJson) {
        this.name = name;
        this.slug = slug;
        this.optionsJson = optionsJson;
    }

    public String getName() {
        return name;
    }

    public String getSlug() {
        return slug;
    }

    public String getOptionsJson() {
        return optionsJson;
    }

    // Text that cannot be read (e.g. "" before any selection) gives the features read so far.
    public static List<Category> parseCategories(String json) {
        List<Category> categories = new ArrayList<>();
        try {
            // A missing "result" leaves the list empty. An item lacking name, slug or options
            // stops reading at that item.
            JSONArray result = new JSONObject(json).getJSONArray("result");
            for (int i = 0; i < result.length(); i++) {
                JSONObject item = result.getJSONObject(i);
                categories.add(new Category(item.getString("name"), item.getString("slug"),
                        item.getJSONArray("options").toString()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return categories;
    }

    /**
     * Unreadable text or a missing "exist" key both read as false.
     */
    public static boolean parseExists(String json) {
        try {
            return new JSONObject(json).getBoolean("exist");
        } catch (JSONException e) {
            return false;
        }
    }

    // Each feature goes out with its chosen options only, so parsing the result gives them back
    // as its options.
    public static JSONObject toJson(List<Category> categories, boolean exist) {
        JSONObject json = new JSONObject();
        try {
            JSONArray result = new JSONArray();
            for (Category category : categories) {
                // The chosen list goes out as "options", not optionsJson, so the unchosen options
                // are dropped here.
                result.put(new JSONObject().put("name", category.name).put("slug", category.slug)
                        .put("options", Option.toJson(category.options)));
            }
            json.put("result", result);
            json.put("exist", exist);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
