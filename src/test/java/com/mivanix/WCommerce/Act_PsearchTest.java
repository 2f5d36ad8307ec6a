/*
 * Tests the product search screen. open serves the modules, sets the product cell setting and
 * opens Act_Psearch over a launched main screen. start finds the EditText inside the search view,
 * focuses it, types the word and fires the IME search action. results idles 1.5 s and reads each
 * row's product name in adapter order. The tests cover the progress animation, search history and
 * its suggestions, a spoken query, blank and unmatched words, and adding a found product to the
 * cart.
 */
package com.mivanix.WCommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.mivanix.ShopHost;
import com.mivanix.aftab8.R;
import com.mivanix.searchview.SearchHistory;
import com.valreria.setting.api.ResponseParser;
import com.valreria.setting.pref.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class Act_PsearchTest {

    /**
     * Depth-first search that returns the first view of the given class, the root included, or
     * null when none is found.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private static EditText field(View view) {
        return find(view, EditText.class);
    }

    private static Activity open(String cell) {
        ShopHost.serve("{}");
        ShopServer.setSetting("DEFAULT_PRODUCT_CELL", cell);
        Activity main = ShopHost.launch();
        return ShopHost.open(new Intent(main, Act_Psearch.class));
    }

    private static List<String> search(Activity screen, String word) {
        start(screen, word);
        return results(screen);
    }

    private static void start(Activity screen, String word) {
        EditText field = field(screen.findViewById(R.id.searchView_search));
        field.requestFocus();
        field.setText(word);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static List<String> results(Activity screen) {
        // The 1.5 s idle lets the server's answer arrive and the list lay out. Only then do view
        // holders exist for the positions read below.
        ShopHost.idle(1500);
        RecyclerView list = screen.findViewById(R.id.recyclerview_search);
        List<String> titles = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.cell_list_product_txt_name)).getText().toString());
        }
        return titles;
    }

    @Test
    public void searchesKeepsTheWordAndOpensAResult() {
        Activity screen = open("1");
        // The progress view's background is an Animatable. It must start on a search and stop one
        // second after the results are in.
        Animatable spinner = (Animatable) screen.findViewById(R.id.searchView_pview).getBackground();
        assertFalse(spinner.isRunning());
        start(screen, "phone");
        assertTrue(spinner.isRunning());
        assertEquals(Arrays.asList("Wireless Headphones", "Phone Lite", "Phone X"), results(screen));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(spinner.isRunning());
        // The latest searched word is first in the history.
        assertEquals("phone", new SearchHistory(screen).getItems().get(0).getText());

        RecyclerView list = screen.findViewById(R.id.recyclerview_search);
        // Position 2 is Phone X in the result order checked above, so its product JSON must be
        // passed to Act_Pview.
        ShopHost.tap(list.findViewHolderForAdapterPosition(2).itemView);
        Intent product = ShopHost.nextStarted(screen);
        assertEquals(Act_Pview.class.getName(), product.getComponent().getClassName());
        assertTrue(product.getStringExtra(Act_Pview.EXTRA_PRODUCT).contains("Phone X"));
    }

    @Test
    public void theHistoryIsSuggestedOverTheResultsAndSearchedAgain() {
        Activity screen = open("1");
        search(screen, "hoodie");
        search(screen, "phone");
        View searchView = screen.findViewById(R.id.searchView_search);
        EditText field = field(searchView);
        // Focus is cleared and regained so the search view shows history again. Typing hoo then
        // leaves only hoodie, since phone does not match.
        field.clearFocus();
        field.requestFocus();
        field.setText("hoo");
        ShopHost.idle(300);
        ViewGroup parent = (ViewGroup) searchView.getParent();
        // The search view is the last child of its parent and as tall as it, so the suggestions
        // are laid over the results.
        assertEquals(parent.getChildAt(parent.getChildCount() - 1), searchView);
        assertEquals(parent.getHeight(), searchView.getHeight());
        RecyclerView suggestions = find(searchView, RecyclerView.class);
        assertEquals(Arrays.asList("hoodie"), ShopHost.texts(suggestions));
        suggestions.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(Arrays.asList("Classic Hoodie", "Zip Hoodie"), results(screen));
    }

    @Test
    public void aSpokenQueryIsSearched() {
        Activity screen = open("1");
        ArrayList<String> heard = new ArrayList<>(Arrays.asList("hoodie", "goody"));
        // A speech result with two candidates is delivered; only the first, hoodie, is searched
        // and written into the field.
        shadowOf(screen).callOnActivityResult(4000, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        assertEquals(Arrays.asList("Classic Hoodie", "Zip Hoodie"), results(screen));
        assertEquals("hoodie", field(screen.findViewById(R.id.searchView_search)).getText().toString());
    }

    @Test
    public void aBlankOrUnmatchedSearchShowsNoProducts() {
        Activity screen = open("1");
        View alarm = screen.findViewById(R.id.searchView_txtalarm);
        // A blank word returns nothing without showing the alarm, while an unmatched word shows
        // it.
        assertTrue(search(screen, "   ").isEmpty());
        assertEquals(View.GONE, alarm.getVisibility());
        assertTrue(search(screen, "zzzz").isEmpty());
        assertEquals(View.VISIBLE, alarm.getVisibility());
    }

    @Test
    public void addsAFoundProductToTheCart() throws Exception {
        // Cell setting 2 gives rows with add-to-basket and plus buttons.
        Activity screen = open("2");
        assertEquals("Basic T-shirt", search(screen, "basic").get(0));
        RecyclerView list = screen.findViewById(R.id.recyclerview_search);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cell_list_product_btn_addbasket).performClick();
        ShopHost.idle(100);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cell_list_product_btn_plus).performClick();
        // One add then one plus leaves quantity 2 for the first cart entry stored in pref_jsonbuy.
        assertEquals(2, ResponseParser.parseStats(new AppPreferences(screen).getString3("pref_jsonbuy", "null")).get(0).getQuantity());
    }
}
