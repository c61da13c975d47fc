/*
 * Reads a routing JSON object once and exposes its routes, default route, source parameter maps
 * and logging flag; a missing key fails construction with a RuntimeException that wraps the
 * JSONException.
 */
package jp.co.weltalin.approach.routing;

import org.json.JSONException;
import org.json.JSONObject;

class RoutingConfig {
    private JSONObject routes;
    private JSONObject defaultRoute;
    private JSONObject srcParamMaps;
    private Boolean logging;

    public RoutingConfig(JSONObject config) {
        try {
            // Boolean.valueOf yields true only for the text "true" in any letter case, so JSON
            // true or "TRUE" enables logging and any other value disables it.
            this.logging = Boolean.valueOf(config.getString("logging"));
            config.getJSONObject("routes");
            this.routes = config.getJSONObject("routes");
            this.defaultRoute = config.getJSONObject("defaultRoute");
            this.srcParamMaps = config.getJSONObject("srcParamMaps");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public JSONObject getDefaultRoute() {
        return this.defaultRoute;
    }

    public Boolean getLogging() { return this.logging; }

    public JSONObject getRoutes() {
        return this.routes;
    }

    public JSONObject getSrcParamMaps() {
        return this.srcParamMaps;
    }
}
