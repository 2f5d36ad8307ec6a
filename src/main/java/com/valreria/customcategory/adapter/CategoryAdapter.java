/*
 * Binds Category rows to cells that show a name and a Picasso-loaded image, and can narrow its
 * rows to one parent id through a Filter. items is what is displayed, while allItems keeps the
 * list given at construction. The two are the same object until a filter result replaces items.
 * The typeface, preferences, localized context and locale helper are static so the static
 * CatHolder can read them, and each new adapter overwrites them for every instance.
 */
package com.valreria.customcategory.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreria.customcategory.model.Category;
import com.valreria.module_customcategory.R;
import com.valreria.setting.coustom.LocaleHelper;
import com.valreria.setting.pref.AppPreferences;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CatHolder> implements Filterable {
    /**
     * Starts as the caller's own list, so when the caller edits it in place and notifies, the new
     * contents are shown directly.
     */
    private List<Category> items;
    List<Category> allItems;
    static Typeface typeface;
    static AppPreferences prefs;
    static Context appContext;
    int layoutRes;
    CatFilter filter;
    static LocaleHelper localeHelper;

    public CategoryAdapter(Context context, int layoutRes, List<Category> items) {
        this.items = items;
        this.allItems = items;
        localeHelper = new LocaleHelper(context);
        // Cells are inflated with the context from LocaleHelper rather than the one passed in.
        appContext = localeHelper.createLocalizedContext();
        this.layoutRes = layoutRes;
        typeface = AppPreferences.getAppTypeface(context);
        prefs = new AppPreferences(context);
    }

    @Override
    public CatHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(appContext).inflate(layoutRes, parent, false);
        return new CatHolder(view);
    }

    @Override
    public void onBindViewHolder(final CatHolder holder, int position) {

        // String.valueOf turns a null name into the text "null" instead of failing.
        holder.nameView.setText(String.valueOf(items.get(position).getName()));
        try {
            // Width is scaled to 300 px, and a height of 0 lets Picasso keep the aspect ratio. Any
            // exception from building the request is swallowed, leaving the image view as it was.
            Picasso.with(appContext).load(encodeParam(items.get(position).getImage())).resize(300, 0).into(holder.imageView);
        } catch (Exception ex) {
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

    /**
     * Percent-encodes everything except letters, digits and the listed punctuation. An already
     * built URL therefore keeps its separators and existing %XX escapes, while spaces are encoded:
     * "a b.jpg" becomes "a%20b.jpg".
     */
    public static String encodeParam(String param) {
        return Uri.encode(param, "@#&=*+-_.,:!?()/~'%");
    }

    public static class CatHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        ImageView imageView;

        CatHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.cell_cat_name);
            // Reads the static fields, so the typeface and directions of the most recently
            // constructed adapter apply to every holder.
            nameView.setTypeface(typeface);
            nameView.setTextDirection(localeHelper.getTextDirection());
            nameView.setLayoutDirection(localeHelper.getLayoutDirection());
            imageView = (ImageView) itemView.findViewById(R.id.cell_cat_img);
        }
    }

    @Override
    public Filter getFilter() {
        // Created lazily and reused for all later filter calls.
        if (filter == null)
            filter = new CatFilter();

        return filter;
    }

    // Filters the categories by parent id
    private class CatFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();
            // Example: constraint "7" keeps only categories whose parent id prints as "7". Each
            // match is copied into a new Category rather than shared.
            if (constraint != null && constraint.length() > 0) {
                ArrayList<Category> filterList = new ArrayList<>();
                for (int i = 0; i < allItems.size(); i++) {
                    if (String.valueOf(allItems.get(i).getParent()).equals(constraint.toString())) {
                        filterList.add(new Category(allItems.get(i).getId(), allItems.get(i).getName(),
                                allItems.get(i).getSlug(), allItems.get(i).getParent(),
                                allItems.get(i).getDescription(), allItems.get(i).getDisplay(),
                                allItems.get(i).getImage(), allItems.get(i).getCount(),
                                allItems.get(i).getOrder()));
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                // A null or empty constraint restores the full original list.
                results.count = allItems.size();
                results.values = allItems;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the displayed list with the filter result, so the caller's in-place edits
            // no longer reach this adapter until a result that returns allItems is published.
            items = (ArrayList<Category>) results.values;
            notifyDataSetChanged();
        }
    }
}
