/*
 * Stand-in for the game's servers (IAP catalogue feed and purchase-limit check, update check, try-and-buy profile
 * feed, tracking, push login, running-app list, online profile/gifts/ban). It is not any real server: a small local
 * HTTP server on 127.0.0.1 that the start command and the tests start. The app's settings point the code's hosts
 * at http://127.0.0.1:18080 (the port can be changed with the system property standin.port).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {
    private static HttpServer server;
    private static ExecutorService threads;

    private StandInServer() {
    }

    /** Starts the server once; later calls keep the running one. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        int port = Integer.getInteger("standin.port", 18080);
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Each area of the stand-in adds its handler here: s.createContext("/path", new Handler());
        s.createContext("/update", new UpdateHandler());
        s.createContext("/iap/feed", new IapFeedHandler());
        s.createContext("/iap/limit", new IapLimitHandler());
        s.createContext("/glot", new TrackingHandler());
        s.createContext("/running_apps", new RunningAppsHandler());
        s.createContext("/android/unlock/", new ProfileFeedHandler());
        s.createContext("/push", new PushHandler());
        s.createContext("/online", new OnlineHandler());
        // Requests are answered at once, several at a time (the update download comes in pieces meanwhile).
        threads = Executors.newCachedThreadPool();
        s.setExecutor(threads);
        s.start();
        server = s;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            threads.shutdownNow();
        }
    }

    /** The request body as text. */
    public static String body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Sends a text answer with the given status and closes the exchange. */
    public static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
