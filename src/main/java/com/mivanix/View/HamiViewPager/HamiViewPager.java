package com.mivanix.View.HamiViewPager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

/** A ViewPager that plays a transition effect on its pages and keeps each page's view by position. */
public class HamiViewPager extends ViewPager {
    /**
     * Keyed by page position. Putting a view replaces the one held for that position, and an unset
     * position gives null.
     */
    private final SparseArray<View> pages = new SparseArray<>();

    public enum TransitionEffect implements PageTransformer {
        /** Pages turn about their vertical middle, up to 30 degrees, as they scroll away. */
        Tablet {
            @Override
            public void transformPage(View page, float position) {
                // Position is clamped to [-1, 1]. A page half scrolled to the left (-0.5) turns 15
                // degrees, and pages further off stay at 30.
                page.setRotationY(-30 * Math.max(-1, Math.min(1, position)));
            }
        }
    }

    public HamiViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(TransitionEffect effect) {
        setPageTransformer(false, effect);
    }

    public void setViewForPosition(View view, int position) {
        pages.put(position, view);
    }

    public View getViewForPosition(int position) {
        return pages.get(position);
    }
}
