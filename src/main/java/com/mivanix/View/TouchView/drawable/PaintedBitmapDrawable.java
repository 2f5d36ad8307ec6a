/*
 * Wraps a bitmap in a Drawable that draws it through one Paint with dithering and bitmap filtering
 * turned on, so alpha and color filter set on the drawable go to that paint. The bitmap's size is
 * captured once at construction and reported as both intrinsic and minimum size.
 */
package com.mivanix.View.TouchView.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Drawable implementation that paints a bitmap with its own dithered,
 * filtered paint.
 */
public class PaintedBitmapDrawable extends Drawable {
	protected Bitmap bitmap;
	protected Paint paint;
	protected int width;
	protected int height;

	public PaintedBitmapDrawable(final Bitmap bitmap) {
		super();

		this.bitmap = bitmap;
		if (this.bitmap != null) {
			width = bitmap.getWidth();
			height = bitmap.getHeight();
		} else {
			// A null bitmap gives a 0×0 size, and draw then paints nothing.
			width = height = 0;
		}

		paint = new Paint();

		paint.setDither(true);
		paint.setFilterBitmap(true);
	}

	@Override
	public void draw(final Canvas canvas) {
		// Recycled bitmaps are skipped because Canvas throws when asked to draw one.
		if (bitmap != null && !bitmap.isRecycled()) {
			final Rect bounds = getBounds();

			if (!bounds.isEmpty()) {
				// Scale the bitmap into the bounds when they are set.
				canvas.drawBitmap(bitmap, null, bounds, paint);
			} else {
				// With empty bounds the bitmap is drawn unscaled at the canvas origin, e.g. a
				// 40×30 bitmap covers 0..40 by 0..30.
				canvas.drawBitmap(bitmap, 0, 0, paint);
			}
		}
	}

	@Override
	public int getOpacity() {
		// Reported as translucent whatever the bitmap's pixels or the paint alpha.
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(final int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(final ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	@Override
	public int getIntrinsicWidth() {
		return width;
	}

	@Override
	public int getIntrinsicHeight() {
		return height;
	}

	@Override
	public int getMinimumWidth() {
		return width;
	}

	@Override
	public int getMinimumHeight() {
		return height;
	}
}
