/*
 * Reports single taps on RecyclerView items to an OnObjectClickListener in one of two forms,
 * chosen by which constructor is used. The two-argument constructor leaves items null, so taps go
 * to onItemClick with the view and its adapter position. The three-argument one stores a product
 * list, which is passed along to onItemWithListClick. A GestureDetector whose onSingleTapUp
 * returns true marks the up event of a tap, and only then is the event intercepted.
 */
package com.mivanix.listener;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.valreria.setting.model.Product;

import java.util.List;

public class ObjectListTouchListener implements RecyclerView.OnItemTouchListener {

    private OnObjectClickListener callback;
    GestureDetector gestureDetector;
    /**
     * Stays null unless the three-argument constructor supplies a list.
     */
    List<Product> items = null;

    public ObjectListTouchListener(Context context, final OnObjectClickListener onCategoryClickListener) {
        callback = onCategoryClickListener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    public ObjectListTouchListener(Context context, final OnObjectClickListener onObjectClickListener, List<Product> objects) {
        callback = onObjectClickListener;
        this.items = objects;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    public interface OnObjectClickListener {
        void onItemClick(View childView, int position);
        void onItemWithListClick(View childView, int position, List<Product> items);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

        View childView = rv.findChildViewUnder(e.getX(), e.getY());

        // The detector is consulted only when a child lies under the touch and a callback is set;
        // the items check then picks which callback method fires.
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
