/*
 * Checks that AppPreferences' static accessors and its instance methods read and write the same
 * stored values. It also checks how the font preference code picks a font file.
 */
package com.valreria.setting.pref;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppPreferencesTest {

    @Test
    public void staticAndInstanceAccessorsShareOneFile() {
        Context context = RuntimeEnvironment.getApplication();
        AppPreferences.setString(context, "base_url", "http://127.0.0.1");
        // A value set through the static method is visible through a new instance.
        assertEquals("http://127.0.0.1", new AppPreferences(context).getString3("base_url", ""));
        new AppPreferences(context).putString2("pref_jsonbuy", "[]");
        // A value written through an instance is read by the static getter, not replaced by the
        // default x.
        assertEquals("[]", AppPreferences.getString2(context, "pref_jsonbuy", "x"));
        AppPreferences.setInt(context, "count", 3);
        // Ints round-trip through the static pair as well.
        assertEquals(3, AppPreferences.getInt2(context, "count", 0));
    }

    @Test
    public void theFontCodeChoosesAFileAndFallsBackToYekan() {
        Context context = RuntimeEnvironment.getApplication();
        // With no DEFAULT_FONT_APP stored, yekan.ttf is chosen.
        assertEquals("yekan.ttf", AppPreferences.getFontFileName(context));
        new AppPreferences(context).putString2("DEFAULT_FONT_APP", "5");
        // Code 5 maps to IRANSans.ttf.
        assertEquals("IRANSans.ttf", AppPreferences.getFontFileName(context));
        new AppPreferences(context).putString2("DEFAULT_FONT_APP", "9");
        // A code with no mapping, 9 here, falls back to yekan.ttf.
        assertEquals("yekan.ttf", AppPreferences.getFontFileName(context));
    }
}
