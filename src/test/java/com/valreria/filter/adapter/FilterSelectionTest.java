/*
 * Checks how a filter selection makes a round trip through OptionAdapter and Category. Ticking an
 * option fires the change callback, Category.toJson writes only the ticked options, and
 * RequestBuilder.buildFilterParams sends that JSON under filter. Parsing it back marks the same
 * option ticked. A Category's options field holds the chosen options, while the adapter lists
 * every option from getOptionsJson.
 */
package com.valreria.filter.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.valreria.filter.R;
import com.valreria.filter.model.Category;
import com.valreria.filter.model.Option;
import com.valreria.setting.api.RequestBuilder;

import org.apache.http.NameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FilterSelectionTest {

    /**
     * One feature with two options, with exist set to false.
     */
    static final String FEATURES = "{\"result\":[{\"name\":\"رنگ\",\"slug\":\"pa_color\",\"options\":["
            + "{\"id\":1,\"name\":\"قرمز\",\"slug\":\"red\"},{\"id\":2,\"name\":\"آبی\",\"slug\":\"blue\"}]}],\"exist\":false}";

    /**
     * Creates and binds a holder outside any RecyclerView, with a FrameLayout as parent, and
     * returns the row's checkbox.
     */
    private static CheckBox bind(OptionAdapter adapter, int position) {
        Context context = RuntimeEnvironment.getApplication();
        OptionAdapter.OptionHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(holder, position);
        return (CheckBox) holder.itemView.findViewById(R.id.cell_option_chk);
    }

    /**
     * changes[0] counts calls to the change callback.
     */
    private static OptionAdapter adapterFor(Category feature, int[] changes) {
        return new OptionAdapter(RuntimeEnvironment.getApplication(), R.layout.cell_option,
                Option.parseOptions(feature.getOptionsJson()), feature, () -> changes[0]++);
    }

    @Test
    public void tickedOptionsGoBackAsJsonAndComeBackTicked() throws Exception {
        int[] changes = {0};
        Category color = Category.parseCategories(FEATURES).get(0);
        bind(adapterFor(color, changes), 0).performClick();
        // One tap gives one callback.
        assertEquals(1, changes[0]);

        String data = Category.toJson(Collections.singletonList(color), true).toString();
        List<NameValuePair> params = RequestBuilder.buildFilterParams(data);
        // The first request parameter carries the selection as JSON.
        JSONObject in = new JSONObject(params.get(0).getValue());
        assertEquals("red", in.getJSONArray("filter").getJSONObject(0).getJSONArray("options").getJSONObject(0).getString("slug"));
        // Only the ticked option is sent; blue is left out.
        assertEquals(1, in.getJSONArray("filter").getJSONObject(0).getJSONArray("options").length());
        // exist is true although FEATURES said false, following the true passed to toJson.
        assertTrue(in.getBoolean("exist"));

        // Reopened with that selection, as Act_Filter does: the same option shows ticked and
        // a second tap takes it out.
        Category reopened = Category.parseCategories(FEATURES).get(0);
        // The chosen options replace the full set in the field, while the adapter still reads all
        // options from getOptionsJson.
        reopened.options = Option.parseOptions(Category.parseCategories(data).get(0).getOptionsJson());
        assertTrue(Category.parseExists(data));
        OptionAdapter adapter = adapterFor(reopened, changes);
        CheckBox red = bind(adapter, 0);
        assertTrue(red.isChecked());
        assertFalse(bind(adapter, 1).isChecked());
        red.performClick();
        // Unticking removes the option from the feature's chosen list.
        assertTrue(reopened.options.isEmpty());
    }

    @Test
    public void noSelectionYetReadsAsNothingChosen() {
        // An empty string, as when no selection has been passed yet, gives no features and exist
        // false.
        assertTrue(Category.parseCategories("").isEmpty());
        assertFalse(Category.parseExists(""));
    }
}
