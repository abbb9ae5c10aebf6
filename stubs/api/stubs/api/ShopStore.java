// Stand-in for the shop's web API: the in-memory store and the ops behind
// http://www.shop.example/microshop/index.php?act=api&op=<op> (BaseBO), the mall sign-up API
// http://www.mall.example/api/index.php?act=<module>&op=<op> (BaseBO_M) and the hot-news feed
// http://www.shop.example/dproot/task/wxlist/api.php. Built from the app's callers only.
package stubs.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tables are lists of rows; a row is a LinkedHashMap of String values (nested lists/maps where the
 * seed has them). Every op returns the reply map {"error": "0"|text, "result": ...}. All public
 * methods are synchronized, so the HTTP threads and a test may use one store together.
 */
public class ShopStore {
    /** Most classes one shop may have (the app says "最多建立6个分类"). */
    static final int MAX_SHOP_CLASSES = 6;
    /** Most goods one shop may list before add_shop_goods answers "excess_goods". */
    static final int MAX_SHOP_GOODS = 100;
    /** How long an SMS code stays valid. */
    static final long CODE_TTL_MS = 30 * 60 * 1000L;

    static final String APK_URL = "http://www.shop.example/shop/index.php?act=app_verson&op=index&platfrom=1";

    private static volatile Map<String, Object> version = defaultVersion();

    private final Map<String, List<Map<String, Object>>> db = new LinkedHashMap<String, List<Map<String, Object>>>();
    /** phone -> {code, issued millis} */
    private final Map<String, String[]> codes = new HashMap<String, String[]>();
    private final SecureRandom random = new SecureRandom();
    private int scopeTurn;

    /** An op's failure: becomes {"error": err, "result": ""}. */
    static final class Fail extends RuntimeException {
        final String err;

        Fail(String err) {
            super(err, null, false, false);
            this.err = err;
        }
    }

    // ------------------------------------------------------------------ seed

    ShopStore(Map<String, Object> seed) {
        for (Map.Entry<String, Object> e : seed.entrySet()) {
            if (e.getValue() instanceof List) {
                List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
                for (Object o : (List<?>) e.getValue()) {
                    if (o instanceof Map) rows.add(castRow(o));
                }
                db.put(e.getKey(), rows);
            }
        }
    }

    /**
     * Loads seed.json: first the class-path resource /seed.json, then seed.json next to this class,
     * then the file named by -Dshop.seed, then stubs/api/seed.json under the working directory.
     */
    static ShopStore fromSeed() {
        try {
            InputStream in = ShopStore.class.getResourceAsStream("/seed.json");
            if (in == null) in = ShopStore.class.getResourceAsStream("seed.json");
            if (in == null) {
                String[] files = {System.getProperty("shop.seed"), "stubs/api/seed.json", "seed.json"};
                for (String f : files) {
                    if (f != null && new File(f).isFile()) {
                        in = new FileInputStream(f);
                        break;
                    }
                }
            }
            if (in == null) throw new IllegalStateException("seed.json not found on the class path");
            Reader r = new InputStreamReader(in, StandardCharsets.UTF_8);
            try {
                return new ShopStore(castRow(toJava(JsonParser.parseReader(r))));
            } finally {
                r.close();
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("cannot read seed.json", e);
        }
    }

    static Object toJava(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonPrimitive()) return e.getAsString();
        if (e.isJsonArray()) {
            List<Object> l = new ArrayList<Object>();
            for (JsonElement x : (JsonArray) e) l.add(toJava(x));
            return l;
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, JsonElement> x : ((JsonObject) e).entrySet()) m.put(x.getKey(), toJava(x.getValue()));
        return m;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> castRow(Object o) {
        return (Map<String, Object>) o;
    }

    // ------------------------------------------------------------------ test hooks

    /** The live rows of a table (members, shops, shop_goods, feedbacks, shares, ...). */
    public synchronized List<Map<String, Object>> table(String name) {
        return t(name);
    }

    /** The live member row, or null. */
    public synchronized Map<String, Object> member(String mid) {
        return find("members", "member_id", mid);
    }

    /** The last SMS code issued for the phone, or null. */
    public synchronized String lastCode(String phone) {
        String[] c = codes.get(phone);
        return c == null ? null : c[0];
    }

    /** Makes the member's token answer "outdate_token" until the next login. */
    public synchronized void expireToken(String mid) {
        Map<String, Object> m = member(mid);
        if (m != null) m.put("token_outdated", "1");
    }

    /** Sets a merchant applicant's step (e.g. "4" = review passed, "6" = rejected, "8" = open). */
    public synchronized void setJoininStep(String mid, String step) {
        joinin(mid).put("step", step);
    }

    /** The AppVersion that get_version answers; static so tests may set it before the server starts. */
    public static void setVersion(int versionCode, String versionName, String updateLog) {
        Map<String, Object> v = defaultVersion();
        v.put("version_code", versionCode);
        v.put("version_name", versionName);
        if (updateLog != null) v.put("update_log", updateLog);
        v.put("add_time", now());
        version = v;
    }

    public static void resetVersion() {
        version = defaultVersion();
    }

    private static Map<String, Object> defaultVersion() {
        Map<String, Object> v = new LinkedHashMap<String, Object>();
        v.put("version_id", 1);
        v.put("app_name", "分红微店");
        v.put("version_code", 1);
        v.put("version_name", "1.0");
        v.put("app_url", APK_URL);
        v.put("images_url", "http://www.shop.example/upload/201501/20/weidian.png");
        v.put("app_intro", "1分钟免费开微店");
        v.put("update_log", "修复已知问题");
        v.put("add_time", 1420000000L);
        v.put("down_count", 100);
        v.put("app_platform", 1);
        return v;
    }

    // ------------------------------------------------------------------ entry points

    /** The microshop API (BaseBO): http://www.shop.example/microshop/index.php?act=api&op=op. */
    public synchronized Map<String, Object> api(String op, Map<String, String> p) {
        try {
            return ok(apiOp(op == null ? "" : op, clean(p)));
        } catch (Fail f) {
            return fail(f.err);
        } catch (Reply r) {
            return r.reply;
        }
    }

    /** The mall API (BaseBO_M): http://www.mall.example/api/index.php?act=module&op=op. */
    public synchronized Map<String, Object> mall(String act, String op, Map<String, String> p) {
        try {
            return ok(mallOp(act == null ? "" : act, op == null ? "" : op, clean(p)));
        } catch (Fail f) {
            return fail(f.err);
        }
    }

    /** The hot-news feed: api.php?act=share_list | share_item&id=. */
    public synchronized Map<String, Object> news(String act, Map<String, String> p) {
        try {
            if ("share_list".equals(act)) {
                List<Object> out = new ArrayList<Object>();
                for (Map<String, Object> n : t("news")) out.add(pick(n, "wxid", "wxtitle", "wxpic", "wxurl"));
                return ok(page(out, p, "start", Integer.MAX_VALUE));
            }
            if ("share_item".equals(act)) {
                Map<String, Object> n = must(find("news", "wxid", p.get("id")), "not_found");
                Map<String, Object> r = pick(n, "wxid", "wxtitle", "wxurl", "wxnote1");
                r.put("wxpic", n.get("wxpics") instanceof List ? n.get("wxpics") : Collections.singletonList(s(n, "wxpic")));
                return ok(r);
            }
            throw new Fail("unknown_act");
        } catch (Fail f) {
            return fail(f.err);
        }
    }

    /** A whole reply that is not the plain {"error","result"} pair (get_stock adds "total"). */
    private static final class Reply extends RuntimeException {
        final Map<String, Object> reply;

        Reply(Map<String, Object> reply) {
            super(null, null, false, false);
            this.reply = reply;
        }
    }

    /** The app's GET URLs write a null value as the text "null": such params count as not sent. */
    private static Map<String, String> clean(Map<String, String> p) {
        Map<String, String> out = new LinkedHashMap<String, String>();
        for (Map.Entry<String, String> e : p.entrySet()) if (!"null".equals(e.getValue())) out.put(e.getKey(), e.getValue());
        return out;
    }

    static Map<String, Object> ok(Object result) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("error", "0");
        r.put("result", result);
        return r;
    }

    static Map<String, Object> fail(String err) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("error", err);
        r.put("result", "");
        return r;
    }

    // ------------------------------------------------------------------ microshop ops

    private Object apiOp(String op, Map<String, String> p) {
        Map<String, Object> m;
        Map<String, Object> shop;
        switch (op) {
            // ---- account: register, login, codes, passwords, third-party
            case "get_phone_code": {
                String phone = phone(p.get("number"));
                if (p.get("mid") != null) must(member(p.get("mid")), "member_not_exists");
                else if (p.get("reset") == null && byMobile(phone) != null) throw new Fail("number_exists");
                String code = String.valueOf(100000 + random.nextInt(900000));
                // In this stub the code is only kept in memory for checkCode and lastCode, and no
                // text message goes out, unlike the live get_phone_code, which sends the code to
                // the phone.
                codes.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis())});
                return "1";
            }
            case "member_register": {
                String phone = phone(p.get("num"));
                checkCode(phone, p.get("code"));
                if (byMobile(phone) != null) throw new Fail("number_exists");
                m = newMember(phone, required(p.get("pwd"), "密码不能为空"), phone, null);
                issueToken(m);
                return s(m, "member_id");
            }
            case "member_login": {
                String account = p.get("account");
                m = byMobile(account);
                if (m == null) m = find("members", "member_name", account);
                if (m == null || !pwdMatches(s(m, "password"), p.get("password"))) throw new Fail("用户名或密码错误");
                issueToken(m);
                return user(m);
            }
            case "reset_pwd": {
                String phone = phone(p.get("phone"));
                checkCode(phone, p.get("code"));
                m = must(byMobile(phone), "该手机号尚未注册");
                m.put("password", required(p.get("pwd"), "密码不能为空"));
                issueToken(m);
                return user(m);
            }
            case "rebind_phone": {
                m = authed(p);
                if (!pwdMatches(s(m, "password"), p.get("pwd"))) throw new Fail("wrong_pwd");
                String phone = phone(p.get("phone"));
                Map<String, Object> other = byMobile(phone);
                if (other != null && other != m) throw new Fail("phone_exists");
                checkCode(phone, p.get("code"));
                if (s(m, "member_mobile").equals(s(m, "member_name"))) m.put("member_name", phone);
                m.put("member_mobile", phone);
                m.put("token", "");
                return "1";
            }
            case "change_pwd": {
                m = authed(p);
                String phone = p.get("phone");
                if (s(m, "member_mobile").isEmpty()) throw new Fail("no_phone_binded");
                if (!s(m, "member_mobile").equals(phone)) throw new Fail("手机号与账号不符");
                checkCode(phone, p.get("code"));
                if (!pwdMatches(s(m, "password"), p.get("oldpwd"))) throw new Fail("wrong_pwd");
                m.put("password", required(p.get("newpwd"), "新密码不能为空"));
                m.put("token", "");
                return "1";
            }
            case "set_paypwd": {
                m = authed(p);
                if (s(m, "member_mobile").isEmpty()) throw new Fail("no_phone_binded");
                if (!s(m, "member_mobile").equals(p.get("phone"))) throw new Fail("手机号与账号不符");
                checkCode(p.get("phone"), p.get("code"));
                String pwd = required(p.get("paypwd_new"), "支付密码不能为空");
                if (!pwd.equals(p.get("paypwd_confirm"))) throw new Fail("两次输入的密码不一致");
                m.put("paypwd", pwd);
                return "1";
            }
            case "third_login": {
                String key = thirdKey(p.get("type"), p.get("info"));
                Map<String, Object> bind = find("third_binds", "key", key);
                if (bind == null) return "unbound";
                m = must(member(s(bind, "member_id")), "member_not_exists");
                issueToken(m);
                return user(m);
            }
            case "third_bind": {
                String key = thirdKey(p.get("type"), p.get("info"));
                String phone = phone(p.get("mobile"));
                checkCode(phone, p.get("code"));
                m = byMobile(phone);
                if (m == null) return "register";
                bindThird(key, p.get("type"), m);
                issueToken(m);
                return user(m);
            }
            case "third_register": {
                String type = p.get("type");
                String key = thirdKey(type, p.get("info"));
                String phone = phone(p.get("mobile"));
                try {
                    checkCode(phone, p.get("code"));
                } catch (Fail f) {
                    throw new Fail("验证码过期");
                }
                if (byMobile(phone) != null) throw new Fail("number_exists");
                Map<String, Object> info = parseObject(p.get("info"));
                String nick = first(info, "nickname", "name");
                if (nick.isEmpty() || find("members", "member_name", nick) != null) nick = phone;
                m = newMember(phone, required(p.get("pwd"), "密码不能为空"), nick,
                        first(info, "figureurl_qq_2", "avatar_large", "headimgurl"));
                bindThird(key, type, m);
                issueToken(m);
                return user(m);
            }
            case "get_token_wap": {
                m = must(member(p.get("mid")), "member_not_exists");
                m.put("token_wap", hex(16));
                return s(m, "token_wap");
            }

            // ---- member profile
            case "get_member_info":
                return user(authed(p));
            case "set_member_info": {
                m = authed(p);
                String name = p.get("name");
                if (name != null && !name.equals(s(m, "member_name"))) {
                    name = required(name, "用户名不能为空");
                    if (name.matches("\\d+")) throw new Fail("用户名不能为纯数字");
                    if (find("members", "member_name", name) != null) throw new Fail("name_exists");
                    m.put("member_name", name);
                }
                copy(p, m, "qq", "member_qq", "wx", "member_wx", "avatar", "member_avatar", "sex", "member_sex",
                        "birth", "member_birthday", "area_info", "member_areainfo", "provinceid", "member_provinceid",
                        "cityid", "member_cityid", "areaid", "member_areaid");
                return "1";
            }
            case "get_email_state":
                return pick(authed(p), "member_email", "member_email_bind");
            case "email_bind": {
                m = authed(p);
                String email = p.get("email");
                if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail("邮箱格式不正确");
                Map<String, Object> other = find("members", "member_email", email);
                if (other != null && other != m) throw new Fail("email_exist");
                m.put("member_email", email);
                m.put("member_email_bind", "0");
                return "1";
            }
            case "feedback_add": {
                m = authed(p);
                Map<String, Object> f = row("feedback_id", nextId("feedbacks", "feedback_id"), "member_id", s(m, "member_id"),
                        "feedback", required(p.get("feedback"), "反馈内容不能为空"), "client_type", str(p.get("client_type")),
                        "add_time", String.valueOf(now()));
                t("feedbacks").add(f);
                return "1";
            }

            // ---- money: balance, bank cards, withdrawals, records
            case "getdeduct": {
                m = authed(p);
                Map<String, Object> d = new LinkedHashMap<String, Object>();
                d.put("freeze_deduct", money(s(m, "freeze_deduct")).doubleValue());
                d.put("available_predeposit", money(s(m, "available_predeposit")).doubleValue());
                return d;
            }
            case "bankcard_list": {
                m = authed(p);
                List<Object> out = new ArrayList<Object>();
                for (Map<String, Object> c : where("bank_cards", "member_id", s(m, "member_id"))) out.add(bankCard(c, m));
                return out;
            }
            case "set_bankcard": {
                m = authed(p);
                String bankName = required(p.get("bank_name"), "请选择银行");
                String bankNo = required(p.get("bank_no"), "请输入卡号");
                String bankUser = required(p.get("bank_user"), "请输入持卡人姓名");
                Map<String, Object> c;
                if (!str(p.get("card_id")).isEmpty()) {
                    c = mine(find("bank_cards", "card_id", p.get("card_id")), m, "银行卡不存在");
                } else {
                    for (Map<String, Object> x : where("bank_cards", "member_id", s(m, "member_id"))) {
                        if (bankNo.equals(s(x, "bank_no"))) throw new Fail("该卡已经绑定");
                    }
                    c = row("card_id", nextId("bank_cards", "card_id"), "member_id", s(m, "member_id"),
                            "if_default", where("bank_cards", "member_id", s(m, "member_id")).isEmpty() ? "1" : "0",
                            "sort_order", "0", "add_time", String.valueOf(now()));
                    t("bank_cards").add(c);
                }
                c.put("bank_name", bankName);
                c.put("bank_no", bankNo);
                c.put("bank_user", bankUser);
                if (p.get("id_card") != null) c.put("id_card", p.get("id_card"));
                return s(c, "card_id");
            }
            case "del_bankcard": {
                m = authed(p);
                t("bank_cards").remove(mine(find("bank_cards", "card_id", p.get("cid")), m, "银行卡不存在"));
                return "1";
            }
            case "withdraw_cash": {
                m = authed(p);
                Map<String, Object> c = mine(find("bank_cards", "card_id", p.get("cid")), m, "银行卡不存在");
                if (s(m, "paypwd").isEmpty()) throw new Fail("请先设置支付密码");
                if (!pwdMatches(s(m, "paypwd"), p.get("password"))) throw new Fail("wrong_paypwd");
                BigDecimal amount;
                try {
                    amount = new BigDecimal(str(p.get("amount")).trim()).setScale(2, RoundingMode.HALF_UP);
                } catch (NumberFormatException e) {
                    throw new Fail("提现金额有误");
                }
                if (amount.compareTo(BigDecimal.TEN) < 0) throw new Fail("提现金额满十元才能提现");
                BigDecimal balance = money(s(m, "available_predeposit"));
                if (amount.compareTo(balance) > 0) throw new Fail("可用余额不足");
                m.put("available_predeposit", balance.subtract(amount).toPlainString());
                String sn = "PD" + now() + s(m, "member_id");
                t("cash_records").add(row("pdc_id", nextId("cash_records", "pdc_id"), "member_id", s(m, "member_id"),
                        "pdc_sn", sn, "pdc_amount", amount.toPlainString(), "pdc_add_time", String.valueOf(now()),
                        "pdc_bank_user", s(c, "bank_user"), "pdc_bank_name", s(c, "bank_name"), "pdc_bank_no", s(c, "bank_no"),
                        "pdc_payment_state", "0", "pdc_payment_time", ""));
                return sn;
            }
            case "cash_records": {
                m = authed(p);
                List<Map<String, Object>> rows = sorted(where("cash_records", "member_id", s(m, "member_id")), "pdc_add_time", true);
                List<Object> out = new ArrayList<Object>();
                for (Map<String, Object> r : rows) {
                    out.add(pick(r, "pdc_id", "pdc_sn", "pdc_amount", "pdc_add_time", "pdc_bank_user", "pdc_bank_name",
                            "pdc_bank_no", "pdc_payment_state", "pdc_payment_time"));
                }
                return out;
            }
            case "deduct": {
                m = authed(p);
                List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> r : where("deducts", "member_id", s(m, "member_id"))) {
                    if (p.get("state") != null && !p.get("state").equals(s(r, "order_state"))) continue;
                    if (!inDates(lng(s(r, "order_date")), p)) continue;
                    rows.add(r);
                }
                String field = "2".equals(p.get("sort")) ? "deduct_price" : "order_date";
                rows = sorted(rows, field, !"1".equals(p.get("order")));
                List<Object> out = new ArrayList<Object>();
                for (Map<String, Object> r : rows) {
                    Map<String, Object> o = pick(r, "order_state", "goods_name", "deduct_price", "goods_price", "order_sn",
                            "goods_image", "buyer_name", "goods_num");
                    o.put("order_date", lng(s(r, "order_date")));
                    out.add(o);
                }
                return page(out, p, "start", 20);
            }
            case "gettrace": {
                m = authed(p);
                List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> r : where("traces", "member_id", s(m, "member_id"))) {
                    if (inDates(lng(s(r, "trace_addtime")), p)) rows.add(r);
                }
                String field = "2".equals(p.get("sort")) ? "vistor_num" : "trace_addtime";
                rows = sorted(rows, field, !"1".equals(p.get("order")));
                List<Object> out = new ArrayList<Object>();
                for (Map<String, Object> r : rows) {
                    Map<String, Object> o = pick(r, "trace_id", "trace_membername", "trace_title", "trace_content",
                            "trace_imgurl", "trace_from", "trace_shareurl", "trace_name", "trace_sharetype", "vistor_num");
                    o.put("trace_addtime", lng(s(r, "trace_addtime")));
                    out.add(o);
                }
                return page(out, p, "start", 20);
            }
            case "share": {
                m = authed(p);
                Map<String, Object> rec = new LinkedHashMap<String, Object>(p);
                rec.put("share_id", nextId("shares", "share_id"));
                rec.put("add_time", String.valueOf(now()));
                t("shares").add(rec);
                String title = str(p.get("content"));
                String img = "";
                String url = "";
                Map<String, Object> sh = find("shops", "shop_id", p.get("shop_id"));
                if (sh != null) {
                    sh.put("share_count", String.valueOf(lng(s(sh, "share_count")) + 1));
                    url = shopUrl(s(sh, "shop_id"), s(m, "member_id"), str(p.get("vid")), str(p.get("shop_type")));
                }
                Map<String, Object> g = find("goods", "goods_id", p.get("id"));
                if ("1".equals(p.get("type")) && g != null) {
                    title = s(g, "goods_name");
                    img = s(g, "goods_image");
                } else if (sh != null) {
                    title = s(sh, "shop_name");
                    img = s(sh, "shop_banner");
                }
                t("traces").add(row("trace_id", nextId("traces", "trace_id"), "member_id", s(m, "member_id"),
                        "trace_membername", s(m, "member_name"), "trace_title", title, "trace_content", str(p.get("content")),
                        "trace_imgurl", img, "trace_from", "android", "trace_shareurl", url, "trace_name", title,
                        "trace_sharetype", str(p.get("sharetype")), "vistor_num", "0", "trace_addtime", String.valueOf(now())));
                return "1";
            }

            // ---- addresses
            case "get_address": {
                m = authed(p);
                List<Object> out = new ArrayList<Object>();
                for (Map<String, Object> a : where("addresses", "member_id", s(m, "member_id"))) {
                    out.add(pick(a, "address_id", "mob_phone", "true_name", "area_info", "address", "area_id", "city_id", "is_default"));
                }
                return out;
            }
            case "set_address": {
                m = authed(p);
                Map<String, Object> a;
                if (!str(p.get("address_id")).isEmpty()) {
                    a = mine(find("addresses", "address_id", p.get("address_id")), m, "地址不存在");
                } else {
                    required(p.get("name"), "请填写收货人");
                    required(p.get("mobile"), "请填写手机号");
                    required(p.get("address"), "请填写详细地址");
                    a = row("address_id", nextId("addresses", "address_id"), "member_id", s(m, "member_id"), "is_default", "0");
                    t("addresses").add(a);
                }
                copy(p, a, "name", "true_name", "mobile", "mob_phone", "area_info", "area_info", "address", "address",
                        "area_id", "area_id", "city_id", "city_id", "is_default", "is_default");
                if ("1".equals(s(a, "is_default"))) {
                    for (Map<String, Object> x : where("addresses", "member_id", s(m, "member_id"))) {
                        if (x != a) x.put("is_default", "0");
                    }
                }
                return s(a, "address_id");
            }
            case "del_address": {
                m = authed(p);
                t("addresses").remove(mine(find("addresses", "address_id", p.get("address_id")), m, "地址不存在"));
                return "1";
            }

            // ---- own shop: info, classes, goods
            case "get_shop_info": {
                m = authed(p);
                shop = p.get("shop_id") != null ? find("shops", "shop_id", p.get("shop_id")) : ownShop(s(m, "member_id"));
                return pick(must(shop, "shop_not_exists"), "shop_logo", "shop_time", "shop_id", "shop_banner", "shop_name",
                        "shop_scope", "member_id");
            }
            case "set_shop_info": {
                m = authed(p);
                shop = mine(find("shops", "shop_id", p.get("shop_id")), m, "shop_not_exists");
                if (p.get("shop_name") != null) shop.put("shop_name", required(p.get("shop_name"), "店铺名称不能为空"));
                copy(p, shop, "shop_scope", "shop_scope", "shop_banner", "shop_banner");
                return "1";
            }
            case "get_shop_gclass": {
                must(find("shops", "shop_id", p.get("shop_id")), "shop_not_exists");
                List<Object> out = new ArrayList<Object>();
                for (Map<String, Object> c : sorted(where("shop_classes", "shop_id", p.get("shop_id")), "wclass_sort", false)) {
                    out.add(pick(c, "wclass_id", "shop_id", "wclass_name", "wclass_sort"));
                }
                return out;
            }
            case "set_shop_class": {
                m = authed(p);
                shop = mine(find("shops", "shop_id", p.get("shop_id")), m, "shop_not_exists");
                String sid = s(shop, "shop_id");
                if ("1".equals(p.get("del"))) {
                    List<String> ids = ids(p.get("cid"));
                    int n = 0;
                    for (Iterator<Map<String, Object>> it = t("shop_classes").iterator(); it.hasNext(); ) {
                        Map<String, Object> c = it.next();
                        if (sid.equals(s(c, "shop_id")) && ids.contains(s(c, "wclass_id"))) {
                            it.remove();
                            n++;
                        }
                    }
                    if (n == 0) throw new Fail("分类不存在");
                    for (Map<String, Object> g : where("shop_goods", "shop_id", sid)) {
                        if (ids.contains(s(g, "wclass_id"))) g.put("wclass_id", "0");
                    }
                    return "1";
                }
                String name = required(p.get("cname"), "分类名称不能为空");
                String sort = str(p.get("sort")).isEmpty() ? "1" : p.get("sort");
                if (!str(p.get("cid")).isEmpty()) {
                    Map<String, Object> c = find("shop_classes", "wclass_id", p.get("cid"));
                    if (c == null || !sid.equals(s(c, "shop_id"))) throw new Fail("分类不存在");
                    c.put("wclass_name", name);
                    c.put("wclass_sort", sort);
                    return "1";
                }
                if (where("shop_classes", "shop_id", sid).size() >= MAX_SHOP_CLASSES) throw new Fail("quantity_limit");
                String id = nextId("shop_classes", "wclass_id");
                if ("1".equals(id)) id = "2"; // the app reads result "1" as "updated"
                t("shop_classes").add(row("wclass_id", id, "shop_id", sid, "wclass_name", name, "wclass_sort", sort));
                return id;
            }
            case "get_shop_goods": {
                shop = must(find("shops", "shop_id", p.get("shop_id")), "shop_not_exists");
                List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> sg : where("shop_goods", "shop_id", s(shop, "shop_id"))) {
                    Map<String, Object> g = find("goods", "goods_id", s(sg, "goods_id"));
                    if (g == null) continue;
                    String cid = p.get("cid");
                    if (cid != null && !cid.equals(s(sg, "wclass_id")) && !("def".equals(cid) && "0".equals(s(sg, "wclass_id")))) continue;
                    if (!matches(s(g, "goods_name"), p.get("key"))) continue;
                    Map<String, Object> o = pick(sg, "id", "goods_id", "wclass_id", "click_count", "is_recommended");
                    o.putAll(pick(g, "goods_name", "goods_image", "goods_commonid", "goods_price", "goods_commission"));
                    o.put("add_time", lng(s(sg, "add_time")));
                    rows.add(o);
                }
                String sort = p.get("sort");
                String field = "2".equals(sort) ? "goods_price" : "3".equals(sort) ? "is_recommended" : "1".equals(sort) ? "add_time" : "id";
                List<Object> out = page(new ArrayList<Object>(sorted(rows, field, !"1".equals(p.get("order")))), p, "start", 20);
                // MyOwnShop and MyForkShop show their empty view (or "no more") only on an error reply.
                if (out.isEmpty()) throw new Fail("no_data");
                return out;
            }
            case "get_stock": {
                Map<String, Object> mine = find("shops", "shop_id", p.get("shop_id"));
                List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> g : t("goods")) {
                    if (p.get("gcid") != null && !classChain(s(g, "gc_id")).contains(p.get("gcid"))) continue;
                    if (p.get("bid") != null && !p.get("bid").equals(s(g, "brand_id"))) continue;
                    if (p.get("sid") != null && !p.get("sid").equals(s(g, "store_id"))) continue;
                    if (!matches(s(g, "goods_name"), p.get("key"))) continue;
                    rows.add(goodsRow(g, mine, "gc_id", "gc_name", "brand_id", "brand_name", "goods_id", "goods_commonid",
                            "goods_name", "goods_price", "goods_image", "goods_commission", "goods_collect", "goods_addtime",
                            "goods_salenum"));
                }
                String sort = p.get("sort");
                String field = "1".equals(sort) ? "goods_addtime" : "2".equals(sort) ? "goods_price" : "3".equals(sort) ? "goods_salenum" : "goods_id";
                List<Object> out = page(new ArrayList<Object>(sorted(rows, field, !"1".equals(p.get("order")))), p, "start", 20);
                // GoodsActivity reads a top-level "total" and takes result "" as "no goods" (its empty view).
                Map<String, Object> r = out.isEmpty() ? fail("no_data") : ok(out);
                r.put("total", (long) rows.size());
                throw new Reply(r);
            }
            case "add_shop_goods": {
                m = authed(p);
                shop = p.get("shop_id") != null ? find("shops", "shop_id", p.get("shop_id")) : ownShop(s(m, "member_id"));
                shop = mine(shop, m, "shop_not_exists");
                String sid = s(shop, "shop_id");
                String wclass = str(p.get("cid"));
                if (!wclass.isEmpty() && !"def".equals(wclass)) {
                    Map<String, Object> c = find("shop_classes", "wclass_id", wclass);
                    if (c == null || !sid.equals(s(c, "shop_id"))) throw new Fail("分类不存在");
                } else {
                    wclass = "0";
                }
                List<String> gids = new ArrayList<String>();
                boolean wholeStore = str(p.get("gid")).isEmpty();
                if (wholeStore) {
                    must(find("stores", "store_id", p.get("sid")), "商品不存在");
                    for (Map<String, Object> g : where("goods", "store_id", p.get("sid"))) gids.add(s(g, "goods_id"));
                } else {
                    for (String id : ids(p.get("gid"))) if (find("goods", "goods_id", id) != null) gids.add(id);
                }
                if (gids.isEmpty()) throw new Fail("商品不存在");
                List<String> add = new ArrayList<String>();
                for (String id : gids) if (shopGoods(sid, id) == null) add.add(id);
                if (add.isEmpty()) throw new Fail(wholeStore ? "agented" : "商品已经上架");
                if (where("shop_goods", "shop_id", sid).size() + add.size() > MAX_SHOP_GOODS) throw new Fail("excess_goods");
                for (String id : add) {
                    t("shop_goods").add(row("id", nextId("shop_goods", "id"), "shop_id", sid, "goods_id", id, "wclass_id", wclass,
                            "add_time", String.valueOf(now()), "click_count", "0", "is_recommended", "0"));
                }
                return String.valueOf(add.size());
            }
            case "del_shop_goods": {
                m = authed(p);
                shop = mine(find("shops", "shop_id", p.get("shop_id")), m, "shop_not_exists");
                List<String> ids = ids(p.get("sid"));
                int n = 0;
                for (Iterator<Map<String, Object>> it = t("shop_goods").iterator(); it.hasNext(); ) {
                    Map<String, Object> sg = it.next();
                    if (s(shop, "shop_id").equals(s(sg, "shop_id")) && (ids.contains(s(sg, "id")) || ids.contains(s(sg, "goods_id")))) {
                        it.remove();
                        n++;
                    }
                }
                if (n == 0) throw new Fail("商品不存在");
                return String.valueOf(n);
            }
            case "goods_class_bind": {
                m = authed(p);
                shop = must(ownShop(s(m, "member_id")), "shop_not_exists");
                String sid = s(shop, "shop_id");
                String cid = str(p.get("cid"));
                if (cid.isEmpty() || "def".equals(cid)) cid = "0";
                if (!"0".equals(cid)) {
                    Map<String, Object> c = find("shop_classes", "wclass_id", cid);
                    if (c == null || !sid.equals(s(c, "shop_id"))) throw new Fail("分类不存在");
                }
                List<String> ids = ids(p.get("sid"));
                int n = 0;
                for (Map<String, Object> sg : where("shop_goods", "shop_id", sid)) {
                    if (ids.contains(s(sg, "id")) || ids.contains(s(sg, "goods_id"))) {
                        sg.put("wclass_id", cid);
                        n++;
                    }
                }
                if (n == 0) throw new Fail("商品不存在");
                return "1";
            }

            // ---- shop lists, templates, forks
            case "get_shoplist": {
                String mid = str(p.get("mid"));
                must(member(mid), "member_not_exists");
                String type = p.get("type");
                List<Object> out = new ArrayList<Object>();
                if (type == null || "0".equals(type)) {
                    for (Map<String, Object> sh : where("shops", "member_id", mid)) {
                        Map<String, Object> o = pick(sh, "member_id", "shop_banner", "shop_scope", "shop_name", "shop_id",
                                "share_count", "collect_count");
                        if (type == null) {
                            o.put("fork_id", "");
                            o.put("store_id", s(sh, "store_id"));
                        }
                        out.add(o);
                    }
                }
                if (type == null || "1".equals(type)) {
                    for (Map<String, Object> f : where("forks", "member_id", mid)) {
                        Map<String, Object> sh = find("shops", "shop_id", s(f, "shop_id"));
                        if (sh == null) continue;
                        Map<String, Object> o = pick(f, "fork_id", "member_id", "shop_id");
                        o.putAll(pick(sh, "store_id", "shop_banner", "share_count", "collect_count", "shop_scope", "shop_name"));
                        out.add(o);
                    }
                }
                return out;
            }
            case "get_shop_class": {
                List<Object> out = new ArrayList<Object>();
                for (Map<String, Object> c : sorted(t("tpl_classes"), "sc_sort", false)) {
                    if (p.get("pid") == null || p.get("pid").equals(s(c, "sc_parent_id"))) {
                        out.add(pick(c, "sc_parent_id", "sc_id", "sc_pic", "sc_name", "sc_sort"));
                    }
                }
                return page(out, p, "start", Integer.MAX_VALUE);
            }
            case "get_shops":
            case "hot_shoptpls": {
                String mid = str(p.get("mid"));
                String cid = p.get("cid");
                List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> sh : t("shops")) {
                    if (mid.equals(s(sh, "member_id"))) continue;
                    if (!"1".equals(s(sh, "is_tpl"))) continue;
                    if (cid != null) {
                        Map<String, Object> c = find("tpl_classes", "sc_id", s(sh, "sc_id"));
                        if (!cid.equals(s(sh, "sc_id")) && (c == null || !cid.equals(s(c, "sc_parent_id")))) continue;
                    }
                    rows.add(sh);
                }
                rows = "hot_shoptpls".equals(op) ? sorted(rows, "share_count", true) : sorted(rows, "sort_order", false);
                List<Object> out = new ArrayList<Object>();
                for (Map<String, Object> sh : rows) out.add(shoptpl(sh, mid));
                return page(out, p, "start", 20);
            }
            case "use_shoptpl": {
                m = authed(p);
                shop = must(find("shops", "shop_id", p.get("shop_id")), "shop_not_exists");
                if (s(m, "member_id").equals(s(shop, "member_id"))) throw new Fail("不能代理自己的微店");
                if (fork(s(m, "member_id"), s(shop, "shop_id")) != null) return "used";
                String id = nextId("forks", "fork_id");
                t("forks").add(row("fork_id", id, "member_id", s(m, "member_id"), "shop_id", s(shop, "shop_id"),
                        "store_id", s(shop, "store_id"), "add_time", String.valueOf(now())));
                return id;
            }
            case "del_shop": {
                m = authed(p);
                Map<String, Object> f = p.get("fork_id") != null ? find("forks", "fork_id", p.get("fork_id"))
                        : fork(s(m, "member_id"), p.get("shop_id"));
                t("forks").remove(mine(f, m, "微店不存在"));
                return "1";
            }
            case "hot_goods": {
                Map<String, Object> mine = ownShop(str(p.get("mid")));
                List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> g : sorted(t("goods"), "goods_salenum", true)) {
                    rows.add(goodsRow(g, mine, "goods_id", "goods_name", "goods_price", "goods_commission", "goods_image",
                            "goods_salenum", "goods_collect"));
                }
                return page(new ArrayList<Object>(rows), p, "start", 20);
            }
            case "get_sharegoods": {
                Map<String, Object> g = must(find("goods", "goods_id", p.get("goods_id")), "商品不存在");
                Map<String, Object> o = pick(g, "goods_id", "goods_name", "goods_jingle");
                o.put("goods_images", g.get("goods_images") instanceof List ? g.get("goods_images")
                        : Collections.singletonList(s(g, "goods_image")));
                return o;
            }

            // ---- friends (follows) and other shopkeepers
            case "search_shopers": {
                String key = p.get("key");
                boolean byShop = !"member_name".equals(p.get("type"));
                List<Object> out = new ArrayList<Object>();
                for (Map<String, Object> mm : t("members")) {
                    Map<String, Object> sh = ownShop(s(mm, "member_id"));
                    if (sh == null || !matches(byShop ? s(sh, "shop_name") : s(mm, "member_name"), key)) continue;
                    Map<String, Object> o = pick(mm, "member_id", "member_name", "member_avatar", "member_wx", "member_qq");
                    o.putAll(pick(sh, "shop_id", "shop_name", "shop_scope"));
                    out.add(o);
                }
                // The search screen reads an empty page as an error ("无符合条件好友" / "无更多数据").
                List<Object> found = page(out, p, "start", 20);
                if (found.isEmpty()) throw new Fail("no_data");
                return found;
            }
            case "get_shoper": {
                m = must(member(p.get("mid")), "member_not_exists");
                shop = must(ownShop(s(m, "member_id")), "shop_not_exists");
                Map<String, Object> o = pick(m, "member_name", "member_id", "member_wx");
                o.putAll(pick(shop, "shop_logo", "share_count", "shop_qq", "shop_id", "shop_scope", "shop_theme",
                        "visit_count", "shop_name", "shop_banner", "collect_count"));
                List<Object> goods = new ArrayList<Object>();
                for (Map<String, Object> sg : where("shop_goods", "shop_id", s(shop, "shop_id"))) {
                    Map<String, Object> g = find("goods", "goods_id", s(sg, "goods_id"));
                    if (g != null) goods.add(row("share_goodsid", s(sg, "id"), "goods_image", s(g, "goods_image")));
                }
                o.put("goods_num", String.valueOf(goods.size()));
                o.put("goods", goods.size() > 4 ? new ArrayList<Object>(goods.subList(0, 4)) : goods);
                return o;
            }
            case "query_relation":
                must(member(p.get("mid")), "member_not_exists");
                return relation(p.get("mid"), p.get("rid"));
            case "set_relation": {
                m = authed(p);
                String rid = must(member(p.get("rid")), "member_not_exists").get("member_id").toString();
                if (rid.equals(s(m, "member_id"))) throw new Fail("不能关注自己");
                if (follow(s(m, "member_id"), rid) == null) {
                    t("follows").add(row("from_mid", s(m, "member_id"), "to_mid", rid, "add_time", String.valueOf(now())));
                }
                return follow(rid, s(m, "member_id")) != null ? "3" : "1";
            }
            case "del_relation": {
                m = authed(p);
                Map<String, Object> f = must(follow(s(m, "member_id"), p.get("rid")), "尚未关注对方");
                t("follows").remove(f);
                return follow(p.get("rid"), s(m, "member_id")) != null ? "2" : "0";
            }
            case "get_relation": {
                m = authed(p);
                String me = s(m, "member_id");
                List<Object> out = new ArrayList<Object>();
                for (Map<String, Object> other : t("members")) {
                    String oid = s(other, "member_id");
                    boolean mine = follow(me, oid) != null, theirs = follow(oid, me) != null;
                    if (oid.equals(me) || !(mine || theirs)) continue;
                    Map<String, Object> o = pick(other, "member_id", "member_name");
                    Map<String, Object> sh = ownShop(oid);
                    o.put("shop_logo", sh == null ? s(other, "member_avatar") : s(sh, "shop_logo"));
                    o.put("shop_name", sh == null ? "" : s(sh, "shop_name"));
                    o.put("shop_scope", sh == null ? "" : s(sh, "shop_scope"));
                    o.put("friend_frommid", mine ? me : oid);
                    o.put("friend_tomid", mine ? oid : me);
                    o.put("friend_followstate", mine && theirs ? "2" : "1");
                    out.add(o);
                }
                return out;
            }

            // ---- catalogue and fixed lists
            case "get_version":
                return new LinkedHashMap<String, Object>(version);
            case "get_app_banners": {
                List<Object> out = new ArrayList<Object>();
                for (Map<String, Object> b : t("banners")) out.add(pick(b, "slide_id", "slide_title", "image_url", "link_url"));
                return out;
            }
            case "get_goods_class":
                return goodsClasses(p.get("pid"), false);
            case "get_brands": {
                List<Object> out = new ArrayList<Object>();
                for (Map<String, Object> b : sorted(t("brands"), "brand_sort", false)) {
                    if (p.get("char") != null && !p.get("char").equalsIgnoreCase(s(b, "brand_initial"))) continue;
                    if (p.get("cid") != null && !p.get("cid").equals(s(b, "gc_id"))) continue;
                    if (!matches(s(b, "brand_name"), p.get("key"))) continue;
                    Map<String, Object> o = pick(b, "brand_id", "brand_name", "brand_pic");
                    o.put("brand_sort", (int) lng(s(b, "brand_sort")));
                    o.put("brand_recommend", (int) lng(s(b, "brand_recommend")));
                    out.add(o);
                }
                return page(out, p, "start", 20);
            }
            case "get_stores": {
                List<Object> out = new ArrayList<Object>();
                for (Map<String, Object> st : sorted(t("stores"), "store_sort", false)) {
                    if (!matches(s(st, "store_name"), p.get("key"))) continue;
                    Map<String, Object> o = pick(st, "store_id", "store_name", "store_avatar", "store_zy",
                            "store_credit_percent", "store_collect");
                    o.put("store_sort", (int) lng(s(st, "store_sort")));
                    o.put("store_recommend", (int) lng(s(st, "store_recommend")));
                    o.put("goods_count", String.valueOf(where("goods", "store_id", s(st, "store_id")).size()));
                    o.put("store_credit_average", Float.parseFloat(s(st, "store_credit_average").isEmpty() ? "0" : s(st, "store_credit_average")));
                    out.add(o);
                }
                return page(out, p, "start", 20);
            }
            case "get_area": {
                String pid = p.get("pid") == null ? "0" : p.get("pid");
                List<Object> out = new ArrayList<Object>();
                for (Map<String, Object> a : where("areas", "pid", pid)) {
                    Map<String, Object> o = pick(a, "area_id", "pid", "area_name");
                    o.put("level", (int) lng(s(a, "level")));
                    out.add(o);
                }
                return out;
            }
            case "get_shop_scope": {
                List<Map<String, Object>> all = t("scopes");
                List<Object> out = new ArrayList<Object>();
                int n = Math.min(5, all.size());
                for (int i = 0; i < n; i++) out.add(pick(all.get((scopeTurn * n + i) % all.size()), "scope_id", "scope_content"));
                scopeTurn++;
                return out;
            }
            case "get_shop_banners": {
                List<Object> out = new ArrayList<Object>();
                for (Map<String, Object> b : t("shop_banners")) {
                    if (matches(s(b, "tags"), p.get("tags"))) out.add(pick(b, "banner_id", "banner_url"));
                }
                return page(out, p, "start", 20);
            }
            default:
                throw new Fail("unknown_op");
        }
    }

    // ------------------------------------------------------------------ mall sign-up ops

    private Object mallOp(String act, String op, Map<String, String> p) {
        if ("common_index".equals(act) && "get_goods_class".equals(op)) {
            String pid = p.get("pid");
            return goodsClasses(pid == null || "null".equals(pid) ? "0" : pid, true);
        }
        if (!"common_store_joinin".equals(act)) throw new Fail("unknown_act");
        Map<String, Object> m;
        Map<String, Object> j;
        switch (op) {
            case "": {
                j = joinin(must(member(p.get("mid")), "member_not_exists").get("member_id").toString());
                String step = p.get("step");
                if ("6".equals(step) && "6".equals(s(j, "step"))) j.put("step", "1");
                if ("7".equals(step) && "7".equals(s(j, "step"))) j.put("step", "4");
                return preview(j);
            }
            case "company_info": {
                j = joinin(must(member(p.get("mid")), "member_not_exists").get("member_id").toString());
                return pick(j, "company_name", "company_address", "company_address_detail", "contacts_name", "contacts_phone",
                        "contacts_email", "business_licence_number_electronic", "identity_code", "identity_code_electronic",
                        "province_id");
            }
            case "company_info_save": {
                j = editableJoinin(authed(p), "1", "2");
                copy(p, j, "company_name", "company_name", "province_id", "province_id", "company_address", "company_address",
                        "company_address_detail", "company_address_detail", "contacts_name", "contacts_name",
                        "contacts_phone", "contacts_phone", "contacts_email", "contacts_email",
                        "business_licence_number_electronic", "business_licence_number_electronic",
                        "identity_code", "identity_code", "identity_code_electronic", "identity_code_electronic");
                return "1";
            }
            case "company_info_submit": {
                j = editableJoinin(authed(p), "1", "2");
                for (String k : new String[]{"company_name", "company_address", "company_address_detail", "contacts_name",
                        "contacts_phone", "contacts_email", "business_licence_number_electronic", "identity_code",
                        "identity_code_electronic"}) {
                    if (s(j, k).isEmpty()) throw new Fail("公司资质信息不完整");
                }
                j.put("step", "2");
                return "1";
            }
            case "store_info": {
                j = joinin(must(member(p.get("mid")), "member_not_exists").get("member_id").toString());
                Map<String, Object> o = pick(j, "seller_name", "store_name", "step");
                Map<String, Object> g = find("joinin_grades", "sg_id", s(j, "sg_id"));
                Map<String, Object> c = find("joinin_store_classes", "sc_id", s(j, "sc_id"));
                o.put("sg_name", g == null ? "" : s(g, "sg_name"));
                o.put("sc_name", c == null ? "" : s(c, "sc_name"));
                o.put("store_classes", classRows(j));
                List<Object> grades = new ArrayList<Object>();
                for (Map<String, Object> x : t("joinin_grades")) grades.add(pick(x, "sg_id", "sg_desc"));
                List<Object> classes = new ArrayList<Object>();
                for (Map<String, Object> x : t("joinin_store_classes")) classes.add(pick(x, "sc_id", "sc_desc"));
                o.put("grade_list", grades);
                o.put("store_class", classes);
                return o;
            }
            case "store_info_save": {
                m = authed(p);
                j = editableJoinin(m, "2");
                String seller = p.get("seller_name");
                if (seller != null) {
                    seller = required(seller, "卖家账号不能为空");
                    for (Map<String, Object> x : t("joinins")) if (x != j && seller.equals(s(x, "seller_name"))) throw new Fail("1001006");
                    j.put("seller_name", seller);
                }
                String store = p.get("store_name");
                if (store != null) {
                    store = required(store, "店铺名称不能为空");
                    if (find("stores", "store_name", store) != null) throw new Fail("1001007");
                    for (Map<String, Object> x : t("joinins")) if (x != j && store.equals(s(x, "store_name"))) throw new Fail("1001007");
                    j.put("store_name", store);
                }
                if (p.get("sg_id") != null) j.put("sg_id", must(find("joinin_grades", "sg_id", p.get("sg_id")), "店铺等级不存在").get("sg_id"));
                if (p.get("sc_id") != null) j.put("sc_id", must(find("joinin_store_classes", "sc_id", p.get("sc_id")), "店铺分类不存在").get("sc_id"));
                if (p.get("gc_ids") != null) {
                    List<String> ids = ids(p.get("gc_ids"));
                    List<String> names = ids(p.get("gc_names"));
                    if (ids.size() != 3) throw new Fail("经营类目有误");
                    List<Map<String, Object>> rows = classRows(j);
                    for (Map<String, Object> r : rows) if (ids.get(2).equals(s(r, "id3"))) throw new Fail("经营类目已存在");
                    Map<String, Object> r = new LinkedHashMap<String, Object>();
                    for (int i = 0; i < 3; i++) {
                        Map<String, Object> gc = must(find("goods_classes", "gc_id", ids.get(i)), "经营类目有误");
                        r.put("id" + (i + 1), ids.get(i));
                        r.put("name" + (i + 1), i < names.size() ? names.get(i) : s(gc, "gc_name"));
                    }
                    rows.add(r);
                }
                return "1";
            }
            case "store_class_del": {
                j = editableJoinin(authed(p), "2");
                List<String> ids = ids(p.get("gc_ids"));
                for (Iterator<Map<String, Object>> it = classRows(j).iterator(); it.hasNext(); ) {
                    Map<String, Object> r = it.next();
                    if (ids.size() == 3 && ids.get(2).equals(s(r, "id3"))) {
                        it.remove();
                        return "1";
                    }
                }
                throw new Fail("经营类目不存在");
            }
            case "store_info_submit": {
                j = editableJoinin(authed(p), "2");
                if (s(j, "seller_name").isEmpty() || s(j, "store_name").isEmpty() || s(j, "sg_id").isEmpty()
                        || s(j, "sc_id").isEmpty() || classRows(j).isEmpty()) {
                    throw new Fail("店铺经营信息不完整");
                }
                j.put("step", "3");
                j.put("order_sn", "JO" + now() + s(j, "member_id"));
                return "1";
            }
            case "pay_offline": {
                m = authed(p);
                j = joinin(s(m, "member_id"));
                if (!"4".equals(s(j, "step")) && !"7".equals(s(j, "step"))) throw new Fail("当前状态不能付款");
                j.put("pay_certificate", required(p.get("pay_certificate"), "请上传付款凭证"));
                j.put("pay_certificate_explain", str(p.get("pay_certificate_explain")));
                j.put("step", "5");
                return "1";
            }
            default:
                throw new Fail("unknown_op");
        }
    }

    private Map<String, Object> joinin(String mid) {
        Map<String, Object> j = find("joinins", "member_id", mid);
        if (j == null) {
            j = row("member_id", mid, "step", "1");
            t("joinins").add(j);
        }
        return j;
    }

    private Map<String, Object> editableJoinin(Map<String, Object> m, String... steps) {
        Map<String, Object> j = joinin(s(m, "member_id"));
        if (!Arrays.asList(steps).contains(s(j, "step"))) throw new Fail("当前状态不能修改");
        return j;
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> classRows(Map<String, Object> j) {
        if (!(j.get("store_classes") instanceof List)) j.put("store_classes", new ArrayList<Map<String, Object>>());
        return (List<Map<String, Object>>) j.get("store_classes");
    }

    private Map<String, Object> preview(Map<String, Object> j) {
        String step = s(j, "step");
        Map<String, Object> g = find("joinin_grades", "sg_id", s(j, "sg_id"));
        Map<String, Object> c = find("joinin_store_classes", "sc_id", s(j, "sc_id"));
        BigDecimal charge = money(g == null ? "0" : s(g, "charge"));
        BigDecimal deposit = money(c == null ? "0" : s(c, "deposit"));
        Map<String, Object> o = pick(j, "step", "seller_name", "store_name", "order_sn");
        o.put("tip", step.equals("3") ? "入驻申请已提交,请等待审核" : step.equals("4") ? "审核通过,请缴纳入驻费用"
                : step.equals("5") ? "付款凭证已提交,请等待确认" : step.equals("6") ? "审核未通过,请修改后重新提交"
                : step.equals("7") ? "付款未通过确认,请重新付款" : step.equals("8") ? "店铺已开通" : "请完善入驻资料");
        o.put("store_class", c == null ? "" : s(c, "sc_name"));
        o.put("joinin_year", "1");
        o.put("charge_std", charge.toPlainString() + "元/年");
        o.put("deposit", deposit.toPlainString());
        o.put("pay_amount", charge.add(deposit).toPlainString());
        List<Object> names = new ArrayList<Object>();
        List<Object> rates = new ArrayList<Object>();
        for (Map<String, Object> r : classRows(j)) {
            names.add(Arrays.asList(s(r, "name1"), s(r, "name2"), s(r, "name3")));
            Map<String, Object> gc = find("goods_classes", "gc_id", s(r, "id3"));
            rates.add((gc == null ? "0" : s(gc, "commis_rate")) + "%");
        }
        o.put("store_class_names", names);
        o.put("store_class_deduct_rates", rates);
        return o;
    }

    // ------------------------------------------------------------------ helpers: members, shops, rows

    private Map<String, Object> authed(Map<String, String> p) {
        Map<String, Object> m = member(p.get("mid"));
        String tok = p.get("token");
        if (m == null || tok == null || tok.isEmpty() || !tok.equals(s(m, "token"))) throw new Fail("invalid_token");
        if ("1".equals(s(m, "token_outdated"))) throw new Fail("outdate_token");
        return m;
    }

    private void issueToken(Map<String, Object> m) {
        m.put("token", hex(16));
        m.put("token_date", String.valueOf(now()));
        m.remove("token_outdated");
        if (s(m, "token_wap").isEmpty()) m.put("token_wap", hex(16));
    }

    private Map<String, Object> newMember(String phone, String pwd, String name, String avatar) {
        String id = nextId("members", "member_id");
        Map<String, Object> m = row("member_id", id, "member_name", name, "member_mobile", phone, "password", pwd,
                "paypwd", "", "member_truename", "", "member_sex", "0", "member_birthday", "", "member_qq", "", "member_wx", "",
                "member_email", "", "member_email_bind", "0", "member_areainfo", "",
                "member_avatar", avatar == null ? "" : avatar, "member_exppoints", "0",
                "available_predeposit", "0.00", "freeze_deduct", "0.00", "token", "", "token_date", "", "token_wap", "");
        t("members").add(m);
        t("shops").add(row("shop_id", nextId("shops", "shop_id"), "member_id", id, "shop_name", "分红微店",
                "shop_scope", "你赚钱的方式很特别", "shop_banner", "http://www.shop.example/data/upload/microshop/banner/default.jpg",
                "shop_logo", s(m, "member_avatar"), "shop_time", String.valueOf(now()), "shop_theme", "default", "sc_id", "",
                "store_id", "", "store_name", "", "share_count", "0", "collect_count", "0", "visit_count", "0",
                "prom_num", "0", "sort_order", "100", "shop_qq", "", "is_tpl", "0"));
        return m;
    }

    private Map<String, Object> user(Map<String, Object> m) {
        return pick(m, "member_id", "member_name", "member_qq", "member_sex", "member_email", "member_wx", "member_birthday",
                "member_areainfo", "member_avatar", "member_exppoints", "member_truename", "member_mobile", "token",
                "token_date", "token_wap");
    }

    private Map<String, Object> byMobile(String phone) {
        return phone == null || phone.isEmpty() ? null : find("members", "member_mobile", phone);
    }

    private static String phone(String s) {
        if (s == null || !s.matches("1\\d{10}")) throw new Fail("手机号格式不正确");
        return s;
    }

    private void checkCode(String phone, String code) {
        String[] c = codes.get(phone);
        if (c == null || System.currentTimeMillis() - Long.parseLong(c[1]) > CODE_TTL_MS) throw new Fail("验证码过期");
        if (!c[0].equals(code)) throw new Fail("验证码错误");
    }

    /** A stored password matches what a client sends either as is or as its lowercase MD5 hex. */
    static boolean pwdMatches(String stored, String sent) {
        if (stored == null || stored.isEmpty() || sent == null) return false;
        return stored.equals(sent) || md5(stored).equals(sent) || stored.equals(md5(sent));
    }

    private String thirdKey(String type, String info) {
        Map<String, Object> i = parseObject(info);
        String id = "sina".equals(type) ? s(i, "id") : "wx".equals(type) ? first(i, "unionid", "openid")
                : "qq".equals(type) ? first(i, "figureurl_qq_2", "nickname") : "";
        if (id.isEmpty()) throw new Fail("授权信息有误");
        return type + ":" + id;
    }

    private void bindThird(String key, String type, Map<String, Object> m) {
        Map<String, Object> b = find("third_binds", "key", key);
        if (b == null) t("third_binds").add(row("key", key, "type", type, "member_id", s(m, "member_id")));
        else b.put("member_id", s(m, "member_id"));
    }

    private static Map<String, Object> parseObject(String json) {
        try {
            Object o = toJava(JsonParser.parseString(json == null ? "" : json));
            if (o instanceof Map) return castRow(o);
        } catch (RuntimeException ignored) {
        }
        throw new Fail("授权信息有误");
    }

    private Map<String, Object> ownShop(String mid) {
        return find("shops", "member_id", mid);
    }

    private Map<String, Object> shopGoods(String shopId, String goodsId) {
        for (Map<String, Object> sg : where("shop_goods", "shop_id", shopId)) if (goodsId.equals(s(sg, "goods_id"))) return sg;
        return null;
    }

    private Map<String, Object> fork(String mid, String shopId) {
        for (Map<String, Object> f : where("forks", "member_id", mid)) if (s(f, "shop_id").equals(shopId)) return f;
        return null;
    }

    private Map<String, Object> follow(String from, String to) {
        for (Map<String, Object> f : where("follows", "from_mid", from)) if (s(f, "to_mid").equals(to)) return f;
        return null;
    }

    /** "0" none, "1" I follow them, "2" they follow me, "3" both (friends). */
    private String relation(String me, String other) {
        boolean a = follow(me, other) != null, b = follow(other, me) != null;
        return a && b ? "3" : a ? "1" : b ? "2" : "0";
    }

    /** A goods row with existed/id telling whether (and as which shop row) it is in the given shop. */
    private Map<String, Object> goodsRow(Map<String, Object> g, Map<String, Object> shop, String... keys) {
        Map<String, Object> o = pick(g, keys);
        if (o.containsKey("goods_addtime")) o.put("goods_addtime", lng(s(g, "goods_addtime")));
        Map<String, Object> sg = shop == null ? null : shopGoods(s(shop, "shop_id"), s(g, "goods_id"));
        o.put("existed", sg == null ? 0 : 1);
        o.put("id", sg == null ? "" : s(sg, "id"));
        return o;
    }

    private Map<String, Object> shoptpl(Map<String, Object> sh, String mid) {
        Map<String, Object> o = pick(sh, "shop_logo", "shop_time", "shop_id", "shop_banner", "shop_theme", "shop_name",
                "shop_scope", "prom_num", "store_id", "store_name", "sc_id", "sort_order");
        o.put("shop_type", "1");
        List<Object> goods = new ArrayList<Object>();
        for (Map<String, Object> sg : where("shop_goods", "shop_id", s(sh, "shop_id"))) {
            Map<String, Object> g = find("goods", "goods_id", s(sg, "goods_id"));
            if (g != null && goods.size() < 3) goods.add(row("goods_id", s(g, "goods_id"), "goods_image", s(g, "goods_image")));
        }
        o.put("goods", goods);
        Map<String, Object> f = fork(mid, s(sh, "shop_id"));
        o.put("existed", f == null ? 0 : 1);
        o.put("fork_id", f == null ? "" : s(f, "fork_id"));
        return o;
    }

    private List<Object> goodsClasses(String pid, boolean withRate) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> c : sorted(t("goods_classes"), "gc_sort", false)) {
            if (pid != null && !pid.equals(s(c, "gc_parent_id"))) continue;
            out.add(withRate ? pick(c, "gc_id", "gc_name", "gc_parent_id", "commis_rate", "gc_sort")
                    : pick(c, "gc_id", "gc_name", "gc_parent_id", "gc_sort"));
        }
        return out;
    }

    /** The class id and all its ancestors. */
    private List<String> classChain(String gcId) {
        List<String> chain = new ArrayList<String>();
        Map<String, Object> c = find("goods_classes", "gc_id", gcId);
        while (c != null && chain.size() < 10) {
            chain.add(s(c, "gc_id"));
            c = find("goods_classes", "gc_id", s(c, "gc_parent_id"));
        }
        return chain;
    }

    private Map<String, Object> bankCard(Map<String, Object> c, Map<String, Object> m) {
        Map<String, Object> o = pick(c, "card_id", "bank_no", "bank_user", "bank_name", "if_default", "sort_order", "member_id",
                "add_time", "id_card");
        o.put("member_name", s(m, "member_name"));
        return o;
    }

    static String shopUrl(String shopId, String mid, String vid, String shopType) {
        return "http://www.shop.example/shop/index.php?act=deduct&op=index&shop_id=" + shopId + "&deductid=" + mid
                + "&vid=" + vid + "&shop_type=" + shopType;
    }

    // ------------------------------------------------------------------ helpers: tables

    private List<Map<String, Object>> t(String name) {
        List<Map<String, Object>> l = db.get(name);
        if (l == null) {
            l = new ArrayList<Map<String, Object>>();
            db.put(name, l);
        }
        return l;
    }

    private Map<String, Object> find(String table, String key, String value) {
        if (value == null) return null;
        for (Map<String, Object> r : t(table)) if (value.equals(s(r, key))) return r;
        return null;
    }

    private List<Map<String, Object>> where(String table, String key, String value) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> r : t(table)) if (value != null && value.equals(s(r, key))) out.add(r);
        return out;
    }

    private String nextId(String table, String key) {
        long max = 0;
        for (Map<String, Object> r : t(table)) max = Math.max(max, lng(s(r, key)));
        return String.valueOf(max + 1);
    }

    private static <T> T must(T o, String err) {
        if (o == null) throw new Fail(err);
        return o;
    }

    /** The row if it belongs to the member (member_id, or the member's shop), else Fail(err). */
    private Map<String, Object> mine(Map<String, Object> r, Map<String, Object> m, String err) {
        if (r == null) throw new Fail(err);
        String owner = s(r, "member_id");
        if (owner.isEmpty() && r.containsKey("shop_id")) {
            Map<String, Object> sh = find("shops", "shop_id", s(r, "shop_id"));
            owner = sh == null ? "" : s(sh, "member_id");
        }
        if (!owner.equals(s(m, "member_id"))) throw new Fail(err);
        return r;
    }

    static String s(Map<String, Object> r, String key) {
        Object v = r == null ? null : r.get(key);
        return v == null ? "" : v.toString();
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }

    private static String first(Map<String, Object> r, String... keys) {
        for (String k : keys) if (!s(r, k).isEmpty()) return s(r, k);
        return "";
    }

    private static String required(String v, String err) {
        if (v == null || v.trim().isEmpty() || "null".equals(v)) throw new Fail(err);
        return v.trim();
    }

    /** Copies request params to row fields, as pairs param, field; only params that were sent. */
    private static void copy(Map<String, String> p, Map<String, Object> r, String... pairs) {
        for (int i = 0; i + 1 < pairs.length; i += 2) if (p.get(pairs[i]) != null) r.put(pairs[i + 1], p.get(pairs[i]));
    }

    static Map<String, Object> pick(Map<String, Object> r, String... keys) {
        Map<String, Object> o = new LinkedHashMap<String, Object>();
        for (String k : keys) {
            Object v = r.get(k);
            o.put(k, v == null ? "" : v);
        }
        return o;
    }

    private static Map<String, Object> row(Object... kv) {
        Map<String, Object> o = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < kv.length; i += 2) o.put(kv[i].toString(), kv[i + 1]);
        return o;
    }

    private static List<String> ids(String csv) {
        List<String> out = new ArrayList<String>();
        if (csv != null) for (String x : csv.split(",")) if (!x.trim().isEmpty()) out.add(x.trim());
        return out;
    }

    private static boolean matches(String text, String key) {
        return key == null || key.trim().isEmpty() || "null".equals(key) || text.toLowerCase().contains(key.trim().toLowerCase());
    }

    /** Offset paging: start (or offset; default 0) and num (default dflt). */
    private static List<Object> page(List<Object> rows, Map<String, String> p, String startKey, int dflt) {
        int start = (int) Math.max(0, lng(p.get(startKey) != null ? p.get(startKey) : p.get("offset")));
        long num = p.get("num") == null ? dflt : lng(p.get("num"));
        if (num <= 0) num = dflt;
        if (start >= rows.size()) return new ArrayList<Object>();
        return new ArrayList<Object>(rows.subList(start, (int) Math.min(rows.size(), start + num)));
    }

    /** Sorted copy by a field, numerically when both values are numbers. */
    private static List<Map<String, Object>> sorted(List<Map<String, Object>> rows, final String field, boolean desc) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>(rows);
        Comparator<Map<String, Object>> c = new Comparator<Map<String, Object>>() {
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                String x = s(a, field), y = s(b, field);
                try {
                    return new BigDecimal(x.isEmpty() ? "0" : x).compareTo(new BigDecimal(y.isEmpty() ? "0" : y));
                } catch (NumberFormatException e) {
                    return x.compareTo(y);
                }
            }
        };
        Collections.sort(out, desc ? Collections.reverseOrder(c) : c);
        return out;
    }

    private static boolean inDates(long time, Map<String, String> p) {
        long from = day(p.get("startdate")), to = day(p.get("enddate"));
        return (from < 0 || time >= from) && (to < 0 || time < to + 86400);
    }

    private static long day(String d) {
        if (d == null) return -1;
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(d).getTime() / 1000;
        } catch (Exception e) {
            return -1;
        }
    }

    static long lng(String s) {
        if (s == null) return 0;
        try {
            return new BigDecimal(s.trim()).longValue();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static BigDecimal money(String s) {
        try {
            return new BigDecimal(s.trim()).setScale(2, RoundingMode.HALF_UP);
        } catch (RuntimeException e) {
            return BigDecimal.ZERO.setScale(2);
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) sb.append(String.format("%02x", x & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
