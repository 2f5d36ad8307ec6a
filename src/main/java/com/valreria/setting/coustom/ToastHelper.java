/*
 * Shows Android toasts through makeToast(...).show2(). The constants match Toast.LENGTH_SHORT (0)
 * and Toast.LENGTH_LONG (1).
 */
package com.valreria.setting.coustom;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {
    public static int LENGTH_SHORT = 0;
    public static int LENGTH_LONG = 1;

    public static ToastHelper.ToastMessage makeToast(Context context, String message, int duration) {
        return new ToastHelper.ToastMessage(context, message, duration);
    }

    public static class ToastMessage {

        /**
         * These fields are static, so show2 shows whatever the most recently constructed
         * ToastMessage stored. This is why makeToast and show2 are called together in one chain.
         */
        static Context context;
        static String message;
        static int duration;

        public ToastMessage(Context context, String s, int duration) {
            ToastMessage.context = context;
            ToastMessage.message = s;
            ToastMessage.duration = duration;
        }

        public static void show2(){
            Toast.makeText(context, message, duration).show();


        }
    }
}
