// Part of the stand-in for the app's backend (see BikeServer).
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import static server.BikeServer.fail;
import static server.BikeServer.obj;
import static server.BikeServer.ok;
import static server.BikeServer.put;

/**
 * Routes of the server stand-in (see BikeServer): the wallet (balance, recharge tiers, deposit,
 * riding plans, charges, refunds, bills), the credit history, the ride card and the coupons.
 * Tables: charge_list (tiers, charge_type 1 recharge / 2 deposit), riding_plans, orders, bills,
 * credits, ride_cards, raffles (coupons) and exchange_codes; amounts are fen.
 * A charge only records an unpaid order: payment itself never happens here (the pay stand-ins answer unpaid).
 */
final class WalletApi {

    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(BikeServer s) {
        s.post("/account/amount", r -> {
            JSONObject u = s.user(r.str("token"));
            if (u == null) return fail("10", "请先登录");
            return ok(obj("deposit_amount", String.valueOf(u.optInt("deposit")), "account_amount", String.valueOf(u.optInt("amount")),
                    "discount_amount", String.valueOf(u.optInt("give_amount")), "real_total_amount", String.valueOf(u.optInt("amount"))));
        });
        s.post("/account/getactivitychargelist", r -> {
            JSONArray list = new JSONArray();
            JSONArray t = s.table("charge_list");
            for (int i = 0; i < t.length(); i++) {
                if (t.getJSONObject(i).optString("charge_type").equals(r.str("charge_type"))) list.put(t.getJSONObject(i));
            }
            return list.length() == 0 ? fail("20", "暂无充值活动") : ok(obj("list", list));
        });
        s.post("/account/getchargecouponlist", r -> s.user(r.str("token")) == null ? fail("10", "请先登录") : ok(s.table("riding_plans")));
        s.post("/account/charge", r -> charge(s, r));
        s.post("/account/refund", r -> {
            JSONObject u = s.user(r.str("token"));
            if (u == null) return fail("10", "请先登录");
            int amount = u.optInt("amount");
            if (amount <= 0) return fail("25", "没有可退还的余额");
            put(u, "amount", 0);
            bill(s, u, amount, "余额退款", "0");
            return ok(null);
        });
        s.post("/account/refunddeposit", r -> {
            JSONObject u = s.user(r.str("token"));
            if (u == null) return fail("10", "请先登录");
            int deposit = u.optInt("deposit");
            if (deposit <= 0) return fail("26", "您未缴纳押金");
            if (s.openRide(u) != null) return fail("27", "骑行中不能退还押金");
            put(u, "deposit", 0);
            bill(s, u, deposit, "押金退还", "0");
            return ok(null);
        });
        s.post("/account/billlist", r -> {
            JSONObject u = s.user(r.str("token"));
            return u == null ? fail("10", "请先登录") : ok(obj("list", page(s, "bills", u, r.json.optInt("page", 1), r.json.optInt("page_size", 10))));
        });
        s.post("/user/creditlist", r -> {
            JSONObject u = s.user(r.str("token"));
            return u == null ? fail("10", "请先登录") : ok(page(s, "credits", u, r.json.optInt("page", 1), r.json.optInt("size", 10)));
        });
        s.post("/account/usercoupon", r -> {
            JSONObject u = s.user(r.str("token"));
            if (u == null) return fail("10", "请先登录");
            JSONArray t = s.table("ride_cards");
            for (int i = t.length() - 1; i >= 0; i--) {
                JSONObject c = t.getJSONObject(i);
                if (c.optString("phone").equals(u.optString("phone")) && c.optString("end_time").compareTo(day(0)) >= 0) {
                    return ok(obj("type", c.optInt("type"), "coupon_name", c.optString("coupon_name"),
                            "begin_time", c.optString("begin_time"), "end_time", c.optString("end_time")));
                }
            }
            return ok(obj("type", 0));
        });
        s.post("/raffle/queryuserrafflelist", r -> {
            JSONObject u = s.user(r.str("token"));
            if (u == null) return fail("10", "请先登录");
            JSONArray list = page(s, "raffles", u, r.json.optInt("page", 1), r.json.optInt("page_size", 10));
            for (int i = 0; i < list.length(); i++) {
                JSONObject c = new JSONObject(list.getJSONObject(i).toString());
                if (c.optString("state").equals("0") && c.optString("expire_time").compareTo(day(0)) < 0) put(c, "state", "2");
                list.put(i, c);
            }
            return ok(obj("list", list));
        });
        s.post("/raffle/exchangecode", r -> {
            JSONObject u = s.user(r.str("token"));
            if (u == null) return fail("10", "请先登录");
            JSONObject code = s.find("exchange_codes", "code", r.str("code").trim());
            if (code == null) return fail("30", "兑换码不存在");
            if (!code.optString("used_by").isEmpty()) return fail("31", "兑换码已被使用");
            put(code, "used_by", u.optString("phone"));
            s.table("raffles").put(obj("phone", u.optString("phone"), "raffle_url", "", "expire_time", day(code.optInt("days")),
                    "raffle_name", code.optString("raffle_name"), "raffle_amount", code.optString("raffle_amount"),
                    "raffle_type", code.optString("raffle_type"), "state", "0"));
            return ok(null);
        });
    }

    /** Records an unpaid order for a recharge (trade_type 2), the deposit (1) or a riding plan (its type) and returns its pay parameters. */
    private static JSONObject charge(BikeServer s, BikeServer.Req r) throws Exception {
        JSONObject u = s.user(r.str("token"));
        if (u == null) return fail("10", "请先登录");
        int channel = r.json.optInt("pay_channel"), trade = r.json.optInt("trade_type");
        long pay = r.json.optLong("pay_amount"), discount = r.json.optLong("discount_amount");
        if (channel != 1 && channel != 3) return fail("21", "支付方式有误");
        if (pay <= 0 || discount < 0 || discount >= pay) return fail("23", "充值金额有误");
        String subject;
        if (trade == 1) {
            if (u.optInt("deposit") > 0) return fail("22", "您已缴纳押金");
            if (discount != 0 || tier(s, "2", pay, 0) == null) return fail("23", "押金金额有误");
            subject = "押金";
        } else if (trade == 2) {
            if (discount > 0 && tier(s, "1", pay, discount) == null) return fail("23", "充值金额有误");
            subject = "余额充值";
        } else {
            JSONObject plan = s.find("riding_plans", "type", String.valueOf(trade));
            if (plan == null || plan.optLong("real_amount") + plan.optLong("discount_amount") != pay
                    || plan.optLong("discount_amount") != discount) return fail("24", "套餐信息有误");
            subject = plan.optString("coupon_name");
        }
        String orderId = "C" + (100000 + s.next("charge"));
        s.table("orders").put(obj("order_id", orderId, "phone", u.optString("phone"), "trade_type", trade, "pay_channel", channel,
                "pay_amount", pay, "discount_amount", discount, "subject", subject, "status", "unpaid", "create_time", now()));
        String nonce = new BigInteger(64, RANDOM).toString(16), time = String.valueOf(System.currentTimeMillis() / 1000);
        String token = "out_trade_no=" + orderId + "&total_amount=" + (pay - discount) / 100.0 + "&subject=" + subject;
        String sign = md5(token + "&nonce_str=" + nonce + "&timestamp=" + time);
        return ok(obj("order_id", orderId, "charge_token", token + "&sign=" + sign,
                "we_chat", obj("sign", sign, "app_id", "YOUR_WECHAT_APP_ID", "package", "Sign=WXPay", "nonce_str", nonce, "time_stamp", time)));
    }

    /** The active tier of this charge type whose amount (and bonus) the charge names, or null. */
    private static JSONObject tier(BikeServer s, String type, long pay, long discount) {
        JSONArray t = s.table("charge_list");
        for (int i = 0; i < t.length(); i++) {
            JSONObject c = t.optJSONObject(i);
            if (c.optString("charge_type").equals(type) && c.optLong("charge_amount") == pay
                    && (discount == 0 || c.optInt("status") == 1 && c.optLong("discount") == discount)) return c;
        }
        return null;
    }

    /** One page of the user's rows of a table, newest first. */
    private static JSONArray page(BikeServer s, String table, JSONObject u, int page, int size) {
        JSONArray mine = new JSONArray(), out = new JSONArray();
        JSONArray t = s.table(table);
        for (int i = t.length() - 1; i >= 0; i--) {
            if (t.optJSONObject(i).optString("phone").equals(u.optString("phone"))) mine.put(t.optJSONObject(i));
        }
        for (int i = Math.max(page - 1, 0) * size; i < mine.length() && out.length() < size; i++) out.put(mine.opt(i));
        return out;
    }

    /** A line of the user's bill (account details); pay_type "0" system, "1" Alipay, "3" WeChat. */
    static void bill(BikeServer s, JSONObject u, long amount, String desc, String payType) {
        s.table("bills").put(obj("phone", u.optString("phone"), "bill_amount", String.valueOf(amount), "bill_time", now(),
                "bill_type_desc", desc, "pay_type", payType));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    private static String day(int plus) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, plus);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
    }

    private static String md5(String text) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }
}
