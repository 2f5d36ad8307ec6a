/*
 * Robolectric tests of the blog screens against the served shop data: the side menu's Blog entry,
 * the post list and its on-device cache, the category drawer, the category filter screen, the
 * single-post screen and the main page's compact post list. Each test first calls ShopHost.serve
 * and launch, then opens activities from intents built by hand or captured with
 * ShopHost.nextStarted. The expected counts come from that data: five posts in all, three for
 * category 6 and two for category 5. Helpers at the end find a row, list item or list by the text
 * it shows, and count cached posts through BlogDao.
 */
package com.mivanix.blog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivanix.ShopHost;
import com.mivanix.aftab8.R;
import com.mivanix.blog.adapter.CompactPostAdapter;
import com.valreria.setting.blog.BlogDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;


@RunWith(RobolectricTestRunner.class)
public class BlogTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void blogMenuShowsPostsCachesThemAndDrillsDownThroughPostCategories() {
        ShopHost.serve("{}");
        Activity main = ShopHost.launch();
        RecyclerView menu = (RecyclerView) main.findViewById(R.id.right_menu_recy);
        // rowWith only looks at rows already laid out, so "Blog" must be among the visible menu
        // rows.
        ShopHost.tap(menu, rowWith(menu, "Blog"));
        Intent toBlog = ShopHost.nextStarted(main);
        // The menu passes the tapped row's label to the blog screen as its title extra.
        assertEquals("Blog", toBlog.getStringExtra(ActBlog.EXTRA_TITLE_KEY));

        Activity blog = ShopHost.open(toBlog);
        RecyclerView posts = (RecyclerView) blog.findViewById(R.id.recyclerview_main_post);
        // Posts load asynchronously; the wait ends once all five served posts are in the adapter.
        ShopHost.waitFor(() -> posts.getAdapter().getItemCount() == 5);
        // The extra idle time lets the RecyclerView bind and lay out rows, so
        // findViewByPosition(0) and texts see real cells.
        ShopHost.idle(200);
        assertTrue(ShopHost.texts(posts).contains("Summer sale starts"));
        View cell = posts.getLayoutManager().findViewByPosition(0);
        // Checks the cell layout: the title sits inside the header container and the date inside
        // the footer.
        assertEquals(cell.findViewById(R.id.list_post_one_header), cell.findViewById(R.id.list_post_one_title).getParent());
        assertEquals(cell.findViewById(R.id.list_post_one_footer), cell.findViewById(R.id.list_post_one_date).getParent());
        // The cache is written after the list shows. cachedPosts returns -1 on SQLiteException, so
        // a locked or replaced file makes the wait retry instead of failing.
        ShopHost.waitFor(() -> cachedPosts(blog) == 5);

        // Each of the four top-bar text views must be at least one line tall, so its title or icon
        // glyph is not cut off.
        for (int id : new int[] {R.id.textview_menu_left_icon, R.id.textView_menu_left_title,
                R.id.textView_menu_right_title, R.id.textview_menu_right_icon}) {
            TextView inBar = blog.findViewById(id);
            assertTrue(inBar.getHeight() >= inBar.getLineHeight());
        }
        DrawerLayout drawerLayout = blog.findViewById(R.id.main_drawer_layout);
        ShopHost.tap(blog.findViewById(R.id.textView_menu_left_title));
        // The drawer slides in as frames are drawn.
        View decor = blog.getWindow().getDecorView();
        // Native graphics mode lets the decor view draw into a real bitmap; 40 rounds of 20 ms
        // give 800 ms of animation time with a frame drawn at each step.
        Bitmap frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            decor.draw(new Canvas(frame));
        }
        // isDrawerOpen turns true only once the slide has finished, which the drawn frames allow.
        assertTrue(drawerLayout.isDrawerOpen(blog.findViewById(R.id.relativeLayout_left)));

        ListView drawer = (ListView) blog.findViewById(R.id.drawer_list_left);
        View back = blog.findViewById(R.id.textView_list_back_left);
        View footer = blog.findViewById(R.id.textView_list_footer_left);
        // The top level shows two categories.
        assertEquals(2, drawer.getAdapter().getCount());
        // itemNamed finds the position by text. Picking "Guides", which has children, moves the
        // list down into it: one child is shown and the back row appears.
        drawer.performItemClick(null, itemNamed(drawer, "Guides"), 0);
        assertEquals(1, drawer.getAdapter().getCount());
        assertEquals(View.VISIBLE, back.getVisibility());
        // The footer opens the filter screen for the category now shown as parent, "Guides" with
        // id "6".
        footer.performClick();
        assertEquals("6", ShopHost.nextStarted(blog).getStringExtra("cat_id"));
        // A child with no children of its own opens the filter screen directly with its own id,
        // "7".
        drawer.performItemClick(null, itemNamed(drawer, "Size guides"), 0);
        assertEquals("7", ShopHost.nextStarted(blog).getStringExtra("cat_id"));
        // Back returns to the top level and hides the back row again.
        back.performClick();
        assertEquals(2, drawer.getAdapter().getCount());
        assertEquals(View.GONE, back.getVisibility());

        ShopHost.tap(posts, 0);
        Intent toPost = ShopHost.nextStarted(blog);
        // The first row is post 502. Its whole JSON is passed as ext_jsonpost along with the id.
        assertEquals(502, toPost.getIntExtra("id", 0));
        assertTrue(toPost.getStringExtra("ext_jsonpost").contains("Summer sale starts"));
        // The right bar icon finishes the blog activity.
        ShopHost.tap(blog.findViewById(R.id.textview_menu_right_icon));
        ShopHost.waitFor(blog::isFinishing);
    }

    @Test
    public void filterListsThePostsOfACategoryWithItsSubCategoriesOrAllForAnEmptyId() {
        ShopHost.serve("{}");
        Activity main = ShopHost.launch();
        Activity guides = ShopHost.open(new Intent(main, ActFilter.class).putExtra("cat_id", "6"));
        RecyclerView list = (RecyclerView) guides.findViewById(R.id.recyclerview_act_filter);
        // Category 6 yields three posts, which by the test's premise include posts filed under its
        // sub-categories.
        ShopHost.waitFor(() -> list.getAdapter().getItemCount() == 3);
        ShopHost.idle(200);
        // The filter screen shows the category's name, found anywhere in its view tree.
        assertTrue(ShopHost.texts(guides.getWindow().getDecorView()).contains("Guides"));
        assertTrue(ShopHost.texts(list).contains("How to choose a T-shirt size"));

        // An empty cat_id lists every post, all five.
        Activity all = ShopHost.open(new Intent(main, ActFilter.class).putExtra("cat_id", ""));
        RecyclerView allList = (RecyclerView) all.findViewById(R.id.recyclerview_act_filter);
        ShopHost.waitFor(() -> allList.getAdapter().getItemCount() == 5);
    }

    @Test
    public void postShowsFromTheListsJsonOrIsFetchedById() {
        ShopHost.serve("{}");
        Activity main = ShopHost.launch();
        Activity filter = ShopHost.open(new Intent(main, ActFilter.class).putExtra("cat_id", "5"));
        RecyclerView list = (RecyclerView) filter.findViewById(R.id.recyclerview_act_filter);
        ShopHost.waitFor(() -> list.getAdapter().getItemCount() == 2);
        ShopHost.idle(200);
        // Category 5 lists two posts; row 1 is the shop-opening post.
        ShopHost.tap(list, 1);
        // Opens the very intent the list started; the title and body are asserted at once, with no
        // wait for a fetch.
        Activity fromList = ShopHost.open(ShopHost.nextStarted(filter));
        assertTrue(ShopHost.texts(fromList.getWindow().getDecorView()).contains("Our shop is open"));
        assertTrue(shadowOf((WebView) fromList.findViewById(R.id.post_web_content)).getLastLoadDataWithBaseURL().data.contains("We opened our online shop."));

        // Post 503 is opened by id alone, so it must be fetched before its title appears.
        Activity byId = ShopHost.open(new Intent(main, ActViewPost.class).putExtra("id", 503).putExtra("parentList", "notification"));
        ShopHost.waitFor(() -> ShopHost.texts(byId.getWindow().getDecorView()).contains("How to choose a T-shirt size"));
        // The comment count label is the comments string followed by ": 1" for this post's single
        // comment.
        assertTrue(ShopHost.texts(byId.getWindow().getDecorView()).contains(byId.getString(R.string.comments) + ": 1"));
    }

    @Test
    public void mainPageBlogListShowsTitleAndDateOfEachPostAndOpensIt() {
        ShopHost.serve("{}");
        Activity main = ShopHost.launch();
        // Searches the whole main window for the compact list that shows the given post.
        RecyclerView list = listShowing(main.getWindow().getDecorView(), "Summer sale starts");
        View row = list.getLayoutManager().findViewByPosition(0);
        assertEquals("Summer sale starts", ((TextView) row.findViewById(R.id.cell_adp_main_post2_title)).getText().toString());
        // The date is shown exactly as the served string, without reformatting.
        assertEquals("2024-06-15 08:00:00", ((TextView) row.findViewById(R.id.cell_adp_main_post2_date)).getText().toString());
        ShopHost.tap(list, 0);
        assertEquals(502, ShopHost.nextStarted(main).getIntExtra("id", 0));
    }

    /**
     * Depth-first search that returns the first RecyclerView with a CompactPostAdapter whose text
     * includes the given string, or null if none matches.
     */
    private static RecyclerView listShowing(View view, String text) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof CompactPostAdapter
                && ShopHost.texts(view).contains(text)) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = listShowing(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The posts in blog.db; -1 while another run on this host deletes or copies that shared file. */
    private static int cachedPosts(Activity activity) {
        // Each call opens and closes its own DAO and returns the size of queryPosts(null).
        BlogDao dao = new BlogDao(activity);
        try {
            dao.open();
            int n = dao.queryPosts(null).size();
            dao.close();
            return n;
        } catch (SQLiteException e) {
            return -1;
        }
    }

    /**
     * Builds a fresh view for each position with getView(i, null, list), so items not on screen
     * are found too. A missing name fails the test with an AssertionError naming it.
     */
    private static int itemNamed(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (ShopHost.texts(list.getAdapter().getView(i, null, list)).contains(name)) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /**
     * Unlike itemNamed, only rows the layout manager has laid out are checked; positions with no
     * view return null and are skipped. It is package-private so other tests in this package can
     * use it.
     */
    static int rowWith(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.getLayoutManager().findViewByPosition(i);
            if (row != null && ShopHost.texts(row).contains(text)) {
                return i;
            }
        }
        throw new AssertionError(text + " not listed");
    }
}
