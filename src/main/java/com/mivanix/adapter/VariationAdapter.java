/*
 * Lists product variation options as radio buttons, where each item is a JSON object string with a
 * name and a slug. bindItem parses the string on every bind, labels the button with the name and
 * checks it when the slug equals selectedSlug, ignoring case. Context, typeface and preferences
 * sit in static fields that the holder's constructor reads, so the adapter must be constructed
 * first.
 */
package com.mivanix.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.mivanix.aftab8.R;
import com.valreria.setting.pref.AppPreferences;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VariationAdapter extends RecyclerView.Adapter<VariationAdapter.VariationViewHolder> {

    static Context appContext;
    private List<String> items;
    int layoutRes;
    static Typeface font;
    static AppPreferences settings;
    /**
     * Public selection; the default matches no row unless a slug is "-2". Both sides are
     * upper-cased, so "red" and "RED" select the same row.
     */
    public String selectedSlug = "-2";

    @Override
    public VariationViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(VariationViewHolder paymentMethodViewHolder, int i) {
        bindItem(paymentMethodViewHolder, i);
    }

    public VariationAdapter(Context applicationContext, int layoutRes, List<String> items) {
        this.items = items;

        // Static fields, so constructing another VariationAdapter changes them for all existing
        // holders.
        this.appContext = applicationContext;
        this.layoutRes = layoutRes;
        this.font = AppPreferences.getAppTypeface(applicationContext);
        this.settings = new AppPreferences(applicationContext);
    }


    public VariationViewHolder inflateViewHolder(ViewGroup viewGroup, int i) {
        View layout = LayoutInflater.from(this.appContext).inflate(this.layoutRes, viewGroup, false);
        return new VariationViewHolder(layout);
    }

    public void bindItem(VariationViewHolder holder, int position) {

        try {
            // If the string is not valid JSON or lacks name or slug, the exception is only logged
            // and the recycled button keeps the text and check state from its earlier binding.
            JSONObject variation = new JSONObject(items.get(position));
            holder.radioButton.setText(variation.getString("name"));
            if (selectedSlug.toUpperCase().equals(variation.getString("slug").toUpperCase())) {
                holder.radioButton.setChecked(true);
            } else {
                holder.radioButton.setChecked(false);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class VariationViewHolder extends RecyclerView.ViewHolder {
        RadioButton radioButton;

        VariationViewHolder(View view) {
            super(view);
            radioButton = view.findViewById(R.id.cell_adp_variation_rd);
            radioButton.setTypeface(font);
        }
    }

}
