/*
 * Lists every option of one feature as a check box and keeps the feature's chosen options in step
 * with the boxes. Binding and clicks both look an option up in feature.options by slug through
 * chosenIndex. Each click adds or removes one entry there and then calls the listener, so the
 * caller can update whatever depends on the choice.
 */
package com.valreria.filter.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.valreria.filter.R;
import com.valreria.filter.model.Category;
import com.valreria.filter.model.Option;
import com.valreria.setting.font.FontHelper;

import java.util.List;

/**
 * The options of one feature as check boxes; ticking one adds it to the feature's chosen options
 * and unticking removes it. Options count as the same when their slugs are equal.
 */
public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionHolder> {

    public interface OptionChangeListener {
        void onChanged();
    }

    Context context;
    int layoutRes;
    List<Option> options;
    /**
     * Held by reference, so clicks change its options list in place, where the caller also sees
     * it.
     */
    Category feature;
    OptionChangeListener listener;

    public OptionAdapter(Context context, int layoutRes, List<Option> options, Category feature, OptionChangeListener listener) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.options = options;
        this.feature = feature;
        this.listener = listener;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public OptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(layoutRes, parent, false);
        FontHelper.applyAppFont(context, view);
        return new OptionHolder(view);
    }

    @Override
    public void onBindViewHolder(OptionHolder holder, int position) {
        final Option option = options.get(position);
        holder.checkBox.setText(option.getName());
        // Set from the chosen list on every bind, so a recycled box shows its own option's state.
        holder.checkBox.setChecked(chosenIndex(option) >= 0);
        // Uses a click listener rather than a checked-change listener, so the setChecked call
        // above cannot alter the chosen list.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looked up again at click time, because the chosen list may have changed since
                // this row was bound.
                int index = chosenIndex(option);
                if (index >= 0) {
                    // Example: with chosen [red], ticking blue gives [red, blue], and unticking
                    // red then finds it at index 0 and leaves [blue].
                    feature.options.remove(index);
                } else {
                    // Adds the same Option object that this adapter's options list holds.
                    feature.options.add(option);
                }
                listener.onChanged();
            }
        });
    }

    /**
     * A linear search by slug, returning the first match or -1, so a matching option does not have
     * to be the same object.
     */
    private int chosenIndex(Option option) {
        for (int i = 0; i < feature.options.size(); i++) {
            if (feature.options.get(i).getSlug().equals(option.getSlug())) return i;
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    static class OptionHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;

        OptionHolder(View view) {
            super(view);
            checkBox = (CheckBox) view.findViewById(R.id.cell_option_chk);
        }
    }
}
