package com.valreria.setting.config;

import android.graphics.Color;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the settings payload; each section falls back to an empty JSON container when the key is
 * absent, null or the payload fails to parse.
 */
public class AppSettings {

    public static final Boolean DEBUG=false;

   

    JSONObject settings=new JSONObject();
    JSONArray shopSettings=new JSONArray();
    JSONArray subdomains=new JSONArray();
    JSONObject update=new JSONObject();
   JSONObject inviter=new JSONObject();
   JSONObject wallet=new JSONObject();
    /**
     * A parse failure is only logged; the object stays usable and every getter returns its default
     * or an empty container.
     */
    public AppSettings(String json){
        try {
            settings=new JSONObject(json);
            if(!settings.isNull("shop_setting")){
                shopSettings=settings.getJSONArray("shop_setting");
            }
            if(!settings.isNull("subdomains")){
                subdomains=settings.getJSONArray("subdomains");
            }
            if(!settings.isNull("update")){
                update=settings.getJSONObject("update");
            }

            if(!settings.isNull("inviter")){
                inviter=settings.getJSONObject("inviter");
                }

            if(!settings.isNull("wallet")) {
                wallet = settings.getJSONObject("wallet");
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    public int getIntSetting(String key,int defaultValue){
        int ret = defaultValue;
        JSONObject first = null;
        // The loop never stops early, so when several entries share a key the last matching one
        // wins.
        for(int index=0;index<shopSettings.length();index++){
            try{
                first = shopSettings.getJSONObject(index);
                // A malformed entry or a non-integer value is logged and skipped, leaving the
                // previous result in place.
                if(first.getString("key").equals(key)) ret =first.getInt("value");

            }catch(JSONException e){
                e.printStackTrace();
            }
        }
        return ret;
    }
    public Boolean getBooleanSetting(String key,Boolean defaultValue){
        Boolean ret = defaultValue;
        JSONObject first = null;
        for(int index=0;index<shopSettings.length();index++){
            try{
                first = shopSettings.getJSONObject(index);
                if(first.getString("key").equals(key)) ret =first.getBoolean("value");

            }catch(JSONException e){
                e.printStackTrace();
            }
        }
        return ret;
    }
    public String getString(String key,String defaultValue){ return getStringSetting(key, defaultValue); }
    public String getStringSetting(String key,String defaultValue){
        String ret = defaultValue;
        JSONObject first = null;
        for(int index=0;index<shopSettings.length();index++){
            try{
                first = shopSettings.getJSONObject(index);
                if(first.getString("key").equals(key)) ret =first.getString("value");

            }catch(JSONException e){
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * defaultValue and the stored value are hex digits without the leading '#', e.g. "FF0000"
     * becomes "#FF0000".
     */
    public int getColorSetting(String key,String defaultValue){
        // A bad defaultValue throws here, outside the try, because it is parsed before any stored
        // value is read.
        int ret = Color.parseColor("#"+defaultValue);
        String  defRet=defaultValue;
        JSONObject first = null;
        try {
            for (int index = 0; index < shopSettings.length(); index++) {

                first = shopSettings.getJSONObject(index);
                if (first.getString("key").equals(key)) defRet = first.getString("value");

            }
            // Unlike the other getters, one malformed entry aborts the whole search and the
            // default colour is returned.
            ret=Color.parseColor("#"+defRet);
        }catch(Exception e){
            e.printStackTrace();
        }
        return ret;
    }
    public JSONArray getSubdomains(){
        return subdomains;
    }
    public JSONObject getWallet(){
        return wallet;
    }
    public JSONObject getUpdate(){
        return update;
    }
    public JSONObject getInviter(){
        return inviter;
    }


}
