/*
 * Shows downloadable files, parsed from a JSON array, as a vertical list in a title-less dialog,
 * and opens a tapped entry's URL with an ACTION_VIEW intent. The JSON is kept from the constructor
 * and parsed only in onCreate. The same parsed list feeds both the adapter and the click handler,
 * so a tapped position indexes the row that was displayed.
 */
package com.mivanix.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mivanix.aftab8.R;
import com.mivanix.adapter.CategoryAdapter2;
import com.mivanix.listener.RecyclerTouchListener;
import com.valreria.setting.coustom.SpacingDecoration;
import com.valreria.setting.model.DownloadableItem;
import com.valreria.setting.pref.AppPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class OrderPayDialog extends Dialog  {
    public Activity activity;
    RecyclerView list;
    TextView titleView;
    /**
     * Replaced by the parsed list in onCreate, and empty until then.
     */
    List<DownloadableItem> items = new ArrayList<>();
    JSONArray json;
    Typeface typeface;


    public OrderPayDialog(Activity activity,  JSONArray json) {
        super(activity);
        this.activity = activity;
        typeface=AppPreferences.getAppTypeface(activity);
        this.json = json;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_downloadfile);
        titleView = (TextView) findViewById(R.id.dlg_downloadfile_txttitle);
        titleView.setText(getContext().getResources().getString(R.string.orderdetail_title_dlg_download));
        list = (RecyclerView) findViewById(R.id.dlg_downloadfile_reclist);
        list.addItemDecoration(new SpacingDecoration(0, 0, 2, 2));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        list.setLayoutManager(linearLayoutManager);
        items = DownloadableItem.parseList(json);
        final CategoryAdapter2 ctAdapter = new CategoryAdapter2(getContext(), R.layout.cell_cat, items);
        list.setAdapter(ctAdapter);
        // RecyclerTouchListener reports taps with the adapter position, which is used directly as
        // an index into items.
        list.addOnItemTouchListener(new RecyclerTouchListener(getContext(), new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The system chooses which app handles the URL, and the dialog stays open after
                // the intent is sent.
                Intent goURlIntent = new Intent(Intent.ACTION_VIEW);
                goURlIntent.setData(Uri.parse(items.get(position).getUrl()));
                getContext().startActivity(goURlIntent);
            }

        }));
        titleView.setTypeface(typeface);

        // Only back or code can close the dialog; taps outside are ignored.
        setCanceledOnTouchOutside(false);
    }


}
