package com.mivanix.browser;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.customtabs.CustomTabsService;

/**
 * Finds a browser that supports Custom Tabs.
 */
public class CustomTabsPackages {

    /**
     * Returns the package of the first browser that opens web links and serves Custom Tabs, or
     * null when there is none.
     */
    public static String findPackageName(Context context) {
        PackageManager pm = context.getPackageManager();
        // Any web URL serves here; it only lists the apps that open http links, in the order the
        // package manager returns them.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
        for (ResolveInfo info : pm.queryIntentActivities(view, 0)) {
            // A browser counts only if the same package also answers the Custom Tabs connection
            // action.
            Intent service = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
            service.setPackage(info.activityInfo.packageName);
            if (pm.resolveService(service, 0) != null) {
                return info.activityInfo.packageName;
            }
        }
        return null;
    }
}
