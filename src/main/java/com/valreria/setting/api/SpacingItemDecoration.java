/*
 * Adds fixed pixel offsets around every RecyclerView item, either one value for all four sides or
 * separate values per side.
 */
package com.valreria.setting.api;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Applies the given spacing, in pixels, to the sides of each item.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int left, right, top, bottom;

    public SpacingItemDecoration(int spacing) {
        this(spacing, spacing, spacing, spacing);
    }

    /**
     * The arguments come in left, right, top, bottom order, unlike Rect.set, which takes left,
     * top, right, bottom.
     */
    public SpacingItemDecoration(int left, int right, int top, int bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Every item gets the same offsets, so neighbours add up: with spacing 8, two items in a
        // vertical list sit 16 px apart.
        outRect.set(left, top, right, bottom);
    }
}
