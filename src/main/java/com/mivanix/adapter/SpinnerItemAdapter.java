/*
 * Supplies spinner rows for a list of strings, both for the closed spinner and for its dropdown
 * entries. getView and getDropDownView do the same work: each inflates a fresh row from
 * layoutResId, fills its row_spn_tv text, applies the app typeface and sets text and layout
 * direction from a LocaleHelper created once in the constructor. convertView is never reused.
 */
package com.mivanix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivanix.aftab8.R;
import com.valreria.setting.coustom.LocaleHelper;
import com.valreria.setting.pref.AppPreferences;

import java.util.List;

public class SpinnerItemAdapter extends ArrayAdapter<String> {

    private List<String> items;
    private Context context;
    int layoutResId;
    LocaleHelper directionHelper;
    /**
     * textViewResourceId is treated as a layout resource and inflated for every row, so it must
     * contain a row_spn_tv TextView.
     */
    public SpinnerItemAdapter(Context context, int textViewResourceId,
                              List<String> objects) {
        super(context, textViewResourceId, objects);
        this.items = objects;
        this.context = context;
        directionHelper = new LocaleHelper(context);
        this.layoutResId = textViewResourceId;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View row;
        // A new row is inflated on every call with no parent, ignoring convertView, so no view is
        // recycled.
        row = View.inflate(this.context, this.layoutResId, null);
        TextView tv = (TextView) row.findViewById(R.id.row_spn_tv);
        tv.setText(this.items.get(position));
        tv.setTypeface(AppPreferences.getAppTypeface(context));
        tv.setTextDirection(directionHelper.getTextDirection());
        tv.setLayoutDirection(directionHelper.getLayoutDirection());
        return row;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row;
        // Same construction as the dropdown row, so the closed spinner and its list look alike.
        row = View.inflate(this.context, this.layoutResId, null);
        TextView tv = (TextView) row.findViewById(R.id.row_spn_tv);
        tv.setText(this.items.get(position));
        tv.setTypeface(AppPreferences.getAppTypeface(context));
        tv.setTextDirection(directionHelper.getTextDirection());
        tv.setLayoutDirection(directionHelper.getLayoutDirection());
        return row;
    }


}
