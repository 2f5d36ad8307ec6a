/*
 * Lists the subdomains found in the stored settings JSON and lets the user pick one. setupViews
 * styles the bar from color preferences, parses the subdomain array into subDomains and attaches
 * SubDomainAdapter. setupList then adds a touch listener. A tap saves the chosen subdomain under
 * "subdomain_url", clearing the stored login, shipping, cart and coupon preferences when it
 * differs from the previous one, and then starts Act_Splash_Sdomain to sync it.
 */
package com.mivanix.SubDomain;

import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.aftab8.R;
import com.mivanix.listener.RecyclerTouchListener;
import com.valreria.setting.config.AppSettings;
import com.valreria.setting.coustom.LocaleHelper;
import com.valreria.setting.coustom.SpacingDecoration;
import com.valreria.setting.pref.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class Act_SubDomain extends AppCompatActivity {


    RecyclerView recyclerView;
    SubDomainAdapter adapter;
    List<SubDomain> subDomains = new ArrayList<>();
    Typeface typeface;

    AppPreferences prefs;
    LocaleHelper displayHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        displayHelper = new LocaleHelper(getBaseContext());
        displayHelper.createLocalizedContext();

        prefs = new AppPreferences(getBaseContext());

        //Color StatusBar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            String statusBar = prefs.getString3("COLOR_GENERAL_STATUSBAR_BG", "f53600");
            window.setStatusBarColor(Color.parseColor("#" + statusBar));
        }

        setContentView(R.layout.act_sub_domain);

        // Applies the layout direction from LocaleHelper to the whole window, so the list follows
        // the app's chosen direction.
        getWindow().getDecorView().setLayoutDirection(displayHelper.getLayoutDirection());

        setupViews();
        setupList();
    }

    private void setupList() {
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(
                getBaseContext(), new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The check must run before "subdomain_url" is overwritten below, or the two
                // values would always match and session data would never be cleared. Choosing the
                // same subdomain again keeps the login.
                if (!prefs.getString3("subdomain_url", "").equals(subDomains.get(position).getSubdomain())) {
                    prefs.putBoolean2("pref_islogin2", false);
                    prefs.putString2("pref_infologin2", "");
                    prefs.putString2("pref_shipingmeta", "");
                    prefs.putString2("pref_userlogin", "");
                    prefs.putString2("pref_passlogin", "");
                    // The cart is reset to an empty JSON array rather than an empty string.
                    prefs.putString2("pref_jsonbuy", "[]");
                    prefs.putString2("pref_jsoncoupon", "");
                }

                // Act_Splash_Sdomain is started without finishing this list, so the list stays on
                // the back stack under it.
                prefs.putString2("subdomain_url", subDomains.get(position).getSubdomain());
                Intent intent = new Intent(Act_SubDomain.this, Act_Splash_Sdomain.class);
                startActivity(intent);

            }
        }));
    }

    private void setupViews() {
        typeface = AppPreferences.getAppTypeface(getBaseContext());

        TextView textView = (TextView) findViewById(R.id.bar_txt);
        textView.setTypeface(typeface);
        textView.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_act_sdomain);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SpacingDecoration(2, 2, 2, 2));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);



        // Reads the settings JSON saved by earlier syncs. The subdomain array is converted back to
        // a string because SubDomain.parseList takes a string, and invalid entries are dropped
        // there.
        String jsonSettings = prefs.getString3("pref_jsonsetting", "");
        AppSettings settings = new AppSettings(jsonSettings);
        subDomains = SubDomain.parseList(settings.getSubdomains().toString());
        // The adapter and the click listener share this list, so a click position matches the row
        // shown.
        adapter = new SubDomainAdapter(this, subDomains);
        recyclerView.setAdapter(adapter);


        //update color
        RelativeLayout bar = (RelativeLayout) findViewById(R.id.bar);
        // Background color uses the same hex-without-'#' format as the status bar, with "f5363e"
        // as the default.
        bar.setBackgroundColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_BG", "f5363e")));
    }
}
