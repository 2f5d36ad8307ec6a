package com.mivanix.WCommerce_T2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.balysv.materialmenu.MaterialMenuView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.mivanix.WCommerce.Act_Basket;
import com.mivanix.WCommerce.Act_Pcat;
import com.mivanix.WCommerce.Act_Plist;
import com.mivanix.WCommerce.Act_Psearch;
import com.mivanix.adapter.MenuAdapter;
import com.mivanix.adapter.ProductAdapter2;
import com.mivanix.adapter.VariationAdapter;
import com.mivanix.aftab8.R;
import com.mivanix.fab_pro.FloatingActionButton;
import com.mivanix.fab_pro.FloatingActionMenu;
import com.mivanix.indicator.CirclePageIndicator;
import com.mivanix.listener.RecyclerTouchListener;
import com.valreria.customcategory.Act.Act_CustomCat;
import com.valreria.setting.api.RequestBuilder;
import com.valreria.setting.api.ResponseParser;
import com.valreria.setting.config.AppSettings;
import com.valreria.setting.config.FeatureFlags;
import com.valreria.setting.coustom.CircularTextView;
import com.valreria.setting.coustom.DrawableUtils;
import com.valreria.setting.coustom.LocaleHelper;
import com.valreria.setting.font.FontHelper;
import com.valreria.setting.model.MainPage;
import com.valreria.setting.model.MenuItem3;
import com.valreria.setting.model.MenuSection;
import com.valreria.setting.model.Product;
import com.valreria.setting.model.ProductCell;
import com.valreria.setting.model.ProductVariation;
import com.valreria.setting.pref.AppPreferences;
import com.rey.material.widget.ProgressView;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import im.delight.android.webview.AdvancedWebView;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONException;

public class Act_Main2 extends AppCompatActivity {
    public static List<VariationAdapter> variationAdapters;

    public static String TAG = "Act_Main";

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
    TextView rightLoginText;
    RelativeLayout rightHeaderLayout;
    RelativeLayout rightLoginLayout;
    List<ProductCell> sliderItems;
    Context context;
    TextView textViewInviteCode;
    TextView textViewInviteLabel;
    RelativeLayout layoutInviter;
    RelativeLayout layoutInviter2;
    Timer timer;
    private FloatingActionMenu fabMenu;
    private Snackbar snackbar;
    ProductAdapter2 basketAdapter;
    Typeface typeface;
    Typeface typeface2;
    Typeface typeface3;
    AppPreferences prefs;
    FeatureFlags appConfig;
    AppSettings configStore;
    TextView locationText;
    TextView textViewLocation;
    RelativeLayout btnAddBuy;
    AdvancedWebView webView;
    CartListener cartListener;
    LocaleHelper directionHelper;
    TextView textViewScore;
    TextView textViewScoreLabel;
    RelativeLayout layoutScore;
    RelativeLayout layoutScore2;
    TextView textViewSubtitle;
    TextView textViewCategory;
    TextView textViewTitle;
    TextView textViewAccount;
    TextView textViewOrders;
    TextView textViewPoint2;
    TextView textViewArrow;
    TextView textViewCount;
    DrawerLayout drawerLayout;
    LinearLayout layoutSearch;
    LinearLayout layoutSearchDialog;
    RelativeLayout basketLayout;
    RelativeLayout headerLayout;
    NestedScrollView scrollView;
    RelativeLayout layoutCategory;
    LinearLayout containerLayout;
    ProgressView progressView;
    ViewPager pager;
    RelativeLayout pagerContainer;
    CirclePageIndicator pagerIndicator;
    MaterialMenuView menuIcon;
    PopupWindow auxPopup;
    PopupWindow popupWindow;
    RecyclerView recyclerHome;

    /**
     * Paging starts at 1, and products are listed newest first by default.
     */
    public int pageNumber = 1;
    public String orderQuery = "orderby=date&order=DESC";

    private Handler handler = new Handler();
    List<MenuItem3> leftMenuItems = new ArrayList<>();
    List<MenuItem3> rightMenuItems = new ArrayList<>();
    List<ProductAdapter2> adapters = new ArrayList<>();
    List<Product> productItems = new ArrayList<>();
    private boolean canLoadMore = true;
    List<MainPage> homeSections = new ArrayList<>();
    List<MenuItem3> floatingItems = new ArrayList<>();

    public long lastBackPressTime = 0;

    ProductVariation selectedLocation = null;
    public List<ProductVariation> locationList = new ArrayList<>();
    ProductActionListener locationCallback = new ProductActionListener() {
        @Override
        public void onItemAction(ProductVariation location) {
            Log.i("Place", "OndoExsit");
            selectedLocation = location;
            // The price is shown with the stored currency unit. When no unit is configured, the
            // Toman suffix is used. Choosing a location enables the buy button.
            locationText.setText(location.getPrice() + prefs.getString3("DEFAULT_UNIT_APP", " تومان"));
            btnAddBuy.setEnabled(true);
        }

        @Override
        public void onRefresh() {
            Log.i("Place", "OndoNotExsit");
            // When no variation matches, the not-available text is shown and buying is disabled
            // until a location is chosen again.
            locationText.setText(context.getResources().getString(R.string.product_notexist));
            btnAddBuy.setEnabled(false);
        }
    };

    public interface CartListener {
        void onCartChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        directionHelper = new LocaleHelper(this);
        // All resources, preferences and views below use this localized context rather than the
        // activity, so strings follow the app's chosen locale instead of the system one.
        context = directionHelper.createLocalizedContext();

        setContentView(R.layout.act_main);

        adapters = new ArrayList<ProductAdapter2>();
        prefs = new AppPreferences(context);

        // An empty stored string is passed on when the key is absent, so FeatureFlags and
        // AppSettings must accept "" as input.
        appConfig = new FeatureFlags(prefs.getString3("json_module", ""));

        configStore = new AppSettings(prefs.getString3("pref_jsonsetting", ""));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Colour preferences are stored as hex without the leading '#'. Color.parseColor
            // throws IllegalArgumentException on a malformed value, and that would end onCreate.
            w.setStatusBarColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_STATUSBAR_BG", "f53600")));
        }

        // The layout direction is set on the decor view from the localized context, so
        // right-to-left languages mirror the whole window.
        getWindow().getDecorView().setLayoutDirection(
                new LocaleHelper(context).getLayoutDirection());
        initViews();
        setupListeners();
        applyColors();
        // Each setup step has its own try block, so bad JSON in the home sections does not stop
        // the slider from being built, and the reverse.
        try {
            setupHomeSections();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            setupSlider();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The scroll is posted 100 ms later so the layout has run and pager.getTop() holds its
        // real position rather than 0.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, pager.getTop());
            }
        }, 100);

        // cartListener is assigned only at the end of onCreate, so it is null during the earlier
        // setup calls. When fired, it refreshes every product adapter so their cart state matches.
        cartListener = new CartListener() {
            @Override
            public void onCartChanged() {
                for (ProductAdapter2 adapter : adapters) {
                    adapter.refresh();
                }
            }
        };
    }

    private void applyColors() {
        headerLayout.setBackgroundColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_BG", "f5363e")));
        ((RelativeLayout) findViewById(R.id.main_content)).setBackgroundColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_MAIN_BG", "eeeeee")));

        cartBadge.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_BG", "f5363e")));
        cartBadge.setStrokeColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_BG", "f5363e"));
        cartBadge.setSolidColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff"));

        // The start colour is the configured colour minus 10 as a packed ARGB int, which only
        // lowers the low byte (blue). For example, 0xFF1AAC1A becomes 0xFF1AAC10. If the blue byte
        // is below 10, the subtraction borrows from the green byte.
        layoutCategory.setBackgroundDrawable(DrawableUtils.createBackground(2, 1, Color.parseColor("#" + prefs.getString3("COLOR_CATLISTBUTTON_BG", "1aac1a")) - 10, Color.parseColor("#" + prefs.getString3("COLOR_CATLISTBUTTON_BG", "1aac1a"))));
        textViewCategory.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_CATLISTBUTTON_TEXT", "ffffff")));

        if (prefs.getString3("SHOW_BTN_CATLST", "1").equals("0")) {
            layoutCategory.setVisibility(View.GONE);
        } else {
            layoutCategory.setVisibility(View.VISIBLE);
        }
        rightMenuLayout.setBackgroundColor(Color.parseColor("#" + prefs.getString3("COLOR_MENU_BG", "eeeeee")));

        textViewSubtitle.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        textViewAccount.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        textViewOrders.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        textViewPoint2.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        textViewArrow.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        textViewCount.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        menuIcon.setColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
    }

    private void setupMenus() {
        // Both drawers start locked closed. setupRightMenu and setupLeftMenu unlock a drawer only
        // when its section has at least one item, so a missing section leaves that drawer
        // unusable.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftMenuLayout);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightMenuLayout);

        // Position 1: right drawer, 2: left drawer, 3 and 4: floating menu
        List<MenuSection> sections = MenuSection.parseSections(prefs.getString3("pref_jsonsetting", ""));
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

    private void setupRightMenu(MenuSection section) {
        rightMenuItems = section.getMenuItems(context);

        // An empty item list hides the drawer's button and keeps the drawer locked, so it cannot
        // be swiped open either.
        if (rightMenuItems.size() > 0) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, rightMenuLayout);
            rightMenuButton.setVisibility(View.VISIBLE);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightMenuLayout);
            rightMenuButton.setVisibility(View.GONE);
        }

        MenuAdapter adapter = new MenuAdapter(context, R.layout.cell_item_menu_right, rightMenuItems);
        rightMenuList.setAdapter(adapter);
        rightMenuList.a(new RecyclerTouchListener(context, new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Any open popup is dismissed before the action runs, so it does not stay over the
                // screen the action may open.
                if (auxPopup.isShowing())
                    auxPopup.dismiss();
                // The position from the touch listener indexes the same list handed to the
                // adapter. The field is replaced on each setup call, so the listener always reads
                // the latest list.
                handleMenuAction(rightMenuItems.get(position));
                drawerLayout.i(rightMenuLayout);
            }
        }));
    }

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
        leftMenuList.a(new RecyclerTouchListener(context, new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (popupWindow.isShowing())
                    popupWindow.dismiss();
                handleMenuAction(leftMenuItems.get(position));
                drawerLayout.i(leftMenuLayout);
            }
        }));
    }

    private void setupFloatingMenu(MenuSection section) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        // Buttons are cleared first because both position 3 and position 4 sections call this
        // method, and the last one processed wins. Otherwise buttons from both would pile up.
        fabMenu.removeAllButtons();
        floatingItems = section.getMenuItems(context);
        // The menu is only ever made visible here. An empty section leaves the visibility as it
        // already was.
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
                // The icon is resized to 24 dp wide. A height of 0 keeps the aspect ratio. Any
                // exception hides this button but still adds it to the menu.
                Picasso.with(context).load(Product.encodeUrl(floatingItems.get(i).getImageUrl())).a((int) MenuSection.dpToPx(context, 24.0F), 0).into(item);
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
            // The menu item is kept in the view tag so the shared click handler can find it
            // without an index into floatingItems, which may be replaced later.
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
        // The icon font is applied after all buttons are added, so it reaches every label.
        FontHelper.applyIconFont(context, fabMenu);
    }

    private void setupHomeSections() throws JSONException {
        homeSections = MainPage.parseMainPages(context, prefs.getString3("pref_jsonsetting", ""));
        // With no configured sections the default layout is built and the search dialog button
        // stays. Otherwise the search dialog button is hidden.
        if (homeSections.size() == 0) {
            buildLayout();
        } else {
            layoutSearchDialog.setVisibility(View.GONE);
        }
        for (MainPage section : homeSections) {
            // Types are compared as trimmed strings, so " 3" matches type 3. Unknown types are
            // skipped. Types 4, 6 and 7 parse their value as banners, and type 8 uses the
            // secondary banner parser.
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

    private void setupListeners() {
        pager.a(pageChangeListener);
        // Scroll Event
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Check if the user has scrolled down
                if (scrollY > oldScrollY && scrollY > 0) {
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

                // When the custom-category flag is set, the custom category screen opens and is
                // told to show Act_Plist for the chosen category.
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
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Either popup may not be set up yet, so failures are swallowed. Returning false
                // lets the touch reach the drawer as usual.
                try {
                    auxPopup.dismiss();
                    popupWindow.dismiss();
                } catch (Exception ex) {
                }
                return false;
            }
        });
        // Drawer open/close updates the menu icons
        drawerLayout.a(new DrawerLayout.c() {
            @Override
            public void a(int newState) {
            }

            @Override
            public void a(View drawerView, float slideOffset) {
            }

            @Override
            public void a(View drawerView) {
                // The opened drawer is compared with the right layout. Any other drawer is treated
                // as the left one.
                if (drawerView == rightMenuLayout) {
                    if (drawerLayout.j(rightMenuLayout))
                        rightMenuIcon.a(com.balysv.materialmenu.a.b.X);
                    else
                        rightMenuIcon.a(com.balysv.materialmenu.a.b.BURGER);
                } else {
                    if (drawerLayout.j(leftMenuLayout))
                        leftMenuIcon.a(com.balysv.materialmenu.a.b.X);
                    else
                        leftMenuIcon.a(com.balysv.materialmenu.a.b.BURGER);
                }
            }

            @Override
            public void b(View drawerView) {
                // Closing a drawer dismisses both popups. Unlike the touch handler, this has no
                // guard, so both popups must exist by the time a drawer can close.
                popupWindow.dismiss();
                auxPopup.dismiss();
                if (drawerView == rightMenuLayout) {
                    rightMenuIcon.a(com.balysv.materialmenu.a.b.BURGER);
                } else {
                    leftMenuIcon.a(com.balysv.materialmenu.a.b.BURGER);
                }
            }
        });

        // Search dialog button
        layoutSearchDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        layoutSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, Act_Psearch.class));
            }
        });
    }

    private void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.b(context.getResources().getString(R.string.exit_account));
        builder.a(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Google accounts are cleared only after the sign-out task completes, in
                // signOutGoogle. Other accounts are cleared at once, and the web view loads the
                // logout URL so the site session ends as well.
                if (prefs.getBoolean2("pref_is_logingoogle", false)) {
                    try {
                        // A failure to start Google sign-out is only logged, and the stored login
                        // stays as it was.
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
                    // Both drawers show the same login/register text, so each must be reset.
                    leftLoginText.setText(String.format("%s%s%s", context.getResources().getString(R.string.login_user), "/", context.getResources().getString(R.string.register_user)));
                    rightLoginText.setText(String.format("%s%s%s", context.getResources().getString(R.string.login_user), "/", context.getResources().getString(R.string.register_user)));
                    updateArrowRotation();
                }
            }
        });
        builder.b().show();
    }

    /**
     * Signs out of Google and clears the stored login data.
     */
    public void signOutGoogle() {
        // The client is built with the same ID-token request and email scope as for sign-in, so
        // signOut acts on that account.
        GoogleSignInClient client = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(configStore.getStringSetting("woo2app_googleloginkey", "YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com"))
                .requestEmail().build());
        // Tying the listener to this activity drops the callback if the activity stops first, so
        // the stored login may survive an early exit.
        client.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // Every stored login key, including the Google picture URL, is cleared, whatever
                // the outcome of the task.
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
                rightLoginText.setText(String.format("%s%s%s", context.getResources().getString(R.string.login_user), "/", context.getResources().getString(R.string.register_user)));

                updateArrowRotation();
            }
        });
    }


    interface ProductActionListener {
        void onRefresh();

        void onItemAction(ProductVariation item);
    }

    class SliderTask extends TimerTask {

        @Override
        public void run() {

            // TimerTask runs on the Timer's own thread, and ViewPager may only be touched on the
            // UI thread, so the page change is posted back through runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The wrap-around check uses "greater than" the slide count, so the index may
                    // reach the count itself before it resets. The tick that resets currentPage to
                    // 0 does not move the pager; the next tick shows page 0.
                    if (currentPage > sliderItems.size()) {
                        currentPage = 0;
                    } else {
                        // Post-increment shows the current page, then advances the index for the
                        // next tick. A manual swipe overwrites currentPage through
                        // pageChangeListener, so auto-advance carries on from wherever the user
                        // left off.
                        pager.setCurrentItem(currentPage++);
                    }
                }
            });
        }
    }

    ViewPager.f pageChangeListener = new ViewPager.f() {

        @Override
        public void a(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void a(int position) {
            // Keeping currentPage in step with the page on screen stops the auto-slider from
            // jumping back to an older index after a swipe.
            currentPage = position;
            // Each page selection restarts auto-sliding with the argument 5, so the countdown
            // starts again after every manual or automatic page change.
            startAutoSlide(5);
        }

        @Override
        public void b(int state) {
        }
    };

    int currentPage = 0;
}
