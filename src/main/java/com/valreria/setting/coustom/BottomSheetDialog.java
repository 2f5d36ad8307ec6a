package com.valreria.setting.coustom;

import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

/**
 * The library's bottom sheet with the app's status bar colour, since the sheet's window covers
 * the status bar.
 */
public class BottomSheetDialog extends com.rey.material.app.BottomSheetDialog {

    public BottomSheetDialog(Context context, int style, int statusBarColor) {
        super(context, style);
        // setStatusBarColor exists only from API 21. Below that, the bar keeps the theme's colour.
        if (Build.VERSION.SDK_INT >= 21) {
            // Without this flag, the window does not draw the status bar background, and the
            // colour is ignored.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(statusBarColor);
        }
    }
}
