/*
 * Turns JSON text returned by the server into the app's model objects: orders, order line items,
 * product categories, products, banners, comments, label/value terms, blog categories and blog
 * posts. Each public method is static and stateless. Most of them check for a sentinel response
 * such as "null" or "0", read one named array and build one model per element. Image URLs go
 * through MainPage.secureUrl with the caller's Context, and post images are then percent-encoded
 * by encodeUrl. parseCartItems and parseProduct catch parse errors themselves, while the other
 * parsers let JSONException reach the caller.
 */
package com.valreria.setting.api;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.valreria.setting.blog.Post;
import com.valreria.setting.model.CartItem;
import com.valreria.setting.model.Category;
import com.valreria.setting.model.Comment;
import com.valreria.setting.model.MainPage;
import com.valreria.setting.model.Order;
import com.valreria.setting.model.Product;

public class ResponseParser {

    /**
     * Builds one Order per element of an already parsed array. Each optional field is read in its
     * own try block, so a missing key only falls back to a default. Any missing required field
     * drops that order.
     */
    public static List<com.valreria.setting.model.Order> parseCartItems(JSONArray data) {
        List<com.valreria.setting.model.Order> list = new ArrayList<com.valreria.setting.model.Order>();
        JSONObject obj;
        JSONObject shipping;
        JSONArray shipping_lines;
        String subtotal;
        String total_tax;
        String total_shipping;
        String cart_discount;
        JSONObject payment_details;
        Boolean has_downloadable_item;
        Boolean is_download_permitted;
        JSONArray downloadable_items;

        // Optional values are reset at the start of each pass, so a missing key never carries over
        // the previous order's value.
        for (int i = 0; i < data.length(); i++) {

            obj = new JSONObject();
            shipping_lines = new JSONArray();
            shipping = new JSONObject();
            payment_details = new JSONObject();
            try {
                // If the element is not an object, obj stays empty and the Order constructor call
                // below fails, so this element is skipped.
                obj = data.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                shipping_lines = obj.getJSONArray(Order.keyShippingLines);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                payment_details = obj.getJSONObject(Order.keyPaymentDetails);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // Only the first shipping line is kept. If shipping_lines is missing or empty,
                // shipping stays an empty object.
                shipping = shipping_lines.getJSONObject(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The money fields default to the string "0" when absent, so the Order always receives
            // non-null text.
            subtotal = "0";
            try {
                subtotal = new String(obj.getString(Order.keySubtotal));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            total_shipping = "0";
            try {
                total_shipping = new String(obj.getString(Order.keyTotalShipping));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            cart_discount = "0";
            try {
                cart_discount = new String(obj.getString(Order.keyTotalDiscount));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            total_tax = "0";
            try {
                total_tax = new String(obj.getString(Order.keyTotalTax));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            // Both download flags default to false when the key is missing or not a boolean.
            has_downloadable_item = false;
            try {
                has_downloadable_item = obj.getBoolean(Order.keyHasDownloadableItem);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            is_download_permitted = false;
            try {
                is_download_permitted = obj.getBoolean(Order.keyIsDownloadPermitted);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            // An empty array stands in for orders that have no downloadable items key.
            downloadable_items = new JSONArray();
            try {
                downloadable_items = obj.getJSONArray(Order.keyDownloadableItems);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            try {
                // Id, order key, customer id, customer note, status, creation date (as a long),
                // total, the shipping object and the items array are all required. If any one of
                // them is missing, the catch below drops only this order and the loop goes on.
                list.add(new Order(obj.getInt(Order.keyId),
                        obj.getString(Order.keyOrderKey),
                        obj.getInt(Order.keyCustomerId),
                        obj.getString(Order.keyCustomerNote),
                        obj.getString(Order.keyStatus),
                        obj.getLong(Order.keyDateCreated),
                        obj.getString(Order.keyTotal),
                        obj.getJSONObject(Order.keyShipping),
                        obj.getJSONArray(Order.keyItems),
                        shipping,
                        subtotal,
                        total_tax,
                        total_shipping,
                        cart_discount,
                        payment_details,
                        has_downloadable_item,
                        is_download_permitted,
                        downloadable_items
                ));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    /**
     * Expects a top-level JSON array; the exact text "null" yields an empty list, and a null
     * response throws NullPointerException. Each element must have product id, quantity, a numeric
     * price, variation id (read as text) and name, or the whole call throws.
     */
    public static List<CartItem> parseStats(String response) throws JSONException {

        List<CartItem> list = new ArrayList<CartItem>();

        if (!response.equals("null")) {
            JSONArray data = new JSONArray(response);
            for (int i = 0; i < data.length(); i++) {
                JSONObject obj = data.getJSONObject(i);
                list.add(
                        new CartItem(
                                obj.getInt(Order.keyProductId),
                                obj.getInt(Order.keyQuantity),
                                obj.getDouble(Order.keyPrice),
                                obj.getString(Order.keyVariationId),
                                obj.getString(Order.keyName)));
            }
        }
        return list;
    }

    /**
     * Reads the "product_categories" array from a response object. The text "null" gives an empty
     * list. Each category's image URL is passed through MainPage.secureUrl before it is stored.
     */
    public static List<Category> parseCategories(Context context,String response) throws JSONException {
        List<Category> list = new ArrayList<Category>();

        if (!response.equals("null")) {

            JSONArray data = new JSONObject(response).getJSONArray("product_categories");


            for (int i = 0; i < data.length(); i++) {
                JSONObject obj = data.getJSONObject(i);

                String imageUrl = MainPage.secureUrl(context, obj.getString("image"));

                Category category = new Category(
                        obj.getInt("id"),
                        obj.getString("name"),
                        obj.getString("slug"),
                        obj.getInt("parent"),
                        obj.getString("description"),
                        obj.getString("display"),
                        imageUrl,
                        obj.getInt("count")
                );
                list.add(category);
            }
        }
        return list;
    }

    /**
     * Here the empty sentinel is "0", not "null". Products are read from the "products" array, and
     * a missing required key in any element throws for the whole list.
     */
    public static List<Product> parseProducts(Context context, String response) throws JSONException {

        List<Product> list = new ArrayList<Product>();

        if (!response.equals("0")) {

            JSONArray data = new JSONObject(response).getJSONArray("products");

            for (int i = 0; i < data.length(); i++) {
                JSONObject obj = data.getJSONObject(i);

                String imageUrl = "";
                String stockQuantity = "0";

                // getString turns a JSON null into the text "null". That value, and an empty
                // string, leave imageUrl empty before it is passed to secureUrl.
                if (!obj.getString("images").equals("null") && !obj.getString("images").equals("") && obj.getString("images") != null) {
                    imageUrl = obj.getString("images");
                }
                imageUrl = MainPage.secureUrl(context, imageUrl);

                // stock_quantity falls back to "0" when it is null or empty.
                if (!obj.getString("stock_quantity").equals("null") && !obj.getString("stock_quantity").equals("") && !obj.getString("stock_quantity").equals(null)) {
                    stockQuantity = obj.getString("stock_quantity");
                }

                String price = obj.getString("price");
                String sale_price = obj.getString("sale_price");
                String regular_price = obj.getString("regular_price");


                String store = "";
                // isNull is true both for a missing key and for a JSON null, so store is "" in
                // either case.
                if (!obj.isNull("store")) {
                    store = obj.getString("store");
                }

                // obj.toString() hands the product its full raw JSON alongside the parsed fields.
                Product product = new Product(
                        obj.getInt("id"),
                        obj.getString("title"),
                        obj.getString("description"),
                        obj.getString("categories"),
                        imageUrl,
                        price,
                        sale_price,
                        regular_price,
                        obj.getString("related_ids"),
                        obj.getString("updated_at"),
                        stockQuantity,
                        obj.getBoolean("in_stock"),
                        obj.getString("featured_src"),
                        obj.getString("weight"),
                        obj.getString("dimensions"),
                        obj.getString("attributes"),
                        obj.getString("price_html"),
                        obj.getBoolean("purchaseable"),
                        obj.getBoolean("visible"),
                        obj.getString("type"),
                        obj.getString("variations"),
                        obj.getBoolean("managing_stock"),
                        obj.getString("permalink"),
                        obj.getString("short_description"),
                        obj.toString(),
                        obj.getBoolean("sold_individually"),
                        obj.getBoolean("downloadable"),
                        obj.getBoolean("virtual"),
                        obj.getInt("download_limit"),
                        obj.getInt("download_expiry"),
                        obj.getString("download_type"),
                        obj.getJSONArray("downloads"),
                        store
                );

                JSONObject queryParam = new JSONObject();
                queryParam.put("product", obj.toString());

                list.add(product);

            }
        }

        return list;
    }

    /**
     * Returns null both for the "0" sentinel and for any JSONException, so callers must check for
     * null instead of catching.
     */
    public static Product parseProduct(Context context, String response)  {

        Product product = null;

        if (!response.equals("0")) {

            try {
                JSONObject data = new JSONObject(response);

                // The "product" value is turned into text and parsed again. This accepts either a
                // nested object or a string holding object JSON, e.g.
                // {"product":"{\"id\":5,...}"}.
                JSONObject obj = new JSONObject(data.get("product").toString());

                String imageUrl = "";
                String stockQuantity = "0";

                if (!obj.getString("images").equals("null") && !obj.getString("images").equals("") && obj.getString("images") != null) {
                    imageUrl = obj.getString("images");
                }
                imageUrl = MainPage.secureUrl(context, imageUrl);

                if (!obj.getString("stock_quantity").equals("null") && !obj.getString("stock_quantity").equals("") && !obj.getString("stock_quantity").equals(null)) {
                    stockQuantity = obj.getString("stock_quantity");
                }

                String price = obj.getString("price");
                String sale_price = obj.getString("sale_price");
                String regular_price = obj.getString("regular_price");


                String store = "";
                if (!obj.isNull("store")) {
                    store = obj.getString("store");
                }

                product = new Product(
                        obj.getInt("id"),
                        obj.getString("title"),
                        obj.getString("description"),
                        obj.getString("categories"),
                        imageUrl,
                        price,
                        sale_price,
                        regular_price,
                        obj.getString("related_ids"),
                        obj.getString("updated_at"),
                        stockQuantity,
                        obj.getBoolean("in_stock"),
                        obj.getString("featured_src"),
                        obj.getString("weight"),
                        obj.getString("dimensions"),
                        obj.getString("attributes"),
                        obj.getString("price_html"),
                        obj.getBoolean("purchaseable"),
                        obj.getBoolean("visible"),
                        obj.getString("type"),
                        obj.getString("variations"),
                        obj.getBoolean("managing_stock"),
                        obj.getString("permalink"),
                        obj.getString("short_description"),
                        obj.toString(),
                        obj.getBoolean("sold_individually"),
                        obj.getBoolean("downloadable"),
                        obj.getBoolean("virtual"),
                        obj.getInt("download_limit"),
                        obj.getInt("download_expiry"),
                        obj.getString("download_type"),
                        obj.getJSONArray("downloads"),
                        store
                );
            } catch (JSONException e) {
                e.printStackTrace();
                product = null;
            }

        }

        return product;
    }


    /**
     * Reads the "banner4" array. The "type" string is also parsed with Long.valueOf, e.g. "3"
     * gives 3L. A non-numeric type throws NumberFormatException, which this method does not catch.
     */
    public static List<MainPage> parseBanners(Context context, String response) throws JSONException {
        List<MainPage> list = new ArrayList<MainPage>();

        if (!response.equals("0")) {

            JSONArray data = new JSONObject(response).getJSONArray("banner4");
            for (int i = 0; i < data.length(); i++) {
                JSONObject obj = data.getJSONObject(i);

                String imageUrl = obj.getString("pic");
                imageUrl = MainPage.secureUrl(context, imageUrl);

                list.add(
                        new MainPage(obj.getString("title"), obj.getString("type"),
                                obj.getString("value"), Long.valueOf(obj.getString("type")),
                                imageUrl, 0, ""));
            }
        }

        return list;
    }

    /**
     * Same layout as parseBanners, but it reads the "banner2" array.
     */
    public static List<MainPage> parseSecondaryBanners(Context context, String response) throws JSONException {
        List<MainPage> list = new ArrayList<MainPage>();

        if (!response.equals("0")) {

            JSONArray data = new JSONObject(response).getJSONArray("banner2");
            for (int i = 0; i < data.length(); i++) {
                JSONObject obj = data.getJSONObject(i);

                String imageUrl = obj.getString("pic");
                imageUrl = MainPage.secureUrl(context, imageUrl);

                list.add(
                        new MainPage(obj.getString("title"), obj.getString("type"),
                                obj.getString("value"), Long.valueOf(obj.getString("type")),
                                imageUrl, 0, ""));
            }
        }

        return list;
    }


    /**
     * There is no sentinel check, so the response must be an object with a "comments" array. Ids
     * come as strings and are parsed, e.g. "Comment_parent":"0" gives 0. postID comes from the
     * caller, not from the JSON.
     */
    public static List<Comment> parseComments(String response, int postID) throws JSONException {
        List<Comment> list = new ArrayList<Comment>();
        JSONArray data = new JSONObject(response).getJSONArray("comments");
        for (int i = 0; i < data.length(); i++) {
            JSONObject obj = data.getJSONObject(i);
            list.add(
                    new Comment(
                            Integer.parseInt(obj.getString("Comment_id")),
                            postID,
                            obj.getString("Comment_author"),
                            obj.getString("Comment_date"),
                            obj.getString("Comment_content"),
                            Integer.parseInt(obj.getString("Comment_parent"))
                    ));
        }
        return list;
    }

    /**
     * Reads the integer "result" field of the response.
     */
    public static int parseResultCode(String response) throws JSONException {

        JSONObject data = new JSONObject(response);
        // The value is read as text and then parsed, so both "result":1 and "result":"1" give 1,
        // while a non-numeric value throws NumberFormatException.
        return Integer.parseInt(data.getString("result"));

    }

    /**
     * Expects a top-level array of objects, each with "label" and "value", and keeps their order.
     */
    public static List<Post.Term> parseLabelValues(String response) throws JSONException {
        Log.i("Place", "XX1");

        List<Post.Term> listValues = new ArrayList<Post.Term>();
        JSONArray data = new JSONArray(response);
        for (int i = 0; i < data.length(); i++) {

            JSONObject obj = data.getJSONObject(i);
            listValues.add(
                    new Post.Term(
                            obj.getString("label"),
                            obj.getString("value")
                    ));
            Log.i("Place", "XX2");

        }
        Log.i("Place", "XX3");
        return listValues;
    }


    /**
     * Only the first element of the "post" array is used, and an empty array throws JSONException.
     * Unlike parsePosts, Comment_count is parsed from a string, and "cat" is not checked for empty
     * text first.
     */
    public static Post parsePost(Context context, String response) throws JSONException {
        JSONArray data = new JSONObject(response).getJSONArray("post");

        JSONObject obj = data.getJSONObject(0);

        String imageUrl = "";
        if (!obj.getString("Post_pic").equals("null") && !obj.getString("Post_pic").equals("") && obj.getString("Post_pic") != null) {
            imageUrl = obj.getString("Post_pic");
        }
        imageUrl = MainPage.secureUrl(context, imageUrl);

        Post post = new Post(obj.getInt("id"),
                obj.getString("Post_author"),
                obj.getString("Post_date"),
                obj.getString("Post_content"),
                obj.getString("Post_title"),
                Integer.parseInt(obj.getString("Comment_count")),
                obj.getString("Comment_status"),
                encodeUrl(imageUrl)
        );



        String termsStr = obj.getString("cat");
        // An empty or non-numeric "cat" value makes parseIdList return no ids, rather than
        // throwing.
        post.termIds.addAll(parseIdList(termsStr));

        try {
            // A missing link or custom-field value is replaced by the marker strings "NO_LINK" and
            // "NO_CF" instead of null.
            post.link = obj.getString("Post_link");
        } catch (Exception e) {
            post.link = "NO_LINK";
        }

        try {
            post.customFields = obj.getString("Custom_fields");
        } catch (Exception e) {
            post.customFields = "NO_CF";
        }

        return post;
    }

    public static String encodeUrl(String imageUrl) {
        String encodedUrl = Uri.encode(imageUrl, "@#&=*+-_.,:!?()/~'%");
        return encodedUrl;
    }

    // Splits a comma or space separated list of ids; stops at the first unparsable entry.
    private static List<Integer> parseIdList(String str) {
        int[] ids = null;
        List<Integer> listIds = new ArrayList<Integer>();
        try {
            // Each delimiter is turned into a space so that a single split handles commas and
            // spaces alike.
            String[] delim = new String[]{","};
            for (String d : delim) {
                str = str.replace(d, " ").trim();
            }
            // Collapsing runs of spaces stops split from producing empty entries. For example, "3,
            // 7,,12" becomes "3  7  12" and then "3 7 12", giving [3, 7, 12].
            while (str.contains("  "))
                str = str.replace("  ", " ");
            String[] strarr = str.split(" ");
            ids = new int[strarr.length];
            for (int i = 0; i < strarr.length; i++) {
                // Ids parsed before a bad entry stay in the list, so "4,x,5" gives [4]. A null str
                // throws inside the try and yields an empty list.
                ids[i] = Integer.parseInt(strarr[i].trim());
                listIds.add(ids[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return listIds;
    }


    /**
     * Reads blog categories from the "cats" array. The text "null" gives an empty list.
     */
    public static List<com.valreria.setting.blog.Category> parseTerms(String response) throws JSONException {
        List<com.valreria.setting.blog.Category> list = new ArrayList<com.valreria.setting.blog.Category>();
        if (!response.equals("null")) {
            JSONArray data = new JSONObject(response).getJSONArray("cats");

            for (int i = 0; i < data.length(); i++) {
                JSONObject obj = data.getJSONObject(i);
                list.add(new com.valreria.setting.blog.Category(
                        obj.getInt("term_id"),
                        obj.getString("name"),
                        obj.getInt("parent"),
                        obj.getInt("count"),
                        obj.getString("description")
                ));
            }
        }

        return list;
    }

    public static List<Post> parsePosts(Context context, String response) throws JSONException {

        // Any text in front of the first {"posts": is stripped. If that key text is absent, the
        // response is kept whole.
        if (response.length()>5) {
            // Only responses longer than five characters are scanned, so the short sentinels "0"
            // and "null" reach the check below unchanged. Math.max turns a not-found index of -1
            // into 0, so nothing is deleted.
            StringBuffer buff = new StringBuffer(response);
            buff.delete(0, Math.max(0, buff.indexOf("{\"posts\":")));
            response = buff.toString();
        }

        List<Post> list = new ArrayList<Post>();
        if (!response.equals("0") && !response.equals("null")) {

            JSONArray data = new JSONObject(response).getJSONArray("posts");

            // Each element must give id, author, date, content, title, an integer Comment_count
            // and a status, or the whole call throws.
            for (int i = 0; i < data.length(); i++) {
                JSONObject obj = data.getJSONObject(i);
                String imageUrl = "";
                if (!obj.getString("Post_pic").equals("null") && !obj.getString("Post_pic").equals("") && obj.getString("Post_pic") != null) {
                    imageUrl = obj.getString("Post_pic");
                }
                imageUrl = MainPage.secureUrl(context, imageUrl);

                list.add(new Post(obj.getInt("id"),
                        obj.getString("Post_author"),
                        obj.getString("Post_date"),
                        obj.getString("Post_content"),
                        obj.getString("Post_title"),
                        obj.getInt("Comment_count"),
                        obj.getString("Comment_status"),
                        encodeUrl(imageUrl)
                ));

                // Category ids are parsed only when "cat" is not empty, "null" or "NULL". Errors
                // here are logged and the post is still kept.
                try {
                    String termsStr = obj.getString("cat");
                    if (!termsStr.equals("") && !termsStr.equals("null") && !termsStr.equals("NULL")) {
                        // list.get(i) is the post just added, because every earlier pass either
                        // added exactly one post or threw out of the method.
                        list.get(i).termIds.addAll(parseIdList(termsStr));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The raw JSON object is kept on the post so callers can read fields this parser
                // does not map.
                list.get(i).extras = obj;

                try {
                    list.get(i).link = obj.getString("Post_link");
                } catch (Exception e) {
                    list.get(i).link = "NO_LINK";
                }

                try {
                    list.get(i).customFields = obj.getString("Custom_fields");
                } catch (Exception e) {
                    list.get(i).customFields = "NO_CF";
                }
            }
        }

        return list;
    }

}
