/*
 * Offers a retry after startup failed. onCreate styles the status bar, message and button from the
 * stored colours and locale. The button then starts Act_Splash afresh and finishes this screen, so
 * the splash repeats its loading from the beginning.
 */
package com.mivanix.WCommerce;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.mivanix.aftab8.R;
import com.valreria.setting.coustom.LocaleHelper;
import com.valreria.setting.pref.AppPreferences;

/**
 * Shown when the splash could not load the shop settings; the button starts the splash again.
 */
public class Act_tryagain extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Locals are enough here, since nothing outside onCreate reads the helper, the context or
        // the settings.
        LocaleHelper localeHelper = new LocaleHelper(getBaseContext());
        Context context = localeHelper.createLocalizedContext();
        AppPreferences settings = new AppPreferences(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_STATUSBAR_BG", "f53600")));
        }
        setContentView(R.layout.act_tryagain);
        getWindow().getDecorView().setLayoutDirection(localeHelper.getLayoutDirection());

        TextView messageText = (TextView) findViewById(R.id.tryagain_txt);
        messageText.setTypeface(AppPreferences.getAppTypeface(context));
        Button retryButton = (Button) findViewById(R.id.tryagain_btn);
        retryButton.setTypeface(AppPreferences.getAppTypeface(context));
        // The button takes the action bar's background and text colours so it matches the bars of
        // the other screens.
        retryButton.setBackgroundColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_BG", "f5363e")));
        retryButton.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing after starting the splash drops this screen from the back stack, so
                // back from the splash does not return here.
                startActivity(new Intent(Act_tryagain.this, Act_Splash.class));
                finish();
            }
        });
    }
}
