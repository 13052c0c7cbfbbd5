// Stand-in for the rewards server that SgameAPI talks to (the real service is not rebuilt here): it
// checks each request's code with the salt, links a device on "register", answers "login" by whether
// the device is linked, adds up the seconds of "data", and prints each request and its answer.
// Start: java stubs/rewards/RewardsServer.java PORT [SALT]
package rewards;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RewardsServer {
    public final Map<String, String> linked = new ConcurrentHashMap<>(); // device-id -> sgame-id
    public final Map<String, Long> credit = new ConcurrentHashMap<>(); // "device-id gameschema" -> seconds
    private final String salt;
    private final HttpServer server;

    public RewardsServer(int port, String salt) throws IOException {
        this.salt = salt;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new RewardsServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "YOUR_API_SALT");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = String.valueOf(exchange.getRequestURI().getRawQuery());
        Map<String, String> params = new HashMap<>();
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        int code = query.lastIndexOf("&code=");
        boolean signed = code >= 0 && md5(query.substring(0, code) + "-" + salt).equals(params.get("code"));
        String answer = "{\"type\":\"" + params.get("operation") + "\",\"success\":" + (signed && answer(params)) + "}";
        System.out.println(query + " -> " + answer);
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private boolean answer(Map<String, String> params) {
        String operation = String.valueOf(params.get("operation"));
        String device = params.getOrDefault("device-id", "");
        if (operation.equals("register") && !params.getOrDefault("sgame-id", "").isEmpty()) {
            linked.put(device, params.get("sgame-id"));
            return true;
        }
        if (operation.equals("data") && linked.containsKey(device)) {
            String key = device + " " + params.get("gameschema");
            long total = credit.merge(key, Long.parseLong(params.get("duration")), Long::sum);
            System.out.println(key + ": " + total + " s in all");
            return true;
        }
        return operation.equals("login") && linked.containsKey(device);
    }

    private static String md5(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
