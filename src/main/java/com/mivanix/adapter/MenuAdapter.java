/*
 * Binds MenuItem3 entries to RecyclerView rows that show a title and an icon loaded with Picasso.
 * The constructor sets static typeface and preferences fields, and MenuHolder reads them while it
 * is built. The adapter must therefore exist before rows are created, and the newest adapter's
 * values apply to all holders built after it.
 */
package com.mivanix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivanix.aftab8.R;
import com.valreria.setting.model.MenuItem3;
import com.valreria.setting.model.Product;
import com.valreria.setting.pref.AppPreferences;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Menu adapter for RecyclerView
 */

public class MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<MenuItem3> items;
    static Context context;
    int layoutId;

    static Typeface typeface;
    static AppPreferences styleHelper;
    public MenuAdapter(Context context, int layout,
                       List<MenuItem3> items) {
        this.items = items;
        this.context = context;
        styleHelper=new AppPreferences(context);
        this.layoutId = layout;
        typeface=AppPreferences.getAppTypeface(context);
    }

    /**
     * The second argument is the view type from onCreateViewHolder, despite its name, and it is
     * unused; every row inflates layoutId.
     */
    public MenuHolder createHolder(ViewGroup parent,int position) {
        View v = LayoutInflater.from(context).inflate(layoutId, parent,
                false);
        return new MenuHolder(v);
    }

    public void bindView(MenuHolder holder, int position) {
        holder.titleText.setText(items.get(position).getTitle());

        // Made visible again before each load so a recycled holder whose icon failed earlier does
        // not stay hidden. On failure the icon is set GONE and collapses out of the row.
        holder.iconImage.setVisibility(View.VISIBLE);
        try {
            Picasso.with(context).load(Product.encodeUrl(items.get(position).getIcon()))
                    .resize(300, 0).into(holder.iconImage);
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
        bindView((MenuHolder)viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup,i);
    }

    public static class MenuHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        ImageView iconImage;

        MenuHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView
                    .findViewById(R.id.cell_item_txt);
            titleText.setTypeface(typeface);
            // The stored hex string is prefixed with # for Color.parseColor, so the fallback
            // 000000 gives #000000, opaque black. parseColor throws IllegalArgumentException on
            // text it cannot parse, and this constructor does not catch it.
            titleText.setTextColor(Color.parseColor("#"+styleHelper.getString3("COLOR_MENU_TEXT","000000")));
            iconImage = (ImageView) itemView
                    .findViewById(R.id.cell_item_img);
        }
    }


}
