/*
 * Arranges a menu button and its child FloatingActionButtons in one column along an edge, and
 * shows or hides the children by scaling and fading them. addButton pairs each button with a
 * generated label. The buttons and labels lists stay index-aligned, and removal, toggling,
 * measuring and layout all rely on that. open, close and toggle all go through setOpened, which
 * runs show on every pair. onLayout puts the menu button at the chosen corner and stacks each
 * further button one spacing beyond the previous one, with its label beside it.
 */
package com.mivanix.fab_pro;

import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu button that opens a column of FloatingActionButtons, each with its label beside it.
 * Label position 0 puts the labels on the left of buttons along the right edge, 1 on the right of
 * buttons along the left edge; open direction 0 opens upwards from the bottom, 1 downwards.
 */
public class FloatingActionMenu extends ViewGroup {
    /**
     * Milliseconds for each show or hide animation. It is also the delay before opened changes
     * after an animated toggle.
     */
    private static final int DURATION = 200;
    private final FloatingActionButton menuButton;
    private final ImageView menuIcon;
    /**
     * Kept in step with labels: entry i of one list belongs to entry i of the other.
     */
    private final List<FloatingActionButton> buttons = new ArrayList<>();
    private final List<TextView> labels = new ArrayList<>();
    private final float density;
    private int labelPosition, openDirection, spacing;
    private boolean opened, closedOnTouchOutside;
    private AnimatorSet iconToggleSet;

    public FloatingActionMenu(Context context) {
        this(context, null);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        spacing = dp(8);
        menuButton = new FloatingActionButton(context);
        // A tap on the menu button toggles the menu with animation.
        menuButton.setOnClickListener(v -> toggle(true));
        menuIcon = new ImageView(context);
        menuIcon.setScaleType(ImageView.ScaleType.CENTER);
        addView(menuButton);
        // The icon is added after the button so it draws over the circle; onLayout gives it the
        // button's bounds.
        addView(menuIcon);
    }

    private int dp(float value) {
        return (int) (value * density);
    }

    public void setMenuButtonColorNormal(int color) {
        menuButton.setColorNormal(color);
    }

    public void setMenuButtonColorPressed(int color) {
        menuButton.setColorPressed(color);
    }

    public ImageView getMenuIconView() {
        return menuIcon;
    }

    /** Played on the menu icon each time the menu opens or closes. */
    public void setIconToggleAnimatorSet(AnimatorSet set) {
        iconToggleSet = set;
    }

    public void setClosedOnTouchOutside(boolean close) {
        closedOnTouchOutside = close;
    }

    public void setLabelPosition(int position) {
        labelPosition = position;
        requestLayout();
    }

    public void setOpenDirection(int direction) {
        openDirection = direction;
        requestLayout();
    }

    /** Space between buttons, in dp. */
    public void setButtonSpacing(int spacing) {
        // Converted to pixels once here. For example, 8 at density 2.5 becomes 20, and dp
        // truncates any fraction.
        this.spacing = dp(spacing);
        requestLayout();
    }

    public void addButton(final FloatingActionButton button) {
        TextView label = new TextView(getContext());
        // The label text is read now, so setLabelText must be called on the button before
        // addButton; a later change does not reach this TextView.
        label.setText(button.label);
        label.setTextColor(0xFFFFFFFF);
        label.setPadding(dp(8), dp(4), dp(8), dp(4));
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC333333);
        background.setCornerRadius(dp(3));
        label.setBackground(background);
        // Tapping the label fires the button's own click listener.
        label.setOnClickListener(v -> button.performClick());
        buttons.add(button);
        labels.add(label);
        addView(button);
        addView(label);
        // New pairs take the menu's current state without animation, so while closed they start at
        // scale and alpha 0 and invisible.
        show(button, opened, false);
        show(label, opened, false);
    }

    public void addMenuButton(FloatingActionButton button) {
        addButton(button);
    }

    public void removeAllButtons() {
        // Removes pair by pair, which relies on both lists having the same length.
        for (int i = 0; i < buttons.size(); i++) {
            removeView(buttons.get(i));
            removeView(labels.get(i));
        }
        buttons.clear();
        labels.clear();
    }

    public void removeAllMenuButtons() {
        removeAllButtons();
    }

    public boolean isOpened() {
        return opened;
    }

    public void toggle(boolean animate) {
        if (opened) close(animate);
        else open(animate);
    }

    public void open(boolean animate) {
        if (!opened) setOpened(true, animate);
    }

    public void close(boolean animate) {
        if (opened) setOpened(false, animate);
    }

    /** With animation the menu counts as opened (or closed) once its buttons have moved. */
    private void setOpened(final boolean open, boolean animate) {
        // The icon animation plays only for animated changes.
        if (animate && iconToggleSet != null) iconToggleSet.start();
        for (int i = 0; i < buttons.size(); i++) {
            show(buttons.get(i), open, animate);
            show(labels.get(i), open, animate);
        }
        // Until the delay passes, opened keeps its old value. A second toggle within 200 ms
        // therefore sees the old state and repeats the same direction.
        if (animate) postDelayed(() -> opened = open, DURATION);
        else opened = open;
    }

    public void showMenuButton(boolean animate) {
        show(menuButton, true, animate);
        show(menuIcon, true, animate);
    }

    public void hideMenuButton(boolean animate) {
        // Closes first so no children stay shown while the menu button is hidden.
        close(animate);
        show(menuButton, false, animate);
        show(menuIcon, false, animate);
    }

    private void show(final View view, final boolean visible, boolean animate) {
        float to = visible ? 1 : 0;
        // Cancelling stops an earlier animation, and its end action does not then run, so it
        // cannot override the visibility set by this call.
        view.animate().cancel();
        // A view is made visible before it grows, but hidden only after it has shrunk. INVISIBLE
        // is used rather than GONE.
        if (visible) view.setVisibility(VISIBLE);
        if (!animate) {
            view.setScaleX(to);
            view.setScaleY(to);
            view.setAlpha(to);
            if (!visible) view.setVisibility(INVISIBLE);
            return;
        }
        view.animate().scaleX(to).scaleY(to).alpha(to).setDuration(DURATION)
                .withEndAction(() -> view.setVisibility(visible ? VISIBLE : INVISIBLE));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a touch that reaches this ViewGroup itself, not one consumed by a child button,
        // closes the open menu; the event is then consumed.
        if (closedOnTouchOutside && opened && event.getAction() == MotionEvent.ACTION_DOWN) {
            close(true);
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Hidden children are measured too, so the menu has the same size whether it is open or
        // closed.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int width = menuButton.getMeasuredWidth(), height = menuButton.getMeasuredHeight();
        for (int i = 0; i < buttons.size(); i++) {
            // For example, two 128 px buttons under a 128 px menu button with 16 px spacing give a
            // height of 128 + 2 × (16 + 128) = 416 px before padding.
            width = Math.max(width, buttons.get(i).getMeasuredWidth() + dp(8) + labels.get(i).getMeasuredWidth());
            height += spacing + buttons.get(i).getMeasuredHeight();
        }
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Label position 1 means the left edge and any other value the right edge. Open direction
        // 0 means upwards and any other value downwards.
        boolean leftEdge = labelPosition == 1, up = openDirection == 0;
        int half = menuButton.getMeasuredWidth() / 2;
        // Every button is centred on the menu button's centre line, half its width in from the
        // padded edge.
        int centerX = leftEdge ? getPaddingLeft() + half : r - l - getPaddingRight() - half;
        int y = up ? b - t - getPaddingBottom() : getPaddingTop();
        // place returns the menu button's far edge, and each next button is offset from that edge
        // by spacing.
        y = place(menuButton, centerX, y, up);
        menuIcon.layout(menuButton.getLeft(), menuButton.getTop(), menuButton.getRight(), menuButton.getBottom());
        for (int i = 0; i < buttons.size(); i++) {
            View button = buttons.get(i), label = labels.get(i);
            y = place(button, centerX, up ? y - spacing : y + spacing, up);
            // The label goes on the side away from the screen edge, 8dp from its button.
            int labelX = leftEdge ? button.getRight() + dp(8) : button.getLeft() - dp(8) - label.getMeasuredWidth();
            // Centres the label vertically on its button.
            int labelY = (button.getTop() + button.getBottom() - label.getMeasuredHeight()) / 2;
            label.layout(labelX, labelY, labelX + label.getMeasuredWidth(), labelY + label.getMeasuredHeight());
        }
    }

    /** Lays the view out centred on centerX from edge y, and returns its far edge. */
    private int place(View view, int centerX, int y, boolean up) {
        // For example, upwards with y 500 and height 128 gives top 372, and 372 is returned;
        // downwards from y 0 it returns 128.
        int top = up ? y - view.getMeasuredHeight() : y, left = centerX - view.getMeasuredWidth() / 2;
        view.layout(left, top, left + view.getMeasuredWidth(), top + view.getMeasuredHeight());
        return up ? top : top + view.getMeasuredHeight();
    }
}
