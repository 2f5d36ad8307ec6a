/*
 * Shows categories as image cells with names, with no click handling. Each image view is forced
 * into a square half the size given to the constructor, and images load through Picasso at 300 px
 * wide. As in the other adapters, context, fonts and settings are static fields set in the
 * constructor and used by the view holders when they are created, so building another adapter
 * replaces them for all instances.
 */
package com.mivanix.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.aftab8.R;
import com.valreria.setting.config.AppSettings;
import com.valreria.setting.coustom.LocaleHelper;
import com.valreria.setting.model.Category;
import com.valreria.setting.model.Product;
import com.valreria.setting.pref.AppPreferences;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CategoryImageAdapter extends RecyclerView.Adapter<CategoryImageAdapter.CategoryImageViewHolder> {
    private List<Category> items;
    int layoutId;
    static Context context;
    static Typeface typeface;
    static Typeface iconTypeface;
    static AppSettings appSettings;
    static AppPreferences settings;
    static LocaleHelper rtlHelper;
    /**
     * The size passed in as sizeImag; each image side is set to half of it.
     */
    int imageSize;

    public CategoryImageAdapter(Context contexts, int layoutId, List<Category> items, int sizeImag) {
        this.items = items;
        context = contexts;
        typeface = AppPreferences.getAppTypeface(context);
        iconTypeface = Typeface.createFromAsset(contexts.getAssets(), "font/fontawesome-webfont.ttf");
        settings = new AppPreferences(contexts);
        appSettings = new AppSettings(settings.getString3("pref_jsonsetting", ""));
        this.layoutId = layoutId;
        imageSize = sizeImag;
        rtlHelper = new LocaleHelper(context);
    }

    @Override
    public CategoryImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(context).inflate(layoutId, parent, false);
        CategoryImageViewHolder holder = new CategoryImageViewHolder(row);
        return holder;
    }

    @Override
    public void onBindViewHolder(CategoryImageViewHolder holder, int position) {
        // Halves the given size for both sides, e.g. 400 gives a 200 x 200 image view; integer
        // division drops the remainder, so 401 also gives 200.
        holder.imageView.getLayoutParams().width = imageSize / 2;
        holder.imageView.getLayoutParams().height = imageSize / 2;
        holder.nameText.setText(items.get(position).getName());
        holder.imageView.setVisibility(View.VISIBLE);
        try {
            Picasso.with(context).load(Product.encodeUrl(items.get(position).getImageUrl())).resize(300, 0).into(holder.imageView);
        } catch (Exception ex) {
            // INVISIBLE rather than GONE, so the cell keeps its square when the image fails.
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

    public static class CategoryImageViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        ImageView imageView;
        RelativeLayout layout;

        CategoryImageViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.cell_cat_txt_name);
            nameText.setTypeface(typeface);
            nameText.setTextDirection(rtlHelper.getTextDirection());
            nameText.setLayoutDirection(rtlHelper.getLayoutDirection());
            imageView = (ImageView) view.findViewById(R.id.cell_cat_img_cat);
            layout = (RelativeLayout) view.findViewById(R.id.cell_cat_rlmain);

            // The category background color is applied to the name label only, not to the whole
            // cell.
            nameText.setBackgroundColor(appSettings.getColorSetting("COLOR_CELL_CAT_BG", "ffffff"));
            nameText.setTextColor(appSettings.getColorSetting("COLOR_CELL_CAT_TXT", "000000"));
        }
    }
}
