/*
 * Robolectric tests of the single-post screen when it is started from a notification with only a
 * post id. Each test serves the host with an empty JSON object, launches the app and opens the
 * post screen on top of it. One test checks that a known id is fetched, its title and HTML body
 * are shown, and back leads to the splash screen; the other checks that an id the server lacks
 * ends in the server-error toast.
 */
package com.mivanix.blog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.mivanix.ShopHost;
import com.mivanix.WCommerce.Act_Splash;
import com.mivanix.aftab8.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActViewPostTest {

    @Test
    public void aNotificationPostIsFetchedShownAndBackReturnsToTheApp() {
        ShopHost.serve("{}");
        Activity main = ShopHost.launch();
        // The "notification" parent list together with a bare id means no post JSON is passed, so
        // the screen must fetch post 501 itself.
        Activity post = ShopHost.open(new Intent(main, ActViewPost.class).putExtra("id", 501).putExtra("parentList", "notification"));
        // The title is filled only after the fetch returns, so the test waits for non-empty text
        // before asserting.
        ShopHost.waitFor(() -> ((TextView) post.findViewById(R.id.post_txt_title)).length() > 0);
        assertEquals("Our shop is open", ((TextView) post.findViewById(R.id.post_txt_title)).getText().toString());
        // The body reaches the WebView through loadDataWithBaseURL, and the shadow keeps the last
        // such call so its HTML can be searched.
        assertTrue(shadowOf((WebView) post.findViewById(R.id.post_web_content)).getLastLoadDataWithBaseURL().data.contains("We opened our online shop"));
        post.onBackPressed();
        // Back from this screen starts the splash activity rather than only finishing, and the
        // shadow records that as the next started activity.
        assertEquals(Act_Splash.class.getName(), shadowOf(post).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUnknownPostSaysTheServerFailed() {
        ShopHost.serve("{}");
        Activity main = ShopHost.launch();
        Activity post = ShopHost.open(new Intent(main, ActViewPost.class).putExtra("id", 9999).putExtra("parentList", "notification"));
        // Only the latest toast is checked; the test passes once it equals the server_error
        // string.
        ShopHost.waitFor(() -> post.getString(R.string.server_error).equals(ShadowToast.getTextOfLatestToast()));
    }
}
