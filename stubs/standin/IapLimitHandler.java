/*
 * Stand-in for the IAP purchase-limit check (the catalogue's validation_url): POST /iap/limit
 * with "|item|price|currency|lang|token". A purchase token may try one purchase every
 * COOL_DOWN seconds; a second try within that time is answered 429 with the seconds left. A body
 * that is not such a request gets 400.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class IapLimitHandler implements HttpHandler {
    static final int COOL_DOWN = 30;
    private final Map<String, Long> lastTry = new HashMap<>();

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String[] fields = StandInServer.body(exchange).split("\\|", -1);
        if (fields.length != 6 || fields[5].isEmpty()) {
            StandInServer.reply(exchange, 400, "{\"code\":\"400\",\"message\":\"bad request\"}");
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        Long last = lastTry.get(fields[5]);
        if (last != null && now - last < COOL_DOWN) {
            long left = COOL_DOWN - (now - last);
            StandInServer.reply(exchange, 429, "{\"code\":\"429\",\"message\":\"Too many purchases\",\"next_transaction_time\":"
                    + (now + left) + ",\"seconds_before_next_transaction\":" + left + "}");
            return;
        }
        lastTry.put(fields[5], now);
        StandInServer.reply(exchange, 200, "{\"code\":\"0\"}");
    }
}
