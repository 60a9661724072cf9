// Stand-in for the room server and the stats server (not the real services): keeps rooms in memory, prints every request and its answer.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RoomServer {
    private static final Map<String, String> APP_IDS = Map.of(
            "agora", "5f3c9a1e7b2d4c68a0e1f9b3d7c2a4e6",
            "zego", "2024061801");

    private static class Room {
        final Map<String, Map<String, String>> members = new LinkedHashMap<>();
        String option;
        String pushAddr;
    }

    /** An error answer: errno plus message (errno 404 means an HTTP 404). */
    private static class Fail extends Exception {
        private static final long serialVersionUID = 1L;
        final int errno;
        Fail(int errno, String msg) { super(msg); this.errno = errno; }
    }

    private final HttpServer http;
    private final String vendor;
    private final int heartbeatSeconds;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Room> rooms = new HashMap<>();
    private final Map<String, Integer> heartbeats = new HashMap<>();
    private final List<String> requests = new ArrayList<>();
    private final List<Map<String, String>> statReports = new ArrayList<>();
    private ExecutorService executor;

    public RoomServer(int port, String vendor, int heartbeatSeconds) {
        this.vendor = vendor;
        this.heartbeatSeconds = heartbeatSeconds;
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind port " + port, e);
        }
        http.createContext("/", this::exchange);
    }

    public RoomServer start() {
        executor = Executors.newFixedThreadPool(4);
        http.setExecutor(executor);
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
        if (executor != null) executor.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public synchronized Map<String, Map<String, String>> members(String roomId) {
        Map<String, Map<String, String>> copy = new LinkedHashMap<>();
        Room room = rooms.get(roomId);
        if (room != null) room.members.forEach((u, m) -> copy.put(u, new LinkedHashMap<>(m)));
        return copy;
    }

    public synchronized String roomOption(String roomId) {
        Room room = rooms.get(roomId);
        return room == null ? null : room.option;
    }

    public synchronized String roomPushAddr(String roomId) {
        Room room = rooms.get(roomId);
        return room == null ? null : room.pushAddr;
    }

    public synchronized int heartbeats(String roomId, String userId) {
        return heartbeats.getOrDefault(roomId + "\n" + userId, 0);
    }

    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public synchronized List<Map<String, String>> statReports() {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> r : statReports) copy.add(new LinkedHashMap<>(r));
        return copy;
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = new LinkedHashMap<>();
            parse(ex.getRequestURI().getRawQuery(), params);
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            int status = 200;
            String body;
            synchronized (this) {
                requests.add(path);
                log("--> " + ex.getRequestMethod() + " " + path + " " + params);
                try {
                    body = answer(0, "ok", handle(path, params));
                } catch (Fail f) {
                    if (f.errno == 404) { status = 404; body = f.getMessage(); }
                    else body = answer(f.errno, f.getMessage(), null);
                }
                log("<-- " + status + " " + body);
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", status == 200
                    ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
            ex.sendResponseHeaders(status, bytes.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
        } finally {
            ex.close();
        }
    }

    /** Runs one request under the server lock; returns the data object or throws Fail. */
    private Map<String, Object> handle(String path, Map<String, String> p) throws Fail {
        Map<String, Object> data = new LinkedHashMap<>();
        switch (path) {
            case "/room/getRtc": {
                String roomId = need(p, "roomId");
                need(p, "userId");
                rooms.computeIfAbsent(roomId, k -> new Room());
                data.put("vendor", vendor);
                data.put("timestamp", System.currentTimeMillis() / 1000);
                data.put("heartbeat_duration", String.valueOf(heartbeatSeconds));
                return data;
            }
            case "/stream/pubRtc": {
                need(p, "roomId");
                need(p, "userId");
                String v = need(p, "vendor");
                String appId = APP_IDS.get(v);
                if (appId == null) throw new Fail(1002, "no app credentials for vendor " + v);
                data.put("vendor", v);
                data.put("app_id", appId);
                data.put("token", hex(16));
                data.put("aes_key", hex(8));
                data.put("qos_app_name", "interact_" + v);
                return data;
            }
            case "/room/join": {
                String roomId = need(p, "roomId"), userId = need(p, "userId");
                Room room = rooms.computeIfAbsent(roomId, k -> new Room());
                Map<String, String> m = new LinkedHashMap<>();
                for (String k : new String[] {"pushAddr", "pullAddr", "userOption", "vendor"}) {
                    m.put(k, p.getOrDefault(k, ""));
                }
                room.members.put(userId, m);
                if (!p.getOrDefault("roomPushAddr", "").isEmpty()) room.pushAddr = p.get("roomPushAddr");
                if (!p.getOrDefault("roomOption", "").isEmpty()) room.option = p.get("roomOption");
                return data;
            }
            case "/room/updateMemberOption":
                member(p).put("userOption", p.getOrDefault("userOption", ""));
                return data;
            case "/room/updateRoomOption":
                member(p);
                rooms.get(p.get("roomId")).option = p.getOrDefault("roomOption", "");
                return data;
            case "/room/userHeartbeat":
                member(p);
                heartbeats.merge(p.get("roomId") + "\n" + p.get("userId"), 1, Integer::sum);
                return data;
            case "/room/quit":
                member(p);
                rooms.get(p.get("roomId")).members.remove(p.get("userId"));
                return data;
            case "/stat/common":
            case "/stat/rtc": {
                Map<String, String> report = new LinkedHashMap<>(p);
                report.put("path", path);
                statReports.add(report);
                log("STAT " + report);
                return data;
            }
            default:
                throw new Fail(404, "no such path: " + path);
        }
    }

    private static String need(Map<String, String> p, String key) throws Fail {
        String v = p.get(key);
        if (v == null || v.isEmpty()) throw new Fail(1001, "missing " + key);
        return v;
    }

    /** The options of the member named by roomId/userId, or Fail 1004. */
    private Map<String, String> member(Map<String, String> p) throws Fail {
        String roomId = need(p, "roomId"), userId = need(p, "userId");
        Room room = rooms.get(roomId);
        Map<String, String> m = room == null ? null : room.members.get(userId);
        if (m == null) throw new Fail(1004, "user " + userId + " is not in room " + roomId);
        return m;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static void parse(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static String answer(int errno, String errmsg, Map<String, Object> data) {
        StringBuilder sb = new StringBuilder("{\"errno\":").append(errno).append(",\"errmsg\":");
        quote(errmsg, sb).append(",\"data\":{");
        if (data != null) {
            String sep = "";
            for (Map.Entry<String, Object> e : data.entrySet()) {
                quote(e.getKey(), sb.append(sep)).append(':');
                if (e.getValue() instanceof Number) sb.append(e.getValue());
                else quote(String.valueOf(e.getValue()), sb);
                sep = ",";
            }
        }
        return sb.append("}}").toString();
    }

    private static StringBuilder quote(String s, StringBuilder sb) {
        sb.append('"');
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"');
    }

    private synchronized void log(String line) {
        System.out.println(line);
        System.out.flush();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8360;
        String vendor = args.length > 1 ? args[1] : "agora";
        int heartbeat = args.length > 2 ? Integer.parseInt(args[2]) : 15;
        RoomServer server = new RoomServer(port, vendor, heartbeat).start();
        server.log("RoomServer listening on http://127.0.0.1:" + server.port()
                + " (vendor " + vendor + ", heartbeat " + heartbeat + " s)");
    }
}
