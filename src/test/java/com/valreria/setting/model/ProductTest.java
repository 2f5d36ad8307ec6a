/*
 * Tests how Product parses the server JSON built by Fixtures and how it reports price, stock, sale
 * and cart state. It also tests how attributes and variations are read. The cached list form is
 * checked to round-trip through toJsonArray and fromJsonList and keep the server JSON.
 */
package com.valreria.setting.model;

import static com.valreria.setting.model.Fixtures.product;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProductTest {

    @Test
    public void aFreeProductHasNoSalePriceAndAMissingStockCountsAsNone() throws Exception {
        // A price of 0 should make the sale price 0, even though the fixture's sale_price is 1000.
        // The string null for stock is read as 0.
        Product free = Product.fromJson(product(1, "price", "0", "stock_quantity", "null"));
        assertEquals("0", free.getSalePrice());
        assertEquals("0", free.getStockQuantity());
        // With a nonzero price, the fixture's sale price of 1000 and stock of 4 are kept.
        Product paid = Product.fromJson(product(2, "on_sale", true));
        assertEquals("1000", paid.getSalePrice());
        assertEquals("4", paid.getStockQuantity());
        // on_sale true marks the product as on sale; the free product, which lacks it, is not.
        assertTrue(paid.isOnSale());
        assertFalse(free.isOnSale());
    }

    @Test
    public void onlyAProductSoldIndividuallyCountsAsAlreadyInTheCart() throws Exception {
        // One cart line whose first argument is 3, matching product 3 below.
        List<CartItem> cart = Collections.singletonList(new CartItem(3, 1, 10.0, "0", "x"));
        // Product 3 is in the cart, yet reads false unless it is sold individually. Product 4 is
        // not in the cart, so it reads false even when sold individually.
        assertFalse(Product.isInCart(Product.fromJson(product(3)), cart));
        assertTrue(Product.isInCart(Product.fromJson(product(3, "sold_individually", true)), cart));
        assertFalse(Product.isInCart(Product.fromJson(product(4, "sold_individually", true)), cart));
    }

    @Test
    public void attributesGiveTheirFlagsOptionsAndShownValue() throws Exception {
        // The first attribute is visible, not a variation, and has two options. The second is a
        // hidden variation with no options.
        String attributes = "[{\"name\":\"رنگ\",\"slug\":\"pa_color\",\"position\":0,\"visible\":true,\"variation\":false,"
                + "\"options\":[{\"slug\":\"red\",\"name\":\"قرمز\"},{\"slug\":\"blue\",\"name\":\"آبی\"}]},"
                + "{\"name\":\"اندازه\",\"slug\":\"pa_size\",\"position\":1,\"visible\":false,\"variation\":true,\"options\":[]}]";
        Product p = Product.fromJson(product(5, "attributes", attributes));
        List<ProductAttribute> list = p.toJsonArray(p.attributes);
        assertEquals(2, list.size());
        // The boolean flags come out as 1 and 0.
        assertEquals(1, list.get(0).getVisible());
        assertEquals(0, list.get(0).getVariation());
        assertEquals(1, list.get(1).getVariation());
        // Each option is kept as JSON text, so it must be parsed before its slug can be read.
        assertEquals("blue", new JSONObject(list.get(0).getOptions().get(1)).getString("slug"));
        // The shown value joins the option names with an Arabic comma and a space.
        assertEquals("قرمز، آبی", list.get(0).getValue());
    }

    @Test
    public void theCachedFormKeepsTheServerJson() throws Exception {
        JSONObject server = product(6, "price", "0");
        // A product is written to the cached array form and read back.
        Product cached = Product.fromJsonList(Product.toJsonArray(Arrays.asList(Product.fromJson(server))).toString()).get(0);
        // The cached product keeps the exact server JSON it was built from.
        assertEquals(server.toString(), cached.getPjson());
        // The free-product rule still holds after the round trip: the sale price is 0.
        assertEquals("0", cached.salePrice);
        // An empty string gives an empty list, not an error.
        assertTrue(Product.fromJsonList("").isEmpty());
    }

    @Test
    public void aVariationWithoutItsOwnStockRuleTakesTheParents() throws Exception {
        // The variation has a null stock_quantity and no managing_stock field of its own.
        String variations = new JSONArray().put(new JSONObject("{\"id\":61,\"price\":\"900\",\"sale_price\":\"\",\"regular_price\":\"900\","
                + "\"stock_quantity\":null,\"in_stock\":true,\"dimensions\":\"{}\",\"weight\":\"\",\"attributes\":[],"
                + "\"purchaseable\":true,\"visible\":true}")).toString();
        Product parent = Product.fromJson(product(6, "type", "variable", "variations", variations));
        ProductVariation v = ProductVariation.fromJsonArray(RuntimeEnvironment.getApplication(), variations, parent).get(0);
        // It takes managing stock from the parent, whose fixture has managing_stock true, and its
        // null quantity reads as 0.
        assertTrue(v.isManagingStock());
        assertEquals("0", v.getStockQuantity());
        // Reading the variations leaves the parent's own array with its one entry.
        assertEquals(1, parent.variations.length());
    }
}
