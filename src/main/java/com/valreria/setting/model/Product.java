/*
 * Represents a store product. fromJson reads the server's product JSON and keeps the whole object
 * text in pjson. toJson and toJsonArray write the fields under the same names plus a "pjson" key,
 * and fromJsonList with fromJsonRaw read that form back, taking pjson from its own key. Nested
 * data such as images, dimensions, attributes and variations are kept as JSON text or arrays and
 * parsed on demand by getImageUrls, getDimensionsObject, toJsonArray(String) and isOnSale.
 * toContentValues stores only the id and pjson.
 */
package com.valreria.setting.model;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Product{
    public int id;
    /**
     * images and dimensions hold JSON text that is parsed when read. pjson holds product JSON
     * text, which isOnSale reads.
     */
    public String title,type, description, shortDescription, categories, images,
            price, salePrice, regularPrice, relatedIds, updatedAt, stockQuantity, featuredSrc, weight, dimensions,
            priceHtml, permalink, attributes, downloadType, store, pjson;
    /**
     * These are boxed, and the no-argument constructor leaves them null, so the is... getters can
     * return null.
     */
    public Boolean visible, inStock, managingStock, purchaseable, soldIndividually, downloadable, virtual;
    public int downloadLimit, downloadExpiry;
    public JSONArray variations, downloads;

    /**
     * typeVariable and typeSimple are product type values. The key... names are the fields read
     * from each attribute object in toJsonArray(String).
     */
    public static String typeVariable = "variable",
            typeSimple = "simple", keyName = "name", keySlug = "slug", keyPosition = "position", keyVisible = "visible",
            keyVariation = "variation", keyOptions = "options";

    /**
     * variationsJson is parsed into an array here. Text that is not a JSON array prints the
     * exception and leaves variations null. All other arguments are stored as given.
     */
    public Product(int id, String title, String description, String categories, String images, String price,
                       String salePrice, String regularPrice, String relatedIds, String updatedAt, String stockQuantity,
                       Boolean inStock, String featuredSrc, String weight, String dimensions,
                       String attributes, String priceHtml, Boolean purchaseable, Boolean visible, String type,
                       String variationsJson, Boolean managingStock, String permalink, String shortDescription,
                       String pjson, Boolean soldIndividually, Boolean downloadable, Boolean virtual,
                       int downloadLimit, int downloadExpiry, String downloadType, JSONArray downloads, String store){
        this.id = id;
        this.title = title;
        this.type = type;

        this.description = description;


        this.categories = categories;
        this.images = images;
        this.price = price;
        this.salePrice = salePrice;
        this.regularPrice = regularPrice;
        this.relatedIds = relatedIds;
        this.updatedAt = updatedAt;
        this.stockQuantity = stockQuantity;
        this.featuredSrc = featuredSrc;
        this.weight = weight;
        this.dimensions = dimensions;


        this.inStock = inStock;
        this.managingStock = managingStock;

        this.attributes = attributes;
        this.priceHtml = priceHtml;
        this.purchaseable = purchaseable;
        this.visible = visible;

        this.permalink = permalink;
        this.shortDescription = shortDescription;
        this.soldIndividually = soldIndividually;
        this.downloadable = downloadable;
        this.virtual = virtual;
        this.downloadLimit = downloadLimit;
        this.downloadExpiry = downloadExpiry;
        this.downloadType = downloadType;
        this.downloads = downloads;
        this.store = store;
        this.pjson = pjson;

        try {
            this.variations = new JSONArray(variationsJson);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    public Product(){

    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getCategories() {
        return categories;
    }

    public String getDescription() {
        return description;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getPrice() {
        return price;
    }

    public String getSalePrice() {
        // The assignment lasts: once price is "0", salePrice stays "0" for every later read,
        // including toJson. price must not be null.
        if ((price).equals("0")) salePrice = "0";
        return salePrice;
    }

    public String getRegularPrice() {
        return regularPrice;
    }

    public Boolean isInStock() {
        return inStock;
    }

    public Boolean isManagingStock() {
        return managingStock;
    }

    public String getRelatedIds() {
        return relatedIds;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    /**
     * images must be JSON array text of objects, each with a "src" string, and each address passes
     * through MainPage.secureUrl. On a parse error the addresses collected so far are returned, so
     * unparseable text gives an empty list.
     */
    public List<String> getImageUrls(Context context) {
        List<String> urlList = new ArrayList<>();

        String url;
        try {
            JSONArray jsonArray = new JSONArray(images);

            for (int count = 0; count < jsonArray.length(); count++){
                url = jsonArray.getJSONObject(count).getString("src");
                url = MainPage.secureUrl(context, url);
                urlList.add(url);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

        return urlList;
    }

    // Rewrites "localhost" in the image address to a fixed LAN address
    public String getFeaturedSrc() {
        return featuredSrc.replaceAll("localhost", "192.168.1.13");
    }

    public String getImages() {
        return images;
    }

    public String getPermalink() {
        return permalink;
    }

    /**
     * Returns null when dimensions is not JSON object text. toJson then drops the "dimensions"
     * key, because put with a null value removes it.
     */
    public JSONObject getDimensionsObject(){
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(dimensions);
        }catch (JSONException e){
            e.printStackTrace();
        }

        return jsonObject;
    }

    public String getAttributes() {
        return attributes;
    }

    /**
     * Builds one ProductAttribute per element from the argument, not from the attributes field.
     * The visible and variation booleans become 1 or 0, and options is read as text. A missing key
     * stops the loop and returns the attributes parsed so far.
     */
    public List<ProductAttribute> toJsonArray(String productVariations){
        List<ProductAttribute> productVariationList = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(productVariations);

            for (int attr = 0; attr < jsonArray.length(); attr++){
                JSONObject o = jsonArray.getJSONObject(attr);

                int visible = 0, variation = 0;

                if (o.getBoolean(keyVisible)) visible = 1;
                if (o.getBoolean(keyVariation)) variation = 1;


                productVariationList.add(new ProductAttribute(o.getString(keyName), o.getString(keySlug),
                        o.getInt(keyPosition), visible, variation, o.getString(keyOptions)));
            }

        }catch (JSONException e){
            e.printStackTrace();
        }

        return productVariationList;
    }

    public String getPriceHtml() {
        return priceHtml;
    }

    public Boolean isPurchaseable() {
        return purchaseable;
    }

    public Boolean isVisible() {
        return visible;
    }

    public JSONArray getVariations() {
        return variations;
    }

    /**
     * The row has only the "pid" and "pjson" columns, so a stored row carries the other fields
     * only inside the pjson text.
     */
    public static ContentValues toContentValues(Product p){
        ContentValues values = new ContentValues();
        values.put("pid", p.getId());
        values.put("pjson", p.getPjson());

        return values;
    }

    public String getPjson() {
        return pjson;
    }

    public String getWeight() {
        return weight;
    }

    public String getStockQuantity() {
        return stockQuantity;
    }

    public Boolean isSoldIndividually() {
        return soldIndividually;
    }

    public Boolean isDownloadable() {
        return downloadable;
    }

    public Boolean isVirtual() {
        return virtual;
    }

    public int getDownloadLimit() {
        return downloadLimit;
    }

    public int getDownloadExpiry() {
        return downloadExpiry;
    }

    public String getDownloadType() {
        return downloadType;
    }

    public JSONArray getDownloads() {
        return downloads;
    }


    /**
     * Reads "on_sale" from the pjson text. Returns false when the key is missing, is not a
     * boolean, or pjson does not parse.
     */
    public Boolean isOnSale(){
        Boolean onSale = false;

        try {
            onSale = new JSONObject(getPjson()).getBoolean("on_sale");
        }catch (JSONException e){
            e.printStackTrace();
        }

        return onSale;
    }

    public String getStore() {
        return store;
    }

    /**
     * Writes every field through its getter, so getSalePrice may reset salePrice and
     * getFeaturedSrc rewrites the image address. Null fields are left out. The result has the
     * shape fromJsonRaw reads, with pjson under its own key.
     */
    public static JSONObject toJson(Product p) throws JSONException{
        JSONObject o = new JSONObject();

        o.put("id", p.getId());
        o.put("title", p.getTitle());
        o.put("type", p.getType());
        o.put("description", p.getDescription());
        o.put("categories", p.getCategories());
        o.put("images", p.getImages());
        o.put("price", p.getPrice());
        o.put("sale_price", p.getSalePrice());
        o.put("regular_price", p.getRegularPrice());
        o.put("related_ids", p.getRelatedIds());
        o.put("updated_at", p.getUpdatedAt());
        o.put("stock_quantity", p.getStockQuantity());
        o.put("in_stock", p.isInStock());
        o.put("managing_stock", p.isManagingStock());
        o.put("featured_src", p.getFeaturedSrc());
        o.put("dimensions", p.getDimensionsObject());
        o.put("weight", p.getWeight());
        o.put("attributes", p.getAttributes());
        o.put("price_html", p.getPriceHtml());
        o.put("purchaseable", p.isPurchaseable());
        o.put("visible", p.isVisible());
        o.put("variations", p.getVariations());
        o.put("permalink", p.getPermalink());
        o.put("short_description", p.getShortDescription());
        o.put("sold_individually", p.isSoldIndividually());
        o.put("downloadable", p.isDownloadable());
        o.put("virtual", p.isVirtual());
        o.put("download_limit", p.getDownloadLimit());
        o.put("download_expiry", p.getDownloadExpiry());
        o.put("download_type", p.getDownloadType());
        o.put("downloads", p.getDownloads());
        o.put("store", p.getStore());
        o.put("pjson", p.getPjson());

        return o;
    }

    /**
     * Expects the server form of a product. Every key read here is required, and a missing one
     * throws out of the method; only stock_quantity and store have fallbacks. variations is read
     * as text and parsed, and pjson keeps the whole input for isOnSale.
     */
    public static Product fromJson(JSONObject productJson) throws JSONException{
        Product product = new Product();
        String stockQuantity = "0", store = "";

        try {
            // stock_quantity falls back to "0" when it is missing, JSON null, empty, or "null" in
            // any letter case; for example "NULL" gives "0" and "7" stays "7". The exception from
            // a missing key is caught here, so the rest of the parse goes on.
            if(productJson.getString("stock_quantity") != null &&
                    !(productJson.getString("stock_quantity").toLowerCase())
                            .equals("null") && !(productJson.getString("stock_quantity").toLowerCase())
                            .equals(""))
                stockQuantity = productJson.getString("stock_quantity");
        }catch (Exception e){
            e.printStackTrace();
        }

        // A missing or JSON-null store becomes an empty string.
        if (!productJson.isNull("store"))
            store = productJson.getString("store");

        product.id = productJson.getInt("id");
        product.title = productJson.getString("title");
        product.type = productJson.getString("type");
        product.description = productJson.getString("description");
        product.categories = productJson.getString("categories");
        product.images = productJson.getString("images");
        product.price = productJson.getString("price");
        product.salePrice = productJson.getString("sale_price");
        product.regularPrice = productJson.getString("regular_price");
        product.relatedIds = productJson.getString("related_ids");
        product.updatedAt = productJson.getString("updated_at");
        product.stockQuantity = stockQuantity;
        product.inStock = productJson.getBoolean("in_stock");
        product.managingStock = productJson.getBoolean("managing_stock");
        product.featuredSrc = productJson.getString("featured_src");
        product.dimensions = productJson.getString("dimensions");
        product.weight = productJson.getString("weight");
        product.attributes = productJson.getString("attributes");
        product.priceHtml = productJson.getString("price_html");
        product.purchaseable = productJson.getBoolean("purchaseable");
        product.visible = productJson.getBoolean("visible");
        product.variations = new JSONArray(productJson.getString("variations"));
        product.permalink = productJson.getString("permalink");
        product.shortDescription = productJson.getString("short_description");
        product.soldIndividually = productJson.getBoolean("sold_individually");
        product.downloadable = productJson.getBoolean("downloadable");
        product.virtual = productJson.getBoolean("virtual");
        product.downloadLimit = productJson.getInt("download_limit");
        product.downloadExpiry = productJson.getInt("download_expiry");
        product.downloadType = productJson.getString("download_type");
        product.downloads = productJson.getJSONArray("downloads");
        product.downloads = productJson.getJSONArray("downloads");
        product.store = store;
        product.pjson = productJson.toString();

        if (product.stockQuantity.equals(null) || product.stockQuantity.equals("null"))
            product.stockQuantity = "0";

        return product;
    }

    /**
     * Reads the form written by toJson, with the same keys and fallbacks as fromJson. The
     * difference is that pjson is taken from the "pjson" key instead of being rebuilt from the
     * input, so isOnSale still sees the original server data. A missing "pjson" throws.
     */
    public static Product fromJsonRaw(JSONObject productJson) throws JSONException{
        Product p = new Product();
        String stockQuantity = "0", store = "";

        try {
            if(productJson.getString("stock_quantity") != null &&
                    !(productJson.getString("stock_quantity").toLowerCase())
                            .equals("null") && !(productJson.getString("stock_quantity").toLowerCase())
                            .equals(""))
                stockQuantity = productJson.getString("stock_quantity");
        }catch (Exception e){
            e.printStackTrace();
        }

        if (!productJson.isNull("store"))
            store = productJson.getString("store");

        p.id = productJson.getInt("id");
        p.title = productJson.getString("title");
        p.type = productJson.getString("type");
        p.description = productJson.getString("description");
        p.categories = productJson.getString("categories");
        p.images = productJson.getString("images");
        p.price = productJson.getString("price");
        p.salePrice = productJson.getString("sale_price");
        p.regularPrice = productJson.getString("regular_price");
        p.relatedIds = productJson.getString("related_ids");
        p.updatedAt = productJson.getString("updated_at");
        p.stockQuantity = stockQuantity;
        p.inStock = productJson.getBoolean("in_stock");
        p.managingStock = productJson.getBoolean("managing_stock");
        p.featuredSrc = productJson.getString("featured_src");
        p.dimensions = productJson.getString("dimensions");
        p.weight = productJson.getString("weight");
        p.attributes = productJson.getString("attributes");
        p.priceHtml = productJson.getString("price_html");
        p.purchaseable = productJson.getBoolean("purchaseable");
        p.visible = productJson.getBoolean("visible");
        p.variations = new JSONArray(productJson.getString("variations"));
        p.permalink = productJson.getString("permalink");
        p.shortDescription = productJson.getString("short_description");
        p.soldIndividually = productJson.getBoolean("sold_individually");
        p.downloadable = productJson.getBoolean("downloadable");
        p.virtual = productJson.getBoolean("virtual");
        p.downloadLimit = productJson.getInt("download_limit");
        p.downloadExpiry = productJson.getInt("download_expiry");
        p.downloadType = productJson.getString("download_type");
        p.downloads = productJson.getJSONArray("downloads");
        p.store = store;
        p.pjson =productJson.getString("pjson");

        Log.i("Place", "Json<>"+productJson.getString("pjson"));

        return p;
    }

    /**
     * Serialises each product with toJson in list order; any JSONException stops the loop and
     * propagates.
     */
    public static JSONArray toJsonArray(List<Product> productList) throws JSONException{
        JSONArray jsonArray = new JSONArray();

        for (Product p : productList){
            jsonArray.put(toJson(p));
        }

        return jsonArray;
    }

    /**
     * An empty string is treated as "[]" and gives an empty list. Elements are read with
     * fromJsonRaw, so the text must have the shape toJsonArray writes. The first bad element
     * throws out of the method.
     */
    public static List<Product> fromJsonList(String jsonContainer) throws JSONException{
        List<Product> productList = new ArrayList<>();

        if (jsonContainer.equals("")) jsonContainer = "[]";

        JSONArray jsonArray = new JSONArray(jsonContainer);

        for (int count = 0; count < jsonArray.length(); count ++){
            productList.add(Product.fromJsonRaw(jsonArray.getJSONObject(count)));
        }

        return productList;
    }

    /**
     * Percent-encodes the text as UTF-8. Letters, digits, Uri's unreserved characters and the
     * listed characters are left as they are. A space becomes %20, while an existing "%" is kept,
     * so sequences that are already escaped pass through unchanged.
     */
    public static String encodeUrl(String jsonString){
        return Uri.encode(jsonString, "@#&=*+-_.,:!?()/~'%");
    }

    // Only products sold individually are reported as already being in the cart
    public static Boolean isInCart(Product product, List<CartItem> items){
        // Matching is by product id alone and stops at the first match, so a cart line for any
        // variation of the product counts.
        Boolean inCart = false, itemFound = false;

        if (product.isSoldIndividually()){
            for (CartItem item : items)
            {
                if (item.getProductId() == product.getId())
                {
                    itemFound = true;
                    break;
                }
            }

            if (itemFound) inCart = true;
        }

        return inCart;
    }

}
