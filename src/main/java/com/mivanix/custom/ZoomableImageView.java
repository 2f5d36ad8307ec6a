/*
 * Image view that fits a bitmap to its bounds and lets the user pinch to zoom between minScale and
 * maxScale and drag to pan. All of this goes through one Matrix applied in MATRIX scale mode.
 * onMeasure computes the fitted scale and the centering offsets and resets zoom. The
 * ScaleGestureDetector listener changes currentScale and the pan limits, while the touch listener
 * feeds each event to that detector first, then pans within the limits and turns small taps into
 * clicks.
 */
package com.mivanix.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class ZoomableImageView extends ImageView {

    Matrix matrix = new Matrix();
    /**
     * Holds NONE, DRAG or ZOOM; a drag pans only while zoomed in, while ZOOM pans at any scale.
     */
    int touchMode = NONE;
    PointF lastTouch = new PointF();
    PointF startTouch = new PointF();
    // Scale
    ScaleGestureDetector scaleDetector;
    // Parameters
    float minScale = 1f;
    float maxScale = 4f;
    // Variables
    float bitmapWidth;
    float bitmapHeight;
    float offsetX;
    /**
     * Zoom relative to the fitted image, where 1 means fitted and 2 means twice the fitted size.
     */
    float currentScale = minScale;
    float offsetY;
    float scaledImageWidth;
    float scaledImageHeight;
    /**
     * How far the zoomed image overflows the view on each axis, equal to currentScale times the
     * fitted size minus the view size, and negative while the image is smaller than the view. Pan
     * and zoom clamping compare the matrix translation against -maxTranslate and 0.
     */
    float maxTranslateX;
    float maxTranslateY;
    float viewWidth;
    float viewHeight;
    float[] values;
    Context context;
    // Touch Modes
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        super.setClickable(true);
        this.context = context;
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());

        matrix.setTranslate(1f, 1f);
        values = new float[9];
        setImageMatrix(matrix);
        setScaleType(ImageView.ScaleType.MATRIX);

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The detector sees each event first, so onScale may already have moved the matrix
                // before the pan code below reads its translation.
                scaleDetector.onTouchEvent(event);
                matrix.getValues(values);
                float x = values[Matrix.MTRANS_X];
                float y = values[Matrix.MTRANS_Y];
                PointF currPoint = new PointF(event.getX(), event.getY());

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastTouch.set(event.getX(), event.getY());
                        startTouch.set(lastTouch);
                        touchMode = DRAG;
                        break;

                    case MotionEvent.ACTION_MOVE:

                        if (touchMode == ZOOM || (touchMode == DRAG && currentScale > minScale)) {
                            float deltaX = currPoint.x - lastTouch.x;
                            float deltaY = currPoint.y - lastTouch.y;

                            float scaleWidth = Math.round(scaledImageWidth * currentScale);
                            float scaleHeight = Math.round(scaledImageHeight * currentScale);

                            // When the zoomed image is narrower than the view, horizontal movement
                            // is dropped and only vertical panning is clamped. The next branch
                            // does the same for an image shorter than the view.
                            if (scaleWidth < viewWidth) {
                                deltaX = 0;
                                if (y + deltaY > 0)
                                    deltaY = -y;
                                else if (y + deltaY < -maxTranslateY)
                                    deltaY = -(y + maxTranslateY);
                            } else if (scaleHeight < viewHeight) {
                                deltaY = 0;
                                if (x + deltaX > 0)
                                    deltaX = -x;
                                else if (x + deltaX < -maxTranslateX)
                                    deltaX = -(x + maxTranslateX);
                            } else {
                                // Example: with x at -100 and a drag of +150, x + deltaX is 50,
                                // which is over 0, so deltaX becomes 100 and the image's left edge
                                // stops at the view's left edge.
                                if (x + deltaX > 0)
                                    deltaX = -x;
                                else if (x + deltaX < -maxTranslateX)
                                    deltaX = -(x + maxTranslateX);

                                if (y + deltaY > 0)
                                    deltaY = -y;
                                else if (y + deltaY < -maxTranslateY)
                                    deltaY = -(y + maxTranslateY);
                            }

                            matrix.postTranslate(deltaX, deltaY);
                            // lastTouch advances only when a pan is applied, so each delta is
                            // measured from the last applied position.
                            lastTouch.set(currPoint.x, currPoint.y);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        touchMode = NONE;
                        int xDiff = (int) Math.abs(currPoint.x - startTouch.x);
                        int yDiff = (int) Math.abs(currPoint.y - startTouch.y);
                        // A release within 3 pixels of the press on both axes counts as a tap
                        // rather than a drag.
                        if (xDiff < 3 && yDiff < 3) {
                            performClick();
                        }
                        break;

                    case MotionEvent.ACTION_POINTER_UP:
                        touchMode = NONE;
                        break;

                    case MotionEvent.ACTION_POINTER_DOWN:
                        lastTouch.set(event.getX(), event.getY());
                        startTouch.set(lastTouch);
                        touchMode = ZOOM;
                        break;
                }
                // Every event re-applies the matrix and redraws, and returning true consumes the
                // event.
                setImageMatrix(matrix);
                invalidate();
                return true;
            }
        });
    }

    /**
     * Only this setter records the bitmap size that onMeasure divides by, and a null bitmap throws
     * here.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmapWidth = bm.getWidth();
        bitmapHeight = bm.getHeight();
    }

    /**
     * Takes effect at the next pinch and does not shrink an image already zoomed past the new
     * limit.
     */
    public void setMaxZoom(float x) {
        maxScale = x;
    }

    /**
     * Every measure pass resets zoom to fitted. Example: a 1000x2000 view and a 500x500 bitmap
     * give scaleX 2 and scaleY 4, so scale is 2. The image becomes 1000x1000 with offsetX 0 and
     * offsetY 500, and at scale 1 maxTranslateX is 0 and maxTranslateY is -1000.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Rescales image to fit the view
        float scaleX = viewWidth / bitmapWidth;
        float scaleY = viewHeight / bitmapHeight;
        float scale = Math.min(scaleX, scaleY);
        matrix.setScale(scale, scale);
        setImageMatrix(matrix);
        currentScale = 1f;

        // Center the image
        offsetY = viewHeight - (scale * bitmapHeight);
        offsetX = viewWidth - (scale * bitmapWidth);
        offsetY /= 2;
        offsetX /= 2;

        matrix.postTranslate(offsetX, offsetY);

        scaledImageWidth = viewWidth - 2 * offsetX;
        scaledImageHeight = viewHeight - 2 * offsetY;
        maxTranslateX = viewWidth * currentScale - viewWidth - (2 * offsetX * currentScale);
        maxTranslateY = viewHeight * currentScale - viewHeight - (2 * offsetY * currentScale);
        setImageMatrix(matrix);
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            touchMode = ZOOM;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Example: currentScale 3.8 with a factor of 1.1 gives 4.18. currentScale is capped at
            // 4 and the factor becomes 4 / 3.8, about 1.053, so the matrix lands exactly on the
            // limit.
            float scaleFactor = detector.getScaleFactor();

            float oldCurrentScale = currentScale;
            currentScale *= scaleFactor;

            if (currentScale > maxScale) {
                currentScale = maxScale;
                scaleFactor = maxScale / oldCurrentScale;
            } else if (currentScale < minScale) {
                currentScale = minScale;
                scaleFactor = minScale / oldCurrentScale;
            }

            maxTranslateX = viewWidth * currentScale - viewWidth - (2 * offsetX * currentScale);
            maxTranslateY = viewHeight * currentScale - viewHeight - (2 * offsetY * currentScale);

            // While the zoomed image still fits on either axis, it scales about the view center;
            // once it overflows both axes, it scales about the fingers' focus point.
            if (scaledImageWidth * currentScale <= viewWidth || scaledImageHeight * currentScale <= viewHeight) {
                matrix.postScale(scaleFactor, scaleFactor, viewWidth / 2, viewHeight / 2);

                // Shrinking can open a gap at an edge, so the translation is pulled back into
                // range: only y when the width fits, otherwise only x.
                if (scaleFactor < 1) {
                    matrix.getValues(values);
                    float x = values[Matrix.MTRANS_X];
                    float y = values[Matrix.MTRANS_Y];
                    if (scaleFactor < 1) {
                        if (Math.round(scaledImageWidth * currentScale) < viewWidth) {
                            if (y < -maxTranslateY)
                                matrix.postTranslate(0, -(y + maxTranslateY));
                            else if (y > 0)
                                matrix.postTranslate(0, -y);
                        } else {
                            if (x < -maxTranslateX)
                                matrix.postTranslate(-(x + maxTranslateX), 0);
                            else if (x > 0)
                                matrix.postTranslate(-x, 0);
                        }
                    }
                }
            } else {
                matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
                matrix.getValues(values);
                float x = values[Matrix.MTRANS_X];
                float y = values[Matrix.MTRANS_Y];

                // Translation is clamped only when shrinking, on both axes, using the limits
                // recomputed above.
                if (scaleFactor < 1) {
                    if (x < -maxTranslateX)
                        matrix.postTranslate(-(x + maxTranslateX), 0);
                    else if (x > 0)
                        matrix.postTranslate(-x, 0);

                    if (y < -maxTranslateY)
                        matrix.postTranslate(0, -(y + maxTranslateY));
                    else if (y > 0)
                        matrix.postTranslate(0, -y);
                }
            }
            return true;
        }
    }
}
