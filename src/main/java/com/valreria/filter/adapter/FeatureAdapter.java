/*
 * Binds a list of filter features to rows, each showing the feature name and the names of its
 * chosen options on one line. The highlight follows selectedSlug, which the caller sets. A tap
 * only reports the row position through FeatureListener, so the caller must set selectedSlug and
 * call refresh for the highlight to move. The features list is held by reference, so the caller's
 * changes to it show after refresh.
 */
package com.valreria.filter.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valreria.filter.R;
import com.valreria.filter.model.Category;
import com.valreria.filter.model.Option;
import com.valreria.setting.font.FontHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The filter features, each with the names of its chosen options under it. The feature whose
 * options are shown (selectedSlug, or the first before any is tapped) is highlighted.
 */
public class FeatureAdapter extends RecyclerView.Adapter<FeatureAdapter.FeatureHolder> {

    public interface FeatureListener {
        void onFeatureSelected(int position);
    }

    /**
     * Null means no feature has been picked yet, and in that case the first row is highlighted.
     */
    public String selectedSlug;
    Context context;
    int layoutRes;
    List<Category> features;
    FeatureListener listener;

    public FeatureAdapter(Context context, int layoutRes, List<Category> features, FeatureListener listener) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.features = features;
        this.listener = listener;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public FeatureHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(layoutRes, parent, false);
        // The font is applied once per inflated row, and recycled rows keep it.
        FontHelper.applyAppFont(context, view);
        return new FeatureHolder(view);
    }

    @Override
    public void onBindViewHolder(final FeatureHolder holder, int position) {
        Category feature = features.get(position);
        List<String> chosen = new ArrayList<>();
        // feature.options holds only the chosen options, so a feature with none gets an empty
        // line.
        for (Option option : feature.options) {
            chosen.add(option.getName());
        }
        holder.nameText.setText(feature.getName());
        holder.chosenText.setText(TextUtils.join("، ", chosen));
        // With a null slug only position 0 is highlighted; otherwise the highlight goes to rows
        // whose slug equals selectedSlug.
        boolean selected = selectedSlug == null ? position == 0 : selectedSlug.equals(feature.getSlug());
        holder.itemView.setBackgroundColor(ContextCompat.getColor(context,
                selected ? R.color.filter_feature_selected_bg : R.color.filter_feature_bg));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so it stays right if rows moved after
                // binding; listener must not be null.
                listener.onFeatureSelected(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return features.size();
    }

    static class FeatureHolder extends RecyclerView.ViewHolder {
        TextView nameText, chosenText;

        FeatureHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.cell_feature_txt_name);
            chosenText = (TextView) view.findViewById(R.id.cell_feature_txt_chosen);
        }
    }
}
