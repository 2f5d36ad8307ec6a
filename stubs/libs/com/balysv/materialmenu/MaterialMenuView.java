// Stand-in for material-menu (com.balysv), which is not served here: only the members this app calls.
// Draws three bars (BURGER) or a cross (X), without the animation between them.
package com.balysv.materialmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MaterialMenuView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private MaterialMenuDrawable.IconState state = MaterialMenuDrawable.IconState.BURGER;

    public MaterialMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void animateIconState(MaterialMenuDrawable.IconState state) {
        this.state = state;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float s = Math.min(getWidth(), getHeight()) / 3f, x = getWidth() / 2f - s / 2, y = getHeight() / 2f - s / 2;
        if (state == MaterialMenuDrawable.IconState.X) {
            canvas.drawLine(x, y, x + s, y + s, paint);
            canvas.drawLine(x, y + s, x + s, y, paint);
        } else {
            for (int i = 0; i < 3; i++)
                canvas.drawLine(x, y + i * s / 2, x + s, y + i * s / 2, paint);
        }
    }
}
