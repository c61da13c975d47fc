/* Stand-in for the static host of the forced-update notices: serves the data file force_update.json. */
package standin;

import java.io.IOException;

final class ForceUpdateStandIn implements StandInServer.Route {
    private final StandInServer server;

    ForceUpdateStandIn(StandInServer server) {
        this.server = server;
    }

    @Override
    public StandInServer.Reply serve(StandInServer.Hit hit) throws IOException {
        String notices = server.dataFile("force_update.json");
        return notices == null ? StandInServer.Reply.status(404) : StandInServer.Reply.json(notices);
    }
}
