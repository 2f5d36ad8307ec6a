/*
 * Builds the rows of an order-history list through ArrayAdapter, showing each Order's invoice
 * number, creation date, status and total. getView reuses convertView when it is given one and
 * keeps the looked-up TextViews in an OrderViewHolder stored as the view's tag. Because of that,
 * the find and style work runs only when a row is first inflated. Binding happens inside one try
 * block: any exception is printed, the row's remaining fields are skipped, and the row is still
 * returned.
 */
package com.mivanix.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivanix.aftab8.R;
import com.valreria.setting.coustom.LocaleHelper;
import com.valreria.setting.model.Order;
import com.valreria.setting.pref.AppPreferences;

import java.util.List;

public class OrderHistoryAdapter extends ArrayAdapter<Order> {
	List<Order> items;
	LayoutInflater inflater;
	Context context;
	Typeface typeface;
	AppPreferences styleHelper;
	LocaleHelper rtlHelper;

	/**
	 * The list goes to the ArrayAdapter superclass and is also kept in items, which getView reads
	 * directly by position.
	 */
	public OrderHistoryAdapter(Context context, int resource, List<Order> items) {
		super(context, resource, items);
		this.items = items;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		typeface = AppPreferences.getAppTypeface(this.context);
		styleHelper = new AppPreferences(this.context);
		rtlHelper = new LocaleHelper(this.context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderViewHolder holder;
		if (convertView == null) {
			// With a null parent, the root element's layout attributes in cell_history_order have
			// no parent to be resolved against, so they are not applied.
			convertView = inflater
					.inflate(R.layout.cell_history_order, null);

			holder = new OrderViewHolder();

			holder.invoiceNumberText =(TextView) convertView.findViewById(R.id.cell_history_order_txt_valfactor);
			holder.invoiceNumberText.setTypeface(typeface);
			holder.invoiceNumberText.setTextDirection(rtlHelper.getTextDirection());

			holder.dateText =(TextView) convertView.findViewById(R.id.cell_history_order_txt_valdate);
			holder.dateText.setTypeface(typeface);
			holder.dateText.setTextDirection(rtlHelper.getTextDirection());

			// state
			holder.stateLabel =(TextView) convertView.findViewById(R.id.cell_history_order_txt_state);
			holder.stateLabel.setTypeface(typeface);
			holder.stateLabel.setTextDirection(rtlHelper.getTextDirection());
			holder.stateValueText =(TextView) convertView.findViewById(R.id.cell_history_order_txt_valstate);
			holder.stateValueText.setTypeface(typeface);
			holder.stateValueText.setTextDirection(rtlHelper.getTextDirection());

			//price
			holder.priceLabel =(TextView) convertView.findViewById(R.id.cell_history_order_txt_price);
			holder.priceLabel.setTypeface(typeface);
			holder.priceLabel.setTextDirection(rtlHelper.getTextDirection());
			holder.priceValueText =(TextView) convertView.findViewById(R.id.cell_history_order_txt_valprice);
			holder.priceValueText.setTypeface(typeface);
			holder.priceValueText.setTextDirection(rtlHelper.getTextDirection());

			// Storing the holder as the tag lets the else branch recover it from a recycled row
			// instead of searching the views again.
			convertView.setTag(holder);
		} else {
			holder = (OrderViewHolder) convertView.getTag();
		}

		try {
			// invoice number
			holder.invoiceNumberText.setText(String.format("%s%s", context.getResources()
					.getString(R.string.invoice_number), items.get(position).getId()));

			// set date
			if (rtlHelper.getLayoutDirection() == LocaleHelper.LAYOUT_DIRECTION_RTL) {
				holder.dateText.setText(String.format("%s", Order.formatDateTime(
						items.get(position).getDateCreated() *1000L)));
			} else {
				holder.dateText.setText(String.format("%s", Order.formatDate(
						items.get(position).getDateCreated() *1000L)));
			}

			// Each branch compares the status with one Order constant, shows that status's label
			// and colors both the value and the state label; only these seven statuses set them. A
			// null status throws here, and the catch then skips the rest of the row, price
			// included.
			if (items.get(position).getStatus().equals(Order.statusCompleted)) {
				//completed
				holder.stateValueText.setText(String.format("%s" ,Order.getStatusLabel(context,Order.statusCompleted)));
				holder.stateValueText.setTextColor(context.getResources().getColor(R.color.color_btn_green));
				holder.stateLabel.setTextColor(context.getResources().getColor(R.color.color_btn_green));
			} else if (items.get(position).getStatus().equals(Order.statusPending)) {
				//pending
				holder.stateValueText.setText(String.format("%s" ,Order.getStatusLabel(context,Order.statusPending)));
				holder.stateValueText.setTextColor(context.getResources().getColor(R.color.color_actionbar));
				// Pending is the only status whose label and value get different colors: holo red
				// light for the label and the action-bar color for the value.
				holder.stateLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_light));
			} else if (items.get(position).getStatus().equals(Order.statusProcessing)) {
				//processing
				holder.stateValueText.setText(String.format("%s" ,Order.getStatusLabel(context,Order.statusProcessing)));
				// Processing uses the same green as completed for both views.
				holder.stateValueText.setTextColor(context.getResources().getColor(R.color.color_btn_green));
				holder.stateLabel.setTextColor(context.getResources().getColor(R.color.color_btn_green));
			} else if (items.get(position).getStatus().equals(Order.statusOnHold)) {
				//onHold
				holder.stateValueText.setText(String.format("%s" ,Order.getStatusLabel(context,Order.statusOnHold)));
				holder.stateValueText.setTextColor(context.getResources().getColor(R.color.color_actionbar));
				holder.stateLabel.setTextColor(context.getResources().getColor(R.color.color_actionbar));
			} else if (items.get(position).getStatus().equals(Order.statusCancelled)) {
				//cancelled
				holder.stateValueText.setText(String.format("%s" ,Order.getStatusLabel(context,Order.statusCancelled)));
				holder.stateValueText.setTextColor(context.getResources().getColor(R.color.color_actionbar));
				holder.stateLabel.setTextColor(context.getResources().getColor(R.color.color_actionbar));
			} else if (items.get(position).getStatus().equals(Order.statusRefunded)) {
				//refunded
				holder.stateValueText.setText(String.format("%s" ,Order.getStatusLabel(context,Order.statusRefunded)));
				holder.stateValueText.setTextColor(context.getResources().getColor(R.color.color_actionbar));
				holder.stateLabel.setTextColor(context.getResources().getColor(R.color.color_actionbar));
			} else if (items.get(position).getStatus().equals(Order.statusFailed)) {
				//failed
				holder.stateValueText.setText(String.format("%s" ,Order.getStatusLabel(context,Order.statusFailed)));
				holder.stateValueText.setTextColor(context.getResources().getColor(R.color.color_actionbar));
				holder.stateLabel.setTextColor(context.getResources().getColor(R.color.color_actionbar));
			}

			// set price
			holder.priceValueText.setText(ProductAdapter.formatPriceString(items.get(position).getTotal(),context));
		} catch (Exception e) {
			// Failures are only printed, and the row keeps whichever fields were set before the
			// exception.
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * A plain holder with no constructor; getView fills all six fields when it inflates a row.
	 */
	static class OrderViewHolder {
		TextView invoiceNumberText ,dateText,stateValueText,stateLabel,priceValueText,priceLabel;
	}
}
