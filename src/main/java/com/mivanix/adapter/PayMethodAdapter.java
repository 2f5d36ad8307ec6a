/*
 * Lists payment methods in a RecyclerView as radio buttons with optional icons, checking the one
 * whose id equals the public selectedValue. The constructor sets static typeface, preferences and
 * LocaleHelper fields that PayMethodHolder reads when it is built, so the constructor must run
 * before any holder is created. bindView only reads selectedValue and never changes it, so a new
 * value shows only on rows bound after it is set.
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
import com.valreria.setting.coustom.LocaleHelper;
import com.valreria.setting.config.PaymentMethod;
import com.valreria.setting.model.Product;
import com.valreria.setting.pref.AppPreferences;
import com.rey.material.widget.RadioButton;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Payment method adapter for RecyclerView
 */

public class PayMethodAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Starts as -1; the constructor replaces it with the trimmed id when the list holds exactly
	 * one method.
	 */
	public String selectedValue = "-1";
	private List<PaymentMethod> items;
	static Context context;
	int layoutId;
	static Typeface typeface;
	static AppPreferences styleHelper;
	static LocaleHelper rtlHelper;

	public PayMethodAdapter(Context context, int layout,
			List<PaymentMethod> items) {
		this.items = items;
		this.context = context;
		this.layoutId = layout;
		typeface = AppPreferences.getAppTypeface(context);
		styleHelper = new AppPreferences(context);
		rtlHelper = new LocaleHelper(context);
		if (items.size() == 1) {
			selectedValue = items.get(0).getId().trim();
		}
	}

	public PayMethodHolder createHolder(
			ViewGroup parent,int z) {

		View v = LayoutInflater.from(context).inflate(layoutId, parent,
				false);
		return new PayMethodHolder(v);
	}

	public void bindView(PayMethodHolder holder, int position) {


		// set title radio
		holder.radioButton.setText(items.get(position).getTitle());

		// Both sides are trimmed, so an id of " 7 " matches a selectedValue of "7". Both branches
		// set the state because a recycled button keeps its previous check.
		if (selectedValue.trim().equals(items.get(position).getId().trim())) {
			holder.radioButton.setChecked(true);
		} else {
			holder.radioButton.setChecked(false);
		}

		//set icon
		holder.iconImage.setVisibility(View.VISIBLE);
		try {
			// A null or empty icon hides the image without calling Picasso. Otherwise the icon is
			// loaded 300 pixels wide with its aspect ratio kept, and any exception also hides it.
			if (items.get(position).getIcon() == null) {
				holder.iconImage.setVisibility(View.GONE);
			} else if (items.get(position).getIcon().equals("")) {
				holder.iconImage.setVisibility(View.GONE);
			} else {
				Picasso.with(context).load(Product.encodeUrl(items.get(position).getIcon()))
						.resize(300, 0).into(holder.iconImage);
			}
		} catch (Exception e) {
			holder.iconImage.setVisibility(View.GONE);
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

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
		bindView((PayMethodHolder)viewHolder, i);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		return createHolder(viewGroup,i);
	}

	public static class PayMethodHolder extends RecyclerView.ViewHolder {
		RadioButton radioButton;
		ImageView iconImage;

		PayMethodHolder(View itemView) {
			super(itemView);

			radioButton = (RadioButton) itemView
					.findViewById(R.id.cell_adp_paymethod_rd);
			// Direction comes from the shared LocaleHelper, so both the radio and its text follow
			// the locale's right-to-left or left-to-right setting.
			radioButton.setTextDirection(rtlHelper.getTextDirection());
			radioButton.setLayoutDirection(rtlHelper.getLayoutDirection());
			iconImage = (ImageView) itemView
					.findViewById(R.id.cell_adp_paymethod_img);

			radioButton.setTypeface(typeface);
		}
	}
}
