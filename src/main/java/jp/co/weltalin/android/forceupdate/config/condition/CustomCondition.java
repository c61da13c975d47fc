/*
 * Key-value condition parsed from a JSON object into a string map; fromJson returns null for a
 * null object.
 */
package jp.co.weltalin.android.forceupdate.config.condition;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ユーザ定義の条件。UpdateIFの条件に設定する
 */
public class CustomCondition {
    public final Map<String, String> values;

    public CustomCondition(Map<String, String> values) {
        // Stores the given map without copying it, so later changes made by the caller show
        // through.
        this.values = values;
    }

    /**
     * Each key of the object gives one string value.
     */
    public static CustomCondition fromJson(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        // An empty object gives an empty map rather than null.
        Map<String, String> values = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // A key whose value getString cannot supply throws JSONException, which abandons the
            // whole parse.
            values.put(key, json.getString(key));
        }
        return new CustomCondition(values);
    }
}
