/*
 * Binds one MainPage item to a view's click, so the callback receives both the clicked view and
 * the item captured at construction.
 */
package com.mivanix.listener;

import android.content.Context;
import android.view.View;

import com.valreria.setting.model.MainPage;

public class ViewClickListener implements View.OnClickListener {
    private OnViewClickListener callback;
    MainPage item;
    public ViewClickListener(Context context, final OnViewClickListener viewClickListener,  MainPage pitem) {
        callback = viewClickListener;
        item = pitem;
    }

    @Override
    public void onClick(View widgit) {
        // callback must be non-null; it is called without a check.
        callback.onViewClick(widgit,item);
    }

    public interface OnViewClickListener {
        void onViewClick(View widgit,  MainPage pitem);
    }

}
