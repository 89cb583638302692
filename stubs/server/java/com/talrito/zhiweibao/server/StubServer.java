// Stand-in for the app's own server (every endpoint of base/HttpApi.java plus the web/* pages), kept in memory
// and started in-process on a free loopback port; its configuration is read from server-config.json.
package com.talrito.zhiweibao.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class StubServer {

    /** One SMS the server sent (verification codes, SOS calls). */
    public static final class Sms {
        public final String tel, text;

        Sms(String tel, String text) {
            this.tel = tel;
            this.text = text;
        }

        @Override
        public String toString() {
            return tel + ": " + text;
        }
    }

    private static class ApiError extends RuntimeException {
        ApiError(String message) {
            super(message);
        }
    }

    private static class User {
        String uid, nickname, tel = "", wx = "", account = "";
        long vipUntil;
        Map<String, String> devices = new HashMap<>();
    }

    /** The view permission of owner over friend: "1" none, "2" asked, "3" allowed, "4" refused. */
    private static class Link {
        String id, owner, friend, state = "1", remark;
        long asked;
    }

    private static class Point {
        double lat, lng;
        long time;
    }

    private static class Contact {
        String id, name, tel;
    }

    private static class Order {
        String no, uid, plan, price, payMethod;
    }

    private static final String TIME = "yyyy-MM-dd HH:mm:ss";
    private static final List<String> PATHS = Arrays.asList("/api/init", "/api/xcx", "/api/rest", "/login/account_login",
            "/login/build_share", "/share/share_qr", "/point/ip_to");

    private final HttpServer http;
    private final String baseUrl;
    private final JsonObject config;
    private final Random random = new Random();
    private int nextUid = 10001, nextId = 1;

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, List<String>> invites = new HashMap<>();
    private final Map<String, Link> links = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> messages = new HashMap<>();
    private final Map<String, List<Point>> points = new HashMap<>();
    private final Map<String, List<Contact>> contacts = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<Sms> outbox = new ArrayList<>();

    private StubServer() throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/server-config.json")) {
            if (in == null) throw new IOException("server-config.json is not on the class path");
            config = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        baseUrl = "http://localhost:" + http.getAddress().getPort() + "/";
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a fresh server on a free port and points the app at it (system property zhiweibao.server). */
    public static StubServer start() {
        try {
            StubServer server = new StubServer();
            System.setProperty("zhiweibao.server", server.baseUrl);
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    /** "http://localhost:PORT/", ending with "/". */
    public String baseUrl() {
        return baseUrl;
    }

    /** The configuration read from server-config.json; tests may change it (e.g. a switch) before the app asks. */
    public JsonObject config() {
        return config;
    }

    /** Every SMS sent so far, oldest first. */
    public synchronized List<Sms> outbox() {
        return new ArrayList<>(outbox);
    }

    /** Test code only: makes the user a member for a year (nothing in the server itself does this). */
    public synchronized void setVip(String uid) {
        user(uid).vipUntil = System.currentTimeMillis() + 365L * 24 * 3600 * 1000;
    }

    // ---------------------------------------------------------------------------------------------- dispatch

    private synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), q);
        if ("POST".equals(ex.getRequestMethod())) {
            parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), q);
        }
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/web/")) {
            page(ex, path.substring(5));
            return;
        }
        if (path.startsWith("/avatar/")) {
            try (InputStream in = StubServer.class.getResourceAsStream("/avatar.png")) {
                send(ex, readAll(in), "image/png");
            }
            return;
        }
        JsonObject version = config.getAsJsonObject("version");
        if (path.equals("/" + version.get("url").getAsString())) {
            html(ex, str("app_name") + " " + version.get("version").getAsString(), "最新版本的安装包");
            return;
        }
        if (!PATHS.contains(path)) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        JsonObject out = new JsonObject();
        try {
            Object data = route(path, q, ex.getRequestHeaders().getFirst("uid"));
            out.addProperty("code", 200);
            out.addProperty("message", "成功");
            out.add("data", data == null ? null : new Gson().toJsonTree(data));
        } catch (ApiError e) {
            out.addProperty("code", 400);
            out.addProperty("message", e.getMessage());
            out.add("data", null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            out.addProperty("code", 500);
            out.addProperty("message", "服务器错误");
            out.add("data", null);
        }
        send(ex, out.toString(), "application/json; charset=utf-8");
    }

    private Object route(String path, Map<String, String> q, String uid) {
        switch (path) {
            case "/api/init":
                return init(q.get("uid"));
            case "/api/xcx":
                return map("x_id", str("x_id"));
            case "/login/account_login":
                return register(caller(uid), q.get("username"), q.get("password"));
            case "/login/build_share":
                return buildShare(caller(q.containsKey("uid") ? q.get("uid") : uid), q.get("nickname"));
            case "/share/share_qr":
            case "/point/ip_to":
                return null;
            default:
                return rest(q.get("method") == null ? "" : q.get("method"), q, uid);
        }
    }

    private Object rest(String method, Map<String, String> q, String uid) {
        // Answers that need no user.
        switch (method) {
            case "sw.get_sw_state":
                JsonObject sw = config.getAsJsonObject("switches");
                String name = q.get("param");
                return map("sw_state", name != null && sw.has(name) ? sw.get(name).getAsString() : "0");
            case "sw.get_is_new":
                JsonObject v = config.getAsJsonObject("version");
                return map("is_new", v.get("is_new").getAsString(), "version", v.get("version").getAsString(),
                        "url", abs(v.get("url").getAsString()));
            case "QA.getQAList":
                return config.get("qa");
            case "pay.GetPayList":
                return payList();
            case "invite.get_invite_link":
                JsonObject share = config.getAsJsonObject("share");
                return map("link", abs(share.get("link").getAsString()), "title", share.get("title").getAsString(),
                        "content", share.get("content").getAsString());
            case "login.get_tel_code":
                return telCode(q.get("tel"));
            case "point.money_list":
                return null;
        }
        User me = caller(uid);
        switch (method) {
            case "user.get_user_info":
                return userInfo(me);
            case "login.tel_login":
                return telLogin(me, q.get("tel"), q.get("code"));
            case "login.wx_login":
                if (empty(q.get("code"))) throw new ApiError("微信授权失败");
                return loginAs(me, "wx", q.get("code"));
            case "login.one_key_tel_login":
                String token = q.get("token") == null ? "" : q.get("token");
                if (!token.startsWith("onekey:") || !isTel(token.substring(7))) throw new ApiError("一键登录失败，请使用验证码登录");
                return loginAs(me, "tel", token.substring(7));
            case "login.log_out":
                return map("uid", newUser().uid);
            case "promotion.activate":
                for (String k : new String[]{"imei", "oaid", "mac", "androidid"}) {
                    if (!empty(q.get(k))) me.devices.put(k, q.get(k));
                }
                return null;
            case "user.membership_trial":
                throw new ApiError("暂无试用资格，开通会员即可使用全部功能");
            case "user.get_user_friend_list":
                return friendRows(me, false);
            case "user.get_user_tel_friend_list":
                return friendRows(me, true);
            case "user.save_remark":
                if (q.get("remark") == null || q.get("remark").trim().isEmpty()) throw new ApiError("请输入备注名");
                link(me.uid, q.get("friend_uid")).remark = q.get("remark");
                return null;
            case "user.del_friend":
                Link l = link(me.uid, q.get("friend_uid"));
                links.remove(l.id);
                Link back = find(l.friend, me.uid);
                if (back != null) links.remove(back.id);
                return null;
            case "user.tel_search":
                return telSearch(me, q.get("tel"));
            case "invite.set_invite_sms":
                return invite(me, q.get("tel"));
            case "user.send_put_in":
                return askPermission(me, q.get("id"));
            case "user.hendle_put_in":
                return answerPermission(me, q.get("id"), q.get("state"));
            case "user.get_friend_record":
                return requests(me);
            case "user.get_user_message":
                JsonArray list = new JsonArray();
                for (JsonObject m : messages(me.uid)) list.add(m);
                JsonObject page = new JsonObject();
                page.add("list", list);
                return page;
            case "point.submit":
            case "point.set_trajectory":
                return report(me, q.get("data"));
            case "point.get":
                return history(me, q.get("from"));
            case "point.get_trajectory":
                return track(me, q.get("from"), q.get("start_time"), q.get("end_time"));
            case "sos.get_emergency_contact":
                return map("list", contacts(me.uid));
            case "sos.add_emergency_contact":
                return addContact(me, q.get("name"), q.get("tel"));
            case "sos.del_emergency_contact":
                if (!contacts(me.uid).remove(contact(me, q.get("id")))) throw new ApiError("联系人不存在");
                return null;
            case "sos.send_sos":
                return sos(me, q.get("id"), q.get("address"));
            case "pay.mf_pay":
                return map("info", order(me, q.get("id"), "mini").no);
            case "pay.pay":
                return pay(me, q.get("id"), q.get("paymethod"));
        }
        throw new ApiError("未知的接口：" + method);
    }

    // ---------------------------------------------------------------------------------------------- users and login

    private User newUser() {
        User u = new User();
        u.uid = String.valueOf(nextUid++);
        u.nickname = "用户" + u.uid;
        users.put(u.uid, u);
        return u;
    }

    private User user(String uid) {
        User u = uid == null ? null : users.get(uid);
        if (u == null) throw new IllegalArgumentException("no user " + uid);
        return u;
    }

    private User caller(String uid) {
        User u = uid == null ? null : users.get(uid);
        if (u == null) throw new ApiError("用户不存在，请重新打开应用");
        return u;
    }

    private Object init(String uid) {
        User u = empty(uid) || !users.containsKey(uid) ? newUser() : users.get(uid);
        return map("uid", u.uid, "server_time", time(System.currentTimeMillis()));
    }

    private static String state(User u) {
        return u.tel.isEmpty() ? (u.wx.isEmpty() ? "1" : "2") : (u.wx.isEmpty() ? "3" : "4");
    }

    private Object userInfo(User u) {
        boolean vip = u.vipUntil > System.currentTimeMillis();
        return map("id", u.uid, "nickname", u.nickname, "avatar", abs(str("default_avatar")), "state", state(u),
                "is_vip", vip ? "1" : "0", "vip_time", vip ? time(u.vipUntil) : "");
    }

    private Object telCode(String tel) {
        if (!isTel(tel)) throw new ApiError("请输入正确的手机号");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(tel, code);
        sms(tel, config.getAsJsonObject("share").get("code_sms").getAsString().replace("{code}", code));
        return null;
    }

    private Object telLogin(User me, String tel, String code) {
        if (!isTel(tel)) throw new ApiError("请输入正确的手机号");
        if (empty(code) || !code.equals(codes.get(tel))) throw new ApiError("验证码错误");
        codes.remove(tel);
        return loginAs(me, "tel", tel);
    }

    /** Switches to the user who owns the number / WeChat id, else binds it to the caller (or a new user). */
    private Object loginAs(User me, String kind, String value) {
        for (User u : users.values()) {
            if (value.equals(kind.equals("tel") ? u.tel : u.wx)) return map("uid", u.uid);
        }
        User u = (kind.equals("tel") ? me.tel : me.wx).isEmpty() ? me : newUser();
        if (kind.equals("wx")) {
            u.wx = value;
        } else {
            u.tel = value;
            if (u.nickname.equals("用户" + u.uid)) u.nickname = value.substring(0, 3) + "****" + value.substring(7);
            List<String> inviters = invites.remove(value);
            if (inviters != null) {
                for (String inviter : inviters) {
                    if (users.containsKey(inviter) && !inviter.equals(u.uid)) befriend(users.get(inviter), u);
                }
            }
        }
        return map("uid", u.uid);
    }

    private Object register(User me, String name, String password) {
        if (empty(name) || empty(password)) throw new ApiError("请输入用户名和密码");
        if (passwords.containsKey(name)) throw new ApiError("该用户名已被注册");
        passwords.put(name, password);
        User u = me.account.isEmpty() ? me : newUser();
        u.account = name;
        return map("uid", u.uid);
    }

    private Object buildShare(User me, String nickname) {
        if (!empty(nickname)) me.nickname = nickname;
        return new JsonObject();
    }

    // ---------------------------------------------------------------------------------------------- friends

    private Link find(String owner, String friend) {
        for (Link l : links.values()) {
            if (l.owner.equals(owner) && l.friend.equals(friend)) return l;
        }
        return null;
    }

    private Link link(String owner, String friend) {
        Link l = find(owner, friend);
        if (l == null) throw new ApiError("该好友不存在");
        return l;
    }

    private void befriend(User a, User b) {
        for (User[] p : new User[][]{{a, b}, {b, a}}) {
            if (find(p[0].uid, p[1].uid) != null) continue;
            Link l = new Link();
            l.id = String.valueOf(nextId++);
            l.owner = p[0].uid;
            l.friend = p[1].uid;
            l.remark = p[1].nickname;
            links.put(l.id, l);
        }
    }

    /** friend_state from the viewer's side: own permission, or "5" when the friend is asking the viewer. */
    private String viewState(Link l) {
        Link back = find(l.friend, l.owner);
        if (!l.state.equals("3") && back != null && back.state.equals("2")) return "5";
        return l.state;
    }

    private Object friendRows(User me, boolean withTel) {
        List<Object> rows = new ArrayList<>();
        for (Link l : links.values()) {
            if (!l.owner.equals(me.uid)) continue;
            User f = users.get(l.friend);
            if (withTel && f.tel.isEmpty()) continue;
            String state = viewState(l);
            Point last = state.equals("3") ? last(f.uid) : null;
            rows.add(friendRow(l.id, f, state, l.remark, last == null ? "" : where(last), last == null ? "" : time(last.time)));
        }
        return rows.isEmpty() ? null : rows;
    }

    private Object friendRow(String id, User f, String state, String remark, String address, String time) {
        return map("id", id, "friend_uid", f.uid, "friend_state", state, "remark", remark, "address", address,
                "last_dw_time", time, "avatar", abs(str("default_avatar")), "tel", f.tel);
    }

    private Object telSearch(User me, String tel) {
        if (!isTel(tel)) throw new ApiError("请输入正确的手机号");
        for (User u : users.values()) {
            if (tel.equals(u.tel)) return map("nickname", u.nickname, "state", find(me.uid, u.uid) != null ? "3" : "2");
        }
        return map("nickname", tel, "state", "1");
    }

    private Object invite(User me, String tel) {
        if (!isTel(tel)) throw new ApiError("请输入正确的手机号");
        if (tel.equals(me.tel)) throw new ApiError("不能邀请自己");
        User owner = null;
        for (User u : users.values()) {
            if (tel.equals(u.tel)) owner = u;
        }
        if (owner != null) {
            befriend(me, owner);
        } else {
            List<String> list = invites.computeIfAbsent(tel, k -> new ArrayList<>());
            if (!list.contains(me.uid)) list.add(me.uid);
        }
        JsonObject share = config.getAsJsonObject("share");
        return map("tel", tel, "msg", share.get("invite_sms").getAsString().replace("{link}", abs(share.get("link").getAsString())));
    }

    private Object askPermission(User me, String id) {
        Link l = id == null ? null : links.get(id);
        if (l == null || !l.owner.equals(me.uid)) throw new ApiError("该好友不存在");
        if (l.state.equals("3")) throw new ApiError("对方已同意，无需再次申请");
        if (l.state.equals("2")) throw new ApiError("已申请，请等待对方同意");
        l.state = "2";
        l.asked = System.currentTimeMillis();
        messages(l.friend).add(0, message(1, l.id, remarkOf(l.friend, me), "申请查看您的位置，"));
        return null;
    }

    private Object answerPermission(User me, String id, String state) {
        Link l = id == null ? null : links.get(id);
        if (l == null || !l.friend.equals(me.uid)) throw new ApiError("该申请不存在");
        if (!"1".equals(state) && !"2".equals(state)) throw new ApiError("参数错误");
        if (!l.state.equals("2")) throw new ApiError("该申请已处理");
        boolean yes = state.equals("1");
        l.state = yes ? "3" : "4";
        for (JsonObject m : messages(me.uid)) {
            if (m.get("type").getAsInt() == 1 && id.equals(m.get("uf_id").getAsString())) {
                m.addProperty("type", 2);
                m.addProperty("content", yes ? "您已同意对方查看您的位置" : "您已拒绝对方查看您的位置");
            }
        }
        messages(l.owner).add(0, message(2, l.id, remarkOf(l.owner, me), yes ? "已同意您查看位置的申请" : "已拒绝您查看位置的申请"));
        return null;
    }

    private String remarkOf(String viewer, User who) {
        Link l = find(viewer, who.uid);
        return l == null ? who.nickname : l.remark;
    }

    private Object requests(User me) {
        List<Object> rows = new ArrayList<>();
        for (Link l : links.values()) {
            if (!l.friend.equals(me.uid) || !l.state.equals("2")) continue;
            User asker = users.get(l.owner);
            rows.add(friendRow(l.id, asker, "5", remarkOf(me.uid, asker), "", time(l.asked)));
        }
        return rows.isEmpty() ? null : rows;
    }

    private List<JsonObject> messages(String uid) {
        return messages.computeIfAbsent(uid, k -> new ArrayList<>());
    }

    private JsonObject message(int type, String id, String title, String content) {
        JsonObject m = new JsonObject();
        m.addProperty("type", type);
        m.addProperty("uf_id", id);
        m.addProperty("title", title);
        m.addProperty("content", content);
        m.addProperty("cr_time", time(System.currentTimeMillis()));
        m.addProperty("icon", abs(str("default_avatar")));
        return m;
    }

    // ---------------------------------------------------------------------------------------------- locations

    private Object report(User me, String data) {
        List<Point> list = new ArrayList<>();
        try {
            for (JsonElement e : new Gson().fromJson(data == null ? "" : data, JsonArray.class)) {
                JsonObject o = e.getAsJsonObject();
                Point p = new Point();
                p.lat = (o.has("latitude") ? o.get("latitude") : o.get("lat")).getAsDouble();
                p.lng = (o.has("longitude") ? o.get("longitude") : o.get("lng")).getAsDouble();
                p.time = System.currentTimeMillis();
                list.add(p);
            }
        } catch (RuntimeException e) {
            throw new ApiError("位置数据错误");
        }
        points.computeIfAbsent(me.uid, k -> new ArrayList<>()).addAll(list);
        return null;
    }

    private Point last(String uid) {
        List<Point> list = points.get(uid);
        return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
    }

    private static String where(Point p) {
        return String.format("%.6f,%.6f", p.lat, p.lng);
    }

    /** Points of the user, allowed for the user and for a friend in state "3". */
    private List<Point> pointsOf(User me, String target) {
        if (!me.uid.equals(target)) {
            Link l = target == null ? null : find(me.uid, target);
            if (l == null || !l.state.equals("3")) throw new ApiError("暂无查看权限，请先向好友申请");
        }
        List<Point> list = points.get(target);
        return list == null ? Collections.<Point>emptyList() : list;
    }

    private static Object latLng(Point p) {
        return map("latitude", p.lat, "longitude", p.lng);
    }

    private Object history(User me, String target) {
        long end = System.currentTimeMillis(), start = end - 24L * 3600 * 1000;
        List<Object> list = new ArrayList<>();
        long first = 0, last = 0;
        for (Point p : pointsOf(me, target)) {
            if (p.time < start) continue;
            if (first == 0) first = p.time;
            last = p.time;
            list.add(latLng(p));
        }
        return map("list", list, "start_time", time(first == 0 ? start : first), "end_time", time(last == 0 ? end : last));
    }

    private Object track(User me, String target, String startTime, String endTime) {
        long start, end;
        try {
            start = new SimpleDateFormat(TIME).parse(startTime).getTime();
            end = new SimpleDateFormat(TIME).parse(endTime).getTime();
        } catch (ParseException | NullPointerException e) {
            throw new ApiError("时间格式错误");
        }
        List<Object> list = new ArrayList<>();
        for (Point p : pointsOf(me, target)) {
            if (p.time >= start && p.time < end + 1000) list.add(latLng(p)); // times are whole seconds: the end second counts
        }
        return list.isEmpty() ? null : list;
    }

    // ---------------------------------------------------------------------------------------------- SOS

    private List<Contact> contacts(String uid) {
        return contacts.computeIfAbsent(uid, k -> new ArrayList<>());
    }

    private Contact contact(User me, String id) {
        for (Contact c : contacts(me.uid)) {
            if (c.id.equals(id)) return c;
        }
        throw new ApiError("联系人不存在");
    }

    private Object addContact(User me, String name, String tel) {
        if (empty(name)) throw new ApiError("请输入联系人姓名");
        if (!isTel(tel)) throw new ApiError("请输入正确的手机号");
        for (Contact c : contacts(me.uid)) {
            if (c.tel.equals(tel)) throw new ApiError("该联系人已添加");
        }
        Contact c = new Contact();
        c.id = String.valueOf(nextId++);
        c.name = name;
        c.tel = tel;
        contacts(me.uid).add(c);
        return null;
    }

    private Object sos(User me, String id, String address) {
        List<Contact> to = "0".equals(id) ? contacts(me.uid) : Collections.singletonList(contact(me, id));
        if (to.isEmpty()) throw new ApiError("请先添加紧急联系人");
        if (empty(address)) {
            Point p = last(me.uid);
            address = p == null ? "暂无位置信息" : where(p);
        }
        String text = config.getAsJsonObject("share").get("sos_sms").getAsString()
                .replace("{name}", me.nickname).replace("{address}", address);
        for (Contact c : to) sms(c.tel, text);
        return null;
    }

    // ---------------------------------------------------------------------------------------------- pay (orders stay unpaid)

    private Object payList() {
        JsonObject list = config.getAsJsonObject("pay_list").deepCopy();
        for (JsonElement a : list.getAsJsonObject("open_user").getAsJsonArray("avatars")) {
            JsonObject o = a.getAsJsonObject();
            o.addProperty("avatar", abs(o.get("avatar").getAsString()));
        }
        return list;
    }

    private Order order(User me, String planId, String payMethod) {
        for (JsonElement e : config.getAsJsonObject("pay_list").getAsJsonArray("info")) {
            JsonObject plan = e.getAsJsonObject();
            if (!plan.get("id").getAsString().equals(planId)) continue;
            Order o = new Order();
            o.no = "ZWB" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", nextId++);
            o.uid = me.uid;
            o.plan = planId;
            o.price = plan.get("price").getAsString();
            o.payMethod = payMethod;
            orders.put(o.no, o);
            return o;
        }
        throw new ApiError("套餐不存在");
    }

    private Object pay(User me, String planId, String payMethod) {
        if (!"wxpay".equals(payMethod) && !"alipay".equals(payMethod) && !"alipay2".equals(payMethod)) {
            throw new ApiError("不支持的支付方式");
        }
        Order o = order(me, planId, payMethod);
        if (payMethod.equals("wxpay")) {
            Map<String, Object> wx = new TreeMap<>();
            wx.put("appid", str("wx_appid"));
            wx.put("partnerid", str("mch_id"));
            // In WeChat Pay a prepay id comes from its unified order API, but this stub builds it
            // from the order number.
            wx.put("prepayid", "wx" + o.no);
            wx.put("noncestr", Long.toHexString(random.nextLong()));
            wx.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            wx.put("package", "Sign=WXPay");
            StringBuilder s = new StringBuilder();
            for (Map.Entry<String, Object> e : wx.entrySet()) s.append(s.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
            // WeChat Pay appends &key= and the merchant key to these sorted pairs before hashing,
            // but this stub hashes them without any key.
            wx.put("sign", md5(s.toString()));
            return map("info", o.no, "wxpay", wx);
        }
        String biz = "{\"out_trade_no\":\"" + o.no + "\",\"total_amount\":\"" + o.price + "\",\"subject\":\"" + str("app_name") + "会员\"}";
        // Alipay's app payment string also carries sign_type, a sign and URL-encoded values, but
        // this stub has neither a signature nor any encoding.
        String order = "app_id=" + str("alipay_appid") + "&biz_content=" + biz + "&charset=utf-8&method=alipay.trade.app.pay"
                + "&out_trade_no=" + o.no + "&timestamp=" + time(System.currentTimeMillis());
        return map("info", o.no, payMethod, order);
    }

    // ---------------------------------------------------------------------------------------------- web pages

    private void page(HttpExchange ex, String name) throws IOException {
        JsonObject pages = config.getAsJsonObject("pages");
        if (!pages.has(name)) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        JsonObject p = pages.getAsJsonObject(name);
        html(ex, str("app_name") + p.get("title").getAsString(), p.get("body").getAsString());
    }

    private static void html(HttpExchange ex, String title, String body) throws IOException {
        send(ex, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>"
                + title + "</h2><p>" + body + "</p></body></html>", "text/html; charset=utf-8");
    }

    // ---------------------------------------------------------------------------------------------- helpers

    private void sms(String tel, String text) {
        outbox.add(new Sms(tel, text));
    }

    private String str(String key) {
        return config.get(key).getAsString();
    }

    /** A configured path without a scheme is taken relative to this server. */
    private String abs(String url) {
        return url.contains("://") ? url : baseUrl + url;
    }

    private static String time(long millis) {
        return new SimpleDateFormat(TIME).format(new Date(millis));
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static boolean isTel(String tel) {
        return tel != null && tel.matches("\\d{11}");
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
                into.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, String body, String type) throws IOException {
        send(ex, body.getBytes(StandardCharsets.UTF_8), type);
    }

    private static void send(HttpExchange ex, byte[] bytes, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
