/*
 * Holds one field definition of a server-described form and converts such definitions from
 * org.json data. fromJson reads a single object into a FormField, and listFromJson and
 * stringListFromJson convert arrays element by element. compareTo orders fields by their numeric
 * order, so a list can be sorted for display. Static helpers map a validate type to an Android
 * InputType code, check email and phone input, and rewrite a URL's scheme prefix.
 */
package com.valreria.module_submitorder.model;

import android.text.InputType;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * Implements the raw Comparable, so compareTo casts its argument and throws ClassCastException for
 * anything that is not a FormField.
 */
public class FormField implements Comparable {

    /**
     * These are the validate values that typeCode recognises after trimming.
     */
    public static String TYPE_GENERAL = "general";
    public static String TYPE_EMAIL = "email";
    public static String TYPE_PHONE = "phone";
    public static String TYPE_NUMBER = "number";
    public static String TYPE_PASSWORD = "password";


    private String title;
    private String name;
    private String defaultValue;
    /**
     * The required, active and display flags are kept as the raw strings read from JSON and are
     * not parsed here.
     */
    private String required;
    private String active;
    private String displayRegister;
    private String displayEdit;
    private int order;
    /**
     * The field's options, left as a JSON array; stringListFromJson can turn it into a list of
     * strings.
     */
    private org.json.JSONArray values;
    private String type;
    private String validate;



    @Override
    public int compareTo(Object another) {
        return this.compareOrder((FormField)another);
    }

    public FormField(String title,
                     String name,
                     String defaultValue,
                     String required,
                     String active,
                     String displayRegister,
                     String displayEdit,
                     int order,
                     org.json.JSONArray values,
                     String type,
                     String validate)
    {
        this.title=title;
        this.name=name;
        this.defaultValue=defaultValue;
        this.required=required;
        this.active=active;
        this.displayRegister=displayRegister;
        this.displayEdit=displayEdit;
        this.order=order;
        this.values=values;
        this.type=type;
        this.validate=validate;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getRequired() {
        return required;
    }

    public String getActive() {
        return active;
    }

    public int getOrder() {
        return order;
    }

    public String getDisplayRegister() {
        return displayRegister;
    }

    public String getDisplayEdit() {
        return displayEdit;
    }

    public org.json.JSONArray getValues() {
        return values;
    }

    public String getType() {
        // Gives "" for a null type so callers can compare the result without a null check.
        return type==null?"":type;
    }

    public String getValidate() {
        return validate==null?"":validate;
    }

    static public FormField fromJson(org.json.JSONObject jsonObject)
    {
        try {

            // validate is optional: a missing key or a JSON null leaves it "". Every other key is
            // required, and a missing one makes a getter throw, so the method returns null.
            String validate = "";

            if(!jsonObject.isNull("validate"))
                 validate = jsonObject.getString("validate");


            return new FormField
                    (
                            jsonObject.getString("title"),
                            jsonObject.getString("name"),
                            jsonObject.getString("default"),
                            jsonObject.getString("required"),
                            jsonObject.getString("active"),
                            jsonObject.getString("display_register"),
                            jsonObject.getString("display_edit"),
                            jsonObject.getInt("order"),
                            jsonObject.getJSONArray("values"),
                            jsonObject.getString("type"),
                            validate
                            );
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    static public List<FormField> listFromJson(org.json.JSONArray jsonArray)
    {
        List list = new ArrayList();
        for(int i=0;i<jsonArray.length();i++)
        {
            try {
                // A null returned by fromJson is still added to the list. Only elements that are
                // not JSON objects are skipped.
                list.add(fromJson(jsonArray.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return list;
    }


    static public List<String> stringListFromJson(org.json.JSONArray jsonArray)
    {
        List list = new ArrayList();
        for(int i=0;i<jsonArray.length();i++)
        {
            try {
                list.add(jsonArray.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    // Lower-cases the input and replaces the first matching URL scheme prefix with "@".
    static public String normalizeUrlPrefix(String input)
    {

        String v = input.toLowerCase().trim();

        if(v.contains("https://www."))
            v=v.replace("https://www.","@");

        else if(v.contains("https://"))
            v=v.replace("https://","@");

        else if(v.contains("http://www"))
            v=v.replace("http://www","@");

        else if(v.contains("http://"))
            v=v.replace("http://","@");

        return v;
    }

    public int compareOrder(FormField other)
    {
        // Example: orders 3 and 5 give -1, so sorting puts the order-3 field first; equal orders
        // give 0.
        return this.getOrder() > other.getOrder() ?  1 :
                this.getOrder() < other.getOrder() ? -1 :
                        0 ;
    }

    // Maps a field's validate type to an EditText input type.
    public static int typeCode(String type){

        // Plain text is the default, so TYPE_GENERAL, an empty string and any unknown value all
        // give TYPE_CLASS_TEXT, and a null type throws NullPointerException at trim. Example: "
        // email " trims to "email" and gives TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_EMAIL_ADDRESS.
        int inputType=InputType.TYPE_CLASS_TEXT;

        if(!type.trim().equals(TYPE_GENERAL))
        {
            if(type.trim().equals(TYPE_EMAIL))
                inputType=InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;

            else if(type.trim().equals(TYPE_PHONE))
                inputType=InputType.TYPE_CLASS_PHONE;

            else if(type.trim().equals(TYPE_NUMBER))
                inputType=InputType.TYPE_CLASS_NUMBER;

            else if(type.trim().equals(TYPE_PASSWORD))
                inputType=InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        }

        return inputType;
    }

    // An empty value counts as valid.
    public static boolean isValidEmail(String target) {

        if(target.trim().equals(""))
            return true;

        return Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")
                .matcher(target).matches();

    }

    // An empty value counts as valid; otherwise exactly 11 characters are required.
    public static boolean isValidPhone(String target) {

        // Only the length of the trimmed text is checked; its characters are not examined.
        return target.trim().equals("") || target.trim().length() == 11;

    }


}
