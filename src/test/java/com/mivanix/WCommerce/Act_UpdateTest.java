/*
 * Robolectric tests of the Act_Update screen that launch returns when ShopServer sets
 * update.android_ver_code to 99. They check that the description appears in the WebView, that the
 * upate button opens the server's "/app.apk" with ACTION_VIEW, and that run starts Act_Main and
 * finishes the update screen. A "true" update.android_update_req hides run, while a null one keeps
 * it visible and keeps the text and link working.
 */
package com.mivanix.WCommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.mivanix.ShopHost;
import com.mivanix.aftab8.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class Act_UpdateTest {

    @Test
    public void aNewerVersionShowsItsTextAndLinkAndLetsTheUserGoOn() {
        ShopHost.serve("{}");
        // The server settings are written before launch, so the first screen reached is Act_Update
        // rather than the main screen.
        ShopServer.setSetting("update.android_ver_code", "99");
        ShopServer.setSetting("update.description_update", "<p>Version 99 is out.</p>");
        Activity update = ShopHost.launch();
        assertEquals(Act_Update.class, update.getClass());
        WebView text = (WebView) update.findViewById(R.id.Webview);
        // The description is loaded with loadDataWithBaseURL, so the shadow's last data holds the
        // HTML text served in description_update.
        assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("Version 99 is out."));

        update.findViewById(R.id.upate).performClick();
        Intent store = ShopHost.nextStarted(update);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The update link is an ACTION_VIEW intent for baseUrl plus "/app.apk", handed to whatever
        // app views it.
        assertEquals(Uri.parse(ShopServer.baseUrl() + "/app.apk"), store.getData());

        // run starts Act_Main and finishes this screen.
        update.findViewById(R.id.run).performClick();
        assertEquals(Act_Main.class.getName(), ShopHost.nextStarted(update).getComponent().getClassName());
        assertTrue(update.isFinishing());
    }

    /** Without the required flag the update still shows its text and link, and is not required. */
    @Test
    public void anUpdateWithoutItsRequiredFlagKeepsItsTextAndLink() {
        ShopHost.serve("{}");
        ShopServer.setSetting("update.android_ver_code", "99");
        // A null update.android_update_req is treated as optional: run stays VISIBLE and the text
        // and link behave as in the first test.
        ShopServer.setSetting("update.android_update_req", null);
        ShopServer.setSetting("update.description_update", "<p>Version 99 is out.</p>");
        Activity update = ShopHost.launch();
        WebView text = (WebView) update.findViewById(R.id.Webview);
        assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("Version 99 is out."));
        assertEquals(View.VISIBLE, update.findViewById(R.id.run).getVisibility());
        update.findViewById(R.id.upate).performClick();
        assertEquals(Uri.parse(ShopServer.baseUrl() + "/app.apk"), ShopHost.nextStarted(update).getData());
    }

    @Test
    public void aRequiredUpdateOffersNoWayOn() {
        ShopHost.serve("{}");
        ShopServer.setSetting("update.android_ver_code", "99");
        // A "true" required flag hides run as GONE.
        ShopServer.setSetting("update.android_update_req", "true");
        Activity update = ShopHost.launch();
        assertEquals(View.GONE, update.findViewById(R.id.run).getVisibility());
    }
}
