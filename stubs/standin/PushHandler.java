/*
 * Stand-in for the push-notification server's login: POST /push/login with the form fields user, pass, type and lang.
 * A user it has not seen is signed up with that password; a known user must give the same password, else the answer
 * is {"error": 2020}. A good login answers {"token": <a new token>}. `logins` counts the good ones.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class PushHandler implements HttpHandler {
    private final Map<String, String> passwords = new HashMap<>();
    public static volatile int logins;

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : StandInServer.body(exchange).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String user = form.get("user");
        String pass = form.get("pass");
        if (user == null || user.isEmpty() || pass == null) {
            StandInServer.reply(exchange, 400, "");
            return;
        }
        String known = this.passwords.putIfAbsent(user, pass);
        if (known != null && !known.equals(pass)) {
            StandInServer.reply(exchange, 200, "{\"error\": 2020}");
            return;
        }
        logins++;
        System.out.println("stand-in push: " + form.get("type") + " login of " + user);
        StandInServer.reply(exchange, 200, "{\"token\": \"" + UUID.randomUUID() + "\"}");
    }
}
