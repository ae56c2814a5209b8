// Part of the stand-in for the app's backend (see BikeServer).
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

/**
 * Routes of the server stand-in (see BikeServer) for the home map and the ride: nearby bikes and
 * parking fences, bike details, where a ridden bike stands (its "loca" code), the ride's socket
 * commands (status while it runs, temporary stop, return, find the bike), the forced return, the
 * last trips, advertisements, app info with the update file, the service phone and the push id.
 * <p>
 * loca codes, from the bike's point: "0" inside a parking fence, "5" inside the service area
 * (seed "area": centre and radius in metres), "7" outside it by up to 30 km, "10" further out.
 */
final class MainApi {

    static void register(BikeServer s) {
        s.rideStarted = ride -> sendStatus(s, ride);

        s.post("/advertisement/advertisementinfo", r -> BikeServer.ok(BikeServer.obj("list", s.table("ads"))));

        s.post("/app/infoH", r -> {
            JSONObject app = s.db.getJSONObject("app");
            String path = app.getString("download_url");
            if (path.startsWith("/")) {
                s.files.computeIfAbsent(path, p -> ("kycfdc " + app.optString("version") + " package\n").repeat(2048).getBytes(StandardCharsets.UTF_8));
                path = s.api() + path;
            }
            JSONObject o = BikeServer.ok(null);
            BikeServer.put(o, "download_url", path);
            BikeServer.put(o, "update_type", app.getString("update_type"));
            BikeServer.put(o, "version", app.getString("version"));
            BikeServer.put(o, "open", app.getString("open"));
            return o;
        });

        s.post("/fence/companyinfoH", r -> BikeServer.put(BikeServer.ok(null), "ph", s.db.getJSONObject("company").getString("ph")));

        s.post("/message/savejpushinfo", r -> {
            JSONObject user = s.user(r.str("token"));
            if (user == null) return BikeServer.fail("01", "请先登录");
            BikeServer.put(user, "pchannel_id", r.str("pchannel_id"));
            BikeServer.put(user, "dev_id", r.str("dev_id"));
            return BikeServer.ok(null);
        });

        s.post("/map/nearbike", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject b : near(s.table("bikes"), r, "lat", "lng")) {
                out.put(BikeServer.obj("bike_qr", b.getString("bike_qr"), "lat", b.getDouble("lat"), "lng", b.getDouble("lng"), "status", b.getString("status")));
            }
            return BikeServer.ok(out.length() == 0 ? JSONObject.NULL : out);
        });

        s.post("/map/nearfav", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject f : near(s.table("fences"), r, "lat", "lng")) {
                JSONArray pts = new JSONArray();
                JSONArray p = f.getJSONArray("points");
                for (int i = 0; i < p.length(); i++) {
                    pts.put(BikeServer.obj("lat", p.getJSONArray(i).getDouble(0), "lng", p.getJSONArray(i).getDouble(1)));
                }
                out.put(BikeServer.obj("fence_mars_lat", f.getDouble("lat"), "fence_mars_lng", f.getDouble("lng"),
                        "description", f.getString("description"), "mars_gps_list", pts));
            }
            return BikeServer.ok(out.length() == 0 ? JSONObject.NULL : out);
        });

        s.post("/bike/getinfo", r -> {
            JSONObject bike = s.find("bikes", "bike_qr", r.str("bike_qr"));
            if (bike == null) return BikeServer.fail("01", "车辆不存在");
            return BikeServer.ok(BikeServer.obj("bike_qr", bike.getString("bike_qr"), "loca", loca(s, bike),
                    "om_price", bike.getString("om_price"), "om_price_min", bike.getString("om_price_min")));
        });

        s.post("/bike/usingloca", r -> {
            JSONObject user = s.user(r.str("token"));
            if (user == null) return BikeServer.fail("01", "请先登录");
            JSONObject ride = s.openRide(user);
            if (ride == null) return BikeServer.fail("02", "您当前没有骑行中的车辆");
            return BikeServer.ok(BikeServer.obj("loca", loca(s, s.find("bikes", "bike_qr", ride.getString("bike_qr")))));
        });

        s.post("/bike/forcereturn", r -> {
            JSONObject user = s.user(r.str("token"));
            if (user == null) return BikeServer.fail("01", "请先登录");
            JSONObject ride = s.openRide(user);
            if (ride == null || !ride.getString("order_id").equals(r.str("order_id"))) return BikeServer.fail("02", "订单不存在或已结束");
            JSONObject bike = s.find("bikes", "bike_qr", ride.getString("bike_qr"));
            if (loca(s, bike).equals("10")) return BikeServer.fail("12", "服务区域30公里外不可结束骑行");
            // The carry fee: 10 yuan and 1 yuan for each started km outside the area.
            double out = outside(s, bike);
            int carry = out > 0 ? 1000 + 100 * (int) Math.ceil(out / 1000) : 0;
            JSONObject end = endRide(s, user, ride, carry);
            BikeServer.put(end, "sub_amount", String.valueOf(carry));
            return BikeServer.ok(end);
        });

        s.post("/user/trip", r -> {
            JSONObject user = s.user(r.str("token"));
            if (user == null) return BikeServer.fail("01", "请先登录");
            List<JSONObject> trips = new ArrayList<>();
            JSONArray rides = s.table("rides");
            for (int i = rides.length() - 1; i >= 0; i--) {
                JSONObject ride = rides.getJSONObject(i);
                if (ride.optBoolean("ended") && ride.getString("phone").equals(user.getString("phone"))) trips.add(ride);
            }
            int size = Math.max(1, r.json.optInt("size", 10)), from = (Math.max(1, r.json.optInt("page", 1)) - 1) * size;
            JSONArray out = new JSONArray();
            for (int i = from; i < Math.min(trips.size(), from + size); i++) {
                JSONObject t = trips.get(i);
                out.put(BikeServer.obj("order_id", t.getString("order_id"), "bike_id", t.getString("bike_qr"), "use_time", t.getString("use_time"),
                        "real_pay", t.getString("real_pay"), "begin_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(t.getLong("start_ms")))));
            }
            return BikeServer.ok(out);
        });

        s.command("/socket/heart/ping", (session, msg) -> {
            session.send("/socket/heart/pong", "00", "成功", BikeServer.obj("seq", msg.optInt("seq")));
            JSONObject user = s.user(session.token);
            if (user != null) BikeServer.put(user, "last_ping", msg.optInt("seq"));
            JSONObject ride = user == null ? null : s.openRide(user);
            if (ride != null) sendStatus(s, ride);
        });

        s.command("/socket/bike/templock", (session, msg) -> tempLock(s, session, msg, "/socket/bike/templock", "5"));
        s.command("/socket/bike/tempunlock", (session, msg) -> tempLock(s, session, msg, "/socket/bike/tempunlock", "1"));

        s.command("/socket/bike/return", (session, msg) -> {
            String url = "/socket/bike/return";
            JSONObject user = s.user(session.token);
            JSONObject ride = user == null ? null : s.openRide(user);
            JSONObject data = msg.optJSONObject("data");
            if (ride == null || data == null || !ride.getString("order_id").equals(data.optString("order_id"))) {
                session.send(url, "02", "订单不存在或已结束", null);
                return;
            }
            String loca = loca(s, s.find("bikes", "bike_qr", ride.getString("bike_qr")));
            if (loca.equals("7") || loca.equals("10")) {
                session.send(url, "07", "当前位置不在服务区内，不能还车", null);
                return;
            }
            session.send(url, "00", "还车成功", endRide(s, user, ride, 0));
        });

        s.command("/socket/bike/findbysound", (session, msg) -> find(s, session, msg, "/socket/bike/findbysound", "sound"));
        s.command("/socket/bike/findbylight", (session, msg) -> find(s, session, msg, "/socket/bike/findbylight", "light"));
    }

    /** Rows within scale km (default 10) of the request's lat/lng, nearest first, at most limit. */
    private static List<JSONObject> near(JSONArray table, BikeServer.Req r, String lat, String lng) throws Exception {
        LatLng at = new LatLng(r.json.getDouble("lat"), r.json.getDouble("lng"));
        double radius = Double.parseDouble(r.json.optString("scale", "10")) * 1000;
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < table.length(); i++) {
            JSONObject row = table.getJSONObject(i);
            if (distance(at, row.getDouble(lat), row.getDouble(lng)) <= radius) out.add(row);
        }
        out.sort((a, b) -> Double.compare(distance(at, a.optDouble(lat), a.optDouble(lng)), distance(at, b.optDouble(lat), b.optDouble(lng))));
        int limit = r.json.optInt("limit", 30);
        return out.size() > limit ? out.subList(0, limit) : out;
    }

    private static double distance(LatLng a, double lat, double lng) {
        return AMapUtils.calculateLineDistance(a, new LatLng(lat, lng));
    }

    /** Metres the bike stands outside the service area (0 inside). */
    private static double outside(BikeServer s, JSONObject bike) {
        JSONObject area = s.db.optJSONObject("area");
        double d = distance(new LatLng(area.optDouble("lat"), area.optDouble("lng")), bike.optDouble("lat"), bike.optDouble("lng"));
        return Math.max(0, d - area.optDouble("radius"));
    }

    static String loca(BikeServer s, JSONObject bike) {
        double lat = bike.optDouble("lat"), lng = bike.optDouble("lng");
        JSONArray fences = s.table("fences");
        for (int i = 0; i < fences.length(); i++) {
            if (inside(fences.optJSONObject(i).optJSONArray("points"), lat, lng)) return "0";
        }
        double out = outside(s, bike);
        return out == 0 ? "5" : out <= 30000 ? "7" : "10";
    }

    /** Ray casting over the polygon's [lat, lng] corners. */
    private static boolean inside(JSONArray pts, double lat, double lng) {
        boolean in = false;
        for (int i = 0, j = pts.length() - 1; i < pts.length(); j = i++) {
            double yi = pts.optJSONArray(i).optDouble(0), xi = pts.optJSONArray(i).optDouble(1);
            double yj = pts.optJSONArray(j).optDouble(0), xj = pts.optJSONArray(j).optDouble(1);
            if ((yi > lat) != (yj > lat) && lng < (xj - xi) * (lat - yi) / (yj - yi) + xi) in = !in;
        }
        return in;
    }

    /** Whole minutes ridden, at least 1. */
    private static long minutes(JSONObject ride) {
        return Math.max(1, (System.currentTimeMillis() - ride.optLong("start_ms") + 59999) / 60000);
    }

    /** The ride's price in fen: om_price for each started om_price_min minutes. */
    private static int price(BikeServer s, JSONObject ride) {
        JSONObject bike = s.find("bikes", "bike_qr", ride.optString("bike_qr"));
        long per = Math.max(1, Long.parseLong(bike.optString("om_price_min", "30")));
        return (int) ((minutes(ride) + per - 1) / per) * Integer.parseInt(bike.optString("om_price", "0"));
    }

    private static void sendStatus(BikeServer s, JSONObject ride) {
        JSONObject user = s.find("users", "phone", ride.optString("phone"));
        BikeServer.Session session = user == null ? null : s.sessions.get(user.optString("token"));
        if (session == null) return;
        session.send("/socket/bike/status/using", "00", "骑行中", BikeServer.obj("bike_qr", ride.optString("bike_qr"),
                "order_id", ride.optString("order_id"), "use_status", ride.optString("use_status"),
                "use_time", String.valueOf(minutes(ride)), "use_price", String.valueOf(price(s, ride))));
    }

    /** Ends the ride, takes its price and the carry fee from the balance (gift money first) and frees the bike. */
    private static JSONObject endRide(BikeServer s, JSONObject user, JSONObject ride, int carry) {
        int pay = price(s, ride) + carry;
        int give = user.optInt("give_amount"), fromGive = Math.min(Math.max(give, 0), pay);
        BikeServer.put(user, "give_amount", give - fromGive);
        BikeServer.put(user, "amount", user.optInt("amount") - (pay - fromGive));
        BikeServer.put(user, "bike_status", "0");
        BikeServer.put(ride, "ended", true);
        BikeServer.put(ride, "end_ms", System.currentTimeMillis());
        BikeServer.put(ride, "use_time", String.valueOf(minutes(ride)));
        BikeServer.put(ride, "real_pay", String.valueOf(pay));
        BikeServer.put(s.find("bikes", "bike_qr", ride.optString("bike_qr")), "status", "2");
        WalletApi.bill(s, user, pay, "骑行消费", "0");
        return BikeServer.obj("usetime", ride.optString("use_time"), "pay", String.valueOf(pay),
                "amount", String.valueOf(user.optInt("amount")), "give_amount", String.valueOf(user.optInt("give_amount")));
    }

    private static void tempLock(BikeServer s, BikeServer.Session session, JSONObject msg, String url, String status) {
        JSONObject user = s.user(session.token);
        JSONObject ride = user == null ? null : s.openRide(user);
        JSONObject data = msg.optJSONObject("data");
        if (ride == null || data == null || !ride.optString("bike_qr").equals(data.optString("bike_qr"))) {
            session.send(url, "02", "您当前没有骑行中的车辆", null);
            return;
        }
        if (status.equals("5") && loca(s, s.find("bikes", "bike_qr", ride.optString("bike_qr"))).equals("10")) {
            session.send(url, "12", "服务区域30公里外不可临时停车", null);
            return;
        }
        BikeServer.put(ride, "use_status", status);
        session.send(url, "00", "成功", null);
        sendStatus(s, ride);
    }

    private static void find(BikeServer s, BikeServer.Session session, JSONObject msg, String url, String how) {
        JSONObject data = msg.optJSONObject("data");
        JSONObject bike = data == null ? null : s.find("bikes", "bike_qr", data.optString("bike_qr"));
        if (bike == null || s.user(session.token) == null) {
            session.send(url, "01", "车辆不存在", null);
            return;
        }
        BikeServer.put(bike, "signal", how);
        session.send(url, "00", "成功", null);
    }
}
