/*
 * Stand-in servers: one HTTPS server on this machine's port 443 that answers for the hosts that
 * stubs/hosts maps here, with the key of stubs/stubs.p12. Each stand-in registers a handler for its
 * host names (BackendServer for the app's backend, GitHubServer for the GitHub hosts); requests are
 * routed by their Host header. Started by the tests that need it and by AppRun.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    /**
     * Kept in the system properties, so that test classes whose Robolectric sandboxes load this class
     * anew share the one server, whose hosts go to the handlers registered last.
     */
    @SuppressWarnings("unchecked")
    private static final Map<String, HttpHandler> HOSTS = (Map<String, HttpHandler>)
            System.getProperties().computeIfAbsent("stubs.hosts", key -> new ConcurrentHashMap<String, HttpHandler>());

    /** Starts the server once and routes the given host names to the handler. */
    public static synchronized void register(HttpHandler handler, String... hosts) throws Exception {
        for (String host : hosts) {
            HOSTS.put(host, handler);
        }
        if (System.getProperties().putIfAbsent("stubs.server", "started") != null) {
            return;
        }
        char[] password = "coderead".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/stubs.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            HttpHandler target = HOSTS.get(host);
            try {
                if (target == null) {
                    send(exchange, 404, "text/plain", ("no stand-in for " + host).getBytes(StandardCharsets.UTF_8));
                } else {
                    target.handle(exchange);
                }
            } catch (RuntimeException e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
    }

    public static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
