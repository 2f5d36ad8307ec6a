package com.mivanix;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.mivanix.WCommerce.Act_NavigationButtonTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import shopserver.ShopServer;

/**
 * The start, not a test: runs the app from its launcher under Robolectric against the stand-in
 * shop server, prints the screen it ends on and its texts, and saves its picture to
 * target/start.png.
 *
 *   mvn -B -q test -Dtest=AppStart [-Dmodules='{"woo2app_wallet":true}'] [-Dtheme=Act_Main2]
 *
 * theme is Act_Main (the default), Act_Main2 or Act_NavigationButton: the settings that the
 * server hands out choose it. The tab screen runs on the platform's own TabHost (the shadows of
 * Act_NavigationButtonTest), as on a device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {Act_NavigationButtonTest.RealTabHost.class, Act_NavigationButtonTest.RealTabActivity.class,
        Act_NavigationButtonTest.RealTabSpec.class, Act_NavigationButtonTest.TabScreens.class})
public class AppStart {

    @Test
    public void start() throws Exception {
        // The server must be serving, and the meta-data set, before launch, because the splash
        // reads both.
        ShopHost.serve(System.getProperty("modules", "{}"));
        String theme = System.getProperty("theme", "Act_Main");
        // These two settings decide the theme. "1" turns on the tab screen, and
        // DEFAULT_PRODUCT_CELL "2" selects Act_Main2.
        ShopServer.setSetting("NAVIGATION_BUTTON", theme.equals("Act_NavigationButton") ? "1" : "0");
        ShopServer.setSetting("DEFAULT_PRODUCT_CELL", theme.equals("Act_Main2") ? "2" : "1");

        Activity screen = ShopHost.launch();
        System.out.println("Showing: " + screen.getClass().getName());
        for (String text : ShopHost.texts(screen.getWindow().getDecorView())) {
            System.out.println("  " + text.replace('\n', ' '));
        }

        // launch has already idled, so the decor view is laid out and has a non-zero size for the
        // bitmap.
        View root = screen.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Real pixels are drawn only because the class runs in native graphics mode.
        root.draw(new Canvas(picture));
        File file = new File("target/start.png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
    }
}
