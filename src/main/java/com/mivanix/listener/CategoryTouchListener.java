/*
 * Turns touches on a RecyclerView into tap callbacks by intercepting events and asking a
 * GestureDetector whether the current event completes a single tap. When a list was supplied at
 * construction, the tap is reported through onItemWithListClick together with that list; otherwise
 * it goes through onItemClick. Returning true from the intercept claims the event for the
 * RecyclerView, and the empty onTouchEvent does nothing further with it.
 */
package com.mivanix.listener;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.valreria.setting.blog.Post;

import java.util.List;

/**
 * Reports single taps on the items of a RecyclerView, passing the item list along when one is set.
 */
public class CategoryTouchListener implements RecyclerView.OnItemTouchListener {

    private OnCategoryClickListener callback;
    GestureDetector gestureDetector;
    List<Post> items = null;

    public CategoryTouchListener(Context context, final OnCategoryClickListener onCategoryClickListener, List<Post> category) {
        callback = onCategoryClickListener;
        this.items = category;
        // onSingleTapUp returning true makes the detector report true on the up event of a tap,
        // which is what the intercept checks for.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    public interface OnCategoryClickListener {
        void onItemClick(View childView, int position);
        void onItemWithListClick(View childView, int position, List<Post> items);

    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

        View childView = rv.findChildViewUnder(e.getX(), e.getY());

        if (childView != null && callback != null && gestureDetector.onTouchEvent(e) && items != null) {
            callback.onItemWithListClick(childView, rv.getChildAdapterPosition(childView), items);
            return true;
        }
        if (childView != null && callback != null && gestureDetector.onTouchEvent(e) && items == null)
        {
            callback.onItemClick(childView, rv.getChildAdapterPosition(childView));
            return true;
        }

        return false;
    }
    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

}
