/*
 * Checks that the submit-order API helpers build their URLs from the base_url preference and send
 * each request body as one JSON string in a single field. The base URL is stored first because
 * every URL getter reads it from preferences. The params builders are checked by parsing the first
 * pair's value back as JSON.
 */
package com.valreria.module_submitorder.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.valreria.setting.pref.AppPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SubmitOrderApiTest {

    @Test
    public void formUrlsHangOffTheBaseUrlAndEveryBodyIsOneInField() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Every URL below is built on this value, so it must be stored before any getter runs. The
        // form paths add /valreria/ after it.
        new AppPreferences(context).putString2("base_url", "http://127.0.0.1:8080");
        assertEquals("http://127.0.0.1:8080/valreria/get_register_form", SubmitOrderApi.getRegisterFormUrl(context));
        assertEquals("http://127.0.0.1:8080/valreria/get_order_form", SubmitOrderApi.getOrderFormUrl(context));
        // The username is put into a JSON object, and that JSON is percent-encoded as the in query
        // parameter.
        assertEquals("http://127.0.0.1:8080/valreria/generate_password?in=%7B%22username%22%3A%220912%22%7D",
                SubmitOrderApi.getGeneratePasswordUrl(context, "0912"));

        JSONObject edit = new JSONObject(SubmitOrderApi.buildUserEditParams("5", "pw", new JSONObject().put("city", "قم"))
                .get(0).getValue());
        // The expected string keeps the given field first and adds ID and user_pass after it, in
        // that key order.
        assertEquals("{\"city\":\"قم\",\"ID\":\"5\",\"user_pass\":\"pw\"}", edit.toString());
        assertEquals("{\"mobile\":\"0912\"}", SubmitOrderApi.buildSmsParams("0912").get(0).getValue());
        // Only the name is checked here: login params also travel as one pair named in.
        assertEquals("in", SubmitOrderApi.buildLoginParams("ali", "1").get(0).getName());
    }
}
