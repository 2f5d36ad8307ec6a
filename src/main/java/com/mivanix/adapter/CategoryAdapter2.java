/*
 * Shows the names of a list of DownloadableItem objects in a RecyclerView, using a row layout the
 * caller supplies. The constructor fills static fields (context, typeface, preferences) that the
 * static nested CategoryViewHolder reads in its own constructor, so an adapter must be built
 * before any holder is created. onCreateViewHolder hands off to inflateViewHolder and
 * onBindViewHolder to bindCategoryRow. Only the name text changes per row. The holder sets the
 * rest once per inflated view: it hides the selected marker, sets a grey background and adds a
 * square black-tinted download icon.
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
import com.valreria.setting.coustom.DrawableTinter;
import com.valreria.setting.model.DownloadableItem;
import com.valreria.setting.model.MenuSection;
import com.valreria.setting.pref.AppPreferences;

import java.util.List;

public class CategoryAdapter2 extends RecyclerView.Adapter<CategoryAdapter2.CategoryViewHolder> {
    /**
     * Static so the static CategoryViewHolder can reach it; constructing another adapter replaces
     * this value for every instance.
     */
    static Context context;
    static Typeface typeface;
    static AppPreferences settings;
    int layoutResId;
    private List<DownloadableItem> items;


    /**
     * Keeps the caller's list itself, so later changes to it are seen by getItemCount and binding;
     * layoutId must contain the four cell_cat views the holder looks up.
     */
    public CategoryAdapter2(Context context,
                            int layoutId,
                            List<DownloadableItem> items) {

        this.items = items;
        CategoryAdapter2.context = context;
        this.layoutResId = layoutId;
        typeface = AppPreferences.getAppTypeface(context);
        settings = new AppPreferences(context);
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        bindCategoryRow(holder, position);
    }
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public CategoryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, while the parent
        // still supplies the layout params.
        View view = LayoutInflater.from(context).inflate(this.layoutResId, parent, false);
        return new CategoryViewHolder(view);
    }

    /**
     * Only the name is set per position; icon, colours and visibility come from the holder
     * constructor and stay the same when a holder is recycled.
     */
    public void bindCategoryRow(CategoryViewHolder holder, int position) {
        holder.nameView.setText(items.get(position).getName());
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView selectedView;
        RelativeLayout mainLayout;
        ImageView iconView;


        /**
         * Runs once per inflated row; if the layout lacks one of these ids, findViewById returns
         * null and the next call on that view throws a NullPointerException.
         */
        CategoryViewHolder(View v) {
            super(v);

            nameView = (TextView) v.findViewById(R.id.cell_cat_name);
            nameView.setTypeface(typeface);
            selectedView = (TextView) v.findViewById(R.id.cell_cat_selected);
            selectedView.setVisibility(View.GONE);
            mainLayout = (RelativeLayout) v.findViewById(R.id.cell_cat_main);
            mainLayout.setBackgroundColor(context.getResources().getColor(com.onesignal.R.color.browser_actions_bg_grey));
            iconView = (ImageView) v.findViewById(R.id.cell_cat_img);
            // Width and height take the same dpToPx result for 24, so the icon is always square
            // whatever the layout declares.
            iconView.getLayoutParams().width = (int) MenuSection.dpToPx(context, 24.0F);
            iconView.getLayoutParams().height = (int) MenuSection.dpToPx(context, 24.0F);

            // Black-tinted download icon
            iconView.setImageDrawable(
                    DrawableTinter.with(context)
                            .withColor("#000000")
                            .withDrawable(R.drawable.ic_file_download_black_24dp)
                            .tint()
                            .get());

        }


    }


}
