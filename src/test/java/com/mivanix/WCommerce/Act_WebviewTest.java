/*
 * Checks that the web view screen loads the address given under its intent key, and that back
 * presses step back through the page history before they close the screen. It also checks that the
 * screen finishes at once when it is started with no address at all.
 */
package com.mivanix.WCommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.mivanix.aftab8.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class Act_WebviewTest {

    @Test
    public void showsTheGivenAddressAndWalksBackThroughThePages() {
        Intent intent = new Intent().putExtra(Act_Webview.urlKey, "http://127.0.0.1:8080/?GET_orderpay&order_id=1");
        // setup() takes the activity through create, start and resume, so the page load done at
        // startup has already happened when the shadow is asked for the last loaded URL.
        Act_Webview activity = Robolectric.buildActivity(Act_Webview.class, intent).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.Webview);
        assertEquals("http://127.0.0.1:8080/?GET_orderpay&order_id=1", shadowOf(webView).getLastLoadedUrl());

        ShadowWebView shadowWebView = shadowOf(webView);
        // With two entries in the history, the first back press can go back a page, so it is
        // counted as a goBack and the screen stays open; the second press finds no earlier page
        // and finishes it.
        shadowWebView.pushEntryToHistory("http://127.0.0.1:8080/?GET_orderpay&order_id=1");
        shadowWebView.pushEntryToHistory("http://127.0.0.1:8080/next");
        activity.onBackPressed();
        assertEquals(1, shadowWebView.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closesWhenNoAddressIsGiven() {
        // Only create() runs here, because the screen is expected to finish inside onCreate when
        // the address extra is missing.
        ActivityController<Act_Webview> controller = Robolectric.buildActivity(Act_Webview.class, new Intent()).create();
        assertTrue(controller.get().isFinishing());
    }
}
