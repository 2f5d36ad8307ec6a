/*
 * Shows a list of WalletTransaction records in a RecyclerView, one row per credit or removal. The
 * constructor fills static fields (context, preferences, typeface, LocaleHelper) that the static
 * WalletViewHolder reads when it is built, so an adapter must exist before any holder is created.
 * onCreateViewHolder hands off to inflateViewHolder and onBindViewHolder to bindWalletRow.
 * bindWalletRow picks the label word and colour from the transaction type, formats the date, and
 * rounds amount and balance before adding the unit suffix from preferences. It then shows a fixed
 * title followed by the transaction details.
 */
package com.mivanix.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivanix.aftab8.R;
import com.valreria.setting.coustom.LocaleHelper;
import com.valreria.setting.config.AppSettings;
import com.valreria.setting.config.WalletTransaction;
import com.valreria.setting.model.Order;
import com.valreria.setting.pref.AppPreferences;

import java.util.List;

public class WalletAdapter extends RecyclerView.Adapter<WalletAdapter.WalletViewHolder> {
    /**
     * Static so WalletViewHolder can use these; constructing another adapter replaces them for
     * every instance.
     */
    static Context context;
    static AppPreferences settings;
    static Typeface typeface;
    static AppSettings jsonSettings;
    static LocaleHelper directionHelper;
    int layoutResId;
    private List<WalletTransaction> items;


    public WalletAdapter(Context context,
                         int layoutId,
                         List<WalletTransaction> items) {

        this.items = items;
        this.layoutResId = layoutId;
        WalletAdapter.context = context;
        settings = new AppPreferences(context);
        typeface = AppPreferences.getAppTypeface(context);
        // Parsed once from the string stored under pref_jsonsetting, so later preference changes
        // do not reach an existing adapter.
        jsonSettings = new AppSettings(settings.getString3("pref_jsonsetting", ""));
        directionHelper = new LocaleHelper(context);
    }

    @Override
    public WalletViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(WalletViewHolder holder, int position) {
        bindWalletRow(holder, position);
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public WalletViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent only
        // supplies layout params.
        View view = LayoutInflater.from(context).inflate(this.layoutResId, parent, false);
        return new WalletViewHolder(view);
    }

    public void bindWalletRow(WalletViewHolder holder, int position) {
        // Both strings are templates whose "#" is replaced below by the credit or removal word; a
        // template without "#" is shown unchanged.
        String type = context.getResources().getString(R.string.adp_wallet_trans_type);
        String desc = context.getResources().getString(R.string.adp_wallet_trans_price);
        // Credit rows are shown in green, all other transactions in the action bar color
        if (items.get(position).type.trim().equals("credit")) {
            type = type.replace("#", context.getResources().getString(R.string.adp_wallet_trans_type_credit));
            desc = desc.replace("#", context.getResources().getString(R.string.adp_wallet_trans_type_credit));
            // Both branches recolour all seven views, so a recycled holder never keeps the colour
            // of the row it showed before.
            holder.typeView.setTextColor(context.getResources().getColor(R.color.color_btn_green));
            holder.dateView.setTextColor(context.getResources().getColor(R.color.color_btn_green));
            holder.pwalletLabel.setTextColor(context.getResources().getColor(R.color.color_btn_green));
            holder.pwalletValue.setTextColor(context.getResources().getColor(R.color.color_btn_green));
            holder.stockLabel.setTextColor(context.getResources().getColor(R.color.color_btn_green));
            holder.stockValue.setTextColor(context.getResources().getColor(R.color.color_btn_green));
            holder.descView.setTextColor(context.getResources().getColor(R.color.color_btn_green));
        } else {
            type = type.replace("#", context.getResources().getString(R.string.adp_wallet_trans_type_removal));
            desc = desc.replace("#", context.getResources().getString(R.string.adp_wallet_trans_type_removal));
            holder.typeView.setTextColor(context.getResources().getColor(R.color.color_actionbar));
            holder.dateView.setTextColor(context.getResources().getColor(R.color.color_actionbar));
            holder.pwalletLabel.setTextColor(context.getResources().getColor(R.color.color_actionbar));
            holder.pwalletValue.setTextColor(context.getResources().getColor(R.color.color_actionbar));
            holder.stockLabel.setTextColor(context.getResources().getColor(R.color.color_actionbar));
            holder.stockValue.setTextColor(context.getResources().getColor(R.color.color_actionbar));
            holder.descView.setTextColor(context.getResources().getColor(R.color.color_actionbar));
        }
        // Set after the branch so the labels hold the substituted text.
        holder.pwalletLabel.setText(desc);
        holder.typeView.setText(type);
        holder.dateView.setText(String.format("%s", Order.formatDateTime(items.get(position).date)));


        try {

            // Float.valueOf parses the amount and Math.round gives the nearest whole number, e.g.
            // "1499.6" becomes 1500; the DEFAULT_UNIT_APP suffix is appended directly, so its
            // default begins with a space.
            holder.pwalletValue.setText(String.format("%s%s", String.valueOf(Math.round(Float.valueOf(items.get(position).amount))), settings.getString3("DEFAULT_UNIT_APP", " تومان")));

        } catch (Exception e) {
            // If the amount does not parse as a float, the raw text is shown with the same suffix
            // instead of failing the bind.
            holder.pwalletValue.setText(String.format("%s%s", items.get(position).amount, settings.getString3("DEFAULT_UNIT_APP", " تومان")));


        }
        try {

            // Same rounding for the running balance, e.g. "250.4" becomes 250.
            holder.stockValue.setText(String.format("%s%s", String.valueOf(Math.round(Float.valueOf(items.get(position).balance))), settings.getString3("DEFAULT_UNIT_APP", " تومان")));

        } catch (Exception e) {
            // Falls back to the unparsed balance text, as is done for the amount.
            holder.stockValue.setText(String.format("%s%s", items.get(position).balance, settings.getString3("DEFAULT_UNIT_APP", " تومان")));


        }
        // A fixed title line, a newline, then the transaction's own details text.
        holder.descView.setText(String.format("%s\n%s", context.getResources().getString(R.string.act_charg_wallet_title_des), items.get(position).details));
        holder.stockLabel.setText(context.getResources().getString(R.string.act_charg_stock_wallet));


    }

    /**
     * Holds the seven text views of a wallet row; typeface and text direction are set once here,
     * while text and colour are set on every bind.
     */
    public static class WalletViewHolder extends RecyclerView.ViewHolder {
        TextView typeView;
        TextView dateView;
        TextView pwalletLabel;
        TextView pwalletValue;
        TextView stockLabel;
        TextView stockValue;
        TextView descView;


        /**
         * Reads the static typeface and directionHelper, so a WalletAdapter must have been
         * constructed first; otherwise getTextDirection is called on null and throws.
         */
        WalletViewHolder(View v) {
            super(v);


            typeView = (TextView) v.findViewById(R.id.cell_wallet_txt_type);
            typeView.setTypeface(typeface);
            typeView.setTextDirection(directionHelper.getTextDirection());
            dateView = (TextView) v.findViewById(R.id.cell_wallet_txt_date);
            dateView.setTypeface(typeface);
            dateView.setTextDirection(directionHelper.getTextDirection());
            pwalletLabel = (TextView) v.findViewById(R.id.cell_wallet_txt_pwallet);
            pwalletLabel.setTypeface(typeface);
            pwalletLabel.setTextDirection(directionHelper.getTextDirection());
            pwalletValue = (TextView) v.findViewById(R.id.cell_wallet_txt_val_pwallet);
            pwalletValue.setTypeface(typeface);
            pwalletValue.setTextDirection(directionHelper.getTextDirection());
            stockLabel = (TextView) v.findViewById(R.id.cell_wallet_txt_stock);
            stockLabel.setTypeface(typeface);
            stockLabel.setTextDirection(directionHelper.getTextDirection());
            stockValue = (TextView) v.findViewById(R.id.cell_wallet_txt_val_stock);
            stockValue.setTypeface(typeface);
            stockValue.setTextDirection(directionHelper.getTextDirection());
            descView = (TextView) v.findViewById(R.id.cell_wallet_txt_des);
            descView.setTypeface(typeface);
            descView.setTextDirection(directionHelper.getTextDirection());




        }


    }


}
