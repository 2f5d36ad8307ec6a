package com.mivanix.WCommerce_T2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.balysv.materialmenu.MaterialMenuView;
import com.mivanix.Api.BaseApplication;
import com.mivanix.WCommerce.Act_ChengePass;
import com.mivanix.WCommerce.Act_EditCustomer;
import com.mivanix.WCommerce.Act_LoginCustomer;
import com.mivanix.WCommerce.Act_Webview;
import com.mivanix.adapter.FragmentListPagerAdapter;
import com.mivanix.adapter.ProductAdapter2;
import com.mivanix.aftab8.R;
import com.mivanix.fab_pro.FloatingActionMenu;
import com.mivanix.fragment.SimpleImageFragment;
import com.mivanix.indicator.CirclePageIndicator;
import com.valreria.module_submitorder.Act_CoustomEdit;
import com.valreria.setting.config.FeatureFlags;
import com.valreria.setting.coustom.CircularTextView;
import com.valreria.setting.coustom.InviteService;
import com.valreria.setting.coustom.ToastHelper;
import com.valreria.setting.model.CartItem;
import com.valreria.setting.model.Customer;
import com.valreria.setting.model.MenuSection;
import com.valreria.setting.model.Product;
import com.valreria.setting.model.ProductCell;
import com.valreria.setting.model.ProductVariation;
import com.valreria.setting.api.RequestBuilder;
import com.valreria.setting.api.ResponseParser;
import com.valreria.setting.api.UrlFetchTask;
import com.valreria.setting.pref.AppPreferences;
import com.rey.material.widget.ProgressView;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import org.json.JSONException;

public class Act_Main2 extends AppCompatActivity {

    Context context;
    AppPreferences prefs;

    LinearLayout containerLayout;

    private FloatingActionMenu fabMenu;
    ProgressView progressView;
    DrawerLayout drawerLayout;
    LinearLayout leftMenuLayout, rightMenuLayout;

    private Snackbar snackbar;

    CircleImageView profileImage;


    // image slider
    ViewPager bannerPager;
    RelativeLayout pagerContainer;
    List<ProductCell> sliderItems;

    CirclePageIndicator pageIndicator;


    public String orderQuery = "orderby=date&order=DESC";
    public int pageNumber = 1;

    // login
    TextView leftLoginText;
    RelativeLayout headerLayout, cartLayout;
    PopupWindow popupWindow, auxPopup;
    TextView orderText, inviterView;
    TextView drawerUserName;


    RecyclerView recyclerView, productList;
    ProductAdapter2 basketAdapter;

    // Action bar
    RelativeLayout actionBarLayout;
    CircularTextView cartBadge;
    TextView arrowView;



    Typeface typeface;
    Typeface iconTypeface;


    // utility
    private Handler handler = new Handler();

    List<Product> productItems = new ArrayList<>();


    CartListener cartListener;

    //recycle
    private boolean canLoadMore = true;

    // score text
    TextView ratingText;
    RelativeLayout scoreLayout;

    RelativeLayout inviterLayout;

    // inviter
    RelativeLayout scoreCaptionLayout;
    RelativeLayout inviterCaptionLayout;
    TextView inviterCaption;

    TextView titleView;
    MaterialMenuView menuIcon;
    TextView countView;

    public long lastBackPressTime = 0;


    private void showLogoutMenu(View v) {
        LayoutInflater layoutInflater
                = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // The popup is 240 dp wide and wraps its content in height. Outside touches dismiss it.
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

        scoreLayout = rl_score;
        inviterLayout = rl_inviter;


        // Accounts signed in through Google have no password to change, so that row is removed.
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
                // The dialog is requested before the popup is dismissed.
                showLogoutDialog();
                popupWindow.dismiss();
            }
        });


        rl_edit_customer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile-register flag chooses which edit screen opens.
                if (new FeatureFlags(BaseApplication.appContext).getProfRegister()) {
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
     * Colours are stored as hex without the "#", with "f5363e" as the default. The pressed colour
     * is the parsed int plus 1000.
     */
    private void setupFloatingMenu() {
        // Floating Menu
        fabMenu.setMenuButtonColorNormal(Color.parseColor("#" + prefs.getString3("COLOR_MENU_FLOT_BG", "f5363e")));
        fabMenu.setMenuButtonColorPressed(Color.parseColor("#" + prefs.getString3("COLOR_MENU_FLOT_BG", "f5363e")) + 1000);
        fabMenu.setClosedOnTouchOutside(true);
        fabMenu.getMenuIconView().setImageResource(R.drawable.fab_add);
        setupIconAnimation();
        // The button is hidden without animation, then shown with animation after 400 ms. This
        // makes it appear with an entry effect.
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
     * The icon toggle first shrinks the icon to 20% in 50 ms, then grows it back in 150 ms, all
     * with an overshoot. The image is swapped when the grow starts, while the icon is smallest.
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
                // isOpened still reports the state before the toggle here. An open menu therefore
                // gets fab_add back, and a closed one gets fab_close.
                fabMenu.getMenuIconView().setImageResource(fabMenu.isOpened() ? R.drawable.fab_add : R.drawable.fab_close);
            }
        });

        set.play(scaleOutX).with(scaleOutY);
        set.play(scaleInX).with(scaleInY).after(scaleOutX);
        set.setInterpolator(new OvershootInterpolator(2));

        fabMenu.setIconToggleAnimatorSet(set);
    }

    public static void openUrl(Context context, String url) {
        // Any URL containing "telegram", in any letter case, is handed to the system through
        // ACTION_VIEW. Every other URL opens in the in-app Act_Webview.
        if (url.toLowerCase().contains("telegram")) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            context.startActivity(i);
        } else {
            context.startActivity(new Intent(context, Act_Webview.class).putExtra(Act_Webview.urlKey, url));
        }
    }

    /**
     * This fetches one page of 30 products using the current pageNumber and orderQuery. The
     * snackbar stays up until either callback runs.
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
                    // If parsing fails, the empty list stands, and no items are added. The page
                    // counter still advances below.
                    newItems = ResponseParser.parseProducts(context, result);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                if (newItems.size() != 0) {
                    canLoadMore = false;
                }
                if (newItems.size() != 0) {
                    productItems.addAll(newItems);
                    basketAdapter.notifyDataSetChanged();
                }
                // pageNumber advances after every successful response, even an empty one. The next
                // call therefore asks for the following page.
                pageNumber++;
                progressView.stop();
                snackbar.dismiss();
            }

            @Override
            public void onError(Exception error, int responseCode) {
                snackbar.dismiss();
                progressView.stop();
                ToastHelper.makeToast(context, context.getResources().getString(R.string.internet_error) + "\n" +
                        context.getResources().getString(R.string.offline_mode), ToastHelper.LENGTH_SHORT).show2();
            }
        };
        task.start();
    }

    @Override
    public void onBackPressed() {
        try {
            // Either popup may not have been built yet, so the check runs inside a try and any
            // exception falls through to the drawer and exit handling. When a popup is showing,
            // this press only dismisses popups and does nothing else.
            if (popupWindow.isShowing() || auxPopup.isShowing()) {
                popupWindow.dismiss();
                auxPopup.dismiss();
                return;
            }
        } catch (Exception ignored) {

        }
        // If either drawer is open, both are closed and the back press is used up. The activity is
        // not left in that case.
        if (drawerLayout.isDrawerOpen(rightMenuLayout) || drawerLayout.isDrawerOpen(leftMenuLayout)) {
            drawerLayout.closeDrawer(rightMenuLayout);
            drawerLayout.closeDrawer(leftMenuLayout);
        } else {
            // With the multi-subdomain flag set, back goes straight to the default handling, with
            // no confirm toast.
            if (new FeatureFlags(BaseApplication.appContext).getMultiSubdomain()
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

    @Override
    protected void onResume() {
        // The popups are rebuilt on every resume, so each popup field points to a fresh view tree.
        // The score and inviter views are then re-bound below before the invite callback writes to
        // them.
        setupMenus();

        showLogoutPopup(cartLayout);
        // This replaces popupWindow and reassigns scoreLayout, inviterLayout, orderText and
        // inviterView. It must run before the invite block below, which sets text and visibility
        // on those fields.
        showLogoutMenu(headerLayout);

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
            Customer customer;
            customer = Customer.fromJson(prefs.getString3("pref_infologin2", ""));
            String str_name = "";
            // If the first and last name are both blank after trimming, the email is shown
            // instead. Otherwise the two names are joined with one space, without trimming.
            if (customer.getFirstName().trim().equals("") && customer.getLastName().trim().equals(""))
                str_name = customer.email;
            else
                str_name = customer.getFirstName() + " " + customer.getLastName();
            leftLoginText.setText(String.format("%s", str_name));
            drawerUserName.setText(String.format("%s", str_name));
        }
        updateBuyCount();
        cartListener.onCartChanged();
        updateArrowRotation();
        drawerLayout.closeDrawer(rightMenuLayout);
        drawerLayout.closeDrawer(leftMenuLayout);

        // Score and marketer-code rows appear only when the invite feature is on and the user is
        // logged in. In every other case all four rows are hidden.
        if (new FeatureFlags(BaseApplication.appContext).getUserInvite()
                && prefs.getBoolean2("pref_islogin2", false)) {
            Customer customer = Customer.fromJson(prefs.getString3("pref_infologin2", ""));

            // The rows are filled in only after submitInviter reports success, and they read the
            // settings and inviter info from preferences at that point. On error nothing is
            // changed, so the rows keep whatever visibility the freshly inflated popup gave them.
            InviteService service = new InviteService(context, new InviteService.InviteCallback() {
                @Override
                public void onSuccess() {
                    InviteService.InviterSettings inviterSettings = InviteService.InviterSettings
                            .parse(prefs.getString3("pref_jsonsetting", ""));
                    if (new FeatureFlags(BaseApplication.appContext).getUserInvite()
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
                    if (new FeatureFlags(BaseApplication.appContext).getUserInvite()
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
            service.submitInviter(String.valueOf(customer.getId()));

        } else {
            scoreCaptionLayout.setVisibility(View.GONE);
            scoreLayout.setVisibility(View.GONE);

            inviterCaptionLayout.setVisibility(View.GONE);
            inviterLayout.setVisibility(View.GONE);

        }

        // super.onResume is called last, after all views have been refreshed.
        super.onResume();
    }

    /**
     * The badge shows the number of parsed cart entries. With no stored cart the default is the
     * string "null". A parse failure leaves the count at 0, and the badge is then hidden with
     * INVISIBLE so it keeps its layout space.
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
     * This runs on a timer thread, and the pager is only touched inside runOnUiThread.
     */
    class SliderTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (currentPage > sliderItems.size()) {
                        currentPage = 0;
                    } else {
                        bannerPager.setCurrentItem(currentPage++);
                    }

                }
            });

        }
    }

    /**
     * Any failure while reading the slider config hides the whole slider container.
     */
    private void setupSlider() throws JSONException {
        // Slider
        List<String> slid_titles = new ArrayList<>();


        try {
            // Slides come from the same stored settings JSON used for the inviter settings.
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
                            newInstance(cell.getPic(), cell.getTitle(), cell.getPosition(), cell.getAction()
                                    , slid_titles, R.layout.fragment_main_slider));
                bannerPager.setAdapter(pagerAdapter);
                pageIndicator.setViewPager(bannerPager);
                // With a single slide the indicator is hidden and auto-slide is not started. With
                // two or more slides it advances every 5 units as passed to startAutoSlide.
                if (sliderItems.size() < 2) {
                    pageIndicator.setVisibility(View.INVISIBLE);
                } else {
                    startAutoSlide(5);
                }
                if (sliderItems.size() == 0)
                    bannerPager.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            pagerContainer.setVisibility(View.GONE);
        }
    }



    /**
     * Choosing login opens the login screen and closes the right drawer. The negative button only
     * dismisses the dialog.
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
     * This returns half the display width in pixels, using integer division. For example, 1081 px
     * gives 540.
     */
    public int getHalfScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        return width / 2;
    }

    /**
     * Large screens get 3 columns. Every other size class, including xlarge, gets 2.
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

    // /////////////////////////////////////////
    //interface
    // /////////////////////////////////////////
    public interface CartListener {
        public void onCartChanged();
    }

    interface ProductActionListener {
        void onItemAction(ProductVariation product);

        void onRefresh();

    }


}
