package com.valreria.setting.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

import com.valreria.setting.font.FontHelper;

/**
 * Thin wrapper over the single "pref" SharedPreferences file; every accessor reads or writes that
 * same file.
 */
public class AppPreferences {

    public static final Boolean FALSE_VALUE = false;
    Context context;

    public AppPreferences(Context context){
        this.context = context;
    }

    public Boolean getBoolean2(String key , Boolean def) {
        SharedPreferences sharedpreferences = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        return sharedpreferences.getBoolean(key, def);
    }

    public String getString3(String key , String def) {
        SharedPreferences prefs = context.getSharedPreferences("pref", 0);
        return prefs.getString(key, def);
    }

    public String getString(String key , String def) { return getString3(key, def); }

    public Boolean getBoolean(String key , Boolean def) { return getBoolean2(key, def); }

    public void putString(String key , String val ) { putString2(key, val); }

    public long getLong2(String key , long def) {
        SharedPreferences sharedpreferences = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        return sharedpreferences.getLong(key, def);
    }

    public void putBoolean2(String key , Boolean val ){
        SharedPreferences sharedpreferences = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        // commit writes synchronously, so the value is persisted once this returns, at the cost of
        // blocking the calling thread.
        sharedpreferences.edit().putBoolean(key,val).commit();
    }

    public void putString2(String key , String val ){
        SharedPreferences sharedpreferences = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        sharedpreferences.edit().putString(key,val).commit();
    }

    public void putLong2(String key ,  long val ){
        SharedPreferences sharedpreferences = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        sharedpreferences.edit().putLong(key,val).commit();
    }

    public static void setString(Context context , String key , String value){
        SharedPreferences sharedpreferences = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        sharedpreferences.edit().putString(key,value).commit();
    }

    public static String getString2(Context context , String key , String def) {
        SharedPreferences sharedpreferences = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        return sharedpreferences.getString(key, def);
    }


    public static void setInt(Context context , String key , int value){
        SharedPreferences sharedpreferences = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        sharedpreferences.edit().putInt(key,value).commit();
    }


    public static int getInt2(Context context , String key , int def) {
        SharedPreferences sharedpreferences = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        return sharedpreferences.getInt(key, def);
    }

    /**
     * Font codes "1" to "6" select a bundled font; an unset or unknown code falls back to
     * yekan.ttf. This mapping must stay in step with getFontFileName.
     */
    public static Typeface getAppTypeface(Context context){
        Typeface typeface = null ;
        AppPreferences preferences  = new AppPreferences(context);
        if (preferences.getString3("DEFAULT_FONT_APP","1").equals("1"))
            typeface = FontHelper.getTypeface(context, "yekan.ttf");
        else if (preferences.getString3("DEFAULT_FONT_APP","1").equals("2"))
            typeface = FontHelper.getTypeface(context, "koodak.ttf");
        else if (preferences.getString3("DEFAULT_FONT_APP","1").equals("3"))
            typeface = FontHelper.getTypeface(context, "trafic.ttf");
        else if (preferences.getString3("DEFAULT_FONT_APP","1").equals("4"))
            typeface = FontHelper.getTypeface(context, "nazanin.ttf");
        else if (preferences.getString3("DEFAULT_FONT_APP","1").equals("5"))
            typeface = FontHelper.getTypeface(context, "IRANSans.ttf");
        else if (preferences.getString3("DEFAULT_FONT_APP","1").equals("6"))
            typeface = FontHelper.getTypeface(context, "helvetica_normal.ttf");
        else
            typeface = FontHelper.getTypeface(context, "yekan.ttf");

        return typeface;
    }
    public static Typeface getFont(Context context){ return getAppTypeface(context); }
    public static Typeface getDefaultTypeface(Context context){
        Typeface typeface = null ;
        typeface = FontHelper.getIconTypeface(context);
        return typeface;
    }
    /**
     * Returns the file name chosen by the same code mapping as getAppTypeface, with the same
     * yekan.ttf fallback.
     */
    public static String getFontFileName(Context context){
        String typeface = null ;
        AppPreferences preferences  = new AppPreferences(context);
        if (preferences.getString3("DEFAULT_FONT_APP","1").equals("1"))
            typeface = "yekan.ttf";
        else if (preferences.getString3("DEFAULT_FONT_APP","1").equals("2"))
            typeface = "koodak.ttf";
        else if (preferences.getString3("DEFAULT_FONT_APP","1").equals("3"))
            typeface = "trafic.ttf";
        else if (preferences.getString3("DEFAULT_FONT_APP","1").equals("4"))
            typeface = "nazanin.ttf";
        else if (preferences.getString3("DEFAULT_FONT_APP","1").equals("5"))
            typeface = "IRANSans.ttf";
        else if (preferences.getString3("DEFAULT_FONT_APP","1").equals("6"))
            typeface = "helvetica_normal.ttf";
        else
            typeface = "yekan.ttf";
        return typeface;
    }

}
