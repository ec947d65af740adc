/*
 * Stand-in for the tracking server: GET /glot/config answers the config of stubs/standin/glot_config.json (the URL
 * that takes the messages, the pause after a failed send); POST /glot/events takes a message and answers with the
 * config's "reply": "200" accepts it, a tracking status code (e.g. "996") refuses it with that code as the text.
 * Accepted messages are kept in `received` and their event numbers printed; `reply`, when set, takes the config's
 * place (the tests' setting), and `refused` counts the messages refused.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

public final class TrackingHandler implements HttpHandler {
    /** The events of every accepted message, in arrival order. */
    public static final List<JSONObject> received = new CopyOnWriteArrayList<>();
    public static volatile String reply;
    public static volatile int refused;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            JSONObject config = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/standin/glot_config.json")), "UTF-8"));
            if (exchange.getRequestURI().getPath().endsWith("/config")) {
                config.put("url", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/glot/events");
                StandInServer.reply(exchange, 200, config.toString());
                return;
            }
            JSONArray events = new JSONObject(StandInServer.body(exchange)).getJSONArray("events");
            String answer = reply != null ? reply : config.getString("reply");
            if (!answer.equals("200")) {
                refused++;
                StandInServer.reply(exchange, 400, answer);
                return;
            }
            StringBuilder types = new StringBuilder();
            for (int i = 0; i < events.length(); i++) {
                received.add(events.getJSONObject(i));
                types.append(' ').append(events.getJSONObject(i).getInt("type"));
            }
            System.out.println("stand-in tracking: received events" + types);
            StandInServer.reply(exchange, 200, "OK");
        } catch (Exception e) {
            StandInServer.reply(exchange, 400, "997");
        }
    }
}
