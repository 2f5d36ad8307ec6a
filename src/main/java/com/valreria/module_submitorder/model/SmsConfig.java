/*
 * Reads SMS login settings from a JSON configuration string. The constructor extracts the enabled
 * flag and the field name from its "valreria_sms" object. The string is kept so later calls can
 * find the "user_login" entry in its "register_form" array. getLoginTitle and getLoginFieldType
 * each parse the string again on every call. When the array cannot be read or has no such entry,
 * they fall back to a string resource or to plain text input.
 */
package com.valreria.module_submitorder.model;

import android.content.Context;

import com.valreria.setting.R;

import java.util.List;

public class SmsConfig
{
    private int enabled;
    private String fieldName;
    private String json;

    /**
     * Any parse failure, including a missing "valreria_sms", disables SMS and gives an empty field
     * name instead of throwing.
     */
    public SmsConfig(String json) {

        this.json = json;

        try {

            org.json.JSONObject configJson = (new org.json.JSONObject(json)).getJSONObject("valreria_sms");
            this.enabled=configJson.getInt("enable");
            this.fieldName=configJson.getString("field");
        }

        catch (Exception e)
        {
            this.enabled=0;
            this.fieldName="";
            e.printStackTrace();
        }
    }

    /**
     * Returns the raw int from "enable", or 0 when parsing failed; callers get a number, not a
     * boolean.
     */
    public int isEnabled() {
        return enabled;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getLoginTitle(Context mContext)
    {

        try {


            List<FormField> fieldsList = FormField.listFromJson( (new org.json.JSONObject(json)).getJSONArray("register_form"));

            for(FormField field:fieldsList)
            {
                // Names are trimmed before comparing, so " user_login " also matches, and the
                // first matching field wins.
                if(field.getName().trim().equals("user_login".trim()))
                    return field.getTitle();
            }
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        return mContext.getResources().getString(R.string.customer_title_login);

    }

    public int getLoginFieldType()
    {


        try {


            List<FormField> fieldsList = FormField.listFromJson((new org.json.JSONObject(json)).getJSONArray("register_form"));

            for (FormField field : fieldsList) {
                if (field.getName().trim().equals("user_login".trim()))
                    return FormField.typeCode(field.getValidate());
            }
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        return FormField.typeCode(FormField.TYPE_GENERAL);
    }

}
