/*
 * Parses one sample settings answer into home sections, menu items, shop settings and slides, and
 * checks their order and picture URLs. setUp stores an https base URL, while the sample's pictures
 * use http. The expected https results show that picture URLs are rebuilt on the stored base. One
 * test also sets the login flag, which changes the items a menu section returns.
 */
package com.valreria.setting.model;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.valreria.setting.pref.AppPreferences;

import java.util.List;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The parts of the GET_setting answer that the model classes read. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsPayloadTest {
    /**
     * Home sections and menu items are listed out of order, so sorting by their order field is
     * visible. ENTER_WITH_LOGIN is a JSON boolean, not a string.
     */
    static final String SETTINGS = "{\"shop_setting\":[{\"key\":\"NUM_SPLASH_DELAY\",\"value\":\"2\"},"
            + "{\"key\":\"ENTER_WITH_LOGIN\",\"value\":true}],"
            + "\"main_page\":[{\"title\":\"دوم\",\"type\":\"2\",\"value\":\"15\",\"action\":\"0\",\"pic\":\"\",\"order\":\"2\",\"sort\":\"\"},"
            + "{\"title\":\"اول\",\"type\":\"1\",\"value\":\"\",\"action\":\"3\",\"pic\":\"http://127.0.0.1/b.png\",\"order\":\"1\",\"sort\":\"\"}],"
            + "\"menu\":[{\"position\":\"1\",\"items\":[{\"action\":\"13\",\"value\":\"\",\"title\":\"ثبت نام\",\"pic\":\"\",\"order\":\"1\"},"
            + "{\"action\":\"10\",\"value\":\"\",\"title\":\"دسته ها\",\"pic\":\"http://127.0.0.1/m.png\",\"order\":\"0\"}]}],"
            + "\"slider\":[{\"title\":\"حراج\",\"pic\":\"http://127.0.0.1/s.png\",\"type\":\"3\",\"value\":\"12\"}]}";
    Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        new AppPreferences(context).putString2("base_url", "https://127.0.0.1");
    }

    @Test
    public void homeSectionsAndMenuItemsComeInTheirOrder() {
        // The section with order 1 comes first, although it is listed second.
        List<MainPage> pages = MainPage.parseMainPages(context, SETTINGS);
        assertEquals("اول", pages.get(0).getTitle());
        // Its http picture comes back on the https scheme of the stored base.
        assertEquals("https://127.0.0.1/b.png", pages.get(0).getPic());

        MenuSection section = MenuSection.parseSections(SETTINGS).get(0);
        List<MenuItem3> guest = section.getMenuItems(context);
        // The item with order 0 comes first, and its action 10 is read as the type.
        assertEquals(10, guest.get(0).getType());
        assertEquals("https://127.0.0.1/m.png", guest.get(0).getIcon());
        assertEquals(13, guest.get(1).getType());
        new AppPreferences(context).putBoolean2("pref_islogin2", true);
        // Once the login flag is set, the same section returns one item instead of two. Items are
        // therefore filtered by login state on each call.
        assertEquals(1, section.getMenuItems(context).size());
    }

    @Test
    public void shopSettingsAndSlides() throws JSONException {
        List<SettingEntry> entries = SettingEntry.parseList(SETTINGS);
        assertEquals("NUM_SPLASH_DELAY", entries.get(0).getKey());
        // The JSON boolean true is read back as the string true.
        assertEquals("true", entries.get(1).getValue());

        ProductCell slide = ProductCell.parseCells(context, SETTINGS).get(0);
        // The slide's type string is read as the integer 3.
        assertEquals(3, slide.getType());
        assertEquals("12", slide.getValue());
        assertEquals("https://127.0.0.1/s.png", slide.getPic());
    }
}
