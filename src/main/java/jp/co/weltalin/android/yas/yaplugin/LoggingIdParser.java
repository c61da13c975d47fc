/*
 * Turns the configuration JSON into model objects. parseLoggingId reads one logging id entry and
 * requires its id and token. toStringMap flattens a screen name object into a map of strings.
 */
package jp.co.weltalin.android.yas.yaplugin;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loggingidデータモデルを生成するパーサ。
 *
 */
class LoggingIdParser {

    /**
     * loggingidのJSONをLoggingIdオブジェクトに変換。
     * @param json 設定用JSONオブジェクト
     */
    static LoggingId parseLoggingId(JSONObject json) throws IOException, JSONException {
        // A missing id or token throws IOException, which LoggerManager reports as an unreadable
        // file.
        LoggingId loggingidObj = new LoggingId();
        if (json.has("loggingid")) {
            loggingidObj.setLoggingId(json.getString("loggingid"));
        } else {
            throw new IOException("loggingid not found");
        }

        if (json.has("token")) {
            loggingidObj.setToken(json.getString("token"));
        } else {
            throw new IOException("token not found");
        }
        // When auto_logging is present but lacks a flag, that flag keeps the default of
        // AutoLoggingConfig.
        if (json.has("auto_logging")) {
            AutoLoggingConfig autoLogging = new AutoLoggingConfig();
            JSONObject autoLoggingObj = json.getJSONObject("auto_logging");
            if (autoLoggingObj.has("app_launch")) {
                autoLogging.setAppLaunch(autoLoggingObj.getBoolean("app_launch"));
            }
            if (autoLoggingObj.has("screen_view")) {
                autoLogging.setScreenView(autoLoggingObj.getBoolean("screen_view"));
            }
            loggingidObj.setAutoLogging(autoLogging);
        }

        return loggingidObj;
    }

    /**
     * JSONObjectをMapに変換。
     * @param json JSONObjectオブジェクト
     * @return Map
     */
    static Map<String, String> toStringMap(JSONObject json) throws JSONException {
        // Each key of the object becomes a map entry, so one object can hold several
        // class-name-to-screen-name pairs.
        Map<String, String> map = new HashMap<>();
        Iterator<String> i = json.keys();
        while (i.hasNext()) {
            String key = i.next();
            // A JSON null is kept as a null value, and ScreenNameLogger then sends the class name
            // unchanged.
            if (json.isNull(key)) {
                map.put(key, null);
            } else {
                map.put(key, json.getString(key));
            }
        }
        return map;
    }
}
