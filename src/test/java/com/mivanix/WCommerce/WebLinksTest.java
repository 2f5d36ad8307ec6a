/*
 * Checks where web links are opened. Menu rows, home banners and an order's pay button all pass a
 * URL to Act_Webview under its urlKey extra. A link followed inside a product description goes to
 * a custom tab when some browser offers that service, and to a plain ACTION_VIEW intent otherwise.
 * Two helpers search views: textView finds a label by exact text, and tapRowWith scrolls a
 * RecyclerView until a row with the text is bound, then taps it.
 */
package com.mivanix.WCommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.customtabs.CustomTabsService;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.mivanix.ShopHost;
import com.mivanix.aftab8.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class WebLinksTest {

    @Test
    public void linksOfTheMenuBannersAndOrderPaymentOpenInTheWebView() {
        ShopHost.serve("{}");
        Activity main = ShopHost.launch();
        RecyclerView menu = (RecyclerView) main.findViewById(R.id.right_menu_recy);
        tapRowWith(menu, "About us");
        Intent about = ShopHost.nextStarted(main);
        assertEquals(ShopServer.baseUrl() + "/?p=501", about.getStringExtra(Act_Webview.urlKey));
        WebView page = (WebView) ShopHost.open(about).findViewById(R.id.Webview);
        // The web view screen loads exactly the URL it was given, so the extra and the loaded page
        // agree.
        assertEquals(ShopServer.baseUrl() + "/?p=501", shadowOf(page).getLastLoadedUrl());

        // The banner is found through its caption, then the walk climbs ancestors until the
        // nearest one that contains img3, the view that takes the click.
        View banner = textView(main.getWindow().getDecorView(), "Our site");
        while (banner.findViewById(R.id.inflate_baner_main_img3) == null) {
            banner = (View) banner.getParent();
        }
        banner.findViewById(R.id.inflate_baner_main_img3).performClick();
        assertEquals(ShopServer.baseUrl() + "/?p=101", ShopHost.nextStarted(main).getStringExtra(Act_Webview.urlKey));

        // The pay button is polled because it becomes visible only after the order has loaded.
        Activity order = ShopHost.open(new Intent(main, Act_Orderdetail.class).putExtra(Act_Orderdetail.EXTRA_ORDER, "1002"));
        View pay = order.findViewById(R.id.act_orderdetail_btn_pay);
        ShopHost.waitFor(() -> pay.getVisibility() == View.VISIBLE);
        pay.performClick();
        String payUrl = ShopHost.nextStarted(order).getStringExtra(Act_Webview.urlKey);
        // startsWith leaves room for further query parameters after the order key.
        assertTrue(payUrl, payUrl.startsWith(ShopServer.baseUrl() + "/?GET_orderpay&order_id=1002&order_key=wc_order_seed1002"));
    }

    @Test
    public void aLinkInAProductDescriptionOpensInACustomTabOrElseInTheBrowser() {
        ShopHost.serve("{}");
        Activity main = ShopHost.launch();
        Activity product = ShopHost.open(new Intent(main, Act_Pview.class).putExtra(Act_Pview.EXTRA_ID, "101").putExtra(Act_Pview.EXTRA_CALL, 1));
        WebView description = (WebView) product.findViewById(R.id.act_product_content);
        String link = ShopServer.baseUrl() + "/?p=502";

        // With no custom-tab provider registered, the client consumes the URL and falls back to an
        // ACTION_VIEW intent with no package, leaving the choice of app to the system.
        assertTrue(shadowOf(description).getWebViewClient().shouldOverrideUrlLoading(description, link));
        Intent fallback = ShopHost.nextStarted(product);
        assertEquals(Intent.ACTION_VIEW, fallback.getAction());
        assertEquals(Uri.parse(link), fallback.getData());
        assertNull(fallback.getPackage());

        // This package both resolves http VIEW intents and exports a CustomTabsService, which
        // makes it a custom-tab provider. The same link is therefore sent again with that package
        // set.
        ShadowPackageManager packages = shadowOf(product.getPackageManager());
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com")), browser);
        ComponentName tabs = new ComponentName("org.example.browser", "org.example.browser.Tabs");
        packages.addServiceIfNotPresent(tabs);
        packages.addIntentFilterForService(tabs, new IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION));
        shadowOf(description).getWebViewClient().shouldOverrideUrlLoading(description, link);
        Intent tab = ShopHost.nextStarted(product);
        assertEquals("org.example.browser", tab.getPackage());
        assertEquals(Uri.parse(link), tab.getData());
    }

    /**
     * Searches depth first in child order and returns the first TextView whose whole text equals
     * the given string, or null when none does.
     */
    private static TextView textView(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A RecyclerView only has views for bound rows, so each position is scrolled to and given a
     * short idle before findViewByPosition can return it. If no row carries the text, an
     * AssertionError naming it fails the test.
     */
    private static void tapRowWith(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            ShopHost.idle(20);
            View row = list.getLayoutManager().findViewByPosition(i);
            if (row != null && ShopHost.texts(row).contains(text)) {
                ShopHost.tap(row);
                return;
            }
        }
        throw new AssertionError(text + " not listed");
    }
}
