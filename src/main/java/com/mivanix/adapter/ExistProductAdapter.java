/*
 * Shows a list of MenuItem2 entries in a RecyclerView, one inflated row per item with three text
 * fields and an image. The constructor stores the list and layout, then loads the typeface,
 * preferences and LocaleHelper into static fields. ExistProductHolder reads those statics while it
 * is built, so an adapter must be constructed before any holder exists, and a newer adapter's
 * values replace them for every holder created afterwards. RecyclerView calls onCreateViewHolder
 * and onBindViewHolder, which hand off to createHolder and bindView.
 */
package com.mivanix.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivanix.aftab8.R;
import com.valreria.setting.coustom.LocaleHelper;
import com.valreria.setting.model.MenuItem2;
import com.valreria.setting.model.Product;
import com.valreria.setting.pref.AppPreferences;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ExistProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<MenuItem2> items;
    static Context context;
    int layoutId;
    static Typeface typeface;
    static AppPreferences styleHelper;
    static LocaleHelper rtlHelper;

    public ExistProductAdapter(Context context, int layout,
                               List<MenuItem2> items) {
        this.items = items;
        this.context = context;
        this.layoutId = layout;
        typeface = AppPreferences.getAppTypeface(context);
        styleHelper = new AppPreferences(context);
        rtlHelper = new LocaleHelper(context);
    }

    /**
     * The int argument is unused, so every row inflates the single layoutId whatever the view
     * type. Passing parent with attachToRoot false lets the row take layout params from the
     * RecyclerView without being added to it yet.
     */
    public ExistProductHolder createHolder(
            ViewGroup parent,int z) {

        View v = LayoutInflater.from(context).inflate(layoutId, parent,
                false);
        return new ExistProductHolder(v);
    }

    public void bindView(ExistProductHolder holder, int position) {


        holder.nameText.setText(items.get(position).getName());
        // The feature field is filled from the item's icon value, while the image below is loaded
        // from its slug.
        holder.featureText.setText(items.get(position).getIcon());
        holder.descriptionText.setText(items.get(position).getDescription());

        // Reset to visible first because holders are recycled; a row whose earlier load failed
        // would otherwise stay hidden.
        holder.imageView.setVisibility(View.VISIBLE);
        try {
            // resize(300, 0) scales the image to 300 pixels wide, and the zero height makes
            // Picasso keep the aspect ratio. An exception thrown while building the request lands
            // in the catch and makes the image INVISIBLE, which keeps its space in the row.
            Picasso.with(
                    context)
                    .load(
                            Product.encodeUrl(items.get(position).getSlug()))
                    .resize(300, 0).into(holder.imageView);
        } catch (Exception e) {
            holder.imageView.setVisibility(View.INVISIBLE);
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
        bindView((ExistProductHolder)viewHolder,i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup,i);
    }

    /**
     * Caches the four views once per inflated row and applies the shared static typeface and text
     * direction to the three text fields; the image gets neither.
     */
    public static class ExistProductHolder extends RecyclerView.ViewHolder {
        TextView nameText, featureText, descriptionText;
        ImageView imageView;

        ExistProductHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView
                    .findViewById(R.id.cell_adp_exist_p_txt_name);
            nameText.setTypeface(typeface);
            nameText.setTextDirection(rtlHelper.getTextDirection());

            featureText = (TextView) itemView
                    .findViewById(R.id.cell_adp_exist_p_txt_feature);

            featureText.setTypeface(typeface);
            featureText.setTextDirection(rtlHelper.getTextDirection());

            descriptionText= (TextView) itemView
                    .findViewById(R.id.cell_adp_exist_p_txt_des);

            descriptionText.setTypeface(typeface);
            descriptionText.setTextDirection(rtlHelper.getTextDirection());

            imageView = (ImageView) itemView
                    .findViewById(R.id.cell_adp_exist_p_img);
        }
    }
}
