/* Stand-in for the static host of the power-connect campaign list: serves the data file power_connect.json. */
package standin;

import java.io.IOException;

final class PowerConnectStandIn implements StandInServer.Route {
    private final StandInServer server;

    PowerConnectStandIn(StandInServer server) {
        this.server = server;
    }

    @Override
    public StandInServer.Reply serve(StandInServer.Hit hit) throws IOException {
        String campaigns = server.dataFile("power_connect.json");
        return campaigns == null ? StandInServer.Reply.status(404) : StandInServer.Reply.json(campaigns);
    }
}
