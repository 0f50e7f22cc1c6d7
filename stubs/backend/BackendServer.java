/*
 * Stand-in for the app's own backend server (MyBasePresenter's BASEURL, https://chat-api.example/)
 * and for the small web pages it hands out through h5url; it also answers the WeChat sign-in calls
 * of WeChatBasePresenter as a plain stand-in. In-memory, on 127.0.0.1, built on the JDK's
 * com.sun.net.httpserver. Written from the app's callers. Money stays in force: nothing here
 * grants coins (recharge orders stay unpaid); tests may give coins only through setCoins(...).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class BackendServer {
    public static final String BASEURL_PROPERTY = "wangliao.baseurl";
    public static final String WECHAT_PROPERTY = "wangliao.wechaturl";
    public static final String WEB_PROPERTY = "wangliao.weburl", IMG_PROPERTY = "wangliao.imgurl"; // member pages, uploaded files
    private static final int GUEST = 0, MEMBER = 1, OPTIONAL = 2;
    private static final int PAGE_SIZE = 10, TIXIAN_RATIO = 10;
    private static final String SYSTEM_ID = "1"; // the app counts PRIVATE target "1" as its system chat
    private static final String[][] CITIES = {
            {"1", "2", "广东省"}, {"2", "21", "广州市"}, {"2", "22", "深圳市"}, {"2", "23", "珠海市"},
            {"1", "3", "浙江省"}, {"3", "31", "杭州市"}, {"3", "32", "宁波市"},
            {"1", "4", "北京市"}, {"4", "41", "东城区"}, {"4", "42", "朝阳区"},
            {"1", "5", "四川省"}, {"5", "51", "成都市"}, {"5", "52", "绵阳市"}};
    private static final String[][] GIFTS = {{"1", "玫瑰", "1"}, {"2", "棒棒糖", "5"}, {"3", "钻戒", "52"}, {"4", "跑车", "188"}};
    private static final String[][] GOODS = { // item, name, price (yuan), coins given, VIP months
            {"vip1", "VIP会员1个月", "30", "", "1"}, {"vip3", "VIP会员3个月", "80", "", "3"}, {"vip12", "年费VIP会员", "260", "", "12"},
            {"coin60", "60金币", "6", "60", ""}, {"coin300", "300金币", "30", "300", ""}, {"coin980", "980金币", "98", "980", ""}};

    private final HttpServer http;
    private final String url;
    private final ExecutorService pool;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new SecureRandom();
    private final Map<String, Function<Req, Object>> endpoints = new HashMap<>();
    private final Map<String, Integer> access = new HashMap<>();

    private final Map<String, Member> members = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();        // session token -> member id
    private final Map<String, String[]> smsCodes = new HashMap<>();    // phone -> {code, purpose}
    private final Map<String, String> verified = new HashMap<>();      // phone -> purpose checked by checksms
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Post> posts = new LinkedHashMap<>();
    private final List<Apply> applies = new ArrayList<>();
    private final List<Chat> chats = new ArrayList<>();
    private final Map<String, Map<String, String>> orders = new LinkedHashMap<>();
    private final List<Map<String, String>> reports = new ArrayList<>();
    private final List<Map<String, String>> withdrawals = new ArrayList<>();
    private final Map<String, String> wxTokens = new HashMap<>();      // WeChat access_token -> openid
    private final Set<String> wxCodes = new LinkedHashSet<>(), wxRevoked = new LinkedHashSet<>(); // codes traded; openids refused
    private int memberSeq = 1, seq = 0, versionCode = 1;

    static class Member {
        String id, phone, password, payPassword = "";
        final Map<String, String> info = new LinkedHashMap<>();
        int coins, redPackets, giftsReceived;
        double lat, lng;
        long time = System.currentTimeMillis();
        final Set<String> friends = new LinkedHashSet<>(), attention = new LinkedHashSet<>(), blacklist = new LinkedHashSet<>();
        final Map<String, Integer> giftCounts = new HashMap<>();
    }

    static class Post {
        String id, author, content, video = "", label = "", address = "";
        boolean isVideo;
        int charge, zhuanfa, gifts;
        long time = System.currentTimeMillis();
        List<String> acces = new ArrayList<>();
        final Set<String> zans = new LinkedHashSet<>(), paid = new LinkedHashSet<>(), favs = new LinkedHashSet<>();
        final List<String[]> evas = new ArrayList<>(); // {member id, content, kind, time}
    }

    static class Apply {
        String id, from, to, content, status = "0";
        long time = System.currentTimeMillis();
    }

    static class Chat {
        String id, owner, peer, typeid = "1", last = "", thumb = "";
        boolean top;
        long time = System.currentTimeMillis();
    }

    static class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    /** One request: its fields (form, multipart text parts and query), the uploaded file, the member. */
    class Req {
        final HttpExchange ex;
        final Map<String, String> p = new HashMap<>();
        String token, fileName, msg = "";
        byte[] file;
        Member me;

        Req(HttpExchange ex) {
            this.ex = ex;
        }

        String p(String key) {
            String v = p.get(key);
            return v == null ? "" : v.trim();
        }

        String need(String key, String msg) {
            String v = p(key);
            if (v.isEmpty()) throw new Refusal(400, msg);
            return v;
        }

        int page() {
            return Math.max(1, toInt(p("page"), 1));
        }
    }

    private BackendServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        url = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        Member system = new Member();
        system.id = SYSTEM_ID;
        system.info.put("nickname", "系统消息");
        system.info.put("avatar", url + "static/system.png");
        members.put(SYSTEM_ID, system);

        on("v1/index/h5url", GUEST, this::h5url);
        on("v1/member/config_list", GUEST, this::configList);
        on("v1/index/version", GUEST, r -> map("code", "" + versionCode, "appurl", url + "download/wangliao-" + versionCode + ".apk"));
        on("v1/member/get_city", GUEST, this::city);
        on("v1/index/sendsms", GUEST, this::sendSms);
        on("v1/index/checksms", GUEST, this::checkSms);
        on("v1/member/register", GUEST, this::register);
        on("v1/member/login", GUEST, this::login);
        on("v1/index/forgetpwd", GUEST, this::forgetPwd);
        on("v1/index/upload_file", GUEST, this::upload);
        on("v1/member/set_logout", OPTIONAL, r -> {
            if (r.token != null) tokens.remove(r.token);
            return null;
        });
        on("v1/member/get_member_list", OPTIONAL, this::memberList);
        on("v1/tiezi/index", OPTIONAL, r -> postList(r, false));
        on("v1/media/index", OPTIONAL, r -> postList(r, true));
        on("v1/member/memberinfo", MEMBER, this::memberInfo);
        on("v1/member/set_member_info", MEMBER, r -> {
            setInfo(r.me, r.p, "image", "motto", "condition", "declaration", "label", "recom");
            return null;
        });
        on("v1/member/get_token", MEMBER, r -> map("rc_token", imcloud.ImCloud.issueToken(r.me.id)));
        on("v1/tiezi/add", MEMBER, r -> addPost(r, false));
        on("v1/media/add", MEMBER, r -> addPost(r, true));
        on("v1/tiezi/delete", MEMBER, r -> deletePost(r, false));
        on("v1/media/delete", MEMBER, r -> deletePost(r, true));
        on("v1/evas/add_evas", MEMBER, this::addComment);
        on("v1/zans/add_zans", MEMBER, r -> {
            Post post = post(r.p("contentid"), "2".equals(r.p("typeid")));
            post.zans.add(r.me.id);
            return map("zans", "" + post.zans.size());
        });
        on("v1/member/zhuanfa", MEMBER, r -> {
            Post post = post(r.p("contentid"), "2".equals(r.p("typeid")));
            post.zhuanfa++;
            return map("zhuanfa", "" + post.zhuanfa);
        });
        on("v1/favorites/add", MEMBER, this::favorite);
        on("v1/favorites/favs_list", MEMBER, r -> page(r, cards(r, r.me.attention)));
        on("v1/member/view_charge", MEMBER, this::viewCharge);
        on("v1/member/gift_list", MEMBER, this::giftList);
        on("v1/member/give_gift", MEMBER, this::giveGift);
        on("v1/order_amount/tixian", MEMBER, this::tixian);
        on("v1/pay/get_weixin_prepay_id", MEMBER, this::prepay);
        on("v1/memberFans/index", MEMBER, r -> cards(r, r.me.friends));
        on("v1/memberFans/add", MEMBER, this::applyFriend);
        on("v1/memberFans/applylist", MEMBER, this::applyList);
        on("v1/memberFans/applypass", MEMBER, r -> answerApply(r, "1"));
        on("v1/memberFans/refusepass", MEMBER, r -> answerApply(r, "-1"));
        on("v1/memberFans/del_apply", MEMBER, r -> {
            Apply a = null;
            for (Apply x : applies) if (x.id.equals(r.p("applyid")) && x.to.equals(r.me.id)) a = x;
            if (a == null) throw new Refusal(404, "申请不存在");
            applies.remove(a);
            return null;
        });
        on("v1/memberFans/delfans", MEMBER, r -> {
            Member other = member(r.p("contentid"));
            r.me.friends.remove(other.id);
            other.friends.remove(r.me.id);
            r.msg = "已删除好友";
            return null;
        });
        on("v1/memberBlack/rongyun_add_black", MEMBER, r -> {
            r.me.blacklist.add(member(r.p("contentid")).id);
            r.msg = "已加入黑名单";
            return null;
        });
        on("v1/member/add_chat_log", MEMBER, this::addChatLog);
        on("v1/member/get_chat_list", MEMBER, this::chatList);
        on("v1/memberChat/delete_chat", MEMBER, r -> {
            Chat c = null;
            for (Chat x : chats) if (x.id.equals(r.p("contentid")) && x.owner.equals(r.me.id)) c = x;
            if (c == null) throw new Refusal(404, "会话不存在");
            chats.remove(c);
            return null;
        });
        on("v1/Member/set_chat", MEMBER, r -> {
            Chat c = chat(r.me.id, member(r.p("contentid")).id);
            if (!r.p("is_chat_top").isEmpty()) c.top = "1".equals(r.p("is_chat_top"));
            if (!r.p("chat_thumb").isEmpty()) c.thumb = r.p("chat_thumb");
            return null;
        });
        on("v1/memberReport/add_report", MEMBER, r -> {
            report(r, r.p("content"));
            return null;
        });
    }

    // ------------------------------------------------------------------ public API

    /** Starts a server on a free port of 127.0.0.1 and points the app at it (system properties). */
    public static BackendServer start() {
        try {
            BackendServer s = new BackendServer();
            s.http.start();
            System.setProperty(BASEURL_PROPERTY, s.url);
            System.setProperty(WECHAT_PROPERTY, s.url + "wechat/");
            System.setProperty(WEB_PROPERTY, s.url);
            System.setProperty(IMG_PROPERTY, s.url);
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Base URL with a trailing slash, e.g. http://127.0.0.1:40123/ */
    public String url() {
        return url;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        if (url.equals(System.getProperty(BASEURL_PROPERTY))) {
            System.clearProperty(BASEURL_PROPERTY);
            System.clearProperty(WECHAT_PROPERTY);
            System.clearProperty(WEB_PROPERTY);
            System.clearProperty(IMG_PROPERTY);
        }
    }

    /** The last SMS code made for this phone (no SMS leaves this machine), or null. */
    public synchronized String smsCode(String phone) {
        String[] c = smsCodes.get(phone);
        return c == null ? null : c[0];
    }

    /** The id of the member registered with this phone, or null. */
    public synchronized String memberId(String phone) {
        for (Member m : members.values()) if (phone.equals(m.phone)) return m.id;
        return null;
    }

    /** Test hook: sets a member's coins (dis_coin, spent on paid views and gifts). */
    public synchronized void setCoins(String memberId, int coins) {
        member(memberId).coins = coins;
    }

    public synchronized int coins(String memberId) {
        return member(memberId).coins;
    }

    /** A member's red packets (coin): received through gifts and paid views, withdrawn by tixian. */
    public synchronized int redPackets(String memberId) {
        return member(memberId).redPackets;
    }

    /** The reports received (reporter, contentid, typeid, content, image, time), oldest first. */
    public synchronized List<Map<String, String>> reports() {
        return new ArrayList<>(reports);
    }

    /** Test hook: the WeChat user of this sign-in code takes back the app's access to the profile. */
    public synchronized void revokeWeChat(String code) {
        wxRevoked.add("o" + Integer.toHexString(code.hashCode()));
    }

    /** The version code that v1/index/version reports (default 1, the app's own). */
    public synchronized void setVersion(int code) {
        versionCode = code;
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private void on(String path, int auth, Function<Req, Object> fn) {
        endpoints.put(path, fn);
        access.put(path, auth);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/") || path.startsWith("/static/") || path.startsWith("/download/")) serveFile(ex, path);
            else if (path.startsWith("/h5/")) page(ex, path);
            else if (path.startsWith("/index/member/personal/id/")) page(ex, "/h5/member/" + path.substring(26));
            else if (path.startsWith("/wechat/")) wechat(ex, path);
            else api(ex, path.substring(1));
        } catch (Exception e) {
            e.printStackTrace();
            json(ex, 500, map("code", 500, "msg", "服务器错误", "response", null));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path) throws IOException {
        Function<Req, Object> fn = endpoints.get(path);
        if (fn == null) {
            json(ex, 404, map("code", 404, "msg", "接口不存在", "response", null));
            return;
        }
        Req r = read(ex);
        int status = 200;
        Map<String, Object> body;
        synchronized (this) {
            r.me = session(r);
            try {
                if (access.get(path) == MEMBER && r.me == null) {
                    status = 400;
                    body = map("code", 201, "msg", "请先登录", "response", null);
                } else {
                    Object response = fn.apply(r);
                    body = map("code", 200, "msg", r.msg, "response", response);
                }
            } catch (Refusal f) {
                status = f.status;
                body = map("code", f.status, "msg", f.getMessage(), "response", null);
            }
        }
        json(ex, status, body);
    }

    private Member session(Req r) {
        r.token = r.ex.getRequestHeaders().getFirst("token");
        if (r.token == null || r.token.isEmpty()) r.token = r.p.get("token");
        String id = r.token == null ? null : tokens.get(r.token);
        return id == null ? null : members.get(id);
    }

    private Req read(HttpExchange ex) throws IOException {
        Req r = new Req(ex);
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) parseForm(query, r.p);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), r);
        else parseForm(new String(body, StandardCharsets.UTF_8), r.p);
        for (String k : new String[]{"avatar", "image", "chat_thumb", "acces", "video"}) // uploads named by their path (fileurl)
            if (r.p.containsKey(k)) r.p.put(k, r.p.get(k).replaceAll("(^|,)files/", "$1" + url + "files/"));
        return r;
    }

    private static void parseForm(String s, Map<String, String> into) throws UnsupportedEncodingException {
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2; // past the delimiter and its CRLF
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attr(head, "name"), fileName = attr(head, "filename");
            if (fileName != null && "Filedata".equals(name)) {
                r.fileName = fileName;
                r.file = data;
            } else if (name != null) r.p.put(name, new String(data, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) i = head.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int s = i + key.length() + 3;
        return head.substring(s, head.indexOf('"', s));
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private void json(HttpExchange ex, int status, Object body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        String name = path.substring(path.indexOf('/', 1) + 1);
        byte[] data;
        synchronized (this) {
            data = files.get(name);
        }
        if (path.startsWith("/static/")) data = png(name.hashCode() | 0x404040);
        else if (path.startsWith("/download/")) data = ("wangliao " + name).getBytes(StandardCharsets.UTF_8);
        if (data == null) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = path.startsWith("/download/") ? "application/vnd.android.package-archive" : URLConnection.guessContentTypeFromName(name);
        send(ex, 200, type == null ? "application/octet-stream" : type, data);
    }

    /** A 48x48 PNG of one colour (placeholders: gifts, locked images, video covers). */
    private static byte[] png(int rgb) {
        int w = 48;
        byte[] raw = new byte[w * (1 + w * 3)];
        for (int y = 0, i = 0; y < w; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        int n = data.length;
        out.write(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n}, 0, 4);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c}, 0, 4);
    }

    // ------------------------------------------------------------------ account

    private Object sendSms(Req r) {
        String phone = r.need("phone", "请输入手机号");
        if (!phone.matches("\\d{5,20}")) throw new Refusal(400, "手机号格式不正确");
        String purpose = r.p("check_phone_unique");
        boolean known = memberId(phone) != null;
        if ("register".equals(purpose) && known) throw new Refusal(400, "该手机号已注册");
        if ("forget_pwd".equals(purpose) && !known) throw new Refusal(400, "该手机号未注册");
        smsCodes.put(phone, new String[]{String.format("%06d", random.nextInt(1000000)), purpose});
        System.out.println("SMS to " + phone + ": " + smsCodes.get(phone)[0]); // the SMS gateway's stand-in delivers it here
        verified.remove(phone);
        r.msg = "验证码已发送";
        return null;
    }

    private Object checkSms(Req r) {
        String phone = r.need("phone", "请输入手机号");
        String[] c = smsCodes.get(phone);
        if (c == null || !c[0].equals(r.p("code"))) throw new Refusal(400, "验证码错误");
        smsCodes.remove(phone);
        verified.put(phone, c[1]);
        return null;
    }

    private void checkPassword(String password) {
        if (password.length() < 8 || password.length() > 16) throw new Refusal(400, "密码必须是8-16位");
    }

    private Object register(Req r) {
        String phone = r.need("phone", "请输入手机号");
        if (!"register".equals(verified.get(phone))) throw new Refusal(400, "请先验证手机号");
        if (memberId(phone) != null) throw new Refusal(400, "该手机号已注册");
        String password = r.need("password", "请输入密码");
        checkPassword(password);
        r.need("nickname", "请输入昵称");
        Member m = new Member();
        m.id = "" + (++memberSeq);
        m.phone = phone;
        m.password = password;
        for (String k : new String[]{"nickname", "avatar", "gender", "birthday", "city", "hometown", "work", "emotion",
                "image", "motto", "declaration", "label", "recom", "alipay"}) m.info.put(k, "");
        m.info.put("notice", "1");
        m.info.put("stranger_notice", "1");
        setInfo(m, r.p, "nickname", "avatar", "gender", "birthday", "city", "hometown", "work", "emotion");
        locate(m, r);
        members.put(m.id, m);
        verified.remove(phone);
        return signIn(m);
    }

    private Object login(Req r) {
        Member m = members.get(memberId(r.need("name", "请输入手机号")));
        if (m == null || !m.password.equals(r.p("password"))) throw new Refusal(400, "手机号或密码错误");
        locate(m, r);
        return signIn(m);
    }

    private Map<String, Object> signIn(Member m) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, m.id);
        Map<String, Object> info = self(m);
        info.put("token", token);
        return info;
    }

    private Object forgetPwd(Req r) {
        String phone = r.need("phone", "请输入手机号");
        if (!"forget_pwd".equals(verified.get(phone))) throw new Refusal(400, "请先验证手机号");
        Member m = members.get(memberId(phone));
        if (m == null) throw new Refusal(404, "该手机号未注册");
        String password = r.need("password", "请输入新密码");
        if (!password.equals(r.p("repassword"))) throw new Refusal(400, "两次输入的密码不一致");
        checkPassword(password);
        m.password = password;
        verified.remove(phone);
        r.msg = "密码修改成功";
        return null;
    }

    private static void locate(Member m, Req r) {
        double lat = toDouble(r.p("lat")), lng = toDouble(r.p("lng"));
        if (lat != 0 || lng != 0) {
            m.lat = lat;
            m.lng = lng;
        }
    }

    private static void setInfo(Member m, Map<String, String> p, String... keys) {
        for (String k : keys) if (p.get(k) != null && !p.get(k).trim().isEmpty()) m.info.put(k, p.get(k).trim());
    }

    private Object upload(Req r) {
        if (r.file == null) throw new Refusal(400, "请选择文件");
        String name = (++seq) + "_" + r.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(name, r.file);
        return map("fileurl", "files/" + name);
    }

    // ------------------------------------------------------------------ members

    private Member member(String id) {
        Member m = id == null ? null : members.get(id);
        if (m == null || SYSTEM_ID.equals(id)) throw new Refusal(404, "用户不存在");
        return m;
    }

    private static String age(Member m) {
        String b = m.info.get("birthday");
        if (b == null || !b.matches("\\d{4}-.*")) return "";
        return "" + (Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(b.substring(0, 4)));
    }

    /** The member's own data, as login, register and memberinfo give it (USERINFOMAP). */
    private Map<String, Object> self(Member m) {
        Map<String, Object> info = new LinkedHashMap<>(m.info);
        info.put("id", m.id);
        info.put("wlid", "" + (100000 + Integer.parseInt(m.id)));
        info.put("phone", m.phone);
        info.put("age", age(m));
        info.put("lv", "1");
        info.put("lv_label", map("huang", "0", "lan", "0", "zuan", "0", "hong", "0", "color", "999999"));
        info.put("vip", "0");
        info.put("ordervip", "0");
        info.put("xufei", "0");
        info.put("realauth", "0");
        info.put("coin", "" + m.redPackets);
        info.put("dis_coin", "" + m.coins);
        info.put("giftnums", "" + m.giftsReceived);
        for (String k : new String[]{"jifen", "todayjifen", "today_gift_jifen", "today_online_jifen"}) info.put(k, "0");
        info.put("day_max_jifen", "100");
        info.put("speedup", "1");
        info.put("adminid", SYSTEM_ID);
        info.put("addtime", time(m.time));
        info.put("purl", url + "h5/member/" + m.id);
        return info;
    }

    /** A member as another member sees it in lists (never a token or balances). */
    private Map<String, Object> card(Member m, Req r) {
        Map<String, Object> c = new LinkedHashMap<>();
        for (String k : new String[]{"nickname", "avatar", "gender", "city", "hometown", "work", "motto", "label"})
            c.put(k, m.info.containsKey(k) ? m.info.get(k) : "");
        String cover = m.info.get("image");
        c.put("id", m.id);
        c.put("wlid", "" + (100000 + Integer.parseInt(m.id)));
        c.put("image", cover == null || cover.isEmpty() ? c.get("avatar") : cover);
        c.put("age", age(m));
        c.put("lv", "1");
        c.put("lv_label", map("huang", "0", "lan", "0", "zuan", "0", "hong", "0", "color", "999999"));
        c.put("vip", "0");
        c.put("ordervip", "0");
        c.put("realauth", "0");
        c.put("isfriend", r.me != null && r.me.friends.contains(m.id) ? "1" : "0");
        c.put("isfavs", r.me != null && r.me.attention.contains(m.id) ? "1" : "0");
        double lat = toDouble(r.p("lat")), lng = toDouble(r.p("lng"));
        if (lat == 0 && lng == 0 && r.me != null) {
            lat = r.me.lat;
            lng = r.me.lng;
        }
        c.put("juli", (lat == 0 && lng == 0) || (m.lat == 0 && m.lng == 0) ? "" : distance(lat, lng, m.lat, m.lng));
        c.put("purl", link(r, "h5/member/" + m.id));
        return c;
    }

    private static String distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        double km = 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return km < 10 ? String.format("%.1fkm", km) : Math.round(km) + "km";
    }

    private List<Object> cards(Req r, Set<String> ids) {
        List<Object> list = new ArrayList<>();
        for (String id : ids) if (members.containsKey(id)) list.add(card(members.get(id), r));
        return list;
    }

    private Object memberInfo(Req r) {
        String id = r.p("memberid");
        if (id.isEmpty() || id.equals(r.me.id)) return self(r.me);
        Member m = SYSTEM_ID.equals(id) ? members.get(id) : member(id);
        Map<String, Object> c = card(m, r);
        c.put("declaration", m.info.get("declaration"));
        c.put("birthday", m.info.get("birthday"));
        c.put("giftnums", "" + m.giftsReceived);
        Chat chat = findChat(r.me.id, m.id);
        c.put("is_chat_top", chat != null && chat.top ? "1" : "0");
        c.put("chat_thumb", chat == null ? "" : chat.thumb);
        return c;
    }

    private Object memberList(Req r) {
        List<Member> found = new ArrayList<>();
        String search = r.p("wlid"), age = r.p("age"), city = r.p("city"), home = r.p("hometown"), gender = r.p("gender");
        boolean sameCity = "2".equals(r.p("typeid"));
        String myCity = r.me == null ? "" : r.me.info.get("city");
        double lat = toDouble(r.p("lat")), lng = toDouble(r.p("lng"));
        for (Member m : members.values()) {
            if (SYSTEM_ID.equals(m.id) || (r.me != null && (m == r.me || r.me.blacklist.contains(m.id)))) continue;
            if (!search.isEmpty() && !(search.equals("" + (100000 + Integer.parseInt(m.id))) || search.equals(m.id)
                    || m.info.get("nickname").contains(search))) continue;
            if (!city.isEmpty() && !"-1".equals(city) && !city.equals(m.info.get("city"))) continue;
            if (!home.isEmpty() && !"-1".equals(home) && !home.equals(m.info.get("hometown"))) continue;
            if (!gender.isEmpty() && !gender.equals(m.info.get("gender"))) continue;
            if (age.matches("\\d+-\\d+")) {
                String[] ab = age.split("-");
                int a = toInt(age(m), -1);
                if (a < Integer.parseInt(ab[0]) || a > Integer.parseInt(ab[1])) continue;
            }
            if (sameCity) {
                if (!myCity.isEmpty()) {
                    if (!myCity.equals(m.info.get("city"))) continue;
                } else if ((lat == 0 && lng == 0) || (m.lat == 0 && m.lng == 0)
                        || toDouble(distance(lat, lng, m.lat, m.lng).replace("km", "")) > 50) continue;
            }
            found.add(m);
        }
        if (!search.isEmpty() && found.isEmpty()) r.msg = "没有找到该用户";
        Collections.reverse(found);
        List<Object> list = new ArrayList<>();
        for (Member m : found) list.add(card(m, r));
        return page(r, list);
    }

    private static List<Object> page(Req r, List<?> all) {
        int from = (r.page() - 1) * PAGE_SIZE;
        return from >= all.size() ? new ArrayList<>() : new ArrayList<Object>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    // ------------------------------------------------------------------ posts (tiezi) and videos (media)

    private Post post(String id, boolean video) {
        Post p = posts.get(id);
        if (p == null || p.isVideo != video) throw new Refusal(404, video ? "视频不存在" : "帖子不存在");
        return p;
    }

    private boolean visible(Post p, Member viewer) {
        return p.charge <= 0 || (viewer != null && (viewer.id.equals(p.author) || p.paid.contains(viewer.id)));
    }

    private Map<String, Object> row(Post p, Req r) {
        Member a = members.get(p.author);
        Map<String, Object> m = new LinkedHashMap<>();
        boolean open = visible(p, r.me);
        String kind = p.isVideo ? "media" : "tiezi";
        m.put("id", p.id);
        m.put("typeid", p.isVideo ? "2" : "1");
        m.put("userid", a.id);
        m.put("nickname", a.info.get("nickname"));
        m.put("avatar", a.info.get("avatar"));
        m.put("ordervip", "0");
        m.put("vip", "0");
        m.put("realauth", "0");
        m.put("address", p.address);
        m.put("addtime", time(p.time));
        m.put("title", a.info.get("nickname") + (p.isVideo ? "的视频" : "的动态"));
        m.put("content", p.content);
        List<String> acces = new ArrayList<>();
        for (String u : p.acces) acces.add(open ? u : url + "static/locked.png");
        m.put("acces", acces);
        m.put("charge", "" + p.charge);
        m.put("isvisit", open ? "1" : "0");
        if (p.isVideo) {
            m.put("video", open ? p.video : "");
            m.put("media_cover", url + "static/cover.png");
            m.put("blur_img", url + "static/cover.png");
            m.put("video_label", p.label);
        }
        m.put("zans", "" + p.zans.size());
        m.put("iszan", r.me != null && p.zans.contains(r.me.id) ? "1" : "0");
        m.put("evas", "" + p.evas.size());
        m.put("giftnums", "" + p.gifts);
        m.put("zhuanfa", "" + p.zhuanfa);
        m.put("isfavs", r.me != null && p.favs.contains(r.me.id) ? "1" : "0");
        m.put("purl", link(r, "h5/member/" + a.id));
        m.put("detail_url", link(r, "h5/" + kind + "/" + p.id));
        m.put("share_url", url + "h5/" + kind + "/" + p.id);
        return m;
    }

    private Object postList(Req r, boolean video) {
        String typeid = r.p("typeid");
        List<Post> found = new ArrayList<>();
        for (Post p : posts.values()) {
            if (p.isVideo != video || (r.me != null && r.me.blacklist.contains(p.author))) continue;
            if (video && !typeid.isEmpty() && !"0".equals(typeid) && !typeid.equals(p.label)) continue;
            if (!video && "3".equals(typeid) && (r.me == null || !r.me.info.get("city").equals(members.get(p.author).info.get("city")))) continue;
            found.add(p);
        }
        Collections.reverse(found);
        if (!video && "2".equals(typeid)) found.sort((x, y) -> (y.zans.size() + y.evas.size()) - (x.zans.size() + x.evas.size()));
        List<Object> list = new ArrayList<>();
        for (Post p : found) list.add(row(p, r));
        return page(r, list);
    }

    private Object addPost(Req r, boolean video) {
        Post p = new Post();
        p.isVideo = video;
        p.author = r.me.id;
        p.content = r.p("content");
        for (String u : r.p(video ? "video" : "acces").split(",")) if (!u.trim().isEmpty()) p.acces.add(u.trim());
        if (video) {
            if (p.acces.isEmpty()) throw new Refusal(400, "请上传视频");
            p.video = p.acces.remove(0);
            p.label = r.p("video_label");
        } else if (p.content.isEmpty() && p.acces.isEmpty()) throw new Refusal(400, "请输入内容或上传图片");
        String digits = r.p("charge").replaceAll("\\D.*", "");
        p.charge = digits.isEmpty() ? 0 : toInt(digits, 0);
        p.address = "1".equals(r.p("show_location")) ? r.p("address") : "";
        p.id = "" + (++seq);
        posts.put(p.id, p);
        return map("id", p.id);
    }

    private Object deletePost(Req r, boolean video) {
        Post p = post(r.p("id"), video);
        if (!p.author.equals(r.me.id)) throw new Refusal(400, "只能删除自己发布的内容");
        posts.remove(p.id);
        return null;
    }

    private Object addComment(Req r) {
        Post p = post(r.p("contentid"), "2".equals(r.p("typeid")));
        String content = r.need("content", "请输入评论内容");
        p.evas.add(new String[]{r.me.id, content, r.p("kind"), "" + System.currentTimeMillis()});
        return map("evas", "" + p.evas.size());
    }

    private Object favorite(Req r) {
        String typeid = r.p("typeid");
        Set<String> set;
        String id;
        if ("1".equals(typeid) || "2".equals(typeid)) {
            Post p = post(r.p("contentid"), "2".equals(typeid));
            set = p.favs;
            id = r.me.id;
        } else {
            set = r.me.attention;
            id = member(r.p("contentid")).id;
        }
        boolean on = !set.remove(id) && set.add(id);
        return map("favstatus", on ? "1" : "0", "isfavs", on ? "1" : "0");
    }

    // ------------------------------------------------------------------ money

    private Object viewCharge(Req r) {
        return unlock(r, post(r.p("contentid"), "2".equals(r.p("typeid"))));
    }

    private Object unlock(Req r, Post p) {
        if (!visible(p, r.me)) {
            if (r.me.coins < p.charge) throw new Refusal(400, "金币不足，请先充值");
            r.me.coins -= p.charge;
            members.get(p.author).redPackets += p.charge;
            p.paid.add(r.me.id);
            r.msg = "已支付" + p.charge + "金币";
        }
        return row(p, r);
    }

    private Object giftList(Req r) {
        List<Object> list = new ArrayList<>();
        for (String[] g : GIFTS) {
            Integer n = r.me.giftCounts.get(g[0]);
            String img = url + "static/gift" + g[0] + ".png";
            list.add(map("id", g[0], "title", g[1], "price", g[2], "thumb", img, "img", img, "nums", "" + (n == null ? 0 : n)));
        }
        return list;
    }

    private Object giveGift(Req r) {
        String[] gift = null;
        String giftId = r.p("giftid");
        for (String[] g : GIFTS) if (g[0].equals(giftId)) gift = g;
        if (gift == null) throw new Refusal(404, "礼物不存在");
        int nums = Math.max(1, toInt(r.p("nums"), 1));
        String kind = r.p("kind");
        Post p = "1".equals(kind) || "2".equals(kind) ? post(r.p("giveid"), "2".equals(kind)) : null;
        Member to = member(p != null ? p.author : r.p("giveid"));
        if (to == r.me) throw new Refusal(400, "不能给自己送礼物");
        int cost = Integer.parseInt(gift[2]) * nums;
        if (r.me.coins < cost) throw new Refusal(400, "金币不足，请先充值");
        r.me.coins -= cost;
        to.redPackets += cost;
        to.giftsReceived += nums;
        Integer had = to.giftCounts.get(gift[0]);
        to.giftCounts.put(gift[0], (had == null ? 0 : had) + nums);
        if (p != null) p.gifts += nums;
        return map("giftid", gift[0], "title", gift[1], "price", gift[2], "nums", "" + nums, "thumb", url + "static/gift" + gift[0] + ".png",
                "giftnums", "" + (p != null ? p.gifts : to.giftsReceived), "dis_coin", "" + r.me.coins);
    }

    private Object tixian(Req r) {
        int amount = toInt(r.p("user_define_tixian"), 0);
        if (amount <= 0) throw new Refusal(400, "请输入提现数量");
        if (amount % TIXIAN_RATIO != 0) throw new Refusal(400, "提现数量须为" + TIXIAN_RATIO + "的整数倍");
        if (r.p("cardno").isEmpty()) throw new Refusal(400, "请先设置提现账号");
        if (r.me.payPassword.isEmpty()) throw new Refusal(400, "请先设置支付密码");
        if (!r.me.payPassword.equals(r.p("paypassword"))) throw new Refusal(400, "支付密码错误");
        if (amount > r.me.redPackets) throw new Refusal(400, "红包余额不足");
        r.me.redPackets -= amount;
        withdrawals.add(map("member", r.me.id, "amount", "" + amount, "cash", "" + amount / TIXIAN_RATIO, "cardno", r.p("cardno"),
                "paytype", r.p("paytype"), "topupid", r.p("topupid"), "time", time(System.currentTimeMillis())));
        r.msg = "提现申请已提交";
        return map("coin", "" + r.me.redPackets);
    }

    private Object prepay(Req r) {
        Map<String, String> order = orders.get(r.p("orderid"));
        if (order == null || !order.get("member").equals(r.me.id)) throw new Refusal(404, "订单不存在");
        String nonce = UUID.randomUUID().toString().replace("-", "");
        return map("appid", "wx_standin", "partnerid", "standin", "prepayid", "prepay_" + order.get("orderid"), "package", "Sign=WXPay",
                "noncestr", nonce, "timestamp", "" + System.currentTimeMillis() / 1000, "sign", Integer.toHexString((order.get("orderid") + nonce).hashCode()),
                "orderid", order.get("orderid"), "status", order.get("status"));
    }

    // ------------------------------------------------------------------ friends

    private Object applyFriend(Req r) {
        Member to = member(r.p("contentid"));
        if (to == r.me) throw new Refusal(400, "不能添加自己为好友");
        if (r.me.friends.contains(to.id)) throw new Refusal(400, "你们已经是好友了");
        if (to.blacklist.contains(r.me.id)) throw new Refusal(400, "对方拒绝了你的申请");
        Apply a = null;
        for (Apply x : applies) if (x.from.equals(r.me.id) && x.to.equals(to.id) && "0".equals(x.status)) a = x;
        if (a == null) {
            a = new Apply();
            a.id = "" + (++seq);
            a.from = r.me.id;
            a.to = to.id;
            applies.add(a);
        }
        a.content = r.p("content");
        a.time = System.currentTimeMillis();
        int pending = 0;
        for (Apply x : applies) if (x.to.equals(to.id) && "0".equals(x.status)) pending++;
        String name = r.me.info.get("nickname");
        // The app hears of applications through an IM system message (SystemMsgBean).
        imcloud.ImCloud.deliver(SYSTEM_ID, to.id, "SYSTEM", io.rong.message.TextMessage.obtain(gson.toJson(map("friendapply", "" + pending,
                "fname", name, "freason", a.content.isEmpty() ? name + "请求添加你为好友" : a.content))));
        return null;
    }

    private Object applyList(Req r) {
        List<Object> list = new ArrayList<>();
        for (int i = applies.size() - 1; i >= 0; i--) {
            Apply a = applies.get(i);
            if (!a.to.equals(r.me.id) || !members.containsKey(a.from)) continue;
            Map<String, Object> c = card(members.get(a.from), r);
            c.put("applyid", a.id);
            c.put("fstatus", a.status);
            c.put("content", a.content);
            c.put("addtime", time(a.time));
            list.add(c);
        }
        return page(r, list);
    }

    private Object answerApply(Req r, String status) {
        Apply a = null;
        for (Apply x : applies) if (x.from.equals(r.p("contentid")) && x.to.equals(r.me.id) && "0".equals(x.status)) a = x;
        if (a == null) throw new Refusal(404, "申请不存在");
        a.status = status;
        if ("1".equals(status)) {
            r.me.friends.add(a.from);
            member(a.from).friends.add(r.me.id);
        }
        return null;
    }

    // ------------------------------------------------------------------ chats and reports

    private Chat findChat(String owner, String peer) {
        for (Chat c : chats) if (c.owner.equals(owner) && c.peer.equals(peer)) return c;
        return null;
    }

    private Chat chat(String owner, String peer) {
        Chat c = findChat(owner, peer);
        if (c == null) {
            c = new Chat();
            c.id = "" + (++seq);
            c.owner = owner;
            c.peer = peer;
            chats.add(c);
        }
        return c;
    }

    private Object addChatLog(Req r) {
        Member peer = member(r.p("chatid"));
        if (peer.blacklist.contains(r.me.id)) throw new Refusal(400, "对方已将你加入黑名单");
        if (r.me.blacklist.contains(peer.id)) throw new Refusal(400, "你已将对方加入黑名单");
        long now = System.currentTimeMillis();
        for (Chat c : new Chat[]{chat(r.me.id, peer.id), chat(peer.id, r.me.id)}) {
            c.last = r.p("msg");
            c.typeid = r.p("typeid").isEmpty() ? "1" : r.p("typeid");
            c.time = now;
        }
        return map("id", findChat(r.me.id, peer.id).id);
    }

    private Object chatList(Req r) {
        List<Chat> mine = new ArrayList<>();
        for (Chat c : chats) if (c.owner.equals(r.me.id) && members.containsKey(c.peer)) mine.add(c);
        mine.sort((x, y) -> x.top != y.top ? (x.top ? -1 : 1) : Long.compare(y.time, x.time));
        List<Object> list = new ArrayList<>();
        for (Chat c : mine) {
            Member p = members.get(c.peer);
            list.add(map("id", c.id, "chatid", p.id, "avatar", p.info.get("avatar"), "name", p.info.get("nickname"), "typeid", c.typeid,
                    "ordervip", "0", "vip", "0", "msg", c.last, "chat_thumb", c.thumb, "status", c.top ? "1" : "0",
                    "updatetime", new SimpleDateFormat("MM-dd HH:mm").format(new Date(c.time))));
        }
        return list;
    }

    private void report(Req r, String content) {
        reports.add(map("reporter", r.me.id, "contentid", r.need("contentid", "举报对象不存在"), "typeid", r.p("typeid"),
                "content", content == null ? "" : content, "image", r.p("image"), "time", time(System.currentTimeMillis())));
    }

    // ------------------------------------------------------------------ lists the screens read

    private Object h5url(Req r) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : new String[]{"vip_service", "my_tiezi", "my_media", "my_favs", "my_wallet", "my_account", "setmemberinfo", "share", "setting"})
            m.put(k, link(r, "h5/" + k));
        return m;
    }

    private Object configList(Req r) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("tiezi_charge", titles("0", "5", "10", "20"));
        m.put("media_charge", titles("0", "10", "20", "50"));
        List<Object> labels = new ArrayList<>();
        String[] names = {"搞笑", "音乐", "舞蹈", "生活"};
        for (int i = 0; i < names.length; i++) labels.add(map("id", "" + (i + 1), "title", names[i]));
        m.put("video_label", labels);
        return m;
    }

    private static List<Object> titles(String... t) {
        List<Object> list = new ArrayList<>();
        for (String s : t) list.add(map("title", s));
        return list;
    }

    private Object city(Req r) {
        String pid = r.need("pid", "缺少pid");
        boolean known = "1".equals(pid);
        List<Object> list = new ArrayList<>();
        for (String[] c : CITIES) {
            if (c[1].equals(pid)) known = true;
            if (c[0].equals(pid)) list.add(map("id", c[1], "title", c[2]));
        }
        if (!known) throw new Refusal(404, "地区不存在");
        return list;
    }

    // ------------------------------------------------------------------ WeChat sign-in stand-in

    private void wechat(HttpExchange ex, String path) throws IOException {
        Req r = read(ex);
        Map<String, Object> body;
        synchronized (this) {
            // The code exchange here reads only the code: appid, secret and grant_type are never
            // checked, unlike WeChat, which refuses a request whose app credentials or grant_type
            // are wrong. Any code not seen before is accepted.
            if (path.endsWith("/sns/oauth2/access_token") && !r.p("code").isEmpty() && wxCodes.add(r.p("code"))) {
                String token = "wx" + UUID.randomUUID().toString().replace("-", "");
                String openid = "o" + Integer.toHexString(r.p("code").hashCode());
                wxTokens.put(token, openid);
                // WeChat sends expires_in as the number 7200 and lets the access_token lapse after
                // that many seconds. Here it is the string "7200", and the token stays valid for
                // as long as the server runs. No path answers the refresh_token, so it cannot be
                // traded for a new token, as it can be at WeChat.
                body = map("access_token", token, "expires_in", "7200", "refresh_token", "r" + token, "openid", openid, "scope", "snsapi_userinfo");
            } else if (path.endsWith("/sns/userinfo") && r.p("openid").equals(wxTokens.get(r.p("access_token")))
                    && !wxRevoked.contains(r.p("openid"))) {
                String openid = r.p("openid");
                // WeChat's userinfo gives sex as a number and also returns province, city and
                // privilege. This one gives sex as the string "0" and leaves those three fields
                // out.
                body = map("openid", openid, "nickname", "微信用户" + openid.substring(1, Math.min(5, openid.length())), "sex", "0",
                        "headimgurl", url + "static/wx" + openid + ".png", "country", "CN");
            } else { // as WeChat answers: an error object with status 200; a code is traded once
                body = map("errcode", "40001", "errmsg", "invalid credential");
            }
        }
        json(ex, 200, body);
    }

    // ------------------------------------------------------------------ web pages (h5url and links)

    private String link(Req r, String path) {
        return url + path + (r.me != null && r.token != null ? (path.contains("?") ? "&" : "?") + "token=" + r.token : "");
    }

    private static String app(String action, String... kv) {
        StringBuilder b = new StringBuilder("http://dalnoren-app/").append(action).append('?');
        for (int i = 0; i < kv.length; i += 2) b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(enc(kv[i + 1]));
        return b.toString();
    }

    private static String a(String href, String text) {
        return "<p><a href=\"" + h(href) + "\">" + h(text) + "</a></p>";
    }

    private void page(HttpExchange ex, String path) throws IOException {
        Req r = read(ex);
        String html = null, redirect = null;
        synchronized (this) {
            r.me = session(r);
            String[] parts = path.substring(4).split("/");
            try {
                if (parts[0].equals("member") && parts.length > 1) html = memberPage(r, member(parts[1]));
                else if ((parts[0].equals("tiezi") || parts[0].equals("media")) && parts.length > 1)
                    html = postPage(r, post(parts[1], parts[0].equals("media")));
                else if (parts[0].equals("invite") && parts.length > 1) {
                    Member m = member(parts[1]);
                    html = html("邀请", "<p>" + h(m.info.get("nickname")) + " 邀请你一起来聊天交友</p><p>网聊号：" + (100000 + Integer.parseInt(m.id)) + "</p>");
                } else if (r.me == null) html = html("请先登录", a(app("open_new_window", "newtag", "login"), "登录"));
                else if (parts[0].equals("do")) redirect = action(r, parts.length > 1 ? parts[1] : "");
                else html = myPage(r, parts[0]);
            } catch (Refusal f) {
                html = html("提示", "<p>" + h(f.getMessage()) + "</p>");
            }
            if (redirect == null && html == null) html = html("提示", "<p>页面不存在</p>");
        }
        if (redirect != null) {
            ex.getResponseHeaders().set("Location", redirect);
            send(ex, 302, "text/plain", new byte[0]);
        } else send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + h(title) + "</title></head><body>" + body + "</body></html>";
    }

    private String memberPage(Req r, Member m) {
        StringBuilder b = new StringBuilder();
        b.append("<img src=\"").append(h(m.info.get("avatar"))).append("\" width=\"80\"><h3>").append(h(m.info.get("nickname"))).append("</h3>");
        b.append("<p>网聊号：").append(100000 + Integer.parseInt(m.id)).append("</p><p>").append("1".equals(m.info.get("gender")) ? "男" : "女")
                .append(" ").append(h(age(m))).append("岁 ").append(h(m.info.get("city"))).append("</p>");
        for (String[] k : new String[][]{{"hometown", "家乡"}, {"work", "职业"}, {"motto", "签名"}, {"declaration", "爱情宣言"}, {"label", "标签"}})
            if (!m.info.get(k[0]).isEmpty()) b.append("<p>").append(k[1]).append("：").append(h(m.info.get(k[0]))).append("</p>");
        if (r.me != null && r.me != m) {
            b.append(a(app("start_chat", "nickname", m.info.get("nickname"), "touserid", m.id), "发消息"));
            b.append(a(app("give_gift", "giveid", m.id, "kind", "3"), "送礼物"));
            b.append(a(link(r, "h5/do/attention?id=" + m.id), r.me.attention.contains(m.id) ? "取消特别关注" : "特别关注"));
        }
        b.append("<h4>动态</h4>");
        for (Post p : posts.values()) if (p.author.equals(m.id)) b.append(a(link(r, "h5/" + (p.isVideo ? "media/" : "tiezi/") + p.id), summary(p)));
        return html(m.info.get("nickname"), b.toString());
    }

    private static String summary(Post p) {
        String s = p.content.isEmpty() ? (p.isVideo ? "[视频]" : "[图片]") : p.content;
        return (s.length() > 30 ? s.substring(0, 30) + "…" : s) + (p.charge > 0 ? "（" + p.charge + "金币）" : "");
    }

    private String postPage(Req r, Post p) {
        Member au = members.get(p.author);
        boolean open = visible(p, r.me);
        StringBuilder b = new StringBuilder();
        b.append(a(link(r, "h5/member/" + au.id), au.info.get("nickname"))).append("<p>").append(h(p.content)).append("</p>");
        if (!open) b.append(r.me == null ? "<p>付费内容：" + p.charge + "金币</p>" : a(link(r, "h5/do/unlock?id=" + p.id), "支付" + p.charge + "金币查看"));
        for (String u : p.acces) b.append("<img src=\"").append(h(open ? u : url + "static/locked.png")).append("\" width=\"100\">");
        if (p.isVideo && open) b.append(a(app("open_video", "url", p.video, "thumb", url + "static/cover.png"), "播放视频"));
        b.append("<p>赞 ").append(p.zans.size()).append(" · 评论 ").append(p.evas.size()).append(" · 礼物 ").append(p.gifts)
                .append(" · 转发 ").append(p.zhuanfa).append("</p>");
        if (r.me != null && !r.me.id.equals(p.author))
            b.append(a(app("give_gift", "giveid", p.id, "kind", p.isVideo ? "2" : "1"), "打赏"));
        for (String[] e : p.evas) {
            Member m = members.get(e[0]);
            b.append("<p>").append(h(m == null ? "" : m.info.get("nickname"))).append("：").append(h(e[1])).append("</p>");
        }
        return html(summary(p), b.toString());
    }

    private String myPage(Req r, String name) {
        Member me = r.me;
        StringBuilder b = new StringBuilder();
        switch (name) {
            case "my_tiezi":
            case "my_media":
            case "my_favs":
                for (Post p : posts.values()) {
                    boolean mine = name.equals("my_favs") ? p.favs.contains(me.id) : p.author.equals(me.id) && p.isVideo == name.equals("my_media");
                    if (mine) b.append(a(link(r, "h5/" + (p.isVideo ? "media/" : "tiezi/") + p.id), summary(p)));
                }
                if (b.length() == 0) b.append("<p>暂无内容</p>");
                return html(name.equals("my_tiezi") ? "我的动态" : name.equals("my_media") ? "我的视频" : "我的收藏", b.toString());
            case "my_wallet":
                b.append("<p>金币：").append(me.coins).append("</p><p>红包：").append(me.redPackets).append("（").append(TIXIAN_RATIO).append("个红包=1元）</p>");
                for (String[] g : GOODS) if (g[0].startsWith("coin")) b.append(a(link(r, "h5/do/pay?item=" + g[0] + "&type=alipay"), "充值" + g[1] + "（" + g[2] + "元）"));
                String tixian = app("tixian", "hongbao", "" + me.redPackets, "tixian_radio", "" + TIXIAN_RATIO, "cardno", me.info.get("alipay"),
                        "paytype", "alipay", "topupid", "1", "paypassword", ""); // the page asks for the pay password once one is set
                b.append(me.payPassword.isEmpty() ? a(tixian, "红包提现")
                        : "<p><a href=\"" + h(tixian) + "\" onclick=\"this.href+=encodeURIComponent(prompt('支付密码'))\">红包提现</a></p>");
                for (Map<String, String> w : withdrawals)
                    if (w.get("member").equals(me.id)) b.append("<p>").append(h(w.get("time"))).append(" 提现 ").append(w.get("cash")).append("元 处理中</p>");
                return html("我的钱包", b.toString());
            case "vip_service":
                b.append("<p>当前：未开通VIP</p>");
                for (String[] g : GOODS) if (g[0].startsWith("vip")) {
                    b.append(a(link(r, "h5/do/pay?item=" + g[0] + "&type=alipay"), g[1] + " " + g[2] + "元（支付宝）"));
                    b.append(a(link(r, "h5/do/pay?item=" + g[0] + "&type=weixin"), g[1] + " " + g[2] + "元（微信）"));
                }
                return html("VIP服务", b.toString());
            case "my_account":
                b.append("<p>手机号：").append(h(me.phone)).append("</p><p>网聊号：").append(100000 + Integer.parseInt(me.id)).append("</p>");
                b.append(form(r, "提现账号（支付宝）", "alipay", me.info.get("alipay")));
                b.append(form(r, me.payPassword.isEmpty() ? "设置支付密码" : "修改支付密码", "paypwd", ""));
                b.append(a(app("logout", "callbackTag", "logout"), "退出登录"));
                return html("我的账户", b.toString());
            case "setmemberinfo":
                b.append("<script>var c3_navtive_user={callback:function(t,v){if(t=='avatar'&&v)location.href='")
                        .append(link(r, "h5/do/profile?x=1")).append("&avatar='+encodeURIComponent(v);}};</script>");
                b.append("<img src=\"").append(h(me.info.get("avatar"))).append("\" width=\"80\">");
                b.append(a(app("open_gallery", "uptype", "1", "callbackTag", "avatar"), "更换头像"));
                for (String[] k : new String[][]{{"nickname", "昵称"}, {"motto", "签名"}, {"declaration", "爱情宣言"}, {"work", "职业"},
                        {"city", "城市"}, {"hometown", "家乡"}, {"label", "标签"}})
                    b.append(form(r, k[1], k[0], me.info.get(k[0])));
                return html("个人资料", b.toString());
            case "share":
                String invite = url + "h5/invite/" + me.id;
                b.append("<p>邀请好友：").append(h(invite)).append("</p>");
                b.append(a(app("share", "title", me.info.get("nickname") + "邀请你来聊天交友", "url", invite, "thumb", me.info.get("avatar"),
                        "content", "网聊号" + (100000 + Integer.parseInt(me.id)), "callbackTag", "share"), "分享给好友"));
                return html("分享", b.toString());
            case "setting":
                for (String[] k : new String[][]{{"notice", "消息提醒"}, {"stranger_notice", "陌生人消息提醒"}}) {
                    boolean on = !"0".equals(me.info.get(k[0]));
                    b.append(a(link(r, "h5/do/setting?key=" + k[0] + "&value=" + (on ? "0" : "1")), k[1] + "：" + (on ? "开（点击关闭）" : "关（点击开启）")));
                }
                b.append(a(app("change_language", "language", "zh", "callbackTag", "language"), "中文"));
                b.append(a(app("change_language", "language", "en", "callbackTag", "language"), "English"));
                b.append(a(app("logout", "callbackTag", "logout"), "退出登录"));
                return html("设置", b.toString());
            default:
                return null;
        }
    }

    private String form(Req r, String label, String key, String value) {
        return "<form method=\"get\" action=\"" + url + "h5/do/profile\"><input type=\"hidden\" name=\"token\" value=\"" + h(r.token)
                + "\">" + h(label) + "：<input name=\"" + key + "\" value=\"" + h(value) + "\"><input type=\"submit\" value=\"保存\"></form>";
    }

    /** Page actions: change something, then send the web view on (to a page or to an app bridge link). */
    private String action(Req r, String what) {
        Member me = r.me;
        switch (what) {
            case "unlock":
                Post p = posts.get(r.p("id"));
                if (p == null) throw new Refusal(404, "内容不存在");
                unlock(r, p);
                return link(r, "h5/" + (p.isVideo ? "media/" : "tiezi/") + p.id);
            case "attention":
                Member m = member(r.p("id"));
                if (!me.attention.remove(m.id)) me.attention.add(m.id);
                return link(r, "h5/member/" + m.id);
            case "profile":
                if (r.p.containsKey("nickname")) r.need("nickname", "昵称不能为空");
                setInfo(me, r.p, "avatar", "nickname", "motto", "declaration", "work", "city", "hometown", "label", "alipay");
                if (!r.p("paypwd").isEmpty()) me.payPassword = r.p("paypwd");
                return link(r, r.p.containsKey("alipay") || r.p.containsKey("paypwd") ? "h5/my_account" : "h5/setmemberinfo");
            case "setting":
                String key = r.p("key"), value = "0".equals(r.p("value")) ? "0" : "1";
                if (!key.equals("notice") && !key.equals("stranger_notice")) throw new Refusal(400, "设置项不存在");
                me.info.put(key, value);
                return app("setting", "key", key, "value", value);
            case "pay":
                String[] g = null;
                for (String[] x : GOODS) if (x[0].equals(r.p("item"))) g = x;
                if (g == null) throw new Refusal(404, "商品不存在");
                String type = "weixin".equals(r.p("type")) ? "weixin" : "alipay";
                String orderid = "WL" + System.currentTimeMillis() + (++seq);
                orders.put(orderid, map("orderid", orderid, "member", me.id, "item", g[0], "price", g[2], "type", type, "status", "unpaid"));
                return app("payonline", "type", type, "orderid", orderid, "goodsname", g[1], "goodsdetail", g[1], "price", g[2], "givenums", g[3]);
            default:
                throw new Refusal(404, "页面不存在");
        }
    }

    // ------------------------------------------------------------------ small helpers

    @SuppressWarnings("unchecked")
    private static <V> Map<String, V> map(Object... kv) {
        Map<String, V> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], (V) kv[i + 1]);
        return m;
    }

    private static int toInt(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return dflt;
        }
    }

    private static double toDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static String time(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(t));
    }

    private static String h(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
