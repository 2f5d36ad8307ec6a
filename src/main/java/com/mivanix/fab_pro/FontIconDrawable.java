/*
 * Draws a single text string, normally one icon-font glyph, centred in the drawable's bounds with
 * one shared Paint. Each setter changes that Paint or the string and then calls invalidateSelf so
 * the host redraws. The size is given in sp and converted to pixels, and that pixel size also
 * serves as the intrinsic width and height.
 */
package com.mivanix.fab_pro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/** One glyph of an icon font drawn in the middle of its bounds, sized in sp. */
public class FontIconDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DisplayMetrics metrics;
    private String icon = "";

    public FontIconDrawable(Context context) {
        // Kept so that later setSize calls can convert sp to pixels.
        metrics = context.getResources().getDisplayMetrics();
        // With CENTER alignment, the x passed to drawText is the middle of the text, so draw can
        // pass the centre of the bounds directly.
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        invalidateSelf();
    }

    public void setColor(int color) {
        // The colour carries its own alpha, so this replaces any alpha set earlier through
        // setAlpha.
        paint.setColor(color);
        invalidateSelf();
    }

    public void setTextColor(int color) {
        setColor(color);
    }

    public void setSize(float size) {
        // Converts sp to pixels with the display's scaled density: 24 sp at a scale of 2 gives a
        // 48 px text size.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, metrics));
        invalidateSelf();
    }

    public void setTextSize(float size) {
        setSize(size);
    }

    public void setIcon(String icon) {
        this.icon = icon;
        invalidateSelf();
    }

    public void setText(String text) {
        setIcon(text);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        Paint.FontMetrics font = paint.getFontMetrics();
        // Ascent is negative and descent positive, so subtracting their half-sum centres the glyph
        // box vertically. With ascent -40 and descent 10 the baseline sits 15 px below centre, and
        // the glyph spans from 25 px above centre to 25 px below it.
        canvas.drawText(icon, bounds.exactCenterX(), bounds.exactCenterY() - (font.ascent + font.descent) / 2, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        // The pixel text size, truncated to a whole number, serves as a square intrinsic size.
        return (int) paint.getTextSize();
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) paint.getTextSize();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
