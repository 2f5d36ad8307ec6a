/*
 * Fills an oval with the given colour through the ShapeDrawable's own paint, then draws the letter
 * over it with a second paint. The private constructor is reached only through Builder, whose
 * width, height and font set the intrinsic size and the typeface. The text size is worked out at
 * each draw from the current bounds.
 */
package com.valreria.setting.api.avatar;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

/**
 * A coloured circle with one white letter in its middle, used as a comment author's avatar.
 */
public class LetterDrawable extends ShapeDrawable {
    /**
     * This paint is kept apart from getPaint(), which fills the oval, so the letter stays white
     * over any fill colour.
     */
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String letter;

    private LetterDrawable(Builder builder, String letter, int color) {
        super(new OvalShape());
        this.letter = letter;
        getPaint().setColor(color);
        // A width or height never set on the builder stays 0, so the drawable reports 0 as its
        // intrinsic size.
        setIntrinsicWidth(builder.width);
        setIntrinsicHeight(builder.height);
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(builder.font);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect bounds = getBounds();
        // The size is half the shorter side, e.g. 48 for 96×120 bounds. It is set here rather than
        // in the constructor so it follows later changes to the bounds.
        textPaint.setTextSize(Math.min(bounds.width(), bounds.height()) / 2f);
        // ascent is negative and descent positive, so taking half their sum off centreY puts the
        // glyph's middle on the centre; ascent -30 and descent 8 give a baseline 11 px below the
        // centre.
        canvas.drawText(letter, bounds.centerX(), bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }

    /**
     * beginConfig and endConfig only mark the size and font settings; each returns this builder.
     */
    public static class Builder {
        /**
         * A null font leaves the paint on its default typeface.
         */
        private Typeface font;
        private int width, height;

        public Builder beginConfig() {
            return this;
        }

        public Builder font(Typeface font) {
            this.font = font;
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        public LetterDrawable build(String letter, int color) {
            return new LetterDrawable(this, letter, color);
        }
    }
}
