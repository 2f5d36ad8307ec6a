/*
 * Renders each category as a row holding its name and an indicator. The indicator shows an
 * icon-font glyph when the local database reports child categories for it, and otherwise a red
 * "select" label. Rows are recycled, with their TextViews cached in a holder stored as the view's
 * tag.
 */
package com.mivanix.blog.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivanix.aftab8.R;
import com.valreria.setting.blog.BlogDao;
import com.valreria.setting.blog.Category;
import com.valreria.setting.pref.AppPreferences;

import java.util.List;

public class CategoryAdapter extends ArrayAdapter<Category> {


    static class CategoryViewHolder {
        TextView titleView;
        TextView indicatorView;
    }

    Context context;
    LayoutInflater inflater;
    /**
     * This single field is overwritten on every getView call, so it refers to the current row only
     * during that call.
     */
    CategoryViewHolder holder;
    List<Category> categories;
    Typeface textTypeface;
    Typeface iconTypeface;

    public CategoryAdapter(Context context,  int textViewResourceId, final List<Category> categories) {
        super(context, textViewResourceId, categories);
        this.context = context;
        this.categories = categories;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        textTypeface = AppPreferences.getAppTypeface(context);
        iconTypeface = Typeface.createFromAsset(this.context.getAssets(), "font/fontawesome-webfont.ttf");
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new row is inflated only when there is no view to recycle. Its holder is stored in the
        // tag so recycled rows skip the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_cat_post, null);
            holder = new CategoryViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.textView_cat_title);
            holder.indicatorView = (TextView) convertView.findViewById(R.id.textView_indicator);
            holder.titleView.setTypeface(textTypeface);
            convertView.setTag(holder);
        } else {
            holder = (CategoryViewHolder) convertView.getTag();
        }

        // Each row bind opens the database, asks whether this category id has children and closes
        // it again. That is one database round-trip per displayed row.
        BlogDao blogDao = new BlogDao(context);
        blogDao.open();
        boolean flag = blogDao.hasChildren(categories.get(position).getId());
        blogDao.close();

        if (flag) {
            holder.indicatorView.setTypeface(iconTypeface);
            holder.indicatorView.setText(context.getString(R.string.fa_angle_double_left));
        } else {
            holder.indicatorView.setTypeface(textTypeface);
            holder.indicatorView.setText(R.string.select);
            holder.indicatorView.setTextColor(context.getResources().getColor(R.color.fab_material_red_900));
        }

        holder.titleView.setText(categories.get(position).getName());

        return convertView;
    }
}
