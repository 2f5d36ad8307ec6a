/*
 * Works out checkout from a posted cart. lines resolves each item against Catalog into a Line, and
 * checks stock and purchase rules only when an order is being placed. subtotal, discount, rates
 * and tax then combine into totals; tax is taken on the subtotal less the discount, before
 * shipping. place builds an order map and appends it to the in-memory orders list. For a live
 * order, place also lowers managed stock, raises sales and coupon use, and may pay at once from
 * the wallet; seeded orders read from the shop data at construction skip those steps. pay sets the
 * status, enables downloads and credits wallet top-ups when asked to; it is reached from place or
 * through the links on the HTML page that payPage builds.
 */
package shopserver;

import static shopserver.Json.arr;
import static shopserver.Json.bool;
import static shopserver.Json.map;
import static shopserver.Json.num;
import static shopserver.Json.obj;
import static shopserver.Json.str;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Checkout: coupons, shipping rates, payment methods and totals worked out from the posted cart;
 * orders placed, listed, found by key and paid (a paid wallet top-up raises the balance).
 */
final class Orders {
    /** A refused request; its message goes back to the app. */
    static final class Refused extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Refused(String msg) { super(msg); }
    }

    /** One cart line resolved against the catalogue. */
    static final class Line {
        Map<String, Object> product, variation;
        long qty, unit;
        String name;

        Map<String, Object> item() { return variation != null ? variation : product; }

        boolean physical() { return !bool(product.get("virtual")) && !bool(product.get("downloadable")); }
    }

    final Catalog shop;
    final Accounts accounts;
    final List<Map<String, Object>> orders = new ArrayList<>();

    Orders(Catalog shop, Accounts accounts) {
        this.shop = shop;
        this.accounts = accounts;
        for (Object seed : arr(shop.data.get("orders"))) place(obj(seed), true);
    }

    long walletProduct() { return num(obj(obj(shop.data.get("settings")).get("wallet")).get("product_id")); }

    // ---------------------------------------------------------------- cart

    List<Line> lines(Object items, boolean forOrder) {
        List<Line> out = new ArrayList<>();
        for (Object o : arr(items)) {
            Map<String, Object> it = obj(o);
            Line l = new Line();
            l.product = shop.product(num(it.get("product_id")));
            if (l.product == null) throw new Refused("Unknown product " + str(it.get("product_id")));
            l.qty = num(it.get("quantity"));
            if (l.qty < 1) throw new Refused("Wrong quantity for " + l.product.get("title"));
            l.name = str(l.product.get("title"));
            if (Catalog.variable(l.product)) {
                l.variation = shop.variation(l.product, num(it.get("variation_id")));
                if (l.variation == null) throw new Refused("Choose the options of " + l.name);
                l.name += " - " + String.join(", ", obj(l.variation.get("attrs")).values().stream().map(Json::str).toList());
            }
            if (num(l.product.get("id")) == walletProduct()) {
                l.unit = num(it.get("price"));
                if (l.unit <= 0) throw new Refused("Wrong top-up amount");
            } else l.unit = Catalog.price(l.item());
            if (forOrder) {
                if (bool(l.product.get("not_purchasable"))) throw new Refused(l.name + " cannot be bought");
                if (!Catalog.inStock(l.item())) throw new Refused(l.name + " is out of stock");
                if (Catalog.managed(l.item()) && num(l.item().get("stock")) < l.qty) throw new Refused("Not enough stock of " + l.name);
                if (bool(l.product.get("sold_individually")) && l.qty > 1) throw new Refused(l.name + " is sold one at a time");
            }
            out.add(l);
        }
        return out;
    }

    static long subtotal(List<Line> lines) {
        long s = 0;
        for (Line l : lines) s += l.unit * l.qty;
        return s;
    }

    static boolean physical(List<Line> lines) {
        for (Line l : lines) if (l.physical()) return true;
        return false;
    }

    // ---------------------------------------------------------------- coupons

    Map<String, Object> coupon(String code) {
        for (Object o : arr(shop.data.get("coupons"))) if (str(obj(o).get("code")).equalsIgnoreCase(code.trim())) return obj(o);
        return null;
    }

    /** The discount the coupon gives on these lines, or Refused with the reason. */
    long discount(String code, List<Line> lines, Map<String, Object> customer) {
        Map<String, Object> c = coupon(code);
        if (c == null) throw new Refused("Coupon \"" + code + "\" does not exist!");
        if (c.get("expires") != null && LocalDate.now().isAfter(LocalDate.parse(str(c.get("expires")))))
            throw new Refused("This coupon has expired.");
        if (c.get("usage_limit") != null && num(c.get("used")) >= num(c.get("usage_limit")))
            throw new Refused("Coupon usage limit has been reached.");
        if (bool(c.get("login_required")) && customer == null) throw new Refused("Please log in to use this coupon.");
        long min = num(c.get("minimum_amount"));
        if (subtotal(lines) < min) throw new Refused("The minimum spend for this coupon is " + min + ".");
        List<Object> only = arr(c.get("product_ids"));
        long base = 0;
        for (Line l : lines) {
            if (num(l.product.get("id")) == walletProduct()) continue;
            if (only.isEmpty() || only.contains(l.product.get("id"))) base += l.unit * l.qty;
        }
        if (base == 0) throw new Refused("This coupon is not applicable to selected products.");
        long amount = "percent".equals(c.get("type")) ? Math.round(base * num(c.get("amount")) / 100.0) : num(c.get("amount"));
        return Math.min(amount, base);
    }

    /** ?woo2app_coupon */
    Map<String, Object> checkCoupon(Map<String, Object> in) {
        String code = str(in.get("coupon_code"));
        try {
            List<Line> lines = lines(in.get("items"), false);
            long amount = discount(code, lines, accounts.auth(in.get("user_login"), in.get("user_password")));
            Map<String, Object> c = coupon(code);
            return map("success", true, "data", map("error", null, "id", num(c.get("id")), "code", c.get("code"), "amount", amount));
        } catch (Refused r) {
            return map("success", false, "data", map("error", r.getMessage(), "code", code));
        }
    }

    private long postedDiscount(Map<String, Object> in, List<Line> lines, Map<String, Object> customer, boolean strict) {
        List<Object> cl = arr(in.get("coupon_lines"));
        if (cl.isEmpty()) return 0;
        try {
            return discount(str(obj(cl.get(0)).get("code")), lines, customer);
        } catch (Refused r) {
            if (strict) throw r;
            return 0;
        }
    }

    // ---------------------------------------------------------------- rates, methods, totals

    List<Object> rates(long subtotal, boolean physical) {
        List<Object> out = new ArrayList<>();
        if (!physical) return out;
        for (Object o : arr(obj(shop.data.get("shipping")).get("methods"))) {
            Map<String, Object> m = obj(o);
            if (m.get("min_amount") != null && subtotal < num(m.get("min_amount"))) continue;
            out.add(map("id", m.get("id"), "label", m.get("label"), "method_id", m.get("method_id"), "cost", str(num(m.get("cost")))));
        }
        return out;
    }

    long tax(long taxable) { return Math.round(taxable * num(obj(shop.data.get("checkout")).get("tax_percent")) / 100.0); }

    /** ?GET_shipping_methods: the rates and the totals of the posted cart. */
    Map<String, Object> shipping(Map<String, Object> in) {
        List<Line> lines;
        try { lines = lines(in.get("items"), false); } catch (Refused r) { return map("rates", List.of(), "error", r.getMessage()); }
        long kol = subtotal(lines);
        Map<String, Object> customer = accounts.auth(in.get("username"), in.get("password"));
        if (customer == null && num(in.get("customer_id")) > 0) customer = accounts.byId(num(in.get("customer_id")));
        long discount = postedDiscount(in, lines, customer, false), tax = tax(kol - discount);
        return map("rates", rates(kol, physical(lines)), "kol", kol, "discount", discount, "tax", tax, "payment", kol - discount + tax);
    }

    Map<String, Object> payMethod(String id) {
        for (Object o : arr(shop.data.get("payment_methods"))) if (str(obj(o).get("id")).equals(id)) return obj(o);
        return null;
    }

    /** ?GET_pay_methods: cash on delivery needs something to deliver, the wallet a logged in user. */
    Map<String, Object> payMethods(Map<String, Object> in) {
        List<Line> lines;
        try { lines = lines(in.get("items"), false); } catch (Refused r) { lines = List.of(); }
        Map<String, Object> customer = accounts.auth(in.get("username"), in.get("password"));
        boolean topUp = false;
        for (Line l : lines) topUp |= num(l.product.get("id")) == walletProduct();
        List<Object> out = new ArrayList<>();
        for (Object o : arr(shop.data.get("payment_methods"))) {
            Map<String, Object> m = obj(o);
            boolean on = !"no".equals(m.get("enabled"));
            if (bool(m.get("physical_only")) && !physical(lines)) on = false;
            String desc = str(m.get("description"));
            if (bool(m.get("wallet"))) {
                if (customer == null || topUp) on = false;
                else desc += " Balance: " + accounts.balance(customer);
            }
            out.add(map("id", m.get("id"), "title", m.get("title"), "description", desc, "enabled", on ? "yes" : "no",
                    "method_title", m.get("method_title"), "icon", shop.img(m.get("icon"))));
        }
        return map("payment_methods", out);
    }

    // ---------------------------------------------------------------- orders

    /** ?POST_order: 1 with the order, or -2 with the reason. */
    Map<String, Object> post(Map<String, Object> in) {
        try {
            Map<String, Object> o = place(in, false);
            return map("error", 1, "order_key", o.get("order_key"), "orders", o);
        } catch (Refused r) {
            return map("error", -2, "msg", r.getMessage());
        }
    }

    private static Map<String, Object> address(Object posted) {
        Map<String, Object> a = obj(Json.copy(obj(posted)));
        for (String k : List.of("first_name", "last_name", "customer_note", "address_1", "address_2", "city", "state"))
            if (a.get(k) != null) a.put(k, Accounts.dec(a.get(k)));
        for (String k : List.of("first_name", "last_name", "customer_note", "address_1", "address_2", "city", "state", "postcode", "country", "email", "phone"))
            a.putIfAbsent(k, "");
        return a;
    }

    Map<String, Object> place(Map<String, Object> in, boolean seed) {
        long cid = num(in.get("customer_id"));
        Map<String, Object> customer = cid > 0 ? accounts.byId(cid) : null;
        if (cid > 0 && customer == null) throw new Refused("Unknown customer");
        List<Line> lines = lines(in.get("items"), !seed);
        if (lines.isEmpty()) throw new Refused("The basket is empty");
        long subtotal = subtotal(lines), discount = postedDiscount(in, lines, customer, true);
        boolean physical = physical(lines);
        Map<String, Object> ship = map("id", 0, "method_id", "", "method_title", "", "total", "0");
        String wanted = str(obj(arr(in.get("shipping_lines")).stream().findFirst().orElse(null)).get("method_id"));
        if (seed) wanted = str(in.get("shipping_method"));
        for (Object r : rates(subtotal, physical)) {
            if (wanted.equals(obj(r).get("id")) || wanted.equals(obj(r).get("method_id")))
                ship = map("id", 1, "method_id", obj(r).get("method_id"), "method_title", obj(r).get("label"), "total", obj(r).get("cost"));
        }
        long shipping = num(ship.get("total")), tax = tax(subtotal - discount), total = subtotal - discount + tax + shipping;
        String pmId = str(in.get("payment_method"));
        Map<String, Object> pm = payMethod(pmId);
        if (!seed && pm != null && "no".equals(pm.get("enabled"))) throw new Refused("This payment method is not available");
        boolean byWallet = pm != null && bool(pm.get("wallet"));
        if (byWallet && !seed) {
            if (customer == null) throw new Refused("Log in to pay from the wallet");
            for (Line l : lines) if (num(l.product.get("id")) == walletProduct()) throw new Refused("A top-up cannot be paid from the wallet");
            if (accounts.balance(customer) < total) throw new Refused("Not enough money in the wallet");
        }
        long id = 1000;
        for (Map<String, Object> o : orders) id = Math.max(id, num(o.get("id")));
        id = seed && in.get("id") != null ? num(in.get("id")) : id + 1;
        List<Object> items = new ArrayList<>();
        for (Line l : lines) {
            items.add(map("id", id * 10 + items.size() + 1, "product_id", num(l.product.get("id")),
                    "variation_id", l.variation == null ? "0" : str(l.variation.get("id")), "quantity", l.qty,
                    "price", l.unit, "subtotal", str(l.unit * l.qty), "total", str(l.unit * l.qty), "name", l.name));
            if (!seed) {
                if (Catalog.managed(l.item())) l.item().put("stock", num(l.item().get("stock")) - l.qty);
                l.product.put("sales", num(l.product.get("sales")) + l.qty);
            }
        }
        List<Object> couponLines = new ArrayList<>();
        if (discount > 0) {
            Map<String, Object> c = coupon(str(obj(arr(in.get("coupon_lines")).get(0)).get("code")));
            couponLines.add(map("id", num(c.get("id")), "code", c.get("code"), "amount", discount));
            if (!seed) c.put("used", num(c.get("used")) + 1);
        }
        Map<String, Object> billing = address(in.get("billing"));
        long created = seed ? LocalDateTime.parse(str(in.get("date")), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")).toEpochSecond(ZoneOffset.UTC)
                : System.currentTimeMillis() / 1000;
        boolean downloadable = false;
        for (Line l : lines) downloadable |= bool(l.product.get("downloadable"));
        String status = pm == null ? "pending" : str(pm.getOrDefault("status", "pending"));
        Map<String, Object> o = map("id", id, "order_number", String.valueOf(id),
                "order_key", seed ? str(in.get("key")) : "wc_order_" + Long.toString(Math.abs(Accounts.RANDOM.nextLong()), 36).substring(0, 10),
                "customer_id", customer == null ? -1 : cid, "customer_note", str(in.get("customer_note")), "status", status,
                "date_created", created, "created_at", ShopServer.format(created), "currency", "IRT", "total", str(total),
                "subtotal", str(subtotal), "total_tax", str(tax), "total_shipping", str(shipping), "total_discount", str(discount),
                "billing", billing, "shipping", in.get("shipping") == null ? billing : address(in.get("shipping")),
                "items", items, "shipping_lines", List.of(ship), "coupon_lines", couponLines,
                "payment_details", map("method_id", pmId, "method_title", pm == null ? str(in.get("payment_method_title")) : pm.get("method_title"), "paid", false),
                "has_downloadable_item", downloadable, "is_download_permitted", false, "downloadable_items", new ArrayList<>(),
                "meta", arr(in.get("meta")));
        orders.add(o);
        if (seed && in.get("status") != null) {
            if (bool(in.get("paid"))) pay(o, false);
            o.put("status", in.get("status"));
        } else if (byWallet) {
            accounts.walletAdd(customer, "debit", total, "Payment of order #" + id);
            pay(o, true);
        }
        return o;
    }

    /** Marks the order paid: downloads are allowed and a wallet top-up reaches the wallet. */
    void pay(Map<String, Object> o, boolean credit) {
        boolean physical = false;
        List<Object> downloads = new ArrayList<>();
        for (Object io : arr(o.get("items"))) {
            Map<String, Object> it = obj(io), p = shop.product(num(it.get("product_id")));
            if (p == null) continue;
            physical |= !bool(p.get("virtual")) && !bool(p.get("downloadable"));
            int k = 0;
            for (Object d : arr(p.get("downloads")))
                downloads.add(map("product_id", num(p.get("id")), "download_name", obj(d).get("name"),
                        "download_url", shop.base + "/download/" + o.get("order_key") + "/" + p.get("id") + "/" + k++));
            Map<String, Object> c = accounts.byId(num(o.get("customer_id")));
            if (credit && c != null && num(p.get("id")) == walletProduct())
                accounts.walletAdd(c, "credit", num(it.get("total")), "Wallet top-up, order #" + o.get("id"));
        }
        o.put("status", physical ? "processing" : "completed");
        obj(o.get("payment_details")).put("paid", true);
        o.put("is_download_permitted", !downloads.isEmpty());
        o.put("downloadable_items", downloads);
    }

    Map<String, Object> find(String ref) {
        String r = ref.trim();
        if (r.isEmpty()) return null;
        for (Map<String, Object> o : orders) {
            String key = str(o.get("order_key"));
            if (key.equals(r) || key.equals("wc_order_" + r) || str(o.get("id")).equals(r)) return o;
        }
        return null;
    }

    /** ?GET_order: by order key (or number), or every order of a customer, newest first. */
    Map<String, Object> get(Map<String, Object> in) {
        Map<String, Object> f = obj(in.get("filter"));
        String ref = str(f.get("order_id")).trim();
        if (!ref.isEmpty()) {
            Map<String, Object> o = find(ref);
            return o == null ? map("out", map("error", -2, "msg", "No order with this code"), "error", -2)
                    : map("out", map("error", 1, "orders", o));
        }
        long cid = num(f.get("customer_id"));
        if (cid <= 0 || accounts.byId(cid) == null) return map("out", map("error", -2, "msg", "Unknown customer"), "error", -2);
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> o : orders) if (num(o.get("customer_id")) == cid) list.add(0, o);
        return map("out", map("error", 1, "orders", list));
    }

    /** ?GET_orderpay: the stand-in's payment page; "&pay=1" pays, "&pay=fail" fails the order. */
    String payPage(Map<String, String> q) {
        Map<String, Object> o = find(q.getOrDefault("order_id", ""));
        String key = q.getOrDefault("order_key", "");
        if (o == null || !(o.get("order_key").equals(key) || o.get("order_key").equals("wc_order_" + key))) return null;
        String st = str(o.get("status"));
        if ("1".equals(q.get("pay")) && (st.equals("pending") || st.equals("failed") || st.equals("on-hold"))) pay(o, true);
        if ("fail".equals(q.get("pay")) && st.equals("pending")) o.put("status", "failed");
        String link = shop.base + "/?GET_orderpay&order_id=" + o.get("id") + "&order_key=" + o.get("order_key") + "&pay=";
        boolean paid = bool(obj(o.get("payment_details")).get("paid"));
        return "<html><head><meta charset=\"utf-8\"><title>Order " + o.get("id") + "</title></head><body>"
                + "<h1>Order #" + o.get("id") + "</h1><p>Total: <b id=\"total\">" + o.get("total") + "</b></p>"
                + "<p>Status: <b id=\"status\">" + o.get("status") + "</b></p>"
                + (paid ? "<p id=\"done\">Payment received. Thank you.</p>"
                : "<p><a id=\"pay\" href=\"" + link + "1\">Pay now</a> <a id=\"fail\" href=\"" + link + "fail\">Cancel payment</a></p>")
                + "</body></html>";
    }

    /** /download/<order key>/<product id>/<n>, once the order allows downloads. */
    String download(String key, long pid, int n) {
        Map<String, Object> o = find(key);
        if (o == null || !bool(o.get("is_download_permitted"))) return null;
        for (Object d : arr(o.get("downloadable_items")))
            if (num(obj(d).get("product_id")) == pid && str(obj(d).get("download_url")).endsWith("/" + n))
                return "Stand-in download: " + obj(d).get("download_name") + "\n";
        return null;
    }
}
