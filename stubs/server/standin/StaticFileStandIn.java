/*
 * Stand-in for the static hosts of the app's fixed-URL files (maintenance.json, update.json, the blog
 * RSS blog.xml, appeal_function_v1.json, hint_keyword.json): serves /static/<file> from the data
 * file static/<file>, and pictures (push_picture.png, the picture of a push message). Not the real service.
 */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * A name made of anything other than letters, digits, dot, underscore and hyphen, or one starting
 * with a dot, gives 404.
 */
final class StaticFileStandIn implements StandInServer.Route {
    private final StandInServer server;

    StaticFileStandIn(StandInServer server) {
        this.server = server;
    }

    @Override
    public StandInServer.Reply serve(StandInServer.Hit hit) throws IOException {
        String name = hit.path().substring("/static/".length());
        if (!name.matches("[A-Za-z0-9_.-]+") || name.startsWith(".")) return StandInServer.Reply.status(404);
        if (name.endsWith(".png")) {
            byte[] picture = server.dataBytes("static/" + name);
            return picture == null ? StandInServer.Reply.status(404) : new StandInServer.Reply(200, "image/png", picture);
        }
        String text = server.dataFile("static/" + name);
        if (text == null) return StandInServer.Reply.status(404);
        String type = name.endsWith(".xml") ? "application/rss+xml; charset=utf-8" : "application/json; charset=utf-8";
        return new StandInServer.Reply(200, type, text.getBytes(StandardCharsets.UTF_8));
    }
}
