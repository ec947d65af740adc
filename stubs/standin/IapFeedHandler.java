/*
 * Stand-in for the IAP catalogue feed server (the app property IAP-DynamicFeedURL points here):
 * GET /iap/feed?game=<code>&lang=<lang> answers the catalogue of stubs/standin/iap-feed.json
 * when the game code is the file's "game", else 404.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.json.JSONObject;

public final class IapFeedHandler implements HttpHandler {
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String feed = new String(Files.readAllBytes(Paths.get("stubs/standin/iap-feed.json")), StandardCharsets.UTF_8);
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        try {
            String game = new JSONObject(feed).getString("game");
            StandInServer.reply(exchange, ("&" + query + "&").contains("&game=" + game + "&") ? 200 : 404, feed);
        } catch (Exception e) {
            StandInServer.reply(exchange, 500, "");
        }
    }
}
