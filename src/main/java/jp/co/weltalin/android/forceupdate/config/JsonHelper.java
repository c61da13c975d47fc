/*
 * Static helpers that read optional values from a JSONObject and treat a missing key and a JSON
 * null the same way. The methods that take shouldBeFailFast return null in lenient mode. In
 * fail-fast mode they let JSONObject's getters throw and rethrow the checked JSONException
 * undeclared. The integer readers for the condition classes parse numbers that arrive as strings.
 */
package jp.co.weltalin.android.forceupdate.config;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONObjectから値を取り出すためのヘルパー
 */
public class JsonHelper {

    /**
     * @return keyのJSONObject。値がnullでshouldBeFailFastがfalseの場合はnull
     */
    @Nullable
    static JSONObject optJSONObject(JSONObject json, String key, boolean shouldBeFailFast) {

        // isNull is true both for an absent key and for an explicit null. A present value of the
        // wrong type still throws in either mode.
        if (json.isNull(key) && !shouldBeFailFast)  {
            return null;
        }

        try {
            return json.getJSONObject(key);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    @Nullable
    static JSONObject optJSONObject(JSONObject json, String key) {
        return optJSONObject(json, key, false);
    }

    /**
     * 文字列の値をIntegerに変換して返す。値がnullの場合はnullを返す
     */
    @Nullable
    public static Integer optIntegerFromString(JSONObject json, String key) throws JSONException {
        String v = json.isNull(key) ? null : json.getString(key);
        // Integer.parseInt throws the unchecked NumberFormatException for text like "1.5" or "".
        // The text "42" gives 42.
        return v != null ? Integer.parseInt(v) : null;
    }

    @Nullable
    static String optString(JSONObject json, String key, boolean shouldBeFailFast) {

        if (json.isNull(key) && !shouldBeFailFast) {
            return null;
        }

        try {
            return json.getString(key);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    @Nullable
    static Integer optInteger(JSONObject json, String key) throws JSONException {
        // Unlike optIntegerFromString, this reads a JSON number through getInt.
        return json.isNull(key) ? null : json.getInt(key);
    }

    /**
     * "list"の文字列配列をList<Integer>として取得する。
     * "list"がnullの場合はnullを返す
     */
    @Nullable
    public static List<Integer> optIntegerList(JSONObject json) throws JSONException {
        // The key is always "list", and its elements must be strings. ["3","4"] gives [3, 4],
        // while a bare number such as 3 fails the String cast with ClassCastException.
        JSONArray jsonArray = json.isNull("list") ? null : json.getJSONArray("list");
        if (jsonArray != null) {
            List<Integer> result = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                result.add(Integer.parseInt((String) jsonArray.get(i)));
            }
            return result;
        } else {
            return null;
        }
    }

    /**
     * 検査例外を宣言せずにそのまま投げる
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
