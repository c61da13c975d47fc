/*
 * Stand-in for the experiments (A/B bucket) API: answers each experiment id it is sent with a
 * bucket of its own choosing, "bucket_a" or "bucket_b", from the user id and the experiment id, or
 * with the bucket that a test assigned to the experiment.
 */
package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ExperimentStandIn implements StandInServer.Route {
    private static final Pattern ID = Pattern.compile("\"experiment_id\"\\s*:\\s*\"([^\"]*)\"");
    /** Experiments whose bucket was set (assign): every user gets it. */
    private final Map<String, String> assigned = new ConcurrentHashMap<>();

    void assign(String experimentId, String bucket) {
        assigned.put(experimentId, bucket);
    }

    @Override
    public StandInServer.Reply serve(StandInServer.Hit hit) {
        String user = hit.header("Mf-User-Id");
        if (!"POST".equals(hit.method()) || user == null || user.isEmpty()) {
            return StandInServer.Reply.status(400);
        }
        StringBuilder experiments = new StringBuilder();
        Matcher id = ID.matcher(hit.text());
        while (id.find()) {
            if (experiments.length() > 0) experiments.append(',');
            experiments.append("{\"experiment_id\":\"").append(id.group(1))
                    .append("\",\"status\":\"200\",\"bucket_id\":\"").append(assigned.getOrDefault(id.group(1), bucket(user, id.group(1))))
                    .append("\",\"retry_duration\":86400}");
        }
        return StandInServer.Reply.json("{\"experiments\":[" + experiments + "]}");
    }

    /** The same user always falls in the same bucket of an experiment. */
    public static String bucket(String user, String experimentId) {
        return Math.floorMod((user + "/" + experimentId).hashCode(), 2) == 0 ? "bucket_a" : "bucket_b";
    }
}
