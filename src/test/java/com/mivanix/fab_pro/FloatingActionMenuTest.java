/*
 * Robolectric test of the floating action menu in a bare activity, run with the plain Application
 * class instead of the app's own. It builds a menu with one labelled button and installs an
 * icon-toggle animator set whose scale-in records whether the menu was open when it began. It then
 * taps the icon to open the menu and a corner point to close it, checking the item's visibility
 * and the recorded states. Each tap is followed by 500 ms of main-looper time so the animations
 * can finish.
 */
package com.mivanix.fab_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.mivanix.ShopHost;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FloatingActionMenuTest {

    @Test
    public void tappingTheMenuButtonOpensTheMenuAndATouchOutsideClosesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FloatingActionMenu menu = new FloatingActionMenu(activity);
        FloatingActionButton item = new FloatingActionButton(activity);
        item.setLabelText("سبد خرید");
        menu.addMenuButton(item);
        menu.setClosedOnTouchOutside(true);
        // As the screens set it up: the icon swaps when its scale-in starts, by the state seen then.
        final List<Boolean> seenOpened = new ArrayList<>();
        ObjectAnimator scaleOut = ObjectAnimator.ofFloat(menu.getMenuIconView(), "scaleX", 1.0F, 0.2F).setDuration(50);
        ObjectAnimator scaleIn = ObjectAnimator.ofFloat(menu.getMenuIconView(), "scaleX", 0.2F, 1.0F).setDuration(150);
        scaleIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                seenOpened.add(menu.isOpened());
            }
        });
        AnimatorSet set = new AnimatorSet();
        set.play(scaleIn).after(scaleOut);
        menu.setIconToggleAnimatorSet(set);
        activity.setContentView(menu);
        idle();
        // Before any tap, the item is laid out but kept invisible.
        assertEquals(View.INVISIBLE, item.getVisibility());

        View icon = menu.getMenuIconView();
        // Taps the centre of the menu icon, in the menu's own coordinates.
        tap(menu, (icon.getLeft() + icon.getRight()) / 2f, (icon.getTop() + icon.getBottom()) / 2f);
        assertTrue(menu.isOpened());
        assertEquals(View.VISIBLE, item.getVisibility());
        // The opened item sits wholly above the menu icon.
        assertTrue(item.getBottom() <= icon.getTop());

        // Point (1, 1) lies inside the menu view but away from both the icon and the item; with
        // close-on-touch-outside set, this closes the menu.
        tap(menu, 1, 1);
        assertFalse(menu.isOpened());
        assertEquals(View.INVISIBLE, item.getVisibility());
        // The scale-in ran twice: on opening it saw isOpened still false, and on closing it saw it
        // still true.
        assertEquals(List.of(false, true), seenOpened);
    }

    private static void tap(View view, float x, float y) {
        ShopHost.touch(view, x, y);
        idle();
    }

    private static void idle() {
        // 500 ms covers the 50 ms scale-out plus the 150 ms scale-in of the icon set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
