/*
 * Robolectric test that the circle page indicator marks the pager's current page, checked from
 * pixels drawn with native graphics. A three-page pager of bare views is attached to the
 * indicator. After each page change, filledCircle measures, lays out and draws the indicator into
 * a 200 by 20 bitmap, then picks out the filled circle as the only one whose centre colour
 * differs.
 */
package com.mivanix.indicator;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CirclePageIndicatorTest {

    @Test
    public void theFilledCircleFollowsThePagersPage() {
        ViewPager pager = new ViewPager(RuntimeEnvironment.getApplication());
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Three pages give the indicator three circles to draw.
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page view is also its own key object, as instantiateItem returns it.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }
        });
        CirclePageIndicator indicator = new CirclePageIndicator(RuntimeEnvironment.getApplication(), null);
        indicator.setViewPager(pager);
        // Page 0 is current before any change.
        assertEquals(0, filledCircle(indicator));
        // No redraw is requested here; filledCircle draws the indicator afresh.
        pager.setCurrentItem(2);
        assertEquals(2, filledCircle(indicator));
    }

    /** Draws the indicator and returns the index of the one circle whose middle differs from the rest. */
    private int filledCircle(View indicator) {
        indicator.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
        indicator.layout(0, 0, 200, 20);
        Bitmap bitmap = Bitmap.createBitmap(200, 20, Bitmap.Config.ARGB_8888);
        indicator.draw(new Canvas(bitmap));
        List<Integer> middles = new ArrayList<>();
        // Scans row 10, the vertical middle, where each run of non-transparent pixels counts as
        // one circle. x runs up to 200 so that a run reaching the right edge is still closed at
        // the step that reads no pixel. A run from 40 to 59 ends at x = 60 and samples pixel 50.
        for (int x = 0, start = -1; x <= 200; x++) {
            boolean ink = x < 200 && bitmap.getPixel(x, 10) != 0;
            if (ink && start < 0) start = x;
            if (!ink && start >= 0) {
                middles.add(bitmap.getPixel((start + x) / 2, 10));
                start = -1;
            }
        }
        // Exactly three runs must be found, one for each page.
        assertEquals(3, middles.size());
        for (int i = 0; i < 3; i++) {
            // Returns the first index whose centre colour occurs only once, or -1 if no colour
            // stands out.
            if (Collections.frequency(middles, middles.get(i)) == 1) return i;
        }
        return -1;
    }
}
