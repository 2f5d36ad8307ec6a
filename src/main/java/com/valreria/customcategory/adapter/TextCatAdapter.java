/*
 * Adapter for the text-style category cells: each row shows the category name and a square image
 * sized from a width the caller gives. The name's colors come from the JSON settings stored in
 * preferences and are applied once when a holder is created. Fonts, settings, preferences and
 * context are static so the static TextCatHolder can use them, and each new adapter replaces them.
 */
package com.valreria.customcategory.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valreria.customcategory.model.Category;
import com.valreria.module_customcategory.R;
import com.valreria.setting.config.AppSettings;
import com.valreria.setting.model.Product;
import com.valreria.setting.pref.AppPreferences;
import com.squareup.picasso.Picasso;

import java.util.List;

public class TextCatAdapter extends RecyclerView.Adapter<TextCatAdapter.TextCatHolder> {
    private List<Category> items;
    static Typeface iconFont;
    static Typeface textFont;
    static AppSettings jsonSettings;
    static Context appContext;
    static AppPreferences prefs;
    int layoutRes;
    /**
     * Width passed in by the caller, which Act_CustomCat sets to the full screen width; images use
     * half of it.
     */
    int cellWidth;

    public TextCatAdapter(Context context, int layoutRes, List<Category> items,int cellWidth) {
        this.items = items;
        // Assigning through this still sets the shared static field.
        this.appContext = context;
        textFont = AppPreferences.getAppTypeface(context);
        iconFont = Typeface.createFromAsset(context.getAssets(), "font/fontawesome-webfont.ttf");
         prefs = new AppPreferences(context);
        jsonSettings = new AppSettings(prefs.getString3("pref_jsonsetting", ""));
        this.layoutRes = layoutRes;
        this.cellWidth=cellWidth;
    }

    @Override
    public TextCatHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(appContext).inflate(layoutRes, parent, false);
        return new TextCatHolder(view);
    }

    @Override
    public void onBindViewHolder(final TextCatHolder holder, int position) {
        // Example: a cellWidth of 1080 gives a 540 by 540 image view; integer division drops the
        // extra pixel of an odd width.
        holder.imageView.getLayoutParams().width=cellWidth/2;
        holder.imageView.getLayoutParams().height=cellWidth/2;
        holder.nameView.setText(items.get(position).getName());
        // Reset on every bind because holders are reused, and an earlier failed load may have
        // hidden this image.
        holder.imageView.setVisibility(View.VISIBLE);
        try {
            // If building the request fails, the image is hidden but keeps its space, since an
            // INVISIBLE view still takes up layout room.
            Picasso.with(appContext).load(Product.encodeUrl(items.get(position).getImage())).resize(300, 0).into(holder.imageView);
        } catch (Exception ex) {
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

    public static class TextCatHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        ImageView imageView;
        RelativeLayout containerLayout;

        TextCatHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.cell_cat_txt_name);
            nameView.setTypeface(textFont);
            imageView = (ImageView) itemView.findViewById(R.id.cell_cat_img_cat);
            containerLayout=(RelativeLayout)itemView.findViewById(R.id.cell_cat_rlmain);
            // getColorSetting takes a hex default without '#'. Colors are set once per holder, so
            // later setting changes reach only newly created cells.
            nameView.setBackgroundColor(jsonSettings.getColorSetting("COLOR_CELL_CAT_BG", "ffffff"));
            nameView.setTextColor(jsonSettings.getColorSetting("COLOR_CELL_CAT_TXT","000000"));
        }
    }
}
