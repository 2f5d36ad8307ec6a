/*
 * Tests ShopTimeChecker against a local HTTP server: fetch downloads the opening hours from
 * base_url and reports through its callback, and isAllowed then decides from those hours whether a
 * product can be sold at a given time. An entry without categories covers every product, and one
 * with categories covers only products in them. A product sells if any entry covering it is open,
 * and a product that no entry covers sells at any time.
 */
package com.valreria.module_shoptime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.valreria.setting.model.Product;
import com.valreria.setting.pref.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShopTimeCheckerTest {

    /**
     * body is read on every request, so each test sets it before fetch; outcome starts null
     * because JUnit makes a fresh instance per test.
     */
    HttpServer server;
    String body;
    String outcome;

    @Before
    public void serveShopTimes() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build base_url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/valreria/get_shop_time", exchange -> {
            // The sent length is the count of UTF-8 bytes, which differs from the string length
            // for non-ASCII text.
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // Points the checker at this server.
        new AppPreferences(RuntimeEnvironment.getApplication())
                .putString2("base_url", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private ShopTimeChecker fetch() throws InterruptedException {
        ShopTimeChecker checker = new ShopTimeChecker(RuntimeEnvironment.getApplication());
        checker.callback = new ShopTimeChecker.ShopTimeCallback() {
            @Override
            public void onSuccess() {
                outcome = "success";
            }

            @Override
            public void onError(Exception error) {
                outcome = "error";
            }
        };
        // fetch finishes asynchronously; the loop polls up to 200 times 20 ms, about four seconds,
        // running main-looper work each time so that a callback posted there is delivered. It
        // returns even without an outcome and leaves the failure to the test's assertion.
        checker.fetch();
        for (int i = 0; i < 200 && outcome == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return checker;
    }

    private static Product product(String categories) {
        Product product = new Product();
        product.categories = categories;
        return product;
    }

    /**
     * Moves the current time to the given weekday, hour and minute within the current week;
     * seconds are left as they are.
     */
    private static Calendar at(int dayOfWeek, int hour, int minute) {
        Calendar time = Calendar.getInstance();
        time.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        return time;
    }

    @Test
    public void theFetchedHoursDecideWhenAProductSells() throws Exception {
        // Days 1 and 2 cover Monday and Tuesday and 6 covers Saturday, so this numbering differs
        // from Calendar's, where Monday is 2.
        body = "{\"shop_time\":[{\"days\":[1,2],\"from\":\"09:00\",\"to\":\"21:00\"},"
                + "{\"days\":[6],\"from\":\"10:00\",\"to\":\"12:00\",\"categories\":[\"Food\"]}]}";
        ShopTimeChecker checker = fetch();
        assertEquals("success", outcome);

        Product book = product("[\"Books\"]");
        // From is inclusive and to exclusive: 09:00 and 20:59 sell, 21:00 and 08:59 do not.
        assertTrue(checker.isAllowed(book, at(Calendar.MONDAY, 9, 0)));
        assertTrue(checker.isAllowed(book, at(Calendar.TUESDAY, 20, 59)));
        assertFalse(checker.isAllowed(book, at(Calendar.MONDAY, 21, 0)));
        assertFalse(checker.isAllowed(book, at(Calendar.MONDAY, 8, 59)));
        // Books fall only under the first entry, which has no Saturday.
        assertFalse(checker.isAllowed(book, at(Calendar.SATURDAY, 11, 0)));

        // Food is covered by both entries, so it also sells on Saturday morning.
        Product food = product("[\"Food\",\"Drinks\"]");
        assertTrue(checker.isAllowed(food, at(Calendar.SATURDAY, 11, 0)));
        // 12:00 is the exclusive end of the Saturday window.
        assertFalse(checker.isAllowed(food, at(Calendar.SATURDAY, 12, 0)));
    }

    @Test
    public void aProductNoEntryCoversAlwaysSells() throws Exception {
        body = "{\"shop_time\":[{\"days\":[6],\"from\":\"10:00\",\"to\":\"12:00\",\"categories\":[\"Food\"]}]}";
        ShopTimeChecker checker = fetch();
        // No entry lists Books, so Sunday at 03:00 still sells; Food is covered, and that hour
        // lies outside its window.
        assertTrue(checker.isAllowed(product("[\"Books\"]"), at(Calendar.SUNDAY, 3, 0)));
        assertFalse(checker.isAllowed(product("[\"Food\"]"), at(Calendar.SUNDAY, 3, 0)));
    }

    @Test
    public void anUnreadableAnswerIsAnErrorAndStoresNothing() throws Exception {
        // A body that is not the expected JSON object.
        body = "0";
        fetch();
        assertEquals("error", outcome);
        // Nothing is stored under the shop-time preference, so it reads back as the default.
        assertEquals("", new AppPreferences(RuntimeEnvironment.getApplication())
                .getString3(ShopTimeChecker.PREF_SHOPTIME, ""));
    }
}
