/*
 * Draws a row of dots for a ViewPager's pages, reading the page count from the pager's adapter on
 * every measure and draw. It tracks the selected page through the page-change callback. Until
 * setViewPager is called, count() is 0 and no dots appear. Dots have a 4 dp radius and sit 4 radii
 * apart, centre to centre.
 */
package com.mivanix.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/** One circle per page of its ViewPager, in a centred row; the current page's circle is filled. */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Unselected dots are filled with pagePaint and then outlined with strokePaint; the current
     * dot gets only currentPaint.
     */
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager pager;
    private int current;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 4 * density;
        pagePaint.setColor(0x88FFFFFF);
        currentPaint.setColor(0xFF555555);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(density);
        strokePaint.setColor(0xFF9E9E9E);
    }

    public void setViewPager(ViewPager viewPager) {
        // Detaches from the previous pager so that its page changes no longer move this
        // indicator's selection.
        if (pager != null) pager.removeOnPageChangeListener(this);
        pager = viewPager;
        pager.addOnPageChangeListener(this);
        // Reads the pager's current page now, because onPageSelected only fires on later changes.
        current = pager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    private int count() {
        // No pager, or a pager without an adapter, counts as zero pages.
        return pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot is 2 radii wide with a 2-radius gap, so n dots span (4n - 2) radii, and 2 px
        // more leave room for the outline. With radius 8 px and 3 pages this gives 80 + 2 = 82 px
        // plus padding; with no pages the max keeps the width at 2 px.
        int width = (int) (Math.max(0, count() * 4 - 2) * radius + 2) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * radius + 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = count();
        // Starts at the left edge of the centred row and adds one radius to reach the first
        // centre. A width of 82 px with radius 8 and 3 dots puts the centres at 9, 41 and 73.
        float x = (getWidth() - (count * 4 - 2) * radius) / 2 + radius, y = getHeight() / 2f;
        for (int i = 0; i < count; i++, x += 4 * radius) {
            canvas.drawCircle(x, y, radius, i == current ? currentPaint : pagePaint);
            if (i != current) canvas.drawCircle(x, y, radius, strokePaint);
        }
    }

    @Override
    public void onPageSelected(int position) {
        current = position;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
