// Part of the stand-in for the app's backend (see BikeServer).
package server;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.UUID;

import static server.BikeServer.fail;
import static server.BikeServer.obj;
import static server.BikeServer.ok;
import static server.BikeServer.put;

/** Routes of the server stand-in (see BikeServer): SMS codes, login, the user's profile and the real-name check. */
final class AccountApi {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String PHONE = "^1\\d{10}$";

    static void register(BikeServer s) {
        // type 1: log in, type 2: change the bound number. The code goes to the log, not to a phone.
        s.post("/auth/requestsmsvc", r -> {
            String pn = r.str("pn");
            if (!pn.matches(PHONE)) return fail("01", "手机号码格式不正确");
            if (r.str("type").equals("2") && s.find("users", "phone", pn) != null) return fail("02", "该手机号已被使用");
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            s.smsCodes.put(pn, code);
            BikeServer.log("sms to " + pn + ": " + code);
            return ok(null);
        });
        // A phone seen for the first time gets a new user.
        s.post("/auth/login", r -> {
            String pn = r.str("pn");
            if (!pn.matches(PHONE)) return fail("01", "手机号码格式不正确");
            if (!useCode(s, pn, r.str("vc"))) return fail("03", "验证码错误");
            JSONObject u = s.find("users", "phone", pn);
            if (u == null) {
                u = obj("phone", pn, "nick_name", "", "pic_url", "", "amount", 0, "give_amount", 0, "deposit", 0,
                        "real_name_status", "-1", "bike_status", "0");
                s.table("users").put(u);
            }
            put(u, "token", UUID.randomUUID().toString());
            return ok(put(profile(u), "token", u.getString("token")));
        });
        s.post("/user/getinfo", r -> {
            JSONObject u = s.user(r.str("token"));
            return u == null ? fail("10", "请先登录") : ok(profile(u));
        });
        // The nickname; or the phone with a code sent to the new number, which ends the login.
        s.post("/user/updateinfo", r -> {
            JSONObject u = s.user(r.str("token"));
            if (u == null) return fail("10", "请先登录");
            if (r.json.has("phone_num")) {
                String pn = r.str("phone_num");
                if (!pn.matches(PHONE)) return fail("01", "手机号码格式不正确");
                if (s.find("users", "phone", pn) != null) return fail("02", "该手机号已被使用");
                if (!useCode(s, pn, r.str("vc"))) return fail("03", "验证码错误");
                put(u, "phone", pn);
                put(u, "token", "");
            }
            if (r.json.has("nick_name")) {
                String name = r.str("nick_name").trim();
                if (name.isEmpty() || name.length() > 16) return fail("04", "昵称长度应为1-16个字");
                put(u, "nick_name", name);
            }
            return ok(null);
        });
        s.post("/user/realname", r -> {
            JSONObject u = s.user(r.str("token"));
            if (u == null) return fail("10", "请先登录");
            if (r.str("real_name").trim().isEmpty() || !idNumber(r.str("id_card"))) return fail("05", "姓名或身份证号有误");
            put(u, "real_name", r.str("real_name").trim());
            put(u, "id_card", r.str("id_card").toUpperCase());
            put(u, "real_name_status", "0");
            return ok(null);
        });
    }

    /** The profile as /user/getinfo and the login answer it; amounts are whole fen. */
    static JSONObject profile(JSONObject u) {
        return obj("phone", u.optString("phone"), "nick_name", u.optString("nick_name"), "pic_url", u.optString("pic_url"),
                "auth_status", u.optInt("deposit") > 0 ? "0" : "-1", "real_name_status", u.optString("real_name_status", "-1"),
                "deposit", String.valueOf(u.optInt("deposit")), "desp", u.optString("desp", "0"),
                "bike_status", u.optString("bike_status", "0"),
                "amount", obj("amount", String.valueOf(u.optInt("amount")), "give_amount", String.valueOf(u.optInt("give_amount"))));
    }

    /** True if this is the code last sent to the phone; a code serves once. */
    private static boolean useCode(BikeServer s, String pn, String vc) {
        String code = s.smsCodes.get(pn);
        return code != null && code.equals(vc) && s.smsCodes.remove(pn, code);
    }

    /** A mainland ID number: 17 digits and the ISO 7064 check character. */
    private static boolean idNumber(String id) {
        if (!id.matches("^\\d{17}[\\dXx]$")) return false;
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }
}
