package com.mivanix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivanix.WCommerce.Act_Splash;
import com.valreria.setting.api.RequestBuilder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

/**
 * The host's part for the start and the tests: the stand-in shop server, the manifest meta-data
 * that ExtractPlaceHolders reads to point the app at it, and waiting for the app's requests.
 */
public final class ShopHost {

    private ShopHost() {}

    /** Starts (or resets) the stand-in server and points the app at it with these module flags. */
    public static void serve(String modulesJson) {
        try {
            // The server is started on every call. The reset below then clears any state left by
            // an earlier test in the same run.
            ShopServer.start(0);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        ShopServer.reset();
        Application app = RuntimeEnvironment.getApplication();
        install(app);
        ApplicationInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        // Robolectric's package info may carry no meta-data bundle yet.
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        // placeholder and module_json are stored transformed, as ExtractPlaceHolders expects.
        // push_registry is stored as the plain URL.
        info.metaData.putString("placeholder", RequestBuilder.xorTransform(ShopServer.baseUrl()));
        info.metaData.putString("module_json", RequestBuilder.xorTransform(modulesJson));
        info.metaData.putString("push_registry", ShopServer.baseUrl());
    }

    /** Makes /data/data/<package>/, where the app's installers copy its databases, as a device does. */
    private static void install(Application app) {
        new File("/data/data/" + app.getPackageName()).mkdirs();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        // 10_000_000_000 ns is ten seconds. nanoTime is used because it does not jump with the
        // wall clock.
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            // The deadline is checked before each idle, so a condition that is already true
            // returns without any idling.
            assertTrue("timed out waiting for the app", System.nanoTime() < end);
            idle(20);
        }
    }

    /** Runs the main looper for this long, so that requests answer and their callbacks run. */
    public static void idle(long millis) {
        // The do-while runs the looper at least once, even for zero milliseconds.
        long end = System.nanoTime() + millis * 1_000_000L;
        do {
            // idle runs the main-thread tasks that are due. The sleep gives the request threads
            // time to answer before the next pass.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is restored, and the loop keeps going until the deadline.
                Thread.currentThread().interrupt();
            }
        } while (System.nanoTime() < end);
    }

    /** Opens the activity that this Intent names, as the system would. */
    public static Activity open(Intent intent) {
        // Tests may open screens without calling serve, so the data directory is made here as
        // well.
        install(RuntimeEnvironment.getApplication());
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup drives the activity through create, start and resume to visible, as a launch
            // does.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the activity to start another one and returns that Intent. */
    public static Intent nextStarted(Activity from) {
        // peek leaves the Intent in place while waiting. getNextStartedActivity then takes it, so
        // the next call sees only newer starts.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** Starts the app from its launcher and follows the screens it opens past the splash. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Activity screen = open(new Intent(app, Act_Splash.class));
        // Every screen whose name contains "Splash" is followed on, so chained splash screens end
        // on the first screen after them.
        while (screen.getClass().getSimpleName().contains("Splash")) {
            screen = open(nextStarted(screen));
        }
        // The screen's own requests, such as the home sections, get 1.5 s to answer and render.
        idle(1500);
        return screen;
    }

    /** A finger's tap at the centre of this view, sent through its parent as touch events. */
    public static void tap(View view) {
        // getX and getY are relative to the parent, so the touch is sent to the parent in its own
        // coordinates.
        View parent = (View) view.getParent();
        touch(parent, view.getX() + view.getWidth() / 2f, view.getY() + view.getHeight() / 2f);
    }

    /**
     * A finger's tap on the row at this position of the list, once it is scrolled to and laid out:
     * the main looper's clock moves a second, so that the frames that lay the list out run.
     */
    public static void tap(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // scrollToPosition only posts the scroll. Moving the clock a second lets the layout frames
        // run so the row gets a view holder.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        tap(list.findViewHolderForAdapterPosition(position).itemView);
        idle(100);
    }

    /** A finger's tap at this point of the view: a down and, 50 ms later, an up touch event. */
    public static void touch(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // MotionEvent.obtain takes (downTime, eventTime, action, x, y, metaState). The up event
        // shares the down time and comes 50 ms after it.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The texts of the visible TextViews under this view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A view that is not VISIBLE hides its whole subtree, so its children are not read.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Empty texts are left out, so the list holds only what the user can read.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(texts(group.getChildAt(i)));
            }
        }
        return out;
    }
}
