/*
 * Reports whether the device is connected through Wi-Fi or mobile data by asking
 * ConnectivityManager about each of the two network types.
 */
package com.valreria.setting.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityChecker {


    public static  Boolean isNetworkAvailable( Context context ){
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo( ConnectivityManager.TYPE_WIFI );
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo( ConnectivityManager.TYPE_MOBILE );
        // Either network alone is enough, and a null NetworkInfo counts as not connected.
        if ( ( wifiInfo != null && wifiInfo.isConnected() ) || ( mobileInfo != null && mobileInfo.isConnected() ) )
            return true;
        return  false;
    }

}
