// Stand-in for the rewards server that SgameAPI talks to (the real service is not rebuilt here).
// It checks each request's code with the salt, links a device on "register", answers "login" by
// whether the device is linked and adds up the seconds of "data"; it prints each request and its answer.
// Start: java stubs/rewards/RewardsServer.java PORT [SALT]
package rewards;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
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
        RewardsServer rewards = new RewardsServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "YOUR_API_SALT");
        System.out.println("rewards server on http://127.0.0.1:" + rewards.port() + "/appmachine/games.php?");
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
        String operation = params.get("operation");
        int code = query.lastIndexOf("&code=");
        boolean signed = code >= 0 && md5(query.substring(0, code) + "-" + salt).equals(params.get("code"));
        String answer = "{\"type\":\"" + operation + "\",\"success\":" + (signed && answer(operation, params)) + "}";
        System.out.println(query + " -> " + answer);
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private boolean answer(String operation, Map<String, String> params) {
        String device = params.getOrDefault("device-id", "");
        switch (String.valueOf(operation)) {
            case "register":
                String sgameId = params.getOrDefault("sgame-id", "");
                if (sgameId.isEmpty()) {
                    return false;
                }
                linked.put(device, sgameId);
                return true;
            case "login":
                return linked.containsKey(device);
            case "data":
                if (!linked.containsKey(device)) {
                    return false;
                }
                String key = device + " " + params.get("gameschema");
                long total = credit.merge(key, Long.parseLong(params.get("duration")), Long::sum);
                System.out.println(key + ": " + total + " s in all");
                return true;
            default:
                return false;
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
