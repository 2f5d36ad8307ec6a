/*
 * Draws the floating button itself. The constructor fixes a circle size and a shadow margin from
 * the screen density, and onMeasure reports that fixed size whatever the parent asks for. onDraw
 * paints the circle in the normal or pressed colour before the icon is drawn. The colour and
 * shadow setters redraw at once, and drawableStateChanged redraws on each press change so the
 * colour swap shows.
 */
package com.mivanix.fab_pro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Round button of 56dp with its icon in the middle; the circle takes the pressed colour while
 * pressed. The label is shown beside it by a FloatingActionMenu.
 */
public class FloatingActionButton extends ImageButton {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * In pixels. For example, at density 2.0 size is 112 and shadow 8.
     */
    private final int size, shadow;
    private int colorNormal = 0xFFF5363E, colorPressed = 0xFFD32F2F;
    String label;

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        size = (int) (56 * density);
        shadow = (int) (4 * density);
        // The stock button background is removed so only the drawn circle shows.
        setBackground(null);
        setScaleType(ScaleType.CENTER);
        setShowShadow(true);
    }

    public void setColorNormal(int color) {
        colorNormal = color;
        invalidate();
    }

    public void setColorPressed(int color) {
        colorPressed = color;
        invalidate();
    }

    /** The background colour is the colour of the circle. */
    @Override
    public void setBackgroundColor(int color) {
        setColorNormal(color);
    }

    public void setShowShadow(boolean show) {
        // The blur radius is the shadow margin, and the shadow falls by half of it. At density 2
        // that is an 8 px blur moved 4 px down.
        if (show) paint.setShadowLayer(shadow, 0, shadow / 2f, 0x55000000);
        else paint.clearShadowLayer();
        invalidate();
    }

    public void setLabelText(String text) {
        label = text;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores both measure specs. At density 2 the view is 112 + 2 × 8 = 128 px square, which
        // leaves room for the shadow around the circle.
        setMeasuredDimension(size + 2 * shadow, size + 2 * shadow);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(isPressed() ? colorPressed : colorNormal);
        // The circle is drawn before super.onDraw so the icon lands on top of it.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, size / 2f, paint);
        super.onDraw(canvas);
    }
}
