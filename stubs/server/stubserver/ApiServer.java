// Stand-in for the app's unreachable server: the HTTPS listener of the replacement API server.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

/**
 * Serves https://api.service.example/api/v2_0/..., https://www.service.example/api/v2_0/... and
 * https://svc.service.example/convo/... on port 443 of the address api.service.example resolves to
 * (the JVM maps the names with -Djdk.net.hosts.file=target/hosts, made by build/stubserver.sh),
 * falling back to 127.0.0.1 when the name does not resolve; and, there and on port 80 of the same
 * address, the catalogue's pages and pictures (*.pages.service.example, see WebPages). Its key store is
 * the system property stubserver.keystore (default target/stubserver.jks, password changeit).
 * <p>
 * Every answer is a JSON object: {"_success":true,...} or {"_success":false,"_code":N,"_error":"..."}
 * with an HTTP status of 400 or more. Calls run one at a time under the State lock.
 */
public final class ApiServer {
    private static ApiServer running;

    private final State state;
    private final Router router = new Router();

    private ApiServer(State state) {
        this.state = state;
        FriendsApi.register(router);
        AccountApi.register(router);
        PageApi.register(router);
        PeopleApi.register(router);
        ListApi.register(router);
        SocialApi.register(router);
    }

    /** Starts the server, or returns the one already running in this JVM. */
    public static synchronized ApiServer start() {
        if (running != null) return running;
        ApiServer s = new ApiServer(new State());
        try {
            s.listen();
        } catch (Exception e) {
            throw new IllegalStateException("stubserver: cannot start: " + e, e);
        }
        running = s;
        return s;
    }

    /** The running server or null. */
    public static synchronized ApiServer current() {
        return running;
    }

    /** The live state, for tests to seed and inspect (lock it, or call between requests). */
    public State state() {
        return state;
    }

    private void listen() throws Exception {
        String ksPath = System.getProperty("stubserver.keystore", "target/stubserver.jks");
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance(new File(ksPath), pw);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        InetAddress addr;
        try {
            addr = InetAddress.getByName("api.service.example");
        } catch (UnknownHostException e) {
            addr = InetAddress.getByName("127.0.0.1");
        }
        HttpsServer server = HttpsServer.create(new InetSocketAddress(addr, 443), 64);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        // The catalogue's pages and pictures (*.pages.service.example): on port 443 too, and plain HTTP on port 80.
        WebPages pages = new WebPages(state);
        server.createContext("/", ex -> {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.toLowerCase(Locale.ROOT).replaceFirst(":\\d+$", "");
            if (host.endsWith(WebPages.SUFFIX)) pages.handle(ex); else handle(ex);
        });
        server.start();
        HttpServer web = HttpServer.create(new InetSocketAddress(addr, 80), 64);
        web.setExecutor(pool);
        web.createContext("/", pages::handle);
        web.start();
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JSONObject out;
        String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        String rawPath = ex.getRequestURI().getRawPath();
        try {
            String body;
            try (InputStream in = ex.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.toLowerCase(Locale.ROOT).replaceFirst(":\\d+$", "");
            String area, rest;
            if (rawPath.startsWith("/api/v2_0/")) {
                area = "api";
                rest = rawPath.substring("/api/v2_0/".length());
                if (host.equals("svc.service.example")) throw new ApiError(404, 1005, "Not served on this host");
            } else if (rawPath.startsWith("/convo/")) {
                area = "convo";
                rest = rawPath.substring("/convo/".length());
                if (host.equals("api.service.example") || host.equals("www.service.example")) {
                    throw new ApiError(404, 1005, "Not served on this host");
                }
            } else if (host.equals("www.service.example")) {
                area = "site";
                rest = rawPath.substring(1);
            } else {
                throw new ApiError(404, 1005, "No such endpoint: " + rawPath);
            }
            List<String> segs = new ArrayList<>();
            for (String s : rest.split("/")) if (!s.isEmpty()) segs.add(Req.decode(s));
            Req req = new Req(state, ex.getRequestURI().getRawQuery(), body,
                    ex.getRequestHeaders(), ex.getRemoteAddress().getAddress().getHostAddress());
            synchronized (state) {
                state.calls.add(method + " " + area + "/" + String.join("/", segs));
                Router.Handler h = router.find(area, method, segs, req);
                out = h.handle(req);
            }
            if (out == null) out = new JSONObject();
            if (!out.has("_success")) out.put("_success", true);
        } catch (ApiError e) {
            status = e.status;
            out = error(e.code, e.getMessage());
        } catch (Exception e) {
            status = 500;
            out = error(1000, "Internal error: " + e);
            e.printStackTrace();
        }
        try {
            out.put("_timestamp", System.currentTimeMillis() / 1000);
        } catch (Exception ignored) {
            // cannot happen for a finite number
        }
        byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static JSONObject error(int code, String message) {
        try {
            return new JSONObject().put("_success", false).put("_code", code).put("_error", message == null ? "" : message);
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
