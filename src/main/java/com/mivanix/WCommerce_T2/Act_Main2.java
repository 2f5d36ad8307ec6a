/*
 * Drives the store's home screen. It reads layout, colour and menu settings stored as JSON strings
 * in AppPreferences and builds the action bar, two side drawers, a floating menu and an image
 * slider from them. It then appends one view block per configured home section to a single
 * vertical container inside a scroll view; when no section is configured, one endless product grid
 * loads 30 items per page instead. The cart is a JSON array kept under "pref_jsonbuy": each add,
 * plus or minus handler parses it, edits the matching entry, writes the whole array back and then
 * refreshes the badge and adapters. onCreate builds the fixed parts, while onResume rebuilds the
 * menus, account popups, login text and invite data each time the screen returns.
 */
package com.mivanix.WCommerce_T2;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.balysv.materialmenu.MaterialMenuView;
import com.bumptech.glide.Glide;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.mivanix.Api.BaseApplication;
import com.mivanix.Api.ModelFetchTask;
import com.mivanix.SubDomain.SubDomain;
import com.mivanix.WCommerce.Act_Basket;
import com.mivanix.WCommerce.Act_ChengePass;
import com.mivanix.WCommerce.Act_EditCustomer;
import com.mivanix.WCommerce.Act_LoginCustomer;
import com.mivanix.WCommerce.Act_Main;
import com.mivanix.WCommerce.Act_Orderdetail;
import com.mivanix.WCommerce.Act_Orders;
import com.mivanix.WCommerce.Act_Pcat;
import com.mivanix.WCommerce.Act_Pfav;
import com.mivanix.WCommerce.Act_Plist;
import com.mivanix.WCommerce.Act_Psearch;
import com.mivanix.WCommerce.Act_Pview;
import com.mivanix.WCommerce.Act_RegisterCustomer;
import com.mivanix.WCommerce.Act_Webview;
import com.mivanix.adapter.BasketAdapter;
import com.mivanix.adapter.FragmentListPagerAdapter;
import com.mivanix.adapter.MenuAdapter;
import com.mivanix.adapter.ProductAdapter2;
import com.mivanix.adapter.VariationAdapter;
import com.mivanix.aftab8.R;
import com.mivanix.blog.ActBlog;
import com.mivanix.blog.ActFilter;
import com.mivanix.blog.ActViewPost;
import com.mivanix.blog.adapter.CompactPostAdapter;
import com.mivanix.blog.network.ApiRequest;
import com.mivanix.fab_pro.FloatingActionButton;
import com.mivanix.fab_pro.FloatingActionMenu;
import com.mivanix.fragment.ForgetPasswordDialog;
import com.mivanix.fragment.SimpleImageFragment;
import com.mivanix.fragment.SortDialogFragment;
import com.mivanix.indicator.CirclePageIndicator;
import com.mivanix.listener.CategoryTouchListener;
import com.mivanix.listener.RecyclerTouchListener;
import com.mivanix.listener.StringListTouchListener;
import com.mivanix.listener.ViewClickListener;
import com.mivanix.module_wallet.Act_Charg;
import com.valreria.customcategory.Act.Act_CustomCat;
import com.valreria.module_submitorder.Act_CoustomEdit;
import com.valreria.module_submitorder.Act_CoustomRegister;
import com.valreria.setting.api.RequestBuilder;
import com.valreria.setting.api.ResponseParser;
import com.valreria.setting.api.UrlFetchTask;
import com.valreria.setting.blog.Post;
import com.valreria.setting.config.AppSettings;
import com.valreria.setting.config.FeatureFlags;
import com.valreria.setting.coustom.BottomSheetDialog;
import com.valreria.setting.coustom.CircularTextView;
import com.valreria.setting.coustom.DrawableUtils;
import com.valreria.setting.coustom.InviteService;
import com.valreria.setting.coustom.LocaleHelper;
import com.valreria.setting.coustom.ShareHelper;
import com.valreria.setting.coustom.SpacingDecoration;
import com.valreria.setting.coustom.ToastHelper;
import com.valreria.setting.font.FontHelper;
import com.valreria.setting.model.CartItem;
import com.valreria.setting.model.Customer;
import com.valreria.setting.model.MainPage;
import com.valreria.setting.model.MenuItem3;
import com.valreria.setting.model.MenuSection;
import com.valreria.setting.model.Product;
import com.valreria.setting.model.ProductAttribute;
import com.valreria.setting.model.ProductCell;
import com.valreria.setting.model.ProductStore;
import com.valreria.setting.model.ProductVariation;
import com.valreria.setting.pref.AppPreferences;
import com.rey.material.widget.ProgressView;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import im.delight.android.webview.AdvancedWebView;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Act_Main2 extends AppCompatActivity {
    /**
     * Holds one VariationAdapter per variation attribute in the bottom sheet now open.
     * showVariationSheet replaces the list each time it opens, and both allOptionsValid and the
     * sheet's add button read each adapter's selectedSlug from it. Because the field is static,
     * every instance of this activity shares the same list.
     */
    public static List<VariationAdapter> variationAdapters;

    public static String TAG = "Act_Main";

    /**
     * Badge on the action bar's basket button. updateBuyCount writes the number of distinct cart
     * entries here and hides the badge when the cart is empty.
     */
    CircularTextView cartBadge;
    TextView leftMenuTitle;
    TextView leftMenuSubtitle;
    LinearLayout leftMenuLayout;
    LinearLayout leftMenuButton;
    MaterialMenuView leftMenuIcon;
    RecyclerView leftMenuList;
    TextView leftLoginText;
    RelativeLayout leftHeaderLayout;
    RelativeLayout leftLoginLayout;
    CircleImageView profileImage;
    TextView usernameText;
    TextView emailText;
    LinearLayout rightMenuLayout;
    LinearLayout rightMenuButton;
    MaterialMenuView rightMenuIcon;
    RecyclerView rightMenuList;
    RecyclerView.OnItemTouchListener rightMenuTouch;
    RecyclerView.OnItemTouchListener leftMenuTouch;
    RelativeLayout rightHeaderLayout;
    RelativeLayout rightLoginLayout;
    /**
     * Cells parsed from the settings in setupSlider. SliderTask compares currentPage with this
     * list's size to decide when to wrap back to the first page.
     */
    List<ProductCell> sliderItems;
    /**
     * Localized context from LocaleHelper, assigned first in onCreate. Resource strings,
     * preferences and new views are all created from it, so text follows the locale chosen by the
     * helper.
     */
    Context context;
    TextView textViewInviteCode;
    TextView textViewInviteLabel;
    RelativeLayout layoutInviter;
    RelativeLayout layoutInviter2;
    Timer timer;
    private FloatingActionMenu fabMenu;
    private Snackbar snackbar;
    /**
     * Adapter of the endless product grid. Only buildLayout assigns it, so loadNextPage and the
     * sort dialog depend on the screen being in that mode.
     */
    ProductAdapter2 basketAdapter;
    Typeface typeface;
    Typeface typeface2;
    Typeface typeface3;
    /**
     * Preference wrapper shared by all methods here. getString3 and putString2 carry colours,
     * login state, settings JSON and the cart JSON.
     */
    AppPreferences prefs;
    /**
     * Feature switches parsed once in onCreate from the "json_module" preference. Several click
     * handlers instead build a fresh FeatureFlags from BaseApplication.moduleJsonString at the
     * moment they run.
     */
    FeatureFlags appConfig;
    /**
     * Settings parsed from "pref_jsonsetting". They are read for the navigation mode in initViews
     * and for the Google client key in signOutGoogle.
     */
    AppSettings configStore;
    /**
     * Price label of the most recent variation sheet. showVariationSheet reassigns it on each
     * call, so locationCallback writes into the newest sheet.
     */
    TextView locationText;
    TextView textViewLocation;
    /**
     * Add-to-cart button of the most recent variation sheet. Both showVariationSheet and
     * locationCallback enable or disable it.
     */
    RelativeLayout btnAddBuy;
    /**
     * Web view created in initViews. It is not added to any layout here; the logout paths only use
     * it to load the logout URL.
     */
    AdvancedWebView webView;
    /**
     * Redraws every product adapter after a cart change. It is created at the end of onCreate and
     * used from onResume and from the cart handlers.
     */
    CartListener cartListener;
    /**
     * Locale helper that supplies the layout and text directions applied to section titles and to
     * the snackbar.
     */
    LocaleHelper directionHelper;
    TextView textViewScore;
    TextView textViewScoreLabel;
    RelativeLayout layoutScore;
    RelativeLayout layoutScore2;
    TextView textViewTitle;
    DrawerLayout drawerLayout;
    LinearLayout layoutSearchDialog;
    RelativeLayout basketLayout;
    RelativeLayout headerLayout;
    NestedScrollView scrollView;
    RelativeLayout layoutCategory;
    LinearLayout containerLayout;
    /**
     * Spinner of the endless grid, created in buildLayout. loadNextPage stops it when a page
     * arrives or fails, and the sort dialog starts it again.
     */
    ProgressView progressView;
    ViewPager pager;
    RelativeLayout pagerContainer;
    CirclePageIndicator pagerIndicator;
    MaterialMenuView menuIcon;
    /**
     * Account popup anchored under the right drawer header; popupWindow is its twin under the left
     * drawer header. onResume rebuilds both. The click, touch, drawer and back handlers dismiss
     * them, so those handlers rely on onResume having run once.
     */
    PopupWindow auxPopup;
    PopupWindow popupWindow;
    RecyclerView recyclerHome;

    /**
     * Next page to request in endless mode. It starts at 1, goes up after every successful
     * response even when the response is empty, and goes back to 1 when a new sort is picked.
     */
    public int pageNumber = 1;
    /**
     * Query fragment added to the product request, for example "orderby=date&order=DESC". The sort
     * dialog replaces it with the option the user picks.
     */
    public String orderQuery = "orderby=date&order=DESC";

    /**
     * Main-thread handler used to delay showing the floating menu button.
     */
    private Handler handler = new Handler();
    List<MenuItem3> leftMenuItems = new ArrayList<>();
    List<MenuItem3> rightMenuItems = new ArrayList<>();
    /**
     * Every product adapter now on screen. cartListener notifies all of them, so quantities shown
     * by cells in any section are redrawn after a cart change anywhere.
     */
    List<ProductAdapter2> adapters = new ArrayList<>();
    /**
     * Backing list of the endless grid's adapter. loadNextPage appends to it and the sort dialog
     * empties it in place, so the adapter keeps pointing at this same list object.
     */
    List<Product> productItems = new ArrayList<>();
    /**
     * Home sections parsed from the settings. Its size decides between section mode and
     * endless-grid mode.
     */
    List<MainPage> homeSections = new ArrayList<>();
    /**
     * Entries of the floating menu. Each button keeps its own entry in its tag.
     */
    List<MenuItem3> floatingItems = new ArrayList<>();

    /**
     * Deadline in epoch milliseconds before which a second back press leaves the screen. Zero
     * means no first press is pending.
     */
    public long lastBackPressTime = 0;

    /**
     * Variation matched to the options chosen in the open sheet. It is null until the chosen
     * options fit one variation, and the add button only shows a toast while it is null.
     */
    ProductVariation selectedLocation = null;
    /**
     * Variations of the product shown in the open sheet, parsed from its variations JSON in
     * showVariationSheet.
     */
    public List<ProductVariation> locationList = new ArrayList<>();
    /**
     * Receives the result of matching the sheet's selections against locationList. A matching
     * variation is stored, its price is shown and the add button is enabled; with no match the
     * unavailable text is shown and the button is disabled. The price text is the variation price
     * followed by the unit string stored under "DEFAULT_UNIT_APP"; for example, a price of 120000
     * shows "120000" and then that unit.
     */
    ProductActionListener locationCallback = new ProductActionListener() {
        @Override
        public void onItemAction(ProductVariation location) {
            Log.i("Place", "OndoExsit");
            selectedLocation = location;
            locationText.setText(location.getPrice() + prefs.getString3("DEFAULT_UNIT_APP", " تومان"));
            btnAddBuy.setEnabled(true);
        }

        @Override
        public void onRefresh() {
            Log.i("Place", "OndoNotExsit");
            locationText.setText(context.getResources().getString(R.string.product_notexist));
            btnAddBuy.setEnabled(false);
        }
    };

    /**
     * Single callback used to redraw all product lists after the cart changes.
     */
    public interface CartListener {
        void onCartChanged();
    }

    /**
     * Order matters here. The localized context and prefs must exist before initViews reads fonts
     * and colours, and initViews must bind the views that setupListeners and applyColors use.
     * setupHomeSections runs after setupListeners, so in endless mode the scroll listener set by
     * buildLayout replaces the generic one. A JSON failure in the section or slider settings is
     * only logged, and those parts stay empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Portrait is fixed, so the heights derived from the screen width while sections are built
        // match the width in use.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        directionHelper = new LocaleHelper(this);
        // Every later resource and preference lookup goes through this localized context rather
        // than the activity itself.
        context = directionHelper.createLocalizedContext();

        setContentView(R.layout.act_main);

        adapters = new ArrayList<ProductAdapter2>();
        prefs = new AppPreferences(context);

        // An empty string is passed when no module JSON is stored, and FeatureFlags is built from
        // that empty value.
        appConfig = new FeatureFlags(prefs.getString3("json_module", ""));

        configStore = new AppSettings(prefs.getString3("pref_jsonsetting", ""));

        // setStatusBarColor exists from API 21 on. The colour is "#" plus the stored hex text, so
        // a stored value that Color.parseColor cannot read throws here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_STATUSBAR_BG", "f53600")));
        }

        // Applies the locale's direction to the whole window, so the right and left drawers and
        // bar items mirror in right-to-left locales.
        getWindow().getDecorView().setLayoutDirection(
                new LocaleHelper(context).getLayoutDirection());
        initViews();
        setupListeners();
        applyColors();
        try {
            // Section building and slider setup are wrapped separately, so a parse failure in one
            // still lets the other run.
            setupHomeSections();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            setupSlider();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Waits 100 ms, giving the first layout pass time to place the pager before the scroll
        // view jumps to its top edge. Before layout, getTop is zero.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, pager.getTop());
            }
        }, 100);

        // Notifying each adapter redraws every section at once. Each cell draws its quantity again
        // from the cart data after a change made in another list or on another screen.
        cartListener = new CartListener() {
            @Override
            public void onCartChanged() {
                for (ProductAdapter2 adapter : adapters) {
                    adapter.notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * Each colour is "#" plus a hex string from prefs, with the default shown when the key is
     * missing. The rounded category button gets two shades: the configured colour, and that colour
     * minus 10 taken as a packed ARGB int. The subtraction lowers the blue byte by 10, borrowing
     * from green when blue is below 10.
     */
    private void applyColors() {
        actionBarLayout.setBackgroundColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_BG", "f5363e")));
        ((RelativeLayout) findViewById(R.id.main_content)).setBackgroundColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_MAIN_BG", "eeeeee")));

        cartBadge.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_BG", "f5363e")));
        cartBadge.setStrokeColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_BG", "f5363e"));
        cartBadge.setSolidColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff"));

        layoutCategory.setBackgroundDrawable(DrawableUtils.createRoundedDrawable(2, 1, Color.parseColor("#" + prefs.getString3("COLOR_CATLISTBUTTON_BG", "1aac1a")) - 10, Color.parseColor("#" + prefs.getString3("COLOR_CATLISTBUTTON_BG", "1aac1a"))));
        categoryButtonText.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_CATLISTBUTTON_TEXT", "ffffff")));

        // Only the exact value "0" hides the category button. A missing key reads as "1", and
        // every other value shows it.
        if (prefs.getString3("SHOW_BTN_CATLST", "1").equals("0")) {
            layoutCategory.setVisibility(View.GONE);
        } else {
            layoutCategory.setVisibility(View.VISIBLE);
        }
        rightMenuLayout.setBackgroundColor(Color.parseColor("#" + prefs.getString3("COLOR_MENU_BG", "eeeeee")));

        subtitleView.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        accountText.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        ordersText.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        loginIcon.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        arrowView.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        countView.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        menuIcon.setColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
    }

    /**
     * Runs from onResume, so changes to the menu settings take effect each time the screen
     * returns. Both drawers are locked shut first. Only a section at position 1 or 2 that has
     * items unlocks its drawer, so a drawer with no section stays locked and its bar button keeps
     * its earlier visibility.
     */
    private void setupMenus() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftMenuLayout);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightMenuLayout);

        // Position 1: right drawer, 2: left drawer, 3 and 4: floating menu
        List<MenuSection> sections = MenuSection.parseSections(prefs.getString3("pref_jsonsetting", ""));
        // If two sections share a position, the later one wins, because each setup call replaces
        // the items, the adapter and the touch listener.
        for (MenuSection section : sections) {
            if (section.getPosition() == 1)
                setupRightMenu(section);
            else if (section.getPosition() == 2)
                setupLeftMenu(section);
            else if (section.getPosition() == 3 || section.getPosition() == 4) {
                setupFloatingMenu(section);
            }
        }

    }

    /**
     * Installs a new adapter and touch listener on every call. The previous listener is removed
     * first, because a RecyclerView keeps every added listener and one tap would otherwise fire
     * each of them. A drawer with no items is locked and its bar button is hidden.
     */
    private void setupRightMenu(MenuSection section) {
        rightMenuItems = section.getMenuItems(context);

        if (rightMenuItems.size() > 0) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, rightMenuLayout);
            rightMenuButton.setVisibility(View.VISIBLE);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightMenuLayout);
            rightMenuButton.setVisibility(View.GONE);
        }

        MenuAdapter adapter = new MenuAdapter(context, R.layout.cell_item_menu_right, rightMenuItems);
        rightMenuList.setAdapter(adapter);
        rightMenuList.removeOnItemTouchListener(rightMenuTouch);
        // The tapped position indexes rightMenuItems, the same list the adapter shows. The action
        // runs before the drawer closes, so a screen it starts opens while the drawer is still
        // animating shut.
        rightMenuList.addOnItemTouchListener(rightMenuTouch = new RecyclerTouchListener(context, new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (auxPopup.isShowing())
                    auxPopup.dismiss();
                handleMenuAction(rightMenuItems.get(position));
                drawerLayout.closeDrawer(rightMenuLayout);
            }
        }));
    }

    /**
     * Mirror of setupRightMenu for the left drawer, using the left cell layout and the left popup.
     */
    private void setupLeftMenu(MenuSection section) {
        leftMenuItems = section.getMenuItems(context);
        if (leftMenuItems.size() > 0) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, leftMenuLayout);
            leftMenuButton.setVisibility(View.VISIBLE);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftMenuLayout);
            leftMenuButton.setVisibility(View.GONE);
        }

        MenuAdapter adapter = new MenuAdapter(context, R.layout.cell_item_menu_left, leftMenuItems);
        leftMenuList.setAdapter(adapter);
        leftMenuList.removeOnItemTouchListener(leftMenuTouch);
        leftMenuList.addOnItemTouchListener(leftMenuTouch = new RecyclerTouchListener(context, new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Closes the left account popup before acting, so it does not stay open over the
                // next screen.
                if (popupWindow.isShowing())
                    popupWindow.dismiss();
                handleMenuAction(leftMenuItems.get(position));
                drawerLayout.closeDrawer(leftMenuLayout);
            }
        }));
    }

    /**
     * Rebuilds the floating buttons from scratch on each call, so resuming does not duplicate
     * them. Position 4 anchors the menu bottom-left with label position 1, and position 3 anchors
     * it bottom-right with label position 0; both open in direction 0. The menu is shown when
     * items exist, but this method does not hide it when the list is empty.
     */
    private void setupFloatingMenu(MenuSection section) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        fabMenu.removeAllButtons();
        floatingItems = section.getMenuItems(context);
        if (floatingItems.size() > 0)
            fabMenu.setVisibility(View.VISIBLE);

        if (section.getPosition() == 4) {
            params.gravity = Gravity.LEFT | Gravity.BOTTOM;
            fabMenu.setLayoutParams(params);
            fabMenu.setLabelPosition(1);
            fabMenu.setOpenDirection(0);
        } else if (section.getPosition() == 3) {
            params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            fabMenu.setLayoutParams(params);
            fabMenu.setLabelPosition(0);
            fabMenu.setOpenDirection(0);
        }

        for (int i = 0; i < floatingItems.size(); i++) {
            FloatingActionButton item = new FloatingActionButton(context);
            item.setVisibility(View.VISIBLE);

            try {
                // The icon is scaled to 24 dp wide; a height of 0 makes Picasso keep the aspect
                // ratio. If loading throws, for example on a bad URL, the button becomes invisible
                // but still takes its place in the menu.
                Picasso.with(context).load(Product.encodeUrl(floatingItems.get(i).getIcon())).resize((int) MenuSection.dpToPx(context, 24.0F), 0).into(item);
            } catch (Exception ex) {
                item.setVisibility(View.INVISIBLE);
            }
            item.setBackgroundColor(Color.parseColor("#" + prefs.getString3("COLOR_MENU_FLOT_BG", "f5363e")));
            item.setColorPressed(Color.parseColor("#" + prefs.getString3("COLOR_MENU_FLOT_BG", "f5363e")));
            item.setColorNormal(Color.parseColor("#" + prefs.getString3("COLOR_MENU_FLOT_BG", "f5363e")));
            item.setLabelText(floatingItems.get(i).getTitle());
            item.setShowShadow(true);

            fabMenu.setButtonSpacing(10);
            fabMenu.addButton(item);
            // The menu entry travels in the view's tag, so the click handler reads the entry from
            // the clicked button instead of capturing the loop index.
            item.setTag(floatingItems.get(i));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MenuItem3 item = (MenuItem3) view.getTag();
                    handleMenuAction(item);
                    fabMenu.close(true);
                }
            });
        }
        // The app font is applied after all buttons are added, so it reaches every label.
        FontHelper.applyAppFont(context, fabMenu);
    }

    /**
     * Type codes arrive as strings and are trimmed before comparison, so " 3" matches 3. The codes
     * map as follows: 1 is one image banner, 2 a category carousel and 3 a category grid (both
     * fetched from the server), 4, 7, 6 and 8 are banner groups of four, three, three and two, 5
     * is a timed offer, 9 a carousel of products embedded in the value, and 11 and 10 are blog
     * post lists. Unknown codes are skipped.
     */
    private void setupHomeSections() throws JSONException {
        homeSections = MainPage.parseMainPages(context, prefs.getString3("pref_jsonsetting", ""));
        // With no sections the endless grid is built and the sort button stays visible. Otherwise
        // the sort button is hidden, because its handler works only on the grid's adapter and
        // spinner, which exist only in that mode.
        if (homeSections.size() == 0) {
            buildLayout();
        } else {
            layoutSearchDialog.setVisibility(View.GONE);
        }
        for (MainPage section : homeSections) {
            if (section.getType().trim().equals(String.valueOf(1)))
                addImageBanner(section);
            else if (section.getType().trim().equals(String.valueOf(2)))
                addCategorySection(section);
            else if (section.getType().trim().equals(String.valueOf(3)))
                addProductSection(section);
            else if (section.getType().trim().equals(String.valueOf(4)))
                addBannerFour(ResponseParser.parseBanners(context, section.getValue()));
            else if (section.getType().trim().equals(String.valueOf(7)))
                addBannerLtr(ResponseParser.parseBanners(context, section.getValue()));
            else if (section.getType().trim().equals(String.valueOf(6)))
                addBannerRtl(ResponseParser.parseBanners(context, section.getValue()));
            else if (section.getType().trim().equals(String.valueOf(8)))
                addBannerTwo(ResponseParser.parseSecondaryBanners(context, section.getValue()));
            else if (section.getType().trim().equals(String.valueOf(5)))
                addSpecialOffer(section);
            else if (section.getType().trim().equals(String.valueOf(9)))
                addProductSection2(section);
            else if (section.getType().trim().equals(String.valueOf(11)))
                addPostSection(section);
            else if (section.getType().trim().equals(String.valueOf(10)))
                addPostGridSection(section);
        }
    }

    /**
     * Installs the generic handlers of the bar and the scroll view. In endless mode, buildLayout
     * later replaces this scroll listener with its own, which also hides and shows the floating
     * menu.
     */
    private void setupListeners() {
        pager.addOnPageChangeListener(pageChangeListener);
        // Scroll Event
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Check if the user has scrolled down
                if (scrollY > oldScrollY && scrollY > 0) {
                    // HONEYCOMB_MR1 is API 12, the level hideFab and showFab also check before
                    // they use view property animations.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                        hideFab();
                    }
                }

                // Check if the user has scrolled up
                if (scrollY < oldScrollY) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                        showFab();
                    }
                }
            }
        });

        //Click Category
        layoutCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The customCat switch chooses the category screen. The custom one receives the
                // product-list class name, so that a tap on a category there opens Act_Plist.
                if (!appConfig.getCustomCat()) {
                    startActivity(new Intent(context, Act_Pcat.class));
                } else {
                    startActivity(new Intent(context, Act_CustomCat.class).putExtra(Act_CustomCat.extraClassName, Act_Plist.class.getName()));
                }
            }
        });
        //End Click Category

        // Touch in space
        drawerLayout.setOnTouchListener(new View.OnTouchListener() {
            // Any touch on the drawer layout closes both account popups. Returning false lets the
            // drawer still handle the same touch. Any exception from dismissing, such as a popup
            // not yet built, is ignored.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    auxPopup.dismiss();
                    popupWindow.dismiss();
                } catch (Exception ex) {
                }
                return false;
            }
        });
        // Drawer open/close updates the menu icons
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Although this runs when a drawer has opened, the state is checked again before
                // the icon is set. The right drawer's icon turns to X when it is open; any other
                // drawer view is treated as the left one.
                if (drawerView == rightMenuLayout) {
                    if (drawerLayout.isDrawerOpen(rightMenuLayout))
                        rightMenuIcon.animateIconState(MaterialMenuDrawable.IconState.X);
                    else
                        rightMenuIcon.animateIconState(MaterialMenuDrawable.IconState.BURGER);
                } else {
                    if (drawerLayout.isDrawerOpen(leftMenuLayout))
                        leftMenuIcon.animateIconState(MaterialMenuDrawable.IconState.X);
                    else
                        leftMenuIcon.animateIconState(MaterialMenuDrawable.IconState.BURGER);
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Both popups are dismissed when either drawer closes, because each popup hangs
                // under a drawer header.
                popupWindow.dismiss();
                auxPopup.dismiss();
                if (drawerView == rightMenuLayout) {
                    rightMenuIcon.animateIconState(MaterialMenuDrawable.IconState.BURGER);
                } else {
                    leftMenuIcon.animateIconState(MaterialMenuDrawable.IconState.BURGER);
                }
            }
        });

        // Search dialog button
        layoutSearchDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only reachable in endless mode, since setupHomeSections hides this button when
                // sections exist.
                showSearchDialog();
            }
        });

        // Click Basket
        basketLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, Act_Basket.class));
            }
        });

        // Click Search
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, Act_Psearch.class));
            }
        });
    }

    /**
     * The positive button logs the user out. A Google login hands all clearing to signOutGoogle,
     * which waits for the sign-out task. Any other login clears the stored account, the shipping
     * data and the saved credentials at once, loads the logout URL and puts the "login/register"
     * label back, for example "Login/Register" built by the "%s%s%s" format.
     */
    private void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(context.getResources().getString(R.string.exit_account));
        builder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (prefs.getBoolean2("pref_is_logingoogle", false)) {
                    try {
                        signOutGoogle();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    prefs.putBoolean2("pref_islogin2", false);
                    prefs.putString2("pref_infologin2", "");
                    prefs.putString2("pref_shipingmeta", "");
                    prefs.putString2("pref_userlogin", "");
                    prefs.putString2("pref_passlogin", "");
                    webView.loadUrl(RequestBuilder.getLogoutUrl(context));
                    leftLoginText.setText(String.format("%s%s%s", context.getResources().getString(R.string.login_user), "/", context.getResources().getString(R.string.register_user)));
                    drawerUserName.setText(String.format("%s%s%s", context.getResources().getString(R.string.login_user), "/", context.getResources().getString(R.string.register_user)));
                    // The arrow's rotation reflects the login state, so it is updated after the
                    // login flag is cleared.
                    updateArrowRotation();
                }
            }
        });
        builder.create().show();
    }

    /**
     * Signs out of Google and clears the stored login data.
     */
    public void signOutGoogle() {
        GoogleSignInClient client = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(configStore.getStringSetting("woo2app_googleloginkey", "YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com"))
                .requestEmail().build());
        client.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                prefs.putBoolean2("pref_islogin2", false);
                prefs.putBoolean2("pref_is_logingoogle", false);
                prefs.putString2("pref_urlpicgoogle", "");
                prefs.putString2("pref_infologin2", "");
                prefs.putString2("pref_shipingmeta", "");
                prefs.putString2("pref_userlogin", "");
                prefs.putString2("pref_passlogin", "");
                profileImage.setVisibility(View.GONE);
                webView.loadUrl(RequestBuilder.getLogoutUrl(context));
                leftLoginText.setText(String.format("%s%s%s", context.getResources().getString(R.string.login_user), "/", context.getResources().getString(R.string.register_user)));
                drawerUserName.setText(String.format("%s%s%s", context.getResources().getString(R.string.login_user), "/", context.getResources().getString(R.string.register_user)));

                updateArrowRotation();
            }
        });
    }


    /**
     * Result callback of the variation sheet. onItemAction receives the variation that matches the
     * chosen options, and onRefresh signals that none matches.
     */
    interface ProductActionListener {
        void onRefresh();

        void onItemAction(ProductVariation item);
    }

    /**
     * Advances the slider each period. TimerTask runs on the Timer's own thread, so the page
     * change is posted to the main thread. Trace with 3 slides: ticks select pages 0, 1 and 2 as
     * currentPage rises to 3. At currentPage 3 the pager is asked for page 3, which does not
     * exist, and currentPage becomes 4. Because 4 is greater than the size 3, the next tick resets
     * it to 0 without moving the pager.
     */
    class SliderTask extends TimerTask {

        @Override
        public void run() {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (currentPage > sliderItems.size()) {
                        currentPage = 0;
                    } else {
                        pager.setCurrentItem(currentPage++);
                    }
                }
            });
        }
    }

    /**
     * Keeps currentPage in step with swipes. Each selected page restarts the timer; the new
     * timer's first tick runs with no delay and selects the page already shown, then the next move
     * waits a full period.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            startAutoSlide(5);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Index that SliderTask selects next. It is shared with pageChangeListener, and both change it
     * on the main thread.
     */
    int currentPage = 0;

    Typeface iconTypeface;
    Typeface boldTypeface;
    RelativeLayout actionBarLayout;
    TextView drawerUserName;
    TextView profileNameText;
    TextView profileEmailText;
    RelativeLayout leftBarLayout;
    TextView headerTitle;
    TextView leftPointIcon;
    RelativeLayout cartLayout;
    RelativeLayout accountLayout;
    TextView subtitleView;
    TextView categoryButtonText;
    TextView titleView;
    TextView accountText;
    TextView ordersText;
    TextView countView;
    TextView loginIcon;
    TextView arrowView;
    LinearLayout searchButton;
    CirclePageIndicator indicator;
    TextView ratingText;
    TextView inviterCaption;
    RelativeLayout scoreCaptionLayout;
    RelativeLayout inviterCaptionLayout;

    /**
     * Binds views and applies fonts. setupFloatingMenu without arguments is called here, so the
     * base menu button exists before onResume adds items. Several views are bound twice under
     * different fields: loginIcon and profileNameText share one id, as do arrowView and
     * profileEmailText, and menuIcon and rightMenuIcon. Setting a colour or font through either
     * field changes the same view.
     */
    private void initViews() {

        // Icon font used for glyph-based text views, and a bold font; both are loaded from the
        // app's assets.
        iconTypeface = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");
        boldTypeface = Typeface.createFromAsset(getAssets(), "font/fedservicebold.ttf");

        // Web view built in code and used only to call the logout URL. JavaScript and DOM storage
        // are on so the page's script runs like in a browser.
        webView = new AdvancedWebView(context);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setUseWideViewPort(true);

        typeface = AppPreferences.getAppTypeface(context);
        actionBarLayout = (RelativeLayout) findViewById(R.id.bar);

        fabMenu = (FloatingActionMenu) findViewById(R.id.act_main_content_fab_menu);
        setupFloatingMenu();

        pagerContainer = (RelativeLayout) findViewById(R.id.act_main_content_rl_pager);
        // The slider is half as tall as the screen is wide; for example, 1080 px wide gives 540
        // px.
        pagerContainer.getLayoutParams().height = getHalfScreenWidth();

        scrollView = (NestedScrollView) findViewById(R.id.act_main_content_scroll);

        pager = (ViewPager) findViewById(R.id.act_main_content_pager);
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);

        cartBadge = (CircularTextView) findViewById(R.id.bar_txt_countbuy);
        cartBadge.setStrokeWidth(2);
        cartBadge.setSolidColor("#ffffff");
        drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
        rightMenuLayout = (LinearLayout) findViewById(R.id.right_menu_ln);
        basketLayout = (RelativeLayout) findViewById(R.id.bar_rl_buy);
        searchButton = (LinearLayout) findViewById(R.id.bar_rl_search);
        layoutSearchDialog = (LinearLayout) findViewById(R.id.bar_rl_sort);
        subtitleView = (TextView) findViewById(R.id.bar_txt_name);
        subtitleView.setTypeface(typeface);
        // The action bar subtitle shows the name SubDomain.findName returns for the stored
        // subdomain URL.
        String subdomain = prefs.getString3("subdomain_url", "");
        subdomain = SubDomain.findName(subdomain, context);
        subtitleView.setText(subdomain);
        layoutCategory = (RelativeLayout) findViewById(R.id.act_main_content_btn_listcat);
        categoryButtonText = (TextView) findViewById(R.id.act_main_content_txt_listcat);
        categoryButtonText.setTypeface(typeface);
        titleView = (TextView) findViewById(R.id.act_main_content_img_listcat);
        titleView.setTypeface(iconTypeface);
        accountText = (TextView) findViewById(R.id.bar_img_buy);
        accountText.setTypeface(iconTypeface);
        ordersText = (TextView) findViewById(R.id.bar_img_search);
        ordersText.setTypeface(iconTypeface);
        countView = (TextView) findViewById(R.id.bar_img_sort);
        countView.setTypeface(iconTypeface);
        loginIcon = (TextView) findViewById(R.id.right_menu_img_login);
        loginIcon.setTypeface(iconTypeface);
        containerLayout = (LinearLayout) findViewById(R.id.act_main_content_lnmain);

        menuIcon = (MaterialMenuView) findViewById(R.id.bar_material_menu_button_right);
        arrowView = (TextView) findViewById(R.id.right_menu_img_point);
        arrowView.setTypeface(iconTypeface);

        initRightMenu();
        initLeftMenu();

        // Navigation mode 1 hides the search and basket buttons
        if (configStore.getIntSetting("NAVIGATION_BUTTON", -1) == 1) {
            searchButton.setVisibility(View.GONE);
            basketLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the right drawer's header and list, colours them, and installs the two header click
     * handlers.
     */
    private void initRightMenu() {
        profileImage = (CircleImageView) findViewById(R.id.right_menu_img_imgauthor);
        profileImage.setBorderWidth(4);
        rightMenuLayout = (LinearLayout) findViewById(R.id.right_menu_ln);
        profileNameText = (TextView) findViewById(R.id.right_menu_img_login);
        profileNameText.setTypeface(iconTypeface);
        rightMenuButton = (LinearLayout) findViewById(R.id.bar_rl_menu_right);
        rightMenuIcon = (MaterialMenuView) findViewById(R.id.bar_material_menu_button_right);
        profileEmailText = (TextView) findViewById(R.id.right_menu_img_point);
        profileEmailText.setTypeface(iconTypeface);
        cartLayout = (RelativeLayout) findViewById(R.id.right_menu_rl_login);
        accountLayout = (RelativeLayout) findViewById(R.id.right_menu_rl_bar);
        drawerUserName = (TextView) findViewById(R.id.right_menu_txt_login);
        drawerUserName.setTypeface(typeface);
        rightMenuList = (RecyclerView) findViewById(R.id.right_menu_recy);

        LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(context);
        horizontalLayoutManagaer.setOrientation(LinearLayoutManager.VERTICAL);
        rightMenuList.setLayoutManager(horizontalLayoutManagaer);

        profileNameText.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT","ffffff")));
        profileEmailText.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT","ffffff")));
        drawerUserName.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT","ffffff")));

        accountLayout.setBackgroundColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_BG","f5363e")));
        rightMenuIcon.setColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT","ffffff")));
        rightMenuLayout.setBackgroundColor(Color.parseColor("#" + prefs.getString3("COLOR_MENU_BG","eeeeee")));
        profileImage.setBorderColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT","ffffff")));

        // Toggles the right drawer and animates its icon at once, then closes the left drawer if
        // it is open, so at most one drawer stays open after a tap.
        rightMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                auxPopup.dismiss();

                if (drawerLayout.isDrawerOpen(rightMenuLayout)) {
                    drawerLayout.closeDrawer(rightMenuLayout);
                    rightMenuIcon.animateIconState(MaterialMenuDrawable.IconState.BURGER);
                } else {
                    drawerLayout.openDrawer(rightMenuLayout);
                    rightMenuIcon.animateIconState(MaterialMenuDrawable.IconState.X);
                }
                if (drawerLayout.isDrawerOpen(leftMenuLayout)) {
                    drawerLayout.closeDrawer(leftMenuLayout);
                    leftMenuIcon.animateIconState(MaterialMenuDrawable.IconState.BURGER);
                }
            }
        });

        // A logged-out user is sent to the login screen with a slide transition, and the drawer
        // closes. A logged-in user toggles the account popup, shown 100 px right of and 30 px
        // above the bottom-left corner of the header.
        cartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!prefs.getBoolean2("pref_islogin2",AppPreferences.FALSE_VALUE)) {
                    startActivity(new Intent(context, Act_LoginCustomer.class));
                    overridePendingTransition(R.anim.push_left_in ,
                            R.anim.push_left_out);
                    drawerLayout.closeDrawer(rightMenuLayout);
                } else {
                    if (auxPopup.isShowing()) {
                        auxPopup.dismiss();
                    } else {
                        auxPopup.showAsDropDown(cartLayout, 100, -30);
                    }
                }
            }
        });
    }

    /**
     * Mirror of initRightMenu for the left drawer. Its header toggles popupWindow instead of
     * auxPopup.
     */
    private void initLeftMenu() {
        leftMenuLayout = (LinearLayout) findViewById(R.id.left_menu_ln);

        headerTitle = (TextView) findViewById(R.id.left_menu_img_login);
        headerTitle.setTypeface(iconTypeface);
        leftMenuButton = (LinearLayout) findViewById(R.id.bar_rl_menu_left);
        leftMenuIcon = (MaterialMenuView) findViewById(R.id.bar_material_menu_button_left);
        leftPointIcon = (TextView) findViewById(R.id.left_menu_img_point);
        leftPointIcon.setTypeface(iconTypeface);
        headerLayout = (RelativeLayout) findViewById(R.id.left_menu_rl_login);
        leftBarLayout = (RelativeLayout) findViewById(R.id.left_menu_rl_bar);
        leftLoginText = (TextView) findViewById(R.id.left_menu_txt_login);
        leftLoginText.setTypeface(typeface);
        leftMenuList = (RecyclerView) findViewById(R.id.left_menu_recy);

        LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(context);
        horizontalLayoutManagaer.setOrientation(LinearLayoutManager.VERTICAL);
        leftMenuList.setLayoutManager(horizontalLayoutManagaer);

        headerTitle.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT","ffffff")));
        leftPointIcon.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT","ffffff")));
        leftLoginText.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT","ffffff")));

        leftBarLayout.setBackgroundColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_BG","f5363e")));
        leftMenuIcon.setColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT","ffffff")));
        leftMenuLayout.setBackgroundColor(Color.parseColor("#" + prefs.getString3("COLOR_MENU_BG","eeeeee")));

        // Closes the right drawer first and then toggles the left one, the reverse order of the
        // right button's handler.
        leftMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                auxPopup.dismiss();

                if (drawerLayout.isDrawerOpen(rightMenuLayout)) {
                    drawerLayout.closeDrawer(rightMenuLayout);
                    rightMenuIcon.animateIconState(MaterialMenuDrawable.IconState.BURGER);
                }
                if (drawerLayout.isDrawerOpen(leftMenuLayout)) {
                    drawerLayout.closeDrawer(leftMenuLayout);
                    leftMenuIcon.animateIconState(MaterialMenuDrawable.IconState.BURGER);
                } else {
                    drawerLayout.openDrawer(leftMenuLayout);
                    leftMenuIcon.animateIconState(MaterialMenuDrawable.IconState.X);
                }
            }
        });

        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!prefs.getBoolean2("pref_islogin2",AppPreferences.FALSE_VALUE)) {
                    startActivity(new Intent(context, Act_LoginCustomer.class));
                    overridePendingTransition(R.anim.push_left_in ,
                            R.anim.push_left_out);
                    drawerLayout.closeDrawer(leftMenuLayout);
                } else {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    } else {
                        popupWindow.showAsDropDown(headerLayout, 100, -30);
                    }
                }
            }
        });
    }

    /**
     * Builds the account popup under the right header. It is called on every resume, so each call
     * replaces the previous popup. The score and inviter texts bound here are filled later by the
     * invite callback in onResume. The width is 240 dp converted to pixels, and the height wraps
     * the content.
     */
    private void showLogoutPopup(View v) {

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dlg_menu_logout, null);

        auxPopup = new PopupWindow(
                layout,
                (int) MenuSection.dpToPx(context, 240.0F),
                LinearLayout.LayoutParams.WRAP_CONTENT);

        auxPopup.setTouchable(true);
        auxPopup.setOutsideTouchable(true);
        auxPopup.setAnimationStyle(R.anim.fab_roll_from_right);

        final RelativeLayout logoutParent = (RelativeLayout) layout.findViewById(R.id.dlg_menu_logout_rl_logout);
        final RelativeLayout chageInfoParent = (RelativeLayout) layout.findViewById(R.id.dlg_menu_logout_rl_edituser);
        final RelativeLayout chagePassParent = (RelativeLayout) layout.findViewById(R.id.dlg_menu_logout_rl_chengepass);
        scoreCaptionLayout = (RelativeLayout) layout.findViewById(R.id.dlg_menu_logout_rl_score);
        inviterCaptionLayout = (RelativeLayout) layout.findViewById(R.id.dlg_menu_logout_rl_inviter);

        // Accounts signed in through Google have no password here, so the change-password row is
        // hidden for them.
        if (prefs.getBoolean2("pref_is_logingoogle",false)) {
            chagePassParent.setVisibility(View.GONE);
        }

        final TextView logoutCaption = (TextView) layout.findViewById(R.id.dlg_menu_logout_txt_logout);
        logoutCaption.setTypeface(typeface);
        logoutCaption.setText(context.getResources().getString(R.string.popup_txt_logout));
        TextView logoutIcon = (TextView) layout.findViewById(R.id.dlg_menu_logout_img_logout);
        logoutIcon.setTypeface(iconTypeface);

        final TextView chagePassCaption = (TextView) layout.findViewById(R.id.dlg_menu_logout_txt_chengepass);
        chagePassCaption.setTypeface(typeface);
        chagePassCaption.setText(context.getResources().getString(R.string.popup_txt_changepass));
        TextView chagePasstxtIcon = (TextView) layout.findViewById(R.id.dlg_menu_logout_img_chengepass);
        chagePasstxtIcon.setTypeface(iconTypeface);

        final TextView chageUserCaption = (TextView) layout.findViewById(R.id.dlg_menu_logout_txt_edituser);
        chageUserCaption.setTypeface(typeface);
        chageUserCaption.setText(context.getResources().getString(R.string.popup_txt_editpfile));
        TextView chageUsertxtIcon = (TextView) layout.findViewById(R.id.dlg_menu_logout_img_edituser);
        chageUsertxtIcon.setTypeface(iconTypeface);

        ratingText = (TextView) layout.findViewById(R.id.dlg_menu_logout_txt_score);
        ratingText.setTypeface(typeface);
        TextView ratingIcon = (TextView) layout.findViewById(R.id.dlg_menu_logout_img_score);
        ratingIcon.setTypeface(iconTypeface);

        inviterCaption = (TextView) layout.findViewById(R.id.dlg_menu_logout_txt_inviter);
        inviterCaption.setTypeface(typeface);
        TextView inviterIcon = (TextView) layout.findViewById(R.id.dlg_menu_logout_img_inviter);
        inviterIcon.setTypeface(iconTypeface);

        // Each row dismisses the popup after starting its action, so the popup is gone when the
        // user returns.
        logoutParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialog();
                auxPopup.dismiss();
            }
        });
        chageInfoParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profRegister switch picks the edit screen at tap time: Act_CoustomEdit when
                // on, Act_EditCustomer otherwise.
                FeatureFlags featureFlags = new FeatureFlags(BaseApplication.moduleJsonString);
                if (featureFlags.getProfRegister()) {
                    startActivity(new Intent(Act_Main2.this.context,Act_CoustomEdit.class));
                } else {
                    startActivity(new Intent(Act_Main2.this.context,Act_EditCustomer.class));
                }
                auxPopup.dismiss();
            }
        });
        chagePassParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent reg = new Intent(Act_Main2.this.context, Act_ChengePass.class);
                startActivity(reg);
                auxPopup.dismiss();
            }
        });
    }

    /**
     * Score and inviter texts of popupWindow, the left popup; ratingText and inviterCaption are
     * the matching fields of auxPopup.
     */
    TextView orderText, inviterView;
    RecyclerView recyclerView, productList;
    RelativeLayout scoreLayout;
    RelativeLayout inviterLayout;

    /**
     * Twin of showLogoutPopup for the left header. It fills popupWindow and keeps its score and
     * inviter rows in fields so onResume can fill or hide them.
     */
    private void showLogoutMenu(View v) {
        LayoutInflater layoutInflater
                = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        final View popupView = layoutInflater.inflate(R.layout.dlg_menu_logout, null);
        popupWindow = new PopupWindow(
                popupView,
                (int) MenuSection.dpToPx(context, 240.0F),
                LinearLayout.LayoutParams.WRAP_CONTENT);


        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.anim.fab_roll_from_right);


        RelativeLayout rl_logout = (RelativeLayout) popupView.findViewById(R.id.dlg_menu_logout_rl_logout);
        RelativeLayout rl_edit_customer = (RelativeLayout) popupView.findViewById(R.id.dlg_menu_logout_rl_edituser);

        RelativeLayout rl_chenge_Pass = (RelativeLayout) popupView.findViewById(R.id.dlg_menu_logout_rl_chengepass);


        RelativeLayout rl_score = (RelativeLayout) popupView.findViewById(R.id.dlg_menu_logout_rl_score);
        RelativeLayout rl_inviter = (RelativeLayout) popupView.findViewById(R.id.dlg_menu_logout_rl_inviter);

        // These rows are kept so the invite result can hide them when the feature or its display
        // options are off.
        scoreLayout = rl_score;
        inviterLayout = rl_inviter;


        if (prefs.getBoolean2("pref_is_logingoogle", false)) {
            rl_chenge_Pass.setVisibility(View.GONE);
        }

        TextView textView = (TextView) popupView.findViewById(R.id.dlg_menu_logout_txt_logout);
        textView.setTypeface(typeface);
        textView.setText(context.getResources().getString(R.string.popup_txt_logout));

        TextView iconLogout = (TextView) popupView.findViewById(R.id.dlg_menu_logout_img_logout);
        iconLogout.setTypeface(iconTypeface);

        TextView textView2 = (TextView) popupView.findViewById(R.id.dlg_menu_logout_txt_chengepass);
        textView2.setTypeface(typeface);
        textView2.setText(context.getResources().getString(R.string.popup_txt_changepass));

        TextView iconChengePass = (TextView) popupView.findViewById(R.id.dlg_menu_logout_img_chengepass);
        iconChengePass.setTypeface(iconTypeface);


        TextView textView3 = (TextView) popupView.findViewById(R.id.dlg_menu_logout_txt_edituser);
        textView3.setTypeface(typeface);
        textView3.setText(context.getResources().getString(R.string.popup_txt_editpfile));

        TextView iconEdituser = (TextView) popupView.findViewById(R.id.dlg_menu_logout_img_edituser);
        iconEdituser.setTypeface(iconTypeface);


        orderText = (TextView) popupView.findViewById(R.id.dlg_menu_logout_txt_score);
        orderText.setTypeface(typeface);

        TextView iconScore = (TextView) popupView.findViewById(R.id.dlg_menu_logout_img_score);
        iconScore.setTypeface(iconTypeface);

        inviterView = (TextView) popupView.findViewById(R.id.dlg_menu_logout_txt_inviter);
        inviterView.setTypeface(typeface);

        TextView iconInviter = (TextView) popupView.findViewById(R.id.dlg_menu_logout_img_inviter);
        iconInviter.setTypeface(iconTypeface);


        rl_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialog();
                popupWindow.dismiss();
            }
        });


        rl_edit_customer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (new FeatureFlags(BaseApplication.moduleJsonString).getProfRegister()) {
                    startActivity(new Intent(context, Act_CoustomEdit.class));
                } else {
                    startActivity(new Intent(context, Act_EditCustomer.class));
                }

                popupWindow.dismiss();
            }
        });

        rl_chenge_Pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, Act_ChengePass.class));
                popupWindow.dismiss();
            }
        });


    }

    /**
     * Base style of the floating menu. The pressed colour is the normal colour plus 1000 as a
     * packed ARGB int, which adds 3 to the green byte and 232 to the blue byte, with any carry
     * moving up. The button is hidden first and shown with animation 400 ms later, so it appears
     * after the screen.
     */
    private void setupFloatingMenu() {
        // Floating Menu
        fabMenu.setMenuButtonColorNormal(Color.parseColor("#" + prefs.getString3("COLOR_MENU_FLOT_BG", "f5363e")));
        fabMenu.setMenuButtonColorPressed(Color.parseColor("#" + prefs.getString3("COLOR_MENU_FLOT_BG", "f5363e")) + 1000);
        fabMenu.setClosedOnTouchOutside(true);
        fabMenu.getMenuIconView().setImageResource(R.drawable.fab_add);
        setupIconAnimation();
        fabMenu.hideMenuButton(false);
        // Show animation with delay
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fabMenu.showMenuButton(true);
            }
        }, 400);
    }

    /**
     * Icon swap animation for opening and closing. The icon shrinks to 20% in 50 ms, then grows
     * back over 150 ms with an overshoot of tension 2. The drawable is swapped at the start of the
     * growth, when the icon is smallest: the add icon if the menu counts as opened at that moment,
     * the close icon otherwise.
     */
    private void setupIconAnimation() {
        AnimatorSet set = new AnimatorSet();

        ObjectAnimator scaleOutX = ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleX", 1.0f, 0.2f);
        ObjectAnimator scaleOutY = ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleY", 1.0f, 0.2f);

        ObjectAnimator scaleInX = ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleX", 0.2f, 1.0f);
        ObjectAnimator scaleInY = ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleY", 0.2f, 1.0f);

        scaleOutX.setDuration(50);
        scaleOutY.setDuration(50);

        scaleInX.setDuration(150);
        scaleInY.setDuration(150);

        scaleInX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                fabMenu.getMenuIconView().setImageResource(fabMenu.isOpened() ? R.drawable.fab_add : R.drawable.fab_close);
            }
        });

        set.play(scaleOutX).with(scaleOutY);
        set.play(scaleInX).with(scaleInY).after(scaleOutX);
        set.setInterpolator(new OvershootInterpolator(2));

        fabMenu.setIconToggleAnimatorSet(set);
    }

    /**
     * The match is a case-insensitive substring test, so any URL containing "telegram", even in
     * its query, goes to the system with ACTION_VIEW for an installed app or browser to open.
     * Every other URL opens inside Act_Webview under its urlKey extra.
     */
    public static void openUrl(Context context, String url) {
        if (url.toLowerCase().contains("telegram")) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            context.startActivity(i);
        } else {
            context.startActivity(new Intent(context, Act_Webview.class).putExtra(Act_Webview.urlKey, url));
        }
    }

    /**
     * Requests page pageNumber with 30 items in the current order and shows the loading snackbar
     * while it runs. Uses basketAdapter, progressView and snackbar, so it works only after
     * buildLayout has created them.
     */
    private void loadNextPage() {
        snackbar.show();
        UrlFetchTask task = new UrlFetchTask(context, RequestBuilder.getAllProductsUrl(getBaseContext(), 30, pageNumber, orderQuery));
        task.callback = new UrlFetchTask.UrlFetchCallback() {
            @Override
            public void onSuccess(String result, int responseCode) {
                Log.i("Place", "result<>" + result);
                List<Product> newItems = new ArrayList<>();
                try {
                    newItems = ResponseParser.parseProducts(context, result);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                // isLoading is cleared only when the page had items. An empty page therefore
                // leaves it true, and the scroll listener stops asking for more, which ends
                // paging. pageNumber still goes up on an empty page.
                if (newItems.size() != 0) {
                    isLoading = false;
                }
                if (newItems.size() != 0) {
                    productItems.addAll(newItems);
                    basketAdapter.notifyDataSetChanged();
                }
                pageNumber++;
                progressView.stop();
                snackbar.dismiss();
            }

            @Override
            public void onError(Exception error, int responseCode) {
                // On failure isLoading is cleared, so the next time the scroll view reaches the
                // bottom the same page is requested again, since pageNumber was not increased.
                isLoading = false;
                snackbar.dismiss();
                progressView.stop();
                ToastHelper.makeToast(context, context.getResources().getString(R.string.internet_error) + "\n" +
                        context.getResources().getString(R.string.offline_mode), ToastHelper.LENGTH_SHORT).show2();
            }
        };
        task.start();
    }

    /**
     * Back presses are handled in layers: open popups are closed first, then open drawers, and
     * only then is leaving considered. With the multiSubdomain switch on, back leaves at once.
     * Otherwise the first press shows a hint and sets a two-second deadline; for example, a press
     * at t shows the hint, a second at t+1500 leaves, and a second at t+2500 shows the hint again.
     */
    @Override
    public void onBackPressed() {
        // Any exception from the popups, such as one not yet built, is ignored, and handling
        // continues with the drawers.
        try {
            if (popupWindow.isShowing() || auxPopup.isShowing()) {
                popupWindow.dismiss();
                auxPopup.dismiss();
                return;
            }
        } catch (Exception ignored) {

        }
        // Both drawers are closed even if only one is open; closing a closed drawer changes
        // nothing.
        if (drawerLayout.isDrawerOpen(rightMenuLayout) || drawerLayout.isDrawerOpen(leftMenuLayout)) {
            drawerLayout.closeDrawer(rightMenuLayout);
            drawerLayout.closeDrawer(leftMenuLayout);
        } else {
            if (new FeatureFlags(BaseApplication.moduleJsonString).getMultiSubdomain()
            ) {
                super.onBackPressed();
            } else {
                // a second press within two seconds leaves the app
                if (lastBackPressTime < System.currentTimeMillis()) {
                    ToastHelper.makeToast(this, context.getResources().getString(R.string.alert_ret_exite), ToastHelper.LENGTH_SHORT).show2();
                    lastBackPressTime = System.currentTimeMillis() + 2000;
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    /**
     * Runs on every return to the screen. It rebuilds the menus and both account popups, refreshes
     * the profile picture, the name label, the cart badge and every list, and closes both drawers.
     * super.onResume is called last, after this work.
     */
    @Override
    protected void onResume() {
        setupMenus();

        // The arguments are the headers the popups hang from. Fresh popups replace the ones built
        // on the previous resume.
        showLogoutPopup(cartLayout);
        showLogoutMenu(headerLayout);

        // The Google picture is shown only for Google logins. If loading throws, the image is
        // cleared and hidden.
        if (prefs.getBoolean2("pref_is_logingoogle", false)) {
            profileImage.setVisibility(View.VISIBLE);
            try {
                Picasso.with(context).load(Product.encodeUrl(prefs.getString3("pref_urlpicgoogle", ""))).into(profileImage);
            } catch (Exception e1) {
                profileImage.setImageBitmap(null);
                profileImage.setVisibility(View.GONE);
            }
        } else
            profileImage.setVisibility(View.GONE);
        // Is login
        if (!prefs.getBoolean2("pref_islogin2", AppPreferences.FALSE_VALUE)) {
            leftLoginText.setText(String.format("%s%s%s", context.getResources().getString(R.string.login_user), "/",
                    context.getResources().getString(R.string.register_user)));
            drawerUserName.setText(String.format("%s%s%s", context.getResources().getString(R.string.login_user), "/",
                    context.getResources().getString(R.string.register_user)));
        } else {
            // The name label uses the first and last name joined by a space, for example "A B".
            // When both are blank after trimming, the email is used instead.
            Customer customer;
            customer = Customer.fromJson(prefs.getString3("pref_infologin2", ""));
            String str_name = "";
            if (customer.getFirstName().trim().equals("") && customer.getLastName().trim().equals(""))
                str_name = customer.email;
            else
                str_name = customer.getFirstName() + " " + customer.getLastName();
            leftLoginText.setText(String.format("%s", str_name));
            drawerUserName.setText(String.format("%s", str_name));
        }
        // The badge and all lists are refreshed here because other screens may have changed the
        // stored cart while this one was hidden.
        updateBuyCount();
        cartListener.onCartChanged();
        updateArrowRotation();
        drawerLayout.closeDrawer(rightMenuLayout);
        drawerLayout.closeDrawer(leftMenuLayout);

        // With invites enabled and a user logged in, the inviter data is sent to the server. On
        // success the score and invite code are shown in both popups as "title:value", for example
        // "Score:12", or their rows are hidden when the settings say not to show them. In every
        // other case those rows are hidden at once.
        if (new FeatureFlags(BaseApplication.moduleJsonString).getUserInvite()
                && prefs.getBoolean2("pref_islogin2", false)) {
            Customer customer = Customer.fromJson(prefs.getString3("pref_infologin2", ""));

            InviteService service = new InviteService(context, new InviteService.InviteCallback() {
                @Override
                public void onSuccess() {
                    InviteService.InviterSettings inviterSettings = InviteService.InviterSettings
                            .parse(prefs.getString3("pref_jsonsetting", ""));
                    if (new FeatureFlags(BaseApplication.moduleJsonString).getUserInvite()
                            && inviterSettings.displayScoreInMenu) {
                        InviteService.ScoreInfo scoreInfo = new InviteService.ScoreInfo()
                                .parse(prefs.getString3("pref_info_inviter", ""));
                        ratingText.setText(String.format("%s:%s", inviterSettings.scoreUserTitle
                                , scoreInfo.score));
                        orderText.setText(String.format("%s:%s", inviterSettings.scoreUserTitle
                                , scoreInfo.score));
                    } else {
                        scoreCaptionLayout.setVisibility(View.GONE);
                        scoreLayout.setVisibility(View.GONE);

                    }
                    if (new FeatureFlags(BaseApplication.moduleJsonString).getUserInvite()
                            && inviterSettings.displayMarketerCode) {
                        InviteService.ScoreInfo scoreInfo = new InviteService.ScoreInfo()
                                .parse(prefs.getString3("pref_info_inviter", ""));
                        inviterCaption.setText(String.format("%s:%s", inviterSettings.marketerTitle
                                , scoreInfo.inviteCode));
                        inviterView.setText(String.format("%s:%s", inviterSettings.marketerTitle
                                , scoreInfo.inviteCode));
                    } else {
                        inviterCaptionLayout.setVisibility(View.GONE);
                        inviterLayout.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onError(Exception e) {

                }
            });
            // The customer id is sent as a string. On error nothing changes, so the rows keep
            // whatever text they were built with.
            service.submitInviter(String.valueOf(customer.getId()));

        } else {
            scoreCaptionLayout.setVisibility(View.GONE);
            scoreLayout.setVisibility(View.GONE);

            inviterCaptionLayout.setVisibility(View.GONE);
            inviterLayout.setVisibility(View.GONE);

        }

        super.onResume();
    }

    /**
     * The badge counts cart entries, not units; for example, one product with quantity 3 plus
     * another with quantity 1 shows "2". If the stored JSON fails to parse, the list stays empty
     * and the badge is hidden.
     */
    private void updateBuyCount() {
        // update buy notify
        List<CartItem> cartItems = new ArrayList<>();
        try {
            cartItems = ResponseParser.parseStats(
                    prefs.getString3("pref_jsonbuy", "null")
            );
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        if (cartItems.size() == 0)
            cartBadge.setVisibility(View.INVISIBLE);
        else {
            cartBadge.setVisibility(View.VISIBLE);
            cartBadge.setText(String.format("%d", cartItems.size()));
        }
    }

    /**
     * Builds one image fragment per slider cell. Each fragment gets its cell's picture, title,
     * type and value, plus the list of all titles. With fewer than two cells the indicator is
     * hidden and auto-sliding is not started. Any exception hides the whole slider container.
     */
    private void setupSlider() throws JSONException {
        // Slider
        List<String> slid_titles = new ArrayList<>();


        try {
            sliderItems = ProductCell.parseCells(context, prefs.getString3("pref_jsonsetting", ""));
            if (sliderItems.size() == 0) {
                pagerContainer.setVisibility(View.GONE);
            } else {
                for (ProductCell cell : sliderItems)
                    slid_titles.add(cell.getTitle());

                FragmentListPagerAdapter pagerAdapter =
                        new FragmentListPagerAdapter(getSupportFragmentManager());
                for (ProductCell cell : sliderItems)
                    pagerAdapter.addFragment(SimpleImageFragment.
                            newInstance(cell.getPic(), cell.getTitle(), cell.getType(), cell.getValue()
                                    , slid_titles, R.layout.fragment_main_slider));
                pager.setAdapter(pagerAdapter);
                indicator.setViewPager(pager);
                if (sliderItems.size() < 2) {
                    indicator.setVisibility(View.INVISIBLE);
                } else {
                    startAutoSlide(5);
                }
                if (sliderItems.size() == 0)
                    pager.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            pagerContainer.setVisibility(View.GONE);
        }
    }



    /**
     * Asks a logged-out user to log in before an account-only action. The positive button opens
     * the login screen and closes the right drawer; the negative one only closes the dialog.
     */
    void showLoginDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(context.getResources().getString(R.string.alert_login));


        builder.setPositiveButton(context.getResources().getString(R.string.login_user),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent myIntent = new Intent(context, Act_LoginCustomer.class);
                        startActivity(myIntent);
                        drawerLayout.closeDrawer(rightMenuLayout);
                    }
                });
        builder.setNegativeButton(context.getResources().getString(R.string.laghv),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();

    }

    // /////////////////////////////////////////
    //utility functions
    // /////////////////////////////////////////
    void updateArrowRotation() {
        if (prefs.getBoolean2("pref_islogin2", false)) {
            arrowView.setRotation(90);
        } else
            arrowView.setRotation(180);
    }

    /**
     * Half the current display width in pixels; for example, 1080 gives 540.
     */
    public int getHalfScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        return width / 2;
    }

    /**
     * Grid columns for product and post grids: 3 on screens the system reports as large, 2 on all
     * others, including the extra-large size class.
     */
    public int getLayoutColumns() {
        int columns = 2;
        switch (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                columns = 3;
                break;
            default:
                break;
        }
        return columns;
    }

    public int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        return width;
    }

    RecyclerView itemRecycler;
    /**
     * Starts true, so the scroll listener does not start a second request while buildLayout's
     * first one is running. Cleared when a non-empty page arrives or a request fails.
     */
    private boolean isLoading=true;

    /**
     * Endless mode, used when no home sections exist. It replaces the generic scroll listener with
     * one that also pages, adds a title row and a product grid to the container, and requests the
     * first page.
     */
    public void buildLayout() {

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(final NestedScrollView v, final int scrollX, final int scrollY, final int oldScrollX, final int oldScrollY) {


                // Lets the scroll view keep intercepting touches over the grid, so drags scroll
                // the page and not the inner list.
                findViewById(R.id.inflate_recyclerview_reclist).getParent().requestDisallowInterceptTouchEvent(false);

                // reached the bottom of the scroll content: load the next page
                if (v.getChildAt(v.getChildCount() - 1).getBottom() - (v.getHeight() + v.getScrollY()) == 0 && !isLoading) {
                    isLoading= true;
                    loadNextPage();
                }

                if (scrollY > oldScrollY && scrollY > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                    hideFab();
                }
                if (scrollY < oldScrollY && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                    showFab();
                }

            }
        });

        View inflatedView = getLayoutInflater().inflate(R.layout.inflate_recyclerview_fill_hight, null);

        productList = (RecyclerView) inflatedView.findViewById(R.id.inflate_recyclerview_reclist);
        productList.addItemDecoration(new SpacingDecoration(2, 2, 2, 2));
        // Nested scrolling is off, so the outer scroll view does all the scrolling and the grid
        // grows to fit its rows.
        productList.setNestedScrollingEnabled(false);
        productList.setFocusable(false);
        progressView = (ProgressView) inflatedView.findViewById(R.id.inflate_recyclerview_pview);
        progressView.start();

        GridLayoutManager mLayoutManager = new GridLayoutManager(context, getLayoutColumns());
        productList.setLayoutManager(mLayoutManager);
        //more button for recycler view
        View view = getLayoutInflater().inflate(R.layout.inflate_liner, null);
        Button more = (Button) view.findViewById(R.id.inflate_liner_btnmore);
        more.setTypeface(typeface);
        more.setBackgroundColor((Color.parseColor("#" + prefs.getString3("COLOR_MOREBUTTON_BG", "f5363e"))));
        more.setTextColor((Color.parseColor("#" + prefs.getString3("COLOR_MOREBUTTON_TEXT", "ffffff"))));
        // The title row's "more" button is made invisible, not gone, so the title keeps its
        // position in the row.
        more.setVisibility(View.INVISIBLE);
        TextView textView = (TextView) view.findViewById(R.id.inflate_liner_txt);
        textView.setText(context.getResources().getString(R.string.all_product));
        textView.setTextColor((Color.parseColor("#" + prefs.getString3("COLOR_LIST_TITLE_TEXT", "000000"))));
        textView.setTypeface(typeface);
        textView.setTextDirection(directionHelper.getTextDirection());
        textView.setLayoutDirection(directionHelper.getLayoutDirection());

        // The grid adapter shares productItems, so loadNextPage only appends to that list and
        // notifies. Its listener carries the cart logic for the grid's cells.
        basketAdapter = new ProductAdapter2(context
                , R.layout.cell_list_pthem2_2
                , productItems
                , new ProductAdapter2.ProductActionListener() {
            @Override
            public void onProductClicked(Product product) {
                Intent intent = new Intent(context, Act_Pview.class);
                try {
                    intent.putExtra(Act_Pview.EXTRA_PRODUCT, Product.toJson(product).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                intent.putExtra(Act_Pview.EXTRA_CALL, 4);
                startActivity(intent);
            }

            // Runs for a product already in the cart. The cached product row is read back by id to
            // get fresh stock data: the variation's stock for a variable product, the product's
            // own stock otherwise. The quantity is then raised and saved under the stock rule.
            @Override
            public void onPlusClicked(Product product, TextView qty) {
                CartItem buyItem = null;
                Boolean instock = false;
                Boolean manage = false;
                int quantity = 0;

                try {
                    buyItem = ProductAdapter2.findBuyItem(product.getId(), context);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ProductStore db = new ProductStore(context);
                db.open();
                // The row was written to ProductStore when the product was first added to the
                // cart.
                List<Product> temp = db.getProducts("pid = " + buyItem.getProductId());
                Product customProduct = temp.get(0);
                db.close();

                if (customProduct.getType().equals(Product.typeVariable)) {
                    try {
                        List<ProductVariation> arrayList = ProductVariation.fromJsonArray(context, customProduct.getVariations().toString(), customProduct);
                        ProductVariation productVariation = BasketAdapter.findById(arrayList, buyItem.getVariationId());
                        if (productVariation != null) {
                            quantity = Integer.parseInt(productVariation.getStockQuantity());
                            if (productVariation.isInStock())
                                instock = true;
                            else instock = false;
                            if (productVariation.isManagingStock())
                                manage = true;
                            else manage = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A blank or "null" stock count leaves quantity at 0.
                    if (!customProduct.getStockQuantity().trim().equals("") &&
                            !customProduct.getStockQuantity().trim().equals("null")) {
                        quantity = Integer.parseInt(customProduct.getStockQuantity());
                    }
                    instock = customProduct.isInStock();
                    manage = customProduct.isManagingStock();
                }


                // Unmanaged stock that is in stock always allows one more. Managed stock allows
                // one more only while the quantity is below the stock; for example, stock 3 and
                // quantity 3 shows the limit message with 3 in place of "#". An out-of-stock
                // product leaves the quantity unchanged, but the cart is still written back.
                if (!manage && instock) {
                    buyItem.setQuantity(buyItem.getQuantity() + 1);
                    qty.setText(String.valueOf(buyItem.getQuantity()));
                } else if (manage && instock) {
                    if (buyItem.getQuantity() < quantity) {
                        buyItem.setQuantity(buyItem.getQuantity() + 1);
                        qty.setText(String.valueOf(buyItem.getQuantity()));
                    } else {
                        String message = context.getResources().getString(R.string.product_alert_count).replaceAll("#", String.valueOf(quantity));
                        ToastHelper.makeToast(context, String.format("%s", message), ToastHelper.LENGTH_SHORT).show2();
                        return;
                    }
                }
                // The whole cart is read again and written back. Only the entry with the same
                // product and variation id takes the new quantity.
                try {
                    String response = prefs.getString3("pref_jsonbuy", "null");
                    List<CartItem> cartItems = ResponseParser.parseStats(response);
                    JSONArray jsonArray = new JSONArray();
                    for (CartItem cartItem : cartItems
                            ) {
                        if (cartItem.getProductId() == buyItem.getProductId()
                                && cartItem.getVariationId().equals(buyItem.getVariationId())
                                ) {
                            cartItem.setQuantity(buyItem.getQuantity());
                        }
                        jsonArray.put(cartItem.toJson());

                    }
                    prefs.putString2("pref_jsonbuy", jsonArray.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // Quantity 1 removes the entry completely and redraws the cell so it shows its add
            // button again. Higher quantities go down by one and are written back. If no entry
            // exists, nothing happens.
            @Override
            public void onMinusClicked(Product products, TextView qty, ProductAdapter2 adapter, int productPosition) {
                CartItem buyItem = null;
                try {
                    buyItem = ProductAdapter2.findBuyItem(products.getId(), context);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (buyItem != null) {
                    if (buyItem.getQuantity() == 1) {
                        Act_Main2.removeFromBasket(context, buyItem);
                        adapter.notifyItemChanged(productPosition);
                        updateBuyCount();
                    } else {
                        buyItem.setQuantity(buyItem.getQuantity() - 1);
                        qty.setText(String.valueOf(buyItem.getQuantity()));
                        try {
                            String response = prefs.getString3("pref_jsonbuy", "null");
                            List<CartItem> cartItems = ResponseParser.parseStats(response);
                            JSONArray jsonArray = new JSONArray();
                            for (CartItem cartItem : cartItems
                                    ) {
                                if (cartItem.getProductId() == buyItem.getProductId()
                                        && cartItem.getVariationId().equals(buyItem.getVariationId())
                                        ) {
                                    cartItem.setQuantity(buyItem.getQuantity());
                                }
                                jsonArray.put(cartItem.toJson());

                            }
                            prefs.putString2("pref_jsonbuy", jsonArray.toString());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }

            // Variable products open the option sheet. Simple products must be in stock and
            // purchasable. An existing entry for the product is raised by one, within the stock
            // limit when stock is managed. Otherwise a new entry with quantity 1 and variation "0"
            // is added, and the product is cached so the plus handler can read it back.
            @Override
            public void onBasketClicked(Product product, ProductAdapter2 adapter, int position) {


                if (product.getType().trim().equals(Product.typeVariable)) {
                    showVariationSheet(product, adapter, position);
                } else {
                    int quantity = 0;
                    if (!product.getStockQuantity().trim().equals(null) &&
                            !product.getStockQuantity().trim().equals("") &&
                            !product.getStockQuantity().trim().equals("null")) {
                        quantity = Integer.parseInt(product.getStockQuantity());
                    }
                    //selected one item
                    CartItem dynamicBuyItem = null;
                    Boolean isFind = false;
                    // mergeFlags returns its first argument, so this refuses any product that is
                    // not in stock, whatever its stock-management flag.
                    if (!mergeFlags(product.isInStock(), product.isManagingStock())) {
                        ToastHelper.makeToast(context, context.getResources().getString(R.string.product_enoughexist), ToastHelper.LENGTH_SHORT).show2();
                        return;
                    }
                    if (!product.isPurchaseable()) {
                        ToastHelper.makeToast(context, context.getResources().getString(R.string.product_purchaseable), ToastHelper.LENGTH_SHORT).show2();
                        return;
                    } else {
                        try {
                            String response = prefs.getString3("pref_jsonbuy", "null");
                            List<CartItem> cartItems = ResponseParser.parseStats(response);
                            // Template entry with quantity 0 and variation "0". New entries take
                            // its fields with the quantity raised to 1.
                            dynamicBuyItem = new CartItem(product.getId(), 0, Double.valueOf(product.getPrice()), "0", product.getTitle());
                            for (CartItem cartItem : cartItems
                                    ) {
                                // Entries are matched by product id only here, since simple
                                // products have no variation.
                                if (cartItem.getProductId() == product.getId()) {
                                    if (!product.isManagingStock() && product.isInStock()) {
                                        isFind = true;
                                        cartItem.setQuantity(cartItem.getQuantity() + 1);
                                        continue;
                                    } else if (product.isManagingStock() && product.isInStock()) {
                                        if (cartItem.getQuantity() < quantity) {
                                            isFind = true;
                                            cartItem.setQuantity(cartItem.getQuantity() + 1);
                                            continue;
                                        } else {
                                            String message = context.getResources().getString(R.string.product_alert_count).replaceAll("#", String.valueOf(quantity));
                                            ToastHelper.makeToast(context, String.format("%s", message), ToastHelper.LENGTH_SHORT).show2();
                                            return;
                                        }
                                    }
                                }

                            }
                            if (!isFind) {
                                if (!product.isManagingStock() && product.isInStock()) {
                                    cartItems.add(new CartItem(
                                            dynamicBuyItem.getProductId(),
                                            dynamicBuyItem.getQuantity() + 1,
                                            dynamicBuyItem.getPrice(),
                                            dynamicBuyItem.getVariationId(),
                                            product.getTitle())
                                    );
                                    ProductStore db = new ProductStore(context);
                                    db.open();
                                    // The product is saved to the local store on first add.
                                    // onPlusClicked later relies on finding this row by pid.
                                    db.saveProduct(product);
                                    db.close();
                                } else if (product.isManagingStock() && product.isInStock()) {
                                    // With managed stock a new entry needs at least one unit in
                                    // stock; zero shows the limit message with 0.
                                    if (quantity > 0) {
                                        cartItems.add(new CartItem(
                                                dynamicBuyItem.getProductId(),
                                                dynamicBuyItem.getQuantity() + 1,
                                                dynamicBuyItem.getPrice(),
                                                dynamicBuyItem.getVariationId(),
                                                product.getTitle())
                                        );
                                        ProductStore db = new ProductStore(context);
                                        db.open();
                                        db.saveProduct(product);
                                        db.close();
                                    } else {
                                        String message = context.getResources().getString(R.string.product_alert_count).replaceAll("#", String.valueOf(0));
                                        ToastHelper.makeToast(context, String.format("%s", message), ToastHelper.LENGTH_SHORT).show2();
                                        return;
                                    }
                                }
                            }
                            JSONArray jsonArray = new JSONArray();
                            for (CartItem cartItem : cartItems
                                    ) {
                                jsonArray.put(cartItem.toJson());
                            }
                            prefs.putString2("pref_jsonbuy", jsonArray.toString());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // The badge is refreshed and only the tapped cell is redrawn, so it switches
                    // from its add button to the quantity controls.
                    updateBuyCount();
                    adapter.notifyItemChanged(position);
                }
            }
        });
        //set adapter
        productList.setAdapter(basketAdapter);
        // Registering the adapter lets cartListener redraw this grid after changes made in other
        // sections.
        adapters.add(basketAdapter);
        //add view
        containerLayout.addView(view);
        containerLayout.addView(inflatedView);
        //snackbar
        snackbar = Snackbar.make(findViewById(R.id.main_drawer_layout), context.getResources().getString(R.string.loading), Snackbar.LENGTH_INDEFINITE);
        TextView textViewAction = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textViewAction.setTypeface(typeface);
        LocaleHelper local = new LocaleHelper(context);
        textViewAction.setLayoutDirection(local.getLayoutDirection());
        textViewAction.setTextDirection(local.getTextDirection());

        //load next page
        loadNextPage();
    }

    TextView priceView;

    /**
     * Category carousel. A title row with a "more" button opening the category's product list is
     * followed by a horizontal list. The list fetches 10 products of the category in the section's
     * sort order. Until the response arrives an empty adapter without listeners is shown; on
     * success the products are cached and a new adapter with cart handlers replaces it.
     */
    public void addCategorySection(MainPage mainPage) {


        //// Add Header
        final View view = getLayoutInflater().inflate(R.layout.inflate_liner, null);

        Button more_button = (Button) view.findViewById(R.id.inflate_liner_btnmore);
        more_button.setText(context.getResources().getString(R.string.more));

        more_button.setTypeface(typeface);
        // The button's two shades are the configured colour and that colour minus 10 as a packed
        // int, the same pairing used for the category button.
        Drawable background_morebutton = DrawableUtils.createRoundedDrawable(2, 1
                , Color.parseColor("#" + prefs.getString3("COLOR_MOREBUTTON_BG", "f5363e")) - 10
                , Color.parseColor("#" + prefs.getString3("COLOR_MOREBUTTON_BG", "f5363e")));
        more_button.setBackgroundDrawable(background_morebutton);
        more_button.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_MOREBUTTON_TEXT", "ffffff")));


        TextView textView = (TextView) view.findViewById(R.id.inflate_liner_txt);
        textView.setText(String.valueOf(mainPage.getTitle()));
        textView.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_LIST_TITLE_TEXT", "000000")));
        textView.setTypeface(typeface);
        textView.setTextDirection(new LocaleHelper(context).getTextDirection());
        textView.setLayoutDirection(new LocaleHelper(context).getLayoutDirection());

        // ViewClickListener hands the bound MainPage back to the callback, so the click opens the
        // list for this section's category value.
        more_button.setOnClickListener(new ViewClickListener(context, new ViewClickListener.OnViewClickListener() {
            @Override
            public void onViewClick(View v, MainPage data) {
                startActivity(new Intent(context, Act_Plist.class).putExtra(Act_Plist.EXTRA_CAT, data.getValue()));
            }
        }, mainPage));

        containerLayout.addView(view);

        ///Add Product
        View layout = getLayoutInflater().inflate(R.layout.inflate_recyclerview_cell_ad_product, null);

        RecyclerView recyclerview = (RecyclerView) layout.findViewById(R.id.inflate_recyclerview_reclist);
        recyclerview.addItemDecoration(new SpacingDecoration(4, 4, 0, 0));
        recyclerview.setNestedScrollingEnabled(false);

        final ProgressView pView = (ProgressView) layout.findViewById(R.id.inflate_recyclerview_pview);
        pView.start();

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerview.setLayoutManager(layoutManager);

        recyclerview.setFocusable(true);

        final ProductAdapter2 adapter = new ProductAdapter2(context, R.layout.cell_list_pthem2_1, new ArrayList<Product>(), null);
        recyclerview.setAdapter(adapter);

        // The fetch task keeps the adapter, list and spinner and passes them back to the callback,
        // which uses those references instead of the locals.
        ModelFetchTask modelFetchTask = new ModelFetchTask(context, RequestBuilder.getCategoryProductsUrl(getBaseContext(), 10, 1,mainPage.getValue(), mainPage.getSort()), adapter, recyclerview, pView);
        modelFetchTask.callback = new ModelFetchTask.ModelCallback() {
            @Override
            public void onSuccess(String result, int request_id, ProductAdapter2 mAdapter, RecyclerView mReclasView, ProgressView mPView) {
                mPView.stop();
                List<Product> models = new ArrayList<>();
                try {
                    models = ResponseParser.parseProducts(context, result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // save Products
                ProductStore ps = new ProductStore(context);
                ps.open();
                ps.saveProducts(models);
                ps.close();
                ProductAdapter2 recyclerAdapter = new ProductAdapter2(context, R.layout.cell_list_pthem2_1, models, new ProductAdapter2.ProductActionListener() {
                    @Override
                    public void onProductClicked(Product product) {
                        Intent intent = new Intent(context, Act_Pview.class);
                        try {
                            intent.putExtra(Act_Pview.EXTRA_PRODUCT, Product.toJson(product).toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        intent.putExtra(Act_Pview.EXTRA_CALL, 4);
                        startActivity(intent);
                    }

                    @Override
                    public void onPlusClicked(final Product product, final TextView txt_buy) {

                        CartItem item_find = null;
                        try {
                            item_find = ProductAdapter2.findBuyItem(product.getId(), context);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ProductStore ps = new ProductStore(context);
                        ps.open();
                        List<Product> lstProNew = ps.getProducts("pid = " + item_find.getProductId());
                        final Product product1 = lstProNew.get(0);
                        ps.close();
                        CartItem mItem = item_find;
                        Boolean stock = false;
                        Boolean managing_stock = false;
                        int quantity_stock = 0;
                        if (product1.getType().equals(Product.typeVariable)) {
                            try {
                                List<ProductVariation> variationList = ProductVariation.fromJsonArray(context, product1.getVariations().toString(), product1);
                                ProductVariation variation = BasketAdapter.findById(variationList, mItem.getVariationId());
                                if (variation != null) {
                                    quantity_stock = Integer.parseInt(variation.getStockQuantity());
                                    if (variation.isInStock()) {
                                        stock = true;
                                    } else stock = false;
                                    if (variation.isManagingStock()) {
                                        managing_stock = true;
                                    } else managing_stock = false;
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        } else {
                            quantity_stock = Integer.parseInt(product1.getStockQuantity());
                            stock = product1.isInStock();
                            managing_stock = product1.isManagingStock();

                        }

                        if (managing_stock == false && stock == true) {
                            mItem.setQuantity(mItem.getQuantity() + 1);
                            txt_buy.setText(String.valueOf(mItem.getQuantity()));
                        } else {
                            if (managing_stock == true && stock == true) {
                                if (mItem.getQuantity() >= quantity_stock) {
                                    String msg = context.getResources().getString(R.string.product_alert_count);
                                    msg = msg.replaceAll("#", String.valueOf(quantity_stock));
                                    ToastHelper.makeToast(context, String.format("%s", msg), ToastHelper.LENGTH_SHORT).show2();
                                    return;
                                } else {
                                    mItem.setQuantity(mItem.getQuantity() + 1);
                                    txt_buy.setText(String.valueOf(mItem.getQuantity()));
                                }

                            }

                        }

                        List<CartItem> items = null;
                        try {
                            items = ResponseParser.parseStats(prefs.getString3("pref_jsonbuy", "null"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        JSONArray jsonArray = new JSONArray();
                        for (CartItem cI : items) {
                            if (cI.getProductId() == mItem.getProductId() && cI.getVariationId().equals(mItem.getVariationId())) {
                                cI.setQuantity(mItem.getQuantity());
                            }

                            jsonArray.put(cI.toJson());
                        }

                        cartListener.onCartChanged();

                        prefs.putString2("pref_jsonbuy", jsonArray.toString());
                    }

                    @Override
                    public void onMinusClicked(Product product, TextView txt_buy, ProductAdapter2 mAdapter, int position) {
                        CartItem item_find = null;
                        try {
                            item_find = ProductAdapter2.findBuyItem(product.getId(), context);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        CartItem mItem = item_find;
                        List<CartItem> items;
                        if (mItem == null) {
                            return;
                        }
                        if (mItem.getQuantity() == 1) {
                            // remove from basket
                            Act_Main2.removeFromBasket(context, mItem);
                            mAdapter.notifyItemChanged(position);
                            updateBuyCount();

                        } else {
                            mItem.setQuantity(mItem.getQuantity() - 1);
                            txt_buy.setText(String.valueOf(mItem.getQuantity()));

                            items = null;
                            try {
                                items = ResponseParser.parseStats(prefs.getString3("pref_jsonbuy", "null"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            JSONArray jsonArray = new JSONArray();
                            for (CartItem cI : items) {
                                if (cI.getProductId() == mItem.getProductId() && cI.getVariationId().equals(mItem.getVariationId())) {
                                    cI.setQuantity(mItem.getQuantity());
                                }

                                jsonArray.put(cI.toJson());
                            }

                            cartListener.onCartChanged();
                            prefs.putString2("pref_jsonbuy", jsonArray.toString());
                        }


                    }

                    // Same add flow as the grid's basket handler. The stock text is parsed into
                    // stock, with blank or "null" read as 0, and the product is cached when first
                    // added.
                    @Override
                    public void onBasketClicked(Product product, ProductAdapter2 mAdapter, int position) {
                        List<CartItem> items = null;
                        int stock = 0;


                        if (product.getType().trim().equals(Product.typeVariable)) {
                            showVariationSheet(product, mAdapter, position);
                            return;
                        } else {

                            if (product.getStockQuantity().trim().equals(null) || product.getStockQuantity().trim().equals("") || product.getStockQuantity().trim().equals("null")) {
                                stock = 0;
                            } else {
                                stock = Integer.parseInt(product.getStockQuantity());
                            }

                        }

                        final Boolean mergeFlags = mergeFlags(product.isInStock(), product.isManagingStock());
                        boolean isShow = false;
                        if (mergeFlags == isShow) {
                            ToastHelper.makeToast(context, context.getResources().getString(R.string.product_enoughexist), ToastHelper.LENGTH_SHORT).show2();
                            return;
                        }

                        if (!product.isPurchaseable()) {
                            ToastHelper.makeToast(context, context.getResources().getString(R.string.product_purchaseable), ToastHelper.LENGTH_SHORT).show2();
                            return;
                        }


                        boolean isfound = false;

                        try {
                            items = ResponseParser.parseStats(prefs.getString3("pref_jsonbuy", "null"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        CartItem mItem = new CartItem(product.getId(), 0, Double.valueOf(product.getPrice()), "0", product.getTitle());

                        for (CartItem item : items) {
                            if (item.getProductId() == product.getId()) {
                                if (product.isManagingStock() == false && product.isInStock() == true) {
                                    item.setQuantity(item.getQuantity() + 1);
                                    isfound = true;

                                } else {
                                    if (product.isManagingStock() == true && product.isInStock() == true) {
                                        if (item.getQuantity() < stock) {
                                            item.setQuantity(item.getQuantity() + 1);
                                            isfound = true;
                                        } else {
                                            String msg = context.getResources().getString(R.string.product_alert_count);
                                            msg = msg.replaceAll("#", String.valueOf(stock));
                                            ToastHelper.makeToast(context, String.format("%s", msg), ToastHelper.LENGTH_SHORT).show2();
                                            return;
                                        }
                                    }

                                }


                            }

                        }

                        if (isfound == false) {
                            if (product.isManagingStock() == false && product.isInStock() == true) {
                                items.add(new CartItem(mItem.getProductId(), mItem.getQuantity() + 1, mItem.getPrice(), mItem.getVariationId(), product.getTitle()));
                                ProductStore ps = new ProductStore(context);
                                ps.open();
                                Product pro = product;
                                ps.saveProduct(pro);
                                ps.close();

                            } else {
                                if (product.isManagingStock() == true && product.isInStock() == true) {
                                    if (stock > 0) {
                                        items.add(new CartItem(mItem.getProductId(), mItem.getQuantity() + 1, mItem.getPrice(), mItem.getVariationId(), product.getTitle()));
                                        ProductStore ps = new ProductStore(context);
                                        ps.open();
                                        Product pro = product;
                                        ps.saveProduct(pro);
                                        ps.close();

                                    } else {
                                        String msg = context.getResources().getString(R.string.product_alert_count);
                                        msg = msg.replaceAll("#", String.valueOf(0));
                                        ToastHelper.makeToast(context, String.format("%s", msg), ToastHelper.LENGTH_SHORT).show2();
                                        return;
                                    }
                                }
                            }
                        }


                        JSONArray jsonArray = new JSONArray();
                        for (CartItem cI : items) {
                            jsonArray.put(cI.toJson());
                        }

                        prefs.putString2("pref_jsonbuy", jsonArray.toString());
                        updateBuyCount();
                        mAdapter.notifyItemChanged(position);
                    }
                });

                // The layout manager is set again with the new adapter, which is registered so
                // cart changes elsewhere redraw it.
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                mReclasView.setLayoutManager(layoutManager);
                adapters.add(recyclerAdapter);
                mReclasView.setAdapter(recyclerAdapter);
            }

            // A failed fetch leaves the empty list and its spinner as they are.
            @Override
            public void onError(Exception e, int request_id) {

            }
        };
        modelFetchTask.start();
        // The block joins the container at once, before the fetch ends, so sections appear in the
        // configured order however quickly each one loads.
        containerLayout.addView(layout);
    }

    /**
     * Category grid. It has the same title row and "more" button as the carousel, but lays out the
     * 10 fetched products in getLayoutColumns columns, and on success stretches the list to show
     * every row.
     */
    public void addProductSection(final MainPage section){

        View linerView=getLayoutInflater().inflate(R.layout.inflate_liner,null);
        Button btnMore=(Button) linerView.findViewById(R.id.inflate_liner_btnmore);
        btnMore.setText(context.getResources().getString(R.string.more));
        btnMore.setTypeface(typeface);
        Drawable dd=DrawableUtils.createRoundedDrawable(2,1, 
                Color.parseColor("#"+prefs.getString3("COLOR_MOREBUTTON_BG","f5363e"))-10,
                Color.parseColor("#"+prefs.getString3("COLOR_MOREBUTTON_BG","f5363e")));

        btnMore.setBackgroundDrawable(dd);
        btnMore.setTextColor(
                Color.parseColor("#"+prefs.getString3("COLOR_MOREBUTTON_TEXT","ffffff")));
        
        TextView txtTitle=(TextView)linerView.findViewById(R.id.inflate_liner_txt);
        txtTitle.setText(String.valueOf(section.getTitle()));
        txtTitle.setTextColor(Color.parseColor("#"+prefs.getString3("COLOR_LIST_TITLE_TEXT","000000")));
        txtTitle.setTypeface(typeface);

        txtTitle.setTextDirection(new LocaleHelper(context).getTextDirection());
        txtTitle.setLayoutDirection(new LocaleHelper(context).getLayoutDirection());

        btnMore.setOnClickListener(
                new ViewClickListener(
                        context,
                        new ViewClickListener.OnViewClickListener() {
                            @Override
                            public void onViewClick(View view, MainPage main) {

                                startActivity(new Intent(context,Act_Plist.class).putExtra(Act_Plist.EXTRA_CAT,main.getValue()));
                            }
                        }
                        ,section));
        containerLayout.addView(linerView);


        View ad_product_recycer_View = getLayoutInflater().inflate(R.layout.inflate_recyclerview_cell_ad_product, null);
        final RecyclerView recycerView = (RecyclerView) ad_product_recycer_View.findViewById(R.id.inflate_recyclerview_reclist);
        recycerView.addItemDecoration(new SpacingDecoration(4,4,4,4));
        recycerView.setNestedScrollingEnabled(false);
        recycerView.setFocusable(false);
        final ProgressView pviewProducts = (ProgressView) ad_product_recycer_View.findViewById(R.id.inflate_recyclerview_pview);
        pviewProducts.start();
       // Placeholder adapter without listeners. It shows nothing until the response replaces it.
       final ProductAdapter2 productAdapter2 = new ProductAdapter2(context, R.layout.cell_list_pthem2_2, new ArrayList<Product>(),null);

        recycerView.setLayoutManager(new GridLayoutManager(context, getLayoutColumns()));
        recycerView.setAdapter(productAdapter2);
        ModelFetchTask taskProducts = new ModelFetchTask(
             context,
             RequestBuilder.getCategoryProductsUrl(getBaseContext(), 10, 1, section.getValue(),section.getSort()),
             productAdapter2,
             recycerView,
             pviewProducts
     );
     taskProducts.callback = new ModelFetchTask.ModelCallback() {

         @Override
         public void onSuccess(String json, int altNumber, ProductAdapter2 model, RecyclerView recyclerView, ProgressView view) {
             view.stop();
              List<Product> liProduct =new ArrayList<>();
             try {
                 liProduct= ResponseParser.parseProducts(context,json);

             } catch (JSONException e) {
                 e.printStackTrace();
             }
             ProductAdapter2 adapterProduct2=new ProductAdapter2(context, R.layout.cell_list_pthem2_2, liProduct,
                     new ProductAdapter2.ProductActionListener() {
                 @Override
                 public void onProductClicked(Product product) {
                     Intent intent=new Intent(context, Act_Pview.class);
                     try {
                         intent.putExtra(Act_Pview.EXTRA_PRODUCT,Product.toJson(product).toString());
                     } catch (JSONException e) {
                         e.printStackTrace();
                     }
                     intent.putExtra(Act_Pview.EXTRA_CALL,4);
                     startActivity(intent);
                 }

                 @Override
                 public void onPlusClicked(Product product, TextView textView) {
                     CartItem buyitem=null;
                     try {
                         buyitem=ProductAdapter2.findBuyItem(product.getId(),context);
                     } catch (JSONException e) {
                         e.printStackTrace();
                     }

                     int stockQuantity=0;
                     Boolean inStock=false;
                     Boolean manageStock=false;

                     ProductStore productStore=new ProductStore(context);
                     productStore.open();
                     Product product2= productStore.getProducts("pid = "+buyitem.getProductId()).get(0);
                     productStore.close();

                     if (product2.getType().equals(Product.typeVariable)) {
                         try {
                             List<ProductVariation> liVar=ProductVariation.fromJsonArray(context,product2.getVariations().toString(),product2);
                             ProductVariation productVariation=BasketAdapter.findById(liVar,buyitem.getVariationId());
                             if (productVariation!=null){
                                 stockQuantity=Integer.parseInt(productVariation.getStockQuantity());
                                 inStock=productVariation.isInStock();
                                 manageStock=productVariation.isManagingStock();
                             }
                         } catch (JSONException e) {
                             e.printStackTrace();
                         }

                     }else {
                         stockQuantity=Integer.parseInt(product2.getStockQuantity());
                         inStock=product2.isInStock();
                         manageStock=product2.isManagingStock();
                     }


                     if (!manageStock && inStock){
                         buyitem.setQuantity(buyitem.getQuantity()+1);
                         textView.setText(String.valueOf(buyitem.getQuantity()));
                     }else if (manageStock && inStock){

                         if (buyitem.getQuantity()>=stockQuantity){
                             String strMsg=context.getResources().getString(R.string.product_alert_count);
                             strMsg=strMsg.replaceAll("#",String.valueOf(stockQuantity));
                             ToastHelper.makeToast(context,String.format("%s",strMsg),ToastHelper.LENGTH_SHORT).show2();
                             return;
                         }else {
                             buyitem.setQuantity(buyitem.getQuantity()+1);
                             textView.setText(String.valueOf(buyitem.getQuantity()));
                         }

                     }


                     List<CartItem> li=null;
                     try {
                         li=ResponseParser.parseStats(prefs.getString3("pref_jsonbuy","null"));
                     } catch (JSONException e) {
                         e.printStackTrace();
                     }

                     JSONArray jsnbuy= new JSONArray();
                     for(CartItem bi: li){
                         if (bi.getProductId()==buyitem.getProductId() && bi.getVariationId().equals(buyitem.getVariationId())){
                             bi.setQuantity(buyitem.getQuantity());
                         }
                         jsnbuy.put(bi.toJson());
                     }

                     cartListener.onCartChanged();
                     prefs.putString2("pref_jsonbuy",jsnbuy.toString());

                 }

                 @Override
                 public void onMinusClicked(Product product, TextView textView, ProductAdapter2 adapter, int xposition) {
                     CartItem buyitem=null;
                     try {
                         buyitem=ProductAdapter2.findBuyItem(product.getId(),context);
                     } catch (JSONException e) {
                         e.printStackTrace();
                     }

                     if (buyitem!=null){
                         if (buyitem.getQuantity()==1){
                             removeFromBasket(context,buyitem);
                             adapter.notifyItemChanged(xposition);
                             updateBuyCount();
                         }else {
                             buyitem.setQuantity(buyitem.getQuantity()-1);
                             textView.setText(String.valueOf(buyitem.getQuantity()));

                             List<CartItem> li=null;
                             try {
                                 li=ResponseParser.parseStats(prefs.getString3("pref_jsonbuy","null"));
                             } catch (JSONException e) {
                                 e.printStackTrace();
                             }

                             JSONArray jsnbuy= new JSONArray();
                             for(CartItem bi: li){
                                 if (bi.getProductId()==buyitem.getProductId() && bi.getVariationId().equals(buyitem.getVariationId())){
                                     bi.setQuantity(buyitem.getQuantity());
                                 }
                                 jsnbuy.put(bi.toJson());
                             }

                             cartListener.onCartChanged();
                             prefs.putString2("pref_jsonbuy",jsnbuy.toString());
                         }
                     }
                 }

                 @Override
                 public void onBasketClicked(Product product, ProductAdapter2 adapter2, int position) {
                     if (product.getType().trim().equals(Product.typeVariable)){
                         showVariationSheet(product,adapter2,position);
                     }else {
                         int stockQuantity=0;
                         if (!product.getStockQuantity().trim().equals(null) && !product.getStockQuantity().trim().equals("") && !product.getStockQuantity().trim().equals("null")){
                             stockQuantity=Integer.parseInt(product.getStockQuantity());
                         }else {
                             stockQuantity=0;
                         }

                         if (!mergeFlags(product.isInStock(),product.isManagingStock())){
                             ToastHelper.makeToast(context,context.getResources().getString(R.string.product_enoughexist),ToastHelper.LENGTH_SHORT).show2();
                             return;
                         }

                         if (!product.isPurchaseable()){
                             ToastHelper.makeToast(context,context.getResources().getString(R.string.product_purchaseable),ToastHelper.LENGTH_SHORT).show2();
                             return;
                         }

                         List<CartItem> li=null;
                         try {
                             li=ResponseParser.parseStats(prefs.getString3("pref_jsonbuy","null"));
                         } catch (JSONException e) {
                             e.printStackTrace();
                         }

                         CartItem buyitem=new CartItem(product.getId(),0, Double.valueOf(product.getPrice()),"0",product.getTitle());

                         boolean inbasket=false;
                         for(CartItem bi: li){
                             if (bi.getProductId()==product.getId()){
                                 if(!product.isManagingStock() && product.isInStock()){
                                     bi.setQuantity((bi.getQuantity()+1));
                                     inbasket=true;
                                 }else if(product.isManagingStock() && product.isInStock()){
                                     if (bi.getQuantity()>=stockQuantity){
                                         String strMsg=context.getResources().getString(R.string.product_alert_count);
                                         strMsg=strMsg.replaceAll("#",String.valueOf(stockQuantity));
                                         ToastHelper.makeToast(context,String.format("%s",strMsg),ToastHelper.LENGTH_SHORT).show2();
                                         return;
                                     }else {
                                         bi.setQuantity((bi.getQuantity()+1));
                                         inbasket=true;
                                     }
                                 }

                             }
                         }


                         if (!inbasket){
                             if (!product.isManagingStock() && product.isInStock()){
                                 li.add(new CartItem(buyitem.getProductId(),(buyitem.getQuantity()+1),buyitem.getPrice(),buyitem.getVariationId(),product.getTitle()));
                                 ProductStore productStore=new ProductStore(context);
                                 productStore.open();
                                 productStore.saveProduct(product);
                                 productStore.close();


                             }else if (product.isManagingStock() && product.isInStock()){
                                 if (stockQuantity<=0){
                                     String strMsg=context.getResources().getString(R.string.product_alert_count);
                                     strMsg=strMsg.replaceAll("#",String.valueOf(0));
                                     ToastHelper.makeToast(context,String.format("%s",strMsg),ToastHelper.LENGTH_SHORT).show2();
                                     return;
                                 }else {
                                     li.add(new CartItem(buyitem.getProductId(),(buyitem.getQuantity()+1),buyitem.getPrice(),buyitem.getVariationId(),product.getTitle()));
                                     ProductStore productStore=new ProductStore(context);
                                     productStore.open();
                                     productStore.saveProduct(product);
                                     productStore.close();
                                 }

                             }
                         }

                         JSONArray jsnbuy=new JSONArray();
                         for(CartItem bi : li){
                             jsnbuy.put(bi.toJson());
                         }
                         prefs.putString2("pref_jsonbuy",jsnbuy.toString());

                         updateBuyCount();

                         adapter2.notifyItemChanged(position);

                     }

                 }
             });
             // The grid is sized to show all rows without inner scrolling. rows = ceil(products /
             // columns), and height = rows × 8 + rows × the inflated height, so that height works
             // as one row's pixel height. For example, 10 products in 2 columns give 5 rows; a row
             // height of 300 px gives 5 × 8 + 5 × 300 = 1540 px.
             recyclerView.setLayoutManager(new GridLayoutManager(context,getLayoutColumns()));
             // stretch the list so that all of its rows show without scrolling
             double nRow = liProduct.size();
             double nCol = getLayoutColumns();
             double height = Math.ceil((float)nRow / (float)nCol);
             ViewGroup.LayoutParams p= recyclerView.getLayoutParams();
             p.height=(int) ((height * 8) +  (height)* p.height);

             adapters.add(adapterProduct2);
             recyclerView.setAdapter(adapterProduct2);

         }

         @Override
         public void onError(Exception error, int altNumber) {

         }
     };

     taskProducts.start();


        containerLayout.addView(ad_product_recycer_View);


    }


    /**
     * Single tappable banner, a third of the screen width tall; for example, 1080 px wide gives
     * 360 px. A blank title hides the caption. If the image load throws, the image is hidden; a
     * tap goes through Act_Main.handleBannerClick with the section.
     */
    public void addImageBanner(final MainPage section){

        View linerView = getLayoutInflater().inflate(R.layout.inflate_imageview, null);

        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        p.height=getScreenWidth()/3;
        p.setMargins(0,2,0,0);
        RelativeLayout imgLayout=(RelativeLayout)linerView.findViewById(R.id.inflate_imageview_ln);
        imgLayout.setLayoutParams(p);

        ImageView imgBig=(ImageView)linerView.findViewById(R.id.inflate_imageview_img);
        TextView txt=(TextView)linerView.findViewById(R.id.inflate_imageview_txt);

        txt.setTypeface(typeface);
        txt.setText(section.getTitle());
        if (section.getTitle().trim().equals("")){
            txt.setVisibility(View.GONE);
        }
        imgBig.setVisibility(View.VISIBLE);

        try {
            Glide.with(context).load(Product.encodeUrl(section.getPic())).into(imgBig);

        }catch (Exception e){
            imgBig.setVisibility(View.INVISIBLE);
        }

        imgBig.setOnClickListener(new ViewClickListener(
                context
                , new ViewClickListener.OnViewClickListener() {
            @Override
            public void onViewClick(View view, MainPage main) {
                Act_Main.handleBannerClick(Act_Main2.this,main);
            }
        }, section));

        containerLayout.addView(linerView);
    }

    /**
     * Four-banner block, as tall as the screen is wide. The list must hold at least four entries,
     * or get(3) throws. Each slot hides a blank caption, ignores image load errors and passes its
     * own entry to Act_Main.handleBannerClick on tap.
     */
    public void addBannerFour(List<MainPage> list){

        View linerView = getLayoutInflater().inflate(R.layout.inflate_baner_fure, null);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        p.height=getScreenWidth();
        p.setMargins(0,2,0,0);
        LinearLayout lnMain=(LinearLayout) linerView.findViewById(R.id.inflate_baner_main_lnmain);
        lnMain.setLayoutParams(p);
        

        TextView txt1=(TextView)linerView.findViewById(R.id.inflate_baner_main_txt1);
        txt1.setTypeface(typeface);
        txt1.setText(list.get(0).getTitle());
        if (list.get(0).getTitle().trim().equals("")){
            txt1.setVisibility(View.GONE);
        }
        ImageView img1 = (ImageView)linerView.findViewById(R.id.inflate_baner_main_img1);
        try {
            Glide.with(context).load(Product.encodeUrl(list.get(0).getPic())).into(img1);
        }catch (Exception e){}
        img1.setOnClickListener(new ViewClickListener(
                context, new ViewClickListener.OnViewClickListener() {
            @Override
            public void onViewClick(View view, MainPage main) {
                Act_Main.handleBannerClick(Act_Main2.this,main);
            }
        }, list.get(0)));

        TextView txt2=(TextView)linerView.findViewById(R.id.inflate_baner_main_txt2);
        txt2.setTypeface(typeface);
        txt2.setText(list.get(1).getTitle());
        if (list.get(1).getTitle().trim().equals("")){
            txt2.setVisibility(View.GONE);
        }

        ImageView img2 = (ImageView)linerView.findViewById(R.id.inflate_baner_main_img2);
        try {
            Glide.with(context).load(Product.encodeUrl(list.get(1).getPic())).into(img2);
        }catch (Exception e){}
        img2.setOnClickListener(new ViewClickListener(
                context, new ViewClickListener.OnViewClickListener() {
            @Override
            public void onViewClick(View view, MainPage main) {
                Act_Main.handleBannerClick(Act_Main2.this,main);
            }
        }, list.get(1)));


        TextView txt3=(TextView)linerView.findViewById(R.id.inflate_baner_main_txt3);
        txt3.setTypeface(typeface);
        txt3.setText(list.get(2).getTitle());
        if (list.get(2).getTitle().trim().equals("")){
            txt3.setVisibility(View.GONE);
        }
        ImageView img3 = (ImageView)linerView.findViewById(R.id.inflate_baner_main_img3);
        try {
            Glide.with(context).load(Product.encodeUrl(list.get(2).getPic())).into(img3);
        }catch (Exception e){}
        img3.setOnClickListener(new ViewClickListener(
                context, new ViewClickListener.OnViewClickListener() {
            @Override
            public void onViewClick(View view, MainPage main) {
                Act_Main.handleBannerClick(Act_Main2.this,main);
            }
        }, list.get(2)));


        TextView txt4=(TextView)linerView.findViewById(R.id.inflate_baner_main_txt4);
        txt4.setTypeface(typeface);
        txt4.setText(list.get(3).getTitle());
        if (list.get(3).getTitle().trim().equals("")){
            txt4.setVisibility(View.GONE);
        }
        ImageView img4 = (ImageView)linerView.findViewById(R.id.inflate_baner_main_img4);
        try {
            Glide.with(context).load(Product.encodeUrl(list.get(3).getPic())).into(img4);
        }catch (Exception e){}
        img4.setOnClickListener(new ViewClickListener(
                context, new ViewClickListener.OnViewClickListener() {
            @Override
            public void onViewClick(View view, MainPage main) {
                Act_Main.handleBannerClick(Act_Main2.this,main);
            }
        }, list.get(3)));

        containerLayout.addView(linerView);


    }


    /**
     * Two-banner block, half the screen width tall. The list must hold at least two entries.
     */
    public void addBannerTwo(List<MainPage> list){

        View linerView = getLayoutInflater().inflate(R.layout.inflate_baner_two, null);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        p.height=getScreenWidth()/2;
        p.setMargins(0,2,0,0);
        LinearLayout lnMain=(LinearLayout) linerView.findViewById(R.id.inflate_baner_main_lnmain);
        lnMain.setLayoutParams(p);


        TextView txt1=(TextView)linerView.findViewById(R.id.inflate_baner_main_txt1);
        txt1.setTypeface(typeface);
        txt1.setText(list.get(0).getTitle());
        if (list.get(0).getTitle().trim().equals("")){
            txt1.setVisibility(View.GONE);
        }
        ImageView img1 = (ImageView)linerView.findViewById(R.id.inflate_baner_main_img1);
        try {
            Glide.with(context).load(Product.encodeUrl(list.get(0).getPic())).into(img1);
        }catch (Exception e){}
        img1.setOnClickListener(new ViewClickListener(
                context, new ViewClickListener.OnViewClickListener() {
            @Override
            public void onViewClick(View view, MainPage main) {
                Act_Main.handleBannerClick(Act_Main2.this,main);
            }
        }, list.get(0)));

        TextView txt2=(TextView)linerView.findViewById(R.id.inflate_baner_main_txt2);
        txt2.setTypeface(typeface);
        txt2.setText(list.get(1).getTitle());
        if (list.get(1).getTitle().trim().equals("")){
            txt2.setVisibility(View.GONE);
        }
        ImageView img2 = (ImageView)linerView.findViewById(R.id.inflate_baner_main_img2);
        try {
            Glide.with(context).load(Product.encodeUrl(list.get(1).getPic())).into(img2);
        }catch (Exception e){}
        img2.setOnClickListener(new ViewClickListener(
                context, new ViewClickListener.OnViewClickListener() {
            @Override
            public void onViewClick(View view, MainPage main) {
                Act_Main.handleBannerClick(Act_Main2.this,main);
            }
        }, list.get(1)));

        containerLayout.addView(linerView);
    }

    public String productQuery = "orderby=date&order=DESC";

    /**
     * Three-banner block built from the left-to-right layout, as tall as the screen is wide. The
     * list must hold at least three entries.
     */
    public void addBannerLtr(final List<MainPage> banners) {
        View bannerView = getLayoutInflater().inflate(R.layout.inflate_banertree_ltr, null);
        LinearLayout.LayoutParams params;
        int height = getScreenWidth();

        params =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.height = height;
        params.setMargins(0, 2, 0, 0);
        ((LinearLayout) bannerView.findViewById(R.id.inflate_baner_main_lnmain)).setLayoutParams(params);

        TextView txt1 = (TextView) bannerView.findViewById(R.id.inflate_baner_main_txt1);
        txt1.setTypeface(typeface);
        txt1.setText(banners.get(0).getTitle());
        if (banners.get(0).getTitle().trim().equals(""))
            txt1.setVisibility(View.GONE);
        ImageView img1 = (ImageView) bannerView.findViewById(R.id.inflate_baner_main_img1);
        try {
            Glide
                    .with(context)
                    .load(Product.encodeUrl(banners.get(0).getPic()))
                    .into(img1);
        } catch (Exception ex) {

        }
        img1.setOnClickListener(new ViewClickListener(context, new ViewClickListener.OnViewClickListener() {
            @Override
            public void onViewClick(View v, MainPage model) {
                Act_Main.handleBannerClick(Act_Main2.this, model);
            }
        }, banners.get(0)));


        TextView txt2 = (TextView) bannerView.findViewById(R.id.inflate_baner_main_txt2);
        txt2.setTypeface(typeface);
        txt2.setText(banners.get(1).getTitle());
        if (banners.get(1).getTitle().trim().equals(""))
            txt2.setVisibility(View.GONE);
        ImageView img2 = (ImageView) bannerView.findViewById(R.id.inflate_baner_main_img2);
        try {
            Glide
                    .with(context)
                    .load(Product.encodeUrl(banners.get(1).getPic()))
                    .into(img2);
        } catch (Exception ex) {

        }
        img2.setOnClickListener(new ViewClickListener(context, new ViewClickListener.OnViewClickListener() {
            @Override
            public void onViewClick(View v, MainPage model) {
                Act_Main.handleBannerClick(Act_Main2.this, model);
            }
        }, banners.get(1)));


        TextView txt3 = (TextView) bannerView.findViewById(R.id.inflate_baner_main_txt3);
        txt3.setTypeface(typeface);
        txt3.setText(banners.get(2).getTitle());
        if (banners.get(2).getTitle().trim().equals(""))
            txt3.setVisibility(View.GONE);
        ImageView img3 = (ImageView) bannerView.findViewById(R.id.inflate_baner_main_img3);
        try {
            Glide
                    .with(context)
                    .load(Product.encodeUrl(banners.get(2).getPic()))
                    .into(img3);
        } catch (Exception ex) {

        }
        img3.setOnClickListener(new ViewClickListener(context, new ViewClickListener.OnViewClickListener() {
            @Override
            public void onViewClick(View v, MainPage model) {
                Act_Main.handleBannerClick(Act_Main2.this, model);
            }
        }, banners.get(2)));
        containerLayout.addView(bannerView);
    }

    /**
     * Same as addBannerLtr, but built from the right-to-left layout.
     */
    public void addBannerRtl(final List<MainPage> banners) {
        View bannerView = getLayoutInflater().inflate(R.layout.inflate_banertree_rtl, null);
        LinearLayout.LayoutParams params;
        int height = getScreenWidth();

        params =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.height = height;
        params.setMargins(0, 2, 0, 0);
        ((LinearLayout) bannerView.findViewById(R.id.inflate_baner_main_lnmain)).setLayoutParams(params);

        TextView txt1 = (TextView) bannerView.findViewById(R.id.inflate_baner_main_txt1);
        txt1.setTypeface(typeface);
        txt1.setText(banners.get(0).getTitle());
        if (banners.get(0).getTitle().trim().equals(""))
            txt1.setVisibility(View.GONE);
        ImageView img1 = (ImageView) bannerView.findViewById(R.id.inflate_baner_main_img1);
        try {
            Glide
                    .with(context)
                    .load(Product.encodeUrl(banners.get(0).getPic()))
                    .into(img1);
        } catch (Exception ex) {

        }
        img1.setOnClickListener(new ViewClickListener(context, new ViewClickListener.OnViewClickListener() {
            @Override
            public void onViewClick(View v, MainPage model) {
                Act_Main.handleBannerClick(Act_Main2.this, model);
            }
        }, banners.get(0)));


        TextView txt2 = (TextView) bannerView.findViewById(R.id.inflate_baner_main_txt2);
        txt2.setTypeface(typeface);
        txt2.setText(banners.get(1).getTitle());
        if (banners.get(1).getTitle().trim().equals(""))
            txt2.setVisibility(View.GONE);
        ImageView img2 = (ImageView) bannerView.findViewById(R.id.inflate_baner_main_img2);
        try {
            Glide
                    .with(context)
                    .load(Product.encodeUrl(banners.get(1).getPic()))
                    .into(img2);
        } catch (Exception ex) {

        }
        img2.setOnClickListener(new ViewClickListener(context, new ViewClickListener.OnViewClickListener() {
            @Override
            public void onViewClick(View v, MainPage model) {
                Act_Main.handleBannerClick(Act_Main2.this, model);
            }
        }, banners.get(1)));


        TextView txt3 = (TextView) bannerView.findViewById(R.id.inflate_baner_main_txt3);
        txt3.setTypeface(typeface);
        txt3.setText(banners.get(2).getTitle());
        if (banners.get(2).getTitle().trim().equals(""))
            txt3.setVisibility(View.GONE);
        ImageView img3 = (ImageView) bannerView.findViewById(R.id.inflate_baner_main_img3);
        try {
            Glide
                    .with(context)
                    .load(Product.encodeUrl(banners.get(2).getPic()))
                    .into(img3);
        } catch (Exception ex) {

        }
        img3.setOnClickListener(new ViewClickListener(context, new ViewClickListener.OnViewClickListener() {
            @Override
            public void onViewClick(View v, MainPage model) {
                Act_Main.handleBannerClick(Act_Main2.this, model);
            }
        }, banners.get(2)));
        containerLayout.addView(bannerView);
    }

    /**
     * Timed offer. A header with a countdown is followed by a horizontal list of products embedded
     * in the section's value, so no request is made. The products are cached before the adapter is
     * built. The countdown removes the header and the list when it reaches zero.
     */
    public void addSpecialOffer(MainPage _mainpage) {

        View headerView = getLayoutInflater().inflate(R.layout.inflate_liner_special, null);
        TextView special_title = (TextView)headerView.findViewById(R.id.txt);
        special_title.setText(_mainpage.getTitle());
        special_title.setTextColor(Color.parseColor("#"+  prefs.getString3("COLOR_VIZHE_TXT","f5363e")));
        /** set font*/
        if (new LocaleHelper(context).getTextDirection() == LocaleHelper.TEXT_DIRECTION_MODE_4)
            special_title.setTypeface(FontHelper.getTypeface(context, "spicial_font.ttf"));
        else
            special_title.setTypeface(AppPreferences.getAppTypeface(context));
        special_title.setTextDirection(new LocaleHelper(context).getTextDirection());
        special_title.setLayoutDirection(new LocaleHelper(context).getLayoutDirection());



        TextView spector1 = (TextView) headerView.findViewById(R.id.spector1);
        spector1.setTextColor(Color.parseColor("#"+  prefs.getString3("COLOR_VIZHE_SELLOL_ZAMAN","f5363e")));
        TextView spector2 = (TextView) headerView.findViewById(R.id.spector2);
        spector2.setTextColor(Color.parseColor("#"+  prefs.getString3("COLOR_VIZHE_SELLOL_ZAMAN","f5363e")));

        // These starting digits are overwritten by the countdown's first tick, which runs with no
        // delay.
        TextView tv_day = (TextView) headerView.findViewById(com.rey.material.R.id.hour);
        tv_day.setText("03");
        tv_day.setBackgroundDrawable(DrawableUtils.createRoundedDrawable(2, 1, Color.parseColor("#"+  prefs.getString3("COLOR_VIZHE_SELLOL_ZAMAN","f5363e"))-10, Color.parseColor("#"+  prefs.getString3("COLOR_VIZHE_SELLOL_ZAMAN","f5363e"))));
        tv_day.setTextColor(Color.parseColor("#"+  prefs.getString3("COLOR_VIZHE_ZAMAN_TXT","ffffff")));

        TextView tv_minute = (TextView) headerView.findViewById(com.rey.material.R.id.minute);
        tv_minute.setText("58");
        tv_minute.setBackgroundDrawable(DrawableUtils.createRoundedDrawable(2, 1, Color.parseColor("#"+  prefs.getString3("COLOR_VIZHE_SELLOL_ZAMAN","f5363e"))-10, Color.parseColor("#"+  prefs.getString3("COLOR_VIZHE_SELLOL_ZAMAN","f5363e"))));
        tv_minute.setTextColor(Color.parseColor("#"+  prefs.getString3("COLOR_VIZHE_ZAMAN_TXT","ffffff")));


        TextView tv_second   = (TextView) headerView.findViewById(R.id.second);
        tv_second.setText("48");
        tv_second.setBackgroundDrawable(DrawableUtils.createRoundedDrawable(2, 1, Color.parseColor("#"+  prefs.getString3("COLOR_VIZHE_SELLOL_ZAMAN","f5363e"))-10, Color.parseColor("#"+  prefs.getString3("COLOR_VIZHE_SELLOL_ZAMAN","f5363e"))));
        tv_second.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_VIZHE_ZAMAN_TXT", "ffffff")));

        // The section's action is the time already elapsed, and its pic field, parsed as a number,
        // is the total; startCountdown scales both by 1000.
        Long reminder = _mainpage.getAction();
        containerLayout.addView(headerView);


        View specialOffers = getLayoutInflater().inflate(R.layout.inflate_recyclerview_cell_ad_product, null);
        RecyclerView offersList = (RecyclerView) specialOffers.findViewById(R.id.inflate_recyclerview_reclist);
        offersList.addItemDecoration(new SpacingDecoration(4, 4, 0, 0));
        offersList.setNestedScrollingEnabled(false);
        offersList.setFocusable(true);
        final ProgressView pview = (ProgressView) specialOffers.findViewById(R.id.inflate_recyclerview_pview);
        pview.start();
        LinearLayoutManager llmanager = new LinearLayoutManager(context);
        llmanager.setOrientation(LinearLayoutManager.HORIZONTAL);
        offersList.setLayoutManager(llmanager);
        offersList.setAdapter(new ProductAdapter2(context, R.layout.cell_list_pthem2_1, new ArrayList<Product>(), null));


        //******************* start counter ********************
        startCountdown(Long.valueOf(_mainpage.getPic()), reminder , specialOffers, headerView, tv_day,tv_minute,tv_second);
        //******************** set products ********************
        List<Product> products = new ArrayList<>();
        try {
            products = ResponseParser.parseProducts(context, _mainpage.getValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //región guardar los productos en caché de la base de datos
        ProductStore productStore = new ProductStore(context);
        productStore.open();
        // Products are cached so onPlusClicked can later reread stock data by pid; without this the
        // lookup there finds no row.
        productStore.saveProducts(products);
        productStore.close();

        final ProductAdapter2 adapter2 = new ProductAdapter2(context, R.layout.cell_list_pthem2_1, products, new ProductAdapter2.ProductActionListener() {
            @Override
            public void onProductClicked(Product product) {
                Intent intent = new Intent(context, Act_Pview.class);
                try {
                    intent.putExtra(Act_Pview.EXTRA_PRODUCT, Product.toJson(product).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                intent.putExtra(Act_Pview.EXTRA_CALL, 4);
                startActivity(intent);
            }

            @Override
            public void onPlusClicked(Product product, TextView _no) {
                CartItem cartItem = null;
                try {
                    cartItem = ProductAdapter2.findBuyItem(product.getId(), context);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //region necesario comprobar si existe la variación en la base de datos, o si es simple la del mismo producto
                int count = 0;
                Boolean inStock = false;
                Boolean managingStock = false;
                ProductStore productStore = new ProductStore(context);
                productStore.open();
                Product price = productStore.getProducts("pid = " + cartItem.getProductId()).get(0);
                productStore.close();

                if (price.getType().equals(Product.typeVariable)) {
                    try {
                        List<ProductVariation> productVariations = ProductVariation.fromJsonArray(context, price.getVariations().toString(), price);
                        ProductVariation variation = BasketAdapter.findById(productVariations, cartItem.getVariationId());
                        //variation es null si no existe en la base de datos o no existe en data
                        if (variation != null) {
                            count = Integer.parseInt(variation.getStockQuantity());

                            if (variation.isInStock()) {
                                inStock = true;
                            } else {
                                inStock = false;
                            }

                            if (variation.isManagingStock()) {
                                managingStock = true;
                            } else {
                                managingStock = false;
                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    count = Integer.parseInt(price.getStockQuantity());
                    inStock = price.isInStock();
                    managingStock = price.isManagingStock();
                }
                //endregion
                if (!managingStock && inStock) {
                    cartItem.setQuantity(cartItem.getQuantity() + 1);
                    _no.setText(String.valueOf(cartItem.getQuantity()));
                } else if (managingStock && inStock) {

                    if (cartItem.getQuantity() >= count) {
                        String mass_tedad = context.getResources().getString(R.string.product_alert_count);
                        mass_tedad = mass_tedad.replaceAll("#", String.valueOf(count));
                        ToastHelper.makeToast(context, String.format("%s", mass_tedad), ToastHelper.LENGTH_SHORT).show2();
                        return;
                    } else {
                        cartItem.setQuantity(cartItem.getQuantity() + 1);
                        _no.setText(String.valueOf(cartItem.getQuantity()));
                    }

                }

                List<CartItem> cartItems = null;
                try {
                    cartItems = ResponseParser.parseStats(prefs.getString3("pref_jsonbuy", "null"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JSONArray jsonArray = new JSONArray();
                for (CartItem item : cartItems) {
                    if (item.getProductId() == cartItem.getProductId() && item.getVariationId().equals(cartItem.getVariationId())) {
                        item.setQuantity(cartItem.getQuantity());
                    }
                    jsonArray.put(item.toJson());
                }

                cartListener.onCartChanged();

                prefs.putString2("pref_jsonbuy", jsonArray.toString());
            }

            @Override
            public void onMinusClicked(Product product, TextView _no, ProductAdapter2 _adapter, int _position) {
                CartItem cartItem = null;
                try {
                    cartItem = ProductAdapter2.findBuyItem(product.getId(), context);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (cartItem != null) {
                    if (cartItem.getQuantity() == 1) {
                        removeFromBasket(context, cartItem);
                        _adapter.notifyItemChanged(_position);
                        updateBuyCount();
                    } else {
                        cartItem.setQuantity(cartItem.getQuantity() - 1);
                        _no.setText(String.valueOf(cartItem.getQuantity()));

                        List<CartItem> cartItems = null;
                        try {
                            cartItems = ResponseParser.parseStats(prefs.getString3("pref_jsonbuy", "null"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        JSONArray jsonArray = new JSONArray();
                        for (CartItem item : cartItems) {
                            if (item.getProductId() == cartItem.getProductId()
                                    && item.getVariationId().equals(cartItem.getVariationId())) {
                                item.setQuantity(cartItem.getQuantity());
                            }
                            jsonArray.put(item.toJson());
                        }

                        cartListener.onCartChanged();

                        prefs.putString2("pref_jsonbuy", jsonArray.toString());
                    }
                }
            }

            @Override
            public void onBasketClicked(Product product, ProductAdapter2 _adapter, int _position) {
                if (product.getType().trim().equals(Product.typeVariable)) {
                    showVariationSheet(product, _adapter, _position);
                } else {
                    //تعداد محصولات موجود در انبار را بدست می اوریم
                    int count = 0;
                    if (product.getStockQuantity().trim().equals(null)
                            || product.getStockQuantity().trim().equals("")
                            || product.getStockQuantity().trim().equals("null")) {
                        count = 0;
                    } else {
                        count = Integer.parseInt(product.getStockQuantity());
                    }

                    if (!mergeFlags(product.isInStock(), product.isManagingStock())) {
                        ToastHelper.makeToast(context, context.getResources().getString(R.string.product_enoughexist), ToastHelper.LENGTH_SHORT).show2();
                        return;
                    }
                    if (!product.isPurchaseable()) {
                        ToastHelper.makeToast(context, context.getResources().getString(R.string.product_purchaseable), ToastHelper.LENGTH_SHORT).show2();
                        return;
                    }
                    List<CartItem> cartItems = null;
                    try {
                        cartItems = ResponseParser.parseStats(prefs.getString3("pref_jsonbuy", "null"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    CartItem cartItem = new CartItem(product.getId(), 0, Double.valueOf(product.getPrice()), "0", product.getTitle());
                    boolean _exists = false;
                    for (CartItem item : cartItems) {
                        if (item.getProductId() == product.getId()) {
                            if (!product.isManagingStock() && product.isInStock()) {
                                item.setQuantity(item.getQuantity() + 1);
                                _exists = true;
                            } else if (product.isManagingStock() && product.isInStock()) {
                                if (item.getQuantity() < count) {
                                    item.setQuantity(item.getQuantity() + 1);
                                    _exists = true;
                                } else {
                                    String mass_tedad = context.getResources().getString(R.string.product_alert_count);
                                    mass_tedad = mass_tedad.replaceAll("#", String.valueOf(count));
                                    ToastHelper.makeToast(context, String.format("%s", mass_tedad), ToastHelper.LENGTH_SHORT).show2();
                                    return;
                                }
                            }
                        }
                    }
                    if (!_exists) {
                        if (!product.isManagingStock() && product.isInStock()) {
                            cartItems.add(new CartItem(cartItem.getProductId(), cartItem.getQuantity() + 1, cartItem.getPrice(), cartItem.getVariationId(), product.getTitle()));
                            //guardar el producto en el caché de la base de datos
                            ProductStore productStore = new ProductStore(context);
                            productStore.open();
                            productStore.saveProduct(product);
                            productStore.close();

                        } else if (product.isManagingStock() && product.isInStock()) {
                            if (count > 0) {
                                cartItems.add(new CartItem(cartItem.getProductId(), cartItem.getQuantity() + 1, cartItem.getPrice(), cartItem.getVariationId(), product.getTitle()));
                                //guardar el producto en el caché de la base de datos
                                ProductStore productStore = new ProductStore(context);
                                productStore.open();
                                productStore.saveProduct(product);
                                productStore.close();
                            } else {
                                String mass_tedad = context.getResources().getString(R.string.product_alert_count);
                                mass_tedad = mass_tedad.replaceAll("#", String.valueOf(0));
                                ToastHelper.makeToast(context, String.format("%s", mass_tedad), ToastHelper.LENGTH_SHORT).show2();
                                return;
                            }
                        }
                    }

                    JSONArray jsonArray = new JSONArray();
                    for (CartItem item : cartItems) {
                        jsonArray.put(item.toJson());
                    }
                    prefs.putString2("pref_jsonbuy", jsonArray.toString());

                    updateBuyCount();
                    _adapter.notifyItemChanged(_position);
                }
            }
        });
        adapters.add(adapter2);
        offersList.setAdapter(adapter2);

        //******************** hide progress bar ********************
        pview.stop();
        containerLayout.addView(specialOffers);
    }

    /**
     * Carousel of products embedded in the section's value, with its "more" button hidden. The
     * products are cached before use, and the adapter with cart handlers is set right away,
     * without a request.
     */
    public void addProductSection2(final MainPage category) {
        final View inflate = getLayoutInflater().inflate(R.layout.inflate_liner, null);
        Button btnmore = (Button) inflate.findViewById(R.id.inflate_liner_btnmore);
        btnmore.setText(context.getResources().getString(R.string.more));
        btnmore.setTypeface(typeface);
        btnmore.setBackgroundDrawable(DrawableUtils.createRoundedDrawable(2, 1, Color.parseColor("#" + prefs.getString3("COLOR_MOREBUTTON_BG", "f5363e")) - 10, Color.parseColor("#" + prefs.getString3("COLOR_MOREBUTTON_BG", "f5363e"))));
        btnmore.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_MOREBUTTON_TEXT", "ffffff")));

        TextView txtTitle = (TextView) inflate.findViewById(R.id.inflate_liner_txt);
        txtTitle.setText(String.valueOf(category.getTitle()));
        txtTitle.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_LIST_TITLE_TEXT", "000000")));
        txtTitle.setTypeface(typeface);
        // The title follows the locale's direction directly, not the locale helper's settings used
        // by the other sections.
        txtTitle.setTextDirection(View.TEXT_DIRECTION_LOCALE);
        txtTitle.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);

        ViewClickListener listener = new ViewClickListener(context, new ViewClickListener.OnViewClickListener() {
            @Override
            public void onViewClick(View v, MainPage category) {

                startActivity(new Intent(context, Act_Plist.class).putExtra(Act_Plist.EXTRA_CAT, category.getValue()));

            }
        }, category);
        btnmore.setOnClickListener(listener);
        btnmore.setVisibility(View.GONE);
        containerLayout.addView(inflate);
        View inflateRc = getLayoutInflater().inflate(R.layout.inflate_recyclerview_cell_ad_product, null);
        RecyclerView listView = (RecyclerView) inflateRc.findViewById(R.id.inflate_recyclerview_reclist);
        listView.addItemDecoration(new SpacingDecoration(4, 4, 0, 0));
        listView.setNestedScrollingEnabled(false);
        listView.setFocusable(true);
        ProgressView pgv = (ProgressView) inflateRc.findViewById(R.id.inflate_recyclerview_pview);
        pgv.start();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        listView.setLayoutManager(linearLayoutManager);
        ProductAdapter2 productAdapter = new ProductAdapter2(context, R.layout.cell_list_pthem2_1, new ArrayList<Product>(), null);
        listView.setAdapter(productAdapter);
        List<Product> list = new ArrayList<>();
        try {
            list = ResponseParser.parseProducts(context, category.getValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ProductStore store = new ProductStore(context);
        store.open();
        store.saveProducts(list);
        store.close();
        productAdapter = new ProductAdapter2(context, R.layout.cell_list_pthem2_1, list, new ProductAdapter2.ProductActionListener() {
            @Override
            public void onProductClicked(Product product) {
                Intent intent = new Intent(context, Act_Pview.class);
                try {
                    intent.putExtra(Act_Pview.EXTRA_PRODUCT, Product.toJson(product).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                intent.putExtra(Act_Pview.EXTRA_CALL, 4);
                startActivity(intent);
            }

            @Override
            public void onPlusClicked(Product product, TextView countText) {
                // raises the basket quantity, limited by the stock when stock is managed
                List<CartItem> itemList = null;
                Boolean inStock = false;
                Boolean managingStock = false;
                CartItem cartItem;
                try {
                    cartItem = ProductAdapter2.findBuyItem(product.getId(), context);
                } catch (JSONException e) {
                    e.printStackTrace();
                    cartItem = null;
                }
                ProductStore store = new ProductStore(context);
                store.open();
                Product storedProduct = store.getProducts("pid = " + cartItem.getProductId()).get(0);
                store.close();
                int maxQuantity;
                if (storedProduct.getType().equals(Product.typeVariable)) {
                    maxQuantity = 0;
                    try {
                        ProductVariation variation = BasketAdapter.findById(ProductVariation.fromJsonArray(context, storedProduct.getVariations().toString(), storedProduct), cartItem.getVariationId());
                        if (variation != null) {
                            maxQuantity = Integer.parseInt(variation.getStockQuantity());
                            inStock = variation.isInStock();
                            managingStock = variation.isManagingStock();
                        } else {
                            maxQuantity = 0;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    maxQuantity = Integer.parseInt(storedProduct.getStockQuantity());
                    inStock = storedProduct.isInStock();
                    managingStock = storedProduct.isManagingStock();
                }
                if (!managingStock && inStock) {
                    cartItem.setQuantity(cartItem.getQuantity() + 1);
                    countText.setText(String.valueOf(cartItem.getQuantity()));
                } else if (managingStock && inStock) {
                    if (cartItem.getQuantity() >= maxQuantity) {
                        String message = context.getResources().getString(R.string.product_alert_count);
                        message = message.replaceAll("#", String.valueOf(maxQuantity));
                        ToastHelper.makeToast(context, String.format("%s", message), ToastHelper.LENGTH_SHORT).show2();
                        return;
                    }
                    cartItem.setQuantity(cartItem.getQuantity() + 1);
                    countText.setText(String.valueOf(cartItem.getQuantity()));
                }
                try {
                    itemList = ResponseParser.parseStats(prefs.getString3("pref_jsonbuy", "null"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSONArray jsonArray = new JSONArray();
                for (CartItem item : itemList) {
                    if (item.getProductId() == cartItem.getProductId() && item.getVariationId().equals(cartItem.getVariationId())) {
                        item.setQuantity(cartItem.getQuantity());
                    }
                    jsonArray.put(item.toJson());
                }
                cartListener.onCartChanged();
                prefs.putString2("pref_jsonbuy", jsonArray.toString());
            }

            @Override
            public void onMinusClicked(Product product, TextView countText, ProductAdapter2 adapter, int i) {
                // lowers the basket quantity, removing the item when it reaches zero
                List<CartItem> itemList = null;
                CartItem cartItem;
                try {
                    cartItem = ProductAdapter2.findBuyItem(product.getId(), context);
                } catch (JSONException e) {
                    e.printStackTrace();
                    cartItem = null;
                }
                if (cartItem != null) {
                    if (cartItem.getQuantity() == 1) {
                        Act_Main2.removeFromBasket(context, cartItem);
                        adapter.notifyItemChanged(i);
                        updateBuyCount();
                    } else {
                        cartItem.setQuantity(cartItem.getQuantity() - 1);
                        countText.setText(String.valueOf(cartItem.getQuantity()));
                        try {
                            itemList = ResponseParser.parseStats(prefs.getString3("pref_jsonbuy", "null"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        JSONArray jsonArray = new JSONArray();
                        for (CartItem item : itemList) {
                            if (item.getProductId() == cartItem.getProductId() && item.getVariationId().equals(cartItem.getVariationId())) {
                                item.setQuantity(cartItem.getQuantity());
                            }
                            jsonArray.put(item.toJson());
                        }
                        // As in onPlusClicked, the listener runs before the write to "pref_jsonbuy".
                        cartListener.onCartChanged();
                        prefs.putString2("pref_jsonbuy", jsonArray.toString());
                    }
                }
            }

            @Override
            public void onBasketClicked(Product product, ProductAdapter2 adapter, int i) {
                //clicked on buy
                List<CartItem> itemList = null;
                if (product.getType().trim().equals(Product.typeVariable)) {
                    showVariationSheet(product, adapter, i);
                } else {
                    int quantity;
                    if (product.getStockQuantity().trim().equals(null) || product.getStockQuantity().trim().equals("") || product.getStockQuantity().trim().equals("null")) {
                        quantity = 0;
                    } else {
                        quantity = Integer.parseInt(product.getStockQuantity());
                    }
                    if (!mergeFlags(product.isInStock(), product.isManagingStock())) {

                        ToastHelper.makeToast(context, context.getResources().getString(R.string.product_enoughexist), ToastHelper.LENGTH_SHORT).show2();
                    } else {
                        if (product.isPurchaseable()) {


                            try {
                                itemList = ResponseParser.parseStats(prefs.getString3("pref_jsonbuy", "null"));

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            CartItem cartItem = new CartItem(product.getId(), 0, Double.valueOf(product.getPrice()), "0", product.getTitle());
                            boolean itemFound = false;
                            for (CartItem item : itemList) {
                                if (item.getProductId() == product.getId()) {
                                    if (!product.isManagingStock() && product.isInStock()) {
                                        item.setQuantity(item.getQuantity() + 1);
                                        itemFound = true;
                                    } else if (product.isManagingStock() && product.isInStock()) {
                                        if (item.getQuantity() < quantity) {
                                            item.setQuantity(item.getQuantity() + 1);
                                            itemFound = true;
                                        } else {
                                            String message = context.getResources().getString(R.string.product_alert_count);
                                            message = message.replaceAll("#", String.valueOf(quantity));
                                            ToastHelper.makeToast(context, String.format("%s", message), ToastHelper.LENGTH_SHORT).show2();
                                            return;
                                        }
                                    }
                                }
                            }
                            if (!itemFound) {
                                if (!product.isManagingStock() && product.isInStock()) {
                                    itemList.add(new CartItem(cartItem.getProductId(), (cartItem.getQuantity() + 1), cartItem.getPrice(), cartItem.getVariationId(), product.getTitle()));
                                    ProductStore store = new ProductStore(context);
                                    store.open();
                                    // The product is saved locally when it is first added, so that
                                    // onPlusClicked can later read its stock back by id.
                                    store.saveProduct(product);
                                    store.close();
                                } else if (product.isManagingStock() && product.isInStock()) {
                                    if (quantity > 0) {
                                        itemList.add(new CartItem(cartItem.getProductId(), (cartItem.getQuantity() + 1), cartItem.getPrice(), cartItem.getVariationId(), product.getTitle()));
                                        ProductStore store = new ProductStore(context);
                                        store.open();
                                        store.saveProduct(product);
                                        store.close();
                                    } else {
                                        String message = context.getResources().getString(R.string.product_alert_count);
                                        message = message.replaceAll("#", String.valueOf(0));
                                        ToastHelper.makeToast(context, String.format("%s", message), ToastHelper.LENGTH_SHORT).show2();
                                        return;
                                    }
                                }
                            }
                            JSONArray jsonArray = new JSONArray();
                            for (CartItem item : itemList) {
                                jsonArray.put(item.toJson());
                            }
                            prefs.putString2("pref_jsonbuy", jsonArray.toString());
                            updateBuyCount();
                            adapter.notifyItemChanged(i);

                        } else {
                            String toastText;
                            toastText=context.getResources().getString(R.string.product_purchaseable);
                            ToastHelper.makeToast(context,toastText , ToastHelper.LENGTH_SHORT).show2();
                        }
                    }

                }
            }
        });
        adapters.add(productAdapter);
        listView.setAdapter(productAdapter);
        pgv.stop();
        containerLayout.addView(inflateRc);
    }

    /**
     * Horizontal blog post carousel. A blank section value fetches the 10 newest posts; any other
     * value fetches 10 posts of that category. The "more" button opens ActFilter with the category
     * id and title.
     */
    public void addPostSection(MainPage category) {
        View inflate = getLayoutInflater().inflate(R.layout.inflate_liner, null);
        Button btnmore = (Button) inflate.findViewById(R.id.inflate_liner_btnmore);
        btnmore.setText(context.getResources().getString(R.string.more));
        btnmore.setTypeface(typeface);
        btnmore.setBackgroundDrawable(DrawableUtils.createRoundedDrawable(2, 1, Color.parseColor("#" + prefs.getString3("COLOR_MOREBUTTON_BG", "f5363e")) - 10, Color.parseColor("#" + prefs.getString3("COLOR_MOREBUTTON_BG", "f5363e"))));
        btnmore.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_MOREBUTTON_TEXT", "ffffff")));

        TextView txtTitle = (TextView) inflate.findViewById(R.id.inflate_liner_txt);
        txtTitle.setText(String.valueOf(category.getTitle()));
        txtTitle.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_LIST_TITLE_TEXT", "000000")));
        txtTitle.setTypeface(typeface);
        txtTitle.setTextDirection(new LocaleHelper(context).getTextDirection());
        txtTitle.setLayoutDirection(new LocaleHelper(context).getLayoutDirection());

        ViewClickListener listener = new ViewClickListener(context, new ViewClickListener.OnViewClickListener() {
            @Override
            public void onViewClick(View v, MainPage category) {

                Intent intent = new Intent(context, ActFilter.class);
                intent.putExtra("cat_id", category.getValue());
                intent.putExtra("title", category.getTitle());
                startActivity(intent);

            }
        }, category);
        btnmore.setOnClickListener(listener);
        containerLayout.addView(inflate);
        View inflateRc = getLayoutInflater().inflate(R.layout.inflate_recyclerview, null);
        RecyclerView listView = (RecyclerView) inflateRc.findViewById(R.id.inflate_recyclerview_reclist);
        listView.setNestedScrollingEnabled(false);
        listView.addItemDecoration(new SpacingDecoration(2, 2, 2, 2));
        ProgressView pgv = (ProgressView) inflateRc.findViewById(R.id.inflate_recyclerview_pview);
        pgv.start();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        listView.setLayoutManager(linearLayoutManager);
        CompactPostAdapter postAdapter = new CompactPostAdapter(context, R.layout.cell_adp_main_post, new ArrayList<Post>());
        listView.setAdapter(postAdapter);
        String url;
        if (category.getValue().trim().equals("")) {
            url = RequestBuilder.getPostsUrl(context, 10, 0);
        } else {
            url = RequestBuilder.getPostsByCategoryUrl(context, 10, 0, category.value);
        }
        ApiRequest request = new ApiRequest(this, url, "GET");
        // The request carries the spinner, list and adapter as its tag, and the response handler
        // receives them back as its first argument.
        request.setTag(new ApiRequest.RequestViews(pgv, listView, postAdapter));
        request.responseListener = new ApiRequest.ResponseListener() {
            @Override
            public void onResponse(Object o, String s, int i) {
                // Any status but 200 shows a toast with the code first, for example "404" followed
                // by the network error text. On a failure callback nothing changes.
                if (i == 200) {
                    ApiRequest.RequestViews data = (ApiRequest.RequestViews) o;
                    data.progressView.stop();
                    List<Post> postList = new ArrayList<>();
                    try {
                        postList = ResponseParser.parsePosts(context, s);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    data.adapter = new CompactPostAdapter(context, R.layout.cell_adp_main_post, postList);
                    data.recyclerView.setAdapter(data.adapter);
                    // The touch listener gets the parsed list, so a tap opens ActViewPost with
                    // that post's id, comment count and raw JSON.
                    data.recyclerView.addOnItemTouchListener(new CategoryTouchListener(context, new CategoryTouchListener.OnCategoryClickListener() {
                        @Override
                        public void onItemClick(View childView, int position) {

                        }

                        @Override
                        public void onItemWithListClick(View cView, int position, List<Post> postList2) {

                            Intent intent = new Intent(context, ActViewPost.class);
                            intent.putExtra("id", postList2.get(position).getId());
                            intent.putExtra("parentList", "mainPost");
                            intent.putExtra("commentCount", postList2.get(position).getCommentCount());
                            intent.putExtra("ext_jsonpost", postList2.get(position).extras.toString());
                            startActivity(intent);
                        }
                    }, postList));
                } else {
                    ToastHelper.makeToast(context, String.format("%s %s", String.valueOf(i), context.getResources().getString(R.string.internet_error)), ToastHelper.LENGTH_SHORT).show2();
                }
            }

            @Override
            public void onFailure(Object o, Exception e, int i) {

            }
        };
        request.execute();

        containerLayout.addView(inflateRc);
    }

    /**
     * Grid version of addPostSection. It uses the second post cell layout and getLayoutColumns
     * columns, and stretches the list to fit. For example, 7 posts in 2 columns give 4 rows; with
     * a row height of 250 px the list becomes 4 × 4 + 250 × 4 = 1016 px.
     */
    public void addPostGridSection(MainPage category) {
        View inflate = getLayoutInflater().inflate(R.layout.inflate_liner, null);
        Button btnmore = (Button) inflate.findViewById(R.id.inflate_liner_btnmore);
        btnmore.setText(context.getResources().getString(R.string.more));
        btnmore.setTypeface(typeface);
        btnmore.setBackgroundDrawable(DrawableUtils.createRoundedDrawable(2, 1, Color.parseColor("#" + prefs.getString3("COLOR_MOREBUTTON_BG", "f5363e")) - 10, Color.parseColor("#" + prefs.getString3("COLOR_MOREBUTTON_BG", "f5363e"))));
        btnmore.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_MOREBUTTON_TEXT", "ffffff")));

        TextView txtTitle = (TextView) inflate.findViewById(R.id.inflate_liner_txt);
        txtTitle.setText(String.valueOf(category.getTitle()));
        txtTitle.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_LIST_TITLE_TEXT", "000000")));
        txtTitle.setTypeface(typeface);
        txtTitle.setTextDirection(new LocaleHelper(context).getTextDirection());
        txtTitle.setLayoutDirection(new LocaleHelper(context).getLayoutDirection());

        ViewClickListener listener = new ViewClickListener(context, new ViewClickListener.OnViewClickListener() {
            @Override
            public void onViewClick(View v, MainPage category) {

                Intent intent = new Intent(context, ActFilter.class);
                intent.putExtra("cat_id", category.getValue());
                intent.putExtra("title", category.getTitle());
                startActivity(intent);

            }
        }, category);
        btnmore.setOnClickListener(listener);
        containerLayout.addView(inflate);
        View inflateRc = getLayoutInflater().inflate(R.layout.inflate_recyclerview, null);
        RecyclerView listView = (RecyclerView) inflateRc.findViewById(R.id.inflate_recyclerview_reclist);
        listView.setNestedScrollingEnabled(false);
        listView.addItemDecoration(new SpacingDecoration(2, 2, 2, 2));
        listView.setFocusable(false);
        ProgressView pgv = (ProgressView) inflateRc.findViewById(R.id.inflate_recyclerview_pview);
        pgv.start();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, getLayoutColumns());
        listView.setLayoutManager(gridLayoutManager);
        CompactPostAdapter postAdapter = new CompactPostAdapter(context, R.layout.cell_adp_main_post2, new ArrayList<Post>());
        listView.setAdapter(postAdapter);
        String url;
        if (category.getValue().trim().equals("")) {
            url = RequestBuilder.getPostsUrl(context, 10, 0);
        } else {
            url = RequestBuilder.getPostsByCategoryUrl(context, 10, 0, category.value);
        }
        ApiRequest request = new ApiRequest(this, url, "GET");
        request.setTag(new ApiRequest.RequestViews(pgv, listView, postAdapter));
        request.responseListener = new ApiRequest.ResponseListener() {
            @Override
            public void onResponse(Object o, String s, int i) {
                if (i == 200) {
                    ApiRequest.RequestViews data = (ApiRequest.RequestViews) o;
                    data.progressView.stop();
                    List<Post> postList = new ArrayList<>();
                    try {
                        postList = ResponseParser.parsePosts(context, s);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    data.adapter = new CompactPostAdapter(context, R.layout.cell_adp_main_post2, postList);
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(context, getLayoutColumns());
                    data.recyclerView.setLayoutManager(gridLayoutManager);
                    // grows the list to fit all rows, with 4 pixels between rows
                    double val = Math.ceil(postList.size() / (float) getLayoutColumns());
                    data.recyclerView.getLayoutParams().height = (int) (4 * val + (data.recyclerView.getLayoutParams().height * val));
                    data.recyclerView.setAdapter(data.adapter);
                    data.recyclerView.addOnItemTouchListener(new CategoryTouchListener(context, new CategoryTouchListener.OnCategoryClickListener() {
                        @Override
                        public void onItemClick(View childView, int position) {

                        }

                        @Override
                        public void onItemWithListClick(View cView, int position, List<Post> postList2) {

                            Intent intent = new Intent(context, ActViewPost.class);
                            intent.putExtra("id", postList2.get(position).getId());
                            intent.putExtra("parentList", "mainPost");
                            intent.putExtra("commentCount", postList2.get(position).getCommentCount());
                            intent.putExtra("ext_jsonpost", postList2.get(position).extras.toString());
                            startActivity(intent);
                        }
                    }, postList));
                } else {
                    ToastHelper.makeToast(context, String.format("%s %s", String.valueOf(i), context.getResources().getString(R.string.internet_error)), ToastHelper.LENGTH_SHORT).show2();
                }
            }

            @Override
            public void onFailure(Object o, Exception e, int i) {

            }
        };
        request.execute();
        containerLayout.addView(inflateRc);
    }

    TextView                             titleText;
    TextView                             subtitleText;
    TextView                             labelText;
    PopupWindow                          secondPopupWindow;
    /**
     * Timer driving the slider. startAutoSlide cancels it before making a new one, so only one
     * runs at a time.
     */
    Timer autoSlideTimer;

    //share aplication
    void shareApp() {
        String path = getApplicationContext().getApplicationInfo().sourceDir;
        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.setType("*/*");
        intent.setPackage("com.android.bluetooth");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        startActivity(Intent.createChooser(intent, "Share app"));
    }

    /**
     * Slides the floating menu down by its own height. Both calls use the same property animator,
     * so the later duration of 200 ms replaces the 500 set first.
     */
    private void hideFab() {
        if (Build.VERSION.SDK_INT < 12) {
            return;
        }
        fabMenu.animate().setDuration(500);
        fabMenu.animate()
                .translationY(fabMenu.getHeight())
                .setInterpolator(new AccelerateInterpolator(1F))
                .setDuration(200);
    }

    /**
     * Slides the floating menu back to its resting position over 200 ms.
     */
    private void showFab() {
        if (Build.VERSION.SDK_INT < 12) {
            return;
        }
        fabMenu.animate()
                .translationY(0)
                .setInterpolator(new DecelerateInterpolator(1.0F))
                .setDuration(200);
    }

    /*sort for product*/
    private void showSearchDialog() {
        SortDialogFragment dialogFragment = new SortDialogFragment(new SortDialogFragment.SortListener() {
            @Override
            public void onSortSelected(String selectedOption) {
                orderQuery = selectedOption;
                pageNumber = 1;
                productItems.removeAll(productItems);
                basketAdapter.notifyDataSetChanged();
                progressView.start();
                loadNextPage();
            }

            @Override
            public void onCancel() {

            }
        },orderQuery);

        dialogFragment.show(getSupportFragmentManager(), null);

    }

    /////////////method for slide///////////////////////////////////////////////////////////////////////////////
    public void startAutoSlide(int period) {
        if (autoSlideTimer != null) {
            autoSlideTimer.cancel();
        }
        autoSlideTimer = new Timer();
        final long DELAY = 0;
        final long PERIOD = period * 1000;
        autoSlideTimer.schedule(new SliderTask(), DELAY, PERIOD);
    }
    /**
     * Both arguments are scaled by 1000 before use, and TimeUnit later reads the result as
     * milliseconds, so the inputs are in seconds. Each call creates its own timer, one per offer
     * section.
     */
    public void startCountdown(long totalMillis, Long currentMillis, View seprator1, View seprator2, TextView timHour, TextView timMin, TextView timSec) {
        Timer timer = new Timer();
        long delay = 0;
        long intervalPeriod = 1 * 1000;
        CountdownTask task = new CountdownTask(totalMillis * 1000, currentMillis * 1000, seprator1, seprator2, timer, timHour, timMin, timSec);
        timer.schedule(task, delay, intervalPeriod);
    }
    /**
     * Countdown tick state: the total and the elapsed time in milliseconds, the three digit views,
     * and the two views to remove at the end.
     */
    class CountdownTask extends TimerTask {
        Long totalMillis, tim1;
        TextView    txtMinutes,
                txtHours,
                txtSeconds;
        Timer timer;
        View seprator1, seprator2;

        public CountdownTask(Long totalmillisecond, Long time1, View seprator1, View seprator2, Timer tim, TextView timHour, TextView timMin, TextView timSec) {
            this.seprator1 = seprator1;
            this.seprator2 = seprator2;
            this.timer = tim;
            this.txtHours = timHour;
            this.txtMinutes = timMin;
            this.txtSeconds = timSec;
            this.totalMillis = totalmillisecond;
            this.tim1 = time1;
        }
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each tick shows total minus elapsed, then adds one second to elapsed. For
                    // example, a total of 3725 s with 0 elapsed first shows 1 hour, 2 minutes and
                    // 5 seconds. When the remainder reaches zero or less, the timer stops and both
                    // views leave the container; the digits of that final value are still written.
                    long timeRemaining = totalMillis - tim1;
                    tim1 += 1000;
                    if (timeRemaining <= 0) {
                        // Countdown finished: stop the timer and remove the views
                        timer.cancel();
                        containerLayout.removeView(seprator1);
                        containerLayout.removeView(seprator2);
                    }
                    // Hours are whole hours. Minutes and seconds are what remains after whole
                    // hours and whole minutes are taken out, so each stays between 0 and 59.
                    int hours  = (int) TimeUnit.MILLISECONDS.toHours(timeRemaining);int minutes = (int) (TimeUnit.MILLISECONDS.toMinutes(timeRemaining) -
                            TimeUnit.HOURS.toMinutes((TimeUnit.MILLISECONDS.toHours(timeRemaining))));int     seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(timeRemaining) -
                            TimeUnit.MINUTES.toSeconds((TimeUnit.MILLISECONDS.toMinutes(timeRemaining))));
                    txtHours.setText(String.valueOf(hours));
                    txtMinutes.setText(String.valueOf(minutes));
                    txtSeconds.setText(String.valueOf(seconds));
                }
            });
        }
    }


    /*remove the matching item (same product and variation) from the stored cart*/
    public static void removeFromBasket(Context c, CartItem cartItem) {
        AppPreferences _prefs = new AppPreferences(c);
        try {
            List <CartItem> cartItems = ResponseParser.parseStats(_prefs.getString3("pref_jsonbuy", "null"));
            for (CartItem _cartItem : cartItems) {
                if (_cartItem.getProductId() == cartItem.getProductId() && _cartItem.getVariationId().trim().equals(cartItem.getVariationId().trim())) {
                    cartItem = _cartItem;
                }
            }
            cartItems.remove(cartItem);
            JSONArray jsonArray = new JSONArray();
            for (CartItem cartItem2 : cartItems) {
                jsonArray.put(cartItem2.toJson());
            }
            _prefs.putString2("pref_jsonbuy", jsonArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks a variation's attribute list against the sheet's selections. Each option must equal
     * some adapter's selected slug (trimmed, case-insensitive) or be blank; a single option with
     * no match returns false. For example, options "Red" and "" with slugs "red" and "-2" pass,
     * since Red matches and the blank option matches anything. An empty list or a JSON error
     * returns true.
     */
    Boolean allOptionsValid(JSONArray options) {
        try {
            Boolean result = false;
            for (int i = 0; i < options.length(); i++) {
                for (VariationAdapter variationAdapter : variationAdapters) {
                    if (options.getJSONObject(i).getString("option").trim().toUpperCase().equals(variationAdapter.selectedSlug.trim().toUpperCase()) || (options.getJSONObject(i).getString("option").trim().equals(""))) {
                        result = true;
                    }
                }
                if (result) {
                } else {
                    return false;
                }
                result = false;

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    TextView locationLabel;

    /**
     * Both branches of the outer conditional give the same value, so the result is the first
     * argument: (true, false) gives true and (false, true) gives false.
     */
    public Boolean mergeFlags(Boolean product, Boolean productVariation) {
        return productVariation ? product ? true : false : product ? true : false;
    }

    /**
     * Opens the option sheet for a variable product. It clears the previous selection, parses the
     * variations into locationList, and adds one option grid per attribute marked for variations.
     * Each option tap stores its slug and looks for the first variation matching all selections,
     * then reports the result through locationCallback. The add button then runs the same stock
     * and purchasable checks as simple products, keyed by product and variation id.
     */
    private void showVariationSheet(Product product, ProductAdapter2 adp, int position) {
        selectedLocation = null;
        List<ProductAttribute> productAttributes = product.toJsonArray(product.attributes);
        try {
            locationList = ProductVariation.fromJsonArray(context, product.getVariations().toString(), product);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //bottom sheet
        final BottomSheetDialog sheetDialog = new BottomSheetDialog(this, com.rey.material.R.style.Material_App_BottomSheetDialog, Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_STATUSBAR_BG", "f53600")));

        View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_sheet, null);
        TextView txtShop = (TextView) view.findViewById(R.id.dialog_sheet_txtproduct);
        txtShop.setTypeface(typeface);
        txtShop.setText(product.getTitle());

        locationText = (TextView) view.findViewById(R.id.dialog_sheet_txt_price);
        locationText.setTypeface(typeface);

        locationLabel = (TextView) view.findViewById(R.id.dialog_sheet_img_addbuy);
        locationLabel.setTypeface(iconTypeface);
        btnAddBuy = (RelativeLayout) view.findViewById(R.id.dialog_sheet_addbuy);
        //spector
        RelativeLayout spector = (RelativeLayout) view.findViewById(R.id.dialog_sheet_spector_buy);
        spector.setBackgroundColor(Color.parseColor("#" + prefs.getString3("COLOR_ADDCARD_TEXT", "ffffff")));
        locationText.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_ADDCARD_TEXT", "ffffff")));
        btnAddBuy.setBackgroundColor(Color.parseColor("#" + prefs.getString3("COLOR_ADDCARD_BG", "1aac1a")));

        com.rey.material.util.ViewUtil.setBackground(view, new com.rey.material.drawable.ThemeDrawable(R.array.bg_window));

        final LinearLayout parentLayout = (LinearLayout) view.findViewById(R.id.dialog_sheet_ln);
        btnAddBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedLocation == null) {
                    ToastHelper.makeToast(context, context.getResources().getString(R.string.basket_no_select_atribute), ToastHelper.LENGTH_SHORT).show2();
                } else {
                    for (VariationAdapter variationAdapters : variationAdapters) {
                        // "-2" marks an attribute with no option chosen yet
                        if (variationAdapters.selectedSlug.equals("-2")) {
                            ToastHelper.makeToast(context, context.getResources().getString(R.string.basket_no_select_atribute), ToastHelper.LENGTH_SHORT).show2();
                            return;
                        }
                    }
                    //stock quantity of the chosen variation
                    int stockCount=0;
                    // A blank or "null" stock count reads as 0.
                    if ((selectedLocation.getStockQuantity().trim().equals(null)) || (selectedLocation.getStockQuantity().trim().equals("")) || (selectedLocation.getStockQuantity().trim().equals("null")))
                        stockCount = 0;
                    else
                        stockCount= Integer.parseInt(selectedLocation.getStockQuantity());

                    Boolean isInStock = selectedLocation.isInStock();
                    Boolean isManageStock = selectedLocation.isManagingStock();

                    //chek for stock_enogh
                    if (!mergeFlags(selectedLocation.isInStock(), selectedLocation.isManagingStock()))
                    {
                        ToastHelper.makeToast(context,
                                context.getResources().getString(R.string.product_enoughexist), ToastHelper.LENGTH_SHORT).show2();
                        return;
                    }

                    try {
                        List<CartItem> cartItems = ResponseParser.parseStats(prefs.getString3("pref_jsonbuy", "null"));
                        boolean update = false;
                        // Unlike simple products, the entry stores the variation's price and id,
                        // so each variation of one product gets its own cart entry.
                        CartItem cartItem = new CartItem(product.getId(), 0, Double.valueOf(selectedLocation.getPrice()), String.valueOf(selectedLocation.getId()), product.getTitle());
                        if (!selectedLocation.isPurchaseable()) {
                            ToastHelper.makeToast(context, context.getResources().getString(R.string.product_purchaseable), ToastHelper.LENGTH_SHORT).show2();
                            return;
                        }
                        //updatecart
                        for (CartItem _cartItem : cartItems) {
                            // An entry counts as the same item only when both product id and
                            // variation id match. For example, product 5 with variation 12 does
                            // not raise the entry of product 5 with variation 13.
                            if ((_cartItem.getProductId() == (product.getId())) && _cartItem.getVariationId().equals(String.valueOf( selectedLocation.getId()))) {
                                if (!isManageStock && isInStock) {
                                    _cartItem.setQuantity(_cartItem.getQuantity() + 1);
                                    update = true;
                                } else if (isManageStock && isInStock) {
                                    if (_cartItem.getQuantity() >= stockCount) {
                                        String strMessge = context.getResources().getString(R.string.product_alert_count);
                                        strMessge = strMessge.replaceAll("#", String.valueOf(stockCount));
                                        ToastHelper.makeToast(context, String.format("%s", strMessge), ToastHelper.LENGTH_SHORT).show2();
                                        return;
                                    } else {
                                        _cartItem.setQuantity(_cartItem.getQuantity() + 1);
                                        update = true;
                                    }
                                }
                            }
                        }
                        if (!update) {
                            // A new entry is added when stock is unmanaged and in stock, or
                            // managed with at least one unit. Anything else shows the
                            // not-enough-stock message and leaves the cart as it was.
                            if (((isManageStock && isInStock && (stockCount >= 1))) || (!isManageStock && isInStock)) {
                                cartItems.add(new CartItem(cartItem.getProductId(),
                                        cartItem.getQuantity() + 1,
                                        cartItem.getPrice(),
                                        String.valueOf( selectedLocation.getId()),
                                        product.getTitle()));
                                //keep the product in the local store
                                ProductStore db = new ProductStore(context);
                                db.open();
                                db.saveProduct(product);
                                db.close();


                            } else {
                                ToastHelper.makeToast(context, context.getResources().getString(R.string.product_enoughexist), ToastHelper.LENGTH_SHORT).show2();
                                return;
                            }
                        }
                        JSONArray jsonArray = new JSONArray();
                        for (CartItem cartItems2 : cartItems) {
                            jsonArray.put(cartItems2.toJson());
                        }
                        prefs.putString2("pref_jsonbuy", jsonArray.toString());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // After a successful add the sheet closes, the badge is refreshed and the
                    // tapped cell is redrawn. A JSON error skips the write but still closes the
                    // sheet.
                    sheetDialog.dismiss();
                    updateBuyCount();
                    adp.notifyItemChanged(position);
                }
            }
        });
        // The adapter list is replaced before the option grids are built, so allOptionsValid sees
        // only this sheet's attributes. The button starts disabled and is enabled once any
        // variation attribute is shown.
        variationAdapters = new ArrayList <>();
        btnAddBuy.setEnabled(false);
        for (ProductAttribute attrs : productAttributes) {
            // Only attributes whose variation flag is 1 get an option grid; the others take no
            // part in matching.
            if (attrs.getVariation() == 1) {
                btnAddBuy.setEnabled(true);
                View view1 = getLayoutInflater().inflate(R.layout.view_child_sheet, null);
                TextView txtPack = (TextView) view1.findViewById(R.id.view_child_sheet_txt);
                txtPack.setTypeface(typeface);
                txtPack.setText(attrs.getName());
                //add recyclerview

                RecyclerView.LayoutManager layoutManager2 = new GridLayoutManager(context, 2);
                RecyclerView reclist = (RecyclerView) view1.findViewById(R.id.view_child_sheet_reclist);
                reclist.setLayoutManager(layoutManager2);

                reclist.setNestedScrollingEnabled(false);
                //adp
                VariationAdapter itemAdapter = new VariationAdapter(context, R.layout.cell_adp_variation, attrs.getOptions());

                reclist.setAdapter(itemAdapter);
                //adp add
                variationAdapters.add(itemAdapter);
                //AddItemTouchListener
                reclist.addOnItemTouchListener(new StringListTouchListener(context, new StringListTouchListener.OnStringClickListener() {
                    @Override
                    public void onItemClick(View itemView, int itemPosition) {
                    }

                    @Override
                    public void onItemWithListClick(View view, int position, List <String> itemSelected, VariationAdapter variationAdapters) {
                        try {
                            // Each option entry is a JSON object, and its "slug" field becomes the
                            // adapter's selection.
                            JSONObject jsonObject = new JSONObject(itemSelected.get(position));
                            variationAdapters.selectedSlug = jsonObject.getString("slug");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        variationAdapters.notifyDataSetChanged();
                        Boolean isExist = false;
                        // The first variation whose attributes all fit the selections wins, and
                        // later matches are ignored.
                        for (ProductVariation productVariation : locationList) {
                            if (allOptionsValid(productVariation.getAttributes())) {
                                isExist = true;
                                locationCallback.onItemAction(productVariation);
                                break;
                            }
                        }
                        if (!isExist) {
                            locationCallback.onRefresh();
                        }
                    }
                }, attrs.getOptions(), itemAdapter));
                parentLayout.addView(view1);
            }
        }
        sheetDialog.contentView(view).show();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onDestroy() {
        //onkey clear cartitem when is enable timer shop
        FeatureFlags appConfig=new FeatureFlags(BaseApplication.moduleJsonString);
        // With the shopTime switch on, the cart is cleared when the activity is destroyed by
        // writing the text "null", the same value readers fall back to when no cart is stored.
        if (appConfig.getShopTime()==true){
            prefs.putString2("pref_jsonbuy", "null");
        }
        super.onDestroy();
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////////

    void handleMenuAction(MenuItem3 menuItem) {
        if (menuItem.getType() == 10) {
            if (!appConfig.getCustomCat())
                startActivity(new Intent(context, Act_Pcat.class));
            else
                startActivity(new Intent(context, Act_CustomCat.class)
                        .putExtra(Act_CustomCat.extraClassName, Act_Plist.class.getName()));
        } else if (menuItem.getType() == 3) {
            // The activity itself is passed as the context, so the started screen opens from this
            // activity.
            openUrl(this, menuItem.getValue());
        } else if (menuItem.getType() == 5) {
            // Opens the full product list with the entry's value as the sort option.
            startActivity(new Intent(context, Act_Plist.class)
                    .putExtra(Act_Plist.EXTRA_CAT, Act_Plist.ALL_PRODUCT_TYPE)
                    .putExtra(Act_Plist.EXTRA_SORT_BY, menuItem.getValue())
            );
        } else if (menuItem.getType() == 1) {
            Intent intent = new Intent(context, Act_Pview.class);
            // The entry's value is the product id. Call code 1 is passed to Act_Pview along with
            // it.
            intent.putExtra(Act_Pview.EXTRA_ID, String.valueOf(menuItem.getValue()));
            intent.putExtra(Act_Pview.EXTRA_CALL, 1);
            startActivity(intent);
        } else if (menuItem.getType() == 4) {
            startActivity(new Intent(context, Act_Orders.class));

        } else if (menuItem.getType() == 6) {
            startActivity(new Intent(context, Act_Basket.class));

        } else if (menuItem.getType() == 7) {
            startActivity(new Intent(context, Act_Psearch.class));

        } else if (menuItem.getType() == 8) {
            ////////////////////////////////////////////////////////////////////////////////////////
            shareApp();

        } else if (menuItem.getType() == 9) {
            startActivity(new Intent(context, Act_Pfav.class));

        } else if (menuItem.getType() == 2) {
            startActivity(new Intent(context, Act_Plist.class).putExtra(Act_Plist.EXTRA_CAT, menuItem.getValue()));

        }else if (menuItem.getType()==11){
            startActivity(new Intent(context, ActBlog.class).putExtra(ActBlog.EXTRA_TITLE_KEY,menuItem.getTitle()));

        }
        else if (menuItem.getType() == 12) {
            startActivity(new Intent(context, Act_LoginCustomer.class));

        } else if (menuItem.getType() == 13) {
            /////////////////////////////////////////////////////////////////////////
            FeatureFlags appConfig=new FeatureFlags(BaseApplication.moduleJsonString);
            if (appConfig.getProfRegister()==true){
                //new profecianol register
                startActivity(new Intent(context, Act_CoustomRegister.class));

            }else {
                //old register customer
                startActivity(new Intent(context, Act_RegisterCustomer.class));

            }

        } else if (menuItem.getType() == 14) {
             /////////////////////////////////////////////////////////////////////////
            if (prefs.getBoolean2("pref_islogin2", AppPreferences.FALSE_VALUE)) {
                FeatureFlags appConfig=new FeatureFlags(BaseApplication.moduleJsonString);
                if (appConfig.getProfRegister()==true){
                    //new profecianol register
                    startActivity(new Intent(context, Act_CoustomEdit.class));

                }else {
                    //old register customer
                    startActivity(new Intent(context, Act_EditCustomer.class));

                }

            } else {
                showLoginDialog();
            }
        }
        else if (menuItem.getType() == 15) {/////////handle check speical order
            // The dialog returns the id the user enters, which opens that order's detail screen.
            ForgetPasswordDialog forgetPasswordDialog=new ForgetPasswordDialog(this, new ForgetPasswordDialog.ForgetPasswordListener() {

                @Override
                public void onSubmit(String id, ForgetPasswordDialog dialog) {
                    Intent intent = new Intent(context, Act_Orderdetail.class);
                    intent.putExtra(Act_Orderdetail.EXTRA_ORDER, id);
                    startActivity(intent);
                }
            });
            forgetPasswordDialog.show();
        }
        else if (menuItem.getType() == 16) {
            // The entry's value is put into a "tel:" URI for the dialer. If no app can handle the
            // dial intent, a toast says the device does not support it.
            String phone=menuItem.getValue();
                String phoneNO = String.format("tel: %s", phone);
                Intent dial = new Intent(Intent.ACTION_DIAL);
                dial.setData(Uri.parse(phoneNO));
                if (dial.resolveActivity(getPackageManager()) != null) {
                    startActivity(dial);
                } else {
                    ToastHelper.makeToast(context, context.getResources().getString(R.string.unsuport_intent_dial_phone), ToastHelper.LENGTH_SHORT).show2();
                }

        } else if (menuItem.getType() == 18) {
            /////////////////////////////////////////////////////////////////////////
            FeatureFlags appConfig=new FeatureFlags(BaseApplication.moduleJsonString);
            // A disabled wallet only shows a notice, even to logged-in users; when enabled, the
            // wallet still needs a login.
            if (appConfig.getWallet()==false){
                //if disable wallet module
                ToastHelper.makeToast(context, context.getResources().getString(R.string.alert_dis_wallet_module),ToastHelper.LENGTH_SHORT).show2();
                return;
            }
            if (prefs.getBoolean2("pref_islogin2", AppPreferences.FALSE_VALUE)) {
                startActivity(new Intent(context, Act_Charg.class));
            } else {
                showLoginDialog();
            }
        } else if (menuItem.getType() == 19) {
            //////////////////module invit
            String value=menuItem.getValue();
            FeatureFlags appConfig=new FeatureFlags(BaseApplication.moduleJsonString);
            if ((appConfig.getUserInvite()==true)&&(prefs.getBoolean2("pref_islogin2", false))){
                InviteService.ScoreInfo wysInfo=new InviteService.ScoreInfo();
                wysInfo=wysInfo.parse(prefs.getString3("pref_info_inviter", ""));
                value=menuItem.getValue().replace("[my_invitecode]",wysInfo.inviteCode);
            }else{
                value=menuItem.getValue().replace("[my_invitecode]","");
            }

            ShareHelper.share(this,"",value);
        }
    }
}
