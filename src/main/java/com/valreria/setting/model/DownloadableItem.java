/*
 * Represents one downloadable file of a purchased product. It builds a list of these from a JSON
 * array, using the three static key names to read the product id, display name and download URL of
 * each element.
 */
package com.valreria.setting.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadableItem {

    public String name, url;
    public int productId;

    public static String productIdKey = "product_id", downloadNameKey = "download_name", downloadUrlKey = "download_url";


    public DownloadableItem(int productId, String name, String url) {
        this.productId = productId;
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Reads elements in order. The first element with a missing key or a wrongly typed value ends
     * the loop, and the items parsed before it are still returned, so a bad third element gives a
     * list of two. An empty array gives an empty list.
     */
    public static List<DownloadableItem> parseList(JSONArray dataArray){
        List<DownloadableItem> downloadableItemList = new ArrayList<>();

        try {
            JSONObject o;
            for (int count = 0; count < dataArray.length(); count++){
                o = dataArray.getJSONObject(count);

                downloadableItemList.add(new DownloadableItem(
                        o.getInt(productIdKey),
                        o.getString(downloadNameKey),
                        o.getString(downloadUrlKey)
                ));
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

        return downloadableItemList;
    }
}
