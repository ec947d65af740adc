/*
 * Stand-in for the server of the running-app list: GET /running_apps answers stubs/standin/running_apps.json, in the
 * form RunningAppDetector parses ([{"packages": [salted SHA-256 of a process name, ...]}], each entry also naming its
 * app for this stand-in). Its setting, the system property standin.runningApp=true, also runs a listed app on this
 * machine (startListedApp: a process under the first entry's name) so that the check finds one.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.json.JSONArray;

public final class RunningAppsHandler implements HttpHandler {
    private static final String LIST = "stubs/standin/running_apps.json";

    public RunningAppsHandler() throws IOException {
        if (Boolean.getBoolean("standin.runningApp")) {
            try {
                startListedApp();
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        StandInServer.reply(exchange, 200, new String(Files.readAllBytes(Paths.get(LIST)), "UTF-8"));
    }

    /** Starts a process named as the list's first app (ended with the JVM); the caller may end it sooner. */
    public static Process startListedApp() throws Exception {
        String name = new JSONArray(new String(Files.readAllBytes(Paths.get(LIST)), "UTF-8")).getJSONObject(0).getString("name");
        Process process = new ProcessBuilder("bash", "-c", "exec -a \"$0\" sleep 600", name).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        return process;
    }
}
