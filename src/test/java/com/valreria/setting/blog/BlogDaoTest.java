/*
 * Tests how BlogDao saves and queries blog categories and posts. setUp creates the app's data
 * directory and then opens the DAO, and tearDown closes it. Each test therefore runs between one
 * open and one close.
 */
package com.valreria.setting.blog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** BlogDao on the shipped blog.db, which DatabaseHelper copies to /data/data/<package>/. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BlogDaoTest {
    BlogDao dao;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // The directory must exist before the DAO opens, since the database file is placed there.
        new File("/data/data/" + context.getPackageName()).mkdirs();
        dao = new BlogDao(context);
        dao.open();
    }

    @After
    public void tearDown() {
        dao.close();
    }

    @Test
    public void categoriesFormATree() {
        // The first top-level result is expected to be category 2, which has the smaller fourth
        // constructor value, not category 1. Results are therefore not in id order or in insertion
        // order.
        dao.saveCategories(Arrays.asList(new Category(1, "مقالات", 0, 2, ""), new Category(2, "اخبار", 0, 1, ""),
                new Category(3, "فناوری", 1, 1, "")));
        List<Category> top = dao.queryCategories("parent=0");
        assertEquals("اخبار", top.get(0).getName());
        // Category 3 names 1 as its parent, so 1 has a child and 2 has none.
        assertTrue(dao.hasChildren(1));
        assertFalse(dao.hasChildren(2));
        assertEquals(1, dao.getChildCategories(1).get(0).getParentId());
        // Saving categories alone leaves the app-post query empty.
        assertTrue(dao.queryAppPosts(null).isEmpty());
    }

    @Test
    public void aPostIsStoredOnceWithTheNamesOfItsCategories() {
        dao.saveCategories(Arrays.asList(new Category(1, "مقالات", 0, 1, ""), new Category(2, "اخبار", 0, 1, "")));
        Post post = new Post(5, "مدیر", "2024-03-20 10:00:00", "متن", "عنوان", 0, "open", "");
        post.termIds.addAll(Arrays.asList(1, 2));
        // The same post is saved twice, the second time without category 1. The test expects one
        // stored post whose category names reflect only the later save.
        dao.savePosts(Arrays.asList(post));
        post.termIds.remove(Integer.valueOf(1));
        dao.savePosts(Arrays.asList(post));
        List<Post> posts = dao.queryPosts(null);
        assertEquals(1, posts.size());
        assertEquals(Arrays.asList("اخبار"), posts.get(0).categoryNames);
    }
}
