/*
 * Displays a web page inside the app in the shop's colours. onCreate builds a localised context,
 * paints the status bar and title bar from stored colour settings, sets up the WebView, and then
 * loads the URL. While a page loads, the chrome client keeps the progress bar and the bar title in
 * step with it. The system back key first steps back through pages inside the WebView. The bar's
 * back control always closes the screen.
 */
package com.mivanix.WCommerce;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.aftab8.R;
import com.valreria.setting.coustom.LocaleHelper;
import com.valreria.setting.font.FontHelper;
import com.valreria.setting.pref.AppPreferences;

/**
 * Shows the page named by the urlKey extra, or by the intent's data, inside the app; back walks
 * the page history before it closes the screen.
 */
public class Act_Webview extends AppCompatActivity {
    /**
     * Name of the string extra read in onCreate; the intent's data is consulted only when this
     * extra is absent.
     */
    public static String urlKey = "ext_url";
    AppPreferences settings;
    LocaleHelper localeHelper;
    /**
     * Context built by LocaleHelper rather than the activity itself; preferences and typefaces are
     * read through it.
     */
    Context context;
    WebView webView;
    ProgressBar progressBar;
    TextView titleText, backText, backIcon;
    LinearLayout backLayout;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotating the device does not recreate the activity and reload the
        // page.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        localeHelper = new LocaleHelper(getBaseContext());
        context = localeHelper.createLocalizedContext();
        settings = new AppPreferences(context);
        // setStatusBarColor exists only from API 21 and needs the system bar flag to take effect.
        // The stored value is hex digits without '#', so the default f53600 becomes #f53600; a
        // value parseColor cannot read makes it throw.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_STATUSBAR_BG", "f53600")));
        }
        setContentView(R.layout.act_webview);
        // Set on the decor view so the whole layout follows the locale's layout direction.
        getWindow().getDecorView().setLayoutDirection(localeHelper.getLayoutDirection());

        backLayout = (LinearLayout) findViewById(R.id.bar_rl_back);
        backText = (TextView) findViewById(R.id.bar_txt_back);
        backText.setTypeface(AppPreferences.getAppTypeface(context));
        backIcon = (TextView) findViewById(R.id.bar_img_back);
        backIcon.setTypeface(FontHelper.getIconTypeface(context));
        titleText = (TextView) findViewById(R.id.bar_txt_title);
        titleText.setTypeface(AppPreferences.getAppTypeface(context));
        ((RelativeLayout) findViewById(R.id.bar)).setBackgroundColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_BG", "f5363e")));
        int barText = Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff"));
        backText.setTextColor(barText);
        backIcon.setTextColor(barText);
        titleText.setTextColor(barText);
        // Finishes outright, unlike the system back key, which onBackPressed first sends back
        // through the page history.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.webview_progress);
        webView = (WebView) findViewById(R.id.Webview);
        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage let script-driven pages run; overview mode and the wide
        // viewport scale pages laid out for a wide screen down to the screen width.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress runs from 0 to 100, so the bar stays visible until the page reports
                // 100.
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The page's own title replaces the bar title each time one is received.
                titleText.setText(title);
            }
        });

        // The extra wins over the data. For example, an intent with no extra but data of a web
        // address loads that address.
        String url = getIntent().getStringExtra(urlKey);
        if (url == null && getIntent().getData() != null)
            url = getIntent().getData().toString();
        // With neither an extra nor data there is nothing to show, and the return keeps loadUrl
        // from being called with null.
        if (url == null) {
            finish();
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // While the WebView has history, back moves one page back instead of leaving the screen.
        if (webView != null && webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy so its resources are released while the
        // activity still exists.
        if (webView != null)
            webView.destroy();
        super.onDestroy();
    }
}
