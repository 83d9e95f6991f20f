// Stand-in for the WeChat mini-program API that WeChatService calls (jscode2session, cgi-bin/token,
// wxa/business/getuserphonenumber), so that the door-lock mini-program's sign-in runs on this machine.
// Run: java stubs/WeChatStub.java   (listens on 127.0.0.1:18082, the default of wechat.base-url)
// It answers from its input: a login code gives the openid "stub-openid-<code>"; a phone code gives the
// mobile number it ends with (11 digits starting with 1). The app id and secret must match the program's
// settings (env WECHAT_APP_ID / WECHAT_APP_SECRET, defaults as in application.yml).
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeChatStub {

    static final String APP_ID = System.getenv().getOrDefault("WECHAT_APP_ID", "wx-dorm-lock");
    static final String APP_SECRET = System.getenv().getOrDefault("WECHAT_APP_SECRET", "wechat-secret-change-me");
    static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18082), 0);
        server.createContext("/sns/jscode2session", ex -> {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (!app(q)) {
                reply(ex, error(40125, "invalid appid or secret"));
            } else if (q.getOrDefault("js_code", "").isEmpty()) {
                reply(ex, error(40029, "invalid code"));
            } else {
                // Any non-empty code is accepted any number of times and always gives the same
                // openid. The real jscode2session accepts each login code only once.
                reply(ex, "{\"openid\":\"stub-openid-" + q.get("js_code") + "\",\"session_key\":\"" + UUID.randomUUID() + "\"}");
            }
        });
        server.createContext("/cgi-bin/token", ex -> {
            if (!app(query(ex.getRequestURI().getRawQuery()))) {
                reply(ex, error(40125, "invalid appid or secret"));
                return;
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            TOKENS.add(token);
            // Tokens kept here never expire, even though the answer says 7200 seconds. The real
            // service rejects a token after that time.
            reply(ex, "{\"access_token\":\"" + token + "\",\"expires_in\":7200}");
        });
        server.createContext("/wxa/business/getuserphonenumber", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Matcher code = Pattern.compile("\"code\"\\s*:\\s*\"[^\"]*?(1\\d{10})\"").matcher(body);
            if (!TOKENS.contains(query(ex.getRequestURI().getRawQuery()).get("access_token"))) {
                reply(ex, error(40001, "invalid credential, access_token is invalid"));
            } else if (!code.find()) {
                reply(ex, error(40029, "invalid code"));
            } else {
                String phone = code.group(1);
                reply(ex, "{\"errcode\":0,\"errmsg\":\"ok\",\"phone_info\":{\"phoneNumber\":\"" + phone
                        + "\",\"purePhoneNumber\":\"" + phone + "\",\"countryCode\":\"86\"}}");
            }
        });
        server.start();
        System.out.println("WeChat stand-in on 127.0.0.1:18082");
    }

    static boolean app(Map<String, String> q) {
        return APP_ID.equals(q.get("appid")) && APP_SECRET.equals(q.get("secret"));
    }

    static String error(int code, String msg) {
        return "{\"errcode\":" + code + ",\"errmsg\":\"" + msg + "\"}";
    }

    static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                map.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    static void reply(HttpExchange ex, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
