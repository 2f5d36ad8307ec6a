package com.valreria.module_shoptime;

import android.content.Context;

import com.valreria.setting.api.RequestBuilder;
import com.valreria.setting.api.UrlFetchTask;
import com.valreria.setting.model.Product;
import com.valreria.setting.pref.AppPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.Locale;

/**
 * Shop-time module: fetch() stores the sale hours from the server under "pref_shoptime", as
 * {"shop_time":[{"days":[0..6, 0 = Sunday], "from":"HH:mm", "to":"HH:mm", "categories":[names]}]};
 * isAllowed tells whether a product may be bought now.
 */
public class ShopTimeChecker {

    public interface ShopTimeCallback {
        void onSuccess();

        void onError(Exception error);
    }

    public static String PREF_SHOPTIME = "pref_shoptime";
    /**
     * This must be set before fetch(), because both outcomes call it without a null check.
     */
    public ShopTimeCallback callback;
    Context context;
    AppPreferences prefs;

    public ShopTimeChecker(Context context) {
        this.context = context;
        this.prefs = new AppPreferences(context);
    }

    // Only a readable schedule is stored and counts as success.
    public void fetch() {
        UrlFetchTask task = new UrlFetchTask(context, RequestBuilder.getBaseUrl(context) + "/valreria/get_shop_time");
        task.setCallback(new UrlFetchTask.UrlFetchCallback() {
            @Override
            public void onSuccess(String result, int tag) {
                try {
                    // The result is parsed only to check for "shop_time". The raw text is what
                    // gets stored.
                    new JSONObject(result).getJSONArray("shop_time");
                } catch (JSONException e) {
                    callback.onError(e);
                    return;
                }
                prefs.putString2(PREF_SHOPTIME, result);
                callback.onSuccess();
            }

            @Override
            public void onError(Exception e, int tag) {
                callback.onError(e);
            }
        });
        task.start();
    }

    public boolean isAllowed(Product product) {
        return isAllowed(product, Calendar.getInstance());
    }

    /**
     * An entry without categories covers every product, one with categories the products of any
     * of them. A product no entry covers is always sold; any other only on a listed day from
     * "from" up to (not including) "to" of one of its entries.
     */
    boolean isAllowed(Product product, Calendar now) {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives the stored 0 = Sunday
        // scheme. For example, Tuesday gives "2".
        String day = String.valueOf(now.get(Calendar.DAY_OF_WEEK) - 1);
        // The time is zero-padded HH:mm so text order matches time order, e.g. "09:05" < "10:00".
        // "from" and "to" must be padded the same way, and a range that crosses midnight matches
        // no time.
        String time = String.format(Locale.US, "%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        boolean covered = false;
        try {
            // A missing or unreadable schedule throws here, so covered stays false and every
            // product is allowed.
            JSONArray times = new JSONObject(prefs.getString3(PREF_SHOPTIME, "")).getJSONArray("shop_time");
            JSONArray productCats = new JSONArray(product.getCategories());
            for (int i = 0; i < times.length(); i++) {
                JSONObject entry = times.getJSONObject(i);
                JSONArray cats = entry.optJSONArray("categories");
                boolean covers = cats == null || cats.length() == 0;
                // The search stops at the first entry category that the product has.
                for (int c = 0; !covers && c < cats.length(); c++) {
                    covers = contains(productCats, cats.getString(c));
                }
                if (!covers) continue;
                // This is set before the day and time test, so a covering entry that is closed now
                // still counts toward refusing.
                covered = true;
                if (contains(entry.getJSONArray("days"), day) && entry.getString("from").compareTo(time) <= 0
                        && time.compareTo(entry.getString("to")) < 0) {
                    return true;
                }
            }
        } catch (JSONException e) {
            // Reading stops at a malformed entry, and the answer rests on the entries read so far.
            // For example, a covering entry without "days" refuses the product.
            e.printStackTrace();
        }
        return !covered;
    }

    /**
     * optString makes the number 2 and the string "2" match alike.
     */
    private static boolean contains(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++) {
            if (array.optString(i).equals(value)) return true;
        }
        return false;
    }
}
