/*
 * Wraps JSONObject getters so that a missing key or an explicit JSON null yields a fallback
 * instead of an exception: false for booleans, -1 for numbers, and null for arrays, objects and
 * strings. A present value of the wrong type still throws JSONException from the underlying
 * getter.
 */
package jp.co.weltalin.android.ads.sharedlib.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONObjectからの値の取得を便利にします．
 *例えば，getXX() メソッドでは，値が JSONObject.NULL の場合に JSONException が発生するのに対して，
 * optXX() メソッドでは JSONException を発生させずに，nullやデフォルト値を返すため，リスクの低い値の取得ができます．
 */
public final class JsonUtil {

    public static boolean optBoolean(JSONObject json, String key) throws JSONException {
        return !json.isNull(key) && json.getBoolean(key);
    }

    public static double optDouble(JSONObject json, String key) throws JSONException {
        // A stored -1 and an absent key both return -1, so callers cannot tell them apart. The
        // same holds for optInt.
        return json.isNull(key) ? -1 : json.getDouble(key);
    }

    public static int optInt(JSONObject json, String key) throws JSONException {
        return json.isNull(key) ? -1 : json.getInt(key);
    }

    public static JSONArray optJsonArray(JSONObject json, String key) throws JSONException {
        return json.isNull(key) ? null : json.getJSONArray(key);
    }

    public static JSONObject optJsonObject(JSONObject json, String key) throws JSONException {
        return json.isNull(key) ? null : json.getJSONObject(key);
    }

    public static String optString(JSONObject json, String key) throws JSONException {
        return json.isNull(key) ? Defaults.DEFAULT_STRING : json.getString(key);
    }

    /**
     * A null or empty array gives null. Otherwise an index past the end throws JSONException, for
     * example i=3 on an array of length 2.
     */
    public static String getStringAt(JSONArray array, int i) throws JSONException {
        return (array == null || array.length() == 0)
                ? null
                : array.getString(i);
    }
}
