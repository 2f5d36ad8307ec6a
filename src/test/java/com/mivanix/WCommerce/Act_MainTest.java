/*
 * Tests the main screen. They cover home sections, paging and sorting, banner and slide targets,
 * both drawer menus, the floating buttons, the account popup and the back key. start serves a
 * module JSON and launches Act_Main. logIn signs testuser in through CustomerAuthHelper directly,
 * waiting on its callback, and the reopened screen reflects the logged-in state. Most checks tap a
 * view, take the next started intent from the Robolectric shadow and turn it into a short string
 * with describe. Whole sequences can then be compared as one list string, in tap order.
 */
package com.mivanix.WCommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mivanix.Api.CustomerAuthHelper;
import com.mivanix.ShopHost;
import com.mivanix.aftab8.R;
import com.mivanix.fab_pro.FloatingActionButton;
import com.valreria.setting.api.RequestBuilder;
import com.valreria.setting.model.MenuItem3;
import com.valreria.setting.pref.AppPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Act_MainTest {

    /**
     * Robolectric's application is used for intents and preferences that must outlive any one
     * Act_Main instance.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private Act_Main start(String modules) {
        ShopHost.serve(modules);
        return (Act_Main) ShopHost.launch();
    }

    /** Logs testuser in as the login screen does, then opens the main screen afresh. */
    private Act_Main logIn(Act_Main main) {
        // A one-element array lets the anonymous callback set the flag that waitFor polls.
        final boolean[] done = {false};
        CustomerAuthHelper auth = new CustomerAuthHelper(main);
        auth.setCallback(new CustomerAuthHelper.AuthCallback() {
            @Override
            public void onSuccess(com.valreria.setting.model.Customer c, com.valreria.setting.dialog.AsyncProgressDialog p) {
                done[0] = true;
            }

            @Override
            public void onMessage(String message, com.valreria.setting.dialog.AsyncProgressDialog p) {
                // Any message from the helper, such as a refused password, fails the test at once
                // with that message.
                throw new AssertionError(message);
            }
        });
        auth.login("testuser", "secret123");
        ShopHost.waitFor(() -> done[0]);
        return (Act_Main) ShopHost.open(new Intent(app, Act_Main.class));
    }

    /** Lets the looper's clock run on, so animations settle and taps are not taken as double taps. */
    private static List<View> byId(View root, int id, List<View> out) {
        // Walks the tree depth first and adds root before its descendants, so matches come out in
        // layout order and get(0) is the first such view on the page. The same list is filled and
        // returned.
        if (root.getId() == id) {
            out.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                byId(((ViewGroup) root).getChildAt(i), id, out);
            }
        }
        return out;
    }

    private static String describe(Intent i) {
        // Extras are copied into a TreeMap so keys print sorted, e.g. {ext_call=1, ext_id=201};
        // with no extras nothing is appended.
        String extras = i.getExtras() == null ? "" : new java.util.TreeMap<String, Object>() {{
            for (String k : i.getExtras().keySet()) put(k, i.getExtras().get(k));
        }}.toString();
        // Explicit intents print the class name with everything up to the last dot removed, e.g.
        // com.mivanix.WCommerce.Act_Plist becomes Act_Plist. Intents without a component print
        // their action.
        return (i.getComponent() == null ? i.getAction() : i.getComponent().getClassName().replaceAll(".*\\.", "")) + extras;
    }

    @Test
    public void homePageIsBuiltFromTheSections() {
        Act_Main main = start("{}");
        // Sections fill in asynchronously, so the test waits for this text before checking the
        // rest.
        ShopHost.waitFor(() -> ShopHost.texts(main.mainContainer).contains("How to choose a T-shirt size"));
        List<String> texts = ShopHost.texts(main.mainContainer);
        for (String s : new String[]{"Summer sale", "New T-shirts", "Striped T-shirt", "T-shirts", "Books",
                "Deal of the day", "Earbuds", "Electronics", "Wireless Headphones", "Size guide", "Our site",
                "Socks", "Picked for you", "Paper Novel", "Guides", "From the blog", "Summer sale starts"}) {
            assertTrue(s, texts.contains(s));
        }
        assertTrue(texts.contains("23"));
        // While sections are shown, the sort bar stays hidden; the next test shows it appears when
        // there are none.
        assertEquals(View.GONE, main.sortLayout.getVisibility());
        assertEquals(3, main.sliderPager.getAdapter().getCount());
        assertEquals(View.VISIBLE, main.sliderIndicator.getVisibility());
        // The slider advances by itself as the looper's clock runs, so the test waits for page 1.
        ShopHost.waitFor(() -> main.sliderPager.getCurrentItem() == 1);

        // The first more button in layout order must open the product list of category 11.
        byId(main.mainContainer, R.id.inflate_liner_btnmore, new ArrayList<>()).get(0).performClick();
        Intent more = shadowOf(main).getNextStartedActivity();
        assertEquals(Act_Plist.class.getName(), more.getComponent().getClassName());
        assertEquals("11", more.getStringExtra(Act_Plist.EXTRA_CAT));
    }

    @Test
    public void withNoSectionsAllProductsArePagedAndSorted() throws Exception {
        start("{}");
        AppPreferences prefs = new AppPreferences(app);
        // The stored settings are rewritten with an empty main_page array and the screen is
        // reopened, so it has no sections to build.
        prefs.putString2("pref_jsonsetting", new JSONObject(prefs.getString3("pref_jsonsetting", ""))
                .put("main_page", new JSONArray()).toString());
        Act_Main main = (Act_Main) ShopHost.open(new Intent(app, Act_Main.class));
        ShopHost.waitFor(() -> main.products.size() > 0);
        int count = main.products.size();
        assertEquals(View.VISIBLE, main.sortLayout.getVisibility());
        // After the first load, pageNumber is 2; scrolling to the bottom triggers the next load
        // and moves it to 3.
        assertEquals(2, main.pageNumber);

        main.scrollView.scrollTo(0, 100000);
        ShopHost.waitFor(() -> main.pageNumber == 3);
        // The product list size is expected to be unchanged after that load.
        assertEquals(count, main.products.size());

        main.sortLayout.performClick();
        ShopHost.idle(100);
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Choosing this radio and confirming sets orderBy to price descending and reloads from the
        // start. The wait checks pageNumber back at 2 with the same count, and Phone X first.
        sheet.findViewById(R.id.frg_choice_sort_rd_upprice).performClick();
        sheet.findViewById(R.id.frg_choice_sort_txt_select).performClick();
        assertEquals("orderby=price&order=DESC", main.orderBy);
        ShopHost.waitFor(() -> main.pageNumber == 2 && main.products.size() == count);
        assertEquals("Phone X", main.products.get(0).getTitle());
    }

    @Test
    public void bannersAndSlidesOpenWhatTheyName() {
        Act_Main main = start("{}");
        List<String> opened = new ArrayList<>();
        for (int id : new int[]{R.id.inflate_imageview_img, R.id.inflate_baner_main_img1, R.id.inflate_baner_main_img2,
                R.id.inflate_baner_main_img3, R.id.inflate_baner_main_img4}) {
            // Every view with each banner id is clicked in layout order, ids in the order listed,
            // so the expected string follows that order.
            for (View banner : byId(main.mainContainer, id, new ArrayList<>())) {
                banner.performClick();
                opened.add(describe(shadowOf(main).getNextStartedActivity()));
            }
        }
        String base = shopserver.ShopServer.baseUrl();
        assertEquals("[Act_Plist{ext_cat=11}, Act_Plist{ext_cat=11}, Act_Pview{ext_call=1, ext_id=201},"
                + " Act_Plist{ext_cat=31}, Act_Pview{ext_call=1, ext_id=105}, Act_Plist{ext_cat=12},"
                + " Act_Plist{ext_cat=22}, ActFilter{cat_id=5, title=Blog}, Act_Pcat{ext_cat=10},"
                + " Act_Plist{ext_cat=21}, ActViewPost{id=503, parentList=notification},"
                + " Act_Webview{ext_url=" + base + "/?p=101}, Act_Pcat{ext_cat=30}]", opened.toString());

        FragmentPagerAdapter slides = (FragmentPagerAdapter) main.sliderPager.getAdapter();
        // The slide fragment at index 1 is taken from the adapter and its icon clicked directly;
        // it opens the same product as the first-page banner.
        slides.getItem(1).getView().findViewById(R.id.iv_icon).performClick();
        assertEquals("Act_Pview{ext_call=1, ext_id=201}", describe(shadowOf(main).getNextStartedActivity()));
    }

    /** Taps each row of the right drawer and tells what it opened. */
    private static List<String> rightMenu(Act_Main main) {
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < main.rightMenuItems.size(); i++) {
            // Rows are tapped through the list, so the drawer's own click handling runs.
            ShopHost.tap(main.rightMenuList, i);
            // Type 15 rows first show an order-number dialog, which must be filled and sent before
            // an activity starts.
            if (main.rightMenuItems.get(i).getType() == 15) {
                ShopHost.idle(50);
                View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
                ((EditText) dialog.findViewById(R.id.dlg_forget_edt_mail)).setText("1001");
                dialog.findViewById(R.id.dlg_forget_btnforget).performClick();
            }
            Intent next = shadowOf(main).getNextStartedActivity();
            android.app.Dialog asked = ShadowDialog.getLatestDialog();
            if (next == null) {
                // When nothing started, a showing AlertDialog is recorded as "login" and anything
                // else as "none". The dialog is then dismissed so the next row begins with none
                // open.
                opened.add(asked instanceof AlertDialog && asked.isShowing() ? "login" : "none");
                asked.dismiss();
                continue;
            }
            // Chooser intents are recorded by the text they share, implicit ones by action and
            // data, and explicit ones through describe.
            opened.add(next.getAction() != null && next.getAction().equals(Intent.ACTION_CHOOSER)
                    ? ((Intent) next.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                    : next.getComponent() == null ? next.getAction() + " " + next.getData() : describe(next));
        }
        return opened;
    }

    @Test
    public void menuItemsOpenTheirScreens() throws Exception {
        // The wallet and invite modules add their rows to the right drawer.
        Act_Main main = start("{\"woo2app_wallet\":true,\"woo2app_user_invite\":true}");
        // Registers an activity that answers ACTION_DIAL with a tel: URI, so the phone row finds a
        // handler and its intent is started.
        ComponentName dialer = new ComponentName("dialer", "dialer.Dial");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(dialer);
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addDataScheme("tel");
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(dialer, dial);
        String base = shopserver.ShopServer.baseUrl();

        // Logged out, the account rows open login and register. Two rows only show the login
        // dialog, and the share text carries an empty invite code.
        assertEquals("[Act_Pcat, Act_Basket, Act_Orders, Act_Orderdetail{ext_order=1001}, Act_Pfav, ActBlog{ext_title=Blog},"
                + " Act_LoginCustomer, Act_RegisterCustomer, login, login, Shop with me, my code: ,"
                + " android.intent.action.DIAL tel: 02100000000, Act_Webview{ext_url=" + base + "/?p=501}]", rightMenu(main).toString());
        main = logIn(main);
        // The invite code is only in the share text after the inviter info has been stored, so the
        // test waits for it.
        ShopHost.waitFor(() -> !new AppPreferences(app).getString3("pref_info_inviter", "").isEmpty());
        assertEquals("[Act_Pcat, Act_Basket, Act_Orders, Act_Orderdetail{ext_order=1001}, Act_Pfav, ActBlog{ext_title=Blog},"
                + " Act_EditCustomer, Act_Charg, Shop with me, my code: TEST7,"
                + " android.intent.action.DIAL tel: 02100000000, Act_Webview{ext_url=" + base + "/?p=501}]", rightMenu(main).toString());

        List<String> opened = new ArrayList<>();
        // Each left-drawer row must start the product list, or the product, that its item names.
        for (int i = 0; i < main.leftMenuItems.size(); i++) {
            ShopHost.tap(main.leftMenuList, i);
            opened.add(describe(shadowOf(main).getNextStartedActivity()));
        }
        assertEquals("[Act_Plist{ext_cat=10}, Act_Plist{ext_cat=20}, Act_Plist{ext_cat=30},"
                + " Act_Plist{ext_cat=all_product, ext_sortby=orderby=popularity&order=DESC},"
                + " Act_Pview{ext_call=1, ext_id=201}]", opened.toString());

        opened.clear();
        ViewGroup fab = main.findViewById(R.id.act_main_content_fab_menu);
        for (int i = 0; i < fab.getChildCount(); i++) {
            // Only FloatingActionButton children carrying a tag are clicked.
            if (fab.getChildAt(i) instanceof FloatingActionButton && fab.getChildAt(i).getTag() != null) {
                fab.getChildAt(i).performClick();
                opened.add(describe(shadowOf(main).getNextStartedActivity()));
            }
        }
        assertEquals("[Act_Basket, Act_Psearch]", opened.toString());
    }

    @Test
    public void moduleMenuItemsOpenTheCustomScreensAndShareTheApp() {
        // The custom-category and profile-register modules turn on the screens that menu types 10,
        // 13 and 14 open.
        Act_Main main = logIn(start("{\"woo2app_custom_cat\":true,\"woo2app_prof_register\":true}"));
        List<String> opened = new ArrayList<>();
        for (int type : new int[]{10, 13, 14}) {
            // Items are handed to handleMenuItem directly rather than tapped in a drawer, so these
            // types are tested whatever rows the drawer holds.
            main.handleMenuItem(new MenuItem3(type, "", "", "", 0));
            opened.add(describe(shadowOf(main).getNextStartedActivity()));
        }
        assertEquals("[Act_CustomCat{ext_classname=" + Act_Plist.class.getName() + "}, Act_CoustomRegister, Act_CoustomEdit]",
                opened.toString());
        // Type 8 starts a chooser whose wrapped intent targets the Bluetooth package and streams a
        // file: URI.
        main.handleMenuItem(new MenuItem3(8, "", "", "", 0));
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.android.bluetooth", share.getPackage());
        assertEquals("file", ((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void accountPopupShowsTheInviterAndLogsOut() {
        Act_Main main = logIn(start("{\"woo2app_user_invite\":true}"));
        // The inviter line fills asynchronously after login, and the popup is only checked once it
        // has text.
        ShopHost.waitFor(() -> main.rightInviterText.getText().length() > 0);
        main.rightLoginLayout.performClick();
        assertTrue(main.rightPopup.isShowing());
        View popup = main.rightPopup.getContentView();
        List<String> texts = ShopHost.texts(popup);
        assertTrue(texts.toString(), texts.contains("Your invite code:TEST7"));
        assertTrue(texts.toString(), texts.contains("Your score:20"));

        // The popup is reopened through rightLoginLayout before each row, since a row's click is
        // followed by another screen or dialog.
        popup.findViewById(R.id.dlg_menu_logout_rl_edituser).performClick();
        assertEquals(Act_EditCustomer.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.rightLoginLayout.performClick();
        popup.findViewById(R.id.dlg_menu_logout_rl_chengepass).performClick();
        assertEquals(Act_ChengePass.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.rightLoginLayout.performClick();
        popup.findViewById(R.id.dlg_menu_logout_rl_logout).performClick();
        // The logout row closes the popup and asks for confirmation.
        assertFalse(main.rightPopup.isShowing());
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming clears the login flag, the stored login and the user name, and loads the
        // logout URL in the screen's WebView.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShopHost.idle(50);
        AppPreferences prefs = new AppPreferences(app);
        assertFalse(prefs.getBoolean2("pref_islogin2", true));
        assertEquals("", prefs.getString3("pref_infologin2", "x"));
        assertEquals("", prefs.getString3("pref_userlogin", "x"));
        assertEquals(RequestBuilder.getLogoutUrl(main.context), shadowOf(main.webView).getLastLoadedUrl());
        // Once logged out, the same layout starts the login screen instead of showing the popup.
        main.rightLoginLayout.performClick();
        assertEquals(Act_LoginCustomer.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backAsksAgainBeforeClosing() {
        Act_Main main = start("{}");
        // The first back press keeps the screen open; only a second press finishes it.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
