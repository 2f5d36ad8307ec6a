package com.valreria.setting.coustom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * Tints a drawable resource with a colour given as "#rrggbb" or "#aarrggbb":
 * with(context).withColor(hex).withDrawable(id).tint().get().
 */
public class DrawableTinter {

    private Context context;
    private int color;
    private Drawable drawable;

    private DrawableTinter(Context context) {
        this.context = context;
    }

    public static DrawableTinter with(Context context) {
        return new DrawableTinter(context);
    }

    public DrawableTinter withColor(String hexColor) {
        // An unknown colour format throws IllegalArgumentException.
        color = Color.parseColor(hexColor);
        return this;
    }

    public DrawableTinter withDrawable(int drawableId) {
        drawable = ContextCompat.getDrawable(context, drawableId);
        return this;
    }

    // mutate() keeps the tint off the shared drawable state of other users of the resource.
    public DrawableTinter tint() {
        // withDrawable must come first, or this throws. Without withColor, the colour is 0, which
        // is fully transparent.
        drawable = drawable.mutate();
        // SRC_IN keeps the drawable's alpha shape and fills it with the single colour.
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return this;
    }

    public Drawable get() {
        return drawable;
    }

    // The same steps under the names Act_Plist calls them by.
    public DrawableTinter color(String hexColor) { return withColor(hexColor); }
    public DrawableTinter drawable(int drawableId) { return withDrawable(drawableId); }
    /**
     * Unlike Drawable.mutate, this also applies the colour.
     */
    public DrawableTinter mutate() { return tint(); }
    public Drawable build() { return get(); }
}
