/*
 * Reports single taps on RecyclerView items, passing along a list of strings and a
 * VariationAdapter given at construction. The GestureDetector's onSingleTapUp returns true, so the
 * intercept fires on the up event of a tap over a child view. When the stored list is non-null,
 * onItemWithListClick receives the position, the list and the adapter. When it is null,
 * onItemClick receives only the view and position.
 */
package com.mivanix.listener;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.mivanix.adapter.VariationAdapter;

import java.util.List;

public class StringListTouchListener implements RecyclerView.OnItemTouchListener {

    private OnStringClickListener callback;
    GestureDetector gestureDetector;
    /**
     * Held only to be handed back to the callback together with the list.
     */
    VariationAdapter helper;
    List<String> items = null;

    public StringListTouchListener(Context context, final OnStringClickListener onStringClickListener, List<String> values, VariationAdapter adapter) {
        callback = onStringClickListener;
        this.items = values;
        this.helper = adapter;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    public interface OnStringClickListener {
        void onItemClick(View childView, int position);
        void onItemWithListClick(View childView, int position, List<String> items, VariationAdapter helper );
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

        View childView = rv.findChildViewUnder(e.getX(), e.getY());

        if (childView != null && callback != null && gestureDetector.onTouchEvent(e) && items != null) {
            callback.onItemWithListClick(childView, rv.getChildAdapterPosition(childView), items,helper);
            return true;
        }
        if (childView != null && callback != null && gestureDetector.onTouchEvent(e) && items == null)
        {
            callback.onItemClick(childView, rv.getChildAdapterPosition(childView));
            return true;
        }
        // Touches that do not complete a tap over a child are left to the RecyclerView and its
        // children.
        return false;
    }
    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

}
