package com.mivanix.View.TouchView;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.mivanix.View.TouchView.drawable.PaintedBitmapDrawable;
import com.mivanix.custom.ZoomableImageView;

/**
 * The gallery's zoomable image. A bitmap drawable (as Picasso hands it) goes through
 * setImageBitmap, which the zoom fits to, and is drawn as a PaintedBitmapDrawable. While zoomed
 * in, horizontal drags pan the image until its edge instead of turning the pager's page.
 */
public class HamiTouchImageView extends ZoomableImageView {
    /**
     * Set only while setImageBitmap runs. A BitmapDrawable that comes back through
     * setImageDrawable is then wrapped instead of re-entering setImageBitmap.
     */
    private boolean settingBitmap;

    public HamiTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (!(drawable instanceof BitmapDrawable)) {
            super.setImageDrawable(drawable);
        } else if (settingBitmap) {
            super.setImageDrawable(new PaintedBitmapDrawable(((BitmapDrawable) drawable).getBitmap()));
        } else {
            settingBitmap = true;
            setImageBitmap(((BitmapDrawable) drawable).getBitmap());
            settingBitmap = false;
        }
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        if (getDrawable() == null) return false;
        float[] values = new float[9];
        getImageMatrix().getValues(values);
        // These are the screen x of the image edges. With translate -100 and scale 2 on a
        // 500-pixel-wide drawable, left is -100 and right is 900.
        float left = values[Matrix.MTRANS_X], right = left + getDrawable().getIntrinsicWidth() * values[Matrix.MSCALE_X];
        // The half-pixel margin keeps float rounding at a fitted edge from counting as room to
        // pan.
        return direction < 0 ? left < -0.5f : right > getWidth() + 0.5f;
    }
}
