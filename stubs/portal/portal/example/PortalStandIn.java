/*
 * Stand-in for the portal's update_token.php, the app's backend, which can't be had here. JDK only:
 * an HTTPS server on 127.0.0.1:443 (the hosts file beside this folder points portal.example here,
 * and the build's self-signed key serves it). It takes the app's form POST, keeps each user_id with
 * its fcm_token, device_id and platform and answers 200; a POST missing user_id or fcm_token gets 400.
 */
package portal.example;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLContext;

public class PortalStandIn implements AutoCloseable {
    /** Each user_id with the form it last sent. */
    public final Map<String, Map<String, String>> tokens = new ConcurrentHashMap<>();
    /** How many POSTs reached update_token.php. */
    public final AtomicInteger posts = new AtomicInteger();
    private final HttpsServer server;

    public PortalStandIn() throws Exception {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/update_token.php", this::updateToken);
        server.start();
    }

    private void updateToken(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        posts.incrementAndGet();
        String userId = form.get("user_id");
        String token = form.get("fcm_token");
        int status = 400;
        if (userId != null && !userId.isEmpty() && token != null && !token.isEmpty()) {
            tokens.put(userId, form);
            status = 200;
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
