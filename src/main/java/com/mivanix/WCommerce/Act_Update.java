/*
 * Shows an app-update screen built from the JSON settings stored in preferences. onCreate sets up
 * a localized context, preferences and settings, and colors the status bar. It then reads the
 * update fields, builds the views and binds clicks, in that order, because initViews needs
 * updateRequired and updateDescription already read. The description is shown as HTML in a web
 * view. The update button opens the update URL externally, while the run button launches a main
 * screen chosen by flags and settings, then leaves this screen.
 */
package com.mivanix.WCommerce;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.Api.BaseApplication;
import com.mivanix.Api.HtmlUtils;
import com.mivanix.SubDomain.Act_SubDomain;
import com.mivanix.WCommerce_T2.Act_Main2;
import com.mivanix.aftab8.R;
import com.valreria.setting.config.AppSettings;
import com.valreria.setting.config.FeatureFlags;
import com.valreria.setting.coustom.LocaleHelper;
import com.valreria.setting.pref.AppPreferences;

import im.delight.android.webview.AdvancedWebView;

import org.json.JSONException;

public class Act_Update extends  AppCompatActivity implements
        AdvancedWebView.Listener {

    LinearLayout backLayout;
    private TextView backIcon;
    private Typeface textFont = null;
    private Typeface iconFont = null;
    Button updateButton;
    Button runButton;
    private AdvancedWebView webView;
    /**
     * Holds the update-required flag; initViews hides the run button only when this is exactly
     * TRUE.
     */
    Boolean updateRequired;
    String updateDescription;
    String updateUrl;
    AppSettings appSettings;
    private TextView backText;
    LinearLayout shareLayout;

    private TextView shareText;
    private TextView shareIcon;
    private Context appContext;

    AppPreferences prefs;
    LocaleHelper layoutHelper;
    RelativeLayout actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        layoutHelper = new LocaleHelper(getBaseContext());
        appContext = layoutHelper.createLocalizedContext();
        prefs = new AppPreferences(appContext);
        // Every settings lookup in this screen, including the update block read by getIntentData,
        // comes from the JSON stored under pref_jsonsetting.
        appSettings = new AppSettings(prefs.getString3("pref_jsonsetting", ""));

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Colors are stored as hex digits without the leading '#', so one is prepended; the
            // literal is the fallback when the key is unset, and a malformed stored value makes
            // parseColor throw.
            window.setStatusBarColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_STATUSBAR_BG", "f53600")));
        }

        setContentView(R.layout.act_update);
        // Must run before initViews, which reads updateRequired and updateDescription to decide
        // button visibility and page content.
        getIntentData();
        initViews();
        bindClickListeners();
    }

    private void bindClickListeners() {

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        runButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks the screen to launch in priority order: multi-subdomain flag, then
                // NAVIGATION_BUTTON equal to 1, then DEFAULT_PRODUCT_CELL equal to 2, else
                // Act_Main. For example, with the flag off, NAVIGATION_BUTTON missing (defaults to
                // -1) and DEFAULT_PRODUCT_CELL 2, Act_Main2 starts.
                if (new FeatureFlags(BaseApplication.moduleJsonString).getMultiSubdomain()) {
                    startActivity(new Intent(Act_Update.this, Act_SubDomain.class));
                } else {
                    if (appSettings.getIntSetting("NAVIGATION_BUTTON", -1) == 1) {
                        startActivity(new Intent(Act_Update.this, Act_NavigationButton.class));
                    } else {
                        if (appSettings.getIntSetting("DEFAULT_PRODUCT_CELL", 1) == 2) {
                            startActivity(new Intent(Act_Update.this, Act_Main2.class));
                        } else {
                            startActivity(new Intent(Act_Update.this, Act_Main.class));
                        }
                    }
                }
                // Finishes this screen after the launch, so pressing back on the new screen does
                // not return here.
                onBackPressed();
            }
        });

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the update URL to whichever installed app handles a view intent for it,
                // typically a browser or store.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(updateUrl));
                startActivity(intent);
            }
        });
    }

    private void initViews() {
        textFont = AppPreferences.getAppTypeface(getBaseContext());
        iconFont = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");

        actionBar = (RelativeLayout) findViewById(R.id.bar);
        // The action bar background and both buttons share the same color key, so they always
        // match.
        actionBar.setBackgroundColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_BG", "f5363e")));


        backLayout = (LinearLayout) findViewById(R.id.bar_rl_back);
        shareLayout = (LinearLayout) findViewById(R.id.bar_rl_share);
        backText = (TextView) findViewById(R.id.bar_txt_back);
        backIcon = (TextView) findViewById(R.id.bar_img_back);
        backIcon.setTypeface(iconFont);
        shareText = (TextView) findViewById(R.id.bar_txt_share);
        shareIcon = (TextView) findViewById(R.id.bar_img_share);
        shareIcon.setTypeface(iconFont);
        backText.setTypeface(textFont);
        shareText.setTypeface(textFont);

        updateButton = (Button) findViewById(R.id.upate);
        updateButton.setTypeface(textFont);
        runButton = (Button) findViewById(R.id.run);
        runButton.setTypeface(textFont);

        // A mandatory update hides the option to keep using the app
        if (Boolean.TRUE.equals(updateRequired))
            runButton.setVisibility(View.GONE);


        backText.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        backIcon.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        shareText.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        shareIcon.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));

        updateButton.setBackgroundColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_BG", "f5363e")));
        updateButton.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        runButton.setBackgroundColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_BG", "f5363e")));
        runButton.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        webView = (AdvancedWebView) findViewById(R.id.Webview);

        // JavaScript and DOM storage are enabled so the HTML built from the update description can
        // run scripts and use storage.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setDefaultTextEncodingName("utf-8");
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        webSettings.setUseWideViewPort(true);

        // Registers this activity for the page, error and download callbacks implemented at the
        // end of the class.
        webView.setListener(this, this);

        webView.setWebChromeClient(new WebChromeClient());
        // Passes the font file name, the description text and the size string "16" to
        // HtmlUtils.buildPage, and loads the HTML it returns.
        String descPart1 = HtmlUtils.buildPage(
                AppPreferences.getFontFileName(appContext),
                updateDescription,
                "16"
        );

        // Empty base and history URLs mean the HTML has no origin to resolve relative links
        // against.
        webView.loadDataWithBaseURL("",descPart1, "text/html", "utf-8", "");
    }

    private void getIntentData() {
        try {
            // optBoolean yields false and optString yields an empty string when their keys are
            // absent. getString throws instead, so a missing URL key is only logged, leaves
            // updateUrl null, and keeps the two values already read.
            updateRequired = appSettings.getUpdate().optBoolean("android_update_req");
            updateDescription = appSettings.getUpdate().optString("description_update");
            updateUrl = appSettings.getUpdate().getString("android_update_url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.getSettings().setBuiltInZoomControls(true);
            webView.destroy();
        }
        // Reports result code 1 with the starting intent to any caller that launched this screen
        // for a result.
        setResult(1, this.getIntent());
        this.finish();
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the resume to the web view so it restarts work it paused in onPause.
        webView.onResume();

    }

    @SuppressLint("NewApi")
    @Override
    protected void onPause() {
        // Pauses the web view before the activity itself pauses.
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Forwards results so the web view receives the outcome of activities it started on behalf
        // of the page.
        webView.onActivityResult(requestCode, resultCode, intent);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    /**
     * These listener callbacks are required by AdvancedWebView.Listener but do nothing, so page
     * starts, finishes, load errors and external links get no handling here.
     */
    @Override
    public void onPageStarted(String url, Bitmap favicon) {

    }

    @Override
    public void onPageFinished(String Url) {

    }

    @Override
    public void onPageError(int ErrorCode, String Description, String FailingUrl) {

    }

    @Override
    public void onExternalPageRequest(String Url) {

    }

    @Override
    public void onDownloadRequested(String url, String UserAgent, String ContentDisposition, long ContentLength, String Mimetype, String Referer) {
        // A download requested from the page opens its URL in an external app, then this screen is
        // closed.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
        onBackPressed();
    }
}
