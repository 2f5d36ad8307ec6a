/*
 * Runs the store's home screen. It reads theme colors, feature flags and a JSON settings string
 * from AppPreferences. From these it fills a vertical container with a slider and with banner,
 * product and blog sections, in the order the settings list them; when no section is configured it
 * shows a paged, sortable grid of all products instead. On each onResume it rebuilds two drawers,
 * two account popups and a floating action menu from the menu sections of the same settings, and
 * sends drawer and floating-button taps through handleMenuItem while banner taps go through the
 * static handleBannerClick. Timers drive the slider autoplay and each countdown section, and every
 * tick is posted back to the UI thread before it touches a view. onCreate must call initViews
 * before setupListeners and the theme code, because those look up and color the fields that
 * initViews assigns.
 */
package com.mivanix.WCommerce;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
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
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.mivanix.Api.BaseApplication;
import com.mivanix.Api.ProductListTask;
import com.mivanix.SubDomain.SubDomain;
import com.mivanix.adapter.FragmentListPagerAdapter;
import com.mivanix.adapter.MenuAdapter;
import com.mivanix.adapter.ProductAdapter;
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
import com.mivanix.listener.ObjectListTouchListener;
import com.mivanix.listener.RecyclerTouchListener;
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
import com.valreria.setting.model.ProductCell;
import com.valreria.setting.model.ProductStore;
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

import org.json.JSONException;

public class Act_Main extends AppCompatActivity {

    @SuppressWarnings("FieldCanBeLocal")
    public static String TAG = "Act_Main";

    /**
     * The left drawer panel itself. It is passed to DrawerLayout's lock, open, close and
     * isDrawerOpen calls as the drawer's identity, so it must be the drawer child of drawerLayout
     * and not a view nested inside it.
     */
    LinearLayout leftMenuLayout;
    LinearLayout leftMenuButton;
    MaterialMenuView leftMenuIcon;
    RecyclerView leftMenuList;
    /**
     * Kept in a field so setupLeftMenu can remove the previous listener before it adds a new one.
     * Without the removal, each onResume would stack one more listener, and a single tap would run
     * handleMenuItem once per stacked listener.
     */
    RecyclerView.OnItemTouchListener leftMenuTouchListener;
    TextView leftLoginText;

    CircleImageView authorImage;
    RelativeLayout leftLoginLayout;
    RelativeLayout leftBar;

    TextView rightLoginIcon;

    TextView rightPointArrow;
    LinearLayout rightMenuLayout;
    LinearLayout rightMenuButton;
    MaterialMenuView rightMenuIcon;
    RecyclerView rightMenuList;
    /**
     * Plays the same role for the right drawer list as leftMenuTouchListener does for the left
     * one; setupRightMenu removes the stored instance before it installs a replacement.
     */
    RecyclerView.OnItemTouchListener rightMenuTouchListener;
    TextView rightLoginText;
    RelativeLayout rightLoginLayout;
    RelativeLayout rightBar;

    /**
     * Slider cells parsed in setupSlider. SliderTask compares sliderPosition against this list's
     * size on every tick, so the list has to be assigned before startSlider schedules the timer.
     */
    List<ProductCell> sliderItems;
    Context context;
    /**
     * Created only in loadProductList, which runs when the settings define no home sections.
     * loadProducts and openSortDialog use it, and the sort button that opens the dialog is hidden
     * whenever home sections exist.
     */
    ProductAdapter productAdapter;
    Typeface textFont, iconFont, boldFont;
    /**
     * Built from the localized context in onCreate. Nearly every color, flag and login value in
     * this class comes from it, as a hex string without '#' or as a boolean, each with an inline
     * fallback.
     */
    AppPreferences prefs;
    /**
     * Parsed once in onCreate from the json_module preference. Several click handlers instead
     * build a fresh FeatureFlags from BaseApplication.moduleJsonString at the moment of the tap,
     * so the two sources are read at different times.
     */
    FeatureFlags moduleConfig;
    AppSettings settingsJson;
    /**
     * Created in initViews and not added to any layout in this class. confirmLogout uses it only
     * to load the logout URL.
     */
    AdvancedWebView webView;
    /**
     * Supplies the localized context and the text and layout directions that the headers, the
     * snackbar and the decor view use.
     */
    LocaleHelper directionHelper;
    /**
     * Assigned by createRightPopup from the right popup's views, while the right* pair below is
     * assigned by createLeftPopup. onResume always writes both pairs with the same text, so both
     * popups show identical score and inviter lines.
     */
    TextView leftScoreText, leftInviterText;
    RelativeLayout leftScoreLayout, leftInviterLayout;

    TextView rightScoreText, rightInviterText;
    RelativeLayout rightScoreLayout, rightInviterLayout;

    /**
     * Holds at most one live autoplay timer, because startSlider cancels the stored timer before
     * it creates and stores a new one.
     */
    Timer sliderTimer;
    private FloatingActionMenu fabMenu;

    TextView barTitle, categoryButtonText, categoryButtonIcon, buyIcon;
    TextView searchIcon, sortIcon;
    LinearLayout searchLayout, sortLayout;
    RelativeLayout buyLayout, topBar;
    NestedScrollView scrollView;
    RelativeLayout categoryButton;
    LinearLayout mainContainer;
    /**
     * Spinner of the all-products list. It is started when the list is built and again on each
     * sort change, and it is stopped when a page or an error arrives.
     */
    ProgressView progressView;
    ViewPager sliderPager;
    RelativeLayout sliderContainer;
    CirclePageIndicator sliderIndicator;
    /**
     * Both popups are created in onResume and rebuilt on each later resume. Click handlers that
     * dismiss them rely on onResume having run at least once before the user can tap.
     */
    PopupWindow rightPopup;
    PopupWindow leftPopup;
    RecyclerView productList;
    DrawerLayout drawerLayout;
    CircularTextView cartCountView;
    TextView leftLoginIcon;

    TextView leftPointArrow;
    /**
     * Next page that the all-products request asks for, starting at 1. loadProducts increments it
     * after every successful response, even an empty one, and openSortDialog resets it to 1.
     */
    public int pageNumber = 1;
    /**
     * Query fragment sent with the all-products URL. The default asks for date order, descending,
     * and SortDialogFragment replaces it with the sort string the user picks.
     */
    public String orderBy = "orderby=date&order=DESC";
    /**
     * Created while the activity object is constructed on the main thread, so runnables posted
     * through it, such as the delayed FAB reveal in setupFab, run on the main thread.
     */
    private Handler handler = new Handler();
    List<MenuItem3> leftMenuItems = new ArrayList<>();
    List<MenuItem3> rightMenuItems = new ArrayList<>();
    /**
     * Backing list shared by reference with productAdapter and the list's touch listener.
     * loadProducts appends each page to it, and openSortDialog empties it in place so that both
     * holders keep seeing the same list object.
     */
    List<Product> products = new ArrayList<>();
    /**
     * Gate for infinite scrolling. It starts true so that no scroll-triggered load can fire before
     * the first page returns. It is cleared after a non-empty page or an error, but an empty page
     * leaves it true, which stops any further paging.
     */
    private boolean isLoading = true;
    // Type=1> Image Banner
    // Type=2> List Product Category(Horizontal)
    // Type=3> List Product Category(Grid)
    List<MainPage> homeSections = new ArrayList<>();
    /**
     * Deadline, in epoch milliseconds, before which a second back press leaves the screen. The
     * starting value of 0 makes the first press always show the exit toast.
     */
    public long lastBackPressTime = 0L;
    /**
     * Built in loadProductList before that method's first loadProducts call, which shows it. It is
     * indefinite, so only loadProducts' success and error callbacks hide it.
     */
    private Snackbar loadingSnackbar;

    /**
     * Order matters in onCreate. The layout must be set before any findViewById call; the flags
     * and settings must be parsed before initViews reads NAVIGATION_BUTTON; and setupListeners
     * must run before loadHomeSections, so that loadProductList's scroll listener replaces the
     * general one rather than being replaced by it.
     */
    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait. The slider height, banner heights and grid column count
        // are all computed once from the screen width and would not be recomputed after a
        // rotation.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        this.directionHelper = new LocaleHelper(this);
        // From here on, resource strings, adapters, preferences and new views use this localized
        // context instead of the activity, so text follows the locale that LocaleHelper chose.
        this.context = this.directionHelper.createLocalizedContext();
        this.prefs = new AppPreferences(this.context);

        // setStatusBarColor exists from Lollipop on, and it only takes effect when
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set on the window, which is why the flag is added
        // first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#" + this.prefs.getString3("COLOR_GENERAL_STATUSBAR_BG", "f53600")));
        }

        this.setContentView(R.layout.act_main);
        // Both JSON strings are parsed before initViews runs, because initViews reads
        // NAVIGATION_BUTTON from settingsJson. An empty stored string is handed straight to the
        // parsers.
        this.moduleConfig = new FeatureFlags(this.prefs.getString3("json_module", ""));
        this.settingsJson = new AppSettings(this.prefs.getString3("pref_jsonsetting", ""));
        // Applies the locale's layout direction to the whole window, so drawers and rows mirror
        // for right-to-left locales.
        this.getWindow().getDecorView().setLayoutDirection(this.directionHelper.getLayoutDirection());

        // initViews assigns every view field and the fonts, so setupListeners, applyThemeColors
        // and the section builders can only run after it.
        initViews();
        setupListeners();
        applyThemeColors();

        // A JSONException is only printed. Sections added before the failing one stay on screen,
        // and the rest of onCreate continues.
        try {
            loadHomeSections();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // setupSlider catches its own exceptions and hides the slider, so this catch guards only
        // what its throws clause declares.
        try {
            setupSlider();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Delayed by 100 ms so layout has placed the slider before the scroll. Before the first
        // layout pass getTop returns 0, and the scroll would have no effect.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Act_Main.this.scrollView.scrollTo(0, Act_Main.this.sliderPager.getTop());
            }
        }, 100L);
    }

    /**
     * Colors the top bar, the main background, the cart badge and the category button from stored
     * hex strings, prefixing each with '#'. A stored value that is not valid hex makes
     * Color.parseColor throw IllegalArgumentException.
     */
    private void applyThemeColors() {
        this.topBar.setBackgroundColor(Color.parseColor("#" + this.prefs.getString3("COLOR_GENERAL_ACTIONBAR_BG", "f5363e")));
        ((RelativeLayout) this.findViewById(R.id.main_content)).setBackgroundColor(Color.parseColor("#" + this.prefs.getString3("COLOR_GENERAL_MAIN_BG", "eeeeee")));

        // The badge uses the bar background color for both its text and its stroke, and
        // applyThemeColors later fills it with the bar text color, so the badge reads as inverted
        // bar colors.
        this.cartCountView.setTextColor(Color.parseColor("#" + this.prefs.getString3("COLOR_GENERAL_ACTIONBAR_BG", "f5363e")));
        this.cartCountView.setStrokeColor("#" + this.prefs.getString3("COLOR_GENERAL_ACTIONBAR_BG", "f5363e"));

        // The first color is the parsed ARGB int minus 10. That lowers the packed value by 10,
        // which changes its lowest byte, and it is passed alongside the unchanged color to build
        // the rounded two-color drawable.
        this.categoryButton.setBackgroundDrawable(DrawableUtils.createRoundedDrawable(2, 1,
                Color.parseColor("#" + this.prefs.getString3("COLOR_CATLISTBUTTON_BG", "1aac1a")) - 10,
                Color.parseColor("#" + this.prefs.getString3("COLOR_CATLISTBUTTON_BG", "1aac1a"))));

        this.categoryButtonText.setTextColor(Color.parseColor("#" + this.prefs.getString3("COLOR_CATLISTBUTTON_TEXT", "ffffff")));
        // Only the exact string "0" hides the category button. A missing key falls back to "1", so
        // the button is shown by default.
        if (this.prefs.getString3("SHOW_BTN_CATLST", "1").equals("0")) {
            this.categoryButton.setVisibility(View.GONE);
        } else {
            this.categoryButton.setVisibility(View.VISIBLE);
        }

        this.barTitle.setTextColor(Color.parseColor("#" + this.prefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        this.buyIcon.setTextColor(Color.parseColor("#" + this.prefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        this.searchIcon.setTextColor(Color.parseColor("#" + this.prefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        this.cartCountView.setSolidColor("#" + this.prefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff"));
        this.sortIcon.setTextColor(Color.parseColor("#" + this.prefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
    }

    /**
     * Rebuilds both drawers and the floating menu from the menu sections in pref_jsonsetting. Both
     * drawers are first locked closed (mode 1, LOCK_MODE_LOCKED_CLOSED), so a side with no section
     * cannot be swiped open; setupRightMenu and setupLeftMenu unlock (mode 0) only a side whose
     * section has items.
     */
    private void loadModules() {
        this.drawerLayout.setDrawerLockMode(1, this.leftMenuLayout);
        this.drawerLayout.setDrawerLockMode(1, this.rightMenuLayout);

        List<MenuSection> sections = MenuSection.parseSections(this.prefs.getString3("pref_jsonsetting", ""));
        // Position 1 fills the right drawer, 2 the left drawer, and 3 or 4 the floating menu;
        // other positions are skipped. If two sections share a target, the later one wins, because
        // each setup call replaces that target's list and adapter.
        for (MenuSection section : sections) {
            if (section.getPosition() == 1) {
                setupRightMenu(section);
            } else if (section.getPosition() == 2) {
                setupLeftMenu(section);
            } else if (section.getPosition() == 3 || section.getPosition() == 4) {
                addFloatingButtons(section);
            }
        }
    }

    /**
     * Installs one section's items in the right drawer. With at least one item the drawer is
     * unlocked and its toolbar button shown; with none it is locked closed and the button hidden,
     * so the user cannot open an empty drawer.
     */
    private void setupRightMenu(MenuSection section) {
        this.rightMenuItems = section.getMenuItems(this.context);
        if (this.rightMenuItems.size() > 0) {
            this.drawerLayout.setDrawerLockMode(0, this.rightMenuLayout);
            this.rightMenuButton.setVisibility(View.VISIBLE);
        } else {
            this.drawerLayout.setDrawerLockMode(1, this.rightMenuLayout);
            this.rightMenuButton.setVisibility(View.GONE);
        }

        // A new adapter is built on each call, so the adapter and rightMenuItems always refer to
        // the same list. That keeps the tap positions reported by the touch listener valid indexes
        // into rightMenuItems.
        MenuAdapter adapter = new MenuAdapter(this.context, R.layout.cell_item_menu_right, this.rightMenuItems);
        this.rightMenuList.setAdapter(adapter);
        this.rightMenuList.removeOnItemTouchListener(this.rightMenuTouchListener);
        // The new listener is stored in the field within the same expression that registers it, so
        // the next call removes exactly this instance.
        this.rightMenuList.addOnItemTouchListener(this.rightMenuTouchListener = new RecyclerTouchListener(this.context, new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (Act_Main.this.rightPopup.isShowing()) {
                    Act_Main.this.rightPopup.dismiss();
                }
                // Reads rightMenuItems when the tap happens, so the item comes from the list that
                // the current adapter was built from.
                Act_Main.this.handleMenuItem(Act_Main.this.rightMenuItems.get(position));
                Act_Main.this.drawerLayout.closeDrawer(Act_Main.this.rightMenuLayout);
            }
        }));
    }

    /**
     * Mirror of setupRightMenu for the left drawer: same lock and visibility rule, left cell
     * layout, and the same remove-then-add handling of the stored touch listener.
     */
    private void setupLeftMenu(MenuSection section) {
        this.leftMenuItems = section.getMenuItems(this.context);
        if (this.leftMenuItems.size() > 0) {
            this.leftMenuButton.setVisibility(View.VISIBLE);
            this.drawerLayout.setDrawerLockMode(0, this.leftMenuLayout);
        } else {
            this.leftMenuButton.setVisibility(View.GONE);
            this.drawerLayout.setDrawerLockMode(1, this.leftMenuLayout);
        }

        MenuAdapter adapter = new MenuAdapter(this.context, R.layout.cell_item_menu_left, this.leftMenuItems);
        this.leftMenuList.setAdapter(adapter);
        this.leftMenuList.removeOnItemTouchListener(this.leftMenuTouchListener);
        // As on the right side, the listener is stored as it is added, so each later call can
        // remove it and taps never fire twice.
        this.leftMenuList.addOnItemTouchListener(this.leftMenuTouchListener = new RecyclerTouchListener(this.context, new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (Act_Main.this.rightPopup.isShowing()) {
                    Act_Main.this.rightPopup.dismiss();
                }
                Act_Main.this.handleMenuItem(Act_Main.this.leftMenuItems.get(position));
                Act_Main.this.drawerLayout.closeDrawer(Act_Main.this.leftMenuLayout);
            }
        }));
    }

    /**
     * Replaces every floating menu button with the items of one section at position 3 or 4. The
     * menu is anchored bottom-left or bottom-right, and each item becomes a FloatingActionButton
     * that shows its icon and label and runs handleMenuItem when tapped.
     */
    private void addFloatingButtons(MenuSection section) {
        // -1 is MATCH_PARENT for both width and height, so the gravity set below positions the
        // menu inside a full-size frame.
        FrameLayout.LayoutParams Fab = new FrameLayout.LayoutParams(-1, -1);
        // Clearing first makes repeated onResume calls replace the buttons instead of appending
        // duplicates.
        this.fabMenu.removeAllMenuButtons();

        this.fabItems = section.getMenuItems(this.context);
        // The menu is made visible when the section has items. With zero items nothing here
        // changes its visibility, and the cleared menu keeps whatever visibility it already had.
        if (this.fabItems.size() > 0) {
            this.fabMenu.setVisibility(View.VISIBLE);
        }

        if (section.getPosition() == 4) {
            // Position 4 anchors the menu bottom-left with labels on the other side.
            Fab.gravity = Gravity.BOTTOM | Gravity.LEFT;
            this.fabMenu.setLayoutParams(Fab);
            this.fabMenu.setLabelPosition(1);
            this.fabMenu.setOpenDirection(0);
        } else if (section.getPosition() == 3) {
            // Position 3 anchors the menu bottom-right.
            Fab.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            this.fabMenu.setLayoutParams(Fab);
            this.fabMenu.setLabelPosition(0);
            this.fabMenu.setOpenDirection(0);
        }

        for (int i = 0; i < this.fabItems.size(); i++) {
            FloatingActionButton item = new FloatingActionButton(this.context);
            item.setVisibility(View.VISIBLE);
            try {
                // Picasso scales the icon to a width of 24 dp converted to pixels, and the height
                // of 0 tells it to keep the image's aspect ratio.
                Picasso.with(this.context)
                        .load(Product.encodeUrl(this.fabItems.get(i).getIcon()))
                        .resize((int) MenuSection.dpToPx(this.context, 24.0F), 0).into(item);
            } catch (Exception e) {
                // Only exceptions thrown while the request is being built land here, for example
                // from Product.encodeUrl. The button then stays in the menu but is invisible, so
                // it keeps its slot.
                item.setVisibility(View.INVISIBLE);
            }
            // Background, pressed and normal colors all use the same COLOR_MENU_FLOT_BG value, so
            // a pressed button looks the same as an idle one.
            item.setBackgroundColor(Color.parseColor("#" + this.prefs.getString3("COLOR_MENU_FLOT_BG", "f5363e")));
            item.setColorPressed(Color.parseColor("#" + this.prefs.getString3("COLOR_MENU_FLOT_BG", "f5363e")));
            item.setColorNormal(Color.parseColor("#" + this.prefs.getString3("COLOR_MENU_FLOT_BG", "f5363e")));
            item.setLabelText(this.fabItems.get(i).getTitle());
            item.setShowShadow(true);
            this.fabMenu.setButtonSpacing(10);
            this.fabMenu.addMenuButton(item);
            // The tag carries the menu item, so the click listener reads it back from the tapped
            // view and needs neither the loop index nor a reference to fabItems.
            item.setTag(this.fabItems.get(i));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MenuItem3 val = (MenuItem3) v.getTag();
                    Act_Main.this.handleMenuItem(val);
                    // Closes the menu with animation after the action has been dispatched, so the
                    // expanded buttons do not stay open behind the new screen.
                    Act_Main.this.fabMenu.close(true);
                }
            });
        }
        // Called after the loop, so the font helper sees every button that was just added.
        FontHelper.applyAppFont(this.context, this.fabMenu);
    }

    /**
     * Parses the home sections and appends one view block per section to mainContainer, in list
     * order. When the list is empty, the paged all-products grid is built instead and the sort
     * button stays visible; otherwise the sort button is hidden, because the product adapter and
     * spinner it needs exist only in the all-products mode.
     */
    private void loadHomeSections() throws JSONException {
        this.homeSections = MainPage.parseMainPages(this.context, this.prefs.getString3("pref_jsonsetting", ""));
        if (this.homeSections.size() == 0) {
            loadProductList();
        } else {
            this.sortLayout.setVisibility(View.GONE);
        }
        for (MainPage section : this.homeSections) {
            // Section types are compared as trimmed strings, so " 2" and "2" match. A type outside
            // 1 to 11 adds nothing, and the order of this if-chain does not affect the order of
            // the sections on screen.
            if (section.getType().trim().equals(String.valueOf(1))) {
                addImageBanner(section);
            } else if (section.getType().trim().equals(String.valueOf(2))) {
                addHorizontalProductSection(section);
            } else if (section.getType().trim().equals(String.valueOf(3))) {
                addGridProductSection(section);
            } else if (section.getType().trim().equals(String.valueOf(4))) {
                // Types 4, 6, 7 and 8 parse a list of banner entries from the section value. The
                // four-, three- and two-banner builders read fixed indexes, so the parsed list
                // must hold at least four, three or two entries, or get throws
                // IndexOutOfBoundsException.
                addFourBanners(ResponseParser.parseBanners(this.context, section.getValue()));
            } else if (section.getType().trim().equals(String.valueOf(7))) {
                addThreeBannersLtr(ResponseParser.parseBanners(this.context, section.getValue()));
            } else if (section.getType().trim().equals(String.valueOf(6))) {
                addThreeBannersRtl(ResponseParser.parseBanners(this.context, section.getValue()));
            } else if (section.getType().trim().equals(String.valueOf(8))) {
                addTwoBanners(ResponseParser.parseSecondaryBanners(this.context, section.getValue()));
            } else if (section.getType().trim().equals(String.valueOf(5))) {
                // Type 5 combines a countdown header with products embedded in the section value;
                // see addCountdownSection for the time fields it needs.
                addCountdownSection(section);
            } else if (section.getType().trim().equals(String.valueOf(9))) {
                addSimpleProductSection(section);
            } else if (section.getType().trim().equals(String.valueOf(11))) {
                addBlogListSection(section);
            } else if (section.getType().trim().equals(String.valueOf(10))) {
                addBlogGridSection(section);
            }
        }
    }

    /**
     * Wires the slider page listener, the scroll listener that shows and hides the FAB, the
     * category button, the drawer callbacks and the three top-bar buttons. It must run after
     * initViews, because every target here is a field assigned there.
     */
    private void setupListeners() {
        // pageChangeListener is initialized where it is declared, and field initializers run when
        // the activity is constructed, before onCreate, so it is not null here.
        this.sliderPager.addOnPageChangeListener(this.pageChangeListener);
        this.scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Scrolling down at any position below the top hides the FAB, and scrolling up
                // shows it again. An event with equal old and new positions changes nothing.
                if (scrollY > oldScrollY && scrollY > 0 && Build.VERSION.SDK_INT >= 12) {
                    Act_Main.this.hideFab();
                }
                if (scrollY < oldScrollY && Build.VERSION.SDK_INT >= 12) {
                    Act_Main.this.showFab();
                }
            }
        });

        this.categoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the custom-category module is enabled, the custom category screen is opened
                // and told to route category picks to Act_Plist by its class name; otherwise the
                // built-in category screen is used.
                if (!Act_Main.this.moduleConfig.getCustomCat()) {
                    Act_Main.this.startActivity(new Intent(Act_Main.this.context, Act_Pcat.class));
                } else {
                    Act_Main.this.startActivity(new Intent(Act_Main.this.context, Act_CustomCat.class).putExtra(Act_CustomCat.extraClassName, Act_Plist.class.getName()));
                }
            }
        });

        // Any touch on the drawer layout dismisses both account popups. The listener returns false
        // so the touch still reaches the drawer and its children. The catch swallows any exception
        // thrown while dismissing.
        this.drawerLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    Act_Main.this.rightPopup.dismiss();
                    Act_Main.this.leftPopup.dismiss();
                } catch (Exception e) {
                }
                return false;
            }
        });

        this.drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            // The opened view is compared with rightMenuLayout to decide which toolbar icon to
            // animate, and isDrawerOpen then decides between X and burger for that side.
            public void onDrawerOpened(View view) {
                if (view == Act_Main.this.rightMenuLayout) {
                    if (Act_Main.this.drawerLayout.isDrawerOpen(Act_Main.this.rightMenuLayout)) {
                        Act_Main.this.rightMenuIcon.animateIconState(MaterialMenuDrawable.IconState.X);
                    } else {
                        Act_Main.this.rightMenuIcon.animateIconState(MaterialMenuDrawable.IconState.BURGER);
                    }
                } else if (Act_Main.this.drawerLayout.isDrawerOpen(Act_Main.this.leftMenuLayout)) {
                    Act_Main.this.leftMenuIcon.animateIconState(MaterialMenuDrawable.IconState.X);
                } else {
                    Act_Main.this.leftMenuIcon.animateIconState(MaterialMenuDrawable.IconState.BURGER);
                }
            }

            // Closing either drawer dismisses both popups, because the popups drop down from the
            // login rows inside the drawers and would otherwise float over the content.
            public void onDrawerClosed(View view) {
                Act_Main.this.leftPopup.dismiss();
                Act_Main.this.rightPopup.dismiss();
                if (view == Act_Main.this.rightMenuLayout) {
                    Act_Main.this.rightMenuIcon.animateIconState(MaterialMenuDrawable.IconState.BURGER);
                } else {
                    Act_Main.this.leftMenuIcon.animateIconState(MaterialMenuDrawable.IconState.BURGER);
                }
            }

            public void onDrawerStateChanged(int newState) {
            }
        });

        // The sort button is visible only in all-products mode, which is the only mode in which
        // openSortDialog finds productAdapter and progressView assigned.
        this.sortLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Act_Main.this.openSortDialog();
            }
        });
        this.buyLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Act_Main.this.startActivity(new Intent(Act_Main.this.context, Act_Basket.class));
            }
        });
        this.searchLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Act_Main.this.startActivity(new Intent(Act_Main.this.context, Act_Psearch.class));
            }
        });
    }

    /**
     * Builds the account popup shown under the right drawer's login row from dlg_menu_logout. It
     * is 240 dp wide with wrapped height and offers logout, profile edit and password change, plus
     * score and inviter rows that onResume fills or hides. Its score and inviter views are stored
     * in the left* fields.
     */
    @SuppressWarnings("SameParameterValue")
    private void createRightPopup(View anchorView) {
        View popUpView2 = ((LayoutInflater) this.getSystemService("layout_inflater")).inflate(R.layout.dlg_menu_logout, null);
        this.rightPopup = new PopupWindow(popUpView2, (int) MenuSection.dpToPx(this.context, 240.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        this.rightPopup.setTouchable(true);
        this.rightPopup.setOutsideTouchable(true);
        // The popup uses fab_roll_from_right as its animation style.
        this.rightPopup.setAnimationStyle(R.anim.fab_roll_from_right);

        RelativeLayout logoutButton = (RelativeLayout) popUpView2.findViewById(R.id.dlg_menu_logout_rl_logout);
        RelativeLayout editUserButton = (RelativeLayout) popUpView2.findViewById(R.id.dlg_menu_logout_rl_edituser);
        RelativeLayout changePasswordButton = (RelativeLayout) popUpView2.findViewById(R.id.dlg_menu_logout_rl_chengepass);
        this.leftScoreLayout = (RelativeLayout) popUpView2.findViewById(R.id.dlg_menu_logout_rl_score);
        this.leftInviterLayout = (RelativeLayout) popUpView2.findViewById(R.id.dlg_menu_logout_rl_inviter);

        // Accounts signed in through Google have no local password here, so the change-password
        // row is removed for them.
        if (this.prefs.getBoolean2("pref_is_logingoogle", Boolean.valueOf(false))) {
            changePasswordButton.setVisibility(View.GONE);
        }

        TextView logoutText = (TextView) popUpView2.findViewById(R.id.dlg_menu_logout_txt_logout);
        logoutText.setTypeface(this.textFont);
        logoutText.setText(this.context.getResources().getString(R.string.popup_txt_logout));
        ((TextView) popUpView2.findViewById(R.id.dlg_menu_logout_img_logout)).setTypeface(this.iconFont);

        TextView changePassText = (TextView) popUpView2.findViewById(R.id.dlg_menu_logout_txt_chengepass);
        changePassText.setTypeface(this.textFont);
        changePassText.setText(this.context.getResources().getString(R.string.popup_txt_changepass));
        ((TextView) popUpView2.findViewById(R.id.dlg_menu_logout_img_chengepass)).setTypeface(this.iconFont);

        TextView editUserText = (TextView) popUpView2.findViewById(R.id.dlg_menu_logout_txt_edituser);
        editUserText.setTypeface(this.textFont);
        editUserText.setText(this.context.getResources().getString(R.string.popup_txt_editpfile));
        ((TextView) popUpView2.findViewById(R.id.dlg_menu_logout_img_edituser)).setTypeface(this.iconFont);

        this.leftScoreText = (TextView) popUpView2.findViewById(R.id.dlg_menu_logout_txt_score);
        this.leftScoreText.setTypeface(this.textFont);
        ((TextView) popUpView2.findViewById(R.id.dlg_menu_logout_img_score)).setTypeface(this.iconFont);

        this.leftInviterText = (TextView) popUpView2.findViewById(R.id.dlg_menu_logout_txt_inviter);
        this.leftInviterText.setTypeface(this.textFont);
        ((TextView) popUpView2.findViewById(R.id.dlg_menu_logout_img_inviter)).setTypeface(this.iconFont);

        // The confirmation dialog is only queued by confirmLogout, so the popup is dismissed right
        // away and does not stay open behind the dialog.
        logoutButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Act_Main.this.confirmLogout();
                Act_Main.this.rightPopup.dismiss();
            }
        });
        editUserButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Reads the profile-register flag from the application-wide module JSON at tap
                // time to choose the custom edit form or the default one.
                if (new FeatureFlags(BaseApplication.moduleJsonString).getProfRegister()) {
                    Act_Main.this.startActivity(new Intent(Act_Main.this.context, Act_CoustomEdit.class));
                } else {
                    Act_Main.this.startActivity(new Intent(Act_Main.this.context, Act_EditCustomer.class));
                }
                Act_Main.this.rightPopup.dismiss();
            }
        });
        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Act_Main.this.startActivity(new Intent(Act_Main.this.context, Act_ChengePass.class));
                Act_Main.this.rightPopup.dismiss();
            }
        });
    }

    /**
     * Same construction as createRightPopup for the left drawer's login row. Its score and inviter
     * views go into the right* fields, and its own buttons dismiss leftPopup.
     */
    @SuppressWarnings("SameParameterValue")
    private void createLeftPopup(View anchorView) {
        View popUpView2 = ((LayoutInflater) this.getSystemService("layout_inflater")).inflate(R.layout.dlg_menu_logout, null);
        this.leftPopup = new PopupWindow(popUpView2, (int) MenuSection.dpToPx(this.context, 240.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        this.leftPopup.setTouchable(true);
        this.leftPopup.setOutsideTouchable(true);
        this.leftPopup.setAnimationStyle(R.anim.fab_roll_from_right);

        RelativeLayout logoutButton = (RelativeLayout) popUpView2.findViewById(R.id.dlg_menu_logout_rl_logout);
        RelativeLayout editUserButton = (RelativeLayout) popUpView2.findViewById(R.id.dlg_menu_logout_rl_edituser);
        RelativeLayout changePasswordButton = (RelativeLayout) popUpView2.findViewById(R.id.dlg_menu_logout_rl_chengepass);
        this.rightScoreLayout = (RelativeLayout) popUpView2.findViewById(R.id.dlg_menu_logout_rl_score);
        this.rightInviterLayout = (RelativeLayout) popUpView2.findViewById(R.id.dlg_menu_logout_rl_inviter);

        // Same rule as in createRightPopup: Google sign-ins hide the change-password row.
        if (this.prefs.getBoolean2("pref_is_logingoogle", Boolean.valueOf(false))) {
            changePasswordButton.setVisibility(View.GONE);
        }
        TextView logoutText = (TextView) popUpView2.findViewById(R.id.dlg_menu_logout_txt_logout);
        logoutText.setTypeface(this.textFont);
        logoutText.setText(this.context.getResources().getString(R.string.popup_txt_logout));
        ((TextView) popUpView2.findViewById(R.id.dlg_menu_logout_img_logout)).setTypeface(this.iconFont);

        TextView changePassText = (TextView) popUpView2.findViewById(R.id.dlg_menu_logout_txt_chengepass);
        changePassText.setTypeface(this.textFont);
        changePassText.setText(this.context.getResources().getString(R.string.popup_txt_changepass));
        ((TextView) popUpView2.findViewById(R.id.dlg_menu_logout_img_chengepass)).setTypeface(this.iconFont);

        TextView editUserText = (TextView) popUpView2.findViewById(R.id.dlg_menu_logout_txt_edituser);
        editUserText.setTypeface(this.textFont);
        editUserText.setText(this.context.getResources().getString(R.string.popup_txt_editpfile));
        ((TextView) popUpView2.findViewById(R.id.dlg_menu_logout_img_edituser)).setTypeface(this.iconFont);

        this.rightScoreText = (TextView) popUpView2.findViewById(R.id.dlg_menu_logout_txt_score);
        this.rightScoreText.setTypeface(this.textFont);
        ((TextView) popUpView2.findViewById(R.id.dlg_menu_logout_img_score)).setTypeface(this.iconFont);

        this.rightInviterText = (TextView) popUpView2.findViewById(R.id.dlg_menu_logout_txt_inviter);
        this.rightInviterText.setTypeface(this.textFont);
        ((TextView) popUpView2.findViewById(R.id.dlg_menu_logout_img_inviter)).setTypeface(this.iconFont);

        logoutButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Act_Main.this.confirmLogout();
                Act_Main.this.leftPopup.dismiss();
            }
        });
        editUserButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (new FeatureFlags(BaseApplication.moduleJsonString).getProfRegister()) {
                    Act_Main.this.startActivity(new Intent(Act_Main.this.context, Act_CoustomEdit.class));
                } else {
                    Act_Main.this.startActivity(new Intent(Act_Main.this.context, Act_EditCustomer.class));
                }
                Act_Main.this.leftPopup.dismiss();
            }
        });
        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Act_Main.this.startActivity(new Intent(Act_Main.this.context, Act_ChengePass.class));
                Act_Main.this.leftPopup.dismiss();
            }
        });
    }

    /**
     * Asks for confirmation, then logs out. A Google session is ended through signOutGoogle, which
     * clears the stored login asynchronously. Any other session has its login, shipping and
     * credential keys cleared at once, the logout URL loaded, the drawer labels reset and the
     * menus rebuilt.
     */
    private void confirmLogout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(this.context.getResources().getString(R.string.exit_account));
        builder.setPositiveButton(this.context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int type) {
                // The Google flag chooses between the two logout paths. Exceptions thrown while
                // starting the Google sign-out are printed, and nothing is cleared in that case.
                if (Act_Main.this.prefs.getBoolean2("pref_is_logingoogle", Boolean.valueOf(false))) {
                    try {
                        Act_Main.this.signOutGoogle();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Clears the login flag and the stored customer JSON, shipping data, username
                    // and password, so onResume and the menu handlers see a logged-out user.
                    Act_Main.this.prefs.putBoolean2("pref_islogin2", Boolean.valueOf(false));
                    Act_Main.this.prefs.putString2("pref_infologin2", "");
                    Act_Main.this.prefs.putString2("pref_shipingmeta", "");
                    Act_Main.this.prefs.putString2("pref_userlogin", "");
                    Act_Main.this.prefs.putString2("pref_passlogin", "");
                    // Loads the logout URL from RequestBuilder in the WebView built in initViews.
                    Act_Main.this.webView.loadUrl(RequestBuilder.getLogoutUrl(Act_Main.this.context));
                    // Restores the "login/register" label on both drawers by joining the two
                    // resource strings around "/".
                    Act_Main.this.leftLoginText.setText(String.format("%s%s%s", new Object[]{Act_Main.this.context.getResources().getString(R.string.login_user), "/", Act_Main.this.context.getResources().getString(R.string.register_user)}));
                    Act_Main.this.rightLoginText.setText(String.format("%s%s%s", new Object[]{Act_Main.this.context.getResources().getString(R.string.login_user), "/", Act_Main.this.context.getResources().getString(R.string.register_user)}));
                    Act_Main.this.updateLoginArrows();
                    // Rebuilds the drawers and the floating menu so their items are regenerated
                    // for the logged-out state.
                    Act_Main.this.loadModules();
                }
            }
        });
        builder.create().show();
    }

    /**
     * Signs out of Google Sign-In using a client built with the ID-token key from settings and the
     * email scope. The completion listener runs whether sign-out succeeded or failed, and in both
     * cases it clears the stored login, the Google flag and photo, and the credential keys, hides
     * the avatar and resets both drawer labels.
     */
    public void signOutGoogle() {
        GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(this.settingsJson.getStringSetting("woo2app_googleloginkey", "YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com")).
                        requestEmail().build())
                .signOut().addOnCompleteListener(this,
                new OnCompleteListener<Void>() {
                    public void onComplete(Task<Void> task) {
                        Act_Main.this.prefs.putBoolean2("pref_islogin2", Boolean.valueOf(false));
                        Act_Main.this.prefs.putBoolean2("pref_is_logingoogle", Boolean.valueOf(false));
                        Act_Main.this.prefs.putString2("pref_urlpicgoogle", "");
                        Act_Main.this.prefs.putString2("pref_infologin2", "");
                        Act_Main.this.prefs.putString2("pref_shipingmeta", "");
                        Act_Main.this.prefs.putString2("pref_userlogin", "");
                        Act_Main.this.prefs.putString2("pref_passlogin", "");
                        Act_Main.this.authorImage.setVisibility(View.GONE);

                        Act_Main.this.leftLoginText.setText(String.format("%s%s%s", new Object[]{Act_Main.this.context.getResources().getString(R.string.login_user), "/", Act_Main.this.context.getResources().getString(R.string.register_user)}));
                        Act_Main.this.rightLoginText.setText(String.format("%s%s%s", new Object[]{Act_Main.this.context.getResources().getString(R.string.login_user), "/", Act_Main.this.context.getResources().getString(R.string.register_user)}));
                        Act_Main.this.updateLoginArrows();
                    }
                });
    }

    private void initViews() {

        // Icon glyphs in the toolbar, the drawers and the popups are drawn as text in this icon
        // font, which is why so many TextViews receive iconFont.
        this.iconFont = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");
        this.boldFont = Typeface.createFromAsset(getAssets(), "font/fedservicebold.ttf");
        this.webView = new AdvancedWebView(this.context);
        WebSettings webSettings = this.webView.getSettings();
        // JavaScript and DOM storage are enabled for pages loaded in this WebView, such as the
        // logout URL.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setUseWideViewPort(true);

        // textFont comes from AppPreferences, so the app-wide font choice applies to the bar
        // title, the section headers and the popups.
        this.textFont = AppPreferences.getAppTypeface(this.context);
        this.topBar = (RelativeLayout) this.findViewById(R.id.bar);
        this.fabMenu = (FloatingActionMenu) this.findViewById(R.id.act_main_content_fab_menu);
        // setupFab needs only fabMenu and prefs, so it runs as soon as the menu view is found.
        setupFab();

        this.sliderContainer = (RelativeLayout) this.findViewById(R.id.act_main_content_rl_pager);
        // The slider is half as tall as the screen is wide, a 2:1 frame; for example, a 1080 px
        // wide screen gives a 540 px tall slider.
        this.sliderContainer.getLayoutParams().height = getHalfScreenWidth();

        this.scrollView = (NestedScrollView) this.findViewById(R.id.act_main_content_scroll);
        this.sliderPager = (ViewPager) this.findViewById(R.id.act_main_content_pager);
        this.sliderIndicator = (CirclePageIndicator) this.findViewById(R.id.indicator);
        this.cartCountView = (CircularTextView) this.findViewById(R.id.bar_txt_countbuy);
        this.cartCountView.setStrokeWidth(2);
        this.cartCountView.setSolidColor("#ffffff");
        this.drawerLayout = (DrawerLayout) this.findViewById(R.id.main_drawer_layout);
        this.buyLayout = (RelativeLayout) this.findViewById(R.id.bar_rl_buy);
        this.searchLayout = (LinearLayout) this.findViewById(R.id.bar_rl_search);
        this.sortLayout = (LinearLayout) this.findViewById(R.id.bar_rl_sort);
        this.barTitle = (TextView) this.findViewById(R.id.bar_txt_name);
        this.barTitle.setTypeface(this.textFont);
        // The bar title is the name that SubDomain resolves from the stored subdomain URL.
        this.barTitle.setText(SubDomain.findName(this.prefs.getString3("subdomain_url", ""), this.context));
        this.categoryButton = (RelativeLayout) this.findViewById(R.id.act_main_content_btn_listcat);
        this.categoryButtonText = (TextView) this.findViewById(R.id.act_main_content_txt_listcat);
        this.categoryButtonText.setTypeface(this.textFont);
        this.categoryButtonIcon = (TextView) this.findViewById(R.id.act_main_content_img_listcat);
        this.categoryButtonIcon.setTypeface(this.iconFont);
        this.buyIcon = (TextView) this.findViewById(R.id.bar_img_buy);
        this.buyIcon.setTypeface(this.iconFont);
        this.searchIcon = (TextView) this.findViewById(R.id.bar_img_search);
        this.searchIcon.setTypeface(this.iconFont);
        this.sortIcon = (TextView) this.findViewById(R.id.bar_img_sort);
        this.sortIcon.setTypeface(this.iconFont);


        this.mainContainer = (LinearLayout) this.findViewById(R.id.act_main_content_lnmain);
        // Both drawer setups use iconFont and textFont, so they run after those fonts are loaded
        // above.
        initRightMenuViews();
        initLeftMenuViews();
        // A NAVIGATION_BUTTON value of 1 removes the search and basket buttons from the bar; the
        // default of -1 keeps them.
        if (this.settingsJson.getIntSetting("NAVIGATION_BUTTON", -1) == 1) {
            this.searchLayout.setVisibility(View.GONE);
            this.buyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Finds and colors the right drawer's views and wires two handlers. The toolbar button toggles
     * the right drawer, and the login row opens the login screen or toggles the account popup.
     */
    @SuppressLint("ResourceType")
    private void initRightMenuViews() {
        this.authorImage = (CircleImageView) this.findViewById(R.id.right_menu_img_imgauthor);
        this.authorImage.setBorderWidth(4);
        this.rightMenuLayout = (LinearLayout) this.findViewById(R.id.right_menu_ln);
        this.rightLoginIcon = (TextView) this.findViewById(R.id.right_menu_img_login);
        this.rightLoginIcon.setTypeface(this.iconFont);
        this.rightMenuButton = (LinearLayout) this.findViewById(R.id.bar_rl_menu_right);
        this.rightMenuIcon = (MaterialMenuView) this.findViewById(R.id.bar_material_menu_button_right);
        this.rightPointArrow = (TextView) this.findViewById(R.id.right_menu_img_point);
        this.rightPointArrow.setTypeface(this.iconFont);
        this.rightLoginLayout = (RelativeLayout) this.findViewById(R.id.right_menu_rl_login);
        this.rightBar = (RelativeLayout) this.findViewById(R.id.right_menu_rl_bar);
        this.rightLoginText = (TextView) this.findViewById(R.id.right_menu_txt_login);
        this.rightLoginText.setTypeface(this.textFont);
        this.rightMenuList = (RecyclerView) this.findViewById(R.id.right_menu_recy);
        // A vertical LinearLayoutManager stacks the menu items; setupRightMenu later attaches the
        // adapter.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this.context);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.rightMenuList.setLayoutManager(mLayoutManager);
        this.rightLoginIcon.setTextColor(Color.parseColor("#" + this.prefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        this.rightPointArrow.setTextColor(Color.parseColor("#" + this.prefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        this.rightLoginText.setTextColor(Color.parseColor("#" + this.prefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        this.rightBar.setBackgroundColor(Color.parseColor("#" + this.prefs.getString3("COLOR_GENERAL_ACTIONBAR_BG", "f5363e")));
        this.rightMenuIcon.setColor(Color.parseColor("#" + this.prefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        this.rightMenuLayout.setBackgroundColor(Color.parseColor("#" + this.prefs.getString3("COLOR_MENU_BG", "eeeeee")));
        this.authorImage.setBorderColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        this.rightMenuButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both popups are dismissed before any drawer change, because they are anchored to
                // the drawers' login rows.
                Act_Main.this.leftPopup.dismiss();
                Act_Main.this.rightPopup.dismiss();
                if (Act_Main.this.drawerLayout.isDrawerOpen(Act_Main.this.rightMenuLayout)) {
                    Act_Main.this.drawerLayout.closeDrawer(Act_Main.this.rightMenuLayout);
                    Act_Main.this.rightMenuIcon.animateIconState(MaterialMenuDrawable.IconState.BURGER);
                } else {
                    Act_Main.this.drawerLayout.openDrawer(Act_Main.this.rightMenuLayout);
                    Act_Main.this.rightMenuIcon.animateIconState(MaterialMenuDrawable.IconState.X);
                }
                // After toggling the right drawer, an open left drawer is closed, so at most one
                // drawer stays open.
                if (Act_Main.this.drawerLayout.isDrawerOpen(Act_Main.this.leftMenuLayout)) {
                    Act_Main.this.drawerLayout.closeDrawer(Act_Main.this.leftMenuLayout);
                    Act_Main.this.leftMenuIcon.animateIconState(MaterialMenuDrawable.IconState.BURGER);
                }
            }
        });
        this.rightLoginLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A logged-out user is sent to the login screen with a slide transition and the
                // drawer is closed. A logged-in user gets the account popup toggled instead.
                if (!Act_Main.this.prefs.getBoolean2("pref_islogin2", AppPreferences.FALSE_VALUE)) {
                    Intent intent = new Intent(Act_Main.this.context, Act_LoginCustomer.class);
                    Act_Main.this.startActivity(intent);
                    Act_Main.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    Act_Main.this.drawerLayout.closeDrawer(Act_Main.this.rightMenuLayout);
                } else if (Act_Main.this.rightPopup.isShowing()) {
                    Act_Main.this.rightPopup.dismiss();
                } else {
                    // The popup drops down from the login row, shifted 100 px sideways and 30 px
                    // up.
                    Act_Main.this.rightPopup.showAsDropDown(Act_Main.this.rightLoginLayout, 100, -30);
                }
            }
        });
    }

    /**
     * Mirror of initRightMenuViews for the left drawer. The only difference is the order in its
     * button handler: it closes the right drawer first, then toggles the left one.
     */
    @SuppressLint("ResourceType")
    private void initLeftMenuViews() {
        this.leftMenuLayout = (LinearLayout) this.findViewById(R.id.left_menu_ln);
        this.leftLoginIcon = (TextView) this.findViewById(R.id.left_menu_img_login);
        this.leftLoginIcon.setTypeface(this.iconFont);
        this.leftMenuButton = (LinearLayout) this.findViewById(R.id.bar_rl_menu_left);
        this.leftMenuIcon = (MaterialMenuView) this.findViewById(R.id.bar_material_menu_button_left);
        this.leftPointArrow = (TextView) this.findViewById(R.id.left_menu_img_point);
        this.leftPointArrow.setTypeface(this.iconFont);
        this.leftLoginLayout = (RelativeLayout) this.findViewById(R.id.left_menu_rl_login);
        this.leftBar = (RelativeLayout) this.findViewById(R.id.left_menu_rl_bar);
        this.leftLoginText = (TextView) this.findViewById(R.id.left_menu_txt_login);
        this.leftLoginText.setTypeface(this.textFont);
        this.leftMenuList = (RecyclerView) this.findViewById(R.id.left_menu_recy);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this.context);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.leftMenuList.setLayoutManager(mLayoutManager);
        this.leftLoginIcon.setTextColor(Color.parseColor("#" + this.prefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        this.leftPointArrow.setTextColor(Color.parseColor("#" + this.prefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        this.leftLoginText.setTextColor(Color.parseColor("#" + this.prefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        this.leftBar.setBackgroundColor(Color.parseColor("#" + this.prefs.getString3("COLOR_GENERAL_ACTIONBAR_BG", "f5363e")));
        this.leftMenuIcon.setColor(Color.parseColor("#" + this.prefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        this.leftMenuLayout.setBackgroundColor(Color.parseColor("#" + this.prefs.getString3("COLOR_MENU_BG", "eeeeee")));
        // Closing the right drawer first, then toggling the left, keeps at most one drawer open.
        this.leftMenuButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Act_Main.this.leftPopup.dismiss();
                Act_Main.this.rightPopup.dismiss();

                if (Act_Main.this.drawerLayout.isDrawerOpen(Act_Main.this.rightMenuLayout)) {
                    Act_Main.this.drawerLayout.closeDrawer(Act_Main.this.rightMenuLayout);
                    Act_Main.this.rightMenuIcon.animateIconState(MaterialMenuDrawable.IconState.BURGER);
                }
                if (Act_Main.this.drawerLayout.isDrawerOpen(Act_Main.this.leftMenuLayout)) {
                    Act_Main.this.drawerLayout.closeDrawer(Act_Main.this.leftMenuLayout);
                    Act_Main.this.leftMenuIcon.animateIconState(MaterialMenuDrawable.IconState.BURGER);
                } else {
                    Act_Main.this.drawerLayout.openDrawer(Act_Main.this.leftMenuLayout);
                    Act_Main.this.leftMenuIcon.animateIconState(MaterialMenuDrawable.IconState.X);
                }
            }
        });
        this.leftLoginLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!Act_Main.this.prefs.getBoolean2("pref_islogin2", AppPreferences.FALSE_VALUE)) {
                    Intent intent = new Intent(Act_Main.this.context, Act_LoginCustomer.class);
                    Act_Main.this.startActivity(intent);
                    Act_Main.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    Act_Main.this.drawerLayout.closeDrawer(Act_Main.this.leftMenuLayout);
                } else if (Act_Main.this.leftPopup.isShowing()) {
                    Act_Main.this.leftPopup.dismiss();
                } else {
                    // Same 100 px by -30 px offset as the right popup, anchored to the left login
                    // row.
                    Act_Main.this.leftPopup.showAsDropDown(Act_Main.this.leftLoginLayout, 100, -30);
                }
            }
        });
    }

    /**
     * Colors the FAB menu button, makes a touch outside close the menu, installs the icon toggle
     * animation, then hides the button without animation and shows it with animation 400 ms later,
     * so it animates in after the screen appears.
     */
    private void setupFab() {
        this.fabMenu.setMenuButtonColorNormal(Color.parseColor("#" + this.prefs.getString3("COLOR_MENU_FLOT_BG", "f5363e")));
        // Adding 1000 to the packed ARGB int changes its low-order bytes, so the pressed color
        // differs slightly from the normal one.
        this.fabMenu.setMenuButtonColorPressed(Color.parseColor("#" + this.prefs.getString3("COLOR_MENU_FLOT_BG", "f5363e")) + 1000);
        this.fabMenu.setClosedOnTouchOutside(true);
        this.fabMenu.getMenuIconView().setImageResource(R.drawable.fab_add);
        setupFabAnimation();
        this.fabMenu.hideMenuButton(false);
        this.handler.postDelayed(new Runnable() {
            public void run() {
                Act_Main.this.fabMenu.showMenuButton(true);
            }
        }, 400);
    }

    /**
     * Builds the icon toggle: the icon first shrinks to 20% on both axes in 50 ms, then grows back
     * to full size in 150 ms, about 200 ms in total, with an overshoot interpolator of tension 2
     * on the whole set.
     */
    private void setupFabAnimation() {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator scaleOutX = ObjectAnimator.ofFloat(this.fabMenu.getMenuIconView(), "scaleX", new float[]{1.0F, 0.2F});
        ObjectAnimator scaleOutY = ObjectAnimator.ofFloat(this.fabMenu.getMenuIconView(), "scaleY", new float[]{1.0F, 0.2F});
        ObjectAnimator scaleInX = ObjectAnimator.ofFloat(this.fabMenu.getMenuIconView(), "scaleX", new float[]{0.2F, 1.0F});
        ObjectAnimator scaleInY = ObjectAnimator.ofFloat(this.fabMenu.getMenuIconView(), "scaleY", new float[]{0.2F, 1.0F});
        scaleOutX.setDuration(50);
        scaleOutY.setDuration(50);
        scaleInX.setDuration(150);
        scaleInY.setDuration(150);
        scaleInX.addListener(new AnimatorListenerAdapter() {
            public void onAnimationStart(Animator animation) {
                // The icon is swapped at the start of the grow phase, while it is smallest: the
                // add icon when isOpened reports true, the close icon otherwise.
                Act_Main.this.fabMenu.getMenuIconView().setImageResource(Act_Main.this.fabMenu.isOpened() ? R.drawable.fab_add : R.drawable.fab_close);
            }
        });
        set.play(scaleOutX).with(scaleOutY);
        // The grow pair is scheduled after the shrink X animator, and since both shrink animators
        // last 50 ms, the two phases follow each other with no gap.
        set.play(scaleInX).with(scaleInY).after(scaleOutX);
        set.setInterpolator(new OvershootInterpolator(2.0F));
        this.fabMenu.setIconToggleAnimatorSet(set);
    }

    /**
     * Links whose lowercased text contains the checked keyword go to an external ACTION_VIEW
     * intent, so the system picks the app; any other link opens inside Act_Webview with the URL
     * passed as an extra.
     */
    public static void openLink(Context context, String link) {
        if (link.toLowerCase().contains("telegram")) {
            Intent i = new Intent("android.intent.action.VIEW");
            i.setData(Uri.parse(link));
            context.startActivity(i);
            return;
        }
        context.startActivity(new Intent(context, Act_Webview.class).putExtra(Act_Webview.urlKey, link));
    }

    /**
     * Requests one page of 30 products with the current pageNumber and orderBy. A non-empty page
     * is appended to the shared products list and the adapter is notified; in every case the
     * spinner stops and the snackbar is dismissed.
     */
    private void loadProducts() {
        this.loadingSnackbar.show();
        UrlFetchTask fetchTask = new UrlFetchTask(this.context, RequestBuilder.getAllProductsUrl(getBaseContext(), 30, this.pageNumber, this.orderBy));
        fetchTask.callback = new UrlFetchTask.UrlFetchCallback() {
            @Override
            public void onSuccess(String responseBody, int action) {
                // A parse failure leaves tmp as an empty list, so a malformed response is handled
                // the same way as an empty page.
                List<Product> tmp = new ArrayList<>();
                try {
                    tmp = ResponseParser.parseProducts(Act_Main.this.context, responseBody);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only a non-empty page re-enables scroll paging. After an empty page isLoading
                // stays true, and the bottom-of-scroll check in loadProductList stops requesting
                // pages.
                if (tmp.size() != 0) {
                    Act_Main.this.isLoading = false;
                }
                if (tmp.size() != 0) {
                    Act_Main.this.products.addAll(tmp);
                    Act_Main.this.productAdapter.notifyDataSetChanged();
                }
                // The page counter advances after every successful response. For example, after
                // pages 1 and 2 it is 3, even if page 2 came back empty.
                Act_Main.this.pageNumber++;
                Act_Main.this.progressView.stop();
                Act_Main.this.loadingSnackbar.dismiss();
            }
            @Override
            public void onError(Exception error, int statusCode) {
                // On error the gate is reopened but pageNumber is unchanged, so the next scroll to
                // the bottom asks for the same page again.
                Act_Main.this.isLoading = false;
                Act_Main.this.loadingSnackbar.dismiss();
                Act_Main.this.progressView.stop();
            }
        };
        fetchTask.start();
    }

    /**
     * Back presses are handled in order. Open popups are dismissed first, then open drawers are
     * closed. Multi-subdomain builds leave on the first press; otherwise a first press shows a
     * toast and a second press within 2 seconds leaves.
     */
    @Override
    public void onBackPressed() {
        // The popups are created in onResume. Any exception from this check is swallowed, and
        // handling continues with the drawers.
        try {
            if (this.leftPopup.isShowing() || this.rightPopup.isShowing()) {
                this.leftPopup.dismiss();
                this.rightPopup.dismiss();
                return;
            }
        } catch (Exception e) {
        }
        // Both drawers are closed even if only one was open, which is harmless for a drawer that
        // is already closed.
        if (this.drawerLayout.isDrawerOpen(this.rightMenuLayout) || this.drawerLayout.isDrawerOpen(this.leftMenuLayout)) {
            this.drawerLayout.closeDrawer(this.rightMenuLayout);
            this.drawerLayout.closeDrawer(this.leftMenuLayout);
        } else if (new FeatureFlags(BaseApplication.moduleJsonString).getMultiSubdomain()) {
            super.onBackPressed();
        } else if (this.lastBackPressTime < System.currentTimeMillis()) {
            ToastHelper.makeToast(this, this.context.getResources().getString(R.string.alert_ret_exite), ToastHelper.LENGTH_SHORT);
            ToastHelper.ToastMessage.show2();
            this.lastBackPressTime = System.currentTimeMillis() + 2000;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Refreshes everything that can change while another screen is in front: menus, popups,
     * avatar, login labels, cart badge, arrows and the invite rows. The popups are rebuilt here so
     * they exist before any handler that dismisses them can be tapped.
     */
    @Override
    protected void onResume() {
        loadModules();
        createRightPopup(this.rightLoginLayout);
        createLeftPopup(this.leftLoginLayout);
        // Only Google sign-ins show the avatar. A failure while building the Picasso request
        // clears the image and hides the view.
        if (this.prefs.getBoolean2("pref_is_logingoogle", Boolean.valueOf(false))) {
            this.authorImage.setVisibility(View.VISIBLE);
            try {
                Picasso.with(this.context).load(Product.encodeUrl(this.prefs.getString3("pref_urlpicgoogle", ""))).into(this.authorImage);
            } catch (Exception e) {
                this.authorImage.setImageBitmap(null);
                this.authorImage.setVisibility(View.GONE);
            }
        } else {
            this.authorImage.setVisibility(View.GONE);
        }

        if (!this.prefs.getBoolean2("pref_islogin2", AppPreferences.FALSE_VALUE)) {
            this.leftLoginText.setText(String.format("%s%s%s", new Object[]{this.context.getResources().getString(R.string.login_user), "/", this.context.getResources().getString(R.string.register_user)}));
            this.rightLoginText.setText(String.format("%s%s%s", new Object[]{this.context.getResources().getString(R.string.login_user), "/", this.context.getResources().getString(R.string.register_user)}));
        } else {
            Customer customer = Customer.fromJson(this.prefs.getString3("pref_infologin2", ""));
            String userNameText;
            if (customer.getFirstName().trim().equals("") && customer.getLastName().trim().equals("")) {
                userNameText = customer.email;
            } else {
                userNameText = customer.getFirstName() + " " + customer.getLastName();
            }

            this.leftLoginText.setText(String.format("%s", userNameText));
            this.rightLoginText.setText(String.format("%s", userNameText));
        }
        // The drawers are closed on every resume, so a drawer left open when another screen was
        // started is closed again on return.
        updateCartCount();
        updateLoginArrows();
        this.drawerLayout.closeDrawer(this.rightMenuLayout);
        this.drawerLayout.closeDrawer(this.leftMenuLayout);
        // The invite rows need both the invite module and a logged-in user. The customer's id is
        // submitted to InviteService, and the score and code are filled only in its success
        // callback.
        if (new FeatureFlags(BaseApplication.moduleJsonString).getUserInvite() && this.prefs.getBoolean2("pref_islogin2", Boolean.valueOf(false))) {
            final Customer customer = Customer.fromJson(this.prefs.getString3("pref_infologin2", ""));
            new InviteService(this.context,
                    new InviteService.InviteCallback() {
                        @Override
                        public void onSuccess() {
                            InviteService.InviterSettings inviterSettings = InviteService.InviterSettings.parse(Act_Main.this.prefs.getString3("pref_jsonsetting", ""));
                            // The score row shows "title:score" only when the settings ask for it
                            // in the menu; otherwise both popups' score rows are hidden. The
                            // inviter row below follows the same rule with the marketer title and
                            // the invite code.
                            if (new FeatureFlags(BaseApplication.moduleJsonString).getUserInvite() && inviterSettings.displayScoreInMenu) {
                                InviteService.ScoreInfo scoreInfo = InviteService.ScoreInfo.parse(Act_Main.this.prefs.getString3("pref_info_inviter", ""));
                                Act_Main.this.leftScoreText.setText(String.format("%s:%s", inviterSettings.scoreUserTitle, scoreInfo.score));
                                Act_Main.this.rightScoreText.setText(String.format("%s:%s", inviterSettings.scoreUserTitle, scoreInfo.score));
                            } else {
                                Act_Main.this.leftScoreLayout.setVisibility(View.GONE);
                                Act_Main.this.rightScoreLayout.setVisibility(View.GONE);
                            }
                            if (new FeatureFlags(BaseApplication.moduleJsonString).getUserInvite() && inviterSettings.displayMarketerCode) {
                                InviteService.ScoreInfo scoreInfo = InviteService.ScoreInfo.parse(Act_Main.this.prefs.getString3("pref_info_inviter", ""));
                                Act_Main.this.leftInviterText.setText(String.format("%s:%s", inviterSettings.marketerTitle, scoreInfo.inviteCode));
                                Act_Main.this.rightInviterText.setText(String.format("%s:%s", inviterSettings.marketerTitle, scoreInfo.inviteCode));
                            } else {
                                Act_Main.this.leftInviterLayout.setVisibility(View.GONE);
                                Act_Main.this.rightInviterLayout.setVisibility(View.GONE);
                            }
                        }
                        @Override
                        public void onError(Exception error) {
                        }
                    }).submitInviter(String.valueOf(customer.getId()));
        } else {
            // Without the invite module or a login, all four score and inviter rows are hidden in
            // both popups.
            this.leftScoreLayout.setVisibility(View.GONE);
            this.rightScoreLayout.setVisibility(View.GONE);
            this.leftInviterLayout.setVisibility(View.GONE);
            this.rightInviterLayout.setVisibility(View.GONE);
        }
        super.onResume();
    }

    /**
     * Shows the number of parsed cart entries on the badge. A missing cart key falls back to the
     * string "null", and onDestroy writes the same string. If parsing fails, the count is zero and
     * the badge is hidden.
     */
    private void updateCartCount() {
        List<CartItem> cart = new ArrayList<>();
        try {
            cart = ResponseParser.parseStats(this.prefs.getString3("pref_jsonbuy", "null"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (cart.size() == 0) {
            // INVISIBLE rather than GONE keeps the badge's space, so the bar layout does not shift
            // as the cart empties and fills.
            this.cartCountView.setVisibility(View.INVISIBLE);
        } else {
            this.cartCountView.setVisibility(View.VISIBLE);
            // The count is the size of the list, one per parsed entry; for example, three entries
            // show "3", whatever their quantities.
            this.cartCountView.setText(String.format("%d", cart.size()));
        }
    }

    /**
     * Builds the top slider from the settings' slider cells, one SimpleImageFragment per cell. An
     * empty list or any exception hides the slider container. With two or more cells the indicator
     * is shown and autoplay starts at 5 seconds per slide.
     */
    private void setupSlider() throws JSONException {
        List<String> list_slide_title = new ArrayList<>();
        try {
            this.sliderItems = ProductCell.parseCells(this.context, this.prefs.getString3("pref_jsonsetting", ""));
            if (this.sliderItems.size() == 0) {
                this.sliderContainer.setVisibility(View.GONE);
            } else {
                // All titles are collected before any fragment is created, so every fragment
                // receives the complete title list.
                for (ProductCell slide : this.sliderItems) {
                    list_slide_title.add(slide.getTitle());
                }
                FragmentListPagerAdapter mPagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager());
                for (ProductCell slide : this.sliderItems) {
                    mPagerAdapter.addFragment(SimpleImageFragment.newInstance(slide.getPic(), slide.getTitle(), slide.getType(), slide.getValue(), list_slide_title, R.layout.fragment_main_slider));
                }
                this.sliderPager.setAdapter(mPagerAdapter);
                this.sliderIndicator.setViewPager(this.sliderPager);
                // A single cell needs no page dots and no autoplay, so the indicator is hidden and
                // no timer is started.
                if (this.sliderItems.size() < 2) {
                    this.sliderIndicator.setVisibility(View.INVISIBLE);
                } else {
                    startSlider(5);
                }
                if (this.sliderItems.size() == 0) {
                    this.sliderPager.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            this.sliderContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Explains that a login is required and offers to open the login screen. The negative button
     * has an empty handler, and AlertDialog dismisses itself on any button tap.
     */
    void showLoginDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(this.context.getResources().getString(R.string.alert_login));
        builder.setPositiveButton(this.context.getResources().getString(R.string.login_user), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int type) {
                Intent intent = new Intent(Act_Main.this.context, Act_LoginCustomer.class);
                Act_Main.this.startActivity(intent);
                // Accepting closes the right drawer as the login screen starts.
                Act_Main.this.drawerLayout.closeDrawer(Act_Main.this.rightMenuLayout);
            }
        });
        builder.setNegativeButton(this.context.getResources().getString(R.string.laghv), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int type) {
            }
        });
        builder.create().show();
    }

    /**
     * Rotates the arrow glyphs next to the login rows. Logged in, both point the same way at 90
     * degrees; logged out, the right arrow is at 180 and the left at 0, facing each other.
     */
    void updateLoginArrows() {
        if (this.prefs.getBoolean2("pref_islogin2", Boolean.valueOf(false))) {
            this.rightPointArrow.setRotation(90.0F);
            this.leftPointArrow.setRotation(90.0F);
        } else {
            this.rightPointArrow.setRotation(180.0F);
            this.leftPointArrow.setRotation(0.0F);
        }
    }

    /**
     * Half of the display width in pixels; for example, 1080 gives 540. The slider height is set
     * from it.
     */
    public int getHalfScreenWidth() {
        DisplayMetrics mMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
        return mMetrics.widthPixels / 2;
    }

    /**
     * Masks screenLayout with 15 (SCREENLAYOUT_SIZE_MASK). Only size class 3
     * (SCREENLAYOUT_SIZE_LARGE) gives three columns; small, normal, xlarge and undefined all keep
     * two.
     */
    public int getColumnCount() {
        int result = 2;
        switch (getResources().getConfiguration().screenLayout & 15) {
            case 3:
                result = 3;
                break;
        }
        return result;
    }

    /**
     * Full display width in pixels. Banner heights are computed from it: a third, a half or the
     * full width.
     */
    public int getScreenWidth() {
        DisplayMetrics mMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
        return mMetrics.widthPixels;
    }

    /**
     * Builds the all-products grid used when no home sections exist: a titled header, a grid bound
     * to the shared products list, and a loading snackbar. It then requests the first page and
     * installs a scroll listener that loads the next page at the bottom.
     */
    public void loadProductList() {


        // Replaces the listener set in setupListeners. It repeats the FAB hide and show logic,
        // because only one scroll listener can be set on the view.
        this.scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                Act_Main.this.findViewById(R.id.inflate_recyclerview_reclist).getParent().requestDisallowInterceptTouchEvent(false);
                // Loads the next page when the last child's bottom equals the viewport bottom. For
                // example, a child bottom of 2400 with a height of 1800 and a scrollY of 600 gives
                // 0, and a page is requested if no load is running.
                if (v.getChildAt(v.getChildCount() - 1).getBottom() - (v.getHeight() + v.getScrollY()) == 0 && !Act_Main.this.isLoading) {
                    // The gate is raised before the request, so further scroll events at the
                    // bottom do not start a second request while this one is in flight.
                    Act_Main.this.isLoading = true;
                    Act_Main.this.loadProducts();
                }

                if (scrollY > oldScrollY && scrollY > 0 && Build.VERSION.SDK_INT >= 12) {
                    Act_Main.this.hideFab();
                }
                if (scrollY < oldScrollY && Build.VERSION.SDK_INT >= 12) {
                    Act_Main.this.showFab();
                }
            }
        });

        View fameOtherView = this.getLayoutInflater().inflate(R.layout.inflate_recyclerview_fill_hight, null);
        this.productList = (RecyclerView) fameOtherView.findViewById(R.id.inflate_recyclerview_reclist);
        this.productList.addItemDecoration(new SpacingDecoration(2, 2, 2, 2));
        // Nested scrolling is turned off so the outer NestedScrollView moves the whole page and
        // the grid does not scroll on its own.
        this.productList.setNestedScrollingEnabled(false);
        this.productList.setFocusable(false);
        this.progressView = (ProgressView) fameOtherView.findViewById(R.id.inflate_recyclerview_pview);
        this.progressView.start();
        GridLayoutManager mLayoutManager = new GridLayoutManager(this.context, getColumnCount());
        this.productList.setLayoutManager(mLayoutManager);

        View tmp_fame_hdr = this.getLayoutInflater().inflate(R.layout.inflate_liner, null);
        Button btn_more = tmp_fame_hdr.findViewById(R.id.inflate_liner_btnmore);
        btn_more.setTypeface(this.textFont);
        btn_more.setBackgroundColor(Color.parseColor("#" + this.prefs.getString3("COLOR_MOREBUTTON_BG", "f5363e")));
        btn_more.setTextColor(Color.parseColor("#" + this.prefs.getString3("COLOR_MOREBUTTON_TEXT", "ffffff")));
        // INVISIBLE keeps the header's layout identical to the other section headers while hiding
        // its more button.
        btn_more.setVisibility(View.INVISIBLE);
        TextView tmp_mian_hdr_txt = tmp_fame_hdr.findViewById(R.id.inflate_liner_txt);
        tmp_mian_hdr_txt.setText(this.context.getResources().getString(R.string.all_product));
        tmp_mian_hdr_txt.setTextColor(Color.parseColor("#" + this.prefs.getString3("COLOR_LIST_TITLE_TEXT", "000000")));
        tmp_mian_hdr_txt.setTypeface(this.textFont);
        tmp_mian_hdr_txt.setTextDirection(this.directionHelper.getTextDirection());
        tmp_mian_hdr_txt.setLayoutDirection(this.directionHelper.getLayoutDirection());
        // The adapter is given the same products list that loadProducts appends to, so a
        // notifyDataSetChanged call is enough to show new pages.
        this.productAdapter = new ProductAdapter(this.context, R.layout.cell_list_pthem1_2, this.products);
        this.productList.setAdapter(this.productAdapter);
        // The header is added before the grid, so the title sits above the products in the
        // container.
        this.mainContainer.addView(tmp_fame_hdr);
        this.mainContainer.addView(fameOtherView);


        // The snackbar is created before loadProducts, because loadProducts calls show on it right
        // away.
        this.loadingSnackbar = Snackbar.make(this.findViewById(R.id.main_drawer_layout), this.context.getResources().getString(R.string.loading), Snackbar.LENGTH_INDEFINITE);
        TextView txt = this.loadingSnackbar.getView().findViewById(R.id.snackbar_text);
        txt.setTypeface(this.textFont);
        txt.setLayoutDirection(this.directionHelper.getLayoutDirection());
        txt.setTextDirection(this.directionHelper.getTextDirection());
        loadProducts();
        // The touch listener holds the shared products list, so a tap on a row added by a later
        // page still resolves to the right product.
        this.productList.addOnItemTouchListener(new ObjectListTouchListener(this.context, new ObjectListTouchListener.OnObjectClickListener() {
            @Override
            public void onItemClick(View view, int postion) {
            }

            @Override
            public void onItemWithListClick(View view, int postion, List<Product> Products) {
                Intent mInHome = new Intent(Act_Main.this.context, Act_Pview.class);
                try {
                    // The tapped product is passed to Act_Pview as JSON. Product lists on this
                    // screen pass 4 as EXTRA_CALL, while banner and menu product links pass an id
                    // with 1.
                    mInHome.putExtra(Act_Pview.EXTRA_PRODUCT, Product.toJson(Products.get(postion)).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mInHome.putExtra(Act_Pview.EXTRA_CALL, 4);
                Act_Main.this.startActivity(mInHome);
            }
        }, this.products));

    }

    /**
     * Adds a titled header whose more button opens the category, then a horizontal strip filled
     * from a request for 10 products, page 1, of the section's category with its sort. The strip
     * starts with an empty placeholder adapter and a running spinner until the response arrives.
     */
    public void addHorizontalProductSection(MainPage mainitem) {
        View tmp_fame_hdr = this.getLayoutInflater().inflate(R.layout.inflate_liner, null);
        Button btn_more = tmp_fame_hdr.findViewById(R.id.inflate_liner_btnmore);
        btn_more.setText(this.context.getResources().getString(R.string.more));
        btn_more.setTypeface(this.textFont);
        btn_more.setBackgroundDrawable(DrawableUtils.createRoundedDrawable(2, 1, Color.parseColor("#" + this.prefs.getString3("COLOR_MOREBUTTON_BG", "f5363e")) - 10, Color.parseColor("#" + this.prefs.getString3("COLOR_MOREBUTTON_BG", "f5363e"))));
        btn_more.setTextColor(Color.parseColor("#" + this.prefs.getString3("COLOR_MOREBUTTON_TEXT", "ffffff")));

        TextView tmp_mian_hdr_txt = tmp_fame_hdr.findViewById(R.id.inflate_liner_txt);
        tmp_mian_hdr_txt.setText(String.valueOf(mainitem.getTitle()));
        tmp_mian_hdr_txt.setTextColor(Color.parseColor("#" + this.prefs.getString3("COLOR_LIST_TITLE_TEXT", "000000")));
        tmp_mian_hdr_txt.setTypeface(this.textFont);
        tmp_mian_hdr_txt.setTextDirection(this.directionHelper.getTextDirection());
        tmp_mian_hdr_txt.setLayoutDirection(this.directionHelper.getLayoutDirection());
        btn_more.setOnClickListener(new ViewClickListener(this.context, new ViewClickListener.OnViewClickListener() {
            @Override
            public void onViewClick(View view, MainPage mp) {
                Act_Main.this.startActivity(new Intent(Act_Main.this.context, Act_Plist.class).putExtra(Act_Plist.EXTRA_CAT, mp.getValue()));
            }
        }, mainitem));
        this.mainContainer.addView(tmp_fame_hdr);

        View tmp_reclycerview = this.getLayoutInflater().inflate(R.layout.inflate_recyclerview, null);
        RecyclerView tmp_reclist = tmp_reclycerview.findViewById(R.id.inflate_recyclerview_reclist);
        tmp_reclist.addItemDecoration(new SpacingDecoration(4, 4, 0, 0));
        tmp_reclist.setNestedScrollingEnabled(false);
        ProgressView fPView = tmp_reclycerview.findViewById(R.id.inflate_recyclerview_pview);
        fPView.start();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this.context);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        tmp_reclist.setLayoutManager(mLayoutManager);
        ProductAdapter pAdapter = new ProductAdapter(this.context, R.layout.cell_list_pthem1_1, new ArrayList<>());
        tmp_reclist.setAdapter(pAdapter);

        // ProductListTask receives the placeholder adapter, the list and the spinner, and hands
        // them back to the callback, so the callback works on this section's own views.
        ProductListTask fetchTask = new ProductListTask(this.context, RequestBuilder.getCategoryProductsUrl(getBaseContext(), 10, 1, mainitem.getValue(), mainitem.getSort()), pAdapter, tmp_reclist, fPView);
        fetchTask.callback = new ProductListTask.ListCallback() {
            @Override
            public void onSuccess(String Message, int status, ProductAdapter adapter, RecyclerView recyclerView, ProgressView A_ProgressView) {
                // On success the spinner stops before parsing, so a parse failure leaves an empty
                // strip with no spinner.
                A_ProgressView.stop();
                List<Product> productList = new ArrayList<>();
                try {
                    productList = ResponseParser.parseProducts(Act_Main.this.context, Message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The parsed products are saved to ProductStore, opened and closed around the
                // save.
                ProductStore productStore = new ProductStore(Act_Main.this.context);
                productStore.open();
                productStore.saveProducts(productList);
                productStore.close();

                // A new adapter built on the parsed list replaces the placeholder; the placeholder
                // adapter is not filled.
                adapter = new ProductAdapter(Act_Main.this.context, R.layout.cell_list_pthem1_1, productList);

                LinearLayoutManager mLayoutManager = new LinearLayoutManager(Act_Main.this.context);
                mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                recyclerView.setLayoutManager(mLayoutManager);
                recyclerView.setAdapter(adapter);
                recyclerView.addOnItemTouchListener(new ObjectListTouchListener(Act_Main.this.context, new ObjectListTouchListener.OnObjectClickListener() {
                    @Override
                    public void onItemClick(View view, int postion) {
                    }

                    @Override
                    public void onItemWithListClick(View view, int postion, List<Product> Products) {
                        Intent mInHome = new Intent(Act_Main.this.context, Act_Pview.class);
                        try {
                            mInHome.putExtra(Act_Pview.EXTRA_PRODUCT, Product.toJson(Products.get(postion)).toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mInHome.putExtra(Act_Pview.EXTRA_CALL, 4);
                        Act_Main.this.startActivity(mInHome);
                    }
                }, productList));
            }
            @Override
            public void onError(Exception error, int status) {
            }
        };
        // The request starts before the list view joins the container. The callback works only
        // through the views passed to the task, so this order does not affect binding, and the
        // header added earlier stays above the strip.
        fetchTask.start();
        this.mainContainer.addView(tmp_reclycerview);
    }

    /**
     * Same as the horizontal section, but with a grid of getColumnCount columns, 4 px spacing on
     * every side, and a list height set from the number of rows once the products arrive.
     */
    public void addGridProductSection(MainPage mainitem) {
        View tmp_fame_hdr = this.getLayoutInflater().inflate(R.layout.inflate_liner, null);
        Button btn_more = tmp_fame_hdr.findViewById(R.id.inflate_liner_btnmore);
        btn_more.setText(this.context.getResources().getString(R.string.more));
        btn_more.setTypeface(this.textFont);
        btn_more.setBackgroundDrawable(DrawableUtils.createRoundedDrawable(2, 1, Color.parseColor("#" + this.prefs.getString3("COLOR_MOREBUTTON_BG", "f5363e")) - 10, Color.parseColor("#" + this.prefs.getString3("COLOR_MOREBUTTON_BG", "f5363e"))));
        btn_more.setTextColor(Color.parseColor("#" + this.prefs.getString3("COLOR_MOREBUTTON_TEXT", "ffffff")));
        TextView tmp_mian_hdr_txt = tmp_fame_hdr.findViewById(R.id.inflate_liner_txt);
        tmp_mian_hdr_txt.setText(String.valueOf(mainitem.getTitle()));
        tmp_mian_hdr_txt.setTextColor(Color.parseColor("#" + this.prefs.getString3("COLOR_LIST_TITLE_TEXT", "000000")));
        tmp_mian_hdr_txt.setTypeface(this.textFont);
        tmp_mian_hdr_txt.setTextDirection(this.directionHelper.getTextDirection());
        tmp_mian_hdr_txt.setLayoutDirection(this.directionHelper.getLayoutDirection());
        btn_more.setOnClickListener(new ViewClickListener(this.context, new ViewClickListener.OnViewClickListener() {
            @Override
            public void onViewClick(View view, MainPage mp) {
                Act_Main.this.startActivity(new Intent(Act_Main.this.context, Act_Plist.class).putExtra(Act_Plist.EXTRA_CAT, mp.getValue()));
            }
        }, mainitem));
        this.mainContainer.addView(tmp_fame_hdr);

        View tmp_reclycerview = this.getLayoutInflater().inflate(R.layout.inflate_recyclerview, null);
        RecyclerView tmp_reclist = tmp_reclycerview.findViewById(R.id.inflate_recyclerview_reclist);
        tmp_reclist.addItemDecoration(new SpacingDecoration(4, 4, 4, 4));
        tmp_reclist.setNestedScrollingEnabled(false);
        tmp_reclist.setFocusable(false);
        ProgressView fPView = tmp_reclycerview.findViewById(R.id.inflate_recyclerview_pview);
        fPView.start();
        ProductAdapter pAdapter = new ProductAdapter(this.context, R.layout.cell_list_pthem1_2, new ArrayList<>());
        GridLayoutManager mLayoutManager = new GridLayoutManager(this.context, getColumnCount());
        tmp_reclist.setLayoutManager(mLayoutManager);
        tmp_reclist.setAdapter(pAdapter);
        ProductListTask fetchTask = new ProductListTask(this.context,
                RequestBuilder.getCategoryProductsUrl(getBaseContext(), 10, 1, mainitem.getValue(), mainitem.getSort()), pAdapter, tmp_reclist, fPView);
        fetchTask.callback = new ProductListTask.ListCallback() {
            @Override
            public void onSuccess(String Message, int status, ProductAdapter adapter, RecyclerView recyclerView, ProgressView A_ProgressView) {
                A_ProgressView.stop();
                List<Product> productList = new ArrayList<>();
                try {
                    productList = ResponseParser.parseProducts(Act_Main.this.context, Message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                adapter = new ProductAdapter(Act_Main.this.context, R.layout.cell_list_pthem1_2, productList);
                GridLayoutManager mLayoutManager = new GridLayoutManager(Act_Main.this.context, getColumnCount());
                recyclerView.setLayoutManager(mLayoutManager);

                // Rows are the product count divided by the columns, rounded up. For example, 10
                // products in 2 columns give 5 rows, and 9 products in 2 columns also give 5.
                double ceil_num_9 = Math.ceil((float) productList.size() / (float) getColumnCount());
                ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
                // The new height is the list's current layout height multiplied by the row count,
                // plus 8 px per row. For example, with a layout height of 300 and 5 rows it
                // becomes 5*8 + 300*5 = 1540 px.
                params.height = (int) (ceil_num_9 * 8 + (recyclerView.getLayoutParams().height * ceil_num_9));
                recyclerView.setAdapter(adapter);
                recyclerView.addOnItemTouchListener(new ObjectListTouchListener(Act_Main.this.context, new ObjectListTouchListener.OnObjectClickListener() {
                    @Override
                    public void onItemClick(View view, int postion) {
                    }

                    @Override
                    public void onItemWithListClick(View view, int postion, List<Product> Products) {
                        Intent mInHome = new Intent(Act_Main.this.context, Act_Pview.class);
                        try {
                            mInHome.putExtra(Act_Pview.EXTRA_PRODUCT, Product.toJson(Products.get(postion)).toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mInHome.putExtra(Act_Pview.EXTRA_CALL, 4);
                        Act_Main.this.startActivity(mInHome);
                    }
                }, productList));
            }
            @Override
            public void onError(Exception error, int status) {
            }
        };
        fetchTask.start();
        this.mainContainer.addView(tmp_reclycerview);
    }

    /**
     * Adds one full-width banner image, a third of the screen width tall with a 2 px top margin
     * and an optional caption; a tap is handled by handleBannerClick.
     */
    public void addImageBanner(MainPage mainPage) {
        View tmp = this.getLayoutInflater().inflate(R.layout.inflate_imageview, null);

        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(-1, -2);
        // For example, a 1080 px wide screen gives a 360 px tall banner.
        mLayoutParams.height = getScreenWidth() / 3;
        mLayoutParams.setMargins(0, 2, 0, 0);
        ((RelativeLayout) tmp.findViewById(R.id.inflate_imageview_ln)).setLayoutParams(mLayoutParams);

        ImageView imageView = tmp.findViewById(R.id.inflate_imageview_img);
        TextView textView = tmp.findViewById(R.id.inflate_imageview_txt);
        textView.setTypeface(this.textFont);
        textView.setText(mainPage.getTitle());
        // A title that is blank after trimming hides the caption, so an empty title leaves no
        // strip over the image.
        if (mainPage.getTitle().trim().equals("")) {
            textView.setVisibility(View.GONE);
        }

        imageView.setVisibility(View.VISIBLE);
        try {
            Glide.with(this.context).load(Product.encodeUrl(mainPage.getPic())).into(imageView);
        } catch (Exception e) {
            // Only an exception while building the Glide request hides the image; errors during
            // the load itself are not caught here.
            imageView.setVisibility(View.INVISIBLE);
        }
        imageView.setOnClickListener(new ViewClickListener(this.context, new ViewClickListener.OnViewClickListener() {
            @Override
            public void onViewClick(View view, MainPage mp) {
                Act_Main.handleBannerClick(Act_Main.this, mp);
            }
        }, mainPage));
        this.mainContainer.addView(tmp);
    }

    /**
     * Lays out exactly four banners in a square block as tall as the screen is wide. Entries 0 to
     * 3 are read directly, so the list must hold at least four; extra entries are ignored.
     */
    public void addFourBanners(List<MainPage> mainPages) {
        View tmp = this.getLayoutInflater().inflate(R.layout.inflate_baner_fure, null);
        LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(-1, -2);
        mainLayoutParams.height = getScreenWidth();
        mainLayoutParams.setMargins(0, 2, 0, 0);

        ((LinearLayout) tmp.findViewById(R.id.inflate_baner_main_lnmain)).setLayoutParams(mainLayoutParams);

        TextView txt1 = tmp.findViewById(R.id.inflate_baner_main_txt1);
        txt1.setTypeface(this.textFont);
        txt1.setText(mainPages.get(0).getTitle());
        if (mainPages.get(0).getTitle().trim().equals("")) {
            txt1.setVisibility(View.GONE);
        }
        ImageView img1 = tmp.findViewById(R.id.inflate_baner_main_img1);
        try {
            // An exception while building a Glide request is ignored. The image stays empty, but
            // its click handler is still attached.
            Glide.with(this.context).load(Product.encodeUrl(mainPages.get(0).getPic())).into(img1);
        } catch (Exception e2) {
        }
        img1.setOnClickListener(new ViewClickListener(this.context, new ViewClickListener.OnViewClickListener() {
            @Override
            public void onViewClick(View view, MainPage mp) {
                Act_Main.handleBannerClick(Act_Main.this, mp);
            }
        }, mainPages.get(0)));

        TextView txt2 = tmp.findViewById(R.id.inflate_baner_main_txt2);
        txt2.setTypeface(this.textFont);
        txt2.setText(mainPages.get(1).getTitle());
        if (mainPages.get(1).getTitle().trim().equals("")) {
            txt2.setVisibility(View.GONE);
        }
        ImageView img2 = tmp.findViewById(R.id.inflate_baner_main_img2);
        try {
            Glide.with(this.context).load(Product.encodeUrl(mainPages.get(1).getPic())).into(img2);
        } catch (Exception e3) {
        }
        img2.setOnClickListener(new ViewClickListener(this.context, new ViewClickListener.OnViewClickListener() {
            @Override
            public void onViewClick(View view, MainPage mp) {
                Act_Main.handleBannerClick(Act_Main.this, mp);
            }
        }, mainPages.get(1)));

        TextView txt3 = tmp.findViewById(R.id.inflate_baner_main_txt3);
        txt3.setTypeface(this.textFont);
        txt3.setText(mainPages.get(2).getTitle());
        if (mainPages.get(2).getTitle().trim().equals("")) {
            txt3.setVisibility(View.GONE);
        }
        ImageView img3 = tmp.findViewById(R.id.inflate_baner_main_img3);
        try {
            Glide.with(this.context).load(Product.encodeUrl(mainPages.get(2).getPic())).into(img3);
        } catch (Exception e4) {
        }
        img3.setOnClickListener(new ViewClickListener(this.context, new ViewClickListener.OnViewClickListener() {
            @Override
            public void onViewClick(View view, MainPage mp) {
                Act_Main.handleBannerClick(Act_Main.this, mp);
            }
        }, mainPages.get(2)));

        TextView txt4 = tmp.findViewById(R.id.inflate_baner_main_txt4);
        txt4.setTypeface(this.textFont);
        txt4.setText(mainPages.get(3).getTitle());
        if (mainPages.get(3).getTitle().trim().equals("")) {
            txt4.setVisibility(View.GONE);
        }
        ImageView img4 = tmp.findViewById(R.id.inflate_baner_main_img4);
        try {
            Glide.with(this.context).load(Product.encodeUrl(mainPages.get(3).getPic())).into(img4);
        } catch (Exception e5) {
        }
        img4.setOnClickListener(new ViewClickListener(this.context, new ViewClickListener.OnViewClickListener() {
            @Override
            public void onViewClick(View view, MainPage mp) {
                Act_Main.handleBannerClick(Act_Main.this, mp);
            }
        }, mainPages.get(3)));
        this.mainContainer.addView(tmp);
    }

    /**
     * Two banners in a block half the screen width tall; entries 0 and 1 must exist.
     */
    public void addTwoBanners(List<MainPage> mainPages) {
        View tmp = this.getLayoutInflater().inflate(R.layout.inflate_baner_two, null);

        LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(-1, -2);
        mainLayoutParams.height = getScreenWidth() / 2;
        mainLayoutParams.setMargins(0, 2, 0, 0);

        ((LinearLayout) tmp.findViewById(R.id.inflate_baner_main_lnmain)).setLayoutParams(mainLayoutParams);
        TextView txt1 = tmp.findViewById(R.id.inflate_baner_main_txt1);
        txt1.setTypeface(this.textFont);
        txt1.setText(mainPages.get(0).getTitle());
        if (mainPages.get(0).getTitle().trim().equals("")) {
            txt1.setVisibility(View.GONE);
        }
        ImageView img1 = tmp.findViewById(R.id.inflate_baner_main_img1);
        try {
            Glide.with(this.context).load(Product.encodeUrl(mainPages.get(0).getPic())).into(img1);
        } catch (Exception e2) {
        }
        img1.setOnClickListener(new ViewClickListener(this.context, new ViewClickListener.OnViewClickListener() {
            @Override
            public void onViewClick(View view, MainPage mp) {
                Act_Main.handleBannerClick(Act_Main.this, mp);
            }
        }, mainPages.get(0)));

        TextView txt2 = tmp.findViewById(R.id.inflate_baner_main_txt2);
        txt2.setTypeface(this.textFont);
        txt2.setText(mainPages.get(1).getTitle());
        if (mainPages.get(1).getTitle().trim().equals("")) {
            txt2.setVisibility(View.GONE);
        }
        ImageView img2 = tmp.findViewById(R.id.inflate_baner_main_img2);
        try {
            Glide.with(this.context).load(Product.encodeUrl(mainPages.get(1).getPic())).into(img2);
        } catch (Exception e3) {
        }
        img2.setOnClickListener(new ViewClickListener(this.context, new ViewClickListener.OnViewClickListener() {
            @Override
            public void onViewClick(View view, MainPage mp) {
                Act_Main.handleBannerClick(Act_Main.this, mp);
            }
        }, mainPages.get(1)));
        this.mainContainer.addView(tmp);
    }

    /**
     * Three banners in a square block using the left-to-right layout; entries 0 to 2 must exist.
     */
    public void addThreeBannersLtr(List<MainPage> banners) {
        View tmp = this.getLayoutInflater().inflate(R.layout.inflate_banertree_ltr, null);

        LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(-1, -2);
        mainLayoutParams.height = getScreenWidth();
        mainLayoutParams.setMargins(0, 2, 0, 0);
        ((LinearLayout) tmp.findViewById(R.id.inflate_baner_main_lnmain)).setLayoutParams(mainLayoutParams);

        TextView txt1 = tmp.findViewById(R.id.inflate_baner_main_txt1);
        txt1.setTypeface(this.textFont);
        txt1.setText(banners.get(0).getTitle());
        if (banners.get(0).getTitle().trim().equals("")) {
            txt1.setVisibility(View.GONE);
        }
        ImageView img1 = tmp.findViewById(R.id.inflate_baner_main_img1);
        try {
            Glide.with(this.context).load(Product.encodeUrl(banners.get(0).getPic())).into(img1);
        } catch (Exception e2) {
        }
        img1.setOnClickListener(new ViewClickListener(this.context, new ViewClickListener.OnViewClickListener() {
            @Override
            public void onViewClick(View view, MainPage mp) {
                Act_Main.handleBannerClick(Act_Main.this, mp);
            }
        }, banners.get(0)));

        TextView txt2 = tmp.findViewById(R.id.inflate_baner_main_txt2);
        txt2.setTypeface(this.textFont);
        txt2.setText(banners.get(1).getTitle());
        if (banners.get(1).getTitle().trim().equals("")) {
            txt2.setVisibility(View.GONE);
        }
        ImageView img2 = tmp.findViewById(R.id.inflate_baner_main_img2);
        try {
            Glide.with(this.context).load(Product.encodeUrl(banners.get(1).getPic())).into(img2);
        } catch (Exception e3) {
        }
        img2.setOnClickListener(new ViewClickListener(this.context, new ViewClickListener.OnViewClickListener() {
            @Override
            public void onViewClick(View view, MainPage mp) {
                Act_Main.handleBannerClick(Act_Main.this, mp);
            }
        }, banners.get(1)));

        TextView txt3 = tmp.findViewById(R.id.inflate_baner_main_txt3);
        txt3.setTypeface(this.textFont);
        txt3.setText(banners.get(2).getTitle());
        if (banners.get(2).getTitle().trim().equals("")) {
            txt3.setVisibility(View.GONE);
        }
        ImageView img3 = tmp.findViewById(R.id.inflate_baner_main_img3);
        try {
            Glide.with(this.context).load(Product.encodeUrl(banners.get(2).getPic())).into(img3);
        } catch (Exception e4) {
        }
        img3.setOnClickListener(new ViewClickListener(this.context, new ViewClickListener.OnViewClickListener() {
            @Override
            public void onViewClick(View view, MainPage mp) {
                Act_Main.handleBannerClick(Act_Main.this, mp);
            }
        }, banners.get(2)));
        this.mainContainer.addView(tmp);
    }

    /**
     * Same as addThreeBannersLtr except that it inflates the right-to-left layout, so the
     * arrangement of the three images is mirrored.
     */
    public void addThreeBannersRtl(List<MainPage> banners) {
        View tmp = this.getLayoutInflater().inflate(R.layout.inflate_banertree_rtl, null);

        LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(-1, -2);
        mainLayoutParams.height = getScreenWidth();
        mainLayoutParams.setMargins(0, 2, 0, 0);
        ((LinearLayout) tmp.findViewById(R.id.inflate_baner_main_lnmain)).setLayoutParams(mainLayoutParams);

        TextView txt1 = tmp.findViewById(R.id.inflate_baner_main_txt1);
        txt1.setTypeface(this.textFont);
        txt1.setText(banners.get(0).getTitle());
        if (banners.get(0).getTitle().trim().equals("")) {
            txt1.setVisibility(View.GONE);
        }

        ImageView img1 = tmp.findViewById(R.id.inflate_baner_main_img1);
        try {
            Glide.with(this.context).load(Product.encodeUrl(banners.get(0).getPic())).into(img1);
        } catch (Exception e2) {
        }
        img1.setOnClickListener(new ViewClickListener(this.context, new ViewClickListener.OnViewClickListener() {
            @Override
            public void onViewClick(View view, MainPage mp) {
                Act_Main.handleBannerClick(Act_Main.this, mp);
            }
        }, banners.get(0)));

        TextView txt2 = tmp.findViewById(R.id.inflate_baner_main_txt2);
        txt2.setTypeface(this.textFont);
        txt2.setText(banners.get(1).getTitle());
        if (banners.get(1).getTitle().trim().equals("")) {
            txt2.setVisibility(View.GONE);
        }
        ImageView img2 = tmp.findViewById(R.id.inflate_baner_main_img2);
        try {
            Glide.with(this.context).load(Product.encodeUrl(banners.get(1).getPic())).into(img2);
        } catch (Exception e3) {
        }
        img2.setOnClickListener(new ViewClickListener(this.context, new ViewClickListener.OnViewClickListener() {
            @Override
            public void onViewClick(View view, MainPage mp) {
                Act_Main.handleBannerClick(Act_Main.this, mp);
            }
        }, banners.get(1)));

        TextView txt3 = tmp.findViewById(R.id.inflate_baner_main_txt3);
        txt3.setTypeface(this.textFont);
        txt3.setText(banners.get(2).getTitle());
        if (banners.get(2).getTitle().trim().equals("")) {
            txt3.setVisibility(View.GONE);
        }
        ImageView img3 = tmp.findViewById(R.id.inflate_baner_main_img3);
        try {
            Glide.with(this.context).load(Product.encodeUrl(banners.get(2).getPic())).into(img3);
        } catch (Exception e4) {
        }
        img3.setOnClickListener(new ViewClickListener(this.context, new ViewClickListener.OnViewClickListener() {
            @Override
            public void onViewClick(View view, MainPage mp) {
                Act_Main.handleBannerClick(Act_Main.this, mp);
            }
        }, banners.get(2)));
        this.mainContainer.addView(tmp);
    }

    /**
     * Adds a countdown header and a horizontal strip of products embedded in the section value; no
     * network request is made. getPic must parse as a long end time and getAction supplies the
     * start time; both are treated as seconds, and the header and strip are removed when the count
     * reaches zero.
     */
    public void addCountdownSection(MainPage mainPage) {
        View countDownView = this.getLayoutInflater().inflate(R.layout.inflate_liner_special, null);
        TextView txt = countDownView.findViewById(R.id.txt);
        txt.setText(mainPage.getTitle());
        txt.setTextColor(Color.parseColor("#" + this.prefs.getString3("COLOR_VIZHE_TXT", "f5363e")));

        // Only when the helper's text direction equals TEXT_DIRECTION_MODE_4 does the title use
        // the bundled special font; otherwise it uses the app font.
        if (this.directionHelper.getTextDirection() == LocaleHelper.TEXT_DIRECTION_MODE_4) {
            txt.setTypeface(FontHelper.getTypeface(this.context, "spicial_font.ttf"));
        } else {
            txt.setTypeface(AppPreferences.getAppTypeface(this.context));
        }
        txt.setTextDirection(this.directionHelper.getTextDirection());
        txt.setLayoutDirection(this.directionHelper.getLayoutDirection());
        ((TextView) countDownView.findViewById(R.id.spector1)).setTextColor(Color.parseColor("#" + this.prefs.getString3("COLOR_VIZHE_SELLOL_ZAMAN", "f5363e")));
        ((TextView) countDownView.findViewById(R.id.spector2)).setTextColor(Color.parseColor("#" + this.prefs.getString3("COLOR_VIZHE_SELLOL_ZAMAN", "f5363e")));

        TextView hour = countDownView.findViewById(com.rey.material.R.id.hour);
        // These starting digits are overwritten right away, because the countdown timer's first
        // tick runs with no delay.
        hour.setText("03");
        hour.setBackgroundDrawable(DrawableUtils.createRoundedDrawable(2, 1, Color.parseColor("#" + this.prefs.getString3("COLOR_VIZHE_SELLOL_ZAMAN", "f5363e")) - 10, Color.parseColor("#" + this.prefs.getString3("COLOR_VIZHE_SELLOL_ZAMAN", "f5363e"))));
        hour.setTextColor(Color.parseColor("#" + this.prefs.getString3("COLOR_VIZHE_ZAMAN_TXT", "ffffff")));
        TextView minute = countDownView.findViewById(com.rey.material.R.id.minute);
        minute.setText("58");
        minute.setBackgroundDrawable(DrawableUtils.createRoundedDrawable(2, 1, Color.parseColor("#" + this.prefs.getString3("COLOR_VIZHE_SELLOL_ZAMAN", "f5363e")) - 10, Color.parseColor("#" + this.prefs.getString3("COLOR_VIZHE_SELLOL_ZAMAN", "f5363e"))));
        minute.setTextColor(Color.parseColor("#" + this.prefs.getString3("COLOR_VIZHE_ZAMAN_TXT", "ffffff")));
        TextView Second = countDownView.findViewById(R.id.second);
        Second.setText("48");
        Second.setBackgroundDrawable(DrawableUtils.createRoundedDrawable(2, 1, Color.parseColor("#" + this.prefs.getString3("COLOR_VIZHE_SELLOL_ZAMAN", "f5363e")) - 10, Color.parseColor("#" + this.prefs.getString3("COLOR_VIZHE_SELLOL_ZAMAN", "f5363e"))));
        Second.setTextColor(Color.parseColor("#" + this.prefs.getString3("COLOR_VIZHE_ZAMAN_TXT", "ffffff")));
        // The action field is read as the countdown's starting time, so the count runs from the
        // section's time and not from the device clock.
        Long getUnixTime = mainPage.getAction();
        this.mainContainer.addView(countDownView);

        View tmp_reclycerview = this.getLayoutInflater().inflate(R.layout.inflate_recyclerview, null);
        RecyclerView tmp_reclist = tmp_reclycerview.findViewById(R.id.inflate_recyclerview_reclist);
        tmp_reclist.addItemDecoration(new SpacingDecoration(4, 4, 0, 0));
        tmp_reclist.setNestedScrollingEnabled(false);
        ProgressView fPView = tmp_reclycerview.findViewById(R.id.inflate_recyclerview_pview);
        fPView.start();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this.context);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        tmp_reclist.setLayoutManager(mLayoutManager);
        ProductAdapter pAdapter = new ProductAdapter(this.context, R.layout.cell_list_pthem1_1, new ArrayList<>());
        tmp_reclist.setAdapter(pAdapter);

        List<Product> productList = new ArrayList<>();
        // Long.valueOf throws NumberFormatException when getPic is not a whole number. That is not
        // a JSONException, so the try around loadHomeSections in onCreate does not catch it.
        startCountdown(Long.valueOf(mainPage.getPic()), getUnixTime, tmp_reclycerview, countDownView, hour, minute, Second);
        try {
            productList = ResponseParser.parseProducts(this.context, mainPage.getValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Products parsed from the section are saved to ProductStore, as the fetched horizontal
        // sections do.
        ProductStore productStore = new ProductStore(this.context);
        productStore.open();
        productStore.saveProducts(productList);
        productStore.close();

        pAdapter = new ProductAdapter(this.context, R.layout.cell_list_pthem1_1, productList);
        tmp_reclist.setAdapter(pAdapter);
        tmp_reclist.addOnItemTouchListener(new ObjectListTouchListener(this.context, new ObjectListTouchListener.OnObjectClickListener() {

            @Override
            public void onItemClick(View view, int postion) {
            }

            @Override
            public void onItemWithListClick(View view, int postion, List<Product> Products) {
                Intent mInHome = new Intent(Act_Main.this.context, Act_Pview.class);
                try {
                    mInHome.putExtra(Act_Pview.EXTRA_PRODUCT, Product.toJson(Products.get(postion)).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mInHome.putExtra(Act_Pview.EXTRA_CALL, 4);
                Act_Main.this.startActivity(mInHome);
            }
        }, productList));
        // The products come from the section itself, so the spinner is stopped as soon as the
        // adapter is set.
        fPView.stop();
        this.mainContainer.addView(tmp_reclycerview);
    }

    /**
     * Items of the floating-menu section, replaced on each addFloatingButtons call. Button clicks
     * read the item from the view tag instead of this list.
     */
    private List<MenuItem3> fabItems = new ArrayList<>();

    /**
     * Like the countdown section without the timer: a header with a hidden more button and a
     * horizontal strip of products parsed from the section value and saved to ProductStore.
     */
    public void addSimpleProductSection(MainPage mainPage) {
        View tmp_fame_hdr = this.getLayoutInflater().inflate(R.layout.inflate_liner, null);
        Button btn_more = tmp_fame_hdr.findViewById(R.id.inflate_liner_btnmore);
        btn_more.setText(this.context.getResources().getString(R.string.more));
        btn_more.setTypeface(this.textFont);
        btn_more.setBackgroundDrawable(DrawableUtils.createRoundedDrawable(2, 1, Color.parseColor("#" + this.prefs.getString3("COLOR_MOREBUTTON_BG", "f5363e")) - 10, Color.parseColor("#" + this.prefs.getString3("COLOR_MOREBUTTON_BG", "f5363e"))));
        btn_more.setTextColor(Color.parseColor("#" + this.prefs.getString3("COLOR_MOREBUTTON_TEXT", "ffffff")));

        TextView tmp_mian_hdr_txt = tmp_fame_hdr.findViewById(R.id.inflate_liner_txt);
        tmp_mian_hdr_txt.setText(String.valueOf(mainPage.getTitle()));
        tmp_mian_hdr_txt.setTextColor(Color.parseColor("#" + this.prefs.getString3("COLOR_LIST_TITLE_TEXT", "000000")));
        tmp_mian_hdr_txt.setTypeface(this.textFont);

        tmp_mian_hdr_txt.setTextDirection(this.directionHelper.getTextDirection());
        tmp_mian_hdr_txt.setLayoutDirection(this.directionHelper.getLayoutDirection());

        btn_more.setOnClickListener(new ViewClickListener(this.context, new ViewClickListener.OnViewClickListener() {
            @Override
            public void onViewClick(View view, MainPage mp) {
                Act_Main.this.startActivity(new Intent(Act_Main.this.context, Act_Plist.class).putExtra(Act_Plist.EXTRA_CAT, mp.getValue()));
            }
        }, mainPage));

        // The click listener is wired first and the button is then removed from the layout, so the
        // listener cannot be reached.
        btn_more.setVisibility(View.GONE);

        this.mainContainer.addView(tmp_fame_hdr);

        View tmp_reclycerview = this.getLayoutInflater().inflate(R.layout.inflate_recyclerview, null);
        RecyclerView tmp_reclist = tmp_reclycerview.findViewById(R.id.inflate_recyclerview_reclist);
        tmp_reclist.addItemDecoration(new SpacingDecoration(4, 4, 0, 0));
        tmp_reclist.setNestedScrollingEnabled(false);
        ProgressView fPView = tmp_reclycerview.findViewById(R.id.inflate_recyclerview_pview);
        fPView.start();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this.context);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        tmp_reclist.setLayoutManager(mLayoutManager);
        ProductAdapter pAdapter = new ProductAdapter(this.context, R.layout.cell_list_pthem1_1, new ArrayList<>());
        tmp_reclist.setAdapter(pAdapter);

        List<Product> productList = new ArrayList<>();

        try {
            productList = ResponseParser.parseProducts(this.context, mainPage.getValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ProductStore productStore = new ProductStore(this.context);
        productStore.open();
        productStore.saveProducts(productList);
        productStore.close();

        pAdapter = new ProductAdapter(this.context, R.layout.cell_list_pthem1_1, productList);
        tmp_reclist.setAdapter(pAdapter);
        tmp_reclist.addOnItemTouchListener(new ObjectListTouchListener(this.context, new ObjectListTouchListener.OnObjectClickListener() {

            @Override
            public void onItemClick(View view, int postion) {
            }

            @Override
            public void onItemWithListClick(View view, int postion, List<Product> Products) {
                Intent mInHome = new Intent(Act_Main.this.context, Act_Pview.class);
                try {
                    mInHome.putExtra(Act_Pview.EXTRA_PRODUCT, Product.toJson(Products.get(postion)).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mInHome.putExtra(Act_Pview.EXTRA_CALL, 4);
                Act_Main.this.startActivity(mInHome);
            }
        }, productList));
        fPView.stop();
        this.mainContainer.addView(tmp_reclycerview);
    }

    /**
     * Adds a blog header whose more button opens ActFilter for the section's category, then a
     * horizontal strip of posts fetched with ApiRequest. A non-200 status shows a toast with the
     * status code instead of the list.
     */
    public void addBlogListSection(MainPage mainPage) {
        View tmp_fame_hdr = this.getLayoutInflater().inflate(R.layout.inflate_liner, null);
        Button btn_more = tmp_fame_hdr.findViewById(R.id.inflate_liner_btnmore);
        btn_more.setText(this.context.getResources().getString(R.string.more));
        btn_more.setTypeface(this.textFont);
        btn_more.setBackgroundDrawable(DrawableUtils.createRoundedDrawable(2, 1, Color.parseColor("#" + this.prefs.getString3("COLOR_MOREBUTTON_BG", "f5363e")) - 10, Color.parseColor("#" + this.prefs.getString3("COLOR_MOREBUTTON_BG", "f5363e"))));
        btn_more.setTextColor(Color.parseColor("#" + this.prefs.getString3("COLOR_MOREBUTTON_TEXT", "ffffff")));

        TextView tmp_mian_hdr_txt = tmp_fame_hdr.findViewById(R.id.inflate_liner_txt);
        tmp_mian_hdr_txt.setText(String.valueOf(mainPage.getTitle()));
        tmp_mian_hdr_txt.setTextColor(Color.parseColor("#" + this.prefs.getString3("COLOR_LIST_TITLE_TEXT", "000000")));
        tmp_mian_hdr_txt.setTypeface(this.textFont);

        tmp_mian_hdr_txt.setTextDirection(this.directionHelper.getTextDirection());
        tmp_mian_hdr_txt.setLayoutDirection(this.directionHelper.getLayoutDirection());
        btn_more.setOnClickListener(new ViewClickListener(this.context, new ViewClickListener.OnViewClickListener() {
            @Override
            public void onViewClick(View view, MainPage mp) {
                Intent mInHome = new Intent(Act_Main.this.context, ActFilter.class);
                mInHome.putExtra("cat_id", mp.getValue());
                mInHome.putExtra("title", mp.getTitle());
                Act_Main.this.startActivity(mInHome);

            }
        }, mainPage));

        this.mainContainer.addView(tmp_fame_hdr);

        View mAddReclycer = this.getLayoutInflater().inflate(R.layout.inflate_recyclerview, null);
        RecyclerView mReclyerView = mAddReclycer.findViewById(R.id.inflate_recyclerview_reclist);
        mReclyerView.setNestedScrollingEnabled(false);
        mReclyerView.addItemDecoration(new SpacingDecoration(2, 2, 2, 2));
        ProgressView mProgressView = mAddReclycer.findViewById(R.id.inflate_recyclerview_pview);
        mProgressView.start();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this.context);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mReclyerView.setLayoutManager(mLayoutManager);
        CompactPostAdapter pAdapter = new CompactPostAdapter(this.context, R.layout.cell_adp_main_post, new ArrayList<>());
        mReclyerView.setAdapter(pAdapter);

        String urlBlog;
        // A value that is blank after trimming asks for posts from every category; otherwise the
        // value is used as the category id. Both calls pass 10 and 0 as their paging arguments.
        if (mainPage.getValue().trim().equals("")) {
            urlBlog = RequestBuilder.getPostsUrl(this.context, 10, 0);
        } else {
            urlBlog = RequestBuilder.getPostsByCategoryUrl(this.context, 10, 0, mainPage.value);
        }
        ApiRequest postmRequest = new ApiRequest(this, urlBlog, "GET");
        // The spinner, the list and the adapter travel with the request as its tag and come back
        // to the response callback as A_HolderClass, which is cast back to RequestViews.
        postmRequest.setTag(new ApiRequest.RequestViews(mProgressView, mReclyerView, pAdapter));
        postmRequest.responseListener = new ApiRequest.ResponseListener() {
            @Override
            public void onResponse(Object A_HolderClass, String Message, int status) {
                // Only HTTP 200 fills the list. Any other status leaves the placeholder and its
                // running spinner, and shows "<status> <internet error text>" as a toast.
                if (status == 200) {
                    ApiRequest.RequestViews holder = (ApiRequest.RequestViews) A_HolderClass;
                    holder.progressView.stop();
                    List<Post> Post_list = new ArrayList<>();
                    try {
                        Post_list = ResponseParser.parsePosts(Act_Main.this.context, Message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // A new adapter on the parsed posts replaces the placeholder, and the holder's
                    // adapter field is updated to point at it.
                    holder.adapter = new CompactPostAdapter(Act_Main.this.context, R.layout.cell_adp_main_post, Post_list);
                    holder.recyclerView.setAdapter(holder.adapter);

                    holder.recyclerView.addOnItemTouchListener(new CategoryTouchListener(Act_Main.this.context, new CategoryTouchListener.OnCategoryClickListener() {
                        @Override
                        public void onItemClick(View view, int postion) {
                        }

                        @Override
                        public void onItemWithListClick(View view, int postion, List<Post> Product) {
                            Intent mIntent = new Intent(Act_Main.this.context, ActViewPost.class);
                            // The post's id, its comment count and its extras JSON go to
                            // ActViewPost, with "mainPost" marking the list it was opened from.
                            mIntent.putExtra("id", Product.get(postion).getId());
                            mIntent.putExtra("parentList", "mainPost");
                            mIntent.putExtra("commentCount", Product.get(postion).getCommentCount());
                            mIntent.putExtra("ext_jsonpost", Product.get(postion).extras.toString());
                            Act_Main.this.startActivity(mIntent);
                        }
                    }, Post_list));

                } else {
                    ToastHelper.makeToast(Act_Main.this.context, String.format("%s %s", String.valueOf(status), Act_Main.this.context.getResources().getString(R.string.internet_error)), ToastHelper.LENGTH_SHORT);
                    ToastHelper.ToastMessage.show2();
                }
            }

            @Override
            public void onFailure(Object A_HolderClass, Exception error, int errorCode) {
            }
        };
        postmRequest.execute();

        this.mainContainer.addView(mAddReclycer);
    }

    /**
     * Same as addBlogListSection but with a grid of getColumnCount columns, the second post cell
     * layout, and a height set from the row count.
     */
    public void addBlogGridSection(MainPage mainPage) {
        View tmp_fame_hdr = this.getLayoutInflater().inflate(R.layout.inflate_liner, null);
        Button btn_more = tmp_fame_hdr.findViewById(R.id.inflate_liner_btnmore);
        btn_more.setText(this.context.getResources().getString(R.string.more));
        btn_more.setTypeface(this.textFont);
        btn_more.setBackgroundDrawable(DrawableUtils.createRoundedDrawable(2, 1, Color.parseColor("#" + this.prefs.getString3("COLOR_MOREBUTTON_BG", "f5363e")) - 10, Color.parseColor("#" + this.prefs.getString3("COLOR_MOREBUTTON_BG", "f5363e"))));
        btn_more.setTextColor(Color.parseColor("#" + this.prefs.getString3("COLOR_MOREBUTTON_TEXT", "ffffff")));

        TextView tmp_mian_hdr_txt = tmp_fame_hdr.findViewById(R.id.inflate_liner_txt);
        tmp_mian_hdr_txt.setText(String.valueOf(mainPage.getTitle()));
        tmp_mian_hdr_txt.setTextColor(Color.parseColor("#" + this.prefs.getString3("COLOR_LIST_TITLE_TEXT", "000000")));
        tmp_mian_hdr_txt.setTypeface(this.textFont);

        tmp_mian_hdr_txt.setTextDirection(this.directionHelper.getTextDirection());
        tmp_mian_hdr_txt.setLayoutDirection(this.directionHelper.getLayoutDirection());

        btn_more.setOnClickListener(new ViewClickListener(this.context, new ViewClickListener.OnViewClickListener() {
            @Override
            public void onViewClick(View view, MainPage mp) {
                Intent mInHome = new Intent(Act_Main.this.context, ActFilter.class);
                mInHome.putExtra("cat_id", mp.getValue());
                mInHome.putExtra("title", mp.getTitle());
                Act_Main.this.startActivity(mInHome);
            }
        }, mainPage));
        this.mainContainer.addView(tmp_fame_hdr);

        View mAddReclycer = this.getLayoutInflater().inflate(R.layout.inflate_recyclerview, null);
        RecyclerView mReclyerView = mAddReclycer.findViewById(R.id.inflate_recyclerview_reclist);
        mReclyerView.setNestedScrollingEnabled(false);
        mReclyerView.addItemDecoration(new SpacingDecoration(2, 2, 2, 2));
        mReclyerView.setFocusable(false);
        ProgressView mProgressView = mAddReclycer.findViewById(R.id.inflate_recyclerview_pview);
        mProgressView.start();
        GridLayoutManager mLayoutManager = new GridLayoutManager(this.context, getColumnCount());

        mReclyerView.setLayoutManager(mLayoutManager);

        CompactPostAdapter pAdapter = new CompactPostAdapter(this.context, R.layout.cell_adp_main_post2, new ArrayList<>());
        mReclyerView.setAdapter(pAdapter);

        String urlBlog;
        if (mainPage.getValue().trim().equals("")) {
            urlBlog = RequestBuilder.getPostsUrl(this.context, 10, 0);
        } else {
            urlBlog = RequestBuilder.getPostsByCategoryUrl(this.context, 10, 0, mainPage.value);
        }
        ApiRequest postmRequest = new ApiRequest(this, urlBlog, "GET");
        postmRequest.setTag(new ApiRequest.RequestViews(mProgressView, mReclyerView, pAdapter));
        postmRequest.responseListener = new ApiRequest.ResponseListener() {
            @Override
            public void onResponse(Object A_HolderClass, String Message, int status) {
                if (status == 200) {
                    ApiRequest.RequestViews holder = (ApiRequest.RequestViews) A_HolderClass;
                    holder.progressView.stop();
                    List<Post> Post_list = new ArrayList<>();
                    try {
                        Post_list = ResponseParser.parsePosts(Act_Main.this.context, Message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    holder.adapter = new CompactPostAdapter(Act_Main.this.context, R.layout.cell_adp_main_post2, Post_list);
                    GridLayoutManager mLayoutManager = new GridLayoutManager(Act_Main.this.context, getColumnCount());

                    holder.recyclerView.setLayoutManager(mLayoutManager);
                    double ceil_num_9 = Math.ceil((float) Post_list.size() / (float) getColumnCount());
                    ViewGroup.LayoutParams params = holder.recyclerView.getLayoutParams();
                    // Same sizing as the product grid but with 4 px per row. For example, 7 posts
                    // in 2 columns give 4 rows, so the height becomes 4*4 + h*4 for a current
                    // height h.
                    params.height = (int) (ceil_num_9 * 4 + (holder.recyclerView.getLayoutParams().height * ceil_num_9));
                    holder.recyclerView.setAdapter(holder.adapter);

                    holder.recyclerView.addOnItemTouchListener(new CategoryTouchListener(Act_Main.this.context, new CategoryTouchListener.OnCategoryClickListener() {
                        @Override
                        public void onItemClick(View view, int postion) {
                        }

                        @Override
                        public void onItemWithListClick(View view, int postion, List<Post> Product) {
                            Intent mIntent = new Intent(Act_Main.this.context, ActViewPost.class);
                            mIntent.putExtra("id", Product.get(postion).getId());
                            mIntent.putExtra("parentList", "mainPost");
                            mIntent.putExtra("commentCount", Product.get(postion).getCommentCount());
                            mIntent.putExtra("ext_jsonpost", Product.get(postion).extras.toString());

                            Act_Main.this.startActivity(mIntent);
                        }
                    }, Post_list));

                } else {
                    ToastHelper.makeToast(Act_Main.this.context, String.format("%s %s", String.valueOf(status), Act_Main.this.context.getResources().getString(R.string.internet_error)), ToastHelper.LENGTH_SHORT);
                    ToastHelper.ToastMessage.show2();
                }
            }
            @Override
            public void onFailure(Object A_HolderClass, Exception error, int errorCode) {
            }
        };
        postmRequest.execute();
        this.mainContainer.addView(mAddReclycer);
    }

    // Shares the installed APK over Bluetooth
    void shareApp() {
        // sourceDir is the file path of the installed APK, which is attached as the stream of a
        // SEND intent with a wildcard MIME type.
        String sourceDir = getApplicationContext().getApplicationInfo().sourceDir;
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("*/*");
        intent.setPackage("com.android.bluetooth");
        intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(sourceDir)));
        startActivity(Intent.createChooser(intent, "Share app"));
    }

    /**
     * Slides the FAB menu down by its own height in 200 ms with an accelerating curve, moving it
     * below the visible area.
     */
    private void hideFab() {
        if (Build.VERSION.SDK_INT >= 12) {
            // animate returns the same ViewPropertyAnimator each time, so the 200 ms set on the
            // next line replaces this 500 ms.
            this.fabMenu.animate().setDuration(500L);
            this.fabMenu.animate().translationY(this.fabMenu.getHeight()).setInterpolator(new AccelerateInterpolator(1.0F)).setDuration(200L);
        }
    }

    /**
     * Slides the FAB menu back to its resting position in 200 ms with a decelerating curve.
     */
    private void showFab() {
        if (Build.VERSION.SDK_INT >= 12) {
            this.fabMenu.animate().translationY(0.0F).setInterpolator(new DecelerateInterpolator(1.0F)).setDuration(200L);
        }
    }

    /**
     * Opens the sort dialog with the current orderBy. Picking a sort replaces orderBy, resets
     * paging to page 1, empties the shared product list and reloads; cancelling changes nothing.
     */
    private void openSortDialog() {
        new SortDialogFragment(new SortDialogFragment.SortListener() {
            @Override
            public void onSortSelected(String sort) {
                Act_Main.this.orderBy = sort;
                Act_Main.this.pageNumber = 1;
                // removeAll with the list itself empties it in place, so productAdapter and the
                // touch listener keep pointing at the same, now empty, list.
                Act_Main.this.products.removeAll(Act_Main.this.products);
                Act_Main.this.productAdapter.notifyDataSetChanged();
                Act_Main.this.progressView.start();
                Act_Main.this.loadProducts();
            }

            @Override
            public void onCancel() {
            }
        }, this.orderBy).show(getSupportFragmentManager(), null);
    }

    /**
     * Restarts autoplay whenever a page is selected, by a swipe or by the timer, so each selection
     * is followed by a full 5 seconds before the next automatic move.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
        @Override
        public void onPageSelected(int position) {
            // The selected page becomes the position from which SliderTask continues.
            Act_Main.this.sliderPosition = position;
            Act_Main.this.startSlider(5);
        }
        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
    /**
     * Slider page that the next SliderTask tick shows; each tick uses the value and then
     * increments it.
     */
    int sliderPosition = 0;
    int reserved = 0;

    /**
     * Routes a banner tap by its action code. 1 opens a product by id, 2 a product category list,
     * 3 a link, 4 a blog post, 5 a blog category filter and 7 the category screen at the given
     * category. 6 and any other code start nothing.
     */
    public static void handleBannerClick(Context context, MainPage mp) {
        if (mp.getAction() == 1) {
            Intent mInHome = new Intent(context, Act_Pview.class);
            // The product id is passed as the section value string with EXTRA_CALL 1, the same
            // pair that handleMenuItem uses for menu product links.
            mInHome.putExtra(Act_Pview.EXTRA_ID, mp.getValue());
            mInHome.putExtra(Act_Pview.EXTRA_CALL, 1);
            context.startActivity(mInHome);
        } else if (mp.getAction() == 2) {
            context.startActivity(new Intent(context, Act_Plist.class).putExtra(Act_Plist.EXTRA_CAT, mp.getValue()));
        } else if (mp.getAction() == 3) {
            Act_Main.openLink(context, mp.getValue());
        } else if (mp.getAction() == 5) {
            Intent mInHome = new Intent(context, ActFilter.class);
            mInHome.putExtra("cat_id", mp.getValue());
            mInHome.putExtra("title", mp.getTitle());
            context.startActivity(mInHome);
        } else if (mp.getAction() == 4) {
            try {
                Intent mIntent;
                mIntent = new Intent(context, ActViewPost.class);
                // The post id must be an integer string. A parse failure is caught and printed,
                // and no screen opens.
                mIntent.putExtra("id", Integer.parseInt(mp.getValue()));
                mIntent.putExtra("parentList", "notification");
                context.startActivity(mIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (mp.getAction() == 6) {
        } else if (mp.getAction() == 7) {
            context.startActivity(new Intent(context, Act_Pcat.class).putExtra("ext_cat", mp.getValue()));
        }
    }

    /**
     * Timer callback for slider autoplay. It runs on the Timer thread, so it posts its work to the
     * UI thread, because the pager may only be changed from the main thread.
     */
    class SliderTask extends TimerTask {
        public void run() {
            Act_Main.this.runOnUiThread(new Runnable() {
                public void run() {
                    // A position above the item count resets to 0 without moving the pager on that
                    // tick. Otherwise the pager goes to the current position, and the position is
                    // then incremented.
                    if (Act_Main.this.sliderPosition > Act_Main.this.sliderItems.size()) {
                        Act_Main.this.sliderPosition = 0;
                    } else {
                        Act_Main.this.sliderPager.setCurrentItem(Act_Main.this.sliderPosition++);
                    }
                }
            });
        }
    }

    /**
     * Cancels any running autoplay timer and starts a new one that first fires immediately and
     * then every delay seconds; for example, a delay of 5 gives a 5000 ms period.
     */
    public void startSlider(int delay) {
        if (this.sliderTimer != null) {
            this.sliderTimer.cancel();
        }
        this.sliderTimer = new Timer();
        this.sliderTimer.schedule(new SliderTask(), 0, delay * 1000);
    }

    /**
     * Starts one timer per countdown section that ticks every second from now on. Both times are
     * multiplied by 1000 to get milliseconds, and the timer is handed to the task so the task can
     * cancel itself.
     */
    public void startCountdown(long maxtime, Long getUnixTime, View mRootView, View mHdrView, TextView hour, TextView minute, TextView Second) {
        Timer mTimer = new Timer();
        mTimer.schedule(new CountdownTask(Long.valueOf(maxtime * 1000), Long.valueOf(getUnixTime * 1000), mRootView, mHdrView, mTimer, hour, minute, Second), 0, 1000);
    }

    /**
     * Per-section countdown state: the end and current times in milliseconds, the timer to cancel,
     * the two views to remove at zero, and the three digit views.
     */
    class CountdownTask extends TimerTask {
        Long maxtime;
        Long getUnixTime;
        Timer timer;
        View RootView;
        View HdrView;
        TextView hour;
        TextView minute;
        TextView Second;

        public CountdownTask(Long maxtime, Long getUnixTime, View mRootView, View mHdrView, Timer timer, TextView hour, TextView minute, TextView Second) {
            this.RootView = mRootView;
            this.HdrView = mHdrView;
            this.timer = timer;
            this.hour = hour;
            this.minute = minute;
            this.Second = Second;
            this.maxtime = maxtime;
            this.getUnixTime = getUnixTime;
        }
        public void run() {
            Act_Main.this.runOnUiThread(new Runnable() {
                public void run() {
                    // The remaining time is end minus current, and current then advances by 1000
                    // on each tick. For example, an end of 7,200,000 and a current of 3,600,000
                    // leave 3,600,000 ms, then 3,599,000 ms on the next tick.
                    long timeStoped = (CountdownTask.this.maxtime - CountdownTask.this.getUnixTime);
                    CountdownTask.this.getUnixTime += 1000;

                    // At or below zero the timer is cancelled and the strip and the header are
                    // removed from the container.
                    if (timeStoped <= 0) {
                        CountdownTask.this.timer.cancel();
                        Act_Main.this.mainContainer.removeView(CountdownTask.this.RootView);
                        Act_Main.this.mainContainer.removeView(CountdownTask.this.HdrView);
                    }

                    // The hours are the whole hours; the minutes and seconds are what remains
                    // after removing whole hours and whole minutes. For example, 3,725,000 ms
                    // gives hours 1, minutes 62-60=2 and seconds 3725-3720=5.
                    int hours = (int) TimeUnit.MILLISECONDS.toHours(timeStoped);
                    int minutes = (int) (TimeUnit.MILLISECONDS.toMinutes(timeStoped) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeStoped)));
                    int seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(timeStoped) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeStoped)));

                    // The values are written without zero padding, so 5 seconds shows as "5", not
                    // "05".
                    CountdownTask.this.hour.setText(String.valueOf(hours));
                    CountdownTask.this.minute.setText(String.valueOf(minutes));
                    CountdownTask.this.Second.setText(String.valueOf(seconds));
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // With the shop-time flag set, the stored cart is reset to the string "null" when the
        // activity is destroyed, the same fallback that updateCartCount reads as an empty cart.
        if (new FeatureFlags(BaseApplication.moduleJsonString).getShopTime()) {
            this.prefs.putString2("pref_jsonbuy", "null");
        }
        super.onDestroy();
    }

    /**
     * Dispatches a drawer or floating-menu item by its type code. Each branch opens a screen,
     * shares, dials or shows a dialog; a code outside those handled does nothing. Branches 14 and
     * 18 send a logged-out user to showLoginDialog.
     */
    void handleMenuItem(MenuItem3 mi) {
        if (mi.getType() == 10) {
            if (!Act_Main.this.moduleConfig.getCustomCat()) {
                startActivity(new Intent(Act_Main.this.context, Act_Pcat.class));
            } else {
                startActivity(new Intent(Act_Main.this.context, Act_CustomCat.class).putExtra(Act_CustomCat.extraClassName, Act_Plist.class.getName()));
            }
        } else if (mi.getType() == 3) {
            // Type 3 passes this activity to the static openLink, so the link opens externally or
            // inside Act_Webview by the same keyword rule.
            openLink(Act_Main.this, mi.getValue());
        } else if (mi.getType() == 5) {
            // Type 5 opens the list of all products, using the item's value as the sort.
            startActivity(new Intent(Act_Main.this.context, Act_Plist.class).putExtra(Act_Plist.EXTRA_CAT, Act_Plist.ALL_PRODUCT_TYPE).putExtra(Act_Plist.EXTRA_SORT_BY, mi.getValue()));
        } else if (mi.getType() == 1) {
            Intent mIntent = new Intent(Act_Main.this.context, Act_Pview.class);
            // Type 1 treats the value as a product id, sent with EXTRA_CALL 1.
            mIntent.putExtra(Act_Pview.EXTRA_ID, String.valueOf(mi.getValue()));
            mIntent.putExtra(Act_Pview.EXTRA_CALL, 1);
            startActivity(mIntent);
        } else if (mi.getType() == 4) {
            startActivity(new Intent(Act_Main.this.context, Act_Orders.class));
        } else if (mi.getType() == 6) {
            startActivity(new Intent(Act_Main.this.context, Act_Basket.class));
        } else if (mi.getType() == 7) {
            startActivity(new Intent(Act_Main.this.context, Act_Psearch.class));
        } else if (mi.getType() == 8) {
            shareApp();
        } else if (mi.getType() == 9) {
            startActivity(new Intent(Act_Main.this.context, Act_Pfav.class));
        } else if (mi.getType() == 2) {
            startActivity(new Intent(Act_Main.this.context, Act_Plist.class).putExtra(Act_Plist.EXTRA_CAT, mi.getValue()));
        } else if (mi.getType() == 11) {
            startActivity(new Intent(Act_Main.this.context, ActBlog.class).putExtra(ActBlog.EXTRA_TITLE_KEY, mi.getTitle()));
        } else if (mi.getType() == 12) {
            startActivity(new Intent(Act_Main.this.context, Act_LoginCustomer.class));

        } else if (mi.getType() == 13) {
            // Type 13 picks the custom registration form when the profile-register flag is set in
            // the application-wide module JSON, and the default form otherwise.
            if (new FeatureFlags(BaseApplication.moduleJsonString).getProfRegister()) {
                startActivity(new Intent(Act_Main.this.context, Act_CoustomRegister.class));
            } else {
                startActivity(new Intent(Act_Main.this.context, Act_RegisterCustomer.class));
            }

        } else if (mi.getType() == 14) {
            // Type 14 needs a login: logged-in users get the edit form chosen by the same flag,
            // and everyone else gets the login prompt.
            if (Act_Main.this.prefs.getBoolean2("pref_islogin2", AppPreferences.FALSE_VALUE)) {
                if (new FeatureFlags(BaseApplication.moduleJsonString).getProfRegister()) {
                    startActivity(new Intent(Act_Main.this.context, Act_CoustomEdit.class));
                } else {
                    startActivity(new Intent(Act_Main.this.context, Act_EditCustomer.class));
                }
            } else {
                showLoginDialog();
            }
        } else if (mi.getType() == 15) {
            // Type 15 shows ForgetPasswordDialog, whose submit callback receives an order id and
            // opens Act_Orderdetail for it.
            new ForgetPasswordDialog(Act_Main.this, new ForgetPasswordDialog.ForgetPasswordListener() {
                @Override
                public void onSubmit(String orderId, ForgetPasswordDialog dialog) {
                    Intent intent = new Intent(Act_Main.this.context, Act_Orderdetail.class);
                    intent.putExtra(Act_Orderdetail.EXTRA_ORDER, orderId);
                    Act_Main.this.startActivity(intent);
                }
            }).show();

        } else if (mi.getType() == 16) {
            // Type 16 treats the value as a phone number and builds a tel: URI from it, opening
            // the dialer with the number filled in rather than placing the call.
            String uri = String.format("tel: %s", mi.getValue());
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(uri));
            // resolveActivity returns null when no installed app handles ACTION_DIAL, as on some
            // tablets; a toast is then shown instead of a call to startActivity that would fail.
            if (intent.resolveActivity(this.getPackageManager()) != null) {
                this.startActivity(intent);
            } else {
                ToastHelper.makeToast(Act_Main.this.context, Act_Main.this.context.getResources().getString(R.string.unsuport_intent_dial_phone), ToastHelper.LENGTH_SHORT);
                ToastHelper.ToastMessage.show2();
            }
        } else if (mi.getType() == 19) {
            // Type 19 shares the item's text with every "[my_invitecode]" replaced by the user's
            // invite code, or by nothing when invites are off or the user is logged out. For
            // example, "Use [my_invitecode]" with the code X1 becomes "Use X1", and otherwise "Use
            // ".
            String msg = mi.getValue();
            if (new FeatureFlags(BaseApplication.moduleJsonString).getUserInvite() && Act_Main.this.prefs.getBoolean2("pref_islogin2", Boolean.valueOf(false))) {
                InviteService.ScoreInfo scoreInfo = InviteService.ScoreInfo.parse(Act_Main.this.prefs.getString3("pref_info_inviter", ""));
                msg = mi.getValue().replace("[my_invitecode]", scoreInfo.inviteCode);
            } else {
                msg = mi.getValue().replace("[my_invitecode]", "");
            }
            ShareHelper.share(this, "", msg);
        } else if (mi.getType() == 18) {
            // Type 18 checks the wallet module flag first and shows a toast when it is off. Only
            // when the module is on does the login check decide between the top-up screen and the
            // login prompt.
            if (!new FeatureFlags(BaseApplication.moduleJsonString).getWallet()) {
                ToastHelper.makeToast(Act_Main.this.context, Act_Main.this.context.getResources().getString(R.string.alert_dis_wallet_module), ToastHelper.LENGTH_SHORT);
                ToastHelper.ToastMessage.show2();
            } else if (Act_Main.this.prefs.getBoolean2("pref_islogin2", AppPreferences.FALSE_VALUE)) {
                startActivity(new Intent(Act_Main.this.context, Act_Charg.class));
            } else {
                showLoginDialog();
            }
        }
    }

}
