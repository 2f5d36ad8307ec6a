/*
 * Model for one selectable subdomain: its id, display name, address, icon and per-subdomain
 * session values in SessionSettings. parseList builds the list from a JSON array string and skips
 * entries that fail to parse. findName looks up a display name for a subdomain in the stored
 * settings and falls back to the app name. SessionSettings holds login, shipping, cart and coupon
 * values with defaults for anything missing.
 */
package com.mivanix.SubDomain;

import android.content.Context;

import com.mivanix.aftab8.R;
import com.valreria.setting.config.AppSettings;
import com.valreria.setting.config.FeatureFlags;
import com.valreria.setting.pref.AppPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubDomain {

    /**
     * JSON keys read by parseList, and by findName for name and subdomain.
     */
    public static String keyUniqId = "uniqid";
    public static String keyName = "name";
    public static String keySubdomain = "subdomain";
    public static String keyIcon = "icon";
    public static String keyMeta = "meta";

    public String uniqId;
    public String name;
    public String subdomain;
    public String icon;
    public SessionSettings meta;

    /**
     * Parameter order (id, name, subdomain, icon, meta) is the order parseList passes values in.
     */
    public SubDomain(String uniqId, String name, String subdomain, String icon, SessionSettings meta) {
        this.uniqId = uniqId;
        this.name = name;
        this.icon = icon;
        this.subdomain = subdomain;
        this.meta = meta;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getSubdomain() {
        return subdomain;
    }

    /**
     * Returns an empty list, never null, when the string is not a valid JSON array. An element
     * with a missing required string field throws inside the inner try and is skipped, so an array
     * of three with one bad element gives two results.
     */
    public static List<SubDomain> parseList(String jsonArray) {
        List<SubDomain> subDomains = new ArrayList<>();
        try {
            JSONArray jArr = new JSONArray(jsonArray);
            for (int i = 0; i < jArr.length(); i++) {
                try {
                    JSONObject jObj = jArr.getJSONObject(i);
                    JSONObject emptyObj = new JSONObject();
                    // JSONObject.isNull is true both for an absent "meta" key and for an explicit
                    // null, and both cases use an empty object.
                    JSONObject nonNullMetaObj = jObj.isNull(keyMeta)
                            ? emptyObj
                            : jObj.getJSONObject(keyMeta);
                    // For the empty object, fromJson's first read throws, so the session keeps all
                    // of its constructor defaults.
                    SubDomain subDomain = new SubDomain(
                            jObj.getString(keyUniqId)
                            , jObj.getString(keyName)
                            , jObj.getString(keySubdomain)
                            , jObj.getString(keyIcon)
                            , SessionSettings.fromJson(nonNullMetaObj));
                    subDomains.add(subDomain);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return subDomains;

    }

    /**
     * Returns the app name whenever the multi-subdomain flag is off. Otherwise it returns the name
     * of the first array entry whose "subdomain" equals the argument exactly. A JSON error on any
     * entry stops the search and falls through to the app name.
     */
    public static String findName(String subDomain, Context context){
        AppPreferences prefs = new AppPreferences(context);
        FeatureFlags featureFlags = new FeatureFlags(prefs.getString3("json_module", ""));
        String defaultAppName = context.getResources().getString(R.string.app_name);
        if (!featureFlags.getMultiSubdomain()) {
            return defaultAppName;
        } else {
            try {
                JSONArray subDomainJsonArray = new AppSettings(
                        prefs.getString3("pref_jsonsetting", ""))
                        .getSubdomains();
                for (int i = 0; i < subDomainJsonArray.length(); i++) {
                    JSONObject obj = subDomainJsonArray.getJSONObject(i);
                    if (obj.getString(SubDomain.keySubdomain).equals(subDomain)) {
                        return obj.getString(SubDomain.keyName);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return defaultAppName;
    }

    public static class SessionSettings {

        public static String keyIsLogin = "is_login";
        public static String keyInfoLogin = "info_login";
        public static String keyShippingMeta = "shiping_meta";
        public static String keyUserLogin = "user_login";
        public static String keyPassLogin = "pass_login";
        public static String keyJsonBuy = "json_buy";
        public static String keyJsonCoupon = "json_coupon";
        Boolean isLoggedIn;
        String infoLogin;
        String shippingMeta;
        String userLogin;
        String passLogin;
        String jsonBuy;
        String jsonCoupon;

        /**
         * A missing or null key gets a default: false for the login flag, "" for the text fields,
         * and "[]" for the cart and coupon values. A value of the wrong type throws, and the
         * fields after it stay null.
         */
        public SessionSettings(JSONObject obj) {
            try {
                if (!obj.isNull(keyIsLogin)) {
                    isLoggedIn = obj.getBoolean(keyIsLogin);
                } else {
                    isLoggedIn = false;
                }
                if (!obj.isNull(keyInfoLogin)) {
                    infoLogin = obj.getString(keyInfoLogin);
                } else {
                    infoLogin = "";
                }
                if (!obj.isNull(keyShippingMeta)) {
                    shippingMeta = obj.getString(keyShippingMeta);
                } else {
                    shippingMeta = "";
                }
                if (!obj.isNull(keyUserLogin)) {
                    userLogin = obj.getString(keyUserLogin);
                } else {
                    userLogin = "";
                }
                if (!obj.isNull(keyPassLogin)) {
                    passLogin = obj.getString(keyPassLogin);
                } else {
                    passLogin = "";
                }
                if (!obj.isNull(keyJsonBuy)) {
                    jsonBuy = obj.getString(keyJsonBuy);
                } else {
                    jsonBuy = "[]";
                }
                if (!obj.isNull(keyJsonCoupon)) {
                    jsonCoupon = obj.getString(keyJsonCoupon);
                } else {
                    jsonCoupon = "[]";
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Starts from the defaults of an empty object, then overwrites fields in order. The first
         * missing or wrongly typed key stops the copying, so fields read before it keep parsed
         * values and the rest keep defaults. For example, JSON with only "is_login": true ends
         * with isLoggedIn true and every other field at its default.
         */
        public static SessionSettings fromJson(JSONObject json) {
            SessionSettings sessionSettings = new SessionSettings(new JSONObject());
            try {
                sessionSettings.isLoggedIn = json.getBoolean(keyIsLogin);
                sessionSettings.infoLogin = json.getString(keyInfoLogin);
                sessionSettings.shippingMeta = json.getString(keyShippingMeta);
                sessionSettings.userLogin = json.getString(keyUserLogin);
                sessionSettings.passLogin = json.getString(keyPassLogin);
                sessionSettings.jsonBuy = json.getString(keyJsonBuy);
                sessionSettings.jsonCoupon = json.getString(keyJsonCoupon);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return sessionSettings;
        }
    }


}
