/*
 * Stand-in for the game server of the online profile (NetworkClient, app property ONLINE-URL): not the real server.
 * Accounts, sessions and profiles live in memory for the run. A credential is "<type>:<user name>".
 *   POST /online/login           credential_type, username, password: an anonymous account is made at its first
 *                                sign-in and then needs the same password; other types (facebook) take any token.
 *                                200 {"access_token", "credential"}, 403 on a wrong password.
 * The other requests name the session with "Authorization: Bearer <access_token>" (401 without one):
 *   GET /online/access           200, or 403 for the account named by the system property standin.online.ban
 *                                (a credential; unset: nobody is banned).
 *   GET /online/me               the account: {"credential"}, with "banned_from" naming the ban text for a banned one.
 *   GET|POST|DELETE /online/profile/<id>
 *                                id "me" is the session's own profile. GET answers it (only ?field=, or another
 *                                account's with ?credential=), 404 while there is none; POST operation=set writes data
 *                                as the profile (as the value of field, when given), operation=merge writes data's keys
 *                                over it; DELETE removes it.
 *   GET|POST /online/messages    the account's new messages (a POST's message of the game is taken and dropped):
 *                                once per account, a gift of the system property standin.online.gift
 *                                ("name:value,...", e.g. "coin:50"; unset: none).
 *   GET /online/assets/<name>    where the asset stubs/standin/online_<name>.json is; its "url" serves it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OnlineHandler implements HttpHandler {
    private static final Map<String, String> passwords = new ConcurrentHashMap<>();
    private static final Map<String, String> sessions = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> profiles = new ConcurrentHashMap<>();
    private static final Map<String, Boolean> giftsSent = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            answer(exchange);
        } catch (JSONException e) {
            StandInServer.reply(exchange, 400, e.getMessage());
        }
    }

    private static void answer(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath().substring("/online".length());
        Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
        params.putAll(form(StandInServer.body(exchange)));
        if (path.equals("/login")) {
            String credential = params.get("credential_type") + ":" + params.get("username");
            String password = params.get("password");
            if (password == null || password.isEmpty()
                    || (credential.startsWith("anonymous:") && !password.equals(passwords.getOrDefault(credential, password)))) {
                StandInServer.reply(exchange, 403, "{\"error\":\"wrong credentials\"}");
                return;
            }
            passwords.putIfAbsent(credential, password);
            String token = UUID.randomUUID().toString();
            sessions.put(token, credential);
            System.out.println("stand-in online: sign-in of " + credential);
            StandInServer.reply(exchange, 200, new JSONObject().put("access_token", token).put("credential", credential).toString());
            return;
        }
        if (path.startsWith("/assets/")) {
            String name = path.substring("/assets/".length()).replace("/data", "");
            Path file = Paths.get("stubs/standin/online_" + name.replaceAll("[^a-z_]", "") + ".json");
            if (!Files.exists(file)) {
                StandInServer.reply(exchange, 404, "");
            } else if (path.endsWith("/data")) {
                StandInServer.reply(exchange, 200, new String(Files.readAllBytes(file), "UTF-8"));
            } else {
                String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/online/assets/" + name + "/data";
                StandInServer.reply(exchange, 200, new JSONObject().put("url", url).toString());
            }
            return;
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String credential = authorization == null ? null : sessions.get(authorization.replace("Bearer ", ""));
        if (credential == null) {
            StandInServer.reply(exchange, 401, "{\"error\":\"not signed in\"}");
            return;
        }
        boolean banned = credential.equals(System.getProperty("standin.online.ban"));
        if (path.equals("/access")) {
            StandInServer.reply(exchange, banned ? 403 : 200, "{}");
        } else if (path.equals("/me")) {
            JSONObject me = new JSONObject().put("credential", credential);
            if (banned) {
                me.put("banned_from", new JSONObject().put("game", new JSONObject().put("message",
                        new JSONObject().put("asset_name", "ban_texts").put("text_id", "banned"))));
            }
            StandInServer.reply(exchange, 200, me.toString());
        } else if (path.equals("/messages")) {
            StandInServer.reply(exchange, 200, messages(credential).toString());
        } else if (path.startsWith("/profile/")) {
            String owner = path.equals("/profile/me") ? params.getOrDefault("credential", credential) : path.substring("/profile/".length());
            profile(exchange, owner, params);
        } else {
            StandInServer.reply(exchange, 404, "");
        }
    }

    private static void profile(HttpExchange exchange, String owner, Map<String, String> params) throws IOException, JSONException {
        JSONObject profile = profiles.get(owner);
        String field = params.get("field");
        System.out.println("stand-in online: " + exchange.getRequestMethod() + " profile of " + owner + " " + (profile == null ? "(none)" : profile));
        switch (exchange.getRequestMethod()) {
            case "GET":
                if (profile == null) {
                    StandInServer.reply(exchange, 404, "{\"error\":\"no profile\"}");
                } else {
                    StandInServer.reply(exchange, 200, field == null ? profile.toString()
                            : new JSONObject().put(field, profile.opt(field)).toString());
                }
                return;
            case "POST":
                String data = params.get("data");
                JSONObject written = profile == null ? new JSONObject() : new JSONObject(profile.toString());
                if ("merge".equals(params.get("operation"))) {
                    JSONObject fields = new JSONObject(data);
                    for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        written.put(key, fields.get(key));
                    }
                } else if (field != null) {
                    written.put(field, new JSONArray("[" + data + "]").get(0));
                } else {
                    written = new JSONObject(data);
                }
                profiles.put(owner, written);
                StandInServer.reply(exchange, 200, "{}");
                return;
            case "DELETE":
                profiles.remove(owner);
                StandInServer.reply(exchange, 200, "{}");
                return;
            default:
                StandInServer.reply(exchange, 405, "");
        }
    }

    /** The gift of the setting, the first time the account asks. */
    private static JSONArray messages(String credential) throws JSONException {
        JSONArray messages = new JSONArray();
        String setting = System.getProperty("standin.online.gift", "");
        if (setting.isEmpty() || giftsSent.putIfAbsent(credential, true) != null) {
            return messages;
        }
        JSONArray gifts = new JSONArray();
        for (String gift : setting.split(",")) {
            String[] nameValue = gift.trim().split(":");
            gifts.put(new JSONObject().put("name", nameValue[0]).put("value", Integer.parseInt(nameValue[1])));
        }
        System.out.println("stand-in online: gift " + setting + " sent to " + credential);
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        JSONObject body = new JSONObject().put("message", "A gift from the game").put("gifts", gifts);
        return messages.put(new JSONObject().put("id", "gift" + giftsSent.size()).put("type", "gift").put("to", credential)
                .put("created", now).put("to_deliver_on", now).put("body", body.toString()));
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> values = new HashMap<>();
        for (String pair : (text == null ? "" : text).split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                values.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return values;
    }
}
