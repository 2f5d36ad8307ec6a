/*
 * Lists categories in a RecyclerView with a name, an optional image and a select button, and
 * passes taps to a CategoryListener: tapping the name reports the row position, and tapping the
 * select button reports the Category itself. Context, font and settings are static fields set by
 * the constructor and read by each view holder as it is created, so the adapter must exist before
 * its holders are built, and a new adapter replaces them for all instances. Colors come partly
 * from preferences and partly from the AppSettings JSON stored under pref_jsonsetting.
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

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    private List<Category> items;
    int layoutId;
    static Context context;
    static Typeface typeface;
    static AppPreferences settings;
    static AppSettings appSettings;
    static LocaleHelper rtlHelper;
    public CategoryListener listener;

    public CategoryAdapter(Context contexts, int layoutId, List<Category> items, CategoryListener listener) {
        this.items = items;
        this.layoutId = layoutId;
        context = contexts;
        settings = new AppPreferences(contexts);
        typeface = AppPreferences.getAppTypeface(context);
        appSettings = new AppSettings(settings.getString3("pref_jsonsetting", ""));

        this.listener = listener;
        rtlHelper = new LocaleHelper(context);

    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(context).inflate(layoutId, parent, false);
        CategoryViewHolder holder = new CategoryViewHolder(row);
        return holder;
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        // The click handlers read these tags, so the category and position they report are those
        // of the row's latest bind.
        holder.selectedText.setTag(items.get(position));
        holder.nameText.setTag(position);
        holder.nameText.setText(String.format("%s", items.get(position).getName()));

        holder.imageView.setVisibility(View.VISIBLE);
        // If Picasso throws, the image is hidden with GONE, so the name takes its space.
        try {
            Picasso.with(context).load(Product.encodeUrl(items.get(position).getImageUrl())).resize(300, 0).into(holder.imageView);
        } catch (Exception ex) {
            holder.imageView.setVisibility(View.GONE);
        }

        // The select button shows only when "category_select_btn" equals "1"; a missing setting
        // counts as "1".
        if (appSettings.getStringSetting("category_select_btn", "1").equals("1")) {
            holder.selectedText.setVisibility(View.VISIBLE);
        } else {
            holder.selectedText.setVisibility(View.GONE);
        }

        // A new listener is set on each bind and replaces the previous one on that view.
        holder.selectedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Category category = (Category) v.getTag();
                listener.onCategoryClicked(category);
            }
        });


        holder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = (int) v.getTag();
                listener.onCategoryIndexClicked(index);
            }
        });
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView selectedText;
        ImageView imageView;
        RelativeLayout mainLayout;

        CategoryViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.cell_cat_name);
            nameText.setTypeface(typeface);
            nameText.setTextDirection(rtlHelper.getTextDirection());
            nameText.setLayoutDirection(rtlHelper.getLayoutDirection());
            selectedText = (TextView) view.findViewById(R.id.cell_cat_selected);
            selectedText.setTypeface(typeface);
            imageView = (ImageView) view.findViewById(R.id.cell_cat_img);
            mainLayout = (RelativeLayout) view.findViewById(R.id.cell_cat_main);

            // The select button takes the action bar color from preferences, a hex string without
            // "#"; the background and name colors come from AppSettings.
            selectedText.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_BG", "f5363e")));
            mainLayout.setBackgroundColor(appSettings.getColorSetting("COLOR_CELL_CAT_BG", "ffffff"));
            nameText.setTextColor(appSettings.getColorSetting("COLOR_CELL_CAT_TXT", "000000"));

        }
    }

    public interface CategoryListener {
        public void onCategoryIndexClicked(int i);

        public void onCategoryClicked(Category category);
    }
}
