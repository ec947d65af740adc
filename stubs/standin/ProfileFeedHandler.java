/*
 * Stand-in for the try-and-buy profile feed server (the unlock profile pages that SMSXPlayer asks):
 * it answers the profile line of the carrier named by the request's mcc and mnc, read from
 * stubs/standin/profile_feed.txt, and 404 for a carrier it doesn't serve; while the system property
 * standin.profiles.down is true it is down (503). It never sends an unlock message.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

final class ProfileFeedHandler implements HttpHandler {
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String mcc = "";
        String mnc = "";
        String query = exchange.getRequestURI().getQuery();
        for (String param : query == null ? new String[0] : query.split("&")) {
            if (param.startsWith("mcc=")) {
                mcc = param.substring(4);
            } else if (param.startsWith("mnc=")) {
                mnc = param.substring(4);
            }
        }
        if (Boolean.getBoolean("standin.profiles.down")) {
            System.out.println("stand-in profiles: feed of " + mcc + " " + mnc + ": down");
            StandInServer.reply(exchange, 503, "");
            return;
        }
        for (String line : Files.readAllLines(Paths.get("stubs/standin/profile_feed.txt"), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && line.startsWith(mcc + mnc + "\t") && !(mcc + mnc).isEmpty()) {
                System.out.println("stand-in profiles: feed of " + mcc + " " + mnc + ": profile " + line.substring(line.indexOf('\t') + 1, line.indexOf(';')));
                StandInServer.reply(exchange, 200, line.substring(line.indexOf('\t') + 1) + "\n");
                return;
            }
        }
        System.out.println("stand-in profiles: feed of " + mcc + " " + mnc + ": none");
        StandInServer.reply(exchange, 404, "");
    }
}
