/*
 * Holds an app condition as an optional min, max and explicit list of integers, parsed from a JSON
 * object. Each part is null when its key is absent.
 */
package jp.co.weltalin.android.forceupdate.config.condition;

import java.util.List;

import jp.co.weltalin.android.forceupdate.config.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * アプリの条件。OS同様にUpdaateIFの条件に設定する
 */
public class AppCondition {
    public final Integer min;
    public final Integer max;
    public final List<Integer> list;

    public AppCondition(
            Integer min,
            Integer max,
            List<Integer> list) {
        this.min = min;
        this.max = max;
        this.list = list;
    }

    public static AppCondition fromJson(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        // min and max are strings in the JSON. {"min":"10","list":["12"]} gives min 10, max null
        // and list [12].
        Integer min = JsonHelper.optIntegerFromString(json, "min");
        Integer max = JsonHelper.optIntegerFromString(json, "max");
        List<Integer> list = JsonHelper.optIntegerList(json);
        return new AppCondition(min, max, list);
    }
}
