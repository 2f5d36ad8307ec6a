/*
 * Tests Act_Main2, the home screen used when DEFAULT_PRODUCT_CELL is 2, by reading its
 * package-visible fields, clicking its views and comparing what it starts. Most tests begin with
 * start(), which serves the given module flags and launches into Act_Main2. logIn then signs in
 * through CustomerAuthHelper and opens a fresh screen, so login-dependent menus and popups are
 * built for a customer. describe turns each started intent into a short string, so a whole click
 * sequence can be checked in one assertion. byId collects every view with a given id across the
 * inflated home sections.
 */
package com.mivanix.WCommerce_T2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mivanix.Api.CustomerAuthHelper;
import com.mivanix.ShopHost;
import com.mivanix.WCommerce.Act_Plist;
import com.mivanix.WCommerce.Act_Pview;
import com.mivanix.aftab8.R;
import com.mivanix.blog.adapter.CompactPostAdapter;
import com.mivanix.fab_pro.FloatingActionButton;
import com.valreria.setting.api.RequestBuilder;
import com.valreria.setting.dialog.AsyncProgressDialog;
import com.valreria.setting.model.Customer;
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
import java.util.TreeMap;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class Act_Main2Test {

    /** The row of the product with this name in the first product row of the home page. */
    private static View row(Act_Main2 main, String name) {
        // Only the first product list found in the container is searched.
        // findViewHolderForAdapterPosition returns null for unbound positions, so every item of
        // that list must be laid out after the idle.
        ShopHost.idle(50);
        RecyclerView list = main.containerLayout.findViewById(R.id.inflate_recyclerview_reclist);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) item.findViewById(R.id.cell_list_product_txt_name)).getText().toString().equals(name)) {
                return item;
            }
        }
        throw new AssertionError(name);
    }

    private static String basket(Act_Main2 main) {
        // The default "null" makes new JSONArray throw, so a missing basket surfaces as an error
        // rather than as an empty basket.
        return new AppPreferences(main).getString3("pref_jsonbuy", "null");
    }

    @Test
    public void addToCartFromARowCountsInTheBar() throws Exception {
        ShopHost.serve("{}");
        ShopServer.setSetting("DEFAULT_PRODUCT_CELL", "2");
        Act_Main2 main = (Act_Main2) ShopHost.launch();
        // The add buttons exist only once the first product list has items, so the test waits for
        // a non-zero adapter count.
        ShopHost.waitFor(() -> {
            RecyclerView list = main.containerLayout.findViewById(R.id.inflate_recyclerview_reclist);
            return list.getAdapter().getItemCount() > 0;
        });
        // With the basket empty, the badge is invisible rather than gone.
        assertEquals(View.INVISIBLE, main.cartBadge.getVisibility());

        // The first add stores a line with quantity 1 and shows 1 on the badge.
        row(main, "Basic T-shirt").findViewById(R.id.cell_list_product_btn_addbasket).performClick();
        assertEquals(1, new JSONArray(basket(main)).getJSONObject(0).getInt("quantity"));
        assertEquals(View.VISIBLE, main.cartBadge.getVisibility());
        assertEquals(String.format("%d", 1), main.cartBadge.getText().toString());

        // The row is looked up again after the add, which now shows the plus and minus group. Plus
        // raises the count to 2, and minus twice goes from 2 to 1 to 0. At 0 the line leaves the
        // array, the badge hides and the add button returns.
        View row = row(main, "Basic T-shirt");
        assertEquals(View.VISIBLE, row.findViewById(R.id.cell_list_product_rl_addplus).getVisibility());
        row.findViewById(R.id.cell_list_product_btn_plus).performClick();
        assertEquals("2", ((TextView) row.findViewById(R.id.cell_list_product_txtcount)).getText().toString());
        assertEquals(2, new JSONArray(basket(main)).getJSONObject(0).getInt("quantity"));
        row.findViewById(R.id.cell_list_product_btn_mines).performClick();
        assertEquals(1, new JSONArray(basket(main)).getJSONObject(0).getInt("quantity"));
        row.findViewById(R.id.cell_list_product_btn_mines).performClick();
        assertEquals(0, new JSONArray(basket(main)).length());
        assertEquals(View.INVISIBLE, main.cartBadge.getVisibility());
        assertEquals(View.VISIBLE, row(main, "Basic T-shirt").findViewById(R.id.cell_list_product_btn_addbasket).getVisibility());

        // Adding Striped T-shirt does not put it straight in the basket; a dialog naming the
        // product is shown instead.
        row(main, "Striped T-shirt").findViewById(R.id.cell_list_product_btn_addbasket).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertTrue(ShopHost.texts(sheet.getWindow().getDecorView()).contains("Striped T-shirt"));
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * DEFAULT_PRODUCT_CELL 2 is set after serving so the launch lands on Act_Main2; the cast would
     * fail on any other screen.
     */
    private Act_Main2 start(String modules) {
        ShopHost.serve(modules);
        ShopServer.setSetting("DEFAULT_PRODUCT_CELL", "2");
        return (Act_Main2) ShopHost.launch();
    }

    private Act_Main2 logIn(Act_Main2 main) {
        // A one-element array lets the callback, which may only capture effectively final locals,
        // set the flag that the wait polls.
        final boolean[] done = {false};
        CustomerAuthHelper auth = new CustomerAuthHelper(main);
        auth.setCallback(new CustomerAuthHelper.AuthCallback() {
            public void onSuccess(Customer c, AsyncProgressDialog p) {
                done[0] = true;
            }
            public void onMessage(String message, AsyncProgressDialog p) {
                // Any message from the auth helper means the login did not succeed, so it fails
                // the test with that message.
                throw new AssertionError(message);
            }
        });
        auth.login("testuser", "secret123");
        ShopHost.waitFor(() -> done[0]);
        // A fresh Act_Main2 is opened after login, so its menus and header are built for the
        // logged-in customer; callers use the returned instance.
        return (Act_Main2) ShopHost.open(new Intent(app, Act_Main2.class));
    }

    /**
     * Adds root and then its descendants with the id, in depth-first order, to out and returns the
     * same list so a call can be used inline.
     */
    private static List<View> byId(View root, int id, List<View> out) {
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

    /**
     * An explicit intent becomes its simple class name plus its extras sorted by key, such as
     * Act_Plist{ext_cat=11}. A chooser becomes the EXTRA_TEXT of the intent it wraps. Any other
     * implicit intent becomes its action and data, such as android.intent.action.DIAL tel:
     * 02100000000.
     */
    private static String describe(Intent i) {
        if (i.getComponent() == null) {
            return Intent.ACTION_CHOOSER.equals(i.getAction()) ? ((Intent) i.getParcelableExtra(Intent.EXTRA_INTENT))
                    .getStringExtra(Intent.EXTRA_TEXT) : i.getAction() + " " + i.getData();
        }
        TreeMap<String, Object> extras = new TreeMap<>();
        // When the intent has no extras bundle, an empty key set is used, so the loop runs zero
        // times and the name is printed without braces.
        for (String k : i.getExtras() == null ? new TreeMap<String, Object>().keySet() : i.getExtras().keySet()) {
            extras.put(k, i.getExtras().get(k));
        }
        // The greedy .* up to an escaped dot strips everything through the last dot, leaving the
        // simple class name.
        return i.getComponent().getClassName().replaceAll(".*\\.", "") + (extras.isEmpty() ? "" : extras);
    }

    @Test
    public void homePageIsBuiltFromTheSections() {
        Act_Main2 main = start("{}");
        // The test waits for this post title before collecting texts, so the assertions below see
        // the sections as they are once it has appeared.
        ShopHost.waitFor(() -> ShopHost.texts(main.containerLayout).contains("How to choose a T-shirt size"));
        List<String> texts = ShopHost.texts(main.containerLayout);
        for (String s : new String[]{"Summer sale", "Striped T-shirt", "Books", "Deal of the day", "Earbuds", "Wireless Headphones",
                "Our site", "Socks", "Paper Novel", "Guides"}) {
            assertTrue(s, texts.contains(s));
        }
        assertTrue(texts.contains("23"));
        assertEquals(View.GONE, main.layoutSearchDialog.getVisibility());
        // The slider has 3 pages, shows its indicator, and must advance to page 1 on its own.
        assertEquals(3, main.pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, main.indicator.getVisibility());
        ShopHost.waitFor(() -> main.pager.getCurrentItem() == 1);

        List<String> opened = new ArrayList<>();
        // Only visible more buttons are clicked, in view tree order. Each click yields one entry,
        // so the expected list also fixes the order of sections.
        for (View more : byId(main.containerLayout, R.id.inflate_liner_btnmore, new ArrayList<>())) {
            if (more.getVisibility() == View.VISIBLE) {
                more.performClick();
                opened.add(describe(shadowOf(main).getNextStartedActivity()));
            }
        }
        assertEquals("[Act_Plist{ext_cat=11}, Act_Plist{ext_cat=20}, ActFilter{cat_id=6, title=Guides},"
                + " ActFilter{cat_id=, title=From the blog}]", opened.toString());

        // Tapping a product cell passes the product itself as JSON in EXTRA_PRODUCT with call code
        // 4, not just an id.
        row(main, "Basic T-shirt").findViewById(R.id.cell_list_product_rlmain).performClick();
        Intent product = shadowOf(main).getNextStartedActivity();
        assertEquals(4, product.getIntExtra(Act_Pview.EXTRA_CALL, 0));
        assertTrue(product.getStringExtra(Act_Pview.EXTRA_PRODUCT).contains("Basic T-shirt"));
        opened.clear();
        // Only lists backed by CompactPostAdapter are tapped. Their first rows start posts 503 and
        // 502, both with parentList mainPost.
        for (View list : byId(main.containerLayout, R.id.inflate_recyclerview_reclist, new ArrayList<>())) {
            if (((RecyclerView) list).getAdapter() instanceof CompactPostAdapter) {
                ShopHost.tap((RecyclerView) list, 0);
                Intent post = shadowOf(main).getNextStartedActivity();
                opened.add(post.getIntExtra("id", 0) + " " + post.getStringExtra("parentList"));
            }
        }
        assertEquals("[503 mainPost, 502 mainPost]", opened.toString());
    }

    @Test
    public void anEndedOfferLeavesThePage() throws Exception {
        start("{}");
        AppPreferences prefs = new AppPreferences(app);
        JSONObject settings = new JSONObject(prefs.getString3("pref_jsonsetting", ""));
        JSONObject offer = null;
        // Scans main_page from index 0 until it reaches a section of type 5. If none exists,
        // getJSONObject fails past the end of the array.
        for (int i = 0; offer == null || !offer.getString("type").equals("5"); i++) {
            offer = settings.getJSONArray("main_page").getJSONObject(i);
        }
        offer.put("pic", offer.getString("action"));
        // main_page is replaced by this single section and the screen is reopened. The offer is
        // still the first entry of homeSections, but neither its title nor any view with id second
        // is shown.
        prefs.putString2("pref_jsonsetting", settings.put("main_page", new JSONArray().put(offer)).toString());
        Act_Main2 main = (Act_Main2) ShopHost.open(new Intent(app, Act_Main2.class));
        ShopHost.idle(100);
        assertEquals("5", main.homeSections.get(0).getType());
        assertFalse(ShopHost.texts(main.containerLayout).contains("Deal of the day"));
        assertTrue(byId(main.containerLayout, R.id.second, new ArrayList<>()).isEmpty());
    }

    @Test
    public void withNoSectionsAllProductsArePagedAndSorted() throws Exception {
        start("{}");
        AppPreferences prefs = new AppPreferences(app);
        // An empty main_page makes the screen fall back to a list of all products with the sort
        // control visible.
        prefs.putString2("pref_jsonsetting", new JSONObject(prefs.getString3("pref_jsonsetting", ""))
                .put("main_page", new JSONArray()).toString());
        Act_Main2 main = (Act_Main2) ShopHost.open(new Intent(app, Act_Main2.class));
        ShopHost.waitFor(() -> main.productItems.size() > 0);
        int count = main.productItems.size();
        assertEquals(View.VISIBLE, main.layoutSearchDialog.getVisibility());
        // pageNumber holds the next page to fetch: 2 after the first load, and 3 after scrolling
        // to the end.
        assertEquals(2, main.pageNumber);

        // Scrolling far past the bottom fetches the next page. The item count stays the same, so
        // that page adds nothing with this server's data.
        main.scrollView.scrollTo(0, 100000);
        ShopHost.waitFor(() -> main.pageNumber == 3);
        assertEquals(count, main.productItems.size());

        main.layoutSearchDialog.performClick();
        ShopHost.idle(100);
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Choosing price descending and confirming sets orderQuery and restarts paging at page 2
        // with the same count. The list then begins with Phone X.
        sheet.findViewById(R.id.frg_choice_sort_rd_upprice).performClick();
        sheet.findViewById(R.id.frg_choice_sort_txt_select).performClick();
        assertEquals("orderby=price&order=DESC", main.orderQuery);
        ShopHost.waitFor(() -> main.pageNumber == 2 && main.productItems.size() == count);
        assertEquals("Phone X", main.productItems.get(0).getTitle());
    }

    @Test
    public void bannersAndSlidesOpenWhatTheyName() {
        Act_Main2 main = start("{}");
        List<String> opened = new ArrayList<>();
        // Clicks run id by id, and by tree order within an id, so the expected list depends on
        // both orders. Each entry pairs one clicked image with the screen it opens.
        for (int id : new int[]{R.id.inflate_imageview_img, R.id.inflate_baner_main_img1, R.id.inflate_baner_main_img2,
                R.id.inflate_baner_main_img3, R.id.inflate_baner_main_img4}) {
            for (View banner : byId(main.containerLayout, id, new ArrayList<>())) {
                banner.performClick();
                opened.add(describe(shadowOf(main).getNextStartedActivity()));
            }
        }
        assertEquals("[Act_Plist{ext_cat=11}, Act_Plist{ext_cat=11}, Act_Pview{ext_call=1, ext_id=201},"
                + " Act_Plist{ext_cat=31}, Act_Pview{ext_call=1, ext_id=105}, Act_Plist{ext_cat=12},"
                + " Act_Plist{ext_cat=22}, ActFilter{cat_id=5, title=Blog}, Act_Pcat{ext_cat=10},"
                + " Act_Plist{ext_cat=21}, ActViewPost{id=503, parentList=notification},"
                + " Act_Webview{ext_url=" + ShopServer.baseUrl() + "/?p=101}, Act_Pcat{ext_cat=30}]", opened.toString());

        ((FragmentPagerAdapter) main.pager.getAdapter()).getItem(1).getView().findViewById(R.id.iv_icon).performClick();
        // The icon on slider page 1 opens product 201, the same target as the first product-view
        // banner above.
        assertEquals("Act_Pview{ext_call=1, ext_id=201}", describe(shadowOf(main).getNextStartedActivity()));
    }

    /**
     * Taps every right-menu row in order. A type 15 row opens a dialog that takes an order number,
     * here 1001. A row that starts nothing records login when the latest dialog is a showing
     * AlertDialog and none otherwise, and that dialog is then dismissed.
     */
    private static List<String> rightMenu(Act_Main2 main) {
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < main.rightMenuItems.size(); i++) {
            ShopHost.tap(main.rightMenuList, i);
            if (main.rightMenuItems.get(i).getType() == 15) {
                ShopHost.idle(50);
                View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
                ((EditText) dialog.findViewById(R.id.dlg_forget_edt_mail)).setText("1001");
                dialog.findViewById(R.id.dlg_forget_btnforget).performClick();
            }
            Intent next = shadowOf(main).getNextStartedActivity();
            Dialog asked = ShadowDialog.getLatestDialog();
            if (next == null) {
                opened.add(asked instanceof AlertDialog && asked.isShowing() ? "login" : "none");
                asked.dismiss();
            } else {
                opened.add(describe(next));
            }
        }
        return opened;
    }

    @Test
    public void menuItemsOpenTheirScreens() {
        Act_Main2 main = start("{\"woo2app_wallet\":true,\"woo2app_user_invite\":true}");
        // A dial activity is registered for the tel scheme, so the contact row's DIAL intent has
        // something to resolve to.
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addDataScheme("tel");
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("d", "d.Dial"));
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("d", "d.Dial"), dial);
        // As a guest, two rows answer with a login prompt and the invite text carries an empty
        // code.
        assertEquals("[Act_Pcat, Act_Basket, Act_Orders, Act_Orderdetail{ext_order=1001}, Act_Pfav, ActBlog{ext_title=Blog},"
                + " Act_LoginCustomer, Act_RegisterCustomer, login, login, Shop with me, my code: , android.intent.action.DIAL"
                + " tel: 02100000000, Act_Webview{ext_url=" + ShopServer.baseUrl() + "/?p=501}]", rightMenu(main).toString());
        main = logIn(main);
        // The inviter info arrives after login, and the invite text reads its code from there, so
        // the test waits for it first.
        ShopHost.waitFor(() -> !new AppPreferences(app).getString3("pref_info_inviter", "").isEmpty());
        List<String> opened = new ArrayList<>();
        // After login, rows 6 to 8 open the profile editor, the wallet charge screen and an invite
        // text with code TEST7.
        for (int i = 6; i <= 8; i++) {
            ShopHost.tap(main.rightMenuList, i);
            opened.add(describe(shadowOf(main).getNextStartedActivity()));
        }
        assertEquals("[Act_EditCustomer, Act_Charg, Shop with me, my code: TEST7]", opened.toString());

        opened.clear();
        for (int i = 0; i < main.leftMenuItems.size(); i++) {
            ShopHost.tap(main.leftMenuList, i);
            opened.add(describe(shadowOf(main).getNextStartedActivity()));
        }
        ViewGroup fab = main.findViewById(R.id.act_main_content_fab_menu);
        for (int i = 0; i < fab.getChildCount(); i++) {
            // Only floating buttons that carry a tag are clicked; untagged children are skipped.
            if (fab.getChildAt(i) instanceof FloatingActionButton && fab.getChildAt(i).getTag() != null) {
                fab.getChildAt(i).performClick();
                opened.add(describe(shadowOf(main).getNextStartedActivity()));
            }
        }
        assertEquals("[Act_Plist{ext_cat=10}, Act_Plist{ext_cat=20}, Act_Plist{ext_cat=30},"
                + " Act_Plist{ext_cat=all_product, ext_sortby=orderby=popularity&order=DESC},"
                + " Act_Pview{ext_call=1, ext_id=201}, Act_Basket, Act_Psearch]", opened.toString());
    }

    @Test
    public void moduleMenuItemsOpenTheCustomScreensAndShareTheApp() {
        Act_Main2 main = logIn(start("{\"woo2app_custom_cat\":true,\"woo2app_prof_register\":true}"));
        List<String> opened = new ArrayList<>();
        for (int type : new int[]{10, 13, 14}) {
            // handleMenuAction is called directly with types 10, 13 and 14, which open the custom
            // category screen (given Act_Plist as its target class), custom register and custom
            // edit.
            main.handleMenuAction(new MenuItem3(type, "", "", "", 0));
            opened.add(describe(shadowOf(main).getNextStartedActivity()));
        }
        assertEquals("[Act_CustomCat{ext_classname=" + Act_Plist.class.getName() + "}, Act_CoustomRegister, Act_CoustomEdit]",
                opened.toString());
        // Type 8 starts a chooser. Its wrapped intent targets the Bluetooth package and streams a
        // file URI.
        main.handleMenuAction(new MenuItem3(8, "", "", "", 0));
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.android.bluetooth", share.getPackage());
        assertEquals("file", ((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void accountPopupShowsTheInviterAndLogsOut() {
        Act_Main2 main = logIn(start("{\"woo2app_user_invite\":true}"));
        ShopHost.waitFor(() -> main.inviterCaption.getText().length() > 0);
        // When logged in, cartLayout opens the account popup, which shows the invite code and
        // score; after logout it starts the login screen instead.
        main.cartLayout.performClick();
        assertTrue(main.auxPopup.isShowing());
        View popup = main.auxPopup.getContentView();
        List<String> texts = ShopHost.texts(popup);
        assertTrue(texts.contains("Your invite code:TEST7"));
        assertTrue(texts.contains("Your score:20"));
        // Back first closes the popup and leaves the activity running.
        main.onBackPressed();
        assertFalse(main.auxPopup.isShowing() || main.isFinishing());
        // The popup is reopened before each of its rows is clicked.
        main.cartLayout.performClick();

        popup.findViewById(R.id.dlg_menu_logout_rl_edituser).performClick();
        assertEquals("Act_EditCustomer", describe(shadowOf(main).getNextStartedActivity()));
        main.cartLayout.performClick();
        popup.findViewById(R.id.dlg_menu_logout_rl_chengepass).performClick();
        assertEquals("Act_ChengePass", describe(shadowOf(main).getNextStartedActivity()));

        // headerLayout opens a second popup. Its logout row closes that popup and raises a
        // confirmation dialog, and the positive button clears the login preferences and loads the
        // logout URL in the screen's web view.
        main.headerLayout.performClick();
        assertTrue(main.popupWindow.isShowing());
        main.popupWindow.getContentView().findViewById(R.id.dlg_menu_logout_rl_logout).performClick();
        assertFalse(main.popupWindow.isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShopHost.idle(50);
        AppPreferences prefs = new AppPreferences(app);
        assertFalse(prefs.getBoolean2("pref_islogin2", true));
        assertEquals("", prefs.getString3("pref_infologin2", "x"));
        assertEquals("", prefs.getString3("pref_userlogin", "x"));
        assertEquals(RequestBuilder.getLogoutUrl(main.context), shadowOf(main.webView).getLastLoadedUrl());
        main.cartLayout.performClick();
        assertEquals("Act_LoginCustomer", describe(shadowOf(main).getNextStartedActivity()));
    }

    @Test
    public void backAsksAgainBeforeClosing() {
        Act_Main2 main = start("{}");
        // The first back press leaves the screen open; only a second one in a row finishes it.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
