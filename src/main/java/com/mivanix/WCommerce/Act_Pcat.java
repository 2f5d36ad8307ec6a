/*
 * Browses the product category tree held in the local ProductStore, starting from the parent id
 * passed in the "ext_cat" extra or from 0. The list is shown one level at a time, the children of
 * one parent. Tapping a category that has children swaps those children into the shared categories
 * list in place and notifies the adapter. Tapping a leaf opens Act_Plist. currentCatId tracks the
 * level on screen, and onBackPressed uses it to climb one level or to leave. The "category_them"
 * setting picks between two layouts. With "1", a vertical list uses CategoryAdapter and its own
 * click callbacks. Any other value gives a two-column grid using CategoryImageAdapter and a
 * RecyclerTouchListener. An "update_cat" broadcast fills the list after a category sync if it is
 * still empty.
 */
package com.mivanix.WCommerce;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.aftab8.R;
import com.mivanix.adapter.CategoryAdapter;
import com.mivanix.adapter.CategoryImageAdapter;
import com.mivanix.listener.RecyclerTouchListener;
import com.valreria.setting.coustom.LocaleHelper;
import com.valreria.setting.coustom.SpacingDecoration;
import com.valreria.setting.config.AppSettings;
import com.valreria.setting.model.Category;
import com.valreria.setting.model.ProductStore;
import com.valreria.setting.pref.AppPreferences;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.List;

public class Act_Pcat extends AppCompatActivity {

    ProgressView progressView;
    TextView catsTxtAlarm;
    RecyclerView catList;
    Typeface textTypeface;
    Typeface iconTypeface;
    TextView barTxtCat;
    TextView barImgCat;
    TextView barImgBack;
    TextView barTxtBack;
    LinearLayout barRlBack;
    Context context;
    AppPreferences settings;
    AppSettings jsonSettings;
    LocaleHelper contextHelper;
    CategoryAdapter categoryAdapter;
    CategoryImageAdapter categoryTextAdapter;
    /**
     * Both adapters hold this list's reference, so after loadCategories assigns it, navigation and
     * the receiver only clear and refill it; assigning a new list would leave the adapter showing
     * the old one.
     */
    List<Category> categories = new ArrayList<Category>();
    /**
     * Id of the category whose children are on screen; it starts equal to parentId, and equality
     * with parentId means the starting level is shown.
     */
    int currentCatId = 0;
    /**
     * Kept as a string because it is concatenated straight into the ProductStore "parent = "
     * filter.
     */
    String parentId = "0";
    private GridLayoutManager gridLayout;
    private LinearLayoutManager linearLayout;
    /**
     * Registered in onCreate and unregistered in onDestroy. It always stops the spinner, but it
     * reloads only when the list is still empty, so a list already filled from the store is not
     * duplicated.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            progressView.stop();

            if (categories.size() == 0) {
                ProductStore store = new ProductStore(context);
                store.open();

                // This reloads the starting level by parentId, not the current currentCatId level.
                categories.addAll(store.getCategories("parent = " + parentId));

                store.close();
                if (jsonSettings.getStringSetting("category_them", "1").equals("1")) {
                    categoryAdapter.notifyDataSetChanged();

                } else {

                    categoryTextAdapter.notifyDataSetChanged();
                }

            }
        }
    };

    @Override
    @SuppressLint("WrongConstant")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        contextHelper = new LocaleHelper(this);
        context = contextHelper.createLocalizedContext();
        settings = new AppPreferences(context);
        jsonSettings = new AppSettings(settings.getString3("pref_jsonsetting", ""));
        // Registered before loadCategories runs, so the receiver references categories and the
        // adapters, which loadCategories assigns.
        registerReceiver(receiver, new IntentFilter("update_cat"));
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_STATUSBAR_BG", "f53600")));
        }
        setContentView(R.layout.act_pcat);
        getWindow().getDecorView().setLayoutDirection(contextHelper.getLayoutDirection());
        // With no extras, getExtras() returns null, and the resulting exception is swallowed, as
        // is a non-numeric value. parseInt throws before either field is assigned, so both stay at
        // 0 and "0" together. For example, "ext_cat" = "12" makes currentCatId 12 and parentId
        // "12".
        try {


            String extCat = getIntent().getExtras().getString("ext_cat");
            currentCatId = Integer.parseInt(extCat);
            parentId = String.valueOf(currentCatId);

        } catch (Exception ex) {
        }
        findViews();
        setListeners();
        loadCategories();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void loadCategories() {
        ProductStore store = new ProductStore(context);
        store.open();
        // This assignment creates the list instance the adapters below are bound to; later changes
        // must mutate it rather than reassign it.
        categories = store.getCategories("parent = " + parentId);
        store.close();
        // While a category sync is flagged as running, the spinner keeps going and the empty
        // message stays hidden until the "update_cat" broadcast stops it.
        if (!settings.getBoolean2("is_sync_cats", false)) {
            progressView.stop();
            if (categories.size() == 0) {
                catsTxtAlarm.setVisibility(View.VISIBLE);
            } else {
                catsTxtAlarm.setVisibility(View.GONE);
            }
        }
        if (jsonSettings.getStringSetting("category_them", "1").equals("1")) {
            categoryAdapter = new CategoryAdapter(context, R.layout.cell_cat, categories, new com.mivanix.adapter.CategoryAdapter.CategoryListener() {
                @Override
                public void onCategoryIndexClicked(int index) {

                    // currentCatId moves to the tapped category before its children are looked up;
                    // the leaf branch below moves it back to the tapped category's parent.
                    currentCatId = categories.get(index).getId();
                    ProductStore store = new ProductStore(context);
                    store.open();
                    List<Category> tp = store.getCategories("parent = " + categories.get(index).getId());
                    store.close();
                    if (tp.size() != 0) {
                        barTxtCat.setText(categories.get(index).getName());
                        // removeAll of the list itself empties it while keeping the same instance
                        // the adapter holds.
                        categories.removeAll(categories);
                        categories.addAll(tp);
                        categoryAdapter.notifyDataSetChanged();
                    } else {
                        // A leaf's parent is the level already on screen, so currentCatId returns
                        // to that level and Back still works from here after returning from
                        // Act_Plist.
                        currentCatId = categories.get(index).getParentId();
                        startActivity(new Intent(context, Act_Plist.class)
                                .putExtra(Act_Plist.EXTRA_CAT, categories.get(index).getListExtra()));
                    }
                }

                @Override
                public void onCategoryClicked(Category category) {
                    startActivity(new Intent(context, Act_Plist.class)
                            .putExtra(Act_Plist.EXTRA_CAT, category.getListExtra()));
                }
            });

            catList.setAdapter(categoryAdapter);
        } else {
            // The screen width in pixels is passed to the image adapter, which receives it as a
            // constructor argument.
            categoryTextAdapter = new CategoryImageAdapter(context, R.layout.cell_cat_t2, categories, getScreenWidth());
            catList.setAdapter(categoryTextAdapter);
        }

    }

    private void setListeners() {
        barRlBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
        // Only the grid layout gets this touch listener; in the list layout, CategoryAdapter's own
        // listener handles taps, so adding both would handle each tap twice.
        if (!jsonSettings.getStringSetting("category_them", "1").equals("1")) {
            catList.addOnItemTouchListener(new RecyclerTouchListener(context, new RecyclerTouchListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    currentCatId = categories.get(position).getId();
                    ProductStore store = new ProductStore(context);
                    store.open();
                    List<Category> tp = store.getCategories("parent = " + categories.get(position).getId());
                    store.close();
                    if (tp.size() != 0) {
                        barTxtCat.setText(categories.get(position).getName());
                        categories.removeAll(categories);
                        categories.addAll(tp);

                        // Inside this listener the setting is never "1", so the grid adapter's
                        // branch is the one that runs.
                        if (jsonSettings.getStringSetting("category_them", "1").equals("1")) {
                            categoryAdapter.notifyDataSetChanged();
                        } else {
                            categoryTextAdapter.notifyDataSetChanged();
                        }
                    } else {
                        currentCatId = categories.get(position).getParentId();
                        startActivity(new Intent(context, Act_Plist.class)
                                .putExtra(Act_Plist.EXTRA_CAT, categories.get(position).getListExtra()));
                    }

                }
            }));
        }
    }


    private void findViews() {
        textTypeface = AppPreferences.getAppTypeface(context);
        iconTypeface = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");
        catsTxtAlarm = findViewById(R.id.cats_txtalarm);
        catsTxtAlarm.setTypeface(textTypeface);

        progressView = findViewById(R.id.progview);
        progressView.start();

        barTxtBack = findViewById(R.id.bar_txt_back);
        barTxtBack.setTypeface(textTypeface);

        barTxtCat = findViewById(R.id.bar_txt_cat);
        barTxtCat.setTypeface(textTypeface);
        barRlBack = findViewById(R.id.bar_rl_back);
        // getParent() is non-null when this activity is embedded in another activity; the back
        // control is hidden then, and onBackPressed hands back to the parent.
        if (getParent() != null)
            barRlBack.setVisibility(View.GONE);
        else
            barRlBack.setVisibility(View.VISIBLE);
        catList = findViewById(R.id.act_cat_lstview);
        catList.setHasFixedSize(true);
        catList.setItemViewCacheSize(20);
        catList.setDrawingCacheEnabled(true);
        catList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        gridLayout = new GridLayoutManager(context, 2);
        linearLayout = new LinearLayoutManager(context);
        linearLayout.setOrientation(LinearLayoutManager.VERTICAL);

        // The layout manager and spacing must match the adapter choice made later in
        // loadCategories from the same setting.
        if (jsonSettings.getStringSetting("category_them", "1").equals("1")) {
            catList.addItemDecoration(new SpacingDecoration(0, 0, 0, 0));
            catList.setLayoutManager(linearLayout);
        } else {
            catList.addItemDecoration(new SpacingDecoration(2, 2, 2, 2));
            catList.setLayoutManager(gridLayout);
        }

        barImgCat = findViewById(R.id.bar_img_cat);
        barImgCat.setTypeface(iconTypeface);

        barImgBack = findViewById(R.id.bar_img_back);
        barImgBack.setTypeface(iconTypeface);

        barTxtBack.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        barImgBack.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        barTxtCat.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        barImgCat.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        RelativeLayout bar = findViewById(R.id.bar);
        bar.setBackgroundColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_BG", "f5363e")));
        RelativeLayout act = findViewById(R.id.act_pcat);
        act.setBackgroundColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_MAIN_BG", "eeeeee")));
    }


    @Override
    public void onBackPressed() {
        // At the starting level, Back leaves the screen, or goes to the host activity when
        // embedded. Otherwise it climbs one level: the current category is looked up, its siblings
        // (the children of its parent) become the list, and currentCatId becomes that parent. For
        // example, starting at 0 and opening 5 makes currentCatId 5; Back then loads the children
        // of 0, sets currentCatId to 0, and, since no category has id 0, restores the default
        // title.
        if (currentCatId == Integer.parseInt(parentId)) {
            if (getParent() != null) {
                getParent().onBackPressed();
            } else {
                finish();
            }
        } else {
            try {
                ProductStore store = new ProductStore(context);
                store.open();
                Category cobj = (Category) store.getCategories("id_ = " + currentCatId).get(0);
                List<Category> tp = store.getCategories("parent = " + cobj.getParentId());
                List<Category> cur = store.getCategories("id_ = " + cobj.getParentId());
                store.close();
                // Any sibling's parent id is the same as cobj's parent id, so the first one is
                // read. If a lookup returns no rows, get(0) throws into the catch and the screen
                // stays unchanged.
                currentCatId = tp.get(0).getParentId();
                if (cur.size() == 0) {
                    barTxtCat.setText(context.getResources().getString(R.string.title_act_pcat));
                } else {
                    barTxtCat.setText(cur.get(0).getName());
                }
                categories.removeAll(categories);
                categories.addAll(tp);

                if (jsonSettings.getStringSetting("category_them", "1").equals("1")) {
                    categoryAdapter.notifyDataSetChanged();
                } else {
                    categoryTextAdapter.notifyDataSetChanged();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * This width comes from the default display's metrics, not from the RecyclerView's own width.
     */
    public int getScreenWidth() {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        return displayMetrics.widthPixels;
    }


}
