/*
 * Robolectric tests of a product's media and related screens: the image slider and zoomable
 * gallery, a slide fragment used on its own, reviews with letter avatars and posting, sharing, and
 * a paid order's downloadable files. Most tests go through view, which serves the host, launches
 * the app and opens a product by id in call mode 1, then waits for its title. The expected names,
 * counts and links come from the served shop data. An @After hook clears the one system property a
 * test sets, so later tests get the default spinner behaviour.
 */
package com.mivanix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivanix.ShopHost;
import com.mivanix.WCommerce.Act_Orderdetail;
import com.mivanix.WCommerce.Act_Pcomment;
import com.mivanix.WCommerce.Act_Pgallery;
import com.mivanix.WCommerce.Act_Pview;
import com.mivanix.aftab8.R;
import com.mivanix.fragment.SimpleImageFragment;
import com.valreria.setting.api.avatar.LetterDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class ProductMediaTest {

    /**
     * Serves and launches the host on every call, so each test uses it once.
     */
    private Activity view(String id) {
        ShopHost.serve("{}");
        ShopHost.launch();
        Activity screen = ShopHost.open(new Intent(RuntimeEnvironment.getApplication(), Act_Pview.class)
                .putExtra(Act_Pview.EXTRA_CALL, 1).putExtra(Act_Pview.EXTRA_ID, id));
        ShopHost.waitFor(() -> ((TextView) screen.findViewById(R.id.product_txt_title)).length() > 0);
        return screen;
    }

    @org.junit.After
    public void defaultSpinners() {
        // Runs after every test; clearing a property that was never set does nothing.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void aTappedProductImageOpensTheZoomableGalleryAtThatImage() {
        // the platform's Gallery reports a selection only when it changes; Robolectric's shadow does so on every call
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        Activity product = view("201");
        ViewPager slider = product.findViewById(R.id.product_pager);
        FragmentPagerAdapter images = (FragmentPagerAdapter) slider.getAdapter();
        // Jumps straight to the third image, with no smooth scroll.
        slider.setCurrentItem(2, false);
        images.getItem(2).getView().findViewById(R.id.iv_icon).performClick();
        Intent open = ShopHost.nextStarted(product);
        // The gallery is asked to open at the tapped index 2 and gets all three image URLs.
        assertEquals(2, open.getIntExtra(Act_Pgallery.POS_IMG_KEY, -1));
        assertEquals(3, open.getStringArrayListExtra("images").size());

        Activity gallery = ShopHost.open(open);
        ShopHost.idle(200);
        ViewPager pager = gallery.findViewById(R.id.actgallery_view_pager);
        Gallery thumbs = gallery.findViewById(R.id.actgallery_gallery);
        // The pager and the thumbnail strip both start at the requested image.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, thumbs.getSelectedItemPosition());
        assertEquals(3, thumbs.getAdapter().getCount());
        // The gallery bar shows the product's name.
        assertEquals("Phone X", ((TextView) gallery.findViewById(R.id.bar_txt_gallery)).getText().toString());
        // Each gallery page holds the app's zoomable touch image view.
        assertTrue(pager.findViewById(R.id.imageView_zoomable) instanceof com.mivanix.View.TouchView.HamiTouchImageView);
    }

    @Test
    public void aSlideOfTypeZeroOpensTheGalleryAtItsStart() {
        // A plain FragmentActivity hosts the fragment, so the slide is tested apart from the
        // product screen.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        java.util.ArrayList<String> pics = new java.util.ArrayList<>(List.of("a.png", "b.png"));
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                SimpleImageFragment.newInstance("a.png", "Slides", 0, "", pics, R.layout.fragment_main_slider)).commitNow();
        host.findViewById(R.id.iv_icon).performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(Act_Pgallery.class.getName(), open.getComponent().getClassName());
        assertEquals(pics, open.getStringArrayListExtra("images"));
        // A type-zero slide sends no position extra, so the default -1 comes back.
        assertEquals(-1, open.getIntExtra(Act_Pgallery.POS_IMG_KEY, -1));
    }

    /**
     * Waits for at least one review row, then idles so rows are bound before their texts are read.
     */
    private static List<String> comments(Activity screen) {
        ShopHost.waitFor(() -> ((RecyclerView) screen.findViewById(R.id.recyclerview_comment)).getAdapter().getItemCount() > 0);
        ShopHost.idle(200);
        return ShopHost.texts(screen.findViewById(R.id.recyclerview_comment));
    }

    @Test
    public void theReviewsAreListedWithLetterAvatarsAndANewReviewIsPostedButAnEmptyOneRefused() {
        Activity product = view("201");
        // The review button opens the review screen. Its intent is kept so the screen can be
        // opened again after posting.
        product.findViewById(R.id.product_btn_nazar).performClick();
        Intent open = ShopHost.nextStarted(product);
        Activity reviews = ShopHost.open(open);
        List<String> shown = comments(reviews);
        assertTrue(shown.toString(), shown.contains("Great camera."));
        RecyclerView list = reviews.findViewById(R.id.recyclerview_comment);
        ImageView avatar = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.show_letter_author);
        // The avatar is drawn as a LetterDrawable rather than loaded as an image.
        assertTrue(avatar.getDrawable() instanceof LetterDrawable);

        reviews.findViewById(R.id.fab_sendcomment_act_comment).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.button_comment_send).performClick();
        // Sending with empty fields is refused, and the dialog stays open.
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.editText_comment_dialog_name)).setText("Nima");
        ((EditText) dialog.findViewById(R.id.editText_comment_dialog_email)).setText("nima@example.com");
        ((EditText) dialog.findViewById(R.id.editText_comment_dialog_commentContent)).setText("Battery lasts two days.");
        dialog.findViewById(R.id.button_comment_send).performClick();
        // Posting is asynchronous; idle time lets the request complete.
        ShopHost.idle(500);

        // A new review screen from the same intent loads the reviews again and must show the
        // posted one.
        assertTrue(comments(ShopHost.open(open)).contains("Battery lasts two days."));
    }

    @Test
    public void sharingAProductSendsItsLinkWithItsPicture() {
        Activity product = view("101");
        product.findViewById(R.id.product_img_share).performClick();
        Intent chooser = ShopHost.nextStarted(product);
        // Sharing goes through a chooser that wraps the actual send intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the base URL with ?p= and the product id; EXTRA_STREAM must carry the
        // picture.
        assertEquals(ShopServer.baseUrl() + "/?p=101", send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM) != null);
    }

    @Test
    public void aPaidOrdersDownloadableItemsAreListedAndOpenTheirLinks() {
        ShopHost.serve("{}");
        // The order is marked paid before launch, so its details load as paid.
        ShopServer.payOrder(1002);
        ShopHost.launch();
        Activity order = ShopHost.open(new Intent(RuntimeEnvironment.getApplication(), Act_Orderdetail.class)
                .putExtra(Act_Orderdetail.EXTRA_ORDER, "1002"));
        View files = order.findViewById(R.id.act_orderdetail_btn_lstfile);
        // The files button becomes visible only after the order has loaded.
        ShopHost.waitFor(() -> files.getVisibility() == View.VISIBLE);
        files.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ShopHost.idle(200);
        RecyclerView list = dialog.findViewById(R.id.dlg_downloadfile_reclist);
        List<String> names = ShopHost.texts(list);
        assertTrue(names.toString(), names.contains("Java Basics (PDF)"));
        // The order has two downloadable items.
        assertEquals(2, list.getAdapter().getItemCount());
        ShopHost.tap(list, 0);
        Intent link = shadowOf(order).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // Only the link's prefix is checked, so anything after it is not compared.
        assertTrue(link.getDataString(), link.getDataString().startsWith(ShopServer.baseUrl() + "/download/wc_order_seed1002/311/0"));
    }
}
