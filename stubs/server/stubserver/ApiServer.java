/*
 * Replacement of the app's API server, for the tests and the start (not the real service): a small
 * working server on JDK com.sun.net.httpserver with in-memory state loaded from seed.json beside
 * this file. Each path the app calls answers with the JSON fields the app's code reads, computed
 * from the request (GET query string, or a multipart / urlencoded POST form) and the state. SMS,
 * captcha and WeChat bind codes are printed to stdout, never sent. It also serves the pages the app
 * opens (FAQ, customer service, anchor list, live chat, invite, questionnaire) and generated files
 * (captcha and invite-code images, icons, small APK files). "{base}" in seed data and pages becomes
 * this server's own address.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class ApiServer {
    static final Gson G = new GsonBuilder().disableHtmlEscaping().create();
    static final int PAGE = 10;

    /** The whole state; seed.json has the same shape. */
    static class State {
        JsonObject settings;
        List<Level> levels;
        List<User> users;
        List<JsonObject> tasks, girl_tasks, anchors;
        List<String> carousel;
        List<Msg> messages;
        List<Um> ums = new ArrayList<>();
        List<Order> orders = new ArrayList<>();
        List<Map<String, String>> devices = new ArrayList<>(), feedback = new ArrayList<>(), chat = new ArrayList<>();
    }

    static class Level { String name; int wealth; }

    static class User {
        int id, invited_by, shares;
        String phone = "", pwd = "", nickname = "", status = "ok", session = "", device = "";
        String alipay_id = "", real_name = "", wx_nick = "", live_session = "", girl_day = "";
        double balance;
        boolean phone_authed, bonus_taken;
        List<Entry> ledger = new ArrayList<>();
        Map<String, Integer> girl = new HashMap<>();
    }

    /** One income or cash-out line; app_type 1 Alipay, 2 WeChat, 3 task, 4 bonus, 5 invite. */
    static class Entry { double money; String app_name = "", app_image = "", title = ""; int app_type, from_uid, days_ago; long time; }

    static class Msg { int id, receive_id, type, open_type, days_ago; String title = "", content = "", link = ""; long ctime; }

    /** A user's task: the current step and one run per step reached. */
    static class Um { int id, uid, step = 1, status; String task, token = "", act_id = ""; Map<Integer, Run> runs = new HashMap<>(); List<String> access = new ArrayList<>(); }

    /** status 1 done, 2 in progress; upload 0 none, 2 in review, 1 passed. */
    static class Run { long start, uploaded, finished; int status = 2, upload; List<byte[]> images = new ArrayList<>(); }

    static class Order { String id, account; int uid, channel, checks; double money; long time; boolean paid; }

    interface Open { Object on(Req r) throws Exception; }
    interface Auth { Object on(Req r, User u) throws Exception; }

    /** A binary answer. */
    static class Raw { final String type; final byte[] body; Raw(String type, byte[] body) { this.type = type; this.body = body; } }

    private final HttpServer http;
    private final ExecutorService pool;
    private final String base;
    private final State s;
    private final Map<String, Open> routes = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Random rnd = new Random();
    private int seq = 1000;

    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API server replacement at " + server.baseUrl());
    }

    private ApiServer(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        InputStream in = ApiServer.class.getResourceAsStream("seed.json");
        if (in == null) in = new FileInputStream("stubs/server/stubserver/seed.json");
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            s = G.fromJson(reader, State.class);
        }
        long now = now();
        for (User u : s.users) {
            for (Entry e : u.ledger) e.time = now - e.days_ago * 86400L;
            newWxCode(u);
        }
        for (Msg m : s.messages) m.ctime = now - m.days_ago * 86400L;
        JsonObject v = settings().getAsJsonObject("version");
        v.addProperty("update_time", now - v.get("days_ago").getAsInt() * 86400L);
        routes();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The tunables of seed.json's "settings" (live object: tests may change it). */
    public JsonObject settings() {
        return s.settings;
    }

    /** The last code issued under key: "sms:TYPE:PHONE", "captcha:UID|SESSION_ID" or "wx:UID". */
    public synchronized String code(String key) {
        return codes.get(key);
    }

    /** The feedback texts sent so far, each with uid, content and time. */
    public synchronized List<Map<String, String>> feedback() {
        return new ArrayList<>(s.feedback);
    }

    // ---- HTTP plumbing

    /** The parameters of one request: query string, urlencoded or multipart form; file parts apart. */
    static class Req {
        final String path;
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();

        Req(HttpExchange ex) throws IOException {
            path = ex.getRequestURI().getPath();
            form(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/")) {
                multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            } else if (body.length > 0) {
                form(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void form(String q) {
            if (q == null) return;
            for (String kv : q.split("&")) {
                if (kv.isEmpty()) continue;
                int i = kv.indexOf('=');
                p.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
            }
        }

        private static String dec(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }

        private void multipart(byte[] b, String boundary) {
            byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int i = indexOf(b, sep, 0);
            while (i >= 0 && i + sep.length + 2 <= b.length && b[i + sep.length] != '-') {
                int head = i + sep.length + 2;
                int next = indexOf(b, sep, head);
                int end = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head);
                if (next < 0 || end < 0) break;
                String h = new String(b, head, end - head, StandardCharsets.UTF_8);
                byte[] data = Arrays.copyOfRange(b, end + 4, next - 2);
                String name = attr(h, "name"), file = attr(h, "filename");
                if (name != null && file == null) p.put(name, new String(data, StandardCharsets.UTF_8));
                else if (name != null) files.put(name, data);
                i = next;
            }
        }

        private static String attr(String head, String key) {
            Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] b, byte[] x, int from) {
            outer:
            for (int i = from; i <= b.length - x.length; i++) {
                for (int j = 0; j < x.length; j++) if (b[i + j] != x[j]) continue outer;
                return i;
            }
            return -1;
        }

        String get(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        int num(String k) {
            try {
                return Integer.parseInt(get(k));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            Req r = new Req(ex);
            Object out;
            synchronized (this) {
                Open h = routes.get(r.path);
                if (h == null && r.path.startsWith("/pages/")) h = this::page;
                if (h == null && r.path.startsWith("/files/")) h = this::file;
                out = h == null ? null : h.on(r);
            }
            if (out == null) {
                send(ex, 404, "text/plain", ("no such path: " + r.path).getBytes(StandardCharsets.UTF_8));
            } else if (out instanceof Raw) {
                send(ex, 200, ((Raw) out).type, ((Raw) out).body);
            } else {
                boolean html = out instanceof String;
                String text = (html ? (String) out : G.toJson(out)).replace("{base}", base);
                send(ex, 200, html ? "text/html; charset=utf-8" : "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    private void open(String path, Open h) {
        routes.put(path, h);
    }

    /** A path for a signed-in user: uid and session_id must match an active account, else code 3. */
    private void auth(String path, Auth h) {
        routes.put(path, r -> {
            User u = me(r);
            return u == null ? o("code", 3, "desc", "登录已失效，请重新登录") : h.on(r, u);
        });
    }

    // ---- JSON and state helpers

    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) j.add((String) kv[i], kv[i + 1] == null ? JsonNull.INSTANCE : G.toJsonTree(kv[i + 1]));
        return j;
    }

    static JsonObject ok(Object data) {
        return o("code", 0, "desc", "成功", "data", data);
    }

    static JsonObject fail(String desc) {
        return o("code", 2, "desc", desc);
    }

    /** The "result / info / data" answer of the task and live paths. */
    static JsonObject res(int result, String info, Object data) {
        return ok(o("result", result, "info", info, "data", data));
    }

    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    static String m(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Midnight of today, from now() (the real clock, also when the server runs in a test). */
    static long today0() {
        return Instant.ofEpochSecond(now()).atZone(ZoneId.systemDefault()).toLocalDate().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    static String fmt(String pattern, long seconds) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(seconds * 1000));
    }

    static <T> List<T> page(List<T> all, int page) {
        int from = Math.max(0, page - 1) * PAGE;
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + PAGE));
    }

    static int i(JsonObject j, String k) {
        return j.has(k) && !j.get(k).isJsonNull() ? j.get(k).getAsInt() : 0;
    }

    static String str(JsonObject j, String k) {
        return j.has(k) && !j.get(k).isJsonNull() ? j.get(k).getAsString() : "";
    }

    private double set(String k) {
        return settings().get(k).getAsDouble();
    }

    private JsonObject config() {
        return settings().getAsJsonObject("config");
    }

    private User user(int id) {
        for (User u : s.users) if (u.id == id) return u;
        return null;
    }

    private User byPhone(String phone) {
        for (User u : s.users) if (!phone.isEmpty() && phone.equals(u.phone)) return u;
        return null;
    }

    private User me(Req r) {
        User u = user(r.num("uid"));
        return u != null && !u.session.isEmpty() && u.session.equals(r.get("session_id")) && u.status.equals("ok") ? u : null;
    }

    private String random(int digits) {
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < digits; k++) b.append(rnd.nextInt(10));
        return b.toString();
    }

    private String newSession() {
        return Long.toHexString(rnd.nextLong() & Long.MAX_VALUE) + Long.toHexString(System.nanoTime());
    }

    private void issue(String key, String code, String what) {
        codes.put(key, code);
        System.out.println(what + ": " + code);
    }

    /** Checks an SMS code of the given type for phone; a right code is used up. */
    private boolean sms(int type, String phone, String code) {
        String key = "sms:" + type + ":" + phone, c = codes.get(key);
        if (c == null || !c.equals(code)) return false;
        codes.remove(key);
        return true;
    }

    private void newWxCode(User u) {
        issue("wx:" + u.id, random(6), "WeChat bind code for uid " + u.id);
    }

    private User newUser() {
        User u = new User();
        for (User x : s.users) u.id = Math.max(u.id, x.id + 1);
        s.users.add(u);
        newWxCode(u);
        return u;
    }

    static String inviteCode(User u) {
        return Integer.toString(u.id * 7 + 100000, 36).toUpperCase(Locale.US);
    }

    private void credit(User u, double money, int type, String app, String image, String title, int from) {
        Entry e = new Entry();
        e.money = money;
        e.app_type = type;
        e.app_name = app;
        e.app_image = image;
        e.title = title;
        e.from_uid = from;
        e.time = now();
        u.ledger.add(e);
        u.balance += money;
    }

    private void message(User u, String title, String content) {
        Msg msg = new Msg();
        for (Msg x : s.messages) msg.id = Math.max(msg.id, x.id + 1);
        msg.receive_id = u.id;
        msg.title = title;
        msg.content = content;
        msg.ctime = now();
        s.messages.add(msg);
    }

    static double income(User u, long since) {
        return u.ledger.stream().filter(e -> e.money > 0 && e.time >= since).mapToDouble(e -> e.money).sum();
    }

    private int level(User u) {
        int integral = (int) Math.round(income(u, 0) * 10), k = 0;
        for (int j = 0; j < s.levels.size(); j++) if (s.levels.get(j).wealth <= integral) k = j;
        return k;
    }

    private JsonObject info(User u) {
        return o("session_id", u.session, "id", u.id, "nickname", u.nickname, "phone", u.phone,
                "isdel", u.status.equals("closed") ? 1 : 0, "account", m(u.balance), "weixin_nick", u.wx_nick,
                "alipay_id", u.alipay_id, "real_name", u.real_name, "wealth_level", level(u) + 1,
                "wealth_integral", (int) Math.round(income(u, 0) * 10), "invite_code", inviteCode(u));
    }

    private JsonObject ext(User u) {
        int k = level(u);
        Level n1 = k + 1 < s.levels.size() ? s.levels.get(k + 1) : null, n2 = k + 2 < s.levels.size() ? s.levels.get(k + 2) : null;
        return o("level_name", s.levels.get(k).name, "next_level_wealth", n1 == null ? 0 : n1.wealth, "next_level_name", n1 == null ? "" : n1.name,
                "next2_level_wealth", n2 == null ? 0 : n2.wealth, "next2_level_name", n2 == null ? "" : n2.name,
                "history_income", m(income(u, 0)), "today_income", m(income(u, today0())));
    }

    private JsonObject userData(User u) {
        return o("userInfo", info(u), "extInfo", ext(u));
    }

    private JsonObject task(String id) {
        for (JsonObject t : s.tasks) if (str(t, "id").equals(id)) return t;
        return null;
    }

    static JsonObject step(JsonObject t, int n) {
        for (JsonElement e : t.getAsJsonArray("steps")) if (i(e.getAsJsonObject(), "step") == n) return e.getAsJsonObject();
        return null;
    }

    static double price(JsonObject t) {
        double sum = 0;
        for (JsonElement e : t.getAsJsonArray("steps")) sum += e.getAsJsonObject().get("step_price").getAsDouble();
        return sum;
    }

    /** The user's task named by um_id, else by task_id. */
    private Um umOf(Req r, User u) {
        for (Um m : s.ums) if (m.uid == u.id && String.valueOf(m.id).equals(r.get("um_id"))) return m;
        for (Um m : s.ums) if (m.uid == u.id && m.task.equals(r.get("task_id"))) return m;
        return null;
    }

    /** Ends the current step: pays it (and the inviter's share) and opens the next step after its delay. */
    private void finish(User u, JsonObject t, Um m) {
        Run run = m.runs.get(m.step);
        JsonObject st = step(t, m.step);
        run.status = 1;
        run.finished = now();
        m.token = "";
        double p = st.get("step_price").getAsDouble();
        credit(u, p, 3, str(t, "app_name"), str(t, "app_image"), str(st, "step_title"), 0);
        User inviter = user(u.invited_by);
        if (inviter != null) credit(inviter, p * set("commission"), 5, str(t, "app_name"), str(t, "app_image"), "好友" + u.id + "完成任务", u.id);
        JsonObject next = step(t, m.step + 1);
        if (next == null) {
            m.status = 1;
            return;
        }
        m.step++;
        Run n = new Run();
        n.start = now() + i(next, "delay_days") * 86400L;
        m.runs.put(m.step, n);
    }

    /** Passes a screenshot review once it has waited settings.review_seconds. */
    private void review(Um m) {
        Run run = m.runs.get(m.step);
        // Screenshots are stored but never inspected: any upload in review passes once
        // settings.review_seconds have gone by, and only when info.php, process.php or history.php
        // calls review, so the step is paid on the first of those requests after the wait, not at
        // the moment the time runs out.
        if (m.status == 0 && run != null && run.upload == 2 && now() - run.uploaded >= set("review_seconds")) {
            run.upload = 1;
            finish(user(m.uid), task(m.task), m);
        }
    }

    private JsonObject runJson(Run run) {
        JsonArray up = new JsonArray();
        if (run.upload != 0) up.add(o("status", run.upload, "count", run.images.size()));
        return o("step_status", run.status, "start_time", run.start, "upload_info", up);
    }

    private JsonObject listItem(JsonObject t) {
        JsonArray tags = new JsonArray();
        for (JsonElement e : t.getAsJsonArray("tags")) tags.add(e);
        return o("id", str(t, "id"), "app_image", str(t, "app_image"), "app_name", str(t, "app_name"), "degree", i(t, "degree"),
                "count", i(t, "count"), "total_count", i(t, "total_count"), "price", m(price(t)), "type", i(t, "type"), "tag_list", tags);
    }

    private int girl(User u, int taskId) {
        String day = fmt("yyyy-MM-dd", now());
        if (!day.equals(u.girl_day)) {
            u.girl.clear();
            u.girl_day = day;
        }
        return u.girl.getOrDefault("" + taskId, 0);
    }

    private JsonObject girlTask(int taskId) {
        for (JsonObject g : s.girl_tasks) if (i(g, "taskId") == taskId) return g;
        return null;
    }

    /** Marks today's live task done (status 1: the reward can be received) if it was open. */
    private void girlDone(User u, JsonObject g) {
        if (g != null && girl(u, i(g, "taskId")) == 0) u.girl.put("" + i(g, "taskId"), 1);
    }

    /** Moves a cash order toward paid: WeChat after settings.wx_pay_checks status checks, Alipay after its review time. */
    private void settle(Order o) {
        // No money moves here; paid is only a flag. A WeChat order turns paid once
        // check_status.php has asked about it wx_pay_checks times, an Alipay order once
        // review_seconds have passed since it was made, each judged whenever check_status.php or
        // detail.php reaches the order.
        if (o.channel == 2 ? o.checks >= set("wx_pay_checks") : now() - o.time >= set("review_seconds")) o.paid = true;
    }

    private Object cash(User u, int channel, String amount) {
        int money;
        try {
            money = Integer.parseInt(amount.trim());
        } catch (NumberFormatException e) {
            return fail("请输入正确的提现金额");
        }
        int min = config().get(channel == 1 ? "ali_cash_apply_min" : "wx_cash_apply_min").getAsInt();
        if (u.phone.isEmpty()) return fail("请先绑定安全手机");
        if (money < min) return fail("提现金额不能低于" + min + "元");
        if (money > u.balance + 1e-9) return fail("余额不足");
        Order o = new Order();
        o.id = "C" + (++seq);
        o.uid = u.id;
        o.channel = channel;
        o.money = money;
        o.time = now();
        o.account = channel == 1 ? u.alipay_id : u.wx_nick;
        s.orders.add(o);
        String name = channel == 1 ? "支付宝提现" : "微信提现";
        credit(u, -money, channel, name, "", "提现", 0);
        message(u, "提现申请已提交", name + money + "元已提交，预计1-3个工作日到账。");
        JsonObject d = userData(u);
        d.addProperty("order_id", o.id);
        return o("code", 0, "desc", "提现申请已提交，预计1-3个工作日到账", "data", d);
    }

    // ---- the paths

    private void routes() {
        // The device register service's collected info.
        open("/app/device/register.php", r -> {
            s.devices.add(new HashMap<>(r.p));
            return ok(o("result", r.get("did").isEmpty() ? 0 : 1));
        });
        // The splash's session: 0 signed in, 1 sign in again, 2 banned, 3 account closed. A request
        // with no session gets this device's own account (created on first use).
        open("/app/user/session.php", r -> {
            User u = user(r.num("uid"));
            boolean fresh = false;
            if (!r.get("session_id").isEmpty()) {
                if (u == null || !u.session.equals(r.get("session_id"))) {
                    return o("code", 0, "desc", "登录已失效，请重新登录", "data", o("result", 1, "infoConfig", config()));
                }
            } else {
                String dev = !r.get("imei").isEmpty() ? r.get("imei") : !r.get("did").isEmpty() ? r.get("did") : r.get("dm");
                if (dev.isEmpty()) return o("code", 1, "desc", "非法操作,请重启");
                u = null;
                for (User x : s.users) if (dev.equals(x.device)) u = x;
                if (u == null) {
                    u = newUser();
                    u.device = dev;
                    fresh = true;
                    // The newbie red packet goes into the new account at once (the app's red packet says so).
                    credit(u, set("newbie_bonus"), 4, "新人红包", "", "新人红包", 0);
                }
                if (u.status.equals("ok")) u.session = newSession();
            }
            if (u.status.equals("banned")) return o("code", 0, "desc", "账号被禁", "data", o("result", 2, "infoConfig", config()));
            if (u.status.equals("closed")) return o("code", 0, "desc", "账号已注销", "data", o("result", 3, "infoConfig", config()));
            JsonObject d = userData(u);
            d.addProperty("result", 0);
            d.add("infoConfig", config());
            d.addProperty("is_register", fresh ? 1 : 0);
            d.addProperty("beInvitedAward", fresh ? set("invite_award") : 0);
            boolean newbie = false;
            for (JsonObject t : s.tasks) {
                if (i(t, "type") != 3) continue;
                newbie = true;
                for (Um m : s.ums) if (m.uid == u.id && m.task.equals(str(t, "id")) && m.status != 0) newbie = false;
            }
            d.addProperty("hasNewbieTask", newbie ? 1 : 0);
            return ok(d);
        });
        open("/app/user/login.php", r -> {
            User u = byPhone(r.get("username"));
            if (u == null || u.pwd.isEmpty() || !u.pwd.equals(r.get("password"))) return fail("账号或密码错误");
            if (!u.status.equals("ok")) return fail(u.status.equals("banned") ? "账号被禁" : "账号已注销");
            u.session = newSession();
            return ok(userData(u));
        });
        // The captcha image for this uid and session; send_sms types 3 and 4 check its code once.
        open("/app/user/captch_code.php", r -> {
            String chars = "23456789ABCDEFGHJKLMNPQRTUVWXY", c = "";
            for (int k = 0; k < 4; k++) c += chars.charAt(rnd.nextInt(chars.length()));
            String key = r.get("uid") + "|" + r.get("session_id");
            issue("captcha:" + key, c, "Captcha for " + key);
            return new Raw("image/png", png(captcha(c)));
        });
        // Types: 1 bind a phone, 2 change password, 3 register, 4 find password, 5 check the bound phone.
        open("/app/user/send_sms.php", r -> {
            String phone = r.get("phone");
            int type = r.num("type");
            if (!phone.matches("1\\d{10}")) return fail("请输入正确的手机号码");
            User owner = byPhone(phone), u = me(r);
            if (type == 3 || type == 4) {
                String c = codes.remove("captcha:" + r.get("uid") + "|" + r.get("session_id"));
                if (c == null || !c.equalsIgnoreCase(r.get("captch_code"))) return fail("图形验证码错误，请点击图片刷新");
                if (type == 3 && owner != null) return fail("该手机号已注册");
                if (type == 4 && owner == null) return fail("该手机号未注册");
            } else if (type == 1 || type == 2 || type == 5) {
                if (u == null) return o("code", 3, "desc", "登录已失效，请重新登录");
                if (type == 1 && owner != null && owner != u) return fail("该手机号已被其他账号绑定");
                if (type != 1 && !phone.equals(u.phone)) return fail("手机号与绑定的安全手机不一致");
            } else {
                return fail("非法操作");
            }
            issue("sms:" + type + ":" + phone, random(4), "SMS code for " + phone);
            return ok(o("result", 1));
        });
        open("/app/user/register.php", r -> {
            String phone = r.get("phone"), pwd = r.get("pwd");
            if (byPhone(phone) != null) return fail("该手机号已注册");
            if (pwd.length() < 6 || pwd.length() > 16) return fail("密码长度为6-16位");
            if (!sms(3, phone, r.get("authcode"))) return fail("短信验证码错误");
            User u = newUser();
            u.phone = phone;
            u.pwd = pwd;
            u.session = newSession();
            return ok(userData(u));
        });
        open("/app/user/find_password.php", r -> {
            String phone = r.get("phone"), pwd = r.get("pwd");
            User u = byPhone(phone);
            if (u == null) return fail("该手机号未注册");
            if (!u.status.equals("ok")) return fail(u.status.equals("banned") ? "账号被禁" : "账号已注销");
            if (pwd.length() < 6 || pwd.length() > 16) return fail("密码长度为6-16位");
            if (!sms(4, phone, r.get("authcode"))) return fail("短信验证码错误");
            u.pwd = pwd;
            u.session = newSession();
            return ok(userData(u));
        });
        // Sets the security phone and password (MobileSecurityActivity type 1, ModifyPwdActivity type 2).
        auth("/app/user/phone_verify.php", (r, u) -> {
            String phone = r.get("phone"), pwd = r.get("pwd");
            User owner = byPhone(phone);
            if (owner != null && owner != u) return fail("该手机号已被其他账号绑定");
            if (pwd.length() < 6 || pwd.length() > 16) return fail("密码长度为6-16位");
            if (!sms(1, phone, r.get("authcode")) && !sms(2, phone, r.get("authcode"))) return fail("短信验证码错误");
            u.phone = phone;
            u.pwd = pwd;
            return ok(userData(u));
        });
        auth("/app/user/phone_auth.php", (r, u) -> {
            if (!r.get("phone").equals(u.phone)) return fail("手机号与绑定的安全手机不一致");
            if (!sms(5, u.phone, r.get("authcode"))) return fail("短信验证码错误");
            u.phone_authed = true;
            return ok(o("result", 1));
        });
        auth("/app/user/bind_new_phone.php", (r, u) -> {
            String phone = r.get("phone");
            if (!u.phone_authed) return fail("请先验证原安全手机");
            if (byPhone(phone) != null) return fail("该手机号已被绑定");
            if (!sms(1, phone, r.get("authcode"))) return fail("短信验证码错误");
            u.phone = phone;
            u.phone_authed = false;
            return ok(userData(u));
        });
        auth("/app/user/edit_user_info.php", (r, u) -> {
            String name = r.get("nickname");
            if (name.isEmpty() || name.length() > 16) return fail("昵称长度为1-16个字");
            u.nickname = name;
            return ok(userData(u));
        });
        auth("/app/user/feedback.php", (r, u) -> {
            String text = r.get("content");
            if (text.length() < 15) return fail("反馈意见字数不少于15个字");
            Map<String, String> f = new HashMap<>();
            f.put("uid", "" + u.id);
            f.put("content", text);
            f.put("time", fmt("yyyy-MM-dd HH:mm", now()));
            s.feedback.add(f);
            System.out.println("Feedback from uid " + u.id + ": " + text);
            return ok(o("result", 1));
        });
        auth("/app/user/my_account.php", (r, u) -> ok(userData(u)));
        auth("/app/user/all_detail.php", (r, u) -> {
            List<Entry> all = new ArrayList<>(u.ledger);
            all.sort(Comparator.comparingLong((Entry e) -> e.time).reversed());
            JsonArray items = new JsonArray();
            for (Entry e : page(all, r.num("page"))) {
                items.add(o("money", m(e.money), "app_name", e.app_name, "app_image", e.app_image, "date", fmt("yyyy-MM-dd", e.time),
                        "time", fmt("HH:mm", e.time), "title", e.title, "app_type", e.app_type));
            }
            return ok(o("account", m(u.balance), "history_income", m(income(u, 0)), "item", items));
        });
        // Messages for everyone (receive_id 0) or this user, newer than the pull mark the app echoes back.
        auth("/app/user/msg_center.php", (r, u) -> {
            int last = r.num("pull_time"), mark = last;
            JsonArray list = new JsonArray();
            for (int k = s.messages.size() - 1; k >= 0; k--) {
                Msg msg = s.messages.get(k);
                if ((msg.receive_id == 0 || msg.receive_id == u.id) && msg.id > last && msg.ctime <= now()) {
                    list.add(o("id", msg.id, "receive_id", msg.receive_id, "title", msg.title, "content", msg.content,
                            "link", msg.link, "type", msg.type, "open_type", msg.open_type, "ctime", msg.ctime));
                    mark = Math.max(mark, msg.id);
                }
            }
            return ok(o("pull_time", "" + mark, "data", list));
        });
        // Ranking by income: type 1 the last 7 days, 2 today.
        auth("/app/user/income_rank.php", (r, u) -> {
            long since = r.num("type") == 2 ? today0() : now() - 7 * 86400L;
            List<User> top = s.users.stream().filter(x -> income(x, since) > 0)
                    .sorted(Comparator.comparingDouble((User x) -> income(x, since)).reversed()).limit(PAGE).collect(Collectors.toList());
            JsonArray list = new JsonArray();
            for (User x : top) list.add(o("uid", "" + x.id, "level_name", s.levels.get(level(x)).name, "sum_income", m(income(x, since))));
            return ok(o("banner", "{base}/files/pic/rank_banner.png?w=720&h=240", "list", list));
        });
        // Records that the new user took the red packet credited at registration.
        auth("/app/user/receive_bonus.php", (r, u) -> {
            if (u.bonus_taken) return fail("新人红包已领取");
            u.bonus_taken = true;
            JsonObject d = userData(u);
            d.addProperty("money", m(set("newbie_bonus")));
            return ok(d);
        });
        // Links this user to the owner of invite_code, once; both get their award.
        auth("/app/user/accept_invite.php", (r, u) -> {
            User inviter = null;
            for (User x : s.users) if (inviteCode(x).equalsIgnoreCase(r.get("invite_code"))) inviter = x;
            if (inviter == null || !inviter.status.equals("ok")) return fail("邀请码不存在");
            if (inviter == u) return fail("不能填写自己的邀请码");
            if (u.invited_by != 0) return fail("您已经兑换过邀请码");
            if (inviter.invited_by == u.id) return fail("不能填写您邀请的好友的邀请码");
            u.invited_by = inviter.id;
            credit(u, set("invite_award"), 4, "邀请码奖励", "", "填写好友邀请码", 0);
            credit(inviter, set("invite_reward"), 5, "邀请好友", "", "好友" + u.id + "接受邀请", u.id);
            message(inviter, "邀请成功", "好友" + u.id + "填写了您的邀请码，奖励" + m(set("invite_reward")) + "元已到账。");
            JsonObject d = userData(u);
            d.addProperty("award_money", set("invite_award"));
            return ok(d);
        });
        auth("/app/user/invite_income.php", (r, u) -> {
            List<Entry> in = u.ledger.stream().filter(e -> e.app_type == 5).collect(Collectors.toList());
            long friends = s.users.stream().filter(x -> x.invited_by == u.id).count();
            return ok(o("num", friends, "sum_money", m(in.stream().mapToDouble(e -> e.money).sum()),
                    "today_income", m(in.stream().filter(e -> e.time >= today0()).mapToDouble(e -> e.money).sum())));
        });
        auth("/app/user/invite_record.php", (r, u) -> {
            List<Entry> in = u.ledger.stream().filter(e -> e.app_type == 5).sorted(Comparator.comparingLong((Entry e) -> e.time).reversed())
                    .collect(Collectors.toList());
            JsonArray list = new JsonArray();
            for (Entry e : page(in, r.num("page"))) {
                list.add(o("user_id", "" + e.from_uid, "money", m(e.money), "ctime", "" + e.time, "title", e.title, "app_name", e.app_name));
            }
            return ok(o("num", s.users.stream().filter(x -> x.invited_by == u.id).count(),
                    "sum_money", m(in.stream().mapToDouble(e -> e.money).sum()), "list", list));
        });
        // The share tab's texts and this user's invite code (visible once a phone is bound).
        auth("/app/advert/invite_advert.php", (r, u) -> {
            JsonObject sh = settings().getAsJsonObject("share");
            String url = "{base}/pages/invite.html?code=" + inviteCode(u), img = "{base}/files/icon/share.png", title = str(sh, "title"), desc = str(sh, "desc");
            JsonObject link = o("url", url, "image_url", img, "title", title, "desc", desc);
            return ok(o("msg", o("qq", link, "qzone", o("desc", desc + " " + url), "weixin", link, "moments", link),
                    "invite", o("invite_code", inviteCode(u), "invite_status", u.phone.isEmpty() ? 2 : 1, "invite_exchange_status", u.invited_by == 0 ? 1 : 2,
                            "banner_image", "{base}/files/pic/invite_banner.png?w=720&h=240",
                            "invite_reward", "每邀请一位好友奖励<font color='#f25151'>" + m(set("invite_reward")) + "元</font>，好友完成任务您再得"
                                    + Math.round(set("commission") * 100) + "%提成",
                            "invite_exchange_tips", u.invited_by == 0 ? "填写好友邀请码，立得" + m(set("invite_award")) + "元" : "您已成功兑换邀请码")));
        });
        auth("/app/advert/invite_share.php", (r, u) -> {
            u.shares++;
            return ok(o("result", 1, "share_type", r.num("share_type"), "shares", u.shares));
        });
        // The invite-code image: type 1 a poster, type 2 the bare code pattern.
        open("/app/advert/invite_qrcode.php", r -> new Raw("image/png", png(qr(base + "/pages/invite.html?code=" + r.get("invite_code"),
                r.get("invite_code"), r.num("type") == 1))));
        // Marquee lines "title|time": the latest cash-outs, then the announcements of seed.json.
        open("/app/init/carousel.php", r -> {
            JsonArray lines = new JsonArray();
            for (int k = s.orders.size() - 1; k >= 0 && lines.size() < 5; k--) {
                Order od = s.orders.get(k);
                User x = user(od.uid);
                String who = x.phone.isEmpty() ? "ID" + x.id : x.phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
                lines.add("用户" + who + "成功提现" + m(od.money) + "元|" + fmt("MM-dd HH:mm", od.time));
            }
            for (String line : s.carousel) lines.add(line);
            return ok(lines);
        });
        open("/app/init/check_version.php", r -> {
            JsonObject v = settings().getAsJsonObject("version");
            if (r.num("version_code") >= i(v, "version_code")) return ok(o());
            return ok(o("new_version", str(v, "new_version"), "update_time", v.get("update_time").getAsLong(), "update_content", str(v, "update_content"),
                    "is_force", i(v, "is_force"), "down_url", v.has("down_url") ? str(v, "down_url") : "{base}/files/app/offerwall-" + str(v, "new_version") + ".apk"));
        });
        // ---- tasks
        auth("/app/task/list.php", (r, u) -> {
            String cate = r.get("cate_id");
            List<JsonObject> all = new ArrayList<>();
            for (JsonObject t : s.tasks) {
                boolean done = false;
                for (Um m : s.ums) if (m.uid == u.id && m.task.equals(str(t, "id")) && m.status == 1) done = true;
                if (cate.equals(str(t, "cate")) && !(done && i(t, "type") == 3)) all.add(t);
            }
            JsonArray list = new JsonArray();
            for (JsonObject t : page(all, r.num("page"))) list.add(listItem(t));
            return ok(o("list", list));
        });
        auth("/app/task/info.php", (r, u) -> {
            Um m = umOf(r, u);
            JsonObject t = task(r.get("task_id").isEmpty() && m != null ? m.task : r.get("task_id"));
            if (t == null) return fail("任务不存在");
            if (m != null && !m.task.equals(str(t, "id"))) m = null;
            if (m != null) review(m);
            JsonObject d = t.deepCopy();
            d.remove("steps");
            d.remove("tags");
            StringBuilder tags = new StringBuilder();
            for (JsonElement e : t.getAsJsonArray("tags")) {
                tags.append("<font color='").append(str(e.getAsJsonObject(), "color")).append("'>").append(str(e.getAsJsonObject(), "name")).append("</font> ");
            }
            d.addProperty("task_tags_html", java.util.Base64.getEncoder().encodeToString(tags.toString().getBytes(StandardCharsets.UTF_8)));
            d.addProperty("price", m(price(t)));
            d.addProperty("um_id", m == null ? "" : "" + m.id);
            JsonArray steps = new JsonArray();
            for (JsonElement e : t.getAsJsonArray("steps")) {
                JsonObject st = e.getAsJsonObject().deepCopy();
                Run run = m == null ? null : m.runs.get(i(st, "step"));
                st.add("user_task_step_info", run == null ? JsonNull.INSTANCE : runJson(run));
                steps.add(st);
            }
            d.add("step_info", steps);
            d.add("user_task_info", m == null ? JsonNull.INSTANCE : o("step", m.step, "mission_status", m.status));
            return ok(d);
        });
        // Takes the task (one copy less) or, when taken, hands out a fresh token for the next submit.
        auth("/app/task/task.php", (r, u) -> {
            Um m = umOf(r, u);
            JsonObject t = task(m != null ? m.task : r.get("task_id"));
            if (t == null) return fail("任务不存在");
            if (m == null) {
                if (i(t, "count") <= 0) return res(0, "任务已被抢光，请选择其他任务", null);
                m = new Um();
                m.id = ++seq;
                m.uid = u.id;
                m.task = str(t, "id");
                m.act_id = "A" + m.id;
                Run run = new Run();
                run.start = now();
                m.runs.put(1, run);
                s.ums.add(m);
                t.addProperty("count", i(t, "count") - 1);
            } else if (m.status != 0) {
                return res(0, "任务已全部完成", null);
            }
            m.token = newSession();
            return res(1, "", o("um_id", "" + m.id, "token", m.token, "act_id", m.act_id));
        });
        // Ends a step the app verified itself (foreground time, video, phone bound) with the last token.
        auth("/app/task/submit.php", (r, u) -> {
            Um m = umOf(r, u);
            if (m == null || m.status != 0) return res(0, "任务未开始或已结束", null);
            JsonObject t = task(m.task), st = step(t, m.step);
            Run run = m.runs.get(m.step);
            if (r.num("step") != m.step) return res(0, "任务步骤不符，请刷新后重试", null);
            if (i(st, "is_upload") == 1 || i(t, "type") == 2) return res(0, "此步骤需要审核，请按要求完成", null);
            if (run.start > now()) return res(0, "该阶段的任务还没到开始时间", null);
            // The app signs md5("uid&session&1&task_id&step&time&1&token") with its last token.
            String sign = md5(u.id + "&" + u.session + "&1&" + m.task + "&" + r.get("step") + "&" + r.get("time") + "&1&" + m.token);
            if (m.token.isEmpty() || !sign.equals(r.get("sign")) || !r.get("status").equals("1")) return res(0, "校验失败，请重新打开任务", null);
            if (Math.abs(Long.parseLong("0" + r.get("time").replaceAll("\\D", "")) / 1000 - now()) > 600) return res(0, "手机时间不正确", null);
            if (i(st, "need_phone") == 1 && u.phone.isEmpty()) return res(0, "请先绑定手机", null);
            finish(u, t, m);
            return res(1, "", o("step", m.step, "mission_status", m.status));
        });
        // Screenshots of an upload step: stored, then in review for settings.review_seconds.
        auth("/app/task/upload.php", (r, u) -> {
            Um m = umOf(r, u);
            if (m == null || m.status != 0) return res(0, "任务未开始或已结束", null);
            JsonObject st = step(task(m.task), m.step);
            Run run = m.runs.get(m.step);
            if (r.num("step") != m.step || i(st, "is_upload") != 1) return res(0, "当前步骤无需上传截图", null);
            if (run.start > now()) return res(0, "该阶段的任务还没到开始时间", null);
            if (run.upload == 2) return res(0, "图片已上传过，请耐心等待审核", null);
            if (r.files.isEmpty()) return res(0, "请选择需要上传的截图", null);
            run.images = new ArrayList<>(r.files.values());
            run.upload = 2;
            run.uploaded = now();
            System.out.println("Upload for task " + m.task + " step " + m.step + ": " + run.images.size() + " file(s)");
            return res(1, "上传成功", o("count", run.images.size()));
        });
        // Links the questionnaire page opened; reaching its done page ends the answering step.
        auth("/app/task/access_upload.php", (r, u) -> {
            Um m = umOf(r, u);
            if (m == null) return fail("任务未开始");
            JsonArray access = r.get("access").startsWith("[") ? G.fromJson(r.get("access"), JsonArray.class) : new JsonArray();
            JsonObject t = task(m.task);
            for (JsonElement e : access) {
                String url = str(e.getAsJsonObject(), "url");
                m.access.add(url);
                if (url.contains("/pages/done.html") && m.status == 0 && i(t, "type") == 2 && i(step(t, m.step), "is_upload") == 0) finish(u, t, m);
            }
            return ok(o("result", 1, "count", m.access.size()));
        });
        // Tasks in progress grouped by the day their current step opens, in day order ("今天", for today and before, first).
        auth("/app/task/process.php", (r, u) -> {
            Map<Long, JsonArray> days = new TreeMap<>();
            Map<Long, Double> sums = new HashMap<>();
            days.put(0L, new JsonArray());
            boolean any = false;
            for (Um m : s.ums) {
                if (m.uid != u.id) continue;
                review(m);
                if (m.status != 0) continue;
                any = true;
                JsonObject t = task(m.task), st = step(t, m.step);
                long day = Math.max(0, (m.runs.get(m.step).start - today0()) / 86400);
                days.computeIfAbsent(day, k -> new JsonArray()).add(o("mission_id", m.task, "um_id", "" + m.id, "app_image", str(t, "app_image"),
                        "app_name", str(t, "app_name"), "degree", i(t, "degree"), "step_price", str(st, "step_price"),
                        "step_type_name", str(st, "step_title"), "type", i(t, "type")));
                sums.merge(day, st.get("step_price").getAsDouble(), Double::sum);
            }
            if (!any) return ok(o("result", 2));
            JsonArray data = new JsonArray();
            for (Map.Entry<Long, JsonArray> e : days.entrySet()) {
                long d = e.getKey();
                String day = d == 0 ? "今天" : d == 1 ? "明天" : d == 2 ? "后天" : fmt("MM月dd日", today0() + d * 86400);
                data.add(o("date", day, "total_price", m(sums.getOrDefault(d, 0.0)), "data", e.getValue()));
            }
            return ok(o("result", 1, "data", data));
        });
        auth("/app/task/history.php", (r, u) -> {
            List<JsonObject> rows = new ArrayList<>();
            for (Um m : s.ums) {
                if (m.uid != u.id) continue;
                review(m);
                JsonObject t = task(m.task);
                for (Map.Entry<Integer, Run> e : m.runs.entrySet()) {
                    Run run = e.getValue();
                    JsonObject st = step(t, e.getKey());
                    if (run.finished == 0) continue;
                    rows.add(o("mission_id", m.task, "um_id", "" + m.id, "app_image", str(t, "app_image"), "app_name", str(t, "app_name"),
                            "step_price", str(st, "step_price"), "step_status", run.status, "finish_time", fmt("HH:mm", run.finished),
                            "finish_date", fmt("yyyy-MM-dd", run.finished), "type", i(t, "type"), "step_title", str(st, "step_title"), "at", run.finished));
                }
            }
            rows.sort(Comparator.comparingLong((JsonObject j) -> j.get("at").getAsLong()).reversed());
            JsonArray list = new JsonArray();
            for (JsonObject j : page(rows, r.num("page"))) list.add(j);
            return ok(o("result", 1, "data", list));
        });
        // ---- money
        auth("/app/cash/alipay/apply_bind.php", (r, u) -> {
            String id = r.get("alipay_id"), name = r.get("real_name");
            if (id.isEmpty() || name.isEmpty()) return fail("请填写支付宝账号和真实姓名");
            if (!id.equals(r.get("repeat_alipay_id"))) return fail("两次输入的支付宝账号不一致");
            if (!u.alipay_id.isEmpty() && !u.alipay_id.equals(id)) return fail("您已绑定支付宝账号" + u.alipay_id);
            if (u.phone.isEmpty()) return fail("请先绑定安全手机");
            u.alipay_id = id;
            u.real_name = name;
            return cash(u, 1, r.get("money"));
        });
        auth("/app/cash/alipay/apply_cash.php", (r, u) -> u.alipay_id.isEmpty() ? fail("请先绑定支付宝账号") : cash(u, 1, r.get("money")));
        // The code comes from the WeChat official account (stand-in: /pages/wx.html?uid=, and stdout).
        auth("/app/cash/weixin/apply_bind.php", (r, u) -> {
            if (!u.wx_nick.isEmpty()) return fail("您已绑定微信" + u.wx_nick);
            if (!r.get("verfication_code").equals(codes.get("wx:" + u.id))) return fail("验证码错误，请在公众号中重新获取");
            // No WeChat account is contacted: the six-digit code issued for this uid (printed at
            // start and shown on wx.html) is the only check, and the bound name is made up from
            // the uid.
            u.wx_nick = "微信用户" + u.id;
            return ok(userData(u));
        });
        auth("/app/cash/weixin/apply_cash.php", (r, u) -> u.wx_nick.isEmpty() ? fail("请先绑定微信") : cash(u, 2, r.get("money")));
        auth("/app/cash/weixin/check_status.php", (r, u) -> {
            for (Order od : s.orders) {
                if (od.uid != u.id || !od.id.equals(r.get("order_id"))) continue;
                od.checks++;
                settle(od);
                return ok(o("order_id", od.id, "try", od.paid ? 0 : 1, "status", od.paid ? "已到账" : "处理中"));
            }
            return fail("订单不存在");
        });
        auth("/app/cash/detail.php", (r, u) -> {
            List<Order> mine = s.orders.stream().filter(x -> x.uid == u.id).sorted(Comparator.comparingLong((Order x) -> x.time).reversed())
                    .collect(Collectors.toList());
            JsonArray items = new JsonArray();
            for (Order od : page(mine, r.num("page"))) {
                settle(od);
                items.add(o("date", fmt("yyyy-MM-dd", od.time), "time", fmt("HH:mm", od.time), "app_name", od.channel == 1 ? "支付宝提现" : "微信提现",
                        "title", od.paid ? "已到账" : "审核中", "app_type", od.channel, "money", m(od.money)));
            }
            return ok(o("account", m(u.balance), "update_time", fmt("yyyy-MM-dd HH:mm", now()), "item", items));
        });
        // ---- live
        auth("/app/girl_task/user_check.php", (r, u) -> {
            u.live_session = newSession();
            for (JsonObject g : s.girl_tasks) if (i(g, "type") == 1) girlDone(u, g);
            return ok(o("userId", "L" + u.id, "sessionId", u.live_session, "userName", u.phone.isEmpty() ? "user" + u.id : u.phone,
                    "nickName", u.nickname.isEmpty() ? "ID" + u.id : u.nickname));
        });
        auth("/app/girl_task/list.php", (r, u) -> {
            JsonArray list = new JsonArray();
            for (JsonObject g : s.girl_tasks) {
                JsonObject row = g.deepCopy();
                row.addProperty("status", girl(u, i(g, "taskId")));
                list.add(row);
            }
            return ok(o("list", list));
        });
        auth("/app/girl_task/notify.php", (r, u) -> {
            JsonObject g = girlTask(r.num("taskId"));
            if (g == null) return fail("任务不存在");
            girlDone(u, g);
            return ok(o("result", 1, "status", girl(u, i(g, "taskId"))));
        });
        auth("/app/girl_task/receive.php", (r, u) -> {
            JsonObject g = girlTask(r.num("taskId"));
            if (g == null) return fail("任务不存在");
            int st = girl(u, i(g, "taskId"));
            if (st != 1) return fail(st == 2 ? "奖励已领取" : "任务未完成");
            u.girl.put("" + i(g, "taskId"), 2);
            credit(u, g.get("reward_price").getAsDouble(), 4, "直播任务", "", str(g, "title"), 0);
            return ok(userData(u));
        });
    }

    // ---- pages

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'><title>" + title
                + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }

    private User liveUser(Req r) {
        for (User u : s.users) if (("L" + u.id).equals(r.get("uid")) && !u.live_session.isEmpty() && u.live_session.equals(r.get("session_id"))) return u;
        return null;
    }

    private Object page(Req r) {
        String name = r.path.substring("/pages/".length());
        switch (name) {
            case "faq.html":
                return html("常见问题", "<p><b>多久到账？</b>提现申请审核后1-3个工作日到账。</p><p><b>最低提现多少？</b>支付宝" + i(config(), "ali_cash_apply_min")
                        + "元，微信" + i(config(), "wx_cash_apply_min") + "元。</p><p><b>任务没有奖励？</b>请按步骤完成并保持App在前台足够时间。</p>"
                        + "<p><a href='{base}/pages/service.html'>联系客服</a></p>");
            case "service.html":
                return html("在线客服", "<p>您好，ID " + r.get("uid") + " 的用户，请描述您的问题，客服会尽快回复。</p><p>渠道 " + r.get("channel")
                        + "，版本 " + r.get("version_code") + "</p>");
            case "level.html": {
                StringBuilder b = new StringBuilder("<table>");
                for (Level l : s.levels) b.append("<tr><td>").append(l.name).append("</td><td>").append(l.wealth).append(" 财富值</td></tr>");
                return html("等级说明", b + "</table><p>每赚1元得10财富值。</p>");
            }
            case "invite_help.html":
                return html("邀请攻略", "<p>1. 把邀请码或二维码分享给好友。</p><p>2. 好友填写您的邀请码，您得" + m(set("invite_reward")) + "元，好友得"
                        + m(set("invite_award")) + "元。</p><p>3. 好友每完成一个任务，您再得" + Math.round(set("commission") * 100) + "%提成。</p>");
            case "invite.html":
                return html("好友邀请", "<p>填写邀请码 <b>" + r.get("code") + "</b>，领取" + m(set("invite_award")) + "元红包。</p>");
            case "upload_desc.html":
                return html("截图说明", "<p>请按示例截取完整页面，不要裁剪或涂改。</p>");
            case "wx.html":
                return html("公众号", "<p>用户 " + r.get("uid") + " 的微信绑定验证码：<b>" + codes.getOrDefault("wx:" + r.num("uid"), "无") + "</b></p>");
            case "task.html": {
                int q = Math.max(1, r.num("q"));
                String[][] qs = {{"您每月网购几次？", "1次以下", "1-5次", "5次以上"}, {"您常用的支付方式？", "支付宝", "微信", "银行卡"}, {"您最关注商品的？", "价格", "质量", "售后"}};
                String keep = "task_id=" + r.get("task_id") + "&um_id=" + r.get("um_id") + "&act_id=" + r.get("act_id");
                StringBuilder b = new StringBuilder("<p>问题" + q + "：" + qs[q - 1][0] + "</p>");
                for (int k = 1; k < 4; k++) {
                    String next = q < qs.length ? "task.html?q=" + (q + 1) + "&" + keep : "done.html?" + keep;
                    b.append("<p><a href='{base}/pages/").append(next).append("&a").append(q).append('=').append(k).append("'>").append(qs[q - 1][k]).append("</a></p>");
                }
                return html("问卷调查", b.toString());
            }
            case "done.html":
                return html("提交成功", "<p>问卷已提交，请截取本页面上传。</p>");
            case "anchors.html": {
                User u = liveUser(r);
                StringBuilder b = new StringBuilder("<p>" + (u == null ? "未登录直播账号" : "欢迎，" + (u.nickname.isEmpty() ? "ID" + u.id : u.nickname)) + "</p>");
                for (JsonObject a : s.anchors) {
                    b.append("<p><a href=\"javascript:android.enterRoom('").append(str(a, "roomId")).append("','").append(str(a, "cdn")).append("')\">")
                            .append(str(a, "name")).append(" 的直播间</a></p>");
                }
                return html("热门主播", b.toString());
            }
            case "chat.html": {
                User u = liveUser(r);
                String room = r.get("anchor_id");
                if (u != null && !r.get("say").isEmpty()) {
                    Map<String, String> line = new HashMap<>();
                    line.put("room", room);
                    line.put("text", (u.nickname.isEmpty() ? "ID" + u.id : u.nickname) + "：" + r.get("say"));
                    s.chat.add(line);
                }
                StringBuilder b = new StringBuilder("<div id='msgs'>");
                for (Map<String, String> line : s.chat) if (line.get("room").equals(room)) b.append("<p>").append(line.get("text").replace("<", "&lt;")).append("</p>");
                String q = "uid=" + r.get("uid") + "&session_id=" + r.get("session_id") + "&anchor_id=" + room;
                return html("聊天室", b + "</div><p><a href='javascript:android.showChatInput()'>发言</a> <a href='javascript:android.showInstallDialog()'>下载看点直播</a></p>"
                        + "<script>function sendMsg(m){var p=document.createElement('p');p.textContent=m;document.getElementById('msgs').appendChild(p);"
                        + "new Image().src='{base}/pages/chat.html?" + q + "&say='+encodeURIComponent(m);}</script>");
            }
            default:
                return null;
        }
    }

    // ---- generated files

    /**
     * /files/...: .png images (w, h from the query), .apk the task apps' seed packages of apk/ (made with
     * aapt from a manifest with one launcher activity) or else small zip files, .mp4 a tiny placeholder.
     */
    private Object file(Req r) throws IOException {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        if (name.endsWith(".png")) {
            return new Raw("image/png", png(icon(name.substring(0, name.length() - 4), r.num("w") > 0 ? r.num("w") : 96, r.num("h") > 0 ? r.num("h") : 96)));
        }
        if (name.endsWith(".apk")) {
            InputStream seed = ApiServer.class.getResourceAsStream("apk/" + name);
            if (seed != null) {
                try (InputStream in = seed) {
                    return new Raw("application/vnd.android.package-archive", in.readAllBytes());
                }
            }
            // Without a seed package in apk/, the download is a zip holding only a text manifest,
            // with no AndroidManifest.xml or code, so Android cannot install it; only the download
            // itself and its content type behave as for a real package.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                ZipEntry e = new ZipEntry("META-INF/MANIFEST.MF");
                e.setTime(315532800000L);
                zip.putNextEntry(e);
                zip.write(("Manifest-Version: 1.0\nCreated-By: stubserver\nName: " + name + "\n").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return new Raw("application/vnd.android.package-archive", out.toByteArray());
        }
        if (name.endsWith(".mp4")) {
            return new Raw("video/mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0, 'm', 'p', '4', '2', 'i', 's', 'o', 'm'});
        }
        return null;
    }

    static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A 3x5 pixel font (one octal digit per row) for 0-9 and A-Z, so no system font is needed. */
    static final String GLYPHS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    static final String FONT = "755572622771747717175571174717747577122275757757172575565656344436555674647746443455355755"
            + "722271115255655444475775565555255526564425563656553421672222555575555255775552555522271247";

    static void text(Graphics2D g, String s, int x, int y, int scale) {
        for (char c : s.toUpperCase(Locale.US).toCharArray()) {
            int k = GLYPHS.indexOf(c);
            for (int row = 0; k >= 0 && row < 5; row++) {
                int bits = FONT.charAt(k * 5 + row) - '0';
                for (int col = 0; col < 3; col++) if ((bits >> (2 - col) & 1) == 1) g.fillRect(x + col * scale, y + row * scale, scale, scale);
            }
            x += 4 * scale;
        }
    }

    BufferedImage captcha(String code) {
        BufferedImage img = new BufferedImage(120, 44, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xEEF3F8));
        g.fillRect(0, 0, 120, 44);
        for (int k = 0; k < 6; k++) {
            g.setColor(new Color(rnd.nextInt(0xFFFFFF)).brighter());
            g.drawLine(rnd.nextInt(120), rnd.nextInt(44), rnd.nextInt(120), rnd.nextInt(44));
        }
        for (int k = 0; k < code.length(); k++) {
            AffineTransform keep = g.getTransform();
            g.rotate((rnd.nextDouble() - 0.5) * 0.5, 18 + k * 26, 22);
            g.setColor(new Color(rnd.nextInt(120), rnd.nextInt(120), rnd.nextInt(160)));
            text(g, code.substring(k, k + 1), 10 + k * 26, 9, 5);
            g.setTransform(keep);
        }
        g.dispose();
        return img;
    }

    static BufferedImage icon(String name, int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xFFFF) / 65536f, 0.55f, 0.85f));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        String label = name.replaceAll("[^A-Za-z0-9]", "");
        label = label.substring(0, Math.min(4, label.length()));
        int scale = Math.max(2, Math.min(w / (4 * Math.max(1, label.length()) + 2), h / 8));
        text(g, label, (w - label.length() * 4 * scale + scale) / 2, (h - 5 * scale) / 2, scale);
        g.dispose();
        return img;
    }

    /** A 25x25 code pattern with three finder squares, its modules taken from the SHA-256 of url (not a scannable QR code). */
    static BufferedImage qr(String url, String code, boolean poster) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("SHA-256").digest(url.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        int n = 25, cell = 10, w = poster ? 360 : 290, h = poster ? 460 : 290, x0 = (w - n * cell) / 2, y0 = poster ? 70 : 20;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(poster ? new Color(0xF25151) : Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        g.fillRect(x0 - 10, y0 - 10, n * cell + 20, n * cell + 20);
        g.setColor(Color.BLACK);
        for (int y = 0; y < n; y++) {
            for (int x = 0; x < n; x++) {
                int bit = y * n + x;
                if ((hash[bit / 8 % hash.length] >> (bit % 8) & 1) == 1 && !finder(x, y, n)) g.fillRect(x0 + x * cell, y0 + y * cell, cell, cell);
            }
        }
        g.setStroke(new BasicStroke(cell));
        for (int[] f : new int[][]{{0, 0}, {n - 7, 0}, {0, n - 7}}) {
            g.drawRect(x0 + f[0] * cell + cell / 2, y0 + f[1] * cell + cell / 2, 6 * cell, 6 * cell);
            g.fillRect(x0 + (f[0] + 2) * cell, y0 + (f[1] + 2) * cell, 3 * cell, 3 * cell);
        }
        if (poster) {
            g.setColor(Color.WHITE);
            text(g, code, (w - code.length() * 24 + 6) / 2, y0 + n * cell + 40, 6);
        }
        g.dispose();
        return img;
    }

    static boolean finder(int x, int y, int n) {
        return (x < 8 && y < 8) || (x >= n - 8 && y < 8) || (x < 8 && y >= n - 8);
    }
}
