/*
 * Displays a given list of MenuItem2 entries in a vertical RecyclerView inside a title-less
 * dialog. It reuses the download dialog layout with a different title string. Rendering is left to
 * ExistProductAdapter, and the dialog adds no click handling.
 */
package com.mivanix.custom;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Window;
import android.widget.TextView;

import com.mivanix.aftab8.R;
import com.mivanix.adapter.ExistProductAdapter;
import com.valreria.setting.api.SpacingItemDecoration;
import com.valreria.setting.coustom.LocaleHelper;
import com.valreria.setting.model.MenuItem2;
import com.valreria.setting.pref.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class ListDialog extends Dialog {
    public Activity activity;
    RecyclerView list;
    TextView titleView;
    List<MenuItem2> items = new ArrayList<>();
    Typeface typeface;
    LocaleHelper helper;
    /**
     * Keeps the caller's list reference in place of the empty default, so changes the caller makes
     * before onCreate are shown. createLocalizedContext runs here, before onCreate later reads the
     * text direction from the same helper.
     */
    public ListDialog(Activity activity, List<MenuItem2> items) {
        super(activity);
        typeface=AppPreferences.getAppTypeface(activity);
        this.items=items;
        helper=new LocaleHelper(activity);
        helper.createLocalizedContext();
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_downloadfile);
        titleView = (TextView) findViewById(R.id.dlg_downloadfile_txttitle);
        titleView.setText(activity.getResources().getString(R.string.basket_title_dlg_exist_p));
        titleView.setTextDirection(helper.getTextDirection());
        list = (RecyclerView) findViewById(R.id.dlg_downloadfile_reclist);
        // Adds 2 units of spacing between rows through SpacingItemDecoration.
        list.addItemDecoration(new SpacingItemDecoration(2));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        list.setLayoutManager(linearLayoutManager);
        ExistProductAdapter ctAdapter = new ExistProductAdapter(activity, R.layout.cell_adp_exist_p, items);

        list.setAdapter(ctAdapter);
        titleView.setTypeface(typeface);

        // Tapping outside does not close the dialog; back or an explicit cancel still can.
        setCanceledOnTouchOutside(false);
    }
}
