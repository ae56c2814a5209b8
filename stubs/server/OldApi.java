// Part of the stand-in for the app's backend (see BikeServer).
package server;

import com.az.kycfdc.utils.AppComm;
import com.az.kycfdc.utils.MyMD5;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static server.BikeServer.obj;
import static server.BikeServer.put;

/**
 * Routes of the server stand-in (see BikeServer): the older API of the xUtils screens. Lists answer
 * a JSON array of rows (with rownum, or userid for reservations) or an object {Code, Message}
 * (Code "0030" = no data); actions answer an object with Message. Signed calls check the headers
 * sign/ts/uid against AppComm.Key and answer a failed check as a JSON-escaped string.
 */
final class OldApi {

    private static final String NO_DATA = "0030";

    static void register(BikeServer s) {
        s.get("/old/credit/list", r -> page(rows(s, "old_credits", r.str("UserId")), r.str("Row"), r.str("Page"), row -> row));
        s.get("/old/invite/list", r -> page(rows(s, "old_invites", r.str("UserId")), r.str("Row"), r.str("Page"), row -> {
            JSONObject friend = s.find("users", "phone", row.optString("inviter"));
            return obj("inviter", row.optString("inviter"),
                    "isrealname", friend != null && "0".equals(friend.optString("real_name_status")) ? "1" : "0");
        }));
        s.get("/old/returnreview/list", r -> page(rows(s, "old_reviews", r.str("userid")), r.str("rows"), r.str("page"), row -> row));
        s.get("/old/company/info", r -> s.db.optJSONObject("old_company"));
        s.get("/old/withdraw/list", r -> signed(s, r) ? page(rows(s, "old_withdrawals", r.str("userid")), r.str("rows"), r.str("page"), row -> row) : badSign());
        s.get("/old/expense/list", r -> {
            if (!signed(s, r)) return badSign();
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject row : rows(s, "old_expenses", r.str("userid"))) {
                if (row.optString("querytype").equals(r.str("querytype"))) list.add(row);
            }
            return page(list, r.str("rows"), r.str("page"), row -> row);
        });
        s.get("/old/user/data", r -> {
            if (!signed(s, r)) return badSign();
            JSONObject u = s.find("users", "phone", r.str("userid"));
            if (u == null) return obj("Message", "用户不存在");
            int score = 100;
            for (JSONObject c : rows(s, "old_credits", u.optString("phone"))) {
                score += (c.optInt("credittype") >= 5 ? -1 : 1) * c.optInt("creditscore");
            }
            return obj("UserId", u.optString("phone"), "Balance", yuan(u.optInt("amount")), "Deposit", yuan(u.optInt("deposit")),
                    "CreditScore", String.valueOf(score), "FullName", u.optString("real_name"), "CardNumber", u.optString("id_card"));
        });
        s.get("/old/user/icon", r -> {
            JSONObject u = s.find("users", "phone", r.str("UserId"));
            String pic = u == null ? "" : u.optString("pic_url");
            byte[] file = pic.isEmpty() ? null : s.files.get(pic.replaceFirst("^https?://[^/]+", ""));
            return file != null ? file : obj("Message", "暂无头像");
        });

        // Reservations: rows {seqno, phone, bike_qr, equipmentname, bespeaktime, bespeak_ms, gpsaddress, state}
        // state 0 reserved, 1 used (a ride started on that bike), 2 failed, 3 cancelled.
        s.post("/old/bespeak/add", r -> {
            JSONObject u = s.find("users", "phone", r.str("UserId"));
            if (u == null) return obj("Message", "用户不存在，请先登录");
            if (!reservations(s, u.optString("phone"), true).isEmpty()) return obj("Message", "您已有预约中的车辆");
            JSONObject bike = nearestFreeBike(s, r.str("Latitude"), r.str("Longitude"));
            if (bike == null) return obj("Message", "该位置没有可预约的车辆");
            long now = System.currentTimeMillis();
            JSONObject row = obj("seqno", "B" + (100000 + s.next("bespeak")), "phone", u.optString("phone"),
                    "bike_qr", bike.optString("bike_qr"), "equipmentname", r.str("EquipmentName"),
                    "bespeaktime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now)), "bespeak_ms", now,
                    "gpsaddress", r.str("GpsAddress"), "state", "0");
            s.table("old_reservations").put(row);
            return obj("UserId", u.optString("phone"), "SeqNo", row.optString("seqno"), "DeviceNo", bike.optString("bike_qr"));
        });
        s.post("/old/bespeak/state", r -> {
            JSONObject row = s.find("old_reservations", "seqno", r.str("SeqNo"));
            if (row == null) return obj("Message", "预约不存在");
            settle(s, row);
            if (!row.optString("state").equals("0")) return obj("Message", "该预约已结束，不能修改");
            if (!r.str("State").matches("[123]")) return obj("Message", "预约状态有误");
            put(row, "state", r.str("State"));
            return obj("Message", r.str("State").equals("3") ? "取消预约成功" : "修改成功");
        });
        s.get("/old/bike/ring", r -> {
            JSONObject bike = s.find("bikes", "bike_qr", r.str("deviceNo"));
            if (bike == null) return obj("Message", "车辆不存在");
            for (JSONObject row : reservations(s, r.str("userid"), true)) {
                if (row.optString("bike_qr").equals(bike.optString("bike_qr"))) {
                    put(bike, "rings", bike.optInt("rings") + 1);
                    return obj("Message", "响铃成功");
                }
            }
            return obj("Message", "您没有预约该车辆");
        });
        s.get("/old/bespeak/current", r -> reservationList(reservations(s, r.str("userId"), true)));
        s.get("/old/bespeak/list", r -> reservationList(reservations(s, r.str("userId"), false)));
    }

    /** The rows of a table that belong to the user (field "phone"), in order. */
    private static List<JSONObject> rows(BikeServer s, String table, String phone) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray t = s.table(table);
        for (int i = 0; i < t.length(); i++) {
            if (phone.equals(t.optJSONObject(i).optString("phone"))) list.add(t.optJSONObject(i));
        }
        return list;
    }

    /** One page of rows (numbered from 1 over all pages), or Code 0030 when that page is empty. */
    private static Object page(List<JSONObject> list, String rows, String page, java.util.function.Function<JSONObject, JSONObject> shape) throws Exception {
        int size = Integer.parseInt(rows), from = (Integer.parseInt(page) - 1) * size;
        JSONArray out = new JSONArray();
        for (int i = Math.max(from, 0); i < Math.min(from + size, list.size()); i++) {
            JSONObject row = new JSONObject(shape.apply(list.get(i)).toString());
            row.remove("phone");
            out.put(row.put("rownum", i + 1));
        }
        return out.length() > 0 ? out : obj("Code", NO_DATA, "Message", "暂无数据");
    }

    /**
     * True when the sign header is the MD5 of the sorted query, ts and uid joined as k=v&... plus the key, and ts is within
     * five minutes of the server's clock (moved by old_clock_offset seconds of the state, which stands for a phone whose clock is off).
     */
    private static boolean signed(BikeServer s, BikeServer.Req r) {
        Map<String, String> m = new TreeMap<>(r.params);
        m.put("ts", r.headers.getOrDefault("ts", ""));
        m.put("uid", r.headers.getOrDefault("uid", ""));
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : m.entrySet()) sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        long ts;
        try {
            ts = Long.parseLong(m.get("ts"));
        } catch (NumberFormatException e) {
            return false;
        }
        return Math.abs(System.currentTimeMillis() / 1000 + s.db.optLong("old_clock_offset") - ts) <= 300
                && MyMD5.md5(sb + AppComm.Key).equals(r.headers.get("sign"));
    }

    private static String badSign() {
        return JSONObject.quote(obj("Code", "0001", "Message", "签名验证失败，").toString());
    }

    private static String yuan(int fen) {
        return String.format("%.2f", fen / 100.0);
    }

    /** The user's reservations, newest first; only those still reserved when asked. */
    private static List<JSONObject> reservations(BikeServer s, String phone, boolean open) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject row : rows(s, "old_reservations", phone)) {
            settle(s, row);
            if (!open || row.optString("state").equals("0")) list.add(0, row);
        }
        return list;
    }

    /** A reservation whose bike the user has started riding since is used (state 1). */
    private static void settle(BikeServer s, JSONObject row) {
        if (!row.optString("state").equals("0")) return;
        JSONArray rides = s.table("rides");
        for (int i = 0; i < rides.length(); i++) {
            JSONObject ride = rides.optJSONObject(i);
            if (ride.optString("phone").equals(row.optString("phone")) && ride.optString("bike_qr").equals(row.optString("bike_qr"))
                    && ride.optLong("start_ms") >= row.optLong("bespeak_ms")) put(row, "state", "1");
        }
    }

    private static Object reservationList(List<JSONObject> list) {
        if (list.isEmpty()) return obj("Code", NO_DATA, "Message", "暂无预约记录");
        JSONArray out = new JSONArray();
        for (JSONObject row : list) {
            out.put(obj("userid", row.optString("phone"), "deviceno", row.optString("bike_qr"), "seqno", row.optString("seqno"),
                    "bespeaktime", row.optString("bespeaktime"), "gpsaddress", row.optString("gpsaddress"),
                    "state", row.optString("state"), "equipmentname", row.optString("equipmentname")));
        }
        return out;
    }

    /** The free bike (not in use, not reserved) nearest the point, within 100 m. */
    private static JSONObject nearestFreeBike(BikeServer s, String lat, String lng) {
        double la, ln;
        try {
            la = Double.parseDouble(lat);
            ln = Double.parseDouble(lng);
        } catch (NumberFormatException e) {
            return null;
        }
        JSONObject best = null;
        double bestM = 100;
        JSONArray bikes = s.table("bikes");
        for (int i = 0; i < bikes.length(); i++) {
            JSONObject b = bikes.optJSONObject(i);
            if (b.optString("status").equals("1") || reservedBike(s, b.optString("bike_qr"))) continue;
            double dy = (b.optDouble("lat") - la) * 111320, dx = (b.optDouble("lng") - ln) * 111320 * Math.cos(Math.toRadians(la));
            double m = Math.sqrt(dx * dx + dy * dy);
            if (m <= bestM) {
                best = b;
                bestM = m;
            }
        }
        return best;
    }

    private static boolean reservedBike(BikeServer s, String qr) {
        JSONArray t = s.table("old_reservations");
        for (int i = 0; i < t.length(); i++) {
            JSONObject row = t.optJSONObject(i);
            settle(s, row);
            if (row.optString("bike_qr").equals(qr) && row.optString("state").equals("0")) return true;
        }
        return false;
    }
}
