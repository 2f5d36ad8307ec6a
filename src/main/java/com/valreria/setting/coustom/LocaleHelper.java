/*
 * Saves the app's chosen locale, layout direction and text direction in AppPreferences. It builds
 * a Context whose resources use the saved locale, which defaults to "fa". The direction values are
 * only stored and read back here, with defaults when unset, and are not applied to any view by
 * this class. createLocalizedContext can replace the instance's context field, and later
 * preference calls then use the new context.
 */
package com.valreria.setting.coustom;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.view.View;

import com.valreria.setting.pref.AppPreferences;

import java.util.Locale;

public class LocaleHelper {
    Context context;


    public static int LAYOUT_DIRECTION_LTR = View.LAYOUT_DIRECTION_LTR;
    public static int LAYOUT_DIRECTION_RTL = View.LAYOUT_DIRECTION_RTL;
    /**
     * Returned by getLayoutDirection until a direction has been saved.
     */
    public static int DEFAULT_LAYOUT_DIRECTION = LAYOUT_DIRECTION_LTR;

    public static int TEXT_DIRECTION_MODE_3 = View.TEXT_DIRECTION_LTR;
    public static int TEXT_DIRECTION_MODE_4 = View.TEXT_DIRECTION_RTL;
    public static int DEFAULT_TEXT_DIRECTION = TEXT_DIRECTION_MODE_3;

    public static String DEFAULT_LOCALE = "fa";

    /**
     * @param context input context
     */
    public LocaleHelper(Context context) {
        this.context = context;
    }

    /**
     * Create Local Context with Saved Local
     *
     * @return Context
     */
    public Context createLocalizedContext() {
        Resources resource = context.getResources();
        Configuration configuration = resource.getConfiguration();
        // The saved string is used as a language code, so the default "fa" yields a Locale for
        // that language.
        Locale locale = new Locale(getLocale());

        // API 24 and up also sets the process-wide default LocaleList; API 17 to 23 uses
        // setLocale; older releases fall back to assigning the configuration's locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(locale);
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);

            // The context field now points at the configured context, so the caller gets it back
            // and later get/set calls on this helper go through it. Below API 17 the original
            // context is returned.
            context = context.createConfigurationContext(configuration);
            // Also updates the original Resources in place, so code still holding the old context
            // sees the new locale.
            resource.updateConfiguration(configuration, resource.getDisplayMetrics());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
            context = context.createConfigurationContext(configuration);
            resource.updateConfiguration(configuration, resource.getDisplayMetrics());
        } else {
            configuration.locale = locale;
            resource.updateConfiguration(configuration, resource.getDisplayMetrics());
        }

        return context;
    }

    public void setLayoutDirection(int direction) {
        AppPreferences.setInt(context, "layout_direction", direction);
    }

    public void setTextDirection(int direction) {
        AppPreferences.setInt(context, "text_direction", direction);
    }
    public void setLocale(String local) {
        AppPreferences.setString(context, "text_local", local);
    }

    public int getLayoutDirection() {
        return AppPreferences.getInt2(context, "layout_direction", DEFAULT_LAYOUT_DIRECTION);
    }

    public int getTextDirection() {
        return AppPreferences.getInt2(context, "text_direction", DEFAULT_TEXT_DIRECTION);
    }

    public String getLocale() {
        return AppPreferences.getString2(context, "text_local", DEFAULT_LOCALE);
    }
}
