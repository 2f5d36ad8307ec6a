/*
 * Shows a list of image URLs full screen in a swipeable, zoomable pager, with a Gallery strip of
 * the same images, and keeps both on the same index. onCreate reads the URL list, title and start
 * index from the Intent, then maps and colours the views. It gives both widgets adapters over the
 * same list and registers this activity as the listener of each. Either listener funnels into
 * scrollToPage, which posts one runnable that moves both widgets, so a swipe moves the strip and a
 * strip selection moves the pager.
 */
package com.mivanix.WCommerce;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.View.HamiViewPager.HamiViewPager;
import com.mivanix.View.TouchView.HamiTouchImageView;
import com.mivanix.adapter.GalleryAdapter;
import com.mivanix.aftab8.R;
import com.valreria.setting.coustom.LocaleHelper;
import com.valreria.setting.model.Product;
import com.valreria.setting.pref.AppPreferences;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class Act_Pgallery extends FragmentActivity implements ViewPager.OnPageChangeListener,
        AdapterView.OnItemSelectedListener
{


    //Config variable
    private Typeface typeface, iconTypeface;

    /**
     * Intent extra key for the index to open at; if the key is missing, getInt returns 0 and
     * initialPosition stays 0.
     */
    public static String POS_IMG_KEY = "pos_img";

    //Views
    private HamiViewPager viewPager;
    private Gallery gallery;
    /**
     * Created in onCreate before the first scrollToPage call, which posts to it; any scrollToPage
     * call made before that point would fail on a null handler.
     */
    private android.os.Handler handler;
    /**
     * Replaced by the Intent's "images" list in onCreate; the pager and the strip share this one
     * list, so index i means the same image in both.
     */
    private ArrayList<String> images = new ArrayList<>();
    private String title = "";
    private TextView titleView;
    private LinearLayout backLayout;

    int initialPosition = 0;

    AppPreferences settings;
    LocaleHelper appConfig;
    Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Set the language using LocaleHelper
        appConfig = new LocaleHelper(getBaseContext());
        // The localized context only feeds AppPreferences here; context is replaced with the
        // activity itself further down, before any adapter is built.
        context = appConfig.createLocalizedContext();

        settings = new AppPreferences(context);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Stored colours are hex digits without the '#'; a malformed value makes
            // Color.parseColor throw and stops onCreate.
            window.setStatusBarColor(Color.parseColor("#" +
                    settings.getString3("COLOR_GENERAL_STATUSBAR_BG","f53600")));
        }


        setContentView(R.layout.act_pgallery);

        // Set layout direction based on language
        getWindow().getDecorView().setLayoutDirection(appConfig.getLayoutDirection());



        // Any failure reading the extras is swallowed, so the gallery then opens at index 0.
        try {
            initialPosition = getIntent().getExtras().getInt(POS_IMG_KEY);
        }catch (Exception e){}

        //Config variable
        this.context = this;
        //Get images
        images = getIntent().getStringArrayListExtra("images");
        // title must be read before initViews, which puts it into the bar's text view.
        title = getIntent().getExtras().getString("title");

        //Mapping views
        initViews();
        //Setup pager content
        setupPager();
        //Setup gallery content
        setupGallery();
        //Set back listener
        setBackClickListener();
        //Handle page n gallery linker
        handler = new android.os.Handler();
        //Scroll to correct place
        scrollToPage(initialPosition);




    }

    /**
     * Listen on back Click
     */
    private void setBackClickListener() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    /**
     * Setup Gallery content with proper adapter
     */
    private void setupGallery() {
        // Both adapters get the same list reference, so their counts and indexes line up.
        gallery.setAdapter(new GalleryAdapter(context,images));
        gallery.setOnItemSelectedListener(this);
    }

    /**
     * Setup Pager content with proper adapter
     */
    private void setupPager() {
        viewPager.setAdapter(new ImagePagerAdapter(images));
        viewPager.setOnPageChangeListener(this);
    }

    /**
     * Map the view pager and set its transition effect
     */
    private void setupViewPager(HamiViewPager.TransitionEffect Effect) {

        // Runs inside initViews, which onCreate calls before setupPager sets the adapter on this
        // field.
        viewPager = (HamiViewPager) findViewById(R.id.actgallery_view_pager);
        viewPager.setTransitionEffect(Effect);
        viewPager.setPageMargin(30);
    }

    /**
     * Mapping views and applying colors
     */
    private void initViews() {

        typeface = AppPreferences.getAppTypeface(getBaseContext());
        iconTypeface = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");


        setupViewPager(HamiViewPager.TransitionEffect.Tablet);


        gallery = (Gallery) findViewById(R.id.actgallery_gallery);

        titleView = (TextView) findViewById(R.id.bar_txt_gallery);
        titleView.setTypeface(typeface);
        titleView.setText(title);
        TextView title_label = (TextView) findViewById(R.id.bar_txt_back);
        title_label.setTypeface(typeface);

        TextView back_icon = (TextView) findViewById(R.id.bar_img_back);
        back_icon.setTypeface(iconTypeface);
        TextView gallery_icon = (TextView) findViewById(R.id.bar_img_gallery);
        gallery_icon.setTypeface(iconTypeface);


        // All four bar texts read the same preference key, defaulting to white.
        title_label.setTextColor(Color.parseColor("#" +
                settings.getString3("COLOR_GENERAL_ACTIONBAR_TXT","ffffff")));
        back_icon.setTextColor(Color.parseColor("#" +
                settings.getString3("COLOR_GENERAL_ACTIONBAR_TXT","ffffff")));
        titleView.setTextColor(Color.parseColor("#" +
                settings.getString3("COLOR_GENERAL_ACTIONBAR_TXT","ffffff")));
        gallery_icon.setTextColor(Color.parseColor("#" +
                settings.getString3("COLOR_GENERAL_ACTIONBAR_TXT","ffffff")));
        backLayout = (LinearLayout) findViewById(R.id.bar_rl_back);

        RelativeLayout background = (RelativeLayout) findViewById(R.id.actgallery_background);

        background.setBackgroundColor(Color.parseColor("#" + settings.getString3("COLOR_PRODUCTGALLERY_BG","eeeeee")));
        RelativeLayout actionBar = (RelativeLayout) findViewById(R.id.bar);

        actionBar.setBackgroundColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_BG","f5363e")));


    }

    /**
     * Do procedure to connect viewpager & gallery
     *
     * @param pos current position
     */
    private void scrollToPage(final int pos) {

        // Posting defers both moves until the current listener callback has returned, so neither
        // widget is moved from inside the other's selection callback; each is simply set to pos,
        // the index the other widget reported.
        handler.post(new Runnable() {
            @Override
            public void run() {
                gallery.setSelection(pos);
                viewPager.setCurrentItem(pos);
            }
        });
    }

    /**
     * Required by ViewPager.OnPageChangeListener; only onPageSelected does anything.
     */
    @Override
    public void onPageScrolled(int i, float v, int i2) {
    }

    /**
     * A swipe that settles on page i moves the Gallery strip to i through scrollToPage.
     */
    @Override
    public void onPageSelected(int i) {
        scrollToPage(i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    /**
     * Selecting an item in the strip moves the pager to the same index.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        scrollToPage(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }



    /**
     * Builds one zoomable image page per URL and records each page view in the HamiViewPager under
     * its position, which destroyItem later reads back to remove it.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        List<String> imageUrls;
        LayoutInflater inflater;
        /**
         * Overwritten on every instantiateItem, so these two hold the most recently built page,
         * not necessarily the visible one.
         */
        HamiTouchImageView zoomImageView;
        View currentView;

        public ImagePagerAdapter(List<String> imageUrls) {
            this.imageUrls = imageUrls;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, final int position) {

            // Inflated with no parent; addView below attaches it to the pager's container.
            currentView = inflater.inflate(R.layout.fragment_main_zoom, null);

            zoomImageView = (HamiTouchImageView) currentView.findViewById(R.id.imageView_zoomable);

            // Picasso loads asynchronously into the zoomable view; the URL passes through
            // Product.encodeUrl first.
            Picasso.with(context)
                    .load(Product.encodeUrl(imageUrls.get(position)))
                    .into(zoomImageView);


            view.addView(currentView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
            // Registers the page under its index so destroyItem can find it again; the returned
            // view is the key that isViewFromObject compares.
            viewPager.setViewForPosition(currentView,position);
            return currentView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view recorded for this position by instantiateItem instead of using the
            // object argument.
            container.removeView(viewPager.getViewForPosition(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The pager may wrap a page in a PageContainer; the page is then its first child, so
            // that child is compared with the key returned by instantiateItem.
            if (view instanceof com.mivanix.View.HamiViewPager.PageContainer) {
                return ((com.mivanix.View.HamiViewPager.PageContainer) view).getChildAt(0)  == object;
            } else {
                return view == object;
            }
        }




    }


}
