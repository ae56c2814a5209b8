// Part of the stand-in for the app's backend (see BikeServer).
package server;

import org.json.JSONObject;

/**
 * Routes of the server stand-in (see BikeServer) for unlocking: the bike's info before an unlock
 * (its lock and, for a Bluetooth lock, the lock's address and keys: bike fields "mac",
 * "bluetooth_seckey", "debluetooth_key"), the socket's use command, which opens a network lock and
 * starts the ride, and the use report after the app opened a Bluetooth lock itself. A bike is in
 * service unless its "online" is "0".
 */
final class UnlockApi {

    static void register(BikeServer s) {
        // five fields at the top level, the Bluetooth lock's address and key under data
        s.post("/bike/bikeinfo", r -> {
            JSONObject user = s.user(r.str("token"));
            if (user == null) return BikeServer.fail("01", "请先登录");
            JSONObject bike = s.find("bikes", "bike_qr", r.str("bike_qr"));
            if (bike == null) return BikeServer.fail("02", "车辆不存在");
            JSONObject o = BikeServer.ok(BikeServer.obj("bluetooth_mac", bike.optString("mac"),
                    "bluetooth_seckey", bike.optString("bluetooth_seckey")));
            BikeServer.put(o, "lock_type", bike.optString("lock_type", "0"));
            BikeServer.put(o, "use_bikesta", s.openRide(user) != null ? "1" : "0");
            BikeServer.put(o, "bike_online", bike.optString("online", "1"));
            BikeServer.put(o, "bike_ridsta", "1".equals(bike.optString("status")) ? "1" : "0");
            BikeServer.put(o, "debluetooth_key", bike.optString("debluetooth_key"));
            return o;
        });
        // a network lock opens on command and the ride starts; a Bluetooth lock is the app's to open
        // (it checks the balance itself), so that use gets no answer here: the app reports it
        // through /bikebluetooth/use
        s.command("/socket/bike/use", (session, msg) -> {
            JSONObject data = msg.optJSONObject("data");
            JSONObject user = s.user(session.token);
            JSONObject bike = s.find("bikes", "bike_qr", data == null ? "" : data.optString("bike_qr"));
            String url = "/socket/bike/use";
            if (user == null) {
                session.send(url, "01", "请先登录", null);
            } else if (bike == null) {
                session.send(url, "02", "车辆不存在", null);
            } else if (s.openRide(user) != null) {
                session.send(url, "03", "您当前处于骑行状态，请结费后再试", null);
            } else if ("0".equals(bike.optString("online", "1"))) {
                session.send(url, "04", "当前车辆处于非运营状态", null);
            } else if ("1".equals(bike.optString("status"))) {
                session.send(url, "05", "当前车辆处于骑行状态", null);
            } else if ("1".equals(bike.optString("lock_type"))) {
                return;
            } else if (user.optInt("amount") <= 0) {
                session.send(url, "18", "余额不足，请充值", null);
            } else {
                JSONObject ride = s.startRide(user, bike);
                session.send(url, "00", "开锁成功", BikeServer.obj("order_id", ride.getString("order_id"), "bike_qr", bike.getString("bike_qr")));
            }
        });
        s.post("/bikebluetooth/use", r -> {
            JSONObject user = s.user(r.str("token"));
            if (user == null) return BikeServer.fail("01", "请先登录");
            JSONObject bike = s.find("bikes", "bike_qr", r.str("bike_qr"));
            if (bike == null) return BikeServer.fail("02", "车辆不存在");
            if (!"1".equals(bike.optString("lock_type"))) return BikeServer.fail("03", "该车辆不是蓝牙锁");
            if (s.openRide(user) != null) return BikeServer.fail("04", "您当前处于骑行状态");
            if ("1".equals(bike.optString("status"))) return BikeServer.fail("05", "当前车辆处于骑行状态");
            return BikeServer.ok(BikeServer.obj("order_id", s.startRide(user, bike).getString("order_id")));
        });
    }
}
