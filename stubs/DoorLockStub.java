// Stand-in for the door-lock vendor's platform that DoorLockConfig calls (/v3/lock/initialize,
// /v3/lock/detail, /v3/lock/changeAdminKeyboardPwd), so that setting up a lock runs on this machine.
// Run: java stubs/DoorLockStub.java   (listens on 127.0.0.1:18083, the default of door-lock.base-url)
// It answers from its input and keeps its locks while it runs: a new lock gets a fresh lock id and fresh
// key data; /v3/lock/detail shows a lock as kept (alias, lock data, key data, admin password).
// The client id and access token must match the program's settings (env DOOR_LOCK_CLIENT_ID /
// DOOR_LOCK_ACCESS_TOKEN, defaults as in application.yml).
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class DoorLockStub {

    static final String CLIENT_ID = System.getenv().getOrDefault("DOOR_LOCK_CLIENT_ID", "dorm-lock-client");
    static final String ACCESS_TOKEN = System.getenv().getOrDefault("DOOR_LOCK_ACCESS_TOKEN", "door-lock-token-change-me");
    static final AtomicLong NEXT_ID = new AtomicLong(System.currentTimeMillis() / 1000 * 100);
    static final Map<String, Map<String, String>> LOCKS = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18083), 0);
        server.createContext("/v3/lock/initialize", ex -> {
            Map<String, String> f = form(ex);
            if (f == null) {
                return;
            }
            if (f.getOrDefault("lockData", "").isEmpty()) {
                reply(ex, error(-1, "lockData is empty"));
                return;
            }
            Map<String, String> lock = new HashMap<>();
            lock.put("lockId", String.valueOf(NEXT_ID.incrementAndGet()));
            lock.put("lockAlias", f.getOrDefault("lockAlias", ""));
            lock.put("lockData", f.get("lockData"));
            lock.put("keyData", UUID.randomUUID().toString().replace("-", ""));
            lock.put("adminPwd", "");
            LOCKS.put(lock.get("lockId"), lock);
            reply(ex, "{\"lockId\":" + lock.get("lockId") + "}");
        });
        server.createContext("/v3/lock/detail", ex -> {
            Map<String, String> lock = lock(ex, form(ex));
            if (lock != null) {
                StringBuilder json = new StringBuilder("{\"errcode\":0");
                lock.forEach((k, v) -> json.append(",\"").append(k).append("\":\"").append(v).append('"'));
                reply(ex, json.append('}').toString());
            }
        });
        server.createContext("/v3/lock/changeAdminKeyboardPwd", ex -> {
            Map<String, String> f = form(ex);
            Map<String, String> lock = lock(ex, f);
            if (lock == null) {
                return;
            }
            if (!f.getOrDefault("password", "").matches("\\d{4,9}")) {
                reply(ex, error(-3008, "password must be 4 to 9 digits"));
                return;
            }
            lock.put("adminPwd", f.get("password"));
            reply(ex, error(0, "ok"));
        });
        server.start();
        System.out.println("Door-lock platform stand-in on 127.0.0.1:18083");
    }

    /** The request's form fields, or null (and an error answered) when the credentials are wrong. */
    static Map<String, String> form(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                map.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        if (!CLIENT_ID.equals(map.get("clientId")) || !ACCESS_TOKEN.equals(map.get("accessToken"))) {
            reply(ex, error(10003, "invalid clientId or accessToken"));
            return null;
        }
        return map;
    }

    static Map<String, String> lock(HttpExchange ex, Map<String, String> f) throws IOException {
        if (f == null) {
            return null;
        }
        Map<String, String> lock = LOCKS.get(f.getOrDefault("lockId", ""));
        if (lock == null) {
            reply(ex, error(-4, "lock does not exist"));
        }
        return lock;
    }

    static String error(int code, String msg) {
        return "{\"errcode\":" + code + ",\"errmsg\":\"" + msg + "\"}";
    }

    static void reply(HttpExchange ex, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
