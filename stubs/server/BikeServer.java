// Stand-in for the app's backend (the bike-sharing server, which commands the bikes' locks).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's backend (the bike-sharing server, which also commands the bikes' locks).
 * It runs in-process on loopback: a JDK HttpServer for the JSON API and the older GET/form API,
 * and a Java-WebSocket server for {@code /socket/conn}. Its state lives in memory, seeded from
 * {@code seed.json} beside this file, and every call is answered from that state.
 * The areas of the API register their routes from the *Api classes of this package.
 */
public class BikeServer {

    /** One HTTP call: the JSON body of a POST, the query or form fields, the headers and the raw body. */
    public static class Req {
        public String path;
        public String method;
        public JSONObject json = new JSONObject();
        public Map<String, String> params = new HashMap<>();
        public Map<String, String> headers = new HashMap<>();
        public byte[] body;
        public String contentType = "";

        public String str(String key) {
            String v = params.get(key);
            return v != null ? v : json.optString(key, "");
        }
    }

    /** An HTTP route: answers a JSONObject, a JSONArray or any other text, or a byte[] for a file. */
    public interface Route {
        Object handle(Req r) throws Exception;
    }

    /** A socket command: {@code msg} is the whole message the app sent. */
    public interface Command {
        void handle(Session s, JSONObject msg) throws Exception;
    }

    /** One app connected to the socket. */
    public class Session {
        public final WebSocket ws;
        public final String token;

        Session(WebSocket ws, String token) {
            this.ws = ws;
            this.token = token;
        }

        public void send(String url, String state, String info, Object data) {
            JSONObject m = new JSONObject();
            put(m, "url", url);
            put(m, "state", state);
            put(m, "state_info", info);
            if (data != null) put(m, "data", data);
            if (ws.isOpen()) ws.send(m.toString());
        }
    }

    private static BikeServer shared;

    /** The one server of this process, started on first use; it points the app at itself. */
    public static synchronized BikeServer shared() {
        if (shared == null) {
            shared = new BikeServer();
            shared.start();
            System.setProperty("kycfdc.api", shared.api());
            System.setProperty("kycfdc.socket", shared.socket());
        }
        return shared;
    }

    public JSONObject db;
    /** SMS codes by phone: the last code sent to each, as written to the log. */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    public final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** Files stored by upload and served back, by path. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();

    private final Map<String, Route> posts = new HashMap<>();
    private final Map<String, Route> gets = new HashMap<>();
    private final Map<String, Command> commands = new HashMap<>();
    private HttpServer http;
    private WebSocketServer sockets;

    public BikeServer() {
        reset();
        MainApi.register(this);
        UnlockApi.register(this);
        AccountApi.register(this);
        WalletApi.register(this);
        ReportApi.register(this);
        OldApi.register(this);
    }

    /** Back to the seed data. */
    public synchronized void reset() {
        try (InputStream in = BikeServer.class.getResourceAsStream("/server/seed.json")) {
            db = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (Exception e) {
            throw new IllegalStateException("seed.json", e);
        }
        smsCodes.clear();
        files.clear();
    }

    public void post(String path, Route r) {
        posts.put(path, r);
    }

    public void get(String path, Route r) {
        gets.put(path, r);
    }

    public void command(String url, Command c) {
        commands.put(url, c);
    }

    public String api() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public String socket() {
        return "ws://127.0.0.1:" + sockets.getPort();
    }

    public void start() {
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.createContext("/", this::serve);
            http.start();
            sockets = new WebSocketServer(new InetSocketAddress("127.0.0.1", freePort())) {
                @Override
                public void onOpen(WebSocket conn, ClientHandshake handshake) {
                    String token = query(handshake.getResourceDescriptor()).get("token");
                    Session s = new Session(conn, token == null ? "" : token);
                    conn.setAttachment(s);
                    synchronized (BikeServer.this) {
                        if (user(s.token) == null) {
                            s.send("/socket/conn", "01", "未登录", null);
                            conn.close();
                            return;
                        }
                        sessions.put(s.token, s);
                    }
                    s.send("/socket/conn", "00", "连接成功", null);
                }

                @Override
                public void onClose(WebSocket conn, int code, String reason, boolean remote) {
                    Session s = conn.getAttachment();
                    if (s != null) sessions.remove(s.token, s);
                }

                @Override
                public void onMessage(WebSocket conn, String message) {
                    Session s = conn.getAttachment();
                    if (sessions.get(s.token) != s) return;
                    try {
                        JSONObject msg = new JSONObject(message);
                        Command c = commands.get(msg.optString("url"));
                        synchronized (BikeServer.this) {
                            if (c != null) c.handle(s, msg);
                            else s.send(msg.optString("url"), "404", "未知命令", null);
                        }
                    } catch (Exception e) {
                        log("socket: " + e);
                    }
                }

                @Override
                public void onError(WebSocket conn, Exception ex) {
                    log("socket error: " + ex);
                }

                @Override
                public void onStart() {
                }
            };
            sockets.setReuseAddr(true);
            sockets.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() throws InterruptedException {
        http.stop(0);
        sockets.stop();
    }

    private static int freePort() throws java.io.IOException {
        try (java.net.ServerSocket s = new java.net.ServerSocket(0, 0, java.net.InetAddress.getByName("127.0.0.1"))) {
            return s.getLocalPort();
        }
    }

    private void serve(HttpExchange ex) {
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath();
            ex.getRequestHeaders().forEach((k, v) -> r.headers.put(k.toLowerCase(), v.get(0)));
            r.contentType = r.headers.getOrDefault("content-type", "");
            r.body = ex.getRequestBody().readAllBytes();
            r.params.putAll(query(ex.getRequestURI().getRawQuery() == null ? "" : "?" + ex.getRequestURI().getRawQuery()));
            String text = new String(r.body, StandardCharsets.UTF_8).trim();
            if (r.contentType.startsWith("application/x-www-form-urlencoded")) {
                r.params.putAll(query("?" + text));
            } else if (text.startsWith("{")) {
                r.json = new JSONObject(text);
            }
            Route route = ("GET".equals(r.method) ? gets : posts).get(r.path);
            if (route == null) route = posts.get(r.path);
            Object out;
            if (route == null && files.containsKey(r.path)) {
                out = files.get(r.path);
            } else if (route == null) {
                reply(ex, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
                return;
            } else {
                synchronized (this) {
                    out = route.handle(r);
                }
            }
            log(r.method + " " + r.path + " " + (r.json.length() > 0 ? r.json : r.params) + " -> " + (out instanceof byte[] ? "file" : out));
            if (out instanceof byte[]) {
                reply(ex, 200, (byte[]) out, "application/octet-stream");
            } else {
                reply(ex, 200, String.valueOf(out).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
            }
        } catch (Exception e) {
            log("error " + ex.getRequestURI() + ": " + e);
            try {
                reply(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
            } catch (Exception ignored) {
            }
        }
    }

    private static void reply(HttpExchange ex, int code, byte[] body, String type) throws java.io.IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }

    /** The query fields of a resource path or URL ("...?a=1&b=2"), decoded. */
    public static Map<String, String> query(String uri) {
        Map<String, String> m = new HashMap<>();
        int q = uri.indexOf('?');
        if (q < 0) return m;
        for (String kv : uri.substring(q + 1).split("&")) {
            if (kv.isEmpty()) continue;
            int e = kv.indexOf('=');
            try {
                m.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), "UTF-8"),
                        e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException ignored) {
            }
        }
        return m;
    }

    // ---- answers ----

    /** {state:"00", state_info, data} */
    public static JSONObject ok(Object data) {
        JSONObject o = new JSONObject();
        put(o, "state", "00");
        put(o, "state_info", "成功");
        if (data != null) put(o, "data", data);
        return o;
    }

    public static JSONObject fail(String state, String info) {
        JSONObject o = new JSONObject();
        put(o, "state", state);
        put(o, "state_info", info);
        return o;
    }

    public static JSONObject put(JSONObject o, String key, Object value) {
        try {
            return o.put(key, value);
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** An object from key/value pairs. */
    public static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    // ---- state ----

    /** A table of the state (an array under that name), made empty when missing. */
    public JSONArray table(String name) {
        JSONArray t = db.optJSONArray(name);
        if (t == null) {
            t = new JSONArray();
            put(db, name, t);
        }
        return t;
    }

    /** The first row of a table whose field equals the value, or null. */
    public JSONObject find(String table, String field, String value) {
        JSONArray t = table(table);
        for (int i = 0; i < t.length(); i++) {
            JSONObject row = t.optJSONObject(i);
            if (row != null && value != null && value.equals(row.optString(field, null))) return row;
        }
        return null;
    }

    /** The user logged in with this token, or null. */
    public JSONObject user(String token) {
        return token == null || token.isEmpty() ? null : find("users", "token", token);
    }

    /** The next number of a counter kept in the state. */
    public int next(String counter) {
        int n = db.optInt("next_" + counter, 1);
        put(db, "next_" + counter, n + 1);
        return n;
    }

    /**
     * Starts a ride of this user on this bike: a row in "rides" (order_id, phone, bike_qr, start_ms,
     * use_status "1" riding / "5" stopped for a while, ended), the bike taken ("1" = in use) and the
     * user's bike_status "2" (riding; "0" none). MainApi tells the app of it over the socket while it runs.
     */
    public JSONObject startRide(JSONObject user, JSONObject bike) {
        JSONObject ride = obj("order_id", "R" + (100000 + next("order")), "phone", user.optString("phone"),
                "bike_qr", bike.optString("bike_qr"), "start_ms", System.currentTimeMillis(), "use_status", "1", "ended", false);
        table("rides").put(ride);
        put(bike, "status", "1");
        put(user, "bike_status", "2");
        if (rideStarted != null) rideStarted.accept(ride);
        return ride;
    }

    /** What MainApi does when a ride starts (it tells the app over the socket). */
    public java.util.function.Consumer<JSONObject> rideStarted;

    /** The ride this user has not ended, or null. */
    public JSONObject openRide(JSONObject user) {
        JSONArray t = table("rides");
        for (int i = 0; i < t.length(); i++) {
            JSONObject r = t.optJSONObject(i);
            if (user.optString("phone").equals(r.optString("phone")) && !r.optBoolean("ended")) return r;
        }
        return null;
    }

    public static void log(String line) {
        System.out.println("[server] " + line);
    }
}
