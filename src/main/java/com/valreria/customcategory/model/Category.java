/*
 * Holds one category as an immutable value and converts it between the server's JSON (parseList)
 * and SQLite ContentValues for CategoryDao (toContentValues). The column-name constants also
 * define the table built by CategoryDbHelper. The constants for name, slug, parent, description,
 * display and count double as JSON keys, so renaming one changes both the table and the parsing.
 */
package com.valreria.customcategory.model;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Category {
    public static String TABLE_NAME = "tbl";

    /**
     * Local row key only; no field of the object maps to it.
     */
    public static String COL__id = "id_";
    public static String COL_id_cat = "id_cat";
    public static String COL_name = "name";
    public static String COL_slug = "slug";
    public static String COL_parent = "parent";
    public static String COL_description = "description";
    public static String COL_display = "display";
    public static String COL_image = "image";
    public static String COL_count = "count";
    /**
     * The trailing underscore keeps the column name clear of the SQL keyword ORDER.
     */
    public static String COL_order = "order_";
    /**
     * id holds the category id from the JSON or from the id_cat column, not the local id_ key.
     */
    private int id, parent, count, order;

    private String name, slug, description, display, image;

    public Category(int id, String name, String slug, int parent, String description, String display, String image, int count, int order) {
        this.id = id;
        this.name = name;
        this.slug = slug;
        this.parent = parent;
        this.count = count;
        this.description = description;
        this.display = display;
        this.image = image;
        this.order = order;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSlug() {
        return slug;
    }

    public String getDescription() {
        return description;
    }

    public String getDisplay() {
        return display;
    }

    public String getImage() {
        return image;
    }

    public int getParent() {
        return parent;
    }

    public int getCount() {
        return count;
    }

    public int getOrder() {
        return order;
    }

    // parseList
    public static List<Category> parseList(String base_url, String response) throws JSONException {
        String image_url = "";

        List<Category> categories = new ArrayList<Category>();
        // A literal "null" body yields an empty list instead of a JSONException. Any other body
        // must be an object with a product_categories array.
        if (response.equals("null")) {
            return categories;
        }
        JSONObject jObject = new JSONObject(response);
        JSONArray product_categories = jObject.getJSONArray("product_categories");
        for (int i = 0; i < product_categories.length(); i++) {
            JSONObject jView = product_categories.getJSONObject(i);

            // Every entry needs an image string; if it is missing, getString throws JSONException
            // and the whole parse stops.
            image_url = resolveImageUrl(base_url, jView.getString("image"));
            // A missing or null order defaults to 0, while the other fields are required.
            int order = 0;
            if (!jView.isNull("order")) {
                order = jView.getInt("order");
            }

            // id, name, slug, parent, description, display, image, count, order
            categories.add(new Category(jView.getInt("id"),
                    jView.getString(Category.COL_name),
                    jView.getString(Category.COL_slug),
                    jView.getInt(Category.COL_parent),
                    jView.getString(Category.COL_description),
                    jView.getString(Category.COL_display),
                    image_url,
                    jView.getInt(Category.COL_count),
                    order));
        }

        return categories;
    }

    public static String resolveImageUrl(String base_url, String image_url) {
        if (Boolean.valueOf(base_url.toLowerCase().contains("https"))
                && !image_url.toLowerCase().contains("https")) {
            return image_url.replace("http", "https");
        }
        return image_url;
    }


    /**
     * Maps every field except the local id_ key, so the result inserts as a new row, and id goes
     * to id_cat.
     */
    public static ContentValues toContentValues(Category item) {

        ContentValues cv_item = new ContentValues();
        cv_item.put(COL_id_cat, item.getId());
        cv_item.put(COL_name, item.getName());
        cv_item.put(COL_slug, item.getSlug());
        cv_item.put(COL_parent, item.getParent());
        cv_item.put(COL_description, item.getDescription());
        cv_item.put(COL_display, item.getDisplay());
        cv_item.put(COL_image, item.getImage());
        cv_item.put(COL_count, item.getCount());
        cv_item.put(COL_order, item.getOrder());

        return cv_item;
    }


}
