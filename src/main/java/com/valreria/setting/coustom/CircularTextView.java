/*
 * Draws a TextView with a filled circle and an outer ring behind its text. draw paints a circle in
 * the stroke color, then a smaller one inset by the stroke width in the solid color, and only then
 * lets TextView draw the text on top. The three setters feed the fields draw reads, so they must
 * be called before the view is drawn. Until then both colors are 0 (transparent) and the ring
 * width is 0.
 */
package com.valreria.setting.coustom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class CircularTextView extends TextView {

    private float strokeWidth;
    int solidColor,strokeColor;

    public CircularTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CircularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularTextView(Context context) {
        super(context);
    }

    @Override
    public void draw(Canvas canvas)
    {
        Paint circlePaint = new Paint();
        circlePaint.setColor(solidColor);
        circlePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        Paint strokePaint = new Paint();
        strokePaint.setColor(strokeColor);
        strokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        int h = this.getHeight();
        int w = this.getWidth();

        // The larger side sets the circle size, so a 40x60 view gives a diameter of 60 and a
        // radius of 30, centred at (30, 30).
        int diameter = ((h > w) ? h : w);
        int radius = diameter/2;

        this.setHeight(diameter);
        this.setWidth(diameter);

        canvas.drawCircle(diameter/2, diameter/2, radius, strokePaint);
        // The inner circle is smaller by strokeWidth, so a radius of 30 with a 4.5px stroke leaves
        // a 25.5px fill inside a 4.5px ring of stroke color.
        canvas.drawCircle(diameter/2, diameter/2, radius-strokeWidth, circlePaint);
        super.draw(canvas);
    }

    public void setStrokeWidth(int dp) {
        // Converts dp to pixels by screen density, so 2 dp at density 2.0 gives a ring 4px wide.
        float scale = getContext().getResources().getDisplayMetrics().density;
        strokeWidth = dp*scale;
    }

    /**
     * Color.parseColor accepts forms like "#RRGGBB" and throws IllegalArgumentException on text it
     * cannot parse.
     */
    public void setStrokeColor(String color){
        strokeColor = Color.parseColor(color);
    }

    public void setSolidColor(String color){
        solidColor =  Color.parseColor(color);;
    }
}
