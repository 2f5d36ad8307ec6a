/*
 * Builds product JSON objects in the shape the product parser reads, for the model tests. Nested
 * fields such as images, categories, attributes and variations are strings holding JSON, while
 * downloads is a real array.
 */
package com.valreria.setting.model;

import org.json.JSONException;
import org.json.JSONObject;

/** Server answers shared by the tests. */
public class Fixtures {

    /** A product as the shop's server sends it; each extra pair overrides one key. */
    public static JSONObject product(int id, Object... extra) throws JSONException {
        // Several fields are JSON text inside strings, as the parser expects. Tests that override
        // them must pass strings too.
        JSONObject o = new JSONObject("{\"title\":\"کتاب\",\"description\":\"\",\"categories\":\"[]\","
                + "\"images\":\"[{\\\"src\\\":\\\"http://127.0.0.1/a.png\\\"}]\",\"stock_quantity\":\"4\","
                + "\"price\":\"1200\",\"sale_price\":\"1000\",\"regular_price\":\"1200\",\"related_ids\":\"[]\","
                + "\"updated_at\":\"\",\"in_stock\":true,\"featured_src\":\"http://127.0.0.1/a.png\",\"weight\":\"\","
                + "\"dimensions\":\"{}\",\"attributes\":\"[]\",\"price_html\":\"\",\"purchaseable\":true,\"visible\":true,"
                + "\"type\":\"simple\",\"variations\":\"[]\",\"managing_stock\":true,\"permalink\":\"\","
                + "\"short_description\":\"\",\"sold_individually\":false,\"downloadable\":false,\"virtual\":false,"
                + "\"download_limit\":0,\"download_expiry\":0,\"download_type\":\"\",\"downloads\":[]}");
        // The id is set after the base object is built, so products differ by id.
        o.put("id", id);
        // Extra arguments are read as name, value pairs, and a later pair overwrites an earlier
        // one with the same name. An odd count throws an index error on the last name, and a
        // non-String name throws a cast error.
        for (int i = 0; i < extra.length; i += 2) {
            o.put((String) extra[i], extra[i + 1]);
        }
        return o;
    }
}
