/*
 * Stand-in server: replaces, on 127.0.0.1, every host the app and its SDKs call (they are out of
 * reach here). Each stand-in is a Route under a path of its own; every request is kept as a Hit,
 * so that a test or a run can read what arrived. Data files are read from the data folder at each
 * request. Plain JDK.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Each route prefix gets its own HttpServer context, and answer records the request before passing
 * it to the route, so hits(prefix) also sees requests whose route failed. A route that throws
 * gives a bare 500 with no body. Hits are never cleared, so they pile up for the life of the
 * server. The constructor hands the passport route to sign-in and the sign-in route to the Q&A
 * API, which resolves access tokens through it.
 */
public final class StandInServer {

    /** A request as it arrived. */
    public record Hit(String method, String path, String query, Map<String, List<String>> headers, byte[] body) {
        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name)) return e.getValue().get(0);
            }
            return null;
        }
    }

    /** What a stand-in answers. */
    public record Reply(int status, String contentType, byte[] body, Map<String, List<String>> headers) {
        public Reply(int status, String contentType, byte[] body) {
            this(status, contentType, body, Map.of());
        }

        /** A redirect to location, with extra headers (such as Set-Cookie) given as name, value pairs. */
        public static Reply redirect(String location, String... headers) {
            Map<String, List<String>> extra = new java.util.LinkedHashMap<>();
            extra.put("Location", List.of(location));
            for (int i = 0; i + 1 < headers.length; i += 2) {
                extra.computeIfAbsent(headers[i], k -> new ArrayList<>()).add(headers[i + 1]);
            }
            return new Reply(302, "text/plain", new byte[0], extra);
        }

        public static Reply json(String json) {
            return new Reply(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply status(int status) {
            return new Reply(status, "text/plain", new byte[0]);
        }
    }

    public interface Route {
        Reply serve(Hit hit) throws IOException;
    }

    private final HttpServer http;
    private final Path data;
    private final List<Hit> hits = Collections.synchronizedList(new ArrayList<>());
    private final ExperimentStandIn experiments = new ExperimentStandIn();
    private final ChiebukuroApiStandIn qa;

    private StandInServer(int port, Path data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        route("/forceupdate/", new ForceUpdateStandIn(this));
        route("/mfn/", experiments);
        route("/analytics/", new AnalyticsStandIn());
        route("/powerconnect/", new PowerConnectStandIn(this));
        route("/ads/", new AdServerStandIn(this));
        route("/acookie/", new AcookieStandIn());
        PassportStandIn passport = new PassportStandIn();
        SignInStandIn signIn = new SignInStandIn(passport);
        route("/yconnect/", signIn);
        route("/passport/", passport);
        qa = new ChiebukuroApiStandIn(this, signIn);
        route("/chiebukuro/", qa);
        route("/static/", new StaticFileStandIn(this));
    }

    public static StandInServer start(int port, Path data) throws IOException {
        StandInServer server = new StandInServer(port, data);
        server.http.start();
        return server;
    }

    private void route(String prefix, Route route) {
        http.createContext(prefix, exchange -> answer(exchange, route));
    }

    private void answer(HttpExchange exchange, Route route) throws IOException {
        Hit hit = new Hit(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders(),
                exchange.getRequestBody().readAllBytes());
        hits.add(hit);
        Reply reply;
        try {
            reply = route.serve(hit);
        } catch (IOException | RuntimeException e) {
            reply = Reply.status(500);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType());
        reply.headers().forEach((name, values) -> exchange.getResponseHeaders().put(name, values));
        exchange.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body());
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The address of a path on this server. */
    public String url(String path) {
        return "http://127.0.0.1:" + port() + path;
    }

    /** A data file's text, or null when the data folder lacks it. */
    public String dataFile(String name) throws IOException {
        Path file = data.resolve(name);
        return Files.exists(file) ? Files.readString(file) : null;
    }

    /** A data file's bytes, or null when the data folder lacks it. */
    public byte[] dataBytes(String name) throws IOException {
        Path file = data.resolve(name);
        return Files.exists(file) ? Files.readAllBytes(file) : null;
    }

    /** Puts every user in the given bucket of an experiment, as the service is set to do for a test. */
    public void assignBucket(String experimentId, String bucket) {
        experiments.assign(experimentId, bucket);
    }

    /** A user of the Q&A service asks a question in a category (as others do while the app is away); its qid. */
    public long ask(String yid, long did, String content) throws IOException {
        return qa.ask(yid, did, content);
    }

    /** The requests that arrived under a path prefix, oldest first. */
    public List<Hit> hits(String prefix) {
        List<Hit> found = new ArrayList<>();
        synchronized (hits) {
            for (Hit hit : hits) if (hit.path().startsWith(prefix)) found.add(hit);
        }
        return found;
    }

    public void stop() {
        http.stop(0);
    }

    /** java standin.StandInServer [port] [data folder] */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/data");
        StandInServer server = start(port, data);
        System.out.println("stand-in server on " + server.url("/") + " with data from " + data.toAbsolutePath());
    }
}
