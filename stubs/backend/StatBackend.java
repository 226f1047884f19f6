/*
 * Stand-in for the app's back end and its log store (neither can be had here). One plain Java
 * program, no dependencies: java stubs/backend/StatBackend.java [port] [token validity seconds]
 * It listens on 127.0.0.1 (port 8866 by default, the app's formal_host setting).
 *  - GET /bubble/aliyun/token answers the LudoRemoteData JSON the app parses: head code 200 and a
 *    TokenData with fresh random credentials that expire after the validity (default 3600 s),
 *    this server's clock as serverTimestamp and its own address as endpoint.
 *  - POST /logstores/{logstore} takes one log as the app's log producer sends it, refuses unknown
 *    or expired credentials (401) and a wrong signature (403), and prints each log it takes on one
 *    line.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HexFormat;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class StatBackend {

    record Credential(String secret, String securityToken, long expireAt) {
    }

    static final Map<String, Credential> credentials = new ConcurrentHashMap<>();
    static final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8866;
        long validity = args.length > 1 ? Long.parseLong(args[1]) : 3600;
        String self = "http://127.0.0.1:" + port;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/bubble/aliyun/token", exchange -> token(exchange, self, validity));
        server.createContext("/logstores/", StatBackend::log);
        server.start();
        System.out.println("back end listening on " + self);
    }

    static String randomHex(int bytes) {
        byte[] buffer = new byte[bytes];
        random.nextBytes(buffer);
        return HexFormat.of().formatHex(buffer);
    }

    static void token(HttpExchange exchange, String self, long validity) throws IOException {
        long now = System.currentTimeMillis();
        String id = randomHex(8);
        Credential credential = new Credential(randomHex(16), randomHex(24), now + validity * 1000);
        credentials.put(id, credential);
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        String body = "{\"head\":{\"code\":200,\"status\":0,\"time\":" + now + ",\"msg\":\"ok\"},"
                + "\"data\":{\"logstore\":\"app_events\",\"logProject\":\"rennotra\",\"credentials\":{"
                + "\"accessKeyId\":\"" + id + "\",\"accessKeySecret\":\"" + credential.secret()
                + "\",\"securityToken\":\"" + credential.securityToken()
                + "\",\"expiration\":\"" + utc.format(new Date(credential.expireAt())) + "\"},"
                + "\"endpoint\":\"" + self + "\",\"serverTimestamp\":" + now + "}}";
        System.out.println("token " + id + " until " + utc.format(new Date(credential.expireAt())));
        answer(exchange, 200, body);
    }

    static void log(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String[] parts = auth == null || !auth.startsWith("LOG ") ? new String[0] : auth.substring(4).split(":", 2);
        Credential credential = parts.length == 2 ? credentials.get(parts[0]) : null;
        if (credential == null || credential.expireAt() < System.currentTimeMillis()
                || !credential.securityToken().equals(exchange.getRequestHeaders().getFirst("x-acs-security-token"))) {
            answer(exchange, 401, "{\"errorCode\":\"Unauthorized\"}");
            return;
        }
        if (!MessageDigest.isEqual(sign(credential.secret(), body), parts[1].getBytes(StandardCharsets.UTF_8))) {
            answer(exchange, 403, "{\"errorCode\":\"SignatureNotMatch\"}");
            return;
        }
        String store = exchange.getRequestHeaders().getFirst("x-log-project") + "/"
                + exchange.getRequestURI().getPath().substring("/logstores/".length());
        System.out.println(store + " " + new String(body, StandardCharsets.UTF_8));
        answer(exchange, 200, "{}");
    }

    static byte[] sign(String secret, byte[] body) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encode(mac.doFinal(body));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
