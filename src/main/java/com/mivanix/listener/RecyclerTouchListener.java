/*
 * Intercepts RecyclerView touches and, when a GestureDetector marks the up event of a single tap
 * over a child, calls onItemClick with that child and its adapter position.
 */
package com.mivanix.listener;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports single taps on the items of a RecyclerView.
 */
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    private OnItemClickListener callback;
    GestureDetector gestureDetector;

    public RecyclerTouchListener(Context context, final OnItemClickListener onItemClickListener) {
        callback = onItemClickListener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

        View childView = rv.findChildViewUnder(e.getX(), e.getY());

        if (childView != null && callback != null && gestureDetector.onTouchEvent(e)) {
            // The position is the adapter position RecyclerView reports, which is
            // RecyclerView.NO_POSITION when it cannot be determined; returning true claims the
            // event for the RecyclerView.
            callback.onItemClick(childView, rv.getChildAdapterPosition(childView));
            return true;
        }

        return false;
    }

    /**
     * Intercepted events need no further handling, so this stays empty.
     */
    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public interface OnItemClickListener {
        void onItemClick(View childView, int position);
    }
}
