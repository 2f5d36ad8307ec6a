/*
 * Exercises two failure paths under Robolectric. In the first, a splash start cannot reach the
 * server, so it must land on the try-again screen, and that screen's button must hand back to the
 * splash. In the second, a basket checkout must open an error list that names the hoodie line but
 * not the T-shirt line. Each test calls ShopHost.serve before changing any ShopServer setting.
 */
package com.mivanix.WCommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.mivanix.ShopHost;
import com.mivanix.aftab8.R;
import com.valreria.setting.api.RequestBuilder;
import com.valreria.setting.api.ResponseParser;
import com.valreria.setting.model.ProductStore;
import com.valreria.setting.pref.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class RetryAndBasketErrorTest {

    @Test
    public void aSplashWithoutSettingsOffersToTryAgain() {
        ShopHost.serve("{}");
        // Stopping the server right after serving makes the launch's settings request fail, which
        // is what routes the start to Act_tryagain rather than a main screen.
        ShopServer.stop();
        Activity retry = ShopHost.launch();
        assertEquals(Act_tryagain.class, retry.getClass());
        assertTrue(ShopHost.texts(retry.getWindow().getDecorView()).contains(retry.getString(R.string.screens_tryagain_msg)));
        // The server is served again before the tap so a restarted splash would find it; the test
        // itself only checks which activity is started next and that the try-again screen
        // finishes.
        ShopHost.serve("{}");
        retry.findViewById(R.id.tryagain_btn).performClick();
        assertEquals(Act_Splash.class.getName(), ShopHost.nextStarted(retry).getComponent().getClassName());
        assertTrue(retry.isFinishing());
    }

    @Test
    public void theBasketListsTheLinesThatCannotBeBought() throws Exception {
        ShopHost.serve("{}");
        ShopServer.setSetting("BUY_WITH_LOGIN", "false");
        Activity main = ShopHost.launch();
        // The basket preference is a JSON array of lines: product 104 at 390000 and product 101 at
        // 99000, each with quantity 1 and variation 0.
        new AppPreferences(main).putString2("pref_jsonbuy", "[{\"product_id\":104,\"quantity\":1,\"price\":390000,"
                + "\"variation_id\":\"0\",\"name\":\"Classic Hoodie\"},{\"product_id\":101,\"quantity\":1,\"price\":99000,"
                + "\"variation_id\":\"0\",\"name\":\"Basic T-shirt\"}]");
        // The products as the product screen stores them when it puts them in the basket.
        try (InputStream in = new URL(RequestBuilder.getRelatedProductsUrl(main, "101,104")).openStream()) {
            ProductStore store = new ProductStore(main);
            store.open();
            store.saveProducts(ResponseParser.parseProducts(main, new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            store.close();
        }
        Activity basket = ShopHost.open(new Intent(main, Act_Basket.class));
        basket.findViewById(R.id.buy_basket_btnfinish).performClick();
        // Waiting for a dialog that holds the recycler list id, not just any dialog, ties the wait
        // to the one showing the error lines.
        ShopHost.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dlg_downloadfile_reclist) != null);
        Dialog errors = ShadowDialog.getLatestDialog();
        // The short idle lets the list bind its rows before their texts are collected.
        ShopHost.idle(300);
        // Joining with a bar gives one string that also serves as the assertion message when a
        // check fails.
        String shown = String.join("|", ShopHost.texts(errors.getWindow().getDecorView()));
        assertTrue(shown, shown.contains("Classic Hoodie"));
        assertTrue(shown, !shown.contains("Basic T-shirt"));
    }
}
