/*
 * Runs the handlers named in a route's "handlers" array over the URI parameters, in array order,
 * and passes each one the map the previous one returned.
 */
package jp.co.weltalin.approach.routing;

import android.text.TextUtils;

import java.util.Map;

import jp.co.weltalin.approach.ApproachLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class HandlerExecutor {
    public static Map<String, String> execute(JSONObject handlerData, Map<String, String> paramMap, Map<String, RouteHandler> registeredHandlers) throws JSONException {

        // getString also succeeds on an array and returns its JSON text, so this only skips a
        // missing key or empty text; a value that is not an array makes getJSONArray throw
        // JSONException to the caller.
        if (handlerData.has("handlers") && !TextUtils.isEmpty(handlerData.getString("handlers"))) {
            JSONArray config = handlerData.getJSONArray("handlers");

            for (int i = 0; i < config.length(); i++) {
                // The lookup uses the raw array element, so a non-string name such as 3 never
                // matches a String key and is logged as unregistered.
                RouteHandler handler = registeredHandlers.get(config.get(i));
                if (handler != null) {
                    paramMap = handler.handle(paramMap);
                } else {
                    ApproachLogger.error("HandlerExecutor", "Handler " + config.get(i) + " has not been registered.");
                }
            }
        }

        // With no handlers, the input map comes back unchanged.
        return paramMap;
    }
}
