/*
 * Stand-in for the game's update server (UpdateRequestTask's URL-UPDATE check and the update download). Not the real
 * server: the system property standin.update.latest names the newest version on offer (unset: none) and
 * standin.update.minimum the oldest version still allowed to run (unset: all).
 *   POST /update?...&ver=<version>&  answers "0" when <version> is the newest, otherwise a message with the link
 *                                    /update/file/GloftPSHU-<latest>.apk, and the header X-Mandatory: 1 when
 *                                    <version> is older than the minimum.
 *   GET /update/file/<name>          a small placeholder package (not an installable one), sent in pieces over about
 *                                    1.5 s as over a slow network; 404 with a message for any other version.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.io.OutputStream;

public final class UpdateHandler implements HttpHandler {
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String latest = System.getProperty("standin.update.latest", "");
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/update/file/")) {
            if (latest.isEmpty() || !path.equals("/update/file/GloftPSHU-" + latest + ".apk")) {
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                StandInServer.reply(exchange, 404, "This version is no longer available.");
                return;
            }
            byte[] file = new byte[48 * 1024];
            for (int i = 0; i < file.length; i++) {
                file[i] = (byte) ("GloftPSHU " + latest + "\n").charAt(i % (11 + latest.length()));
            }
            exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            exchange.sendResponseHeaders(200, file.length);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int at = 0; at < file.length; at += 4096) {
                    out.write(file, at, Math.min(4096, file.length - at));
                    out.flush();
                    Thread.sleep(125);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return;
        }
        String query = exchange.getRequestURI().getRawQuery();
        String version = "";
        for (String pair : (query == null ? "" : query).split("&")) {
            if (pair.startsWith("ver=")) {
                version = pair.substring(4);
            }
        }
        StandInServer.body(exchange);
        if (latest.isEmpty() || compare(version, latest) >= 0) {
            StandInServer.reply(exchange, 200, "0");
            return;
        }
        if (compare(version, System.getProperty("standin.update.minimum", "")) < 0) {
            exchange.getResponseHeaders().set("X-Mandatory", "1");
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        StandInServer.reply(exchange, 200, "Version " + latest + " is available: http://" + host + "/update/file/GloftPSHU-" + latest + ".apk");
    }

    /** Compares dotted versions part by part as numbers; an empty version is the oldest. */
    static int compare(String a, String b) {
        String[] x = a.isEmpty() ? new String[0] : a.split("\\.");
        String[] y = b.isEmpty() ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : -1;
            int q = i < y.length ? Integer.parseInt(y[i]) : -1;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }
}
