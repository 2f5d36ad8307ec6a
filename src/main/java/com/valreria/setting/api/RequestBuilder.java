/*
 * Static helpers that build the app's server requests: URL methods append an endpoint and query to
 * the address chosen by getBaseUrl, and most build*Params methods pack their arguments into one
 * JSON object sent as a single form pair named "in". getBaseUrl reads preferences on every call
 * and switches to the subdomain address when the "json_module" flags enable it, so those
 * preferences should be stored before URLs are built. Billing data is split in two:
 * encodeBillingFields keeps the standard fields and toKeyValueArray lists the rest. Most methods
 * print exceptions and return a partial, empty or null result instead of throwing.
 */
package com.valreria.setting.api;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.valreria.setting.config.FeatureFlags;
import com.valreria.setting.pref.AppPreferences;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestBuilder {
    public static String tag = "LinkMaker";
    public static String version = "1.3";

    /**
     * XORs every char with 20 (binary 10100), so applying it twice returns the input; for example
     * 'A' (65) becomes 'U' (85) and back again. An empty string gives an empty string.
     */
    public static String xorTransform(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= 20;
        }
        return String.valueOf(chars);
    }

    /**
     * Expects an array under "result" and a boolean under "exist" and re-wraps them as {"filter":
     * result, "exist": exist}, dropping any other keys; for example
     * {"result":[1,2],"exist":true,"page":3} is sent as {"filter":[1,2],"exist":true}.
     */
    public static ArrayList<NameValuePair> buildFilterParams(String rawJson) {
        JSONObject filterObject = new JSONObject();
        // What is sent on failure depends on where parsing stops: unparseable rawJson leaves the
        // empty object, so "in" is "{}". A parsed object missing "result" or "exist" is sent
        // unchanged, because filterObject still holds it.
        try {
            filterObject = new JSONObject(rawJson);
            JSONArray result = filterObject.getJSONArray("result");
            Boolean exist = filterObject.getBoolean("exist");

            filterObject = new JSONObject();
            filterObject.put("filter", result);
            filterObject.put("exist", exist);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("in", filterObject.toString()));
        return params;
    }

    /**
     * First and last name, phone, address, city and state are URL-encoded inside the JSON, so "Jo
     * Ann" is stored as "Jo+Ann". Email, user name, password and postcode go in as given.
     */
    public static ArrayList<NameValuePair> buildRegisterParams(String email, String firstName, String lastName, String username, String password, String phone, String address, String city, String state, String postcode) {
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("email", email);
            // A null in any encoded field throws inside the try, so that key and every key after
            // it are missing from the payload.
            params.put("first_name", URLEncoder.encode(firstName, "utf-8"));
            params.put("last_name", URLEncoder.encode(lastName, "utf-8"));
            params.put("user_name", username);
            params.put("password", password);
            params.put("phone", URLEncoder.encode(phone, "utf-8"));
            params.put("address", URLEncoder.encode(address, "utf-8"));
            params.put("city", URLEncoder.encode(city, "utf-8"));
            params.put("state", URLEncoder.encode(state, "utf-8"));
            params.put("postcode", postcode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("in", params.toString()));
        return nameValuePairs;
    }

    /**
     * Sends only the sign-in token, as {"id_token": idToken} in the "in" pair.
     */
    public static ArrayList<NameValuePair> buildGoogleSignInParams(String idToken) {
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("id_token", idToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("in", params.toString()));
        return nameValuePairs;
    }

    /**
     * Nests both ids under "filter", giving {"filter":{"customer_id":...,"order_id":...}}. Unlike
     * the sibling builders, it returns null rather than a list when building the JSON fails, so
     * callers must check for null.
     */
    public static ArrayList<NameValuePair> buildOrderParams(String customerId, String orderId) {
        JSONObject filterObject = new JSONObject();

        try {
            filterObject = new JSONObject();
            filterObject.put("customer_id", customerId);
            filterObject.put("order_id", orderId);

            ArrayList<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("in", new JSONObject().put("filter", filterObject).toString()));
            return params;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the same encoding split as buildRegisterParams, except that phone is sent unencoded
     * here. The int customerId is stored as a JSON number.
     */
    public static ArrayList<NameValuePair> buildUpdateCustomerParams(int customerId, String password, String billingFirstName, String billingLastName, String billingPhone, String billingAddress, String billingCity, String billingState, String billingPostcode) {
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("id", customerId);
            params.put("password", password);
            params.put("first_name", URLEncoder.encode(billingFirstName, "utf-8"));
            params.put("last_name", URLEncoder.encode(billingLastName, "utf-8"));
            params.put("phone", billingPhone);
            params.put("address", URLEncoder.encode(billingAddress, "utf-8"));
            params.put("city", URLEncoder.encode(billingCity, "utf-8"));
            params.put("state", URLEncoder.encode(billingState, "utf-8"));
            params.put("postcode", billingPostcode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("in", params.toString()));
        return nameValuePairs;
    }

    /**
     * Combines the passed-in order pieces (line items, billing and shipping objects, shipping and
     * coupon lines, metadata) with the customer's credentials and two module settings read from
     * the "json_module" preference.
     */
    public static ArrayList<NameValuePair> buildSubmitOrderParams(Context context, String customerId, JSONArray lineItems, JSONObject billingFields, JSONObject shippingFields, JSONArray shippingLines, String customerNote, String paymentMethod, String paymentMethodTitle, String setPaid, JSONArray couponLines, JSONArray metaData, String username, String password) {
        AppPreferences pref = new AppPreferences(context);
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("items", lineItems);
            params.put("billing", billingFields);
            params.put("shipping", shippingFields);
            params.put("shipping_lines", shippingLines);
            params.put("customer_note", customerNote);
            params.put("payment_method", paymentMethod);
            params.put("payment_method_title", paymentMethodTitle);
            params.put("coupon_lines", couponLines);
            params.put("set_paid", setPaid);
            params.put("meta", metaData);
            params.put("username", username);
            params.put("password", password);

            // Module settings are parsed from the JSON stored under "json_module". When nothing is
            // stored, FeatureFlags receives an empty string.
            FeatureFlags jsonModule = new FeatureFlags(pref.getString3("json_module", ""));
            params.put("discount_module", jsonModule.getDisRuleUser());
            FeatureFlags jsonModule2 = new FeatureFlags(pref.getString3("json_module", ""));
            params.put("dokan", jsonModule2.getDokan());
            // customer_id is put last and parsed as an int, so a non-numeric value such as ""
            // throws NumberFormatException only after every other key is set. The catch then
            // leaves the request without customer_id.
            params.put("customer_id", Integer.parseInt(customerId));

        } catch (Exception e2) {
            e2.printStackTrace();
        }
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("in", params.toString()));
        return nameValuePairs;
    }

    /**
     * Returns a new object holding only the eleven standard billing fields; extra fields are left
     * for toKeyValueArray. Names, customer note, both address lines, city and state are
     * URL-encoded, while postcode, country, email and phone are copied as given. A missing field
     * becomes "" through getStringOrEmpty.
     */
    public static JSONObject encodeBillingFields(JSONObject billingFields) {
        JSONObject temp;
        try {
            // Works on a copy made by serialising and reparsing, so the caller's object is never
            // changed. A null billingFields throws here and the method returns null.
            JSONObject localBillingForm = new JSONObject(billingFields.toString());
            temp = new JSONObject();
            temp.put("first_name", URLEncoder.encode(getStringOrEmpty(localBillingForm, "first_name"), "utf-8"));
            if (!localBillingForm.isNull("first_name")) {
                localBillingForm.remove("first_name");
            }
            temp.put("last_name", URLEncoder.encode(getStringOrEmpty(localBillingForm, "last_name"), "utf-8"));
            if (!localBillingForm.isNull("last_name")) {
                localBillingForm.remove("last_name");
            }
            temp.put("customer_note", URLEncoder.encode(getStringOrEmpty(localBillingForm, "customer_note"), "utf-8"));
            if (!localBillingForm.isNull("customer_note")) {
                localBillingForm.remove("customer_note");
            }
            temp.put("address_1", URLEncoder.encode(getStringOrEmpty(localBillingForm, "address_1"), "utf-8"));
            if (!localBillingForm.isNull("address_1")) {
                localBillingForm.remove("address_1");
            }
            temp.put("address_2", URLEncoder.encode(getStringOrEmpty(localBillingForm, "address_2"), "utf-8"));
            if (!localBillingForm.isNull("address_2")) {
                localBillingForm.remove("address_2");
            }
            temp.put("city", URLEncoder.encode(getStringOrEmpty(localBillingForm, "city"), "utf-8"));
            if (!localBillingForm.isNull("city")) {
                localBillingForm.remove("city");
            }
            temp.put("state", URLEncoder.encode(getStringOrEmpty(localBillingForm, "state"), "utf-8"));
            if (!localBillingForm.isNull("state")) {
                localBillingForm.remove("state");
            }
            temp.put("postcode", getStringOrEmpty(localBillingForm, "postcode"));
            if (!localBillingForm.isNull("postcode")) {
                localBillingForm.remove("postcode");
            }
            temp.put("country", getStringOrEmpty(localBillingForm, "country"));
            if (!localBillingForm.isNull("country")) {
                localBillingForm.remove("country");
            }
            temp.put("email", getStringOrEmpty(localBillingForm, "email"));
            if (!localBillingForm.isNull("email")) {
                localBillingForm.remove("email");
            }
            temp.put("phone", getStringOrEmpty(localBillingForm, "phone"));
            if (!localBillingForm.isNull("phone")) {
                localBillingForm.remove("phone");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return temp;
    }

    /**
     * Returns each non-standard field as a {"key": name, "val": value} object; for example
     * {"city":"X","vat_id":"12"} gives [{"key":"vat_id","val":"12"}].
     */
    public static JSONArray toKeyValueArray(JSONObject json) {
        JSONArray arr = new JSONArray();
        JSONObject temp = new JSONObject();

        JSONObject jsonObject;

        try {
            // Copies through a string so the removals below never touch the caller's object.
            jsonObject = new JSONObject(json.toString());

            // drop the standard billing fields; the remaining ones become key/val pairs
            if (!jsonObject.isNull("first_name")) {
                jsonObject.remove("first_name");
            }
            if (!jsonObject.isNull("last_name")) {
                jsonObject.remove("last_name");
            }
            if (!jsonObject.isNull("customer_note")) {
                jsonObject.remove("customer_note");
            }
            if (!jsonObject.isNull("address_1")) {
                jsonObject.remove("address_1");
            }
            if (!jsonObject.isNull("address_2")) {
                jsonObject.remove("address_2");
            }
            if (!jsonObject.isNull("city")) {
                jsonObject.remove("city");
            }
            if (!jsonObject.isNull("state")) {
                jsonObject.remove("state");
            }
            if (!jsonObject.isNull("postcode")) {
                jsonObject.remove("postcode");
            }
            if (!jsonObject.isNull("country")) {
                jsonObject.remove("country");
            }
            if (!jsonObject.isNull("email")) {
                jsonObject.remove("email");
            }
            if (!jsonObject.isNull("phone")) {
                jsonObject.remove("phone");
            }

            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                JSONObject tmp = new JSONObject();

                String key = it.next();
                // A value that getString cannot read raises JSONException, which ends the loop;
                // the pairs built before that point are still returned.
                String value = jsonObject.getString(key);
                tmp.put("key", key);
                tmp.put("val", value);
                arr.put(tmp);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arr;
    }

    /**
     * Turns a missing key into "" after printing the stack trace, instead of throwing.
     * encodeBillingFields uses it for every field it reads.
     */
    public static String getStringOrEmpty(JSONObject jsonObject, String key) {
        try {
            return jsonObject.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Sends the cart items and coupon code with the customer's login name and password, plus the
     * discount_module setting read from "json_module" as in buildSubmitOrderParams.
     */
    public static ArrayList<NameValuePair> buildCouponParams(Context context, String couponNumber, JSONArray items, String emailCustomer, String passCustomer) {
        AppPreferences pref = new AppPreferences(context);
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("items", items);
            params.put("coupon_code", couponNumber);
            params.put("user_login", emailCustomer);
            params.put("user_password", passCustomer);

            FeatureFlags disRule = new FeatureFlags(pref.getString3("json_module", ""));
            params.put("discount_module", disRule.getDisRuleUser());
        } catch (Exception e) {

            e.printStackTrace();
        }
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("in", params.toString()));
        return nameValuePairs;
    }

    /**
     * Wraps one shipping method in a one-element array. JSONObject.put with a null value removes
     * the key, so if all three arguments are null the object prints as "{}" and the array comes
     * back empty.
     */
    public static JSONArray buildShippingLines(String methodId, String methodTitle, String total) {

        JSONArray shippingLineArray = new JSONArray();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("method_id", methodId);
            jsonObject.put("method_title", methodTitle);
            jsonObject.put("total", total);
            if (!jsonObject.toString().trim().equals("{}"))
                shippingLineArray.put(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return shippingLineArray;
    }

    /**
     * Reduces a full coupon JSON to id, code and amount inside a one-element array, with amount
     * read by getInt and stored as an int. Returns null if the string does not parse or any of the
     * three keys is missing.
     */
    public static JSONArray parseCoupon(String singleCoupon) {
        try {
            JSONArray couponJsonArray = new JSONArray();
            JSONObject couponInfo = new JSONObject(singleCoupon);
            JSONObject temp = new JSONObject();
            temp.put("id", couponInfo.getInt("id"));
            temp.put("code", couponInfo.getString("code"));
            temp.put("amount", couponInfo.getInt("amount"));
            couponJsonArray.put(temp);

            return couponJsonArray;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

//-------------------------------- Posts ---------------------------------

    public static String getPostUrl(Context context, int postId) {
        // The whole URL, JSON included, goes through encodeUrl, so postId 42 yields base +
        // "?apost&in=%7B%22post_id%22:42%7D". ':' is in encodeUrl's keep list and stays literal.
        String url = "?apost&in={\"post_id\":" + postId + "}";
        url = getBaseUrl(context) + url;
        return encodeUrl(url);
    }

    /**
     * Built with JSONObject, so quotes or backslashes in category are JSON-escaped before the URL
     * is encoded.
     */
    public static String getPostsByCategoryUrl(Context context, int count, int lastCount, String category) {

        JSONObject json = new JSONObject();
        try {
            json.put("Count", count);
            json.put("LastCount", lastCount);
            json.put("Cat", category);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = "/?gpostcat&in=" + json.toString();
        url = getBaseUrl(context) + url;
        return encodeUrl(url);
    }

    public static String getPostsUrl(Context context, int count, int lastCount) {
        // Built by concatenation: with count 10 and lastCount 20 the query is
        // {"Count":10,"LastCount":20}, which encodeUrl turns into
        // %7B%22Count%22:10,%22LastCount%22:20%7D.
        String query = "{\"Count\":" + String.valueOf(count) + ",\"LastCount\":" + String.valueOf(lastCount) + "}";
        AppPreferences pref = new AppPreferences(context);

        String url = "?gpost&in=" + query;
        url = getBaseUrl(context) + url;
        return encodeUrl(url);
    }


    public static String getPostCategoriesUrl(Context context) {
        String url = "?cats";
        url = getBaseUrl(context) + url;

        return url;
    }

    //Utility
    public static String encodeUrl(String value) {
        // Percent-encodes everything except letters, digits, Uri's unreserved marks and the listed
        // URL punctuation, so spaces, quotes and braces become %20, %22, %7B and %7D. Because '%'
        // itself is kept, escapes made earlier (as in getLoginWebViewUrl) are not encoded a second
        // time.
        return Uri.encode(value, "@#&=*+-_.,:!?()/~'%");
    }

    /**
     * Always uses the "base_url" preference. getSettingUrl goes through getBaseUrl instead, so it
     * may return the subdomain address for the same endpoint.
     */
    public static String getBaseSettingUrl(Context context) {
        AppPreferences pref = new AppPreferences(context);
        return (pref.getString3("base_url", "") + "/?GET_setting");
    }

    /** Set from the manifest meta-data "push_registry" by ExtractPlaceHolders. */
    public static String pushRegistryUrl = "https://push-registry.example";

    /**
     * Depends only on the static pushRegistryUrl and not on preferences, so it reflects that
     * field's value at call time.
     */
    public static String getOneSignalRegisterUrl() {
        return (pushRegistryUrl + "/api/register_one_signal");
    }

    /**
     * Builds new preference and flag objects on every call. When the "json_module" flags turn on
     * multiple subdomains it returns "subdomain_url", otherwise "base_url". A missing preference
     * gives "", so URLs built on it become bare relative paths such as "/?woocats".
     */
    public static String getBaseUrl(Context context) {
        AppPreferences pref = new AppPreferences(context);

        FeatureFlags multiSubdomain = new FeatureFlags(pref.getString3("json_module", ""));
        if (!multiSubdomain.getMultiSubdomain())
            return (pref.getString3("base_url", ""));
        else return (pref.getString3("subdomain_url", ""));
    }

    public static String getCategoriesUrl(Context context) {
        String url = getBaseUrl(context) + "/?woocats";
        // Logs the full URL at info level under the "Place" tag on every call.
        Log.i("Place", "url<>" + url);
        return url;
    }

    public static String getProductUrl(Context context, String pId) {
        // pId is appended without encoding, so it must already be URL-safe.
        String query = "woo2app_product_one=" + pId;
        String url = getBaseUrl(context) + "/?" + query;
        return url;
    }

    public static String getAllProductsUrl(Context context, int count, int lastCount, String minMax) {
        // lastCount is sent as the "page" parameter. minMax is appended verbatim after '&', so it
        // must already be a query fragment, and an empty minMax leaves a trailing '&'. For
        // example, count 10, lastCount 2 and minMax "a=1" give "&count=10&page=2&a=1".
        String params = "&count=" + String.valueOf(count) + "&page=" + String.valueOf(lastCount) + "&" + minMax;
        String url = getBaseUrl(context) + "/?woo2app_product_all" + params;
        return url;
    }

    public static String getCategoryProductsUrl(Context context, int count, int lastCount, String catId, String minMax) {
        // Uses the same paging as getAllProductsUrl, with catId added unencoded as "cat".
        String query = "&count=" + String.valueOf(count) + "&page=" + String.valueOf(lastCount) + "&cat=" + catId + "&" + minMax;
        String url = getBaseUrl(context) + "/?woo2app_product_cat" + query;
        return url;
    }

    public static String getSearchUrl(Context context, String searchWord) {
        // The product_search parameter gets an empty value and the word travels in search_word.
        // encodeUrl then escapes the word, so "red shoe" becomes "red%20shoe".
        String query = "&search_word=" + searchWord;
        String url = getBaseUrl(context) + "/?woo2app_product_search=" + query;
        return (encodeUrl(url));
    }

    public static String getRelatedProductsUrl(Context context, String mList) {
        // mList is inserted verbatim after "ids=", and this URL is not passed through encodeUrl.
        String url = getBaseUrl(context) + "/?woo2app_related&ids=" + mList;
        Log.i("Place", "Ids<>" + url);
        return url;
    }

    public static String getOrderUrl(Context context) {
        String url = getBaseUrl(context) + "/?GET_order";
        return url;
    }

    public static String getSettingUrl(Context context) {
        String url = getBaseUrl(context) + "/?GET_setting";
        return url;
    }

    public static String getForgetPasswordUrl(Context context, String email) {
        String url = getBaseUrl(context) + "?hami_forget" + "&in=" + Uri.encode("{\"user_name\":" + JSONObject.quote(email) + "}");
        return url;
    }

    public static String getChangePasswordUrl(Context context, String email, String oldpassword, String newpassword) {
        // Builds the JSON by hand but quotes each value with JSONObject.quote, then escapes it the
        // same way as getForgetPasswordUrl.
        String url = getBaseUrl(context) + "?hami_changepass" + "&in=" + Uri.encode("{\"user_name\":" + JSONObject.quote(email) + ",\"old_pass\":" + JSONObject.quote(oldpassword) + ",\"new_pass\":" + JSONObject.quote(newpassword) + "}");
        return url;
    }

    public static String getOrderPayUrl(Context context, String order_id, String order_key, String order_ver) {
        String url = "";
        AppPreferences pref = new AppPreferences(context);
        // order_id, order_key and order_ver are appended unencoded.
        url = getBaseUrl(context) + "/?GET_orderpay&order_id=" + order_id + "&order_key=" + order_key + "&order_ver=" + order_ver;
        // api_key is Base64 of the stored login and password joined by '$'. Base64.DEFAULT adds
        // line breaks and a final newline, which Uri.encode escapes along with '+', '/' and '=';
        // for example "u$p" encodes to "dSRw" plus a newline and is sent as dSRw%0A.
        url = url + "&api_key=" + Uri.encode(Base64.encodeToString((pref.getString3("pref_userlogin", "") + "$" + pref.getString3("pref_passlogin", "")).getBytes(), Base64.DEFAULT));
        return url;
    }

    public static String getCreateCustomerUrl(Context context) {
        String url = getBaseUrl(context) + "/?POST_customer";
        return url;
    }

    public static String getUpdateCustomerUrl(Context context) {
        String url = null;
        url = getBaseUrl(context) + "/?PUT_customer";

        return url;
    }


    public static String getLoginUrl(Context context, String username, String password) {

        String url;
        JSONObject json = new JSONObject();
        try {
            json.put("user_name", username);
            json.put("password", password);
            // The JSON is fully escaped with Uri.encode. If building it fails, the method returns
            // an empty string rather than a URL.
            url = getBaseUrl(context) + "?GET_login&in=" + Uri.encode(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            url = "";
        }
        return url;
    }

    public static String getLoginWebViewUrl(Context context, String username, String password) {
        JSONObject json = new JSONObject();
        try {
            json.put("username", username);
            json.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The credentials JSON is Base64-encoded (DEFAULT, so with line breaks), escaped by
        // Uri.encode, and then the whole URL passes through encodeUrl. encodeUrl keeps the '%'
        // escapes from the first step instead of encoding them again.
        String url = encodeUrl(getBaseUrl(context) + "/?valreria_login_web_view&api_key="
                + Uri.encode(Base64.encodeToString(json.toString().getBytes(), Base64.DEFAULT)));
        return url;
    }

    public static String getLogoutUrl(Context context) {
        String url = encodeUrl(getBaseUrl(context) + "/?valreria_logout_web_view");
        return url;
    }


    public static String getCouponUrl(Context context) {
        String url = getBaseUrl(context) + "/?woo2app_coupon";
        return url;
    }

    public static String getPostOrderUrl(Context context) {
        String url = getBaseUrl(context) + "/?POST_order";
        return url;
    }

    public static String getShippingMethodsUrl(Context context) {
        String url = getBaseUrl(context) + "/?GET_shipping_methods";
        return url;
    }

    public static String getPayMethodsUrl(Context context) {
        String url = getBaseUrl(context) + "/?GET_pay_methods";
        return url;
    }


    /**
     * Collects the comment fields into JSON, with the int arguments stored as JSON numbers. The
     * JSON is escaped by encodeUrl, which leaves ':' and ',' literal, rather than by Uri.encode as
     * in getLoginUrl.
     */
    public static String getPostCommentUrl(Context context, int postId, String comment_author, String comment_author_email, String comment_author_url, String comment_content, int comment_parent, int user_id, String comment_type, String comment_agent) {
        JSONObject params = new JSONObject();
        try {
            params.put("comment_post_id", postId);
            params.put("comment_author", comment_author);
            params.put("comment_author_email", comment_author_email);
            params.put("comment_author_url", comment_author_url);

            params.put("comment_content", comment_content);
            params.put("comment_parent", comment_parent);
            params.put("user_id", user_id);
            params.put("comment_type", comment_type);
            params.put("comment_agent", comment_agent);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = encodeUrl(getBaseUrl(context) + "?scomments_woo&in=" + params.toString());
        return url;
    }


    public static String getCommentsUrl(Context context, int count, int lastcount, int postId) {
        // With count 10, lastcount 0 and postId 7, the query is
        // {"Count":10,"LastCount":0,"Post_id":7} before encodeUrl runs.
        String query = "{\"Count\":" + String.valueOf(count) + ",\"LastCount\":" + String.valueOf(lastcount) + ",\"Post_id\":" + String.valueOf(postId) + "}";
        String url = "?gcomments_woo&in=" + query;
        url = encodeUrl(getBaseUrl(context) + url);
        return url;
    }

    public static String getGoogleSignInUrl(Context context) {
        String url = getBaseUrl(context) + "/?woo2app_google_sign_in";
        return url;
    }

    public static String getWalletUrl(Context context, String uid) {
        // uid becomes the final path segment, unencoded; getCurrentBalanceUrl follows the same
        // pattern.
        String url = getBaseUrl(context) + "/wp-json/wp/v2/wallet/" + uid;
        return url;
    }

    public static String getCurrentBalanceUrl(Context context, String uid) {
        String url = getBaseUrl(context) + "/wp-json/wp/v2/current_balance/" + uid;
        return url;
    }

    /**
     * This and the next two icode endpoints are plain paths under the base address with no query
     * string, so their data travels in the request body.
     */
    public static String getApplyIcodeUrl(Context context) {
        String url = getBaseUrl(context) + "/valreria/apply_icode";
        return url;
    }

    public static String getMakeIcodeUrl(Context context) {
        String url = getBaseUrl(context) + "/valreria/make_icode";
        return url;
    }

    public static String getIcodeUrl(Context context) {
        String url = getBaseUrl(context) + "/valreria/get_icode";
        return url;
    }


    /**
     * Serialises {"uid": uid} into the "in" pair.
     */
    public static ArrayList<NameValuePair> buildUidParams(String uid) {
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("uid", uid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("in", params.toString()));
        return nameValuePairs;
    }

    /**
     * Produces exactly the same payload as buildUidParams.
     */
    public static ArrayList<NameValuePair> buildUidRequestParams(String uid) {
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("uid", uid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("in", params.toString()));
        return nameValuePairs;
    }

    /**
     * invited_by is sent under the key "invitor".
     */
    public static ArrayList<NameValuePair> buildInvitedLoginParams(String username, String password, String invited_by) {
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("username", username);
            params.put("password", password);
            params.put("invitor", invited_by);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("in", params.toString()));
        return nameValuePairs;
    }


    /**
     * Unlike the other builders, sends each value as its own form pair rather than as one JSON
     * "in" value. deviceId goes out as "identifier", device as "device_type" and appVersion as
     * "game_version".
     */
    public static ArrayList<NameValuePair> buildAppInfoParams(String appId, String deviceId, String device,
                                                              String language, String appVersion, String model,
                                                              String os, String login, String uId, String userName) {
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("app_id", appId));
        nameValuePairs.add(new BasicNameValuePair("identifier", deviceId));
        nameValuePairs.add(new BasicNameValuePair("device_type", device));
        nameValuePairs.add(new BasicNameValuePair("language", language));
        nameValuePairs.add(new BasicNameValuePair("game_version", appVersion));
        nameValuePairs.add(new BasicNameValuePair("device_model", model));
        nameValuePairs.add(new BasicNameValuePair("device_os", os));
        nameValuePairs.add(new BasicNameValuePair("login", login));
        nameValuePairs.add(new BasicNameValuePair("user_id", uId));
        nameValuePairs.add(new BasicNameValuePair("user_name", userName));
        return nameValuePairs;
    }

}
