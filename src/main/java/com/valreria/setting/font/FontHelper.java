/*
 * Loads typefaces from the app's assets font folder and applies the app typeface across a view
 * tree. applyAppFont walks ViewGroup children depth-first and sets the typeface from
 * AppPreferences on each TextView it reaches.
 */
package com.valreria.setting.font;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valreria.setting.pref.AppPreferences;

public class FontHelper {

    public static Typeface getIconTypeface(Context context) {

        return Typeface.createFromAsset(context.getAssets(), "font/fontawesome-webfont.ttf");
    }

    public static void applyAppFont(Context context, View view) {

        // Each recursive call catches its own exceptions, so a failure in one child does not stop
        // its siblings.
        try {
            if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) view;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    applyAppFont(context, child);
                }
            }
            else if (view instanceof TextView) {
                ((TextView) view).setTypeface(AppPreferences.getAppTypeface(context));
            }
            else if (view instanceof EditText) {
                ((EditText) view).setTypeface(AppPreferences.getAppTypeface(context));
            }
        } catch (Exception e) {
            /* ignore */
        }

    }

    public static Typeface getTypeface(Context context, String fontName) {

        // fontName is a file name under assets/font; for example "x.ttf" becomes "font/x.ttf".
        return Typeface.createFromAsset(context.getAssets(), "font/" + fontName);
    }

}
