/*
 * Builds request URLs and form parameters for the order and account endpoints. Each URL is the
 * base URL from RequestBuilder followed by a fixed path. Each parameter builder packs its data
 * into one JSON object and sends it as a single name-value pair called "in".
 * getGeneratePasswordUrl is the only method here that puts its data in the query string instead.
 */
package com.valreria.module_submitorder.util;

import android.content.Context;
import android.net.Uri;

import com.valreria.setting.api.RequestBuilder;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitOrderApi
{
    public static String getRegisterSmsUrl(Context mContext){


        return RequestBuilder.getBaseUrl(mContext) + "/valreria/register_sms";
    }

    /**
     * The JSON is URL-encoded before it is appended to the query, so characters such as spaces or '&'
     * in the mobile number are escaped.
     */
    public static String getGeneratePasswordUrl(Context mContext,String mobile){
        JSONObject json = new JSONObject();
        try {
            json.put("username",mobile);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Example: mobile "123" gives {"username":"123"}, which Uri.encode turns into
        // %7B%22username%22%3A%22123%22%7D before it is appended after "in=".
        return RequestBuilder.getBaseUrl(mContext) + "/valreria/generate_password?in="+Uri.encode(json.toString());
    }

    public static String getOrderFormUrl(Context mContext){


        return RequestBuilder.getBaseUrl(mContext) + "/valreria/get_order_form";
    }

    public static String getRegisterFormUrl(Context mContext){

        return RequestBuilder.getBaseUrl(mContext) + "/valreria/get_register_form";
    }

    public static String getLoginRegisterFormUrl(Context mContext){

        return RequestBuilder.getBaseUrl(mContext) + "/valreria/login_register_form";
    }


    public static String getRegisterUrl(Context mContext)
    {
        return RequestBuilder.getBaseUrl(mContext) + "/valreria/register";
    }

    public static String getUserEditUrl(Context mContext)
    {
        return RequestBuilder.getBaseUrl(mContext) + "/valreria/user_edit";
    }

    /**
     * The whole object is serialized into the single "in" value, so nested objects travel as JSON
     * text rather than as separate parameters.
     */
    public static ArrayList<NameValuePair> toParamList(JSONObject array) {
        ArrayList<NameValuePair> paramList = new ArrayList<>();

        paramList.add(new BasicNameValuePair("in",array.toString()));

        return paramList;
    }

    public static ArrayList<NameValuePair> buildUserEditParams(String id ,String password, JSONObject array)
    {

        try {
            // These puts change the caller's object and replace any existing "ID" or "user_pass"
            // keys, so the caller's object keeps these keys after the call.
            array.put("ID",id );
            array.put("user_pass",password );
        } catch (JSONException e) {
            e.printStackTrace();
        }



        ArrayList<NameValuePair> paramList = new ArrayList<>();
        paramList.add(new BasicNameValuePair("in",array.toString()));

        return paramList;
    }

    public static ArrayList<NameValuePair> buildLoginParams(String userName, String password)
    {
        JSONObject in = new JSONObject();
        try {
            in.put("user_name",userName);
            in.put("password",password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayList<NameValuePair> paramList = new ArrayList<>();
        paramList.add(new BasicNameValuePair("in", in.toString()));


        return paramList;
    }

    public static ArrayList<NameValuePair> buildSmsParams(String mobile)
    {
        JSONObject json = null;

        try {
            json = new JSONObject();
            json.put("mobile",mobile);

        } catch (Exception e) {

            e.printStackTrace();
        }

        ArrayList<NameValuePair> paramList = new ArrayList<>();
        // json is created at the start of the try, before anything that could throw, so it is
        // non-null by the time toString runs.
        paramList.add(new BasicNameValuePair("in", json.toString()));

        return paramList;
    }


}
