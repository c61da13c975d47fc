/*
 * Stand-in for the analytics collectors (out of reach here): the YAS log collector (yas.url), the
 * Smart Sensor beacon collector (yssens.url) and the page-view counter (yjpv.url). It accepts what
 * the SDKs send and keeps it: GET /analytics/received answers {"yas":[...],"sens":[...],"pv":[...]}
 * with every log batch, event batch (inflated when sent deflated) and page-view query that arrived.
 * A page-view request without a B cookie gets a new one in Set-Cookie.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public final class AnalyticsStandIn implements StandInServer.Route {

    private final List<String> yas = new ArrayList<>();
    private final List<String> sens = new ArrayList<>();
    private final List<String> pv = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    @Override
    public synchronized StandInServer.Reply serve(StandInServer.Hit hit) throws IOException {
        String path = hit.path();
        if (path.startsWith("/analytics/yas") && hit.method().equals("POST")) {
            yas.add(hit.text());
            return StandInServer.Reply.json("{\"status\":\"ok\"}");
        }
        if (path.startsWith("/analytics/sens") && hit.method().equals("POST")) {
            sens.add("deflate".equalsIgnoreCase(hit.header("Content-Encoding")) ? inflate(hit.body()) : hit.text());
            return StandInServer.Reply.json("{\"status\":\"ok\"}");
        }
        if (path.startsWith("/analytics/pv")) {
            pv.add(hit.query() == null ? "" : hit.query());
            String cookie = hit.header("Cookie");
            if (cookie != null && cookie.contains("B=")) {
                return StandInServer.Reply.status(204);
            }
            String bCookie = Long.toString(random.nextLong() & Long.MAX_VALUE, 32) + "&b=" + Long.toString(System.currentTimeMillis() / 1000, 32);
            return new StandInServer.Reply(204, "text/plain", new byte[0],
                    Map.of("Set-Cookie", List.of("B=" + bCookie + "; Path=/")));
        }
        if (path.equals("/analytics/received")) {
            return StandInServer.Reply.json("{\"yas\":[" + String.join(",", yas) + "],\"sens\":["
                    + String.join(",", sens) + "],\"pv\":[" + quoted(pv) + "]}");
        }
        return StandInServer.Reply.status(404);
    }

    private static String quoted(List<String> values) {
        List<String> out = new ArrayList<>();
        for (String v : values) out.add("\"" + v.replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
        return String.join(",", out);
    }

    private static String inflate(byte[] body) throws IOException {
        Inflater inflater = new Inflater();
        inflater.setInput(body);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                if (n == 0 && inflater.needsInput()) break;
                out.write(buf, 0, n);
            }
        } catch (DataFormatException e) {
            throw new IOException(e);
        } finally {
            inflater.end();
        }
        return out.toString(StandardCharsets.UTF_8);
    }
}
