package shopserver;

import static shopserver.Json.arr;
import static shopserver.Json.bool;
import static shopserver.Json.map;
import static shopserver.Json.num;
import static shopserver.Json.obj;
import static shopserver.Json.str;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The read side of the shop: settings, categories, products (lists, paging, sorting, filters,
 * search), blog posts and comments. Works on the data of shop.json, loaded into plain maps;
 * stock and comments change as orders and comments come in.
 */
final class Catalog {
    final String base;
    final Map<String, Object> data;
    final List<Object> products, categories, comments, posts, blogCats;

    Catalog(String base, Map<String, Object> data) {
        this.base = base;
        this.data = data;
        products = arr(data.get("products"));
        categories = arr(data.get("categories"));
        comments = arr(data.get("comments"));
        posts = arr(obj(data.get("blog")).get("posts"));
        blogCats = arr(obj(data.get("blog")).get("cats"));
    }

    String img(Object name) { return str(name).isEmpty() ? "" : base + "/img/" + name + ".png"; }

    static String slug(Object s) { return str(s).trim().toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]+", "-"); }

    static String norm(Object s) { return slug(s).replaceFirst("^pa-", ""); }

    // ---------------------------------------------------------------- settings

    /** The app's whole settings document, built afresh from the data and any overrides. */
    Map<String, Object> settings() {
        Map<String, Object> s = obj(Json.copy(data.get("settings")));
        List<Object> shop = new ArrayList<>();
        obj(s.get("shop_setting")).forEach((k, v) -> shop.add(map("key", k, "value", v)));
        s.put("shop_setting", shop);
        long now = System.currentTimeMillis() / 1000;
        for (Object o : arr(s.get("main_page"))) {
            Map<String, Object> sec = obj(o);
            Object v = sec.get("value");
            if (v instanceof Map && obj(v).containsKey("product_ids")) {
                List<Object> list = new ArrayList<>();
                for (Object id : arr(obj(v).get("product_ids"))) {
                    Map<String, Object> p = product(num(id));
                    if (p != null) list.add(productJson(p));
                }
                v = map("products", list);
            }
            if (v instanceof Map || v instanceof List) sec.put("value", Json.write(v));
            if (sec.containsKey("ends_in_hours")) { // countdown: action = start, pic = end (unix s)
                sec.put("action", String.valueOf(now));
                sec.put("pic", String.valueOf(now + num(sec.remove("ends_in_hours")) * 3600));
            }
        }
        return s;
    }

    /** Sets a shop_setting key, or with a dotted key a value inside the settings (or data) tree. */
    @SuppressWarnings("unchecked")
    void setSetting(String key, Object value) {
        Map<String, Object> settings = obj(data.get("settings"));
        if (!key.contains(".")) {
            ((Map<String, Object>) settings.get("shop_setting")).put(key, value);
            return;
        }
        String[] parts = key.split("\\.");
        Map<String, Object> m = settings.containsKey(parts[0]) ? settings : data;
        for (int k = 0; k < parts.length - 1; k++) {
            Object next = m.get(parts[k]);
            if (!(next instanceof Map)) { next = new LinkedHashMap<String, Object>(); m.put(parts[k], next); }
            m = (Map<String, Object>) next;
        }
        m.put(parts[parts.length - 1], value);
    }

    // ---------------------------------------------------------------- categories

    Map<String, Object> categoriesJson(boolean withOrder) {
        List<Object> out = new ArrayList<>();
        for (Object o : categories) {
            Map<String, Object> c = obj(o);
            long id = num(c.get("id"));
            int count = 0;
            for (Object p : products) if (visible(obj(p)) && cats(obj(p)).contains(id)) count++;
            Map<String, Object> j = map("id", id, "name", c.get("name"), "slug", slug(c.get("name")),
                    "parent", num(c.get("parent")), "description", str(c.get("description")),
                    "display", "default", "image", img(c.get("image")), "count", count);
            if (withOrder) j.put("order", num(c.get("order")));
            out.add(j);
        }
        return map("product_categories", out);
    }

    /** The category and all its descendants. */
    Set<Long> subtree(long root) {
        Set<Long> ids = new HashSet<>(List.of(root));
        for (boolean grew = true; grew; ) {
            grew = false;
            for (Object o : categories) {
                Map<String, Object> c = obj(o);
                if (ids.contains(num(c.get("parent"))) && ids.add(num(c.get("id")))) grew = true;
            }
        }
        return ids;
    }

    long categoryId(String idOrSlug) {
        for (Object o : categories) {
            Map<String, Object> c = obj(o);
            if (str(c.get("id")).equals(idOrSlug.trim()) || slug(c.get("name")).equals(slug(idOrSlug))) return num(c.get("id"));
        }
        return -1;
    }

    // ---------------------------------------------------------------- products

    Map<String, Object> product(long id) {
        for (Object o : products) if (num(obj(o).get("id")) == id) return obj(o);
        return null;
    }

    static boolean visible(Map<String, Object> p) { return !bool(p.get("hidden")); }

    static List<Long> cats(Map<String, Object> p) {
        List<Long> ids = new ArrayList<>();
        for (Object c : arr(p.get("cats"))) ids.add(num(c));
        return ids;
    }

    static boolean variable(Map<String, Object> p) { return "variable".equals(p.get("type")); }

    static boolean managed(Map<String, Object> item) { return item.get("stock") != null; }

    static boolean inStock(Map<String, Object> item) {
        return managed(item) ? num(item.get("stock")) > 0 : !item.containsKey("in_stock") || bool(item.get("in_stock"));
    }

    /** Price actually charged for a simple product or a variation. */
    static long price(Map<String, Object> item) {
        String sale = str(item.get("sale"));
        return sale.isEmpty() ? num(item.get("regular")) : num(sale);
    }

    static boolean onSale(Map<String, Object> item) {
        return !str(item.get("sale")).isEmpty() && num(item.get("sale")) < num(item.get("regular"));
    }

    Map<String, Object> variation(Map<String, Object> p, long vid) {
        for (Object o : arr(p.get("variations"))) if (num(obj(o).get("id")) == vid) return obj(o);
        return null;
    }

    /** The cheapest variation of a variable product (its list price), or null. */
    Map<String, Object> cheapest(Map<String, Object> p) {
        Map<String, Object> best = null;
        for (Object o : arr(p.get("variations"))) if (best == null || price(obj(o)) < price(best)) best = obj(o);
        return best;
    }

    long listPrice(Map<String, Object> p) {
        Map<String, Object> v = variable(p) ? cheapest(p) : p;
        return v == null ? 0 : price(v);
    }

    boolean productInStock(Map<String, Object> p) {
        if (!variable(p)) return inStock(p);
        for (Object v : arr(p.get("variations"))) if (inStock(obj(v))) return true;
        return false;
    }

    static String priceHtml(Map<String, Object> item) {
        return onSale(item) ? "<del>" + num(item.get("regular")) + "</del> <ins>" + price(item) + "</ins>"
                : "<span class=\"amount\">" + price(item) + "</span>";
    }

    /** A product in the legacy WooCommerce form the app reads. */
    Map<String, Object> productJson(Map<String, Object> p) {
        long id = num(p.get("id"));
        List<Object> attrs = new ArrayList<>();
        int pos = 0;
        for (Object o : arr(p.get("attrs"))) {
            Map<String, Object> a = obj(o);
            List<Object> opts = new ArrayList<>();
            for (Object name : arr(a.get("options"))) opts.add(map("name", name, "slug", slug(name)));
            attrs.add(map("name", a.get("name"), "slug", str(a.get("slug")), "position", pos++,
                    "visible", true, "variation", bool(a.get("variation")), "options", opts));
        }
        Object dims = p.containsKey("dimensions") ? p.get("dimensions") : map("length", "", "width", "", "height", "", "unit", "cm");
        List<Object> vars = new ArrayList<>();
        for (Object o : arr(p.get("variations"))) {
            Map<String, Object> v = obj(o);
            List<Object> va = new ArrayList<>();
            obj(v.get("attrs")).forEach((aslug, opt) -> va.add(map("name", attrName(p, aslug), "slug", aslug, "option", slug(opt))));
            vars.add(map("id", num(v.get("id")), "price", String.valueOf(price(v)), "regular_price", str(v.get("regular")),
                    "sale_price", str(v.get("sale")), "on_sale", onSale(v), "stock_quantity", managed(v) ? num(v.get("stock")) : null,
                    "in_stock", inStock(v), "managing_stock", managed(v), "dimensions", dims, "weight", str(p.get("weight")),
                    "attributes", va, "purchaseable", true, "visible", true, "image", List.of(map("src", img(v.get("image"))))));
        }
        Map<String, Object> priced = variable(p) ? cheapest(p) : p;
        if (priced == null) priced = map();
        List<Object> images = new ArrayList<>();
        for (Object name : arr(p.get("images"))) images.add(map("id", images.size() + 1, "src", img(name), "title", str(name), "position", images.size()));
        List<Object> catNames = new ArrayList<>();
        for (Object o : categories) if (cats(p).contains(num(obj(o).get("id")))) catNames.add(obj(o).get("name"));
        List<Object> downloads = new ArrayList<>();
        for (Object o : arr(p.get("downloads"))) downloads.add(map("id", id + "-" + downloads.size(), "name", obj(o).get("name"), "file", str(obj(o).get("file"))));
        int reviews = 0;
        for (Object c : comments) if (num(obj(c).get("post")) == id) reviews++;
        // Unlike WooCommerce, which reports each product's own SKU and creation and update times,
        // the stub gives every product the SKU "SKU-<id>" and its date at 10:00 UTC as both times.
        Map<String, Object> j = map("id", id, "title", p.get("title"), "type", variable(p) ? "variable" : "simple",
                "status", "publish", "sku", "SKU-" + id, "description", str(p.get("desc")), "short_description", str(p.get("short")),
                "permalink", base + "/?p=" + id, "categories", catNames, "images", images,
                "featured_src", images.isEmpty() ? "" : obj(images.get(0)).get("src"),
                "price", String.valueOf(price(priced)), "regular_price", str(priced.get("regular")), "sale_price", str(priced.get("sale")),
                "on_sale", onSale(priced), "price_html", priceHtml(priced),
                "stock_quantity", managed(p) ? num(p.get("stock")) : null, "managing_stock", managed(p), "in_stock", productInStock(p),
                "related_ids", arr(p.get("related")), "created_at", str(p.get("date")) + "T10:00:00Z",
                "updated_at", str(p.get("date")) + "T10:00:00Z", "weight", str(p.get("weight")), "dimensions", dims,
                "attributes", attrs, "variations", vars, "purchaseable", !bool(p.get("not_purchasable")), "visible", visible(p),
                "sold_individually", bool(p.get("sold_individually")), "downloadable", bool(p.get("downloadable")),
                "virtual", bool(p.get("virtual")), "download_limit", p.containsKey("download_limit") ? num(p.get("download_limit")) : -1,
                "download_expiry", p.containsKey("download_expiry") ? num(p.get("download_expiry")) : -1,
                "download_type", "standard", "downloads", downloads, "total_sales", num(p.get("sales")), "rating_count", reviews);
        if (p.get("store") != null) j.put("store", p.get("store"));
        return j;
    }

    private static String attrName(Map<String, Object> p, String aslug) {
        for (Object o : arr(p.get("attrs"))) if (norm(obj(o).get("slug")).equals(norm(aslug))) return str(obj(o).get("name"));
        return aslug;
    }

    /** {"products":[...]} for a list of data products. */
    Map<String, Object> productsJson(List<Map<String, Object>> list) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> p : list) out.add(productJson(p));
        return map("products", out);
    }

    /** Products of a category (all when cat is null, "" or "all_product"), filtered, sorted and paged. */
    List<Map<String, Object>> list(String cat, Map<String, String> q, Map<String, Object> in) {
        boolean all = cat == null || cat.isBlank() || cat.equals("all_product");
        Set<Long> allowed = all ? null : subtree(categoryId(cat));
        boolean exist = bool(in.get("exist"));
        List<Object> filters = arr(in.containsKey("filter") ? in.get("filter") : in.get("result"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object o : products) {
            Map<String, Object> p = obj(o);
            if (!visible(p) || (exist && !productInStock(p))) continue;
            if (allowed != null && Collections.disjoint(allowed, cats(p))) continue;
            if (matchesFilters(p, filters)) out.add(p);
        }
        sort(out, q.getOrDefault("orderby", "date"), q.get("order"));
        int count = (int) Math.max(1, Math.min(100, q.containsKey("count") ? num(q.get("count")) : 10));
        int page = (int) Math.max(1, q.containsKey("page") ? num(q.get("page")) : 1);
        int from = Math.min(out.size(), (page - 1) * count);
        return new ArrayList<>(out.subList(from, Math.min(out.size(), from + count)));
    }

    void sort(List<Map<String, Object>> list, String orderby, String order) {
        Comparator<Map<String, Object>> c;
        boolean desc;
        switch (orderby.toLowerCase(Locale.ROOT)) {
            case "price": c = Comparator.comparingLong(this::listPrice); desc = false; break;
            // Rating orders by sales count here, while WooCommerce orders by average rating.
            case "popularity": case "selling": case "sales": case "rating":
                c = Comparator.comparingLong(p -> num(p.get("sales"))); desc = true; break;
            case "title": c = Comparator.comparing(p -> str(p.get("title")).toLowerCase(Locale.ROOT)); desc = false; break;
            case "id": c = Comparator.comparingLong(p -> num(p.get("id"))); desc = true; break;
            default: c = Comparator.comparing(p -> str(p.get("date"))); desc = true;
        }
        if (order != null && !order.isEmpty()) desc = order.equalsIgnoreCase("DESC");
        c = c.thenComparingLong(p -> num(p.get("id")));
        list.sort(desc ? c.reversed() : c);
    }

    /**
     * The attribute filter of the filter screen: each entry names an attribute (slug, name or
     * taxonomy) and the chosen options (names or slugs, as strings or objects); a product must
     * have, for every entry with options, one of the chosen options of that attribute.
     */
    static boolean matchesFilters(Map<String, Object> p, List<Object> filters) {
        for (Object fo : filters) {
            Map<String, Object> f = obj(fo);
            Set<String> wanted = new HashSet<>();
            for (Object opt : arr(f.get("options"))) {
                if (opt instanceof Map) {
                    for (String k : List.of("slug", "name", "value", "option")) if (obj(opt).get(k) != null) wanted.add(norm(obj(opt).get(k)));
                } else wanted.add(norm(opt));
            }
            if (wanted.isEmpty()) continue;
            Set<String> keys = new HashSet<>();
            for (String k : List.of("slug", "name", "taxonomy", "attribute")) if (f.get(k) != null) keys.add(norm(f.get(k)));
            boolean ok = false;
            for (Object ao : arr(p.get("attrs"))) {
                Map<String, Object> a = obj(ao);
                if (!keys.contains(norm(a.get("slug"))) && !keys.contains(norm(a.get("name")))) continue;
                for (Object opt : arr(a.get("options"))) if (wanted.contains(norm(opt))) ok = true;
            }
            if (!ok) return false;
        }
        return true;
    }

    /** The attributes that the filter screen offers for a category, in the {"result":[...]} form. */
    Map<String, Object> filterFeatures(String cat) {
        Map<String, Map<String, Object>> features = new LinkedHashMap<>();
        for (Map<String, Object> p : list(cat, Map.of("count", "100"), Map.of())) {
            for (Object ao : arr(p.get("attrs"))) {
                Map<String, Object> a = obj(ao);
                Map<String, Object> f = features.computeIfAbsent(str(a.get("slug")), k -> map("id", features.size() + 1,
                        "name", a.get("name"), "slug", k, "options", new ArrayList<>()));
                List<Object> opts = arr(f.get("options"));
                for (Object name : arr(a.get("options"))) {
                    Map<String, Object> found = null;
                    for (Object x : opts) if (obj(x).get("slug").equals(slug(name))) found = obj(x);
                    if (found == null) opts.add(found = map("id", opts.size() + 1, "name", name, "slug", slug(name), "count", 0L));
                    found.put("count", num(found.get("count")) + 1);
                }
            }
        }
        return map("result", new ArrayList<Object>(features.values()), "exist", false);
    }

    List<Map<String, Object>> search(String word) {
        String w = word.trim().toLowerCase(Locale.ROOT);
        List<Map<String, Object>> out = new ArrayList<>();
        if (w.isEmpty()) return out;
        for (Object o : products) {
            Map<String, Object> p = obj(o);
            String text = (str(p.get("title")) + " " + str(p.get("short")) + " " + str(p.get("desc")) + " SKU-" + p.get("id")).toLowerCase(Locale.ROOT);
            if (visible(p) && text.contains(w)) out.add(p);
        }
        sort(out, "popularity", null);
        return out.size() > 50 ? out.subList(0, 50) : out;
    }

    /** Products named by "[12,34]", "12,34" or "12 34", in that order. */
    List<Map<String, Object>> byIds(String ids) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String s : ids.replaceAll("[\\[\\]\"]", " ").split("[,\\s]+")) {
            if (!s.matches("\\d+")) continue;
            Map<String, Object> p = product(Long.parseLong(s));
            if (p != null && !out.contains(p)) out.add(p);
        }
        return out;
    }

    // ---------------------------------------------------------------- blog and comments

    Map<String, Object> blogCatsJson() {
        List<Object> out = new ArrayList<>();
        for (Object o : blogCats) {
            Map<String, Object> c = obj(o);
            int count = 0;
            for (Object p : posts) if (arr(obj(p).get("cats")).contains(c.get("term_id"))) count++;
            out.add(map("term_id", num(c.get("term_id")), "name", c.get("name"), "parent", num(c.get("parent")),
                    "count", count, "description", str(c.get("description"))));
        }
        return map("cats", out);
    }

    Map<String, Object> postJson(Map<String, Object> p) {
        long id = num(p.get("id"));
        StringBuilder cats = new StringBuilder();
        for (Object c : arr(p.get("cats"))) cats.append(cats.length() > 0 ? "," : "").append(num(c));
        return map("id", id, "Post_author", p.get("author"), "Post_date", p.get("date"), "Post_content", p.get("content"),
                "Post_title", p.get("title"), "Comment_count", commentCount(id), "Comment_status", str(p.getOrDefault("comment_status", "open")),
                "Post_pic", img(p.get("pic")), "cat", cats.toString(), "Post_link", base + "/?p=" + id,
                "Custom_fields", p.getOrDefault("custom_fields", map()));
    }

    int commentCount(long postId) {
        int n = 0;
        for (Object c : comments) if (num(obj(c).get("post")) == postId) n++;
        return n;
    }

    /** Newest first; in the category (and its sub-categories) when cat is given. */
    Map<String, Object> postsJson(Map<String, Object> in, String cat) {
        Set<Long> allowed = null;
        if (cat != null) {
            allowed = new HashSet<>();
            allowed.add(num(cat));
            for (boolean grew = true; grew; ) {
                grew = false;
                for (Object o : blogCats) if (allowed.contains(num(obj(o).get("parent"))) && allowed.add(num(obj(o).get("term_id")))) grew = true;
            }
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object o : posts) {
            List<Long> pc = new ArrayList<>();
            for (Object c : arr(obj(o).get("cats"))) pc.add(num(c));
            if (allowed == null || !Collections.disjoint(allowed, pc)) list.add(obj(o));
        }
        list.sort(Comparator.comparing((Map<String, Object> p) -> str(p.get("date"))).reversed());
        List<Object> out = new ArrayList<>();
        int from = (int) Math.max(0, num(in.get("LastCount")));
        long count = in.containsKey("Count") ? num(in.get("Count")) : 10;
        for (int k = from; k < list.size() && k < from + count; k++) out.add(postJson(list.get(k)));
        return map("posts", out);
    }

    Map<String, Object> post(long id) {
        for (Object o : posts) if (num(obj(o).get("id")) == id) return obj(o);
        return null;
    }

    Map<String, Object> commentsJson(Map<String, Object> in) {
        long postId = num(in.get("Post_id"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object o : comments) if (num(obj(o).get("post")) == postId && !bool(obj(o).get("held"))) list.add(obj(o));
        list.sort(Comparator.comparing((Map<String, Object> c) -> str(c.get("date"))).reversed());
        List<Object> out = new ArrayList<>();
        int from = (int) Math.max(0, num(in.get("LastCount")));
        long count = in.containsKey("Count") ? num(in.get("Count")) : 10;
        for (int k = from; k < list.size() && k < from + count; k++) {
            Map<String, Object> c = list.get(k);
            out.add(map("Comment_id", str(c.get("id")), "Comment_author", c.get("author"), "Comment_date", c.get("date"),
                    "Comment_content", c.get("content"), "Comment_parent", str(num(c.get("parent")))));
        }
        return map("comments", out);
    }

    /** Stores a comment on a product or a post; result 1 when stored, 0 when refused. */
    Map<String, Object> addComment(Map<String, Object> in, String now) {
        long postId = num(in.get("comment_post_id"));
        String content = str(in.get("comment_content")).trim(), author = str(in.get("comment_author")).trim();
        if ((product(postId) == null && post(postId) == null) || content.isEmpty() || author.isEmpty()) return map("result", 0);
        long id = 0;
        for (Object c : comments) id = Math.max(id, num(obj(c).get("id")));
        comments.add(map("id", id + 1, "post", postId, "author", author, "email", str(in.get("comment_author_email")),
                "date", now, "content", content, "parent", num(in.get("comment_parent")), "user_id", num(in.get("user_id"))));
        return map("result", 1, "comment_id", id + 1);
    }
}
