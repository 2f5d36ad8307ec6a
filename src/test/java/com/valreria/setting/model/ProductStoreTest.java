/*
 * Tests how ProductStore saves and reads products and WooCommerce categories. setUp puts one item
 * into the pref_jsonbuy cart preference before opening the store. That lets the first test show
 * that opening a fresh database empties the cart. tearDown closes the store after each test.
 */
package com.valreria.setting.model;

import static com.valreria.setting.model.Fixtures.product;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.valreria.setting.pref.AppPreferences;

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

/** ProductStore on the shipped content.db, which the installer copies to /data/data/<package>/. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProductStoreTest {
    Context context;
    ProductStore store;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        new File("/data/data/" + context.getPackageName()).mkdirs();
        // The cart is seeded with one item so that the reset on opening can be seen.
        new AppPreferences(context).putString2("pref_jsonbuy", "[{\"product_id\":1}]");
        store = new ProductStore(context);
        store.open();
    }

    @After
    public void tearDown() {
        store.close();
    }

    @Test
    public void aFreshDatabaseEmptiesTheCartAndAProductIsSavedOnce() throws Exception {
        // Opening the store has reset the cart to an empty array.
        assertEquals("[]", new AppPreferences(context).getString3("pref_jsonbuy", ""));
        store.saveProduct(Product.fromJson(product(7)));
        // Product 7 is saved again with a new title. A single row with the new title is expected,
        // so a later save overwrites the earlier one with the same pid.
        store.saveProducts(Arrays.asList(Product.fromJson(product(7, "title", "دفتر")), Product.fromJson(product(8))));
        List<Product> saved = store.getProducts("pid = 7");
        assertEquals(1, saved.size());
        assertEquals("دفتر", saved.get(0).getTitle());
        // Products 7 and 8 make two rows in all.
        assertEquals(2, store.getProducts("").size());
    }

    @Test
    public void categoriesAreReplacedAndReadBackByParentInSavedOrder() {
        // This first set is dropped by the next save, as the last assertion checks.
        store.saveWooCategories(Arrays.asList(new Category(9, "قدیمی", "old", 0, "", "default", "", 0)));
        store.saveWooCategories(Arrays.asList(new Category(12, "لوازم", "tools", 0, "", "default", "https://127.0.0.1/t.png", 4),
                new Category(13, "چکش", "hammer", 12, "", "default", "", 1),
                new Category(11, "کتاب", "book", 0, "", "default", "", 2)));
        // Two top-level categories come back, with 12 first, in the order they were saved. This is
        // not id order, since 11 is lower.
        List<Category> top = store.getCategories("parent = 0");
        assertEquals(2, top.size());
        assertEquals(12, top.get(0).getId());
        assertEquals("https://127.0.0.1/t.png", top.get(0).getImageUrl());
        assertEquals(12, store.getCategories("id_ = 13").get(0).getParentId());
        assertEquals(0, store.getCategories("id_ = 9").size());
    }
}
