/*
 * Exercises RequestBuilder's URL and request-body helpers against a base URL and a subdomain URL
 * held in preferences. setUp writes both URLs before each test. Some tests also write json_module,
 * a module switch string that the builder reads in its xorTransform form; it changes which base is
 * used or which flags an order carries. Request bodies come back as a list whose first pair is
 * named in and holds JSON. The in helper checks that shape and parses the JSON so tests can assert
 * on its fields.
 */
package com.valreria.setting.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import com.valreria.setting.pref.AppPreferences;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestBuilderTest {
    Context context;
    AppPreferences prefs;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = new AppPreferences(context);
        // The two bases differ only in port, so each expected URL shows which base the builder
        // picked.
        prefs.putString2("base_url", "http://127.0.0.1:8080");
        prefs.putString2("subdomain_url", "http://127.0.0.1:8081");
    }

    /**
     * Fails the test unless the first pair is named in, then returns that pair's value parsed as
     * JSON. Any further pairs are ignored.
     */
    static JSONObject in(List<NameValuePair> params) throws Exception {
        assertEquals("in", params.get(0).getName());
        return new JSONObject(params.get(0).getValue());
    }

    @Test
    public void theBaseUrlFollowsTheMultiSubdomainModule() {
        assertEquals("http://127.0.0.1:8080/?GET_setting", RequestBuilder.getSettingUrl(context));
        // The module string is stored in transformed form, as the builder reads it. With
        // woo2app_multi_subdomain true, category URLs move to the subdomain base while the setting
        // URLs stay on the main one.
        prefs.putString2("json_module", RequestBuilder.xorTransform("{\"woo2app_multi_subdomain\":true}"));
        assertEquals("http://127.0.0.1:8081/?woocats", RequestBuilder.getCategoriesUrl(context));
        assertEquals("http://127.0.0.1:8080/?GET_setting", RequestBuilder.getBaseSettingUrl(context));
    }

    @Test
    public void catalogueAndAccountUrls() {
        // The sort string is appended exactly as given, after the cat parameter.
        assertEquals("http://127.0.0.1:8080/?woo2app_product_cat&count=10&page=2&cat=15&orderby=date&order=DESC",
                RequestBuilder.getCategoryProductsUrl(context, 10, 2, "15", "orderby=date&order=DESC"));
        // An empty sort string still leaves the trailing ampersand.
        assertEquals("http://127.0.0.1:8080/?woo2app_product_all&count=10&page=1&",
                RequestBuilder.getAllProductsUrl(context, 10, 1, ""));
        // The search word is percent-encoded, with its space written as %20.
        assertEquals("http://127.0.0.1:8080/?woo2app_product_search=&search_word=%DA%A9%D8%AA%D8%A7%D8%A8%20%D8%AA%D8%A7%D8%B1%DB%8C%D8%AE",
                RequestBuilder.getSearchUrl(context, "کتاب تاریخ"));
        // Unlike the catalogue URLs, login and posts URLs have no slash before the query. The
        // login JSON is fully percent-encoded, so the & in the password becomes %26.
        assertEquals("http://127.0.0.1:8080?GET_login&in=%7B%22user_name%22%3A%22ali%22%2C%22password%22%3A%22p%261%22%7D",
                RequestBuilder.getLoginUrl(context, "ali", "p&1"));
        // Here only braces and quotes are encoded; colons and commas stay literal.
        assertEquals("http://127.0.0.1:8080?gpost&in=%7B%22Count%22:10,%22LastCount%22:0%7D",
                RequestBuilder.getPostsUrl(context, 10, 0));
        // Both credentials must be stored before getOrderPayUrl runs, because it reads them from
        // preferences.
        prefs.putString2("pref_userlogin", "ali");
        prefs.putString2("pref_passlogin", "123");
        String pay = RequestBuilder.getOrderPayUrl(context, "9", "wc_order_ab", "2");
        // The api_key is the login and password joined by $, Base64-encoded and then URL-encoded.
        // The assertion takes everything after the nine characters of &api_key=, undoes both steps
        // and expects ali$123.
        assertEquals("ali$123", new String(Base64.decode(Uri.decode(pay.substring(pay.indexOf("&api_key=") + 9)), Base64.DEFAULT)));
    }

    @Test
    public void anOrderCarriesTheCustomerAsNumberAndTheModulesOfTheBuild() throws Exception {
        // Only the discount-rule module is switched on, so the order should report discount_module
        // true and dokan false.
        prefs.putString2("json_module", RequestBuilder.xorTransform("{\"woo2app_dis_ruleuser\":true}"));
        JSONObject billing = new JSONObject().put("first_name", "علی").put("email", "a@b.ir").put("phone", "0912")
                .put("national_code", "123");
        // Billing goes in twice: once encoded for the billing object, and once as key/value pairs.
        // From those pairs, only national_code lands in meta.
        JSONObject order = in(RequestBuilder.buildSubmitOrderParams(context, "-1", new JSONArray(),
                RequestBuilder.encodeBillingFields(billing), new JSONObject(), RequestBuilder.buildShippingLines("flat_rate", "پست", "5000"),
                "", "cod", "نقدی", "false", new JSONArray(), RequestBuilder.toKeyValueArray(billing), "", ""));
        // The customer id is passed as the string -1 and must come back as the number -1.
        assertEquals(-1, order.get("customer_id"));
        assertEquals(true, order.get("discount_module"));
        assertEquals(false, order.get("dokan"));
        // The non-ASCII first name is expected in percent-encoded form, while the email is
        // expected unchanged.
        assertEquals("%D8%B9%D9%84%DB%8C", order.getJSONObject("billing").getString("first_name"));
        assertEquals("a@b.ir", order.getJSONObject("billing").getString("email"));
        // A field absent from the input billing still appears, holding an empty string.
        assertEquals("", order.getJSONObject("billing").getString("city"));
        assertEquals("[{\"key\":\"national_code\",\"val\":\"123\"}]", order.getJSONArray("meta").toString());
        assertEquals("flat_rate", order.getJSONArray("shipping_lines").getJSONObject(0).getString("method_id"));
    }

    @Test
    public void couponFilterAndRegisterParams() throws Exception {
        // A single coupon object becomes a one-element array, and its amount turns from the string
        // 10 into the number 10.
        assertEquals("[{\"id\":4,\"code\":\"off\",\"amount\":10}]",
                RequestBuilder.parseCoupon("{\"id\":4,\"code\":\"off\",\"amount\":\"10\"}").toString());
        // An answer that carries error yields null, not an empty array.
        assertNull(RequestBuilder.parseCoupon("{\"error\":\"x\"}"));
        // The server's result array is renamed filter, and exist is copied across.
        assertEquals("{\"filter\":[{\"pa_color\":\"red\"}],\"exist\":true}",
                in(RequestBuilder.buildFilterParams("{\"result\":[{\"pa_color\":\"red\"}],\"exist\":true}")).toString());
        // Without result or exist, the body is an empty object.
        assertEquals("{}", in(RequestBuilder.buildFilterParams("{}")).toString());
        JSONObject register = in(RequestBuilder.buildRegisterParams("a@b.ir", "علی", "رضایی", "ali", "1", "0912", "خیابان ۱",
                "تهران", "THR", "123"));
        assertEquals("a@b.ir", register.getString("email"));
        // This only checks that the city field does not contain the name passed in. What the field
        // holds instead is not asserted.
        assertFalse(register.getString("city").contains("تهران"));
    }
}
