/*
 * Shows a browsable tree of categories. On start it downloads the category list, stores it in the
 * local database through CategoryDao and shows the top-level rows (parent 0) in a RecyclerView.
 * Tapping a row that has children refills the shared categories list in place with those children;
 * tapping a leaf starts the activity whose class name came in the launching intent and passes it
 * the slug. The back button and onBackPressed go up one level through the same database, and
 * currentCatId tracks the level being shown. The "category_them" setting picks both the layout
 * manager and which of the two adapters is used.
 */
package com.valreria.customcategory.Act;

import android.content.Context;
import android.content.Intent;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valreria.customcategory.adapter.CategoryAdapter;
import com.valreria.customcategory.adapter.TextCatAdapter;
import com.valreria.customcategory.url.CategoryUrls;
import com.valreria.customcategory.database.CategoryDao;
import com.valreria.customcategory.model.Category;
import com.valreria.module_customcategory.R;
import com.valreria.setting.api.UrlFetchTask;
import com.valreria.setting.recycler.RecyclerTouchListener;
import com.valreria.setting.config.AppSettings;
import com.valreria.setting.coustom.LocaleHelper;
import com.valreria.setting.coustom.SpacingDecoration;
import com.valreria.setting.coustom.ToastHelper;
import com.valreria.setting.pref.AppPreferences;
import com.rey.material.widget.ProgressView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class Act_CustomCat extends AppCompatActivity implements Serializable {

    RelativeLayout actionBar;
    RelativeLayout progressLayout;
    ProgressView progress;
    RecyclerView recycler;
    AppPreferences prefs;

    /**
     * Intent extra key under which the tapped leaf category's slug is passed to the target
     * activity.
     */
    private static String extraCategory="ext_cat";
    /**
     * Intent extra key the caller must fill with the fully qualified class name of the activity to
     * open when a leaf category is tapped.
     */
    public static String extraClassName="ext_classname";
    /**
     * Id of the category whose children are showing; 0 means the top level, where back closes the
     * screen.
     */
    int currentCatId;
    public Typeface textTypeface;
    public Typeface iconTypeface;

    LinearLayout backButton;
    TextView backText;
    TextView backIcon;
    TextView titleText;
    TextView titleIcon;

    LocaleHelper localeHelper;
    AppSettings jsonSettings;
    Context appContext;

    /**
     * The adapter receives this same list object, so once an adapter is set the list is only
     * edited in place with removeAll and addAll. Assigning a new list here would leave the adapter
     * showing the old rows.
     */
    List<Category> categories = new ArrayList<>();
    CategoryAdapter gridAdapter;
    TextCatAdapter listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localeHelper = new LocaleHelper(getBaseContext());
        appContext = localeHelper.createLocalizedContext();
        // Preferences and settings must be ready before initViews, which reads the theme setting
        // and the color preferences.
        prefs = new AppPreferences(getBaseContext());
        // The JSON settings are stored as one preference string, and "category_them" is later read
        // from it.
        jsonSettings = new AppSettings(prefs.getString3("pref_jsonsetting", ""));


        // setStatusBarColor exists only from API 21. Stored colors are hex digits without '#', so
        // the '#' is prepended here.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#"+prefs.getString3("COLOR_GENERAL_STATUSBAR_BG", "f53600")));
        }


        setContentView(R.layout.act_customcat);
        getWindow().getDecorView().setLayoutDirection(localeHelper.getLayoutDirection());

        // Order matters: loadCategories starts the progress view and sets the recycler's adapter,
        // and setupListeners attaches to backButton and recycler, so both need the views initViews
        // binds.
        initViews();
        loadCategories();
        setupListeners();

    }

    private void loadCategories() {
        progress.start();

        UrlFetchTask task = new UrlFetchTask(appContext, CategoryUrls.buildCategoryUrl(Act_CustomCat.this));
        task.setCallback(new UrlFetchTask.UrlFetchCallback() {
            @Override
            public void onSuccess(String response, int httpStatus) {
                // The spinner runs until the request answers, whether it succeeds or fails.
                progress.stop();
                progressLayout.setVisibility(View.GONE);
                List<Category> categoryList = new ArrayList<>();
                try {
                    // A parse failure is only logged and leaves categoryList empty, so the steps
                    // below still run, with no rows.
                    categoryList = Category.parseList(prefs.getString3("base_url", ""), response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // Fresh data is written to the database first because every later tap and back
                    // step reads categories from it, not from the response.
                    CategoryDao dao = new CategoryDao(Act_CustomCat.this);
                    dao.open();
                    dao.saveCategories(categoryList);
                    // Only top-level rows are shown at first; children are fetched from the
                    // database on tap.
                    categories = dao.loadCategories("parent = 0");
                    dao.close();

                    // Theme "1" uses the image adapter and any other value uses the text adapter,
                    // sized from the screen width. The listeners repeat this test to decide which
                    // adapter to notify.
                    if (jsonSettings.getStringSetting("category_them", "1").equals("1")) {
                        gridAdapter = new CategoryAdapter(Act_CustomCat.this, R.layout.cell_customcat, categories);
                        recycler.setAdapter(gridAdapter);
                    } else {
                        listAdapter = new TextCatAdapter(Act_CustomCat.this, R.layout.cell_cat_t2, categories, getScreenWidth());
                        recycler.setAdapter(listAdapter);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(Exception error, int httpStatus) {
                progress.stop();
                ToastHelper.makeToast(appContext, getResources().getString(R.string.internet_error) + "\n" + getResources().getString(R.string.server_error), ToastHelper.LENGTH_SHORT).show2();
            }
        });
        task.start();
    }

    private void setupListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        recycler.addOnItemTouchListener(new RecyclerTouchListener(this, new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Remember the tapped category so that back can return from its children.
                currentCatId = categories.get(position).getId();
                CategoryDao dao = new CategoryDao(getBaseContext());
                dao.open();
                // The where clause is built by concatenating the numeric id, e.g. "parent = 12".
                List<Category> subCats = dao.loadCategories("parent = " + categories.get(position).getId());
                dao.close();
                if (subCats.size() != 0) {
                    // The name is read before the list is emptied, because position indexes the
                    // old contents.
                    titleText.setText(categories.get(position).getName());
                    categories.removeAll(categories);
                    categories.addAll(subCats);
                    if(jsonSettings.getStringSetting("category_them", "1").equals("1")){
                        gridAdapter.notifyDataSetChanged();}
                    else{
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    // Leaf category: open the target activity passed in the intent extras
                    currentCatId = categories.get(position).getParent();
                    // currentCatId was just set to the leaf's parent, which is the level still
                    // shown when the user comes back.
                    Class classType = null;
                    Intent out_intent;
                    // Class.forName needs a fully qualified name. A missing or unknown name
                    // throws, and the exception is caught below and only logged, so the tap does
                    // nothing visible.
                    String value=getIntent().getExtras().getString(extraClassName);
                    try {
                         classType = Class.forName(value);
                         out_intent = new Intent(Act_CustomCat.this, classType);
                        // The target activity receives the slug, not the id, under "ext_cat".
                        out_intent.putExtra(extraCategory,categories.get(position).getSlug());
                        startActivity(out_intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }));
    }

    private void initViews() {
        textTypeface = AppPreferences.getAppTypeface(this);
        iconTypeface = AppPreferences.getDefaultTypeface(this);

        backButton = (LinearLayout) findViewById(R.id.bar_rl_back);
        backText = (TextView) findViewById(R.id.bar_txt_back);
        backIcon = (TextView) findViewById(R.id.bar_img_back);
        backText.setTypeface(textTypeface);
        backIcon.setTypeface(iconTypeface);
        titleText = (TextView) findViewById(R.id.bar_txt_cat);
        titleIcon = (TextView) findViewById(R.id.bar_img_cat);
        titleText.setTypeface(textTypeface);
        titleIcon.setTypeface(iconTypeface);

        actionBar = (RelativeLayout) findViewById(R.id.bar);
        recycler = (RecyclerView) findViewById(R.id.customcat_recycl);
        // Both managers are built, but only the one chosen below is attached; the grid has two
        // columns.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        LinearLayoutManager listlayoutManager = new LinearLayoutManager(this);
        listlayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Theme "1" shows a single-column list, any other theme a two-column grid
        if(jsonSettings.getStringSetting("category_them", "1").equals("1")){
        // List mode passes zero spacing to SpacingDecoration, while grid mode passes 2 on each
        // side.
        recycler.addItemDecoration(new SpacingDecoration(0, 0, 0, 0));
        recycler.setLayoutManager(listlayoutManager);}
        else{
            recycler.addItemDecoration(new SpacingDecoration(2, 2, 2, 2));
            recycler.setLayoutManager(layoutManager);
        }

        progressLayout = (RelativeLayout) findViewById(R.id.customcat_rlbar);
        progress = (ProgressView) findViewById(R.id.customcat_pview);

        // applyColors uses actionBar and the four text views, so it must run after they are found.
        applyColors();

    }

    private void applyColors() {
        // A malformed stored color makes Color.parseColor throw IllegalArgumentException, which
        // fails onCreate.
        actionBar.setBackgroundColor(Color.parseColor("#"+prefs.getString3("COLOR_GENERAL_ACTIONBAR_BG", "f5363e")));
        titleText.setTextColor(Color.parseColor("#"+prefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        titleIcon.setTextColor(Color.parseColor("#"+prefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        backText.setTextColor(Color.parseColor("#"+prefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        backIcon.setTextColor(Color.parseColor("#"+prefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
    }

    @Override
    public void onBackPressed() {
        // At the top level back leaves the screen, delegating to the parent activity when this one
        // is embedded in one.
        if (currentCatId == 0) {
            if (getParent() != null)
                getParent().onBackPressed();
            else
                finish();
        } else {
            // Go up one level: show the siblings of the current category's parent
            try {
                CategoryDao dao = new CategoryDao(getBaseContext());
                dao.open();
                // Example: with the children of category 5 showing, where 5's parent is 0, the
                // inner query finds category 5 and the outer one loads every row with parent 0.
                // currentCatId then becomes 0, and since no row has id 0, the default title is
                // shown.
                List<Category> catList = dao.loadCategories("parent = " + (dao.loadCategories("id_cat = " + currentCatId).get(0).getParent()));
                // The new level id is taken from the first sibling. An empty query result throws
                // here or above, and the catch then only resets the title, leaving the list and
                // currentCatId unchanged.
                currentCatId = catList.get(0).getParent();
                List<Category> catTitle = dao.loadCategories("id_cat = " + currentCatId);
                dao.close();
                if (catTitle.size() > 0)
                    titleText.setText(catTitle.get(0).getName());
                else
                    titleText.setText(getResources().getString(R.string.title_act_pcat));

                categories.removeAll(categories);
                categories.addAll(catList);
                if(jsonSettings.getStringSetting("category_them", "1").equals("1")){
                    gridAdapter.notifyDataSetChanged();}
                else{
                    listAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                titleText.setText(getResources().getString(R.string.title_act_pcat));
                e.printStackTrace();
            }
        }
    }

    /**
     * Full display width in pixels, handed to TextCatAdapter, which sizes each image to half of
     * it.
     */
    public int getScreenWidth() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;

        return width;
    }

}
