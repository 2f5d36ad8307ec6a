// Stand-in for the shop's WordPress/WooCommerce server that the app talks to; not the real server.
package shopserver;

import static shopserver.Json.map;
import static shopserver.Json.num;
import static shopserver.Json.obj;
import static shopserver.Json.str;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * A small working shop server for tests and manual runs: it answers every request the app sends
 * (RequestBuilder, SubmitOrderApi, CategoryUrls) from the catalogue in data/shop.json, keeping
 * customers, orders, comments and wallets in memory.
 *
 * <p>It listens on 127.0.0.1 only. The app sends some JSON unencoded in the query ({@code
 * ?GET_login&in={"user_name":...}}), which the JDK's HTTP server refuses, so a small front relay
 * takes each connection first, percent-encodes the characters a URI may not hold in the request
 * line, and hands the request to the com.sun.net.httpserver server behind it.
 *
 * <p>Command line: {@code java -cp <classes> shopserver.ShopServer [port]} (default 8080, 0 for a
 * free one). The data file is taken from the system property shopserver.data, the class path
 * resource /shop.json, or stubs/shop-server/data/shop.json (or data/shop.json) under the working
 * directory.
 */
public final class ShopServer {
    private static final Object LOCK = new Object();
    private static HttpServer http;
    private static ServerSocket front;
    private static ExecutorService pool;
    private static int port;
    private static Catalog shop;
    private static Accounts accounts;
    private static Orders orders;
    private static final Map<String, byte[]> IMAGES = new HashMap<>();
    /** The push registrations posted to /api/register_one_signal, in order. */
    public static final java.util.List<Map<String, String>> PUSH_REGISTRATIONS = new java.util.concurrent.CopyOnWriteArrayList<>();

    private ShopServer() {}

    // ---------------------------------------------------------------- static API

    /**
     * Starts the server on 127.0.0.1 at this port (0 picks a free one) and returns the port; when
     * it already runs, returns the port it runs on.
     */
    public static int start(int wanted) throws IOException {
        synchronized (LOCK) {
            if (front != null) return port;
            pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "shop-server");
                t.setDaemon(true);
                return t;
            });
            InetAddress lo = InetAddress.getByName("127.0.0.1");
            front = new ServerSocket(wanted, 100, lo);
            port = front.getLocalPort();
            http = HttpServer.create(new InetSocketAddress(lo, 0), 100);
            http.createContext("/", ShopServer::handle);
            http.setExecutor(pool);
            // started from a daemon thread so that its dispatcher thread is one too and never
            // keeps a test JVM alive
            Thread starter = new Thread(http::start);
            starter.setDaemon(true);
            starter.start();
            try { starter.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
            int inner = http.getAddress().getPort();
            ServerSocket accept = front;
            pool.execute(() -> {
                while (!accept.isClosed()) {
                    try {
                        Socket c = accept.accept();
                        pool.execute(() -> relay(c, inner));
                    } catch (IOException e) { /* closed */ }
                }
            });
            load();
            return port;
        }
    }

    public static void stop() {
        synchronized (LOCK) {
            if (front == null) return;
            try { front.close(); } catch (IOException ignored) { }
            http.stop(0);
            pool.shutdownNow();
            front = null;
            http = null;
        }
    }

    public static int port() { return port; }

    private static Catalog running() {
        if (shop == null) throw new IllegalStateException("ShopServer.start first");
        return shop;
    }

    /** http://127.0.0.1:port, the address every URL the server hands out starts with. */
    public static String baseUrl() { return "http://127.0.0.1:" + port; }

    /** Reloads the data file: customers, orders, stock, comments and settings as shipped. */
    public static void reset() {
        synchronized (LOCK) {
            running();
            load();
        }
    }

    /**
     * Overrides a setting until the next reset. A plain key is a shop_setting entry
     * (NAVIGATION_BUTTON, DEFAULT_PRODUCT_CELL, ENTER_WITH_LOGIN, NUM_SPLASH_DELAY, COLOR_...);
     * a dotted key is a path in the settings ("update.android_ver_code", "wallet.max_topup_amount",
     * "inviter.enable_after_register") or else in the data file ("register_form.valreria_sms.enable").
     */
    public static void setSetting(String key, Object value) {
        synchronized (LOCK) { running().setSetting(key, value); }
    }

    /** The last SMS code or password the server "sent" (register_sms, generate_password, hami_forget). */
    public static String lastSmsCode() {
        synchronized (LOCK) {
            running();
            return accounts.lastSent;
        }
    }

    /** The last code or password sent to this mobile number or email, or null. */
    public static String smsCodeFor(String recipient) {
        synchronized (LOCK) {
            running();
            return accounts.sent.get(recipient);
        }
    }

    /** Pays an order as its payment page would; false when there is no such unpaid order. */
    public static boolean payOrder(int orderId) {
        synchronized (LOCK) {
            running();
            Map<String, Object> o = orders.find(String.valueOf(orderId));
            if (o == null || Json.bool(obj(o.get("payment_details")).get("paid"))) return false;
            orders.pay(o, true);
            return true;
        }
    }

    /** The wallet balance of a customer (0 when unknown). */
    public static long walletBalance(int customerId) {
        synchronized (LOCK) {
            running();
            return Long.parseLong(accounts.balanceText(customerId));
        }
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Shop stand-in listening on " + baseUrl() + "  (settings: " + baseUrl() + "/?GET_setting)");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- data

    private static void load() {
        String text = readData().replace("{base}", baseUrl());
        shop = new Catalog(baseUrl(), obj(Json.parse(text)));
        accounts = new Accounts(shop);
        orders = new Orders(shop, accounts);
    }

    private static String readData() {
        try {
            String prop = System.getProperty("shopserver.data");
            if (prop != null) return Files.readString(Path.of(prop));
            try (InputStream in = ShopServer.class.getResourceAsStream("/shop.json")) {
                if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            for (String f : new String[] {"stubs/shop-server/data/shop.json", "data/shop.json", "../stubs/shop-server/data/shop.json"})
                if (Files.isRegularFile(Path.of(f))) return Files.readString(Path.of(f));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read shop.json", e);
        }
        throw new IllegalStateException("shop.json not found: set -Dshopserver.data=<path>");
    }

    static String now() { return format(System.currentTimeMillis() / 1000); }

    static String format(long unix) {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(Instant.ofEpochSecond(unix).atOffset(ZoneOffset.UTC));
    }

    // ---------------------------------------------------------------- front relay

    /** Passes one connection to the HTTP server with its request line made URI-safe. */
    private static void relay(Socket client, int inner) {
        try (Socket c = client; Socket s = new Socket(InetAddress.getByName("127.0.0.1"), inner)) {
            InputStream ci = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int b, last4 = 0;
            while ((b = ci.read()) >= 0) {
                head.write(b);
                last4 = (last4 << 8) | b;
                if (last4 == 0x0d0a0d0a || head.size() > 65536) break;
            }
            String h = head.toString(StandardCharsets.ISO_8859_1);
            int eol = h.indexOf("\r\n");
            if (eol < 0) return;
            String line = h.substring(0, eol);
            int sp = line.indexOf(' '), ver = line.lastIndexOf(" HTTP/");
            if (sp > 0 && ver > sp) line = line.substring(0, sp + 1) + safeTarget(line.substring(sp + 1, ver)) + line.substring(ver);
            StringBuilder out = new StringBuilder(line).append("\r\n");
            for (String hl : h.substring(eol + 2).split("\r\n")) {
                String l = hl.toLowerCase();
                if (!hl.isEmpty() && !l.startsWith("connection:") && !l.startsWith("keep-alive:")) out.append(hl).append("\r\n");
            }
            // Each client connection carries only one request here, because the inner server is
            // told to close once it replies; an HTTP/1.1 server normally keeps the connection open
            // for further requests unless a side asks to close it.
            out.append("Connection: close\r\n\r\n");
            OutputStream so = s.getOutputStream();
            so.write(out.toString().getBytes(StandardCharsets.ISO_8859_1));
            so.flush();
            pool.execute(() -> {
                try { ci.transferTo(so); } catch (IOException ignored) { }
            });
            s.getInputStream().transferTo(c.getOutputStream());
        } catch (IOException ignored) {
        }
    }

    static String safeTarget(String t) {
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < t.length(); k++) {
            char c = t.charAt(k);
            boolean escape = c == '%' && k + 2 < t.length() && isHex(t.charAt(k + 1)) && isHex(t.charAt(k + 2));
            if (c > 0x20 && c < 0x7f && "\"<>\\^`{|}[]".indexOf(c) < 0 && (c != '%' || escape)) b.append(c);
            else b.append(String.format("%%%02X", c & 0xff));
        }
        return b.toString();
    }

    private static boolean isHex(char c) { return Character.digit(c, 16) >= 0; }

    // ---------------------------------------------------------------- requests

    /** Query or form text to a map; in a query, "in" takes the rest of it (its JSON may hold '&'). */
    static Map<String, String> params(String raw, boolean form) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        int at = raw.startsWith("in=") ? 0 : raw.indexOf("&in=");
        String in = null;
        if (!form && at >= 0) {
            in = raw.substring(at == 0 ? 3 : at + 4);
            raw = raw.substring(0, Math.max(0, at));
        }
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int e = part.indexOf('=');
            m.putIfAbsent(decode(e < 0 ? part : part.substring(0, e), form), e < 0 ? "" : decode(part.substring(e + 1), form));
        }
        if (in != null) m.put("in", decode(in, false));
        return m;
    }

    /** Percent-decoding as UTF-8; '+' is a space only in form bodies (the app leaves '+' raw in queries). */
    static String decode(String s, boolean plusIsSpace) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int k = 0; k < s.length(); k++) {
            char c = s.charAt(k);
            if (c == '%' && k + 2 < s.length() && isHex(s.charAt(k + 1)) && isHex(s.charAt(k + 2))) {
                b.write(Integer.parseInt(s.substring(k + 1, k + 3), 16));
                k += 2;
            } else if (c == '+' && plusIsSpace) b.write(' ');
            else b.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
        }
        return b.toString(StandardCharsets.UTF_8);
    }

    private record Reply(int status, String type, byte[] body) {
        static Reply json(Object o) { return text(200, "application/json; charset=utf-8", Json.write(o)); }

        static Reply text(int status, String type, String body) { return new Reply(status, type, body.getBytes(StandardCharsets.UTF_8)); }
    }

    private static final Pattern WP_JSON = Pattern.compile(".*/wp-json/wp/v2/(wallet|current_balance)/([^/]*)/?");
    private static final Pattern MODULE = Pattern.compile(".*/valreria/([a-z_]+)/?");
    private static final Pattern IMG = Pattern.compile(".*/img/([^/]+?)(\\.png)?");
    private static final Pattern DOWNLOAD = Pattern.compile(".*/download/([^/]+)/(\\d+)/(\\d+)");

    private static void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            Map<String, String> q = params(ex.getRequestURI().getRawQuery(), false);
            if (ex.getRequestMethod().equalsIgnoreCase("POST")) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                q.putAll(params(body, true));
            }
            synchronized (LOCK) { r = route(ex.getRequestURI().getRawPath(), q); }
        } catch (RuntimeException e) {
            r = Reply.text(500, "text/plain", "stand-in error: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", r.type());
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(r.status(), r.body().length == 0 ? -1 : r.body().length);
        try (OutputStream os = ex.getResponseBody()) { os.write(r.body()); }
    }

    private static Reply route(String path, Map<String, String> q) {
        Map<String, Object> in = obj(Json.parseOr(q.get("in"), map()));
        Matcher m;
        // Every name under /img/ gets a generated solid PNG here, with status 200, where a web
        // server serving real files answers a name with no file behind it with 404.
        if ((m = IMG.matcher(path)).matches()) return new Reply(200, "image/png", image(m.group(1)));
        if ((m = DOWNLOAD.matcher(path)).matches()) {
            String file = orders.download(decode(m.group(1), false), Long.parseLong(m.group(2)), Integer.parseInt(m.group(3)));
            return file == null ? Reply.text(403, "text/plain", "Not allowed") : Reply.text(200, "application/octet-stream", file);
        }
        if ((m = WP_JSON.matcher(path)).matches()) {
            long uid = num(m.group(2));
            return m.group(1).equals("wallet") ? Reply.json(accounts.walletHistory(uid))
                    : Reply.text(200, "application/json", accounts.balanceText(uid));
        }
        if (path.endsWith("/api/register_one_signal")) {
            PUSH_REGISTRATIONS.add(q);
            return Reply.json(map("result", 1));
        }
        String action = (m = MODULE.matcher(path)).matches() ? m.group(1) : q.isEmpty() ? "" : q.keySet().iterator().next();
        switch (action) {
            // settings and catalogue
            case "GET_setting": return Reply.json(shop.settings());
            case "woocats": return Reply.json(shop.categoriesJson(false));
            case "plugin_category": return Reply.json(shop.categoriesJson(true));
            case "plugin_filter": return Reply.json(shop.filterFeatures(q.getOrDefault("cat", q.get("slug"))));
            case "woo2app_product_all": return Reply.json(shop.productsJson(shop.list(null, q, in)));
            case "woo2app_product_cat": return Reply.json(shop.productsJson(shop.list(q.getOrDefault("cat", ""), q, in)));
            case "woo2app_product_search": return Reply.json(shop.productsJson(shop.search(q.getOrDefault("search_word", ""))));
            case "woo2app_related": return Reply.json(shop.productsJson(shop.byIds(q.getOrDefault("ids", ""))));
            case "woo2app_product_one": {
                Map<String, Object> p = shop.product(num(q.get("woo2app_product_one")));
                return p == null ? Reply.text(200, "application/json", "0") : Reply.json(map("product", shop.productJson(p)));
            }
            // blog and comments
            case "cats": return Reply.json(shop.blogCatsJson());
            case "gpost": return Reply.json(shop.postsJson(in, null));
            case "gpostcat": return Reply.json(shop.postsJson(in, str(in.get("Cat"))));
            case "apost": {
                Map<String, Object> p = shop.post(num(in.get("post_id")));
                return Reply.json(map("post", p == null ? java.util.List.of() : java.util.List.of(shop.postJson(p))));
            }
            case "gcomments_woo": return Reply.json(shop.commentsJson(in));
            case "scomments_woo": return Reply.json(shop.addComment(in, now()));
            // customers
            case "POST_customer": return Reply.json(accounts.register(in));
            case "GET_login": return Reply.json(accounts.login(in));
            case "PUT_customer": return Reply.json(accounts.update(in));
            case "hami_forget": return Reply.json(accounts.forgot(in));
            case "hami_changepass": return Reply.json(accounts.changePassword(in));
            case "woo2app_google_sign_in": return Reply.json(accounts.google(in));
            case "get_icode": return Reply.json(accounts.inviteInfo(in));
            case "make_icode": return Reply.json(accounts.makeInvite(in));
            case "apply_icode": return Reply.json(accounts.applyInvite(in));
            // custom form module
            case "get_register_form": return Reply.json(accounts.registerForm());
            case "get_shop_time": return Reply.json(shop.data.get("shop_time"));
            case "get_order_form": return Reply.json(map("order_form", shop.data.get("order_form")));
            case "register_sms": return Reply.json(accounts.registerSms(in));
            case "register": return Reply.json(accounts.formRegister(in));
            case "user_edit": return Reply.json(accounts.formEdit(in));
            case "login_register_form": return Reply.json(accounts.formLogin(in));
            case "generate_password": return Reply.json(accounts.generatePassword(in));
            // checkout
            case "woo2app_coupon": return Reply.json(orders.checkCoupon(in));
            case "GET_pay_methods": return Reply.json(orders.payMethods(in));
            case "GET_shipping_methods": return Reply.json(orders.shipping(in));
            case "POST_order": return Reply.json(orders.post(in));
            case "GET_order": return Reply.json(orders.get(in));
            case "GET_orderpay": {
                String page = orders.payPage(q);
                return page == null ? Reply.text(404, "text/html", "<html><body>Order not found</body></html>") : Reply.text(200, "text/html; charset=utf-8", page);
            }
            // pages opened in the web view or a browser
            case "valreria_logout_web_view": return Reply.text(200, "text/html", "<html><body><p id=\"state\">Logged out</p></body></html>");
            case "valreria_login_web_view": return Reply.text(200, "text/html; charset=utf-8", loginPage(q.getOrDefault("api_key", "")));
            case "p": {
                Map<String, Object> p = shop.product(num(q.get("p")));
                Map<String, Object> post = shop.post(num(q.get("p")));
                String title = p != null ? str(p.get("title")) : post != null ? str(post.get("title")) : null;
                return title == null ? Reply.text(404, "text/html", "<html><body>Not found</body></html>")
                        : Reply.text(200, "text/html; charset=utf-8", "<html><body><h1>" + title + "</h1></body></html>");
            }
            default: return Reply.text(404, "application/json", Json.write(map("error", "unknown request", "path", path, "query", q.keySet())));
        }
    }

    private static String loginPage(String apiKey) {
        String user = "";
        try {
            Map<String, Object> k = obj(Json.parseOr(new String(java.util.Base64.getMimeDecoder().decode(apiKey), StandardCharsets.UTF_8), map()));
            if (accounts.auth(k.get("username"), k.get("password")) != null) user = str(k.get("username"));
        } catch (IllegalArgumentException ignored) { }
        return "<html><body><p id=\"state\">" + (user.isEmpty() ? "Not logged in" : "Logged in as " + user) + "</p></body></html>";
    }

    /** A solid 64x64 square: the colour named by a 6-digit hex name, else one picked from the name. */
    private static byte[] image(String name) {
        synchronized (IMAGES) {
            return IMAGES.computeIfAbsent(name, n -> {
                Color color = n.matches("[0-9a-fA-F]{6}") ? new Color(Integer.parseInt(n, 16))
                        : Color.getHSBColor((n.hashCode() & 0xffff) / 65535f, 0.45f, 0.85f);
                BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
                for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, color.getRGB());
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try { ImageIO.write(img, "png", out); } catch (IOException e) { throw new IllegalStateException(e); }
                return out.toByteArray();
            });
        }
    }
}
