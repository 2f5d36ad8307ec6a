/*
 * Splash screen for a selected subdomain. It runs a SyncManager sync, then reads the settings JSON
 * saved under "pref_jsonsetting", copies each entry into preferences as a key/value pair, and
 * decides where to go next. If settings require login and the user is not logged in, it opens
 * Act_LoginCustomer for result 5. onActivityResult then either leaves or continues to the main
 * screen. openMainScreen chooses one of three main activities from the settings and finishes the
 * splash.
 */
package com.mivanix.SubDomain;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mivanix.Api.SyncManager;
import com.mivanix.WCommerce.Act_LoginCustomer;
import com.mivanix.WCommerce.Act_Main;
import com.mivanix.WCommerce.Act_NavigationButton;
import com.mivanix.WCommerce_T2.Act_Main2;
import com.mivanix.aftab8.R;
import com.valreria.setting.config.AppSettings;
import com.valreria.setting.coustom.LocaleHelper;
import com.valreria.setting.model.SettingEntry;
import com.valreria.setting.pref.AppPreferences;
import com.rey.material.widget.ProgressView;

import java.util.List;

public class Act_Splash_Sdomain extends AppCompatActivity {

    Typeface typeface;
    private Snackbar snackbar;
    ProgressView progressView;
    AppSettings settings;
    AppPreferences prefs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        LocaleHelper displayHelper = new LocaleHelper(getBaseContext());
        displayHelper.createLocalizedContext();

        prefs = new AppPreferences(getBaseContext());

        //Color StatusBar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The preference holds a hex color with no leading '#', such as "f53600", which is the
            // default; the '#' is added before parsing.
            String statusBar = prefs.getString3("COLOR_GENERAL_STATUSBAR_BG", "f53600");
            window.setStatusBarColor(Color.parseColor("#" + statusBar));
        }

        typeface = AppPreferences.getAppTypeface(getBaseContext());

        setContentView(R.layout.act_splash_sdomain);

        progressView = (ProgressView) findViewById(R.id.pview);
        progressView.start();

        fetchSettings();

    }

    /**
     * The callback fields settings and prefs must be set before sync runs, because onComplete
     * reads both. On error, an indefinite Snackbar stays up and the flow stops, with nothing
     * retried.
     */
    private void fetchSettings() {

        SyncManager syncManager = new SyncManager(this);
        syncManager.setCallback(new SyncManager.SyncCallback() {
            @Override
            public void onComplete(int state) {
                progressView.stop();

                // The same stored JSON is parsed twice: once as AppSettings for the navigation
                // decisions, and once as a list of entries that are written back into preferences
                // one key at a time.
                settings = new AppSettings(prefs.getString3("pref_jsonsetting", ""));
                List<SettingEntry> settingItems =
                        SettingEntry.parseList(prefs.getString3("pref_jsonsetting", ""));
                for (SettingEntry item : settingItems) {
                    prefs.putString2(item.getKey(), item.getValue());
                }

                new Thread(new Runnable() {
                    @SuppressLint("WrongConstant")
                    @Override
                    public void run() {
                        // Goes straight to the main screen when there is no intent, when
                        // ENTER_WITH_LOGIN is false or missing, or when the user is already logged
                        // in. Only a login-required setting combined with a logged-out user shows
                        // the login screen.
                        if(getIntent() == null
                           || !settings.getBooleanSetting("ENTER_WITH_LOGIN", false)
                           || prefs.getBoolean2("pref_islogin2", false)) {
                            openMainScreen();
                        }else {
                            Intent intent = new Intent(Act_Splash_Sdomain.this, Act_LoginCustomer.class);
                            // Request code 5 is the one onActivityResult checks.
                            startActivityForResult(intent, 5);
                        }
                    }
                }).start();
            }

            @Override
            public void onError(Exception ex) {
                snackbar = Snackbar.make(findViewById(R.id.main_drawer_layout), getResources().getString(R.string.ErrorConnection), Snackbar.LENGTH_INDEFINITE);
                progressView.stop();
                TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                textView.setTypeface(typeface);
                snackbar.show();
            }
        });
        syncManager.sync();
    }

    /**
     * NAVIGATION_BUTTON takes priority. With NAVIGATION_BUTTON=1 and DEFAULT_PRODUCT_CELL=2 it
     * opens Act_NavigationButton, with NAVIGATION_BUTTON=0 and DEFAULT_PRODUCT_CELL=2 it opens
     * Act_Main2, and when both keys are missing the defaults -1 and 1 lead to Act_Main.
     */
    private void openMainScreen() {
        if (settings.getIntSetting("NAVIGATION_BUTTON", -1) == 1) {
            Intent intent = new Intent(this, Act_NavigationButton.class);
            startActivity(intent);
        } else if (settings.getIntSetting("DEFAULT_PRODUCT_CELL", 1) == 2) {
            Intent intent = new Intent(this, Act_Main2.class);
            startActivity(intent);
        }else{
            Intent intent = new Intent(this, Act_Main.class);
            startActivity(intent);
        }

        // Finishing keeps the splash out of the back stack, so pressing back from the main screen
        // does not come back here.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The login flag is read again after the login screen returns rather than trusting
        // resultCode. A user who is still logged out is sent back as if pressing back, and a
        // logged-in user continues to the main screen.
        if(requestCode == 5){
            if (!prefs.getBoolean2("pref_islogin2", false)) {
                onBackPressed();
            } else {
                openMainScreen();
            }
        }
    }
}
