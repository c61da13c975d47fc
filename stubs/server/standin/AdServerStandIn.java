/*
 * Stand-in for the ad server (lookup and eLookup of the ads SDK) and its beacon host. A lookup
 * answers from the ad data file ads/<adunitid>.json of the data folder: its JSON object (adtype,
 * ads, and any other top-level keys) is sent back with response_code 20000, the ad unit and a
 * request id added, and "{server}" in it replaced by this server's address, so that beacon URLs
 * point here. A data file with "http_status" set is answered with that status instead; an ad unit
 * without a data file gets 404. Scripts (/ads/<name>.js, such as the OM SDK JS an ad response
 * names) are served from ads/<name>.js. Beacons (/ads/beacon/...) are answered 200; every hit is
 * kept by the server.
 */
package standin;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class AdServerStandIn implements StandInServer.Route {
    private static final Pattern HTTP_STATUS = Pattern.compile("\"http_status\"\\s*:\\s*(\\d+)");
    private static final Pattern UNIT_ID = Pattern.compile("^[A-Za-z0-9_.-]+$");

    private final StandInServer server;
    private final AtomicInteger requests = new AtomicInteger();

    AdServerStandIn(StandInServer server) {
        this.server = server;
    }

    @Override
    public StandInServer.Reply serve(StandInServer.Hit hit) throws IOException {
        if (hit.path().startsWith("/ads/beacon/")) {
            return StandInServer.Reply.status(200);
        }
        if (hit.path().endsWith(".js")) {
            String name = hit.path().substring(hit.path().lastIndexOf('/') + 1);
            String script = UNIT_ID.matcher(name).matches() ? server.dataFile("ads/" + name) : null;
            return script == null ? StandInServer.Reply.status(404)
                    : new StandInServer.Reply(200, "application/javascript", script.getBytes(StandardCharsets.UTF_8));
        }
        if (!hit.path().endsWith("/lookup") && !hit.path().endsWith("/elookup")) {
            return StandInServer.Reply.status(404);
        }
        String unit = queryParameter(hit.query(), "adunitid");
        if (unit == null || !UNIT_ID.matcher(unit).matches()) {
            return StandInServer.Reply.status(400);
        }
        String data = server.dataFile("ads/" + unit + ".json");
        if (data == null) {
            return StandInServer.Reply.status(404);
        }
        Matcher status = HTTP_STATUS.matcher(data);
        if (status.find()) {
            return StandInServer.Reply.status(Integer.parseInt(status.group(1)));
        }
        String ads = data.trim().replace("{server}", server.url(""));
        int open = ads.indexOf('{');
        if (open < 0) {
            return StandInServer.Reply.status(500);
        }
        String envelope = "{\"response_code\":20000,\"adunit_id\":\"" + unit + "\",\"request_id\":\"req"
                + requests.incrementAndGet() + "\"" + (ads.substring(open + 1).trim().startsWith("}") ? "" : ",")
                + ads.substring(open + 1);
        return StandInServer.Reply.json(envelope);
    }

    static String queryParameter(String query, String name) {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            if (key.equals(name)) {
                return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }
}
