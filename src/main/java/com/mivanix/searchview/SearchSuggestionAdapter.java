/*
 * Feeds the suggestion list of a SearchView. Each filter call reads the saved history, appends the
 * fixed suggestions, keeps those containing the typed text and rebinds the list from the resulting
 * strings. Rows show those strings with the given typeface and textColor, and a tap reports the
 * row position to the listener.
 */
package com.mivanix.searchview;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivanix.aftab8.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** The rows under a SearchView: past searches, then the given suggestions, that hold the typed text. */
public class SearchSuggestionAdapter extends RecyclerView.Adapter<SearchSuggestionAdapter.ViewHolder> {
    private final SearchHistory history;
    private final List<SearchItem> suggestions;
    private final Typeface typeface;
    /**
     * Holds only what the last filter call kept; it stays empty until filter first runs.
     */
    private final List<String> results = new ArrayList<>();
    private OnSuggestionClickListener listener;
    /**
     * Set by SearchView from its theme; rows take the colour when they are next bound.
     */
    int textColor = 0xDE000000;

    public interface OnSuggestionClickListener {
        void onSuggestionClick(View v, int position);
    }

    public SearchSuggestionAdapter(Context context, List<SearchItem> suggestions, Typeface typeface) {
        history = new SearchHistory(context);
        this.suggestions = suggestions;
        this.typeface = typeface;
    }

    public void setOnSuggestionClickListener(OnSuggestionClickListener listener) {
        this.listener = listener;
    }

    /** Each word once, case aside; empty text matches all. */
    void filter(CharSequence text) {
        // Trimmed and lower-cased, so a typed "  Rain" matches a saved "rain forest"; empty text
        // matches every item.
        String key = text.toString().trim().toLowerCase();
        List<SearchItem> items = history.getItems();
        // History comes first, so its entries keep their recency order ahead of the fixed
        // suggestions.
        items.addAll(suggestions);
        // The set drops repeats of identical text and keeps first-seen order, so a suggestion that
        // is already in history shows once, in its history place.
        Set<String> found = new LinkedHashSet<>();
        for (SearchItem item : items) {
            if (item.getText().toLowerCase().contains(key)) found.add(item.getText());
        }
        results.clear();
        results.addAll(found);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.text.setText(results.get(position));
        holder.text.setTypeface(typeface);
        holder.text.setTextColor(textColor);
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        ViewHolder(View view) {
            super(view);
            text = (TextView) view.findViewById(R.id.textView_item_text);
            view.setOnClickListener(v -> {
                // The position and the listener are both read at click time. The position
                // therefore matches results even if rows moved since binding, and the listener may
                // be set after rows exist.
                if (listener != null) listener.onSuggestionClick(v, getAdapterPosition());
            });
        }
    }
}
