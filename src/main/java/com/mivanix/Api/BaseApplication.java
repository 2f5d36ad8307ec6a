/*
 * Provides the process-wide start-up for the app and routes opened push notifications to screens.
 * attachBaseContext turns on crash reporting and multidex before anything else runs. onCreate then
 * reads feature flags from the embedded module string, optionally starts Pushe, forces a Persian
 * right-to-left locale, registers OneSignal with NotificationHandler, initialises the theme
 * manager and, on old devices, prepares TLS 1.2. NotificationHandler reads the notification's
 * extra JSON and picks a target activity by comparing its "action" value with the static action
 * codes, using the appContext saved in onCreate.
 */
package com.mivanix.Api;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import co.ronash.pushe.Pushe;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.mivanix.WCommerce.Act_Plist;
import com.mivanix.WCommerce.Act_Pview;
import com.mivanix.WCommerce.Act_Webview;
import com.valreria.setting.coustom.LocaleHelper;
import com.valreria.setting.config.FeatureFlags;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;
import org.json.JSONObject;

/**
 * ACRA sends crash reports to formUri as JSON over HTTP; with sendReportsAtShutdown false, they
 * are not held back until the process exits.
 */
@ReportsCrashes(
        formUri = "https://crash-reports.example/acra/acra.php",
        reportType = HttpSender.Type.JSON,
        sendReportsAtShutdown = false
)
public class BaseApplication extends Application {

    /**
     * ACRA is set up here rather than in onCreate so that crashes during the rest of application
     * start-up are also reported; MultiDex must be installed before classes from secondary dex
     * files are loaded.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The following line triggers the initialization of ACRA
        ACRA.init(this);
        android.support.multidex.MultiDex.install(this);
    }


    /**
     * Notification action codes: the trimmed "action" field of a notification payload is compared
     * with these strings to pick a screen, so a payload action of "4" opens Act_Pview and "6"
     * opens ActViewPost.
     */
    public static String actionWebview = "1";
    public static String actionProductView = "4";
    public static String actionProductList = "3";
    public static String actionFilter = "5";
    public static String actionPost = "6";

    /**
     * Set in onCreate and used by NotificationHandler to build and start intents, so notifications
     * opened before onCreate finishes would find it null.
     */
    Context appContext;

    public static String placeholderString = "|``dg.;;rfa}`w}`}:w{y";
    public static String moduleJsonString = "o6c{{&uddKdf{rKfqs}g`qf6.`faq86c{{&uddKdf{rK{fpqf6.`faq86c{{&uddKp}gKfaxqagqf6.`faq86c{{&uddKwag`{yKwu`6.`faq86c{{&uddKcuxxq`6.`faq86c{{&uddKagqfK}zb}`q6.`faqi";

    @SuppressLint("WrongConstant")
    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;

        // Pushe is started only when the flags parsed from moduleJsonString report it as enabled.
        FeatureFlags featureFlags = new FeatureFlags(moduleJsonString);

        if(featureFlags.getPoshe()) {
            Pushe.initialize(this, true);
        }

        // Fixes the app locale to "fa" with right-to-left layout, no matter what language the
        // device uses.
        LocaleHelper displayHelper = new LocaleHelper(this);
        displayHelper.setLocale("fa");
        displayHelper.setLayoutDirection(LocaleHelper.LAYOUT_DIRECTION_RTL);
        displayHelper.setTextDirection(LocaleHelper.TEXT_DIRECTION_MODE_4);
        displayHelper.createLocalizedContext();

        // Notifications that arrive while the app is in the foreground are still shown in the
        // notification tray, and taps are passed to NotificationHandler.
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .setNotificationOpenedHandler(new NotificationHandler())
                .init();

        com.rey.material.app.ThemeManager.init(this, 2, 0, null);


        // On API 22 and lower, updates the security provider through Google Play services, then
        // builds a TLSv1.2 context with the default key managers, trust managers and random
        // source. Each failure is only printed, so start-up carries on.
        if (Build.VERSION.SDK_INT <= 22) {
            try {
                ProviderInstaller.installIfNeeded(getApplicationContext());
                SSLContext sslContext;
                sslContext = SSLContext.getInstance("TLSv1.2");
                sslContext.init(null, null, null);
                sslContext.createSSLEngine();
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Inner class, so it uses the application's appContext and startActivity. It opens a screen
     * only when the payload carries all five required fields and a known action code.
     */
    class NotificationHandler implements OneSignal.NotificationOpenedHandler {
        // Called when a notification is opened.
        @Override
        public void notificationOpened(OSNotificationOpenResult result) {
            OSNotificationAction.ActionType actionType = result.action.type;
            JSONObject data = result.notification.payload.additionalData;
            if (data != null) {

                try {
                    String objVal = data.getString("value");
                    String objAction = data.getString("action");
                    String objTitle = data.getString("title");
                    // Required fields; a missing one aborts handling
                    data.getString("alert");
                    data.getLong("time");

                    // Each branch checks the trimmed action against one action code. A code that
                    // matches no branch opens nothing, but the button log below still runs.
                    if (objAction.trim().equals(actionProductView)) {
                        Intent intent = new Intent(appContext, Act_Pview.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        // Intents started from the application context, not from an activity, need
                        // FLAG_ACTIVITY_NEW_TASK.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra(Act_Pview.EXTRA_CALL, 3);
                        intent.putExtra(Act_Pview.EXTRA_ID, objVal);
                        startActivity(intent);

                    } else if (objAction.trim().equals(actionWebview)) {
                        Intent intent = new Intent(appContext, Act_Webview.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra(Act_Webview.urlKey, objVal);
                        startActivity(intent);

                    } else if (objAction.trim().equals(actionProductList)) {
                        Intent intent = new Intent(appContext, Act_Plist.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra(Act_Plist.EXTRA_CAT, objVal);
                        startActivity(intent);

                    } else if (objAction.trim().trim().equals(actionFilter)) {

                        Intent intent = new Intent(appContext, com.mivanix.blog.ActFilter.class);
                        // A non-empty value is parsed and turned back into a string, so "007"
                        // becomes "7"; an empty value becomes "0". A non-numeric value throws and
                        // is caught below, so no filter screen opens.
                        if (!objVal.equals(""))
                            intent.putExtra("cat_id", String.valueOf(Integer.parseInt(objVal)));
                        else
                            intent.putExtra("cat_id", "0");
                        intent.putExtra("title", objTitle);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        appContext.startActivity(intent);
                    } else if (objAction.trim().trim().equals(actionPost)) {

                        Intent intent = new Intent(appContext, com.mivanix.blog.ActViewPost.class);
                        // ActViewPost receives the post id as an int, so a non-numeric value
                        // throws here and no screen opens.
                        intent.putExtra("id", Integer.parseInt(objVal));
                        intent.putExtra("parentList", "notification");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        appContext.startActivity(intent);
                    }

                } catch (Exception ex) {
                    // Catching Exception covers both missing JSON fields and NumberFormatException
                    // from the parses above; either way the tap is ignored.
                    ex.printStackTrace();
                }

            }
            // Runs even when the payload is missing or invalid, and logs the id of the action
            // button that was pressed.
            if (actionType == OSNotificationAction.ActionType.ActionTaken)
                Log.i("OneSignalExample", "Button pressed with id: " + result.action.actionID);
        }
    }
}
