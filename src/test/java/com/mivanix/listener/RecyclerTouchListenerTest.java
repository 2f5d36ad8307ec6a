/*
 * Checks that RecyclerTouchListener maps a tap to the adapter position of the row under it, by
 * laying out a real list and feeding a down and an up event straight to onInterceptTouchEvent.
 */
package com.mivanix.listener;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecyclerTouchListenerTest {

    @Test
    public void aTapReportsTheAdapterPositionOfTheRowUnderIt() {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 5;
            }
        });
        // Five rows of 100 px in a 500 px tall list, so after this explicit measure and layout all
        // five are children, with row i spanning y from 100·i to 100·i + 100.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 500);
        // One-element array so the anonymous listener can write the result; -1 means the callback
        // never ran.
        final int[] tapped = {-1};
        RecyclerTouchListener listener = new RecyclerTouchListener(list.getContext(), new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View childView, int position) {
                tapped[0] = position;
            }
        });

        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap; y = 250 falls in 200–300,
        // which is row 2.
        listener.onInterceptTouchEvent(list, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 250, 0));
        listener.onInterceptTouchEvent(list, MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 250, 0));

        assertEquals(2, tapped[0]);
    }
}
