// Stand-in for the HiBaby app's own backend and for its OSS (object storage) store, written from
// the app's callers: accounts, SMS codes (printed to the log instead of sent), shared records,
// version, the OSS STS token, OSS objects (PUT/GET, signatures not checked) and plain web pages.
// State is kept in memory. Requests carry i = Base64(XXTEA(JSON)); replies are {err, msg, data}
// with data a JSON string.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.xxtea.XXTEA;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;

public final class StubServer {
    /** The XXTEA key the app encrypts "i" with (HiBabyConst.XXTEA_KEY). */
    static final String KEY = "XXTEA_KEY_PLACEHOLDER";
    static final int PAGE_SIZE = 10;
    static final int ERR = 1, ERR_TOKEN = 10001, ERR_EMPTY_PAGE = 10002;

    static final class User {
        int id;
        String accountid, phone, password, duedate, mallPhone, mallToken;
    }

    static final class Rec {
        int id, userId, avgRate, duration;
        long recordTime;
        String audio, brd, img, text;
    }

    static final class Obj {
        byte[] data;
        String type, etag;
        long modified;
    }

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new HashMap<>();       // by accountid
    private final Map<String, User> tokens = new HashMap<>();      // login token -> user
    private final Map<String, String> codes = new HashMap<>();     // type + ":" + phone -> code
    private final Map<String, String> lastCodes = new HashMap<>(); // phone -> last code sent
    private final List<Rec> records = new ArrayList<>();
    private final Map<String, Obj> objects = new HashMap<>();      // request path -> object
    private String version = "1.0";
    private String versionContent = "";
    private int nextUserId = 1, nextRecordId = 1;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on port (0 picks a free one). */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the stub server on port " + port, e);
        }
    }

    public String root() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The version the server announces and its update text. */
    public synchronized void setVersion(String version, String content) {
        this.version = version;
        this.versionContent = content;
    }

    /** The last SMS code sent to phone, or null. */
    public synchronized String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            synchronized (this) {
                if (path.startsWith("/api/")) api(ex, path.substring(5));
                else if (path.equals("/oss/token")) ossToken(ex);
                else if (path.startsWith("/page/")) page(ex, path.substring(6));
                else if (path.startsWith("/share/")) sharePage(ex, path.substring(7));
                else oss(ex, path);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String route) throws IOException {
        Map<String, String> p = params(ex);
        if (route.equals("version")) {
            JSONObject v = new JSONObject();
            v.put("android_version", number(version));
            v.put("ios_version", number(version));
            v.put("content", versionContent);
            reply(ex, 0, "ok", v.toJSONString());
            return;
        }
        JSONObject in = decrypt(p.get("i"));
        if (in == null) {
            reply(ex, ERR, "参数错误", "");
            return;
        }
        switch (route) {
            case "login": login(ex, in); break;
            case "sms": sms(ex, in); break;
            case "register": register(ex, in); break;
            case "bindMobile": bindMobile(ex, in); break;
            case "forgetPwd": forgetPwd(ex, in); break;
            case "mallToken": mallToken(ex, in); break;
            case "record/list": recordList(ex, in, p); break;
            case "record/delete": recordDelete(ex, in, p); break;
            case "share": share(ex, in, p); break;
            default: send(ex, 404, "text/plain; charset=utf-8", "no such api".getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- accounts ----

    private void login(HttpExchange ex, JSONObject in) throws IOException {
        User u = users.get(in.getString("accountid"));
        if (u == null) { reply(ex, ERR, "账号不存在", ""); return; }
        if (!u.password.equalsIgnoreCase(str(in, "password"))) { reply(ex, ERR, "密码错误", ""); return; }
        if (!str(in, "duedate").isEmpty()) u.duedate = str(in, "duedate");
        String token = newToken();
        tokens.put(token, u);
        JSONObject out = new JSONObject();
        out.put("token", token);
        out.put("id", String.valueOf(u.id));
        reply(ex, 0, "登录成功", out.toJSONString());
    }

    private void sms(HttpExchange ex, JSONObject in) throws IOException {
        String phone = str(in, "phone"), type = str(in, "type");
        if (phone.length() != 11) { reply(ex, ERR, "手机号码不正确", ""); return; }
        if (!List.of("reg", "bind", "forget").contains(type)) { reply(ex, ERR, "验证码类型不正确", ""); return; }
        boolean registered = userByPhone(phone) != null;
        if (type.equals("reg") && registered) { reply(ex, ERR, "该手机号已注册", ""); return; }
        if (type.equals("forget") && !registered) { reply(ex, ERR, "该手机号未注册", ""); return; }
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(type + ":" + phone, code);
        lastCodes.put(phone, code);
        System.out.println("SMS code for " + phone + ": " + code);
        reply(ex, 0, "验证码已发送", "{}");
    }

    /** Checks and uses up the code sent to phone for type. */
    private boolean takeCode(String type, String phone, String code) {
        String sent = codes.get(type + ":" + phone);
        if (sent == null || !sent.equals(code)) return false;
        codes.remove(type + ":" + phone);
        return true;
    }

    private void register(HttpExchange ex, JSONObject in) throws IOException {
        String account = str(in, "accountid"), phone = str(in, "phone"), password = str(in, "password");
        if (account.isEmpty() || password.isEmpty()) { reply(ex, ERR, "账号或密码为空", ""); return; }
        if (users.containsKey(account)) { reply(ex, ERR, "该账号已存在", ""); return; }
        if (userByPhone(phone) != null) { reply(ex, ERR, "该手机号已注册", ""); return; }
        if (!takeCode("reg", phone, str(in, "code"))) { reply(ex, ERR, "验证码错误", ""); return; }
        User u = new User();
        u.id = nextUserId++;
        u.accountid = account;
        u.phone = phone;
        u.password = password;
        users.put(account, u);
        reply(ex, 0, "注册成功", "{}");
    }

    private void forgetPwd(HttpExchange ex, JSONObject in) throws IOException {
        String phone = str(in, "phone"), password = str(in, "password");
        User u = userByPhone(phone);
        if (u == null) { reply(ex, ERR, "该手机号未注册", ""); return; }
        if (password.isEmpty()) { reply(ex, ERR, "密码为空", ""); return; }
        if (!takeCode("forget", phone, str(in, "code"))) { reply(ex, ERR, "验证码错误", ""); return; }
        u.password = password;
        reply(ex, 0, "密码已重置", "{}");
    }

    /** Binds the mall's phone to the signed-in user and gives the user a mall token. */
    private void bindMobile(HttpExchange ex, JSONObject in) throws IOException {
        User u = tokens.get(str(in, "token"));
        if (u == null) { reply(ex, ERR_TOKEN, "登录已失效，请重新登录", ""); return; }
        String phone = str(in, "phone");
        if (!takeCode("bind", phone, str(in, "code"))) { reply(ex, ERR, "验证码错误", ""); return; }
        u.mallPhone = phone;
        if (u.mallToken == null) u.mallToken = newToken();
        reply(ex, 0, "绑定成功", "{}");
    }

    private void mallToken(HttpExchange ex, JSONObject in) throws IOException {
        User u = tokens.get(str(in, "token"));
        if (u == null) { reply(ex, ERR_TOKEN, "登录已失效，请重新登录", ""); return; }
        if (u.mallPhone == null) { reply(ex, ERR, "未绑定手机号", ""); return; }
        JSONObject out = new JSONObject();
        out.put("token", u.mallToken);
        out.put("phone", u.mallPhone);
        reply(ex, 0, "ok", out.toJSONString());
    }

    // ---- records and shares ----

    private void recordList(HttpExchange ex, JSONObject in, Map<String, String> p) throws IOException {
        User u = tokens.get(str(in, "token"));
        if (u == null) { reply(ex, ERR_TOKEN, "登录已失效，请重新登录", ""); return; }
        int page = Math.max(1, toInt(p.get("page")));
        List<Rec> mine = new ArrayList<>();
        for (Rec r : records) if (r.userId == u.id) mine.add(r);
        mine.sort((a, b) -> b.id - a.id);
        int from = (page - 1) * PAGE_SIZE;
        if (from >= mine.size()) { reply(ex, ERR_EMPTY_PAGE, "没有更多记录", ""); return; }
        JSONArray list = new JSONArray();
        for (Rec r : mine.subList(from, Math.min(mine.size(), from + PAGE_SIZE))) {
            JSONObject o = new JSONObject(true);
            o.put("id", r.id);
            o.put("record_time", String.valueOf(r.recordTime));
            o.put("avg_rate", r.avgRate);
            o.put("duration", r.duration);
            o.put("share_audio", r.audio);
            o.put("share_brdata", r.brd);
            o.put("share_brimg", r.img);
            list.add(o);
        }
        JSONObject out = new JSONObject();
        out.put("list", list.toJSONString());
        reply(ex, 0, "ok", out.toJSONString());
    }

    private void recordDelete(HttpExchange ex, JSONObject in, Map<String, String> p) throws IOException {
        User u = tokens.get(str(in, "token"));
        if (u == null) { reply(ex, ERR_TOKEN, "登录已失效，请重新登录", ""); return; }
        int id = toInt(p.get("id"));
        boolean removed = records.removeIf(r -> r.id == id && r.userId == u.id);
        if (removed) reply(ex, 0, "删除成功", "{}");
        else reply(ex, ERR, "记录不存在", "");
    }

    private void share(HttpExchange ex, JSONObject in, Map<String, String> p) throws IOException {
        User u = tokens.get(str(in, "token"));
        if (u == null) { reply(ex, ERR_TOKEN, "登录已失效，请重新登录", ""); return; }
        Rec r = new Rec();
        r.id = nextRecordId++;
        r.userId = u.id;
        r.recordTime = toLong(p.get("recordTime"));
        r.avgRate = toInt(p.get("avgRate"));
        r.duration = toInt(p.get("duration"));
        r.audio = p.getOrDefault("audio", "");
        r.brd = p.getOrDefault("brd", "");
        r.img = p.getOrDefault("img", "");
        r.text = p.getOrDefault("text", "");
        records.add(r);
        JSONObject out = new JSONObject();
        out.put("id", String.valueOf(r.id));
        reply(ex, 0, "分享成功", out.toJSONString());
    }

    // ---- OSS ----

    private void ossToken(HttpExchange ex) throws IOException {
        JSONObject o = new JSONObject(true);
        o.put("StatusCode", 200);
        o.put("AccessKeyId", "STS.stub" + newToken().substring(0, 12));
        o.put("AccessKeySecret", newToken());
        o.put("SecurityToken", newToken() + newToken());
        o.put("Expiration", DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC)
                .format(Instant.now().plus(1, ChronoUnit.HOURS)));
        send(ex, 200, "application/json; charset=utf-8", o.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    /** Objects are kept under the path the SDK sends: /<key> for a host-name endpoint. */
    private void oss(HttpExchange ex, String path) throws IOException {
        ex.getResponseHeaders().set("x-oss-request-id", newToken().substring(0, 24).toUpperCase());
        ex.getResponseHeaders().set("Date", httpDate(System.currentTimeMillis()));
        String method = ex.getRequestMethod();
        if (method.equals("PUT")) {
            Obj o = new Obj();
            o.data = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            o.type = type == null ? "application/octet-stream" : type;
            o.etag = md5Hex(o.data);
            o.modified = System.currentTimeMillis();
            objects.put(path, o);
            ex.getResponseHeaders().set("ETag", "\"" + o.etag + "\"");
            send(ex, 200, null, new byte[0]);
        } else if (method.equals("GET")) {
            Obj o = objects.get(path);
            if (o == null) {
                ossError(ex, 404, "NoSuchKey", "The specified key does not exist.", path);
                return;
            }
            ex.getResponseHeaders().set("ETag", "\"" + o.etag + "\"");
            ex.getResponseHeaders().set("Last-Modified", httpDate(o.modified));
            send(ex, 200, o.type, o.data);
        } else {
            // Only PUT and GET are kept, so HEAD, DELETE and any other method get 405 here,
            // whereas OSS serves HEAD and DELETE on objects.
            ossError(ex, 405, "MethodNotAllowed", "The specified method is not allowed.", path);
        }
    }

    private void ossError(HttpExchange ex, int status, String code, String message, String path) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n  <Code>" + code + "</Code>\n  <Message>"
                + message + "</Message>\n  <RequestId>" + ex.getResponseHeaders().getFirst("x-oss-request-id")
                + "</RequestId>\n  <HostId>127.0.0.1</HostId>\n  <Key>" + esc(path) + "</Key>\n</Error>\n";
        send(ex, status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    // ---- pages ----

    private void page(HttpExchange ex, String name) throws IOException {
        switch (name) {
            case "faq": html(ex, "常见问题", "插入耳机麦克风，贴近腹部，点击录音即可听胎心。"); break;
            case "privacy": html(ex, "隐私政策", "我们只保存您的账号、手机号、预产期以及您上传或分享的记录。"); break;
            case "survey": html(ex, "顾客满意度调查表", "您对Hi Baby满意吗？"); break;
            case "mall": html(ex, "商城", "Hi Baby 商城"); break;
            case "mallAuth": html(ex, "商城登录", "正在进入商城"); break;
            case "download": html(ex, "下载", "最新版本 V" + version + " " + versionContent); break;
            default: send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private void sharePage(HttpExchange ex, String id) throws IOException {
        Rec r = null;
        for (Rec x : records) if (String.valueOf(x.id).equals(id)) r = x;
        html(ex, "宝宝的胎语", r == null ? "分享不存在" : r.text.isEmpty() ? "分享我家宝宝的胎语" : r.text);
    }

    // ---- helpers ----

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        if (ex.getRequestMethod().equals("POST")) {
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parse(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Base64(XXTEA(JSON)) to JSON; an unencoded '+' that became a space is put back. */
    private static JSONObject decrypt(String i) {
        if (i == null || i.isEmpty()) return null;
        try {
            String json = XXTEA.decryptBase64StringToString(i.replace(' ', '+'), KEY);
            return json == null ? null : JSON.parseObject(json);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private User userByPhone(String phone) {
        for (User u : users.values()) if (phone.equals(u.phone)) return u;
        return null;
    }

    private String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private static String str(JSONObject o, String key) {
        String s = o.getString(key);
        return s == null ? "" : s.trim();
    }

    private static int toInt(String s) {
        return (int) toLong(s);
    }

    private static long toLong(String s) {
        try {
            return s == null ? 0 : new BigDecimal(s.trim()).longValue();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Object number(String v) {
        try {
            return new BigDecimal(v);
        } catch (NumberFormatException e) {
            return v;
        }
    }

    private static String md5Hex(byte[] data) {
        try {
            return HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String httpDate(long millis) {
        return DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC));
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void reply(HttpExchange ex, int err, String msg, String data) throws IOException {
        JSONObject o = new JSONObject(true);
        o.put("err", err);
        o.put("msg", msg);
        o.put("data", data);
        send(ex, 200, "application/json; charset=utf-8", o.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static void html(HttpExchange ex, String title, String body) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"><title>" + esc(title) + "</title></head><body><h2>" + esc(title)
                + "</h2><p>" + esc(body) + "</p></body></html>";
        send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
