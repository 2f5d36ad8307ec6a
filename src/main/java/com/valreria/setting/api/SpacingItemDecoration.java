package com.valreria.setting.api;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Applies a fixed spacing to every side of each item; the constructor argument is ignored.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Always 5 pixels per side, so adjacent items end up 10 pixels apart.
     */
    private int spacing = 5;

    public SpacingItemDecoration(int spacing) {
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
