package com.mivanix.browser;

import android.app.Activity;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;

/**
 * Helper class for launching Custom Tabs.
 */
public class CustomTabHelper {

    /**
     * Opens the URL on a Custom Tab if possible. Otherwise hands it to the fallback, if one is given.
     *
     * @param activity        The host activity.
     * @param customTabsIntent a CustomTabsIntent to be used if Custom Tabs is available.
     * @param uri              the Uri to be opened.
     * @param fallback         a FallbackCallback to be used if Custom Tabs is not available.
     */
    public static void openInCustomTab(Activity activity, CustomTabsIntent customTabsIntent, Uri uri,
                                       FallbackCallback fallback) {
        // A null package name means no browser supporting Custom Tabs was found.
        final String packageName = CustomTabsPackages.findPackageName(activity);
        if (packageName == null) {
            // With no fallback given, the call does nothing and the URL is not opened.
            if (fallback != null)
                fallback.onFallback(activity, uri);
        } else {
            // Pinning the package makes the intent open in the browser that was found, rather than
            // showing a chooser.
            customTabsIntent.intent.setPackage(packageName);
            customTabsIntent.launchUrl(activity, uri);
        }
    }

    public interface FallbackCallback {
        void onFallback(Activity activity, Uri uri);
    }
}
