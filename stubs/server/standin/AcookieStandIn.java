/*
 * Stand-in for the A-Cookie server (lookup and eLookup). Issues an A-Cookie to a client that sends
 * none (X-YahooJ-A-Cookie empty) and keeps the one a client sends; answers with response_code
 * 20000, the cookie's name and value, its expiry (one day on) and the cookie line for the
 * WebView. A client that opts out (X-Ysma-Optout: true) gets response_code 20010 and a cookie
 * line that removes the cookie.
 */
package standin;

import java.io.IOException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

final class AcookieStandIn implements StandInServer.Route {
    private static final long DAY_SECONDS = 24L * 60L * 60L;
    private final SecureRandom random = new SecureRandom();

    @Override
    public StandInServer.Reply serve(StandInServer.Hit hit) throws IOException {
        if (!hit.path().endsWith("/lookup") && !hit.path().endsWith("/elookup")) {
            return StandInServer.Reply.status(404);
        }
        if (hit.path().endsWith("/elookup") && hit.header("Authorization") == null) {
            return StandInServer.Reply.status(401);
        }
        String value = hit.header("X-YahooJ-A-Cookie");
        if (value == null || value.isEmpty()) {
            value = newValue();
        }
        boolean optOut = "true".equals(hit.header("X-Ysma-Optout"));
        long expire = Instant.now().getEpochSecond() + DAY_SECONDS;
        String expires = DateTimeFormatter.RFC_1123_DATE_TIME.format(
                Instant.ofEpochSecond(optOut ? 0 : expire).atOffset(ZoneOffset.UTC));
        String cookieLine = "A=" + (optOut ? "" : value) + "; Expires=" + expires + "; Domain=.portal.example; Path=/";
        return StandInServer.Reply.json("{\"response_code\":" + (optOut ? 20010 : 20000)
                + ",\"message\":\"OK\",\"status\":0,\"expire\":" + expire
                + ",\"acookie\":{\"name\":\"A\",\"value\":\"" + value + "\",\"webview\":[\"" + cookieLine + "\"]}}");
    }

    private String newValue() {
        StringBuilder value = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            value.append(Character.forDigit(random.nextInt(36), 36));
        }
        return value.toString();
    }
}
