/*
 * Checks the space that two item decorations put around a list item. It lays out a real
 * RecyclerView with one fixed-size item and reads the decoration insets back from the layout
 * manager. The helper attaches the decoration before the adapter, then measures and lays the list
 * out at 100 by 100 pixels. It returns the four insets as a Rect.
 */
package com.valreria.setting.api;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.valreria.setting.coustom.SpacingDecoration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpacingItemDecorationTest {

    // The space a laid-out list leaves around its first item.
    private static Rect spaceAroundFirstItem(RecyclerView.ItemDecoration decoration) {
        final Context context = RuntimeEnvironment.getApplication();
        RecyclerView list = new RecyclerView(context);
        // Without a layout manager, layout adds no children and getChildAt(0) would have nothing
        // to return.
        list.setLayoutManager(new LinearLayoutManager(context));
        list.addItemDecoration(decoration);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View item = new View(context);
                // A 20 by 20 item fits inside the 100 by 100 list, so the single item is laid out
                // as child 0.
                item.setLayoutParams(new RecyclerView.LayoutParams(20, 20));
                return new RecyclerView.ViewHolder(item) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                // One item is enough, since only the first child's insets are read.
                return 1;
            }
        });
        // Both measure and layout are needed, because the decoration insets are computed only when
        // children are laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 100, 100);
        View item = list.getChildAt(0);
        RecyclerView.LayoutManager manager = list.getLayoutManager();
        // This Rect holds insets, not coordinates: its right and bottom fields carry the right and
        // bottom decoration sizes.
        return new Rect(manager.getLeftDecorationWidth(item), manager.getTopDecorationHeight(item),
                manager.getRightDecorationWidth(item), manager.getBottomDecorationHeight(item));
    }

    @Test
    public void itemsGetTheSpacingTheirListAsksFor() {
        // A single value is expected on all four sides. SpacingDecoration takes its sides in the
        // order of the note below, but the Rect is read left, top, right, bottom, so (4, 4, 0, 0)
        // shows up as Rect(4, 0, 4, 0).
        assertEquals(new Rect(10, 10, 10, 10), spaceAroundFirstItem(new SpacingItemDecoration(10)));
        // left, right, top, bottom: e.g. a horizontal row spaced only between its items
        assertEquals(new Rect(4, 0, 4, 0), spaceAroundFirstItem(new SpacingDecoration(4, 4, 0, 0)));
    }
}
