/*
 * A four-tab navigation screen that hosts the search, category, basket and home activities inside
 * one TabActivity. onCreate builds a localized context, reads preferences and a JSON settings
 * string, colors the status bar and then calls setupTabs. setupTabs picks the home and category
 * activities from settings and a feature flag, and creates each tab's indicator with tabView.
 * Switching tabs goes through selectTab, which records currentTabId, recolors all four indicators
 * and maps the id to a tab index. onBackPressed reads currentTabId to send the user back to home.
 */
package com.mivanix.WCommerce;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

import com.mivanix.Api.BaseApplication;
import com.mivanix.WCommerce_T2.Act_Main2;
import com.mivanix.aftab8.R;
import com.valreria.customcategory.Act.Act_CustomCat;
import com.valreria.setting.coustom.DrawableTinter;
import com.valreria.setting.coustom.LocaleHelper;
import com.valreria.setting.config.AppSettings;
import com.valreria.setting.config.FeatureFlags;
import com.valreria.setting.pref.AppPreferences;

public class Act_NavigationButton extends TabActivity {
    AppPreferences prefs;
    /**
     * Id of the tab on screen. It starts at home, so the final selectTab in setupTabs opens home
     * first; onBackPressed reads it too.
     */
    public String currentTabId = "tabId_home";
    Typeface typeface;
    Context context;
    AppSettings appSettings;
    String actionBarTextColor;
    TextView homeTab;
    TextView catTab;
    TextView buyTab;
    TextView searchTab;
    TabHost tabHost;
    TabWidget tabWidget;
    LocaleHelper localeHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        localeHelper = new LocaleHelper(this);
        // This localized context, not the activity, is used for preferences, the home intent and
        // the tab labels, so strings follow the language LocaleHelper picks.
        context = localeHelper.createLocalizedContext();


        prefs = new AppPreferences(context);
        // Settings come from a JSON string stored under "pref_jsonsetting"; tab colors and the
        // home cell choice below are read from it.
        appSettings = new AppSettings(prefs.getString3("pref_jsonsetting", ""));
        typeface=AppPreferences.getAppTypeface(context);

        // Window.setStatusBarColor exists from API 21, so older devices keep the default status
        // bar.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // The stored color has no leading "#", so one is added; the default gives "#f53600".
            window.setStatusBarColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_STATUSBAR_BG", "f53600")));
        }

        setContentView(R.layout.act_navigationbtn);
        // Applies the locale's layout direction to the whole window, so the tab row mirrors in
        // right-to-left languages.
        getWindow().getDecorView().setLayoutDirection(localeHelper.getLayoutDirection());

        // getTabHost and getTabWidget look up the views of the layout set just above, so
        // setContentView must run first.
        tabHost = getTabHost();
        tabWidget = getTabWidget();
        actionBarTextColor = "#90" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff");


        // Runs last because it needs tabHost, tabWidget, appSettings and typeface to be set.
        setupTabs();

    }

    private void setupTabs() {

        Intent intent_home;

        // DEFAULT_PRODUCT_CELL of 2 hosts Act_Main2; any other value, or a missing key (default
        // 1), hosts Act_Main.
        if (appSettings.getIntSetting("DEFAULT_PRODUCT_CELL",1)==2){
            intent_home = new Intent(context, Act_Main2.class);
        }else {
            intent_home = new Intent(context, Act_Main.class);
        }

        // The indicator is stored in homeTab as the spec is built, so the styling code and
        // selectTab can reach it later.
        TabSpec spec_home = tabHost.newTabSpec("tabId_home").setIndicator(homeTab = tabView("tabId_home", R.string.navigatin_str_home));
        spec_home.setContent(intent_home);

        Intent intentCat;
        // When the custom-category flag in the module JSON is on, Act_CustomCat hosts the category
        // tab and gets Act_Plist's class name as an extra; otherwise Act_Pcat is used.
        if (new FeatureFlags(BaseApplication.moduleJsonString).getCustomCat()) {
            intentCat = new Intent().setClass(this, Act_CustomCat.class).putExtra(Act_CustomCat.extraClassName, Act_Plist.class.getName());
        } else {
            intentCat = new Intent().setClass(this, Act_Pcat.class);
        }

        TabSpec spec_cat = tabHost.newTabSpec("tabId_cat")
                .setIndicator(catTab = tabView("tabId_cat", R.string.navigatin_str_cat));
        spec_cat.setContent(intentCat);


        Intent intentBuy = new Intent().setClass(this, Act_Basket.class);

        TabSpec spec_buy = tabHost.newTabSpec("tabId_buy")
                .setIndicator(buyTab = tabView("tabId_buy", R.string.navigatin_str_buy));
        spec_buy.setContent(intentBuy);


        Intent intentSearch = new Intent().setClass(this, Act_Psearch.class);

        TabSpec spec_search = tabHost.newTabSpec("tabId_search")
                .setIndicator(searchTab = tabView("tabId_search", R.string.navigatin_str_search));
        spec_search.setContent(intentSearch);


        // tab indexes: 0 search, 1 cat, 2 buy, 3 home
        tabHost.addTab(spec_search);
        // The order of these addTab calls fixes the indexes hard-coded in selectTab and
        // onBackPressed; reorder them and those numbers must change with it.
        tabHost.addTab(spec_cat);
        tabHost.addTab(spec_buy);
        tabHost.addTab(spec_home);


        // Default tab bar color is "ff0000" when the setting is absent.
        tabWidget.setBackgroundColor(appSettings.getColorSetting("COLOR_GENERAL_TABBAR_BG","ff0000"));

        // setTextSize with one argument uses scaled pixels; the 5-pixel top padding gives the
        // label some room above it.
        homeTab.setTextSize(13);
        homeTab.setTypeface(typeface);
        homeTab.setGravity(Gravity.CENTER);
        homeTab.setPadding(0, 5, 0, 0);
        // Each listener reads the tab id from the view's tag, set in tabView, and routes the click
        // through selectTab so colors and the shown tab change together.
        homeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                selectTab((String) arg0.getTag());

            }
        });

        buyTab.setTextSize(13);
        buyTab.setTypeface(typeface);
        buyTab.setGravity(Gravity.CENTER);
        buyTab.setPadding(0, 5, 0, 0);
        buyTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                selectTab((String) arg0.getTag());
            }
        });

        catTab.setTextSize(13);
        catTab.setTypeface(typeface);
        catTab.setGravity(Gravity.CENTER);
        catTab.setPadding(0, 5, 0, 0);
        catTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                selectTab((String) arg0.getTag());

            }
        });


        searchTab.setTextSize(13);
        searchTab.setTypeface(typeface);
        searchTab.setGravity(Gravity.CENTER);
        searchTab.setPadding(0, 5, 0, 0);
        searchTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                selectTab((String) arg0.getTag());

            }
        });
        // Indicators are created with no color or icon; this first call paints all four and shows
        // the home tab.
        selectTab(currentTabId);

    }

    /** A tab's indicator: its label, tagged with the tab id that the click listeners pass to selectTab. */
    private TextView tabView(String tabId, int label) {
        // Created with the activity as its context, but the label text is read through the
        // localized context.
        TextView view = new TextView(this);
        view.setText(context.getResources().getString(label));
        view.setTag(tabId);
        return view;
    }

    /**
     * Each branch paints the chosen tab with COLOR_GENERAL_TABBAR_SEL and the other three with
     * COLOR_GENERAL_TABBAR_TXT, for both the text and the tinted icon. An id matching no branch is
     * still stored, but it changes no color and no tab.
     */
    void selectTab(String sTabTag) {

        currentTabId = sTabTag;


        if (sTabTag.equals("tabId_home")) {
            // The same setting is read twice: as a color int for the text, and as a string that
            // gets "#" added for the tinter, giving "#95ffffff" by default.
            homeTab.setTextColor(appSettings.getColorSetting("COLOR_GENERAL_TABBAR_SEL","95ffffff"));
            // The order of arguments is left, top, right, bottom, so the tinted icon sits above
            // the label.
            homeTab.setCompoundDrawablesWithIntrinsicBounds(null,
                    DrawableTinter.with(this).withColor("#" + appSettings.getStringSetting("COLOR_GENERAL_TABBAR_SEL",
                            "95ffffff")).withDrawable(R.drawable.ic_home_black_24dp).tint().get(), null,
                    null);

            buyTab.setTextColor(appSettings.getColorSetting("COLOR_GENERAL_TABBAR_TXT","ffffff"));
            buyTab.setCompoundDrawablesWithIntrinsicBounds(null,
                    DrawableTinter.with(this).withColor("#" + appSettings.getStringSetting("COLOR_GENERAL_TABBAR_TXT",
                            "ffffff")).withDrawable(R.drawable.ic_shopping_basket_black_24dp).tint().get()
                    , null, null);

            catTab.setTextColor(appSettings.getColorSetting("COLOR_GENERAL_TABBAR_TXT","ffffff"));
            catTab.setCompoundDrawablesWithIntrinsicBounds(null,
                    DrawableTinter.with(this).withColor("#" + appSettings.getStringSetting("COLOR_GENERAL_TABBAR_TXT",
                            "ffffff")).withDrawable(R.drawable.ic_list_black_24dp).tint().get(), null,
                    null);


            searchTab.setTextColor(appSettings.getColorSetting("COLOR_GENERAL_TABBAR_TXT","ffffff"));
            searchTab.setCompoundDrawablesWithIntrinsicBounds(null,
                    DrawableTinter.with(this).withColor("#" + appSettings.getStringSetting("COLOR_GENERAL_TABBAR_TXT",
                            "ffffff")).withDrawable(R.drawable.ic_search_black_24dp).tint().get(), null,
                    null);


        } else if (sTabTag.equals("tabId_cat")) {


            // Category branch: same pattern, with the list icon in the selected color.
            catTab.setTextColor(appSettings.getColorSetting("COLOR_GENERAL_TABBAR_SEL","95ffffff"));
            catTab.setCompoundDrawablesWithIntrinsicBounds(null,
                    DrawableTinter.with(this).withColor("#" + appSettings.getStringSetting("COLOR_GENERAL_TABBAR_SEL",
                            "95ffffff")).withDrawable(R.drawable.ic_list_black_24dp).tint().get(), null,
                    null);

            buyTab.setTextColor(appSettings.getColorSetting("COLOR_GENERAL_TABBAR_TXT","ffffff"));
            buyTab.setCompoundDrawablesWithIntrinsicBounds(null,
                    DrawableTinter.with(this).withColor("#" + appSettings.getStringSetting("COLOR_GENERAL_TABBAR_TXT",
                            "ffffff")).withDrawable(R.drawable.ic_shopping_basket_black_24dp).tint().get()
                    , null, null);

            homeTab.setTextColor(appSettings.getColorSetting("COLOR_GENERAL_TABBAR_TXT","ffffff"));
            homeTab.setCompoundDrawablesWithIntrinsicBounds(null,
                    DrawableTinter.with(this).withColor("#" + appSettings.getStringSetting("COLOR_GENERAL_TABBAR_TXT",
                            "ffffff")).withDrawable(R.drawable.ic_home_black_24dp).tint().get(), null,
                    null);


            searchTab.setTextColor(appSettings.getColorSetting("COLOR_GENERAL_TABBAR_TXT","ffffff"));
            searchTab.setCompoundDrawablesWithIntrinsicBounds(null,
                    DrawableTinter.with(this).withColor("#" + appSettings.getStringSetting("COLOR_GENERAL_TABBAR_TXT",
                            "ffffff")).withDrawable(R.drawable.ic_search_black_24dp).tint().get(), null,
                    null);


        } else if (sTabTag.equals("tabId_buy")) {

            // Basket branch: the basket icon gets the selected color and the rest get the plain
            // tab color.
            buyTab.setTextColor(appSettings.getColorSetting("COLOR_GENERAL_TABBAR_SEL","95ffffff"));
            buyTab.setCompoundDrawablesWithIntrinsicBounds(null,
                    DrawableTinter.with(this).withColor("#" + appSettings.getStringSetting("COLOR_GENERAL_TABBAR_SEL",
                            "95ffffff")).withDrawable(R.drawable.ic_shopping_basket_black_24dp).tint().get()
                    , null, null);

            catTab.setTextColor(appSettings.getColorSetting("COLOR_GENERAL_TABBAR_TXT","ffffff"));
            catTab.setCompoundDrawablesWithIntrinsicBounds(null,
                    DrawableTinter.with(this).withColor("#" + appSettings.getStringSetting("COLOR_GENERAL_TABBAR_TXT",
                            "ffffff")).withDrawable(R.drawable.ic_list_black_24dp).tint().get(), null,
                    null);

            homeTab.setTextColor(appSettings.getColorSetting("COLOR_GENERAL_TABBAR_TXT","ffffff"));
            homeTab.setCompoundDrawablesWithIntrinsicBounds(null,
                    DrawableTinter.with(this).withColor("#" + appSettings.getStringSetting("COLOR_GENERAL_TABBAR_TXT",
                            "ffffff")).withDrawable(R.drawable.ic_home_black_24dp).tint().get(), null,
                    null);


            searchTab.setTextColor(appSettings.getColorSetting("COLOR_GENERAL_TABBAR_TXT","ffffff"));
            searchTab.setCompoundDrawablesWithIntrinsicBounds(null,
                    DrawableTinter.with(this).withColor("#" + appSettings.getStringSetting("COLOR_GENERAL_TABBAR_TXT",
                            "ffffff")).withDrawable(R.drawable.ic_search_black_24dp).tint().get(), null,
                    null);


        } else if (sTabTag.equals("tabId_search")) {


            // Search branch: the search icon is selected; home, category and basket are painted as
            // unselected.
            searchTab.setTextColor(appSettings.getColorSetting("COLOR_GENERAL_TABBAR_SEL","95ffffff"));
            searchTab.setCompoundDrawablesWithIntrinsicBounds(null,
                    DrawableTinter.with(this).withColor("#" + appSettings.getStringSetting("COLOR_GENERAL_TABBAR_SEL",
                            "95ffffff")).withDrawable(R.drawable.ic_search_black_24dp).tint().get(), null,
                    null);

            catTab.setTextColor(appSettings.getColorSetting("COLOR_GENERAL_TABBAR_TXT","ffffff"));
            catTab.setCompoundDrawablesWithIntrinsicBounds(null,
                    DrawableTinter.with(this).withColor("#" + appSettings.getStringSetting("COLOR_GENERAL_TABBAR_TXT",
                            "ffffff")).withDrawable(R.drawable.ic_list_black_24dp).tint().get(), null,
                    null);

            homeTab.setTextColor(appSettings.getColorSetting("COLOR_GENERAL_TABBAR_TXT","ffffff"));
            homeTab.setCompoundDrawablesWithIntrinsicBounds(null,
                    DrawableTinter.with(this).withColor("#" + appSettings.getStringSetting("COLOR_GENERAL_TABBAR_TXT",
                            "ffffff")).withDrawable(R.drawable.ic_home_black_24dp).tint().get(), null,
                    null);


            buyTab.setTextColor(appSettings.getColorSetting("COLOR_GENERAL_TABBAR_TXT","ffffff"));
            buyTab.setCompoundDrawablesWithIntrinsicBounds(null,
                    DrawableTinter.with(this).withColor("#" + appSettings.getStringSetting("COLOR_GENERAL_TABBAR_TXT",
                            "ffffff")).withDrawable(R.drawable.ic_shopping_basket_black_24dp).tint().get()
                    , null, null);


        }

        // Maps the id to the index set by the addTab order: search 0, category 1, basket 2, home
        // 3. For example, "tabId_buy" shows index 2.
        if (currentTabId.equals("tabId_home")) {
            tabHost.setCurrentTab(3);
        } else if (currentTabId.equals("tabId_buy")) {
            tabHost.setCurrentTab(2);
        } else if (currentTabId.equals("tabId_cat")) {
            tabHost.setCurrentTab(1);
        } else if (currentTabId.equals("tabId_search")) {
            tabHost.setCurrentTab(0);
        }


    }

    /**
     * Back from the search, category or basket tab returns to home. On home the press is consumed,
     * since super is not called, so the activity stays open.
     */
    @Override
    public void onBackPressed() {

        if (currentTabId.equals("tabId_cat") || currentTabId.equals("tabId_buy")
                || currentTabId.equals("tabId_search")) {
            selectTab("tabId_home");
            tabHost.setCurrentTab(3);
        }

    }

    @Override
    protected void onResume() {
        // Only the base behavior runs here; the selected tab and its colors stay as the last
        // selectTab call left them.
        super.onResume();


    }


}
