/*
 * Splash screen that prepares stored settings and then routes the user to the right first screen.
 * onCreate saves the decoded base URL and module JSON, shows a splash image and spinner, starts a
 * device-registration post on a worker thread, and calls fetchAppSettings. That method takes one
 * of two paths, chosen by the module's multi-subdomain flag. Each path saves the settings JSON
 * into AppPreferences, waits a configured delay, then runs an update check. The result leads to
 * the update screen, the subdomain picker, the login screen or a main screen. The jsonSetting
 * field must be set before checkAppUpdate or openMainActivity reads it.
 */
package com.mivanix.WCommerce;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.mivanix.Api.BaseApplication;
import com.mivanix.Api.ExtractPlaceHolders;
import com.mivanix.Api.SyncManager;
import com.mivanix.SubDomain.Act_SubDomain;
import com.mivanix.WCommerce_T2.Act_Main2;
import com.mivanix.aftab8.R;
import com.valreria.setting.api.RequestBuilder;
import com.valreria.setting.api.UrlFetchTask;
import com.valreria.setting.api.PostFormTask;
import com.valreria.setting.config.AppSettings;
import com.valreria.setting.config.FeatureFlags;
import com.valreria.setting.coustom.LocaleHelper;
import com.valreria.setting.coustom.ToastHelper;
import com.valreria.setting.model.Customer;
import com.valreria.setting.model.Product;
import com.valreria.setting.model.MainPage;
import com.valreria.setting.model.SettingEntry;
import com.valreria.setting.pref.AppPreferences;
import com.valreria.setting.dialog.AsyncProgressDialog;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;

public class Act_Splash extends AppCompatActivity {
    ProgressView pv_load;
    AppSettings jsonSetting;
    LocaleHelper setupHelper;
    Context appContext;
    AppPreferences settings;
    Typeface tf_Def, tf_Bold;
    ImageView backgroundImage;
    /**
     * Request code that onRequestPermissionsResult matches to pick out the storage-permission
     * answer.
     */
    private final int storage_request = 124;
    /**
     * Log tag used by onRequestPermissionsResult.
     */
    public String out = "Act_splash";

    @Override
    @SuppressLint("WrongConstant")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        this.setupHelper = new LocaleHelper(getBaseContext());
        this.appContext = setupHelper.createLocalizedContext();
        this.settings = new AppPreferences(this.getBaseContext());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The stored colour is a hex string without the leading '#', so the default "f53600"
            // becomes "#f53600" for Color.parseColor.
            String w_color = settings.getString3("COLOR_GENERAL_STATUSBAR_BG", "f53600");

            window.setStatusBarColor(Color.parseColor("#" + w_color));
        }
        // Registration runs whatever the launch flags are, even when the activity finishes at once
        // below.
        refreshToken();

        // A launch with exactly this flag combination skips the splash and closes at once, leaving
        // the existing task in front.
        if (this.getIntent().getFlags() != 268566528) { // 268566528 = NEW_TASK | REORDER_TO_FRONT
            this.setContentView(R.layout.act_splash);

            ////////////(base_url)/////////////
            new ExtractPlaceHolders(this.getBaseContext());
            // The ExtractPlaceHolders instance is thrown away, so it is built only for what its
            // constructor does; that call comes before the static placeholder string is read.
            String baseUrlEnc = BaseApplication.placeholderString;
            // The placeholder goes through RequestBuilder.xorTransform, and the output is what
            // later code reads back as base_url.
            String baseUrlDec = RequestBuilder.xorTransform(baseUrlEnc);
            settings.putString2("base_url",baseUrlDec);

            ////////////(module_string)/////////////
            settings.putString2("json_module",BaseApplication.moduleJsonString);

            tf_Def = AppPreferences.getAppTypeface(getBaseContext());
            tf_Bold = Typeface.createFromAsset(getAssets(), "font/fedservicebold.ttf");

            // initialise background
            backgroundImage = (ImageView) findViewById(R.id.act_splash_imgbg);

            try {
                // The splash picture URL comes from preferences, is signed by MainPage.secureUrl
                // and then encoded before Glide loads it.
                String signedUrl = MainPage.secureUrl(this, settings.getString3("URL_SPLASH_PIC", ""));
                Glide.with(this).load(Product.encodeUrl(signedUrl)).into(backgroundImage);
            } catch (Exception ex) {
                // If building or loading the URL throws, a fixed 256x256 launcher icon replaces
                // the background.
                backgroundImage.getLayoutParams().width = 256;
                backgroundImage.getLayoutParams().height = 256;
                backgroundImage.setImageResource(co.ronash.pushe.R.drawable.ic_launcher);
            }

            pv_load = (ProgressView) findViewById(R.id.act_splash_pview);
            pv_load.start();

            fetchAppSettings();
        } else {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(out, "onRequestPermissionsResult");

        switch (requestCode) {
            case storage_request:
                // Both storage permissions start as granted, so a permission absent from the
                // result arrays does not block the settings fetch.
                Map<String, Integer> perms = new HashMap<>();

                perms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(android.Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                // Entries in the result arrays overwrite those defaults by index, so permissions
                // and grantResults must be the same length.
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);

                if (perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && perms.get(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                    fetchAppSettings();
                } else {

                    // Below Android M a denial does nothing: the activity neither fetches settings
                    // nor finishes.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        ToastHelper.makeToast(getApplicationContext(), "My App cannot run without Storage Permissions.\nRelaunch My App or allow permissions in Applications Settings", ToastHelper.LENGTH_LONG).show2();
                        finish();

                    }

                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * The module JSON's multi-subdomain flag picks the path. When set, the settings URL is fetched
     * directly and the user goes to the subdomain picker. Otherwise SyncManager syncs, and the
     * user goes to login or a main screen. On failure, both paths open Act_tryagain.
     */
    private void fetchAppSettings () {
        FeatureFlags flags = new FeatureFlags(BaseApplication.moduleJsonString);
        if (flags.getMultiSubdomain()) {
            UrlFetchTask fetchTask = new UrlFetchTask(this,RequestBuilder.getBaseSettingUrl(this));
            fetchTask.callback = new UrlFetchTask.UrlFetchCallback() {
                @SuppressLint("WrongConstant")
                @Override
                public void onSuccess(String result, int id) {
                    pv_load.stop();
                    // The flag check is repeated here so a splash relaunched with the skip flags
                    // does not navigate.
                    if (getIntent() != null && getIntent().getFlags() != 268566528) {
                        // The raw response is stored first and then read back from preferences, so
                        // the parsed entries and AppSettings both come from the saved copy.
                        settings.putString2("pref_jsonsetting", result);
                        List<SettingEntry> entries = SettingEntry.parseList(settings.getString3("pref_jsonsetting", ""));
                        for (SettingEntry entry : entries) {
                            // Each setting is also stored under its own key, which is how later
                            // reads such as NUM_SPLASH_DELAY find it.
                            settings.putString2(entry.getKey(), entry.getValue());
                        }
                        try {
                            // The delay is in seconds: "3" gives 3000 ms. A value that is not a
                            // number throws NumberFormatException, which this catch does not
                            // handle.
                            Thread.sleep(Integer.parseInt(settings.getString3("NUM_SPLASH_DELAY", "0").trim()) * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        jsonSetting = new AppSettings(settings.getString3("pref_jsonsetting", ""));

                        Boolean doUpdate = checkAppUpdate(jsonSetting);

                        if (doUpdate) {
                            // checkAppUpdate has already started Act_Update, so backing out here
                            // only leaves the splash behind it.
                            onBackPressed();
                        } else {
                            Intent intent = new Intent(Act_Splash.this, Act_SubDomain.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                }

                @Override
                public void onError(Exception error, int id) {
                    if (error != null) {
                        error.printStackTrace();
                    }
                    pv_load.stop();

                    Intent intent = new Intent(Act_Splash.this, Act_tryagain.class);
                    // NEW_TASK with CLEAR_TASK empties the current task, so the splash is removed
                    // under the retry screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            };
            fetchTask.start();
        } else {
            SyncManager syncManager = new SyncManager(this);
            syncManager.setCallback(new SyncManager.SyncCallback() {
                @Override
                public void onComplete(int id) {
                    pv_load.stop();
                    // Reads whatever pref_jsonsetting holds after the sync and copies each entry
                    // into its own preference key, as the other path does.
                    List<SettingEntry> entries = SettingEntry.parseList(settings.getString3("pref_jsonsetting", ""));
                    for (SettingEntry entry : entries) {
                        settings.putString2(entry.getKey(), entry.getValue());
                    }
                    jsonSetting = new AppSettings(settings.getString3("pref_jsonsetting", ""));
                    // The delay and the choice of screen run on a new thread, so the sleep does
                    // not run in the sync callback itself.
                    Thread myThread = new Thread(new Runnable() {
                        @SuppressLint("WrongConstant")
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(Integer.parseInt(settings.getString3("NUM_SPLASH_DELAY", "0").trim()) * 1000);
                                // The relaunch check comes after the sleep, so the decision is
                                // made only once the delay has passed.
                                if (getIntent() != null && getIntent().getFlags() != 268566528) {

                                    Boolean doUpdate = checkAppUpdate(jsonSetting);

                                    if (doUpdate) {
                                        finish();
                                    } else {
                                        // Login is required only when ENTER_WITH_LOGIN is true and
                                        // no login is stored; the answer returns through
                                        // onActivityResult with request code 5.
                                        if (jsonSetting.getBooleanSetting("ENTER_WITH_LOGIN", false) && !settings.getBoolean2("pref_islogin2", false)) {
                                            Intent intent = new Intent(Act_Splash.this, Act_LoginCustomer.class);
                                            startActivityForResult(intent, 5);
                                        } else {
                                            openMainActivity();
                                        }
                                    }
                                }
                            } catch (InterruptedException e) {
                            }
                        }
                    });
                    myThread.start();
                }

                @Override
                public void onError(Exception error) {
                    pv_load.stop();

                    Intent intent = new Intent(Act_Splash.this, Act_tryagain.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            });
            syncManager.sync();
        }
    }

    /**
     * NAVIGATION_BUTTON equal to 1 wins over the product-cell setting. Otherwise
     * DEFAULT_PRODUCT_CELL equal to 2 picks Act_Main2, and anything else, including a missing key,
     * picks Act_Main. The splash always finishes afterwards.
     */
    private void openMainActivity() {
        if (jsonSetting.getIntSetting("NAVIGATION_BUTTON", -1) == 1) {
            Intent intent = new Intent(Act_Splash.this, Act_NavigationButton.class);
            startActivity(intent);
        } else {
            if (jsonSetting.getIntSetting("DEFAULT_PRODUCT_CELL", 1) == 2) {
                Intent intent = new Intent(Act_Splash.this, Act_Main2.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(Act_Splash.this, Act_Main.class);
                startActivity(intent);
            }
        }
        finish();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 5 is the login screen started above; if no login was stored when it returns, the
        // splash backs out instead of opening a main screen.
        if (requestCode == 5) {
            if (!settings.getBoolean2("pref_islogin2", false))
                onBackPressed();
            else
                openMainActivity();
        }
    }

    /**
     * Written on the worker thread in refreshToken and read in the UI-thread runnable posted only
     * after it is assigned.
     */
    String gcmToken = "";
    /**
     * Returns the manifest meta-data value for key. It returns null when the application has no
     * meta-data bundle, when the key is absent, or when the package lookup fails.
     */
    private Object getMetaData(String key){
        ApplicationInfo ai = null;
        try {
            ai = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            Bundle aBundle = ai.metaData;
            if(aBundle!=null)
                return aBundle.get(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Compares the installed versionCode with android_ver_code from the settings' update object.
     * Any failure to read or parse the store code leaves it at 0, so no update is asked for.
     * Example: installed 12 and store "15" starts Act_Update and returns true, while 15 against 15
     * returns false. The caller decides how the splash leaves after a true result.
     */
    public Boolean checkAppUpdate(AppSettings jsonSetting) {
        PackageInfo pInfo = null;
        String versionCode = "0";
        try {
            pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            // If the package lookup fails the installed code stays "0", so any positive store code
            // counts as newer.
            versionCode = Integer.toString(pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int storeVC = 0;
        try {
            storeVC = Integer.parseInt(jsonSetting.getUpdate().getString("android_ver_code"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Boolean doUpdate = false;
        if (storeVC > Integer.parseInt(versionCode)) {
            doUpdate = true;
            Intent intent = new Intent(this, Act_Update.class);
            startActivity(intent);
        }
        return doUpdate;
    }
    /**
     * Runs the blocking InstanceID token request on a worker thread, then posts back to the UI
     * thread to build and send the registration form. Any exception from the token request is only
     * logged, and then nothing is posted.
     */
    private void refreshToken(){
        Thread myThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InstanceID instanceID = InstanceID.getInstance(Act_Splash.this);
                    String projectNum = "YOUR_GCM_SENDER_ID";
                    gcmToken = instanceID.getToken(projectNum, GoogleCloudMessaging.INSTANCE_ID_SCOPE);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // The app id is read from manifest meta-data named after the package
                            // plus ".app_id"; the cast fails if that value is not a String.
                            String osn_id = (String) getMetaData(getPackageName() + ".app_id");
                            String osn_num = gcmToken;

                            String lang = Locale.getDefault().getLanguage();
                            String ver = "";
                            try {
                                ver = Act_Splash.this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            String device = android.os.Build.MODEL;
                            String osver = android.os.Build.VERSION.RELEASE;
                            String state = "1";

                            String isLogin = "0";
                            String customerId = "";
                            String userLogin = "";

                            // Customer id and user login are filled only when a login flag is
                            // stored; otherwise isLogin stays "0" with empty strings.
                            if (settings.getBoolean2("pref_islogin2", false)) {
                                Customer info = Customer.fromJson(settings.getString3("pref_infologin2", ""));
                                isLogin = "1";
                                customerId = String.valueOf(info.getId());
                                userLogin = settings.getString3("pref_userlogin", "");
                            }

                            ArrayList<NameValuePair> params = RequestBuilder.buildAppInfoParams(osn_id, osn_num, state, lang, ver, device, osver, isLogin, customerId, userLogin);

                            PostFormTask postTask = new PostFormTask(
                                    getApplication(),
                                    RequestBuilder.getOneSignalRegisterUrl(),
                                    params,
                                    false
                            );
                            // Every callback is empty, so the post's outcome, success or error,
                            // changes nothing here.
                            postTask.callback = new PostFormTask.PostCallback() {
                                @Override
                                public void onSuccess(String result, int id, AsyncProgressDialog pDilalog) {

                                }

                                @Override
                                public void onError(Exception error, int id, AsyncProgressDialog pDialog) {

                                }

                                @Override
                                public void onSuccess(String result, int id) {

                                }

                                @Override
                                public void onError(Exception error, int id) {

                                }
                            };
                            postTask.start();


                        }
                    });
                } catch (Exception e) {
                    Log.d("ImageViewTouchBase", "Failed to complete token refresh", e);
                    e.printStackTrace();
                }
            }
        });
        myThread.start();

    }

}
