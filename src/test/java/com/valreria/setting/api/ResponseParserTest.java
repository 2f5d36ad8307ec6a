/*
 * Checks how ResponseParser turns server JSON into categories, products, orders, cart lines,
 * banners, comments, result codes, blog terms and posts. setUp stores an https base_url before
 * each test, and parsed image links are expected to take that scheme. The bodies "null" and "0"
 * stand for empty answers and must give an empty list or null.
 */
package com.valreria.setting.api;

import static com.valreria.setting.model.Fixtures.product;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.valreria.setting.blog.Post;
import com.valreria.setting.model.CartItem;
import com.valreria.setting.model.Category;
import com.valreria.setting.model.MainPage;
import com.valreria.setting.model.Order;
import com.valreria.setting.model.Product;
import com.valreria.setting.pref.AppPreferences;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResponseParserTest {
    /**
     * Application context set in setUp and passed to the parsers that read preferences.
     */
    Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        new AppPreferences(context).putString2("base_url", "https://127.0.0.1");
    }

    @Test
    public void categoriesAndProductsKeepTheirEmptyMarkersAndTakeTheSiteScheme() throws Exception {
        assertTrue(ResponseParser.parseCategories(context, "null").isEmpty());
        assertTrue(ResponseParser.parseProducts(context, "0").isEmpty());

        List<Category> cats = ResponseParser.parseCategories(context, "{\"product_categories\":[{\"id\":5,\"name\":\"کتاب\","
                + "\"slug\":\"book\",\"parent\":0,\"description\":\"\",\"display\":\"default\",\"image\":\"http://127.0.0.1/c.png\",\"count\":3}]}");
        assertEquals("https://127.0.0.1/c.png", cats.get(0).getImageUrl());
        // The list extra is the category id as a string, so id 5 becomes "5".
        assertEquals("5", cats.get(0).getListExtra());

        // A product fixture whose stock_quantity is the string "null" and whose store is JSON
        // null. They parse to "0" and "" instead of failing.
        JSONArray products = new JSONArray().put(product(7, "stock_quantity", "null", "store", JSONObject.NULL));
        Product p = ResponseParser.parseProducts(context, new JSONObject().put("products", products).toString()).get(0);
        assertEquals("0", p.getStockQuantity());
        assertEquals("", p.getStore());
        assertTrue(p.getImages().startsWith("[{\"src\":\"https://"));
    }

    @Test
    public void aSingleProductComesAsObjectOrStringAndIsNullWhenBroken() throws Exception {
        // The product may come as a nested object or as a string that holds its JSON, and both
        // parse to the same id.
        assertEquals(3, ResponseParser.parseProduct(context, new JSONObject().put("product", product(3)).toString()).getId());
        assertEquals(4, ResponseParser.parseProduct(context, new JSONObject().put("product", product(4).toString()).toString()).getId());
        JSONObject broken = product(5);
        broken.remove("price");
        // A product with no price parses to null instead of throwing, and so does the empty marker
        // "0".
        assertNull(ResponseParser.parseProduct(context, new JSONObject().put("product", broken).toString()));
        assertNull(ResponseParser.parseProduct(context, "0"));
    }

    @Test
    public void ordersTakeDefaultsForOptionalFieldsAndDropBrokenOnes() throws Exception {
        JSONObject order = new JSONObject().put("id", 9).put("order_key", "wc_order_ab").put("customer_id", 2)
                .put("customer_note", "").put("status", "processing").put("date_created", 1710930600L).put("total", "5000")
                .put("shipping", new JSONObject()).put("items", new JSONArray())
                .put("shipping_lines", new JSONArray().put(new JSONObject().put("method_id", "flat_rate")));
        // A copy of the order with no id is dropped, so only the first order is left. Its optional
        // fields take defaults: a subtotal of "0" and no downloadable item.
        JSONObject noId = new JSONObject(order.toString());
        noId.remove("id");
        List<Order> orders = ResponseParser.parseCartItems(new JSONArray().put(order).put(noId));
        assertEquals(1, orders.size());
        assertEquals("0", orders.get(0).getSubtotal());
        assertEquals("flat_rate", orders.get(0).shippingLines.getString("method_id"));
        assertEquals(false, orders.get(0).hasDownloadableItem);
    }

    @Test
    public void cartLinesComeBackAsCartItemWroteThem() throws Exception {
        assertTrue(ResponseParser.parseStats("null").isEmpty());
        // Lines written by CartItem.toJson parse back with the same variation id, quantity and
        // price, including a fractional price such as 500.5.
        JSONArray cart = new JSONArray().put(new CartItem(7, 2, 1000.0, "71", "کتاب").toJson())
                .put(new CartItem(8, 1, 500.5, "0", "دفتر").toJson());
        List<CartItem> items = ResponseParser.parseStats(cart.toString());
        assertEquals(2, items.size());
        assertEquals("71", items.get(0).getVariationId());
        assertEquals(2, items.get(0).getQuantity());
        assertEquals(500.5, items.get(1).getPrice(), 0);
    }

    @Test
    public void bannersCommentsAndResultCodes() throws Exception {
        String banner = "[{\"title\":\"حراج\",\"type\":\"3\",\"value\":\"12\",\"pic\":\"http://127.0.0.1/b.png\"}]";
        MainPage main = ResponseParser.parseBanners(context, "{\"banner4\":" + banner + "}").get(0);
        // The string type "3" becomes the Long action 3. Main banners are read from banner4, and
        // secondary banners from banner2.
        assertEquals(Long.valueOf(3), main.getAction());
        assertEquals("https://127.0.0.1/b.png", main.getPic());
        assertEquals("12", ResponseParser.parseSecondaryBanners(context, "{\"banner2\":" + banner + "}").get(0).getValue());
        assertTrue(ResponseParser.parseBanners(context, "0").isEmpty());

        // The parent id is the second argument, 4, not the comment's own Comment_parent of "0".
        assertEquals(4, ResponseParser.parseComments("{\"comments\":[{\"Comment_id\":\"31\",\"Comment_author\":\"علی\","
                + "\"Comment_date\":\"2024-03-20 10:00:00\",\"Comment_content\":\"خوب\",\"Comment_parent\":\"0\"}]}", 4)
                .get(0).getParentId());
        assertEquals(1, ResponseParser.parseResultCode("{\"result\":1}"));
        // The result code parses whether it is a number or a numeric string, so "-2" gives -2.
        assertEquals(-2, ResponseParser.parseResultCode("{\"result\":\"-2\"}"));
    }

    @Test
    public void blogTermsAndPosts() throws Exception {
        assertEquals(6, ResponseParser.parseTerms("{\"cats\":[{\"term_id\":8,\"name\":\"اخبار\",\"parent\":6,\"count\":2,"
                + "\"description\":\"\"}]}").get(0).getParentId());
        assertTrue(ResponseParser.parseTerms("null").isEmpty());

        // The cat list "3, 7,,12" is split, trimmed and stripped of empty entries, which gives [3,
        // 7, 12]. A Post_pic of "null" gives the link NO_LINK.
        String post = "{\"id\":11,\"Post_author\":\"مدیر\",\"Post_date\":\"2024-03-20 10:00:00\",\"Post_content\":\"متن\","
                + "\"Post_title\":\"عنوان\",\"Comment_count\":\"2\",\"Comment_status\":\"open\",\"Post_pic\":\"null\",\"cat\":\"3, 7,,12\"}";
        // Text before the JSON, such as "<br/>", is tolerated, and so is whitespace inside it, as
        // the last parse below shows.
        Post listed = ResponseParser.parsePosts(context, "<br/>{\"posts\":[" + post + "]}").get(0);
        assertEquals(Arrays.asList(3, 7, 12), listed.termIds);
        assertEquals("NO_LINK", listed.getLink());
        assertEquals(11, listed.extras.getInt("id"));
        assertTrue(ResponseParser.parsePosts(context, "0").isEmpty());
        assertEquals(11, ResponseParser.parsePosts(context, "{ \"posts\": [" + post + "]}").get(0).getId());

        // A single post comes as a one-element array. Its string comment count "2" becomes 2, and
        // missing custom fields give NO_CF.
        Post single = ResponseParser.parsePost(context, "{\"post\":[" + post + "]}");
        assertEquals(2, single.getCommentCount());
        assertEquals("NO_CF", single.getCustomFields());
    }
}
