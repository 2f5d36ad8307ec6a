/*
 * Exercises SearchView with its suggestion adapter in a plain activity: focusing the field shows
 * past searches followed by suggestions, typing narrows them, and tapping a row or submitting a
 * query reports through the listeners. Searches added through a separate SearchHistory appear in
 * the list, so the history is shared storage rather than an object handed to the view. rows()
 * flushes the main looper before reading, since filtering and list updates are posted rather than
 * applied at once.
 */
package com.mivanix.searchview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.mivanix.aftab8.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchViewTest {
    private Activity activity;
    private SearchView searchView;
    private EditText field;
    private RecyclerView list;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        // The SearchView is built in code and set as content; its field and list are then found by
        // type.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        searchView = new SearchView(activity);
        activity.setContentView(searchView);
        field = find(searchView, EditText.class);
        list = find(searchView, RecyclerView.class);
    }

    @Test
    public void typedTextFiltersPastSearchesThenSuggestionsAndATapHandsBackTheRow() {
        // "کفش ورزشی" is added twice, and the expected rows show it once.
        SearchHistory history = new SearchHistory(activity);
        history.addItem(new SearchItem("کفش ورزشی"));
        history.addItem(new SearchItem("کیف"));
        history.addItem(new SearchItem("کفش ورزشی"));
        List<SearchItem> suggestions = new ArrayList<>();
        suggestions.add(new SearchItem("کفش مجلسی"));
        suggestions.add(new SearchItem("کیف"));
        SearchSuggestionAdapter adapter = new SearchSuggestionAdapter(activity, suggestions, null);
        adapter.setOnSuggestionClickListener((v, position) ->
                events.add(position + ":" + ((TextView) v.findViewById(R.id.textView_item_text)).getText()));
        searchView.setAdapter(adapter);

        field.requestFocus();
        // Focus alone shows history first, then suggestions; the suggestion "کیف" is not shown
        // again after the matching history entry.
        assertEquals(List.of("کفش ورزشی", "کیف", "کفش مجلسی"), rows());
        searchView.setText("کف");
        // The prefix "کف" keeps both "کفش" rows and drops "کیف".
        assertEquals(List.of("کفش ورزشی", "کفش مجلسی"), rows());
        // Row 1 of the filtered list is "کفش مجلسی"; the listener receives that filtered position
        // and the row view.
        list.getChildAt(1).performClick();
        assertEquals(List.of("1:کفش مجلسی"), events);
    }

    @Test
    public void aSubmittedQueryReachesTheListenerAndComesBackAsASuggestion() {
        final SearchHistory history = new SearchHistory(activity);
        // An empty suggestion list, so any row shown later comes from history.
        searchView.setAdapter(new SearchSuggestionAdapter(activity, new ArrayList<SearchItem>(), null));
        searchView.setOnOpenCloseListener(new SearchView.OnOpenCloseListener() {
            @Override
            public void onOpen() {
                events.add("open");
            }

            @Override
            public void onClose() {
                events.add("close");
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchView.close(false);
                history.addItem(new SearchItem(query));
                events.add("submit " + query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        field.requestFocus();
        // The query is padded with spaces; the submit listener receives it trimmed.
        field.setText(" گوشی ");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Focus fires open; the close(false) inside the submit callback fires close before the
        // callback records its submit.
        assertEquals(List.of("open", "close", "submit گوشی"), events);
        // Closing hides the list.
        assertEquals(View.GONE, list.getVisibility());
        field.requestFocus();
        // Refocusing reopens the list with the query that the callback stored in history.
        assertEquals(List.of("گوشی"), rows());
    }

    private List<String> rows() {
        // Runs posted work so the list reflects the latest filter; only children currently laid
        // out are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.textView_item_text)).getText().toString());
        }
        return rows;
    }

    /**
     * Depth-first search that returns the view itself or its first matching descendant, or null
     * when nothing matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }
}
