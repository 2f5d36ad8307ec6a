package com.valreria.setting.coustom;

import android.graphics.drawable.GradientDrawable;

public class DrawableUtils {

    /**
     * Both defaults are plain ints with no unit conversion, so callers pass pixels.
     */
    public static int DEFAULT_STROKE_WIDTH = 2;
    public static int DEFAULT_CORNER_RADIUS = 2;

    /**
     * Create Rounded Drawable
     *
     * @param radius      corner
     * @param strokeWidth stroke width
     * @param strokeColor stroke color
     * @param solidColor  solid color
     * @return GradientDrawable
     */
    public static GradientDrawable createRoundedDrawable(int radius,
                                                         int strokeWidth,
                                                         int strokeColor,
                                                         int solidColor) {
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        // A stroke width of 0 draws no border.
        background.setStroke(strokeWidth, strokeColor);
        background.setCornerRadius(radius);
        background.setColor(solidColor);
        return background;
    }

    /**
     * Create Drawables With Different Corner Radii
     *
     * @param topRadius Top left and top right radius
     * @param bottomRadius Bottom left and bottom right radius
     * @param strokeWidth stroke width
     * @param strokeColor stroke color
     * @param solidColor solid color
     * @return Gradient Drawables
     */
    public static GradientDrawable createDrawableWithCornerRadii(int topRadius,
                                                                int bottomRadius,
                                                                int strokeWidth,
                                                                int strokeColor,
                                                                int solidColor) {
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setStroke(strokeWidth, strokeColor);
        // The array holds x/y radius pairs clockwise from the top left, so the first four values
        // set both top corners and the last four set bottom right and bottom left.
        background.setCornerRadii(
                new float[]{topRadius, topRadius, topRadius, topRadius,
                bottomRadius, bottomRadius, bottomRadius, bottomRadius});
        background.setColor(solidColor);
        return background;
    }
}
