package com.mivanix.WCommerce_T2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.balysv.materialmenu.MaterialMenuView;
import com.mivanix.Api.BaseApplication;
import com.mivanix.SubDomain.SubDomain;
import com.mivanix.WCommerce.Act_ChengePass;
import com.mivanix.WCommerce.Act_EditCustomer;
import com.mivanix.WCommerce.Act_LoginCustomer;
import com.mivanix.aftab8.R;
import com.mivanix.fab_pro.FloatingActionMenu;
import com.mivanix.indicator.CirclePageIndicator;
import com.valreria.module_submitorder.Act_CoustomEdit;
import com.valreria.setting.coustom.CircularTextView;
import com.valreria.setting.config.AppSettings;
import com.valreria.setting.config.FeatureFlags;
import com.valreria.setting.model.ProductVariation;
import com.valreria.setting.model.MenuSection;
import com.valreria.setting.pref.AppPreferences;

import de.hdodenhof.circleimageview.CircleImageView;

import im.delight.android.webview.AdvancedWebView;
import java.util.TimerTask;

public class Act_Main2 extends AppCompatActivity {

    public static String TAG = "Act_Main";
    Context context;
    AppSettings configStore;

    Typeface typeface;
    Typeface iconTypeface;
    Typeface boldTypeface;
    AppPreferences prefs;

    RelativeLayout headerLayout2;
    LinearLayout containerLayout;
    RelativeLayout actionBarLayout;

    DrawerLayout drawerLayout;

    CircleImageView profileImage;
    TextView drawerUserName;
    TextView profileNameText;
    TextView profileEmailText;

    RelativeLayout headerLayout;
    RelativeLayout leftBarLayout;
    TextView leftLoginText;
    TextView headerTitle;
    TextView leftPointIcon;

    LinearLayout rightMenuLayout;
    LinearLayout leftMenuLayout;
    LinearLayout rightMenuButton;
    LinearLayout leftMenuButton;

    RelativeLayout cartLayout;
    RelativeLayout accountLayout;
    MaterialMenuView rightMenuIcon;
    MaterialMenuView leftMenuIcon;

    RecyclerView leftMenuList;
    RecyclerView rightMenuList;

    TextView subtitleView;
    TextView categoryButtonText;
    TextView titleView;
    TextView accountText;
    TextView ordersText;
    TextView countView;
    CircularTextView cartBadge;
    TextView loginIcon;
    TextView arrowView;

    LinearLayout searchButton;
    LinearLayout categoryLayout;
    RelativeLayout basketLayout;
    MaterialMenuView menuIcon;

    AdvancedWebView webView;

    NestedScrollView scrollView;

    RelativeLayout pagerContainer;
    ViewPager pager;
    CirclePageIndicator indicator;

    private FloatingActionMenu fabMenu;
    PopupWindow auxPopup;
    PopupWindow popupWindow;

    TextView ratingText;
    TextView inviterCaption;
    RelativeLayout scoreCaptionLayout;
    RelativeLayout inviterCaptionLayout;

    private void initViews() {

        iconTypeface = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");
        boldTypeface = Typeface.createFromAsset(getAssets(), "font/fedservicebold.ttf");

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
        // setupFloatingMenu runs right after fabMenu is looked up, because it works on that field.
        setupFloatingMenu();

        pagerContainer = (RelativeLayout) findViewById(R.id.act_main_content_rl_pager);
        // The pager container's height is derived from the screen width so the slider keeps a
        // fixed aspect ratio. For example, a 1080 px wide screen gives a 540 px tall slider.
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
        categoryLayout = (LinearLayout) findViewById(R.id.bar_rl_sort);
        subtitleView = (TextView) findViewById(R.id.bar_txt_name);
        subtitleView.setTypeface(typeface);
        // The subtitle shows the name SubDomain resolves from the stored subdomain URL. With no
        // stored URL, an empty string is passed in.
        String subdomain = prefs.getString3("subdomain_url", "");
        subdomain = SubDomain.findName(subdomain, context);
        subtitleView.setText(subdomain);
        headerLayout2 = (RelativeLayout) findViewById(R.id.act_main_content_btn_listcat);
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

        // Both drawers are built only after iconTypeface and typeface are set above, since their
        // header icons and captions use them.
        initRightMenu();
        initLeftMenu();

        // Navigation mode 1 hides the search and basket buttons
        if (configStore.getIntSetting("NAVIGATION_BUTTON", -1) == 1) {
            searchButton.setVisibility(View.GONE);
            basketLayout.setVisibility(View.GONE);
        }
    }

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

        // The menu list scrolls vertically despite the variable's name.
        LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(context);
        horizontalLayoutManagaer.b(LinearLayoutManager.VERTICAL);
        rightMenuList.setLayoutManager(horizontalLayoutManagaer);

        // Colours are stored as hex digits without the leading '#', so it is prepended before
        // parsing. A stored value that is not valid hex makes Color.parseColor throw, and the
        // drawer setup stops there.
        profileNameText.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT","ffffff")));
        profileEmailText.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT","ffffff")));
        drawerUserName.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT","ffffff")));

        // The drawer header bar uses the action bar background colour, so both bars match. Without
        // a stored value it defaults to f5363e.
        accountLayout.setBackgroundColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_BG","f5363e")));
        rightMenuIcon.setColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT","ffffff")));
        rightMenuLayout.setBackgroundColor(Color.parseColor("#" + prefs.getString3("COLOR_MENU_BG","eeeeee")));
        profileImage.setBorderColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT","ffffff")));

        rightMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any open account popup is dismissed before the drawer changes, so a popup
                // anchored to a drawer header never stays visible over a moving drawer.
                popupWindow.dismiss();
                auxPopup.dismiss();

                // After the right drawer is handled, the left drawer is also checked, so that both
                // are never open together. Each menu icon is set to X when its drawer is opened
                // and to BURGER when it is closed.
                if (drawerLayout.j(rightMenuLayout)) {
                    drawerLayout.i(rightMenuLayout);
                    rightMenuIcon.a(MaterialMenuDrawable.IconState.BURGER);
                } else {
                    drawerLayout.h(rightMenuLayout);
                    rightMenuIcon.a(MaterialMenuDrawable.IconState.X);
                }
                if (drawerLayout.j(leftMenuLayout)) {
                    drawerLayout.i(leftMenuLayout);
                    leftMenuIcon.a(MaterialMenuDrawable.IconState.BURGER);
                }
            }
        });

        cartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a login the header sends the user to the login screen and the drawer
                // call is made. With a login, a tap toggles the account popup under the header.
                if (!prefs.getBoolean2("pref_islogin2",AppPreferences.FALSE_VALUE)) {
                    startActivity(new Intent(context, Act_LoginCustomer.class));
                    overridePendingTransition(R.anim.push_left_in ,
                            R.anim.push_left_out);
                    drawerLayout.i(rightMenuLayout);
                } else {
                    if (auxPopup.isShowing()) {
                        auxPopup.dismiss();
                    } else {
                        // The popup is shifted 100 px right and 30 px up from the header's
                        // lower-left corner.
                        auxPopup.showAsDropDown(cartLayout, 100, -30);
                    }
                }
            }
        });
    }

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
        horizontalLayoutManagaer.b(LinearLayoutManager.VERTICAL);
        leftMenuList.setLayoutManager(horizontalLayoutManagaer);

        headerTitle.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT","ffffff")));
        leftPointIcon.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT","ffffff")));
        leftLoginText.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT","ffffff")));

        leftBarLayout.setBackgroundColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_BG","f5363e")));
        leftMenuIcon.setColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT","ffffff")));
        leftMenuLayout.setBackgroundColor(Color.parseColor("#" + prefs.getString3("COLOR_MENU_BG","eeeeee")));

        leftMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                auxPopup.dismiss();

                // The mirror of the right button: the right drawer is dealt with first, then the
                // left drawer is toggled and its icon switched.
                if (drawerLayout.j(rightMenuLayout)) {
                    drawerLayout.i(rightMenuLayout);
                    rightMenuIcon.a(MaterialMenuDrawable.IconState.BURGER);
                }
                if (drawerLayout.j(leftMenuLayout)) {
                    drawerLayout.i(leftMenuLayout);
                    leftMenuIcon.a(MaterialMenuDrawable.IconState.BURGER);
                } else {
                    drawerLayout.h(leftMenuLayout);
                    leftMenuIcon.a(MaterialMenuDrawable.IconState.X);
                }
            }
        });

        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same login rule as the right drawer header, but it toggles popupWindow instead
                // of auxPopup.
                if (!prefs.getBoolean2("pref_islogin2",AppPreferences.FALSE_VALUE)) {
                    startActivity(new Intent(context, Act_LoginCustomer.class));
                    overridePendingTransition(R.anim.push_left_in ,
                            R.anim.push_left_out);
                    drawerLayout.i(leftMenuLayout);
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
     * Builds the account popup, which offers log out, edit profile, change password, score and
     * inviter rows. It replaces auxPopup on every call, and the score and inviter views are kept
     * in fields.
     */
    private void showLogoutPopup(View v) {

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dlg_menu_logout, null);

        auxPopup = new PopupWindow(
                layout,
                (int) MenuSection.dpToPx(context, 240.0F),
                LinearLayout.LayoutParams.WRAP_CONTENT);

        auxPopup.setTouchable(true);
        // Outside touches are enabled so that tapping elsewhere closes the popup.
        auxPopup.setOutsideTouchable(true);
        auxPopup.setAnimationStyle(R.anim.fab_roll_from_right);

        final RelativeLayout logoutParent = (RelativeLayout) layout.findViewById(R.id.dlg_menu_logout_rl_logout);
        final RelativeLayout chageInfoParent = (RelativeLayout) layout.findViewById(R.id.dlg_menu_logout_rl_edituser);
        final RelativeLayout chagePassParent = (RelativeLayout) layout.findViewById(R.id.dlg_menu_logout_rl_chengepass);
        scoreCaptionLayout = (RelativeLayout) layout.findViewById(R.id.dlg_menu_logout_rl_score);
        inviterCaptionLayout = (RelativeLayout) layout.findViewById(R.id.dlg_menu_logout_rl_inviter);

        // Users who signed in with Google get no change-password row. The flag defaults to false,
        // so the row is shown when it has never been stored.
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

        // Each row starts its action first and then dismisses the popup.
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
                // The FeatureFlags read on every click decide between the custom profile editor
                // and the standard customer editor.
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
     * Callback for product list changes: onRefresh for a full reload, and onItemAction for a
     * single variation.
     */
    interface ProductActionListener {
        void onRefresh();
        void onItemAction(ProductVariation product);
    }

    /**
     * Timer task that steps the top slider pager one page per run, wrapping back to the first page
     * after the last.
     */
    class SliderTask extends TimerTask {
        @Override
        public void run() {
            // TimerTask runs on the timer's background thread, but ViewPager may only be changed
            // on the UI thread, so the page change is posted there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Once the counter passes the slider item count it is reset to 0 and no page
                    // is set on that tick. Otherwise the pager moves to the current value and the
                    // counter is then incremented, so the page shown is the value before the
                    // increment.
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
     * Notified whenever the cart contents change, so views such as the cart badge can be updated.
     */
    public interface CartListener {
        void onCartChanged();
    }

}
