/*
 * Drives Act_Splash and the screens it hands off to, checking what the splash leaves behind. That
 * covers stored preferences, the local product, blog and state tables, the next activity chosen
 * from server settings, and the push registration sent to the server. The test-wide Application
 * and AppPreferences are built on the application context, so the tests read the same preference
 * store the activities write to. The splash() and started() helpers open the splash directly and
 * read the class name of the next started activity, which is how most routing checks here are
 * made.
 */
package com.mivanix.WCommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mivanix.ShopHost;
import com.mivanix.SubDomain.Act_SubDomain;
import com.mivanix.SubDomain.Act_Splash_Sdomain;
import com.mivanix.WCommerce_T2.Act_Main2;
import com.mivanix.aftab8.R;
import com.valreria.setting.blog.BlogDao;
import com.valreria.setting.database.StatesStore;
import com.valreria.setting.model.ProductStore;
import com.valreria.setting.pref.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;
import java.util.Map;

import shopserver.ShopServer;

/** The splash's own jobs: settings sync, update, login first, try again, main screen, store choice, push. */
@RunWith(RobolectricTestRunner.class)
public class SplashJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppPreferences prefs = new AppPreferences(app);

    private Activity splash() {
        return ShopHost.open(new Intent(app, Act_Splash.class));
    }

    /**
     * getComponent() is called on the result without a check, so an implicit next intent would
     * fail the test here rather than return a name.
     */
    private static String started(Activity from) {
        return ShopHost.nextStarted(from).getComponent().getClassName();
    }

    @Test
    public void settingsFetchedAndStored() {
        // Turning on woo2app_prof_register is paired with the later wait for pref_register_frm to
        // hold a register form.
        ShopHost.serve("{\"woo2app_prof_register\":true}");
        ShopHost.launch();
        assertEquals(ShopServer.baseUrl(), prefs.getString3("base_url", ""));
        assertTrue(prefs.getString3("pref_jsonsetting", "").contains("shop_setting"));
        assertEquals(ShopServer.baseUrl() + "/img/splash.png", prefs.getString3("URL_SPLASH_PIC", ""));
        // The register form is written after launch returns, so it is polled for instead of
        // asserted straight away.
        ShopHost.waitFor(() -> prefs.getString3("pref_register_frm", "").contains("register_form"));
        ProductStore products = new ProductStore(app);
        products.open();
        // The expected counts follow the server's data: 8 product categories, of which id 10 is
        // named Clothing, 3 blog categories, and a state list that contains Tehran.
        assertEquals(8, products.getCategories(null).size());
        assertEquals("Clothing", products.getCategories("id_ = 10").get(0).getName());
        products.close();
        BlogDao blog = new BlogDao(app);
        blog.open();
        assertEquals(3, blog.queryCategories(null).size());
        blog.close();
        StatesStore states = new StatesStore(app);
        states.open();
        assertTrue(states.getStateNames(null).contains("Tehran"));
        states.close();
    }

    @Test
    public void updateScreenWhenServerVersionIsNewer() {
        ShopHost.serve("{}");
        // A server version code of 99 sends the launch to Act_Update. While the update is not
        // required, the run button goes on to Act_Main and finishes the update screen.
        ShopServer.setSetting("update.android_ver_code", "99");
        Activity update = ShopHost.launch();
        assertEquals(Act_Update.class, update.getClass());
        update.findViewById(R.id.run).performClick();
        assertEquals(Act_Main.class.getName(), started(update));
        assertTrue(update.isFinishing());

        ShopHost.serve("{}");
        ShopServer.setSetting("update.android_ver_code", "99");
        // Marking the update as required hides the run button. That leaves the update button,
        // whose ACTION_VIEW intent points at the server's app.apk.
        ShopServer.setSetting("update.android_update_req", true);
        update = ShopHost.launch();
        assertEquals(View.GONE, update.findViewById(R.id.run).getVisibility());
        update.findViewById(R.id.upate).performClick();
        Intent download = ShopHost.nextStarted(update);
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(ShopServer.baseUrl() + "/app.apk", download.getDataString());
    }

    @Test
    public void loginFirstWhenSettingsAskForIt() {
        ShopHost.serve("{}");
        ShopServer.setSetting("ENTER_WITH_LOGIN", "true");
        Activity splash = splash();
        // The login screen is started for a result, so the wait is for a pending result request
        // rather than a plain start.
        ShopHost.waitFor(() -> shadowOf(splash).peekNextStartedActivityForResult() != null);
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(Act_LoginCustomer.class.getName(), asked.intent.getComponent().getClassName());
        // Request code 5 is the one the splash issued for login. Its result is handed back below
        // with receiveResult, because Robolectric does not route results between activities on its
        // own.
        assertEquals(5, asked.requestCode);

        Activity login = ShopHost.open(asked.intent);
        ((EditText) login.findViewById(R.id.login_edt_user)).setText("testuser");
        ((EditText) login.findViewById(R.id.login_edt_pas)).setText("secret123");
        login.findViewById(R.id.login_btn_login).performClick();
        ShopHost.waitFor(login::isFinishing);
        // Feeding back the login activity's own result code lets the splash's result handling
        // continue to Act_Main.
        shadowOf(splash).receiveResult(asked.intent, shadowOf(login).getResultCode(), null);
        assertEquals(Act_Main.class.getName(), started(splash));
    }

    @Test
    public void tryAgainWhenServerCannotBeReached() {
        ShopHost.serve("{}");
        ShopServer.stop();
        Intent next = ShopHost.nextStarted(splash());
        assertEquals(Act_tryagain.class.getName(), next.getComponent().getClassName());
        Activity tryAgain = ShopHost.open(next);
        ShopHost.serve("{}");
        tryAgain.findViewById(R.id.tryagain_btn).performClick();
        assertEquals(Act_Splash.class.getName(), started(tryAgain));
    }

    @Test
    public void mainScreenChosenByNavigationButtonAndProductCell() {
        ShopHost.serve("{}");
        // Each call opens a fresh splash, so settings changed between calls take effect. The
        // defaults route to Act_Main, DEFAULT_PRODUCT_CELL 2 picks Act_Main2, and adding
        // NAVIGATION_BUTTON 1 then wins over the cell setting.
        assertEquals(Act_Main.class.getName(), started(splash()));
        ShopServer.setSetting("DEFAULT_PRODUCT_CELL", "2");
        assertEquals(Act_Main2.class.getName(), started(splash()));
        ShopServer.setSetting("NAVIGATION_BUTTON", "1");
        assertEquals(Act_NavigationButton.class.getName(), started(splash()));
    }

    @Test
    public void storeChoiceClearsLoginAndCartAndLoadsTheStore() {
        // With the multi-subdomain module on, the launch stops at the store list instead of a main
        // screen.
        ShopHost.serve("{\"woo2app_multi_subdomain\":true}");
        Activity stores = ShopHost.launch();
        assertEquals(Act_SubDomain.class, stores.getClass());
        // A logged-in user, a basket line and empty settings are seeded here. The store tap must
        // then clear the login, reset the basket to an empty array, and cause the settings to be
        // fetched again.
        prefs.putBoolean2("pref_islogin2", true);
        prefs.putString2("pref_userlogin", "testuser");
        prefs.putString2("pref_jsonbuy", "[{\"id\":101}]");
        prefs.putString2("pref_jsonsetting", "");
        RecyclerView list = stores.findViewById(R.id.recyclerview_act_sdomain);
        // Two stores are expected; the first row reads Tehran branch, and choosing it stores
        // baseUrl plus /tehran as subdomain_url.
        ShopHost.waitFor(() -> list.getChildCount() == 2);
        assertEquals("Tehran branch", ShopHost.texts(list.getChildAt(0)).get(0));
        ShopHost.tap(list.getChildAt(0));
        Intent next = ShopHost.nextStarted(stores);
        assertEquals(Act_Splash_Sdomain.class.getName(), next.getComponent().getClassName());
        assertFalse(prefs.getBoolean2("pref_islogin2", true));
        assertEquals("", prefs.getString3("pref_userlogin", "x"));
        assertEquals("[]", prefs.getString3("pref_jsonbuy", ""));
        assertEquals(ShopServer.baseUrl() + "/tehran", prefs.getString3("subdomain_url", ""));

        // Opening the subdomain splash routes on to Act_Main and refills pref_jsonsetting, which
        // was blanked above.
        assertEquals(Act_Main.class.getName(), started(ShopHost.open(next)));
        assertTrue(prefs.getString3("pref_jsonsetting", "").contains("shop_setting"));
    }

    @Test
    public void pushRegistrationPosted() {
        ShopHost.serve("{}");
        // The registrations list is static on the server class, so it is cleared first to drop
        // posts left by earlier tests.
        ShopServer.PUSH_REGISTRATIONS.clear();
        ShopHost.launch();
        ShopHost.waitFor(() -> !ShopServer.PUSH_REGISTRATIONS.isEmpty());
        Map<String, String> post = ShopServer.PUSH_REGISTRATIONS.get(0);
        assertFalse(post.get("identifier").isEmpty());
        // The post describes a guest: device type 1, language fa, login 0, an empty user id and a
        // non-empty identifier.
        assertEquals("1", post.get("device_type"));
        assertEquals("fa", post.get("language"));
        assertEquals("0", post.get("login"));
        assertEquals("", post.get("user_id"));
    }

    @Test
    public void applicationStartsInPersianRightToLeft() {
        ShopHost.serve("{}");
        Activity screen = ShopHost.launch();
        // The Persian start is checked three ways: the application's resource locale, the layout
        // direction of a launched window, and the JVM default locale.
        assertEquals("fa", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(View.LAYOUT_DIRECTION_RTL, screen.getWindow().getDecorView().getLayoutDirection());
        assertEquals("fa", Locale.getDefault().getLanguage());
    }
}
