/*
 * Shows a list of ShippingMethod entries as radio buttons in a RecyclerView, one per row, and
 * checks the row whose id matches selectedValue. The constructor puts the context, typeface and
 * preferences into static fields that the nested view holder reads when it is built, so an adapter
 * must be constructed before any holder. Selection lives only in selectedValue, and rows show it
 * when they are bound again.
 */
package com.mivanix.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mivanix.aftab8.R;
import com.valreria.setting.config.ShippingMethod;
import com.valreria.setting.pref.AppPreferences;
import com.rey.material.widget.RadioButton;

import java.util.List;

public class PaymentMethodAdapter extends RecyclerView.Adapter<PaymentMethodAdapter.PaymentMethodViewHolder> {

    /**
     * Static, so each new adapter replaces the context, typeface and preferences used by every
     * holder of this class.
     */
    static Context appContext;
    private List<ShippingMethod> items;
    int layoutRes;
    static Typeface font;
    static AppPreferences settings;
    /**
     * Public selection, compared after trimming with each item's trimmed id; the default matches
     * no row unless some id is "-1".
     */
    public String selectedValue="-1";

    @Override
    public PaymentMethodViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(PaymentMethodViewHolder paymentMethodViewHolder, int i) {
        bindItem(paymentMethodViewHolder, i);
    }

    public PaymentMethodAdapter(Context applicationContext, int layoutRes, List<ShippingMethod> items) {
        this.items = items;

        this.appContext = applicationContext;
        this.layoutRes = layoutRes;
        this.font = AppPreferences.getAppTypeface(applicationContext);
        this.settings = new AppPreferences(applicationContext);

        // With exactly one method, that method is preselected; an empty list leaves nothing
        // selected.
        if (items.size() == 1) {
            selectedValue = items.get(0).getId().trim();
        }
    }


    public PaymentMethodViewHolder inflateViewHolder(ViewGroup viewGroup, int i) {
        View layout = LayoutInflater.from(this.appContext).inflate(this.layoutRes, viewGroup, false);
        return new PaymentMethodViewHolder(layout);
    }

    public void bindItem(PaymentMethodViewHolder holder, int position) {

        holder.radioButton.setText(items.get(position).getLabel());
        // Both branches set the check state because a recycled holder keeps the state of the item
        // it showed before.
        if (selectedValue.trim().equals(items.get(position).getId().trim())) {
            holder.radioButton.setChecked(true);
        } else {
            holder.radioButton.setChecked(false);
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

    public static class PaymentMethodViewHolder extends RecyclerView.ViewHolder {
        RadioButton radioButton;
        ImageView image;

        PaymentMethodViewHolder(View view) {
            super(view);
            radioButton = (RadioButton) view.findViewById(R.id.cell_adp_paymethod_rd);
            image = (ImageView) view.findViewById(R.id.cell_adp_paymethod_img);
            radioButton.setTypeface(font);
            // The image view is always hidden, so rows show only the labelled radio button.
            image.setVisibility(View.GONE);
        }
    }

}
