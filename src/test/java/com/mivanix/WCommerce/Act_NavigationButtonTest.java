/*
 * Runs the bottom-tab screen with the platform's TabHost and TabActivity code. This works by
 * mapping their classes to shadows that add nothing. TabScreens stands in for
 * LocalActivityManager. Each tab id builds its activity once, through the full lifecycle, and
 * reuses it on later visits, and getCurrentActivity returns the tab last started. start sets
 * NAVIGATION_BUTTON so the launched screen is Act_NavigationButton. The test then taps each tab,
 * checks which activity is current, and presses back twice.
 */
package com.mivanix.WCommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import com.mivanix.ShopHost;
import com.mivanix.WCommerce_T2.Act_Main2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.HashMap;
import java.util.Map;

import shopserver.ShopServer;

/** The tab screen runs with the platform's own TabHost and TabActivity, not Robolectric's stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Act_NavigationButtonTest.RealTabHost.class, Act_NavigationButtonTest.RealTabActivity.class,
        Act_NavigationButtonTest.RealTabSpec.class,
        Act_NavigationButtonTest.TabScreens.class})
public class Act_NavigationButtonTest {

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {}

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {}

    /** Builds each tab's screen as Robolectric builds activities, leaving its window to the tab. */
    @Implements(LocalActivityManager.class)
    public static class TabScreens {
        /**
         * Activities are cached by tab id, so returning to a tab yields the same instance. current
         * is only set by startActivity.
         */
        private final Map<String, Activity> started = new HashMap<>();
        private Activity current;

        @Implementation
        protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
            current = started.get(id);
            if (current == null) {
                // The class is loaded from the intent's component name and run from create through
                // resume, so its views exist before the tab shows them.
                current = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class), intent).create().start().postCreate(null).resume().get();
                started.put(id, current);
            }
            // The tab host takes the activity's window as the tab's content.
            return current.getWindow();
        }

        @Implementation
        protected Activity getCurrentActivity() {
            return current;
        }
    }

    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivityGroup {}

    private Act_NavigationButton start() {
        ShopHost.serve("{}");
        // These server settings are read at launch, which is why they are set before
        // ShopHost.launch.
        ShopServer.setSetting("NAVIGATION_BUTTON", "1");
        ShopServer.setSetting("DEFAULT_PRODUCT_CELL", "2");
        return (Act_NavigationButton) ShopHost.launch();
    }

    @Test
    public void eachTabShowsItsScreenAndBackReturnsHome() {
        Act_NavigationButton nav = start();
        assertEquals(Act_Main2.class, nav.getLocalActivityManager().getCurrentActivity().getClass());
        nav.searchTab.performClick();
        assertEquals(Act_Psearch.class, nav.getLocalActivityManager().getCurrentActivity().getClass());
        nav.catTab.performClick();
        assertEquals(Act_Pcat.class, nav.getLocalActivityManager().getCurrentActivity().getClass());
        nav.buyTab.performClick();
        assertEquals("tabId_buy", nav.tabHost.getCurrentTabTag());
        assertEquals(Act_Basket.class, nav.getLocalActivityManager().getCurrentActivity().getClass());

        // From the buy tab, back returns to the home tab. Back on the home tab neither finishes
        // the screen nor changes the home activity.
        nav.onBackPressed();
        assertEquals("tabId_home", nav.tabHost.getCurrentTabTag());
        nav.onBackPressed();
        assertFalse(nav.isFinishing());
        assertEquals(Act_Main2.class, nav.getLocalActivityManager().getCurrentActivity().getClass());
    }
}
