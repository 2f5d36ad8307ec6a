/*
 * Shows a filter screen with two lists: features fetched from the server, and the options of the
 * feature currently picked. It then returns the user's choices to the caller. onCreate parses
 * earlier selections from EXTRA_SELECTED, binds views, starts an asynchronous fetch for the slug
 * in EXTRA_SLUG, and wires the buttons. When the response arrives, features is filled, the feature
 * and option adapters are built, and earlier selections are copied onto features with the same
 * slug. The Filter button sends the features that have options, plus the switch state, back as
 * JSON under "data" with result code 1.
 */
package com.valreria.filter.Act;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valreria.filter.R;
import com.valreria.filter.adapter.FeatureAdapter;
import com.valreria.filter.adapter.OptionAdapter;
import com.valreria.filter.model.Category;
import com.valreria.filter.model.Option;
import com.valreria.filter.url.CategoryUrls;
import com.valreria.setting.api.UrlFetchTask;
import com.valreria.setting.coustom.LocaleHelper;
import com.valreria.setting.coustom.ToastHelper;
import com.valreria.setting.pref.AppPreferences;
import com.rey.material.widget.ProgressView;
import com.rey.material.widget.Switch;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Act_Filter extends AppCompatActivity implements Serializable {

    public static String EXTRA_SLUG = "ext_slug";
    public static String EXTRA_SELECTED = "ext_selected";
    // Views
    RelativeLayout listContainer, actionBar;
    /**
     * Started in bindViews and stopped by whichever fetch callback runs.
     */
    ProgressView progress;

    LinearLayout backButton;
    Button filterButton;
    /**
     * deleteButton's tag holds the index in features of the feature whose options it clears.
     */
    TextView titleText, backText, titleIcon, backIcon, deleteButton;
    public Typeface textTypeface, iconTypeface;
    Switch switchFilter;
    // Plugin
    RecyclerView featureList, itemList;
    FeatureAdapter featureAdapter;
    OptionAdapter optionAdapter;
    // Plugin - Variables
    List<Category> features = new ArrayList<>(), selectedFeatures = new ArrayList<>();
    // Session
    AppPreferences settings;
    // Localization
    Context context;

    // onCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);

        context = new LocaleHelper(getBaseContext()).createLocalizedContext();

        settings = new AppPreferences(getBaseContext());

        // setStatusBarColor exists only from API 21. The stored color is a hex string without '#',
        // with f53600 as the default.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_STATUSBAR_BG", "f53600")));
        }


        setContentView(R.layout.act_modulfilter);
        // The layout direction follows the locale, so right-to-left languages mirror the screen.
        getWindow().getDecorView().setLayoutDirection(new LocaleHelper(getBaseContext()).getLayoutDirection());
        // The activity must be started with extras: getExtras() is read without a null check here
        // and for EXTRA_SLUG.
        selectedFeatures = Category.parseCategories(this.getIntent().getExtras().getString(EXTRA_SELECTED));

        // bindViews must run before loadFeatures and setupListeners, because it assigns progress,
        // listContainer, the lists and the buttons those methods use.
        bindViews();

        loadFeatures();

        setupListeners();

    }


    // Plugin - init
    private void loadFeatures() {
        // GetUrl
        final UrlFetchTask request = new UrlFetchTask(context, CategoryUrls.buildUrl(this, this.getIntent().getExtras().getString(EXTRA_SLUG)));
        // SetCallback
        request.setCallback(new UrlFetchTask.UrlFetchCallback() {
            @Override
            public void onSuccess(String response, int requestId) {
                progress.stop(); // تمام کردن عملیات لود کردن
                try {
                    // features is replaced by a new list, so the adapters must be built after this
                    // line, as setupFeatureList does.
                    features = Category.parseCategories(response);
                    // listContainer is shown only when the response held no features.
                    if (features.size() > 0) {
                        listContainer.setVisibility(View.GONE);
                    } else {
                        listContainer.setVisibility(View.VISIBLE);
                    }
                    // Categories
                    setupFeatureList();
                    // Set Default option
                    applySelectedOptions();
                } catch (Exception e) {
                    ToastHelper.makeToast(context, getResources().getString(R.string.internet_error) + "\n" + getResources().getString(R.string.server_error), ToastHelper.LENGTH_SHORT).show2();
                }
            }


            @Override
            public void onError(Exception e, int requestId) {
                progress.stop(); // تمام کردن عملیات لود کردن
                // Fail
                ToastHelper.makeToast(context, getResources().getString(R.string.internet_error) + "\n" + getResources().getString(R.string.no_plugin_installed), ToastHelper.LENGTH_SHORT).show2();
            }
        });
        // Start
        request.start();
    }

    /**
     * For each previously selected feature, finds the loaded feature with the same slug and gives
     * it the options stored in the selection. For example, a selected "color" entry restores its
     * options onto the loaded "color" feature. Any exception ends the copying with no message.
     */
    private void applySelectedOptions() {
        try {
            for (Category selected : selectedFeatures) {
                for (Category feature : features) {
                    if (selected.getSlug().equals(feature.getSlug())) {
                        feature.options = Option.parseOptions(selected.getOptionsJson());
                    }
                }
            }
        } catch (Exception ex) {

        }
    }

    private void setupFeatureList() {
        // Tag 0 points the delete button at the first feature, the one whose options are set up
        // below, until another feature is picked.
        deleteButton.setTag(0);
        // Populate Items
        featureAdapter = new FeatureAdapter(this, R.layout.cell_feature, features, new FeatureAdapter.FeatureListener() {
            @Override
            public void onFeatureSelected(int position) {
                // The picked feature is tracked by slug rather than by index.
                featureAdapter.selectedSlug = features.get(position).getSlug();
                featureAdapter.refresh();
                // Keeps the delete button pointed at the feature whose options are now shown.
                deleteButton.setTag(position); // pos
                // Setup Option
                optionAdapter = new OptionAdapter(Act_Filter.this, R.layout.cell_option, Option.parseOptions(features.get(position).getOptionsJson()), features.get(position), new OptionAdapter.OptionChangeListener() {
                    @Override
                    public void onChanged() {
                        featureAdapter.refresh();
                    }
                });
                itemList.setAdapter(optionAdapter);
                optionAdapter.refresh();
            }
        });
        featureList.setAdapter(featureAdapter);

        // Setup First Option
        if (features.size() != 0) {
            optionAdapter = new OptionAdapter(this, R.layout.cell_option, Option.parseOptions(features.get(0).getOptionsJson()), features.get(0), new OptionAdapter.OptionChangeListener() {
                @Override
                public void onChanged() {
                    featureAdapter.refresh();
                }
            });
            itemList.setAdapter(optionAdapter);
        }
    }

    //  setupListeners
    private void setupListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Category> selectedCats = new ArrayList<>();
                // A feature counts as selected when its options list is non-empty; features the
                // user never touched are left out.
                for (Category item : features) {
                    if (item.options.size() > 0) {
                        selectedCats.add(item);
                    }
                }

                // putExtra adds to the intent that started this activity, so the result also
                // carries EXTRA_SLUG and EXTRA_SELECTED. setResult must come before onBackPressed
                // finishes the activity.
                setResult(1, getIntent().putExtra("data", Category.toJson(selectedCats, switchFilter.isChecked()).toString()));
                onBackPressed();

            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to clear while features are loading or when none were returned.
                if (v.getTag() == null || (int) v.getTag() >= features.size()) return;
                int position = (int) v.getTag();
                // Removing the list from itself empties it, clearing every chosen option of that
                // feature.
                features.get(position).options.removeAll(features.get(position).options);
                featureAdapter.refresh();
                // Update Selected Option
                optionAdapter = new OptionAdapter(Act_Filter.this, R.layout.cell_option, Option.parseOptions(features.get(position).getOptionsJson()), features.get(position), new OptionAdapter.OptionChangeListener() {
                    @Override
                    public void onChanged() {
                        featureAdapter.refresh();
                    }
                });
                itemList.setAdapter(optionAdapter);
                optionAdapter.refresh();

            }
        });
    }

    // bindViews
    private void bindViews() {
        // Typefaces are loaded first so each one can be applied as its view is found.
        textTypeface = AppPreferences.getAppTypeface(this);
        iconTypeface = AppPreferences.getDefaultTypeface(this);

        backButton = (LinearLayout) findViewById(R.id.m_filter_bar_rl_back);
        backText = (TextView) findViewById(R.id.m_filter_bar_txt_back);
        backIcon = (TextView) findViewById(R.id.m_filter_bar_img_back);
        backText.setTypeface(textTypeface);
        backIcon.setTypeface(iconTypeface);
        titleText = (TextView) findViewById(R.id.m_filter_bar_txt_filter);
        titleIcon = (TextView) findViewById(R.id.m_filter_bar_img_filter);
        titleText.setTypeface(textTypeface);
        titleIcon.setTypeface(iconTypeface);
        actionBar = (RelativeLayout) findViewById(R.id.m_filter_bar);
        // Plugin
        featureList = (RecyclerView) findViewById(R.id.m_filter_recy_feature);
        LinearLayoutManager catLayoutManager = new LinearLayoutManager(this);
        catLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        featureList.setLayoutManager(catLayoutManager);
        // Plugin
        itemList = (RecyclerView) findViewById(R.id.m_filter_recy_items);
        LinearLayoutManager itemLayoutManager = new LinearLayoutManager(this);
        itemLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        itemList.setLayoutManager(itemLayoutManager);
        // Progress
        progress = (ProgressView) findViewById(R.id.m_filter_pview);
        // Spins until one of the fetch callbacks stops it.
        progress.start();

        listContainer = (RelativeLayout) findViewById(R.id.m_filter_rlbar);

        filterButton = (Button) findViewById(R.id.m_filter_btn_filter);
        filterButton.setTypeface(textTypeface);

        deleteButton = (TextView) findViewById(R.id.m_filter_recy_items_txtdel);
        deleteButton.setTypeface(textTypeface);

        TextView switchText = (TextView) findViewById(R.id.m_filter_recy_items_txtSwitch);
        switchText.setTypeface(textTypeface);
        switchFilter = (Switch) findViewById(R.id.m_filter_recy_items_Switch);

        // The switch starts from the state encoded in EXTRA_SELECTED, and the Filter button sends
        // its current state back.
        switchFilter.setChecked(Category.parseExists(this.getIntent().getExtras().getString(EXTRA_SELECTED)));

        // Applying Colors
        applyColors();
    }

    // applyColors
    private void applyColors() {
        // A stored value that is not valid hex makes Color.parseColor throw
        // IllegalArgumentException.
        actionBar.setBackgroundColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_BG", "f5363e")));
        titleText.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        titleIcon.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        backText.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        backIcon.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
    }

    // onBackPressed
    @Override
    public void onBackPressed() {
        // Both the back button and the Filter button close the screen through here. Leaving by the
        // back button sets no result, so the caller gets RESULT_CANCELED.
        super.onBackPressed();
    }
}
