/*
 * Parses a custom-categories response into Category objects and stores them with CategoryDao. It
 * checks that a second save replaces the first, that rows come back in their order field, and that
 * loadCategories takes an SQL where clause.
 */
package com.valreria.customcategory.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.valreria.customcategory.model.Category;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CategoryDaoTest {

    @Test
    public void customCategoriesAreReplacedAndReadByParentInTheirOrder() throws Exception {
        // A literal "null" body parses to an empty list.
        assertTrue(Category.parseList("https://127.0.0.1", "null").isEmpty());
        List<Category> parsed = Category.parseList("https://127.0.0.1", "{\"product_categories\":["
                + "{\"id\":4,\"name\":\"دوم\",\"slug\":\"b\",\"parent\":0,\"description\":\"\",\"display\":\"\",\"image\":\"http://127.0.0.1/b.png\",\"count\":1,\"order\":2},"
                + "{\"id\":5,\"name\":\"اول\",\"slug\":\"a\",\"parent\":0,\"description\":\"\",\"display\":\"\",\"image\":\"\",\"count\":3,\"order\":1},"
                + "{\"id\":6,\"name\":\"زیر\",\"slug\":\"c\",\"parent\":5,\"description\":\"\",\"display\":\"\",\"image\":\"\",\"count\":0,\"order\":null}]}");
        // The image URL comes back with the https scheme of the base that was passed in.
        assertEquals("https://127.0.0.1/b.png", parsed.get(0).getImage());

        CategoryDao dao = new CategoryDao(RuntimeEnvironment.getApplication());
        dao.open();
        dao.saveCategories(parsed.subList(0, 1));
        // Saving the first category and then all three leaves two top-level rows, not three, so
        // each save replaces the stored set.
        dao.saveCategories(parsed);
        List<Category> top = dao.loadCategories("parent = 0");
        assertEquals(2, top.size());
        // "اول" has order 1 and comes first, although the response listed it second.
        assertEquals("اول", top.get(0).getName());
        // Category 6 is stored despite its null order and keeps parent 5.
        assertEquals(5, dao.loadCategories("id_cat = 6").get(0).getParent());
        dao.close();
    }
}
