// Stand-in for the Aliyun SMS API (dysmsapi SendSms), which this machine cannot reach.
// Run: java stubs/AliyunSmsStub.java [port] [accessKeySecret]   (defaults: 18081 and the program's default secret)
// GET /?Signature=...&Action=SendSms&...  checks the HMAC-SHA1 signature with the secret, keeps the code of
// TemplateParam for the phone and answers {"Code":"OK"}; a bad signature gets an error Code and Message.
// GET /codes?phone=...  answers the last code sent to that phone (for tests).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AliyunSmsStub {

    static final Map<String, String> CODES = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18081;
        String secret = args.length > 1 ? args[1] : "dorm-sms-secret";
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/codes", ex -> answer(ex, "\"" + CODES.getOrDefault(query(ex).get("phone"), "") + "\""));
        server.createContext("/", ex -> answer(ex, send(query(ex), secret)));
        server.start();
    }

    static String send(Map<String, String> params, String secret) {
        String signature = params.remove("Signature");
        StringBuilder sorted = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            sorted.append('&').append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        String toSign = "GET&" + encode("/") + "&" + encode(sorted.length() > 0 ? sorted.substring(1) : "");
        // Only the signature is compared. AccessKeyId, Timestamp and SignatureNonce are never
        // checked, so any key id or a repeated nonce passes. The real service rejects an unknown
        // AccessKeyId and a reused nonce.
        if (signature == null || !signature.equals(hmacSha1(secret + "&", toSign))) {
            return "{\"Code\":\"SignatureDoesNotMatch\",\"Message\":\"Specified signature is not matched with our calculation.\"}";
        }
        Matcher code = Pattern.compile("\"code\"\\s*:\\s*\"([^\"]*)\"").matcher(params.getOrDefault("TemplateParam", ""));
        // SignName and TemplateCode are not checked and no message is sent. The real SendSms
        // rejects an unregistered sign name or template.
        if (!"SendSms".equals(params.get("Action")) || params.get("PhoneNumbers") == null || !code.find()) {
            return "{\"Code\":\"MissingParameter\",\"Message\":\"Action, PhoneNumbers or TemplateParam code is missing.\"}";
        }
        CODES.put(params.get("PhoneNumbers"), code.group(1));
        return "{\"Code\":\"OK\",\"Message\":\"OK\",\"BizId\":\"" + System.nanoTime() + "\"}";
    }

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> map = new TreeMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int i = pair.indexOf('=');
                map.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
            }
        }
        return map;
    }

    static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    static String decode(String value) {
        return URLDecoder.decode(value.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    static String hmacSha1(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void answer(HttpExchange ex, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
