// Part of the stand-in for the app's backend (see BikeServer).
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Routes of the server stand-in (see BikeServer): uploads, fault reports (repair, feedback, illegal
 * parking, unlock problems), the user's messages and the promotions.
 */
final class ReportApi {

    static void register(BikeServer s) {
        // multipart: file, file_type ("1" avatar, "2" report picture), token; answers the stored file's URL
        s.post("/upload/file", r -> {
            Map<String, String> names = new HashMap<>();
            Map<String, byte[]> parts = multipart(r, names);
            JSONObject user = s.user(text(parts.get("token")));
            if (user == null) return BikeServer.fail("01", "未登录");
            byte[] file = parts.get("file");
            if (file == null || file.length == 0) return BikeServer.fail("02", "请选择图片");
            String type = text(parts.get("file_type"));
            String path = "/files/upload/" + s.next("upload") + "_" + names.getOrDefault("file", "file");
            s.files.put(path, file);
            String url = s.api() + path;
            if ("1".equals(type)) BikeServer.put(user, "pic_url", url);
            return BikeServer.ok(BikeServer.obj("url", url));
        });
        // fault_code: "1,2,3,4,99" parts from repair, "6" feedback, "8" illegal parking, or unlock's own
        s.post("/bike/faultreport", r -> {
            JSONObject user = s.user(r.str("token"));
            if (user == null) return BikeServer.fail("01", "未登录");
            String code = r.str("fault_code");
            if (code.isEmpty()) return BikeServer.fail("02", "请选择故障类型");
            String qr = r.str("bike_qr");
            if (!qr.isEmpty() && s.find("bikes", "bike_qr", qr) == null) return BikeServer.fail("03", "车辆编号有误");
            s.table("reports").put(BikeServer.obj("id", String.valueOf(s.next("report")), "phone", user.optString("phone"),
                    "bike_qr", qr, "fault_code", code, "mark", r.str("mark"), "url", r.str("url"),
                    "time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
            return BikeServer.ok(null);
        });
        // the user's messages, page (from 1) of size
        s.post("/message/querymessage", r -> {
            JSONObject user = s.user(r.str("token"));
            if (user == null) return BikeServer.fail("01", "未登录");
            int page = Math.max(1, r.json.optInt("page", 1)), size = Math.max(1, r.json.optInt("size", 10));
            JSONArray all = s.table("messages"), list = new JSONArray();
            int seen = 0;
            for (int i = 0; i < all.length(); i++) {
                JSONObject m = all.getJSONObject(i);
                if (!user.optString("phone").equals(m.optString("phone"))) continue;
                if (seen >= (page - 1) * size && seen < page * size) {
                    list.put(BikeServer.obj("id", m.optString("id"), "msg_title", m.optString("msg_title"),
                            "refer_url", m.optString("refer_url"), "msg_content", m.optString("msg_content")));
                }
                seen++;
            }
            return BikeServer.ok(BikeServer.obj("list", list, "total", seen));
        });
        // ids: one id or several, comma-separated, of the user's own messages
        s.post("/message/deletemessage", r -> {
            JSONObject user = s.user(r.str("token"));
            if (user == null) return BikeServer.fail("01", "未登录");
            JSONArray all = s.table("messages");
            int removed = 0;
            for (String id : r.str("ids").split(",")) {
                for (int i = all.length() - 1; i >= 0; i--) {
                    JSONObject m = all.getJSONObject(i);
                    if (m.optString("id").equals(id.trim()) && user.optString("phone").equals(m.optString("phone"))) {
                        all.remove(i);
                        removed++;
                    }
                }
            }
            return removed > 0 ? BikeServer.ok(null) : BikeServer.fail("02", "消息不存在");
        });
        // promotions that have not ended; pictures on this server get its address
        s.post("/activity/queryactivityinfo", r -> {
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            JSONArray all = s.table("activities"), list = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject a = new JSONObject(all.getJSONObject(i).toString());
                if (a.optString("activity_end_time").compareTo(today) < 0) continue;
                for (String k : new String[] {"activity_image", "activity_thumbnail"}) {
                    if (a.optString(k).startsWith("/")) a.put(k, s.api() + a.optString(k));
                }
                list.put(a);
            }
            return BikeServer.ok(BikeServer.obj("list", list));
        });
        s.get("/files/activity.png", r -> {
            try (InputStream in = ReportApi.class.getResourceAsStream("/server/activity.png")) {
                return in.readAllBytes();
            }
        });
    }

    private static String text(byte[] b) {
        return b == null ? "" : new String(b, StandardCharsets.UTF_8).trim();
    }

    /** The parts of a multipart/form-data body by field name; file names go into names. */
    static Map<String, byte[]> multipart(BikeServer.Req r, Map<String, String> names) {
        Map<String, byte[]> parts = new HashMap<>();
        int b = r.contentType.indexOf("boundary=");
        if (b < 0 || r.body == null) return parts;
        String boundary = "--" + r.contentType.substring(b + 9).replace("\"", "").split(";")[0].trim();
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) continue;
            String head = part.substring(0, end);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            String value = part.substring(end + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            parts.put(name.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (file.find()) names.put(name.group(1), file.group(1));
        }
        return parts;
    }
}
