package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Stands in for the app's backend, which can't be had: the /api/*.aspx services (accounts, cards, points,
 * catalogue), the SMS gateway behind SendCode (codes are printed to stdout) and the third-party lead page
 * /pingansx/m/Ajax.aspx. Everything is kept in memory; the catalogue comes from stubserver/catalogue.json.
 */
public class StubServer {
    private static final Map<String, Integer> POINTS = new HashMap<>();
    static { // integralType -> points: 1 完善资料, 2 上传头像, 3 打开APP, 4 签到, 6 极速办卡, 7 额度测试
        POINTS.put("1", 5); POINTS.put("2", 5); POINTS.put("3", 1); POINTS.put("4", 2); POINTS.put("6", 10); POINTS.put("7", 5);
    }
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer http;
    private final JsonObject cat;
    private final List<JsonObject> users = new ArrayList<>(), cards = new ArrayList<>(), regs = new ArrayList<>(),
            records = new ArrayList<>(), feedbacks = new ArrayList<>(), leads = new ArrayList<>();
    private final Map<String, String[]> codes = new HashMap<>(); // mobile -> {code, time}
    private final Map<String, byte[]> images = new HashMap<>();
    private final Random random = new Random();
    private int seq = 1000;

    private StubServer(int port) throws IOException {
        try (Reader r = new InputStreamReader(StubServer.class.getResourceAsStream("catalogue.json"), StandardCharsets.UTF_8)) {
            cat = JsonParser.parseReader(r).getAsJsonObject();
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String base() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized String lastCode(String mobile) {
        String[] c = codes.get(mobile);
        return c == null ? null : c[0];
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("StubServer running at " + s.base());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private synchronized void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = form(ex.getRequestURI().getRawQuery());
            try (InputStream in = ex.getRequestBody()) {
                p.putAll(form(new String(readAll(in), StandardCharsets.UTF_8)));
            }
            if (path.startsWith("/api/") && path.endsWith(".aspx")) {
                JsonObject r = api(path.substring(5, path.length() - 5), p);
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(abs(r)).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/pingansx/m/Ajax.aspx")) {
                leads.add(gson.toJsonTree(p).getAsJsonObject());
                send(ex, 200, "text/plain; charset=utf-8", "ok".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/img/upload/")) {
                byte[] b = images.get(path.substring(5));
                if (b == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, b[0] == (byte) 0x89 ? "image/png" : "image/jpeg", b);
            } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", png(path.substring(5, path.length() - 4)));
            } else if (path.equals("/files/app.apk")) {
                send(ex, 200, "application/vnd.android.package-archive", "stand-in update package".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "text/html; charset=utf-8", html(path, p).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) o.write(b, 0, n);
        return o.toByteArray();
    }

    private static Map<String, String> form(String s) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i < 0) m.put(URLDecoder.decode(kv, "UTF-8"), "");
            else m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    /** Catalogue and stored URLs are written relative (/img/.., /files/.., /page/..); answers carry them on this server. */
    private JsonElement abs(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) o.add(x.getKey(), abs(x.getValue()));
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(abs(x));
            return a;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().matches("/(img|files|page)/.*"))
            return new JsonPrimitive(base() + e.getAsString());
        return e;
    }

    private byte[] png(String name) throws IOException {
        byte[] b = images.get(name);
        if (b == null) {
            int w = 160, h = 120;
            int[] px = new int[w * h];
            Arrays.fill(px, Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f));
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            img.setRGB(0, 0, w, h, px, 0, w);
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            ImageIO.write(img, "png", o);
            images.put(name, b = o.toByteArray());
        }
        return b;
    }

    private String html(String path, Map<String, String> p) {
        String title = "页面", body = "此页面由本地服务器代替：" + path;
        JsonObject n = path.equals("/m/NewsInfo.aspx") ? find(arr("news"), p.get("id")) : null;
        if (n != null) {
            title = s(n, "title");
            body = s(n, "nContent");
        }
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3><p>" + body + "</p></body></html>";
    }

    // ---------------------------------------------------------------- API

    private JsonObject api(String ep, Map<String, String> p) throws Exception {
        String a = p.containsKey("action") ? p.get("action") : "";
        switch (ep + "/" + a) {
            case "GetMainPageInfo/GetBannerList": return page("bannerInfoList", arr("banners"), p);
            case "GetMainPageInfo/GetWordsList": return page("wordsInfoList", arr("words"), p);
            case "GetCard/GetBankListNew": return page("bankInfoList", filter(arr("banks"), "isRecom", "1"), p);
            case "GetCard/GetBankListPro":
            case "GetCard/GetBankList": return page("bankInfoList", arr("banks"), p);
            case "GetCard/GetBankInfo": {
                JsonObject b = find(arr("banks"), p.get("id"));
                return b == null ? no("银行不存在") : put(ok("获取成功"), "bankInfo", b);
            }
            case "GetCard/CardList": return page("cardInfoList", cardList(p), p);
            case "GetCard/BindCardList": return bindCardList(p);
            case "GetCard/AddCard": return addCard(p);
            case "GetCard/CardModify":
            case "GetCard/CardRemind":
            case "GetCard/BindCardDelete": return changeCard(a, p);
            case "GetCard/CardReg": return cardReg(p);
            case "GetCard/MyCardRegList": {
                if (byId(p.get("id")) == null) return no("用户不存在");
                return page("cardRegInfoList", filter(regs, "uId", p.get("id")), p);
            }
            case "GetCard/MyCardRegDelete": {
                JsonObject r = find(regs, p.get("id"));
                if (r == null) return no("申请记录不存在");
                if (!s(r, "uId").equals(p.get("uId"))) return no("不能删除他人的申请记录");
                regs.remove(r);
                return ok("删除成功");
            }
            case "GetInfo/SendCode": return sendCode(p);
            case "GetInfo/RegUser": return regUser(p);
            case "GetInfo/Login": {
                JsonObject u = byMobile(p.get("mobile"));
                if (u == null) return no("用户不存在");
                if (!s(u, "password").equals(des(p.get("password"), "YOUR_DES_KEY"))) return no("密码错误");
                return put(ok("登录成功"), "userInfo", userInfo(u));
            }
            case "GetInfo/ModifyInfo": return modifyInfo(p);
            case "GetInfo/UserInfo": {
                JsonObject u = byMobile(p.get("mobile"));
                return u == null ? no("用户不存在") : put(ok("获取成功"), "userInfo", userInfo(u));
            }
            case "GetInfo/ChangePassword": return changePassword(p);
            case "GetIntegral/GetDayIntegral": {
                JsonObject u = byId(p.get("uId"));
                String t = p.get("type");
                if (u == null) return no("用户不存在");
                if (!"3".equals(t) && !"4".equals(t) && !"7".equals(t)) return no("未知的积分类型");
                return award(u, t) ? ok("获得" + POINTS.get(t) + "积分") : no("今天已经领取过该积分了");
            }
            case "GetIntegral/GetIntegralStatus": {
                JsonObject u = byId(p.get("uId"));
                if (u == null) return no("用户不存在");
                JsonObject st = new JsonObject();
                String[][] keys = {{"daySignIn", "4"}, {"uploadPic", "2"}, {"openApp", "3"}, {"uploadInfo", "1"}, {"flashReg", "6"}, {"creditTest", "7"}};
                for (String[] k : keys) st.addProperty(k[0], doneToday(u, k[1]) ? "1" : "0");
                return put(ok("获取成功"), "integralStatusInfo", st);
            }
            case "GetIntegral/MyIntegralRecord": {
                JsonObject u = byId(p.get("uId"));
                if (u == null) return no("用户不存在");
                List<JsonObject> l = filter(records, "uId", s(u, "id"));
                return page("integralInfoList", "1".equals(p.get("type")) ? filter(l, "integralType", "5") : l, p);
            }
            case "GetIntegral/GetShopList": return page("shopInfoList", arr("shop"), p);
            case "GetIntegral/ExchangeGoods": return exchange(p);
            case "GetNews/GetDiscover": return page("discoverInfoList", arr("discover"), p);
            case "GetNews/GetHelp": return page("helpInfoList", arr("help"), p);
            case "GetNews/GetNewsList": return page("newsInfoList", arr("news"), p);
            case "GetAct/GetBrandList": return page("brandInfoList", arr("brands"), p);
            case "GetAct/GetKindList": return page("kindInfoList", arr("kinds"), p);
            case "GetAct/GetActList": return page("actInfoList", arr("acts"), p);
            case "GetAct/GetBankActList": return page("actInfoList", filter(arr("acts"), "bankId", p.get("id")), p);
            case "GetAct/GetKindActList": return page("actInfoList", filter(arr("acts"), "kindId", p.get("id")), p);
            case "GetProduct/GetKindProductList": return page("productKindInfoList", arr("loans"), p);
            case "GetFeedback/GetFeedback": {
                if (p.get("fContent") == null || p.get("fContent").trim().isEmpty()) return no("请输入反馈内容");
                JsonObject f = gson.toJsonTree(p).getAsJsonObject();
                f.addProperty("stamp", now());
                feedbacks.add(f);
                return ok("感谢您的反馈");
            }
            case "GetVersion/GetVersionInfo": return put(ok("获取成功"), "versionInfo", cat.get("version"));
            case "GetRegInfo/PPDReg": {
                if (!mobileOk(p.get("mobile"))) return no("手机号格式不正确");
                leads.add(gson.toJsonTree(p).getAsJsonObject());
                return ok("提交成功");
            }
            default: return no("未知的接口或操作：" + ep + "/" + a);
        }
    }

    private List<JsonObject> cardList(Map<String, String> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : arr("cards")) {
            if (!any(p.get("bankId"), "0") && !s(c, "bankId").equals(p.get("bankId"))) continue;
            if (!any(p.get("kind"), "全部卡") && !Arrays.asList(s(c, "kind").split(",")).contains(p.get("kind"))) continue;
            if (!any(p.get("cType"), "全部组织") && !Arrays.asList(s(c, "cType").split(",")).contains(p.get("cType"))) continue;
            if (!any(p.get("cScore"), "0") && !s(c, "cScore").equals(p.get("cScore"))) continue;
            out.add(c);
        }
        return out;
    }

    private JsonObject bindCardList(Map<String, String> p) {
        if (byId(p.get("id")) == null) return no("用户不存在");
        List<JsonObject> mine = filter(cards, "uId", p.get("id"));
        double sum = 0;
        for (JsonObject c : mine) sum += Double.parseDouble(s(c, "credit"));
        JsonObject r = page("cardBindInfoList", mine, p);
        r.addProperty("total", String.valueOf(mine.size()));
        r.addProperty("tCredit", sum == Math.rint(sum) ? String.valueOf((long) sum) : String.valueOf(sum));
        return r;
    }

    private JsonObject addCard(Map<String, String> p) {
        JsonObject u = byId(p.get("uId")), b = find(arr("banks"), p.get("bankId"));
        String number = p.containsKey("card") ? p.get("card").replace(" ", "") : "";
        if (u == null) return no("用户不存在");
        if (b == null) return no("请选择所属银行");
        if (!number.matches("\\d{13,19}")) return no("请输入正确的信用卡号");
        for (JsonObject c : filter(cards, "uId", s(u, "id")))
            if (s(c, "card").equals(number)) return no("该卡片已绑定");
        String err = cardError(p);
        if (err != null) return no(err);
        JsonObject c = new JsonObject();
        c.addProperty("id", String.valueOf(++seq));
        c.addProperty("uId", s(u, "id"));
        c.addProperty("bankId", s(b, "id"));
        c.addProperty("bank", s(b, "bankName"));
        c.addProperty("bankLogo", s(b, "bankLogo"));
        c.addProperty("card", number);
        for (String k : new String[]{"name", "billDay", "repayDay", "credit", "limit", "device"}) c.addProperty(k, val(p, k));
        c.addProperty("remind", "否");
        c.addProperty("remindDay", "提前1天");
        c.addProperty("remindCount", "仅一次");
        c.addProperty("remindTime", "9:00");
        c.addProperty("stamp", now());
        cards.add(c);
        return put(ok("绑定成功"), "id", new JsonPrimitive(s(c, "id")));
    }

    private static String cardError(Map<String, String> p) {
        if (!val(p, "credit").matches("\\d+(\\.\\d+)?")) return "请输入正确的信用额度";
        if (!day(val(p, "billDay"))) return "请选择账单日";
        if (!day(val(p, "repayDay"))) return "请选择还款日";
        return null;
    }

    private JsonObject changeCard(String action, Map<String, String> p) {
        JsonObject c = find(cards, p.get("id"));
        if (c == null) return no("卡片不存在");
        if (!s(c, "uId").equals(p.get("uId"))) return no("这不是您的卡片");
        switch (action) {
            case "CardModify": {
                String err = cardError(p);
                if (err != null) return no(err);
                for (String k : new String[]{"name", "billDay", "repayDay", "credit", "limit"}) c.addProperty(k, val(p, k));
                return ok("修改成功");
            }
            case "CardRemind":
                for (String k : new String[]{"remind", "remindDay", "remindCount", "remindTime"})
                    if (p.get(k) != null && !p.get(k).isEmpty()) c.addProperty(k, p.get(k));
                return ok("提醒设置成功");
            default:
                cards.remove(c);
                return ok("解绑成功");
        }
    }

    private JsonObject cardReg(Map<String, String> p) {
        JsonObject u = byId(p.get("uId"));
        if (u == null) return no("用户不存在");
        if (val(p, "name").isEmpty()) return no("请输入姓名");
        if (!mobileOk(p.get("mobile"))) return no("手机号格式不正确");
        if (val(p, "money").isEmpty()) return no("请输入金额");
        JsonObject r = gson.toJsonTree(p).getAsJsonObject();
        r.remove("action");
        r.remove("sign");
        r.addProperty("id", String.valueOf(++seq));
        r.addProperty("stamp", now());
        regs.add(0, r);
        award(u, "6");
        return ok("提交成功");
    }

    private JsonObject sendCode(Map<String, String> p) {
        String mobile = p.get("mobile");
        if (!mobileOk(mobile)) return no("手机号格式不正确");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, new String[]{code, String.valueOf(System.currentTimeMillis())});
        System.out.println("[SMS] " + mobile + " 验证码：" + code);
        return ok("验证码已发送");
    }

    private JsonObject regUser(Map<String, String> p) {
        String mobile = p.get("mobile");
        String[] c = codes.get(mobile);
        String password = des(p.get("password"), "YOUR_DES_KEY");
        if (!mobileOk(mobile)) return no("手机号格式不正确");
        if (byMobile(mobile) != null) return no("该手机号已注册");
        if (c == null || !c[0].equals(p.get("code"))) return no("验证码错误");
        if (System.currentTimeMillis() - Long.parseLong(c[1]) > 10 * 60 * 1000) return no("验证码已过期，请重新获取");
        if (password == null || password.isEmpty()) return no("密码无效");
        codes.remove(mobile);
        JsonObject u = new JsonObject();
        u.addProperty("id", String.valueOf(++seq));
        u.addProperty("mobile", mobile);
        u.addProperty("name", val(p, "name"));
        u.addProperty("password", password);
        u.addProperty("gender", "男");
        u.addProperty("province", "");
        u.addProperty("city", "");
        u.addProperty("birth", "");
        u.addProperty("integral", 0);
        u.addProperty("picV", 0);
        users.add(u);
        return ok("注册成功");
    }

    private JsonObject modifyInfo(Map<String, String> p) {
        JsonObject u = byMobile(p.get("mobile"));
        if (u == null) return no("用户不存在");
        byte[] pic = null;
        if (p.get("pic") != null && !p.get("pic").isEmpty()) {
            try {
                pic = Base64.getMimeDecoder().decode(p.get("pic"));
                if (ImageIO.read(new ByteArrayInputStream(pic)) == null) pic = null;
            } catch (Exception e) {
                pic = null;
            }
            if (pic == null) return no("头像图片无效");
        }
        for (String k : new String[]{"name", "gender", "province", "city", "birth"})
            if (p.get(k) != null) u.addProperty(k, p.get(k));
        if (pic != null) {
            images.put("upload/" + s(u, "id") + ".jpg", pic);
            u.addProperty("picV", u.get("picV").getAsInt() + 1);
            award(u, "2");
        }
        award(u, "1");
        return ok("修改成功");
    }

    private JsonObject changePassword(Map<String, String> p) {
        JsonObject u = byMobile(p.get("mobile"));
        if (u == null) return no("用户不存在");
        String old = des(p.get("password"), "YOUR_KEY"), nw = des(p.get("newPassword"), "YOUR_KEY");
        if (!s(u, "password").equals(old)) return no("原密码错误");
        if (nw == null || nw.isEmpty()) return no("新密码无效");
        if (!nw.equals(des(p.get("passwordAgain"), "YOUR_KEY"))) return no("两次输入的新密码不一致");
        u.addProperty("password", nw);
        return ok("密码修改成功");
    }

    private JsonObject exchange(Map<String, String> p) {
        JsonObject u = byId(p.get("uId")), item = find(arr("shop"), p.get("pId"));
        if (u == null) return no("用户不存在");
        if (item == null) return no("商品不存在");
        int cost = Integer.parseInt(s(item, "integral")), have = u.get("integral").getAsInt();
        if (have < cost) return no("积分不足，还差" + (cost - have) + "积分");
        u.addProperty("integral", have - cost);
        boolean lottery = !"0".equals(s(item, "type")), win = lottery && random.nextInt(100) < 30;
        JsonObject r = record(u, "5", "-" + cost);
        r.addProperty("pId", s(item, "id"));
        r.addProperty("name", s(item, "name"));
        r.addProperty("pic", s(item, "pic"));
        r.addProperty("mark", !lottery ? "兑换成功" : win ? "中奖" : "未中奖");
        if (!lottery) return ok("兑换成功");
        JsonObject res = no(win ? "恭喜您抽中：" + s(item, "proMark") : "很遗憾，没有中奖");
        res.addProperty("ret", win ? "2" : "3");
        return res;
    }

    // ---------------------------------------------------------------- points

    private boolean doneToday(JsonObject u, String type) {
        String today = now().substring(0, 10);
        for (JsonObject r : records)
            if (s(r, "uId").equals(s(u, "id")) && s(r, "integralType").equals(type) && s(r, "integralStamp").startsWith(today)) return true;
        return false;
    }

    private boolean award(JsonObject u, String type) {
        if (doneToday(u, type)) return false;
        int n = POINTS.get(type);
        u.addProperty("integral", u.get("integral").getAsInt() + n);
        record(u, type, "+" + n);
        return true;
    }

    private JsonObject record(JsonObject u, String type, String pay) {
        JsonObject r = new JsonObject();
        r.addProperty("id", String.valueOf(++seq));
        r.addProperty("uId", s(u, "id"));
        r.addProperty("integralType", type);
        r.addProperty("integralStamp", now());
        r.addProperty("integralPay", pay);
        records.add(0, r);
        return r;
    }

    // ---------------------------------------------------------------- helpers

    private JsonObject userInfo(JsonObject u) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "name", "mobile"}) o.addProperty(k, s(u, k));
        int v = u.get("picV").getAsInt();
        o.addProperty("pic", v == 0 ? "/img/avatar.png" : "/img/upload/" + s(u, "id") + ".jpg?v=" + v);
        for (String k : new String[]{"gender", "province", "city", "birth"}) o.addProperty(k, s(u, k));
        o.addProperty("myCardCount", String.valueOf(filter(cards, "uId", s(u, "id")).size()));
        o.addProperty("integral", s(u, "integral"));
        o.addProperty("actCount", String.valueOf(arr("acts").size()));
        return o;
    }

    private JsonObject page(String key, List<JsonObject> all, Map<String, String> p) {
        int pg = Math.max(1, num(p.get("page"), 1)), count = Math.max(1, num(p.get("pageCount"), all.size() + 1));
        int from = (int) Math.min((long) (pg - 1) * count, all.size()), to = (int) Math.min((long) pg * count, all.size());
        JsonArray a = new JsonArray();
        for (JsonObject o : all.subList(from, to)) a.add(o);
        JsonObject r = put(ok("获取成功"), key, a);
        r.addProperty("maxId", from < to ? s(all.get(to - 1), "id") : "0");
        return r;
    }

    private List<JsonObject> arr(String key) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : cat.getAsJsonArray(key)) l.add(e.getAsJsonObject());
        return l;
    }

    private static List<JsonObject> filter(List<JsonObject> l, String key, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : l) if (s(o, key).equals(value)) out.add(o);
        return out;
    }

    private static JsonObject find(List<JsonObject> l, String id) {
        List<JsonObject> f = filter(l, "id", id);
        return f.isEmpty() ? null : f.get(0);
    }

    private JsonObject byId(String id) {
        return find(users, id);
    }

    private JsonObject byMobile(String mobile) {
        List<JsonObject> f = filter(users, "mobile", mobile);
        return f.isEmpty() ? null : f.get(0);
    }

    private static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String val(Map<String, String> p, String k) {
        return p.get(k) == null ? "" : p.get(k).trim();
    }

    private static boolean any(String v, String all) {
        return v == null || v.isEmpty() || v.equals(all);
    }

    private static boolean day(String v) {
        return v.matches("\\d{1,2}") && Integer.parseInt(v) >= 1 && Integer.parseInt(v) <= 31;
    }

    private static boolean mobileOk(String m) {
        return m != null && m.matches("1\\d{10}");
    }

    private static int num(String v, int def) {
        try {
            return Integer.parseInt(v);
        } catch (Exception e) {
            return def;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Des2 counterpart: DES/ECB/PKCS5Padding, key = first 8 bytes of the key string, Base64 text; null if it can't be read. */
    private static String des(String data, String key) {
        try {
            Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8), "DES"));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(data)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static JsonObject ok(String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("ret", "1");
        r.addProperty("msg", msg);
        return r;
    }

    private static JsonObject no(String msg) {
        JsonObject r = ok(msg);
        r.addProperty("ret", "0");
        return r;
    }

    private static JsonObject put(JsonObject r, String key, JsonElement value) {
        r.add(key, value);
        return r;
    }
}
