package shopserver;

import static shopserver.Json.arr;
import static shopserver.Json.map;
import static shopserver.Json.num;
import static shopserver.Json.obj;
import static shopserver.Json.str;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Customers: registration (plain and through the custom form module), log in, profile edits,
 * passwords, Google sign in, SMS codes, the wallet and invite codes.
 */
final class Accounts {
    static final SecureRandom RANDOM = new SecureRandom();
    final Catalog shop;
    final List<Object> customers;
    /** Codes and passwords "sent" by SMS or mail, by recipient; the last one too. */
    final Map<String, String> sent = new LinkedHashMap<>();
    String lastSent = "";

    Accounts(Catalog shop) {
        this.shop = shop;
        customers = arr(shop.data.get("customers"));
    }

    /** Undoes the app's URLEncoder.encode on the fields it encodes. */
    static String dec(Object o) {
        try { return URLDecoder.decode(str(o), StandardCharsets.UTF_8); } catch (RuntimeException e) { return str(o); }
    }

    static String code(int digits) {
        StringBuilder b = new StringBuilder().append(1 + RANDOM.nextInt(9));
        while (b.length() < digits) b.append(RANDOM.nextInt(10));
        return b.toString();
    }

    /**
     * Nothing is texted or mailed here, and the code is only kept in sent and lastSent.
     */
    void send(String to, String code) {
        sent.put(to, code);
        lastSent = code;
    }

    // ---------------------------------------------------------------- lookup and auth

    Map<String, Object> byId(long id) {
        for (Object o : customers) if (num(obj(o).get("id")) == id) return obj(o);
        return null;
    }

    /** By user name, email or phone number, ignoring case. */
    Map<String, Object> find(String login) {
        String l = login.trim().toLowerCase(Locale.ROOT);
        if (l.isEmpty()) return null;
        for (Object o : customers) {
            Map<String, Object> c = obj(o);
            for (String k : List.of("username", "email", "phone")) if (str(c.get(k)).toLowerCase(Locale.ROOT).equals(l)) return c;
        }
        return null;
    }

    Map<String, Object> auth(Object login, Object password) {
        Map<String, Object> c = find(str(login));
        return c != null && str(c.get("password")).equals(str(password)) ? c : null;
    }

    Map<String, Object> create(String username, String email, String password) {
        long id = 0;
        for (Object o : customers) id = Math.max(id, num(obj(o).get("id")));
        Map<String, Object> c = map("id", id + 1, "username", username, "email", email, "password", password,
                "first_name", "", "last_name", "", "phone", "", "address", "", "city", "", "state", "", "postcode", "",
                "meta", new LinkedHashMap<String, Object>(), "wallet", new ArrayList<>(), "score", 0L);
        customers.add(c);
        return c;
    }

    static Map<String, Object> customerJson(Map<String, Object> c) {
        return map("id", num(c.get("id")), "username", str(c.get("username")), "email", str(c.get("email")),
                "first_name", str(c.get("first_name")), "last_name", str(c.get("last_name")), "phone", str(c.get("phone")),
                "address", str(c.get("address")), "city", str(c.get("city")), "state", str(c.get("state")),
                "postcode", str(c.get("postcode")));
    }

    // ---------------------------------------------------------------- plain accounts

    /** POST ?POST_customer: 1 created, -2 email or user name taken, -4 missing user name or password. */
    Map<String, Object> register(Map<String, Object> in) {
        String user = str(in.get("user_name")).trim(), email = str(in.get("email")).trim(), pass = str(in.get("password"));
        if (user.isEmpty() || pass.isEmpty()) return map("error", -4, "msg", "User name and password are required");
        if (find(user) != null || (!email.isEmpty() && find(email) != null)) return map("error", -2, "msg", "Email already registered");
        Map<String, Object> c = create(user, email.isEmpty() ? user : email, pass);
        profile(c, in);
        return map("error", 1, "customer", customerJson(c));
    }

    private static void profile(Map<String, Object> c, Map<String, Object> in) {
        for (String k : List.of("first_name", "last_name", "phone", "address", "city", "state", "postcode"))
            if (in.get(k) != null) c.put(k, dec(in.get(k)));
    }

    /** GET ?GET_login: 1 with the customer, -2 unknown user, -3 wrong password. */
    Map<String, Object> login(Map<String, Object> in) {
        Map<String, Object> c = find(str(in.get("user_name")));
        if (c == null) return map("error", -2, "msg", "Unknown user");
        if (!str(c.get("password")).equals(str(in.get("password")))) return map("error", -3, "msg", "Wrong password");
        return map("error", 1, "customer", customerJson(c));
    }

    /** ?PUT_customer: checks the password, then updates the profile. */
    Map<String, Object> update(Map<String, Object> in) {
        Map<String, Object> c = byId(num(in.get("id")));
        if (c == null) return map("error", -2, "msg", "Unknown customer");
        if (!str(c.get("password")).equals(str(in.get("password")))) return map("error", -3, "msg", "Wrong password");
        profile(c, in);
        return map("error", 1, "customer", customerJson(c));
    }

    /** ?hami_forget: a new password, "mailed" (see ShopServer.smsCodeFor). */
    Map<String, Object> forgot(Map<String, Object> in) {
        Map<String, Object> c = find(str(in.get("user_name")));
        if (c == null) return map("error", -2, "msg", "Unknown user");
        String pass = code(8);
        c.put("password", pass);
        send(str(c.get("email")), pass);
        return map("error", 1, "msg", "A new password was sent to " + c.get("email"));
    }

    /** ?hami_changepass: 1 changed, -2 unknown user, -3 wrong old password, -4 empty new one. */
    Map<String, Object> changePassword(Map<String, Object> in) {
        Map<String, Object> c = find(str(in.get("user_name")));
        if (c == null) return map("error", -2, "msg", "Unknown user");
        if (!str(c.get("password")).equals(str(in.get("old_pass")))) return map("error", -3, "msg", "Wrong password");
        if (str(in.get("new_pass")).isEmpty()) return map("error", -4, "msg", "Empty password");
        c.put("password", str(in.get("new_pass")));
        return map("error", 1, "msg", "Password changed");
    }

    /**
     * ?woo2app_google_sign_in: the stand-in trusts tokens of the form "test:<email>" (anything
     * else is refused), signs the account in, creating it when new, and hands back the user name
     * and password the app then uses like a normal log in.
     */
    Map<String, Object> google(Map<String, Object> in) {
        String token = str(in.get("id_token"));
        if (!token.matches("test:[^@\\s]+@[^@\\s]+")) return map("error", -2, "msg", "Invalid id_token");
        String email = token.substring(5);
        Map<String, Object> c = find(email);
        if (c == null) c = create(email, email, code(10));
        return map("error", 1, "customer", customerJson(c), "user_name", c.get("username"), "password", c.get("password"));
    }

    // ---------------------------------------------------------------- wallet

    long balance(Map<String, Object> c) {
        long b = 0;
        for (Object o : arr(c.get("wallet"))) b += ("debit".equals(obj(o).get("type")) ? -1 : 1) * num(obj(o).get("amount"));
        return b;
    }

    void walletAdd(Map<String, Object> c, String type, long amount, String details) {
        List<Object> w = arr(c.get("wallet"));
        c.put("wallet", w);
        w.add(map("type", type, "amount", amount, "details", details, "date", ShopServer.now()));
    }

    String balanceText(long uid) {
        Map<String, Object> c = byId(uid);
        return String.valueOf(c == null ? 0 : balance(c));
    }

    /** Newest first, each with the balance after it. */
    List<Object> walletHistory(long uid) {
        Map<String, Object> c = byId(uid);
        List<Object> out = new ArrayList<>();
        if (c == null) return out;
        long bal = 0;
        int n = 0;
        for (Object o : arr(c.get("wallet"))) {
            Map<String, Object> t = obj(o);
            bal += ("debit".equals(t.get("type")) ? -1 : 1) * num(t.get("amount"));
            out.add(map("transaction_id", String.valueOf(uid * 1000 + ++n), "blog_id", "1", "user_id", String.valueOf(uid),
                    "type", str(t.get("type")), "amount", num(t.get("amount")) + ".00", "balance", bal + ".00",
                    "currency", "IRT", "details", str(t.get("details")), "deleted", "0", "date", str(t.get("date"))));
        }
        Collections.reverse(out);
        return out;
    }

    // ---------------------------------------------------------------- invite codes

    Map<String, Object> inviteInfo(Map<String, Object> in) {
        Map<String, Object> c = byId(num(in.get("uid")));
        if (c == null) return map("status", false, "msg", "Unknown user");
        return map("status", true, "msg", "", "my_score", str(num(c.get("score"))), "my_invitecode", str(c.get("invite_code")));
    }

    Map<String, Object> makeInvite(Map<String, Object> in) {
        Map<String, Object> c = byId(num(in.get("uid")));
        if (c == null) return map("status", false, "msg", "Unknown user");
        if (str(c.get("invite_code")).isEmpty()) c.put("invite_code", "INV" + c.get("id") + code(3));
        return map("status", true, "msg", "Your invite code is " + c.get("invite_code"), "my_invitecode", c.get("invite_code"));
    }

    /** The logged in user names who invited them; the inviter gains invite_score points, once. */
    Map<String, Object> applyInvite(Map<String, Object> in) {
        Map<String, Object> c = auth(in.get("username"), in.get("password"));
        if (c == null) return map("status", false, "msg", "Log in first");
        String code = str(in.get("invitor")).trim();
        Map<String, Object> inviter = null;
        for (Object o : customers) if (!code.isEmpty() && code.equalsIgnoreCase(str(obj(o).get("invite_code")))) inviter = obj(o);
        if (inviter == null) return map("status", false, "msg", "No such invite code");
        if (inviter == c) return map("status", false, "msg", "You cannot use your own code");
        if (c.get("invited_by") != null) return map("status", false, "msg", "An invite code was already applied");
        c.put("invited_by", inviter.get("id"));
        inviter.put("score", num(inviter.get("score")) + num(shop.data.getOrDefault("invite_score", 10L)));
        return map("status", true, "msg", "Invite code applied");
    }

    // ---------------------------------------------------------------- custom form module

    Map<String, Object> registerForm() { return obj(shop.data.get("register_form")); }

    /** valreria/register_sms: a fresh code for the number; the app compares what is typed with rand. */
    Map<String, Object> registerSms(Map<String, Object> in) {
        String mobile = str(in.get("mobile")).trim();
        if (!mobile.matches("\\+?\\d{7,15}")) return map("result", map("status", false, "rand", 0, "msg", "Invalid mobile number"));
        String code = code(5);
        send(mobile, code);
        return map("result", map("status", true, "rand", Long.parseLong(code), "msg", "The code was sent to " + mobile));
    }

    /** Form field names onto the customer fields the rest of the app reads. */
    private static final Map<String, String> FIELDS = Map.of("first_name", "first_name", "billing_first_name", "first_name",
            "last_name", "last_name", "billing_last_name", "last_name", "billing_phone", "phone",
            "billing_address_1", "address", "billing_city", "city", "billing_state", "state",
            "billing_postcode", "postcode", "user_email", "email");

    private static void applyForm(Map<String, Object> c, Map<String, Object> in) {
        Map<String, Object> meta = obj(c.get("meta"));
        c.put("meta", meta);
        in.forEach((k, v) -> {
            if (k.equals("user_pass") || k.equals("ID")) return;
            if (FIELDS.containsKey(k) && !(k.equals("user_email") && str(v).equals("-1"))) c.put(FIELDS.get(k), str(v));
            meta.put(k, v);
        });
    }

    private Map<String, Object> formResult(Map<String, Object> c, String msg) {
        return map("status", true, "msg", msg, "customer", customerJson(c), "meta", Json.copy(c.get("meta")));
    }

    /** valreria/register: user_login, user_pass and the required fields of the register form. */
    Map<String, Object> formRegister(Map<String, Object> in) {
        for (Object o : arr(registerForm().get("register_form"))) {
            Map<String, Object> f = obj(o);
            if ("1".equals(str(f.get("required"))) && "1".equals(str(f.get("display_register"))) && str(in.get(f.get("name"))).trim().isEmpty())
                return map("result", map("status", false, "msg", f.get("title") + " is required"));
        }
        String user = str(in.get("user_login")).trim(), email = str(in.get("user_email")).trim();
        if (user.isEmpty() || str(in.get("user_pass")).isEmpty()) return map("result", map("status", false, "msg", "User name and password are required"));
        if (find(user) != null) return map("result", map("status", false, "msg", "This user name is already registered"));
        if (email.equals("-1") || email.isEmpty()) email = user + "@shop.example";
        if (find(email) != null) return map("result", map("status", false, "msg", "This email is already registered"));
        Map<String, Object> c = create(user, email, str(in.get("user_pass")));
        if (user.matches("\\+?\\d{7,15}")) c.put("phone", user);
        applyForm(c, in);
        c.put("email", email);
        return map("result", formResult(c, "Registration complete"));
    }

    /** valreria/user_edit: ID and user_pass identify the user; the other fields are saved. */
    Map<String, Object> formEdit(Map<String, Object> in) {
        Map<String, Object> c = byId(num(in.get("ID")));
        if (c == null) return map("result", map("status", false, "msg", "Unknown user"));
        if (!str(c.get("password")).equals(str(in.get("user_pass")))) return map("result", map("status", false, "msg", "Wrong password"));
        applyForm(c, in);
        return map("result", formResult(c, "Profile saved"));
    }

    /** valreria/login_register_form: log in answering in the form module's shape. */
    Map<String, Object> formLogin(Map<String, Object> in) {
        Map<String, Object> c = find(str(in.get("user_name")));
        if (c == null) return map("error", -2, "result", map("status", false, "msg", "Unknown user"));
        if (!str(c.get("password")).equals(str(in.get("password")))) return map("error", -3, "result", map("status", false, "msg", "Wrong password"));
        return map("error", 1, "result", formResult(c, "Welcome"));
    }

    /** valreria/generate_password: a new password by SMS, creating the account for a new number. */
    Map<String, Object> generatePassword(Map<String, Object> in) {
        String user = str(in.get("username")).trim();
        if (user.isEmpty()) return map("result", map("status", false, "msg", "Enter your mobile number"));
        Map<String, Object> c = find(user);
        if (c == null) {
            if (!user.matches("\\+?\\d{7,15}")) return map("result", map("status", false, "msg", "Unknown user"));
            c = create(user, user + "@shop.example", "");
            c.put("phone", user);
        }
        String pass = code(5);
        c.put("password", pass);
        send(user, pass);
        return map("result", map("status", true, "msg", "Your password was sent by SMS"));
    }
}
