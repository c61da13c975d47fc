/*
 * Parses JSON array text into a list of UpdateInfo objects, one for each array element, in array
 * order.
 */
package jp.co.weltalin.android.forceupdate.cache;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.forceupdate.exception.ForceUpdateException;
import jp.co.weltalin.android.forceupdate.vo.UpdateInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 入稿データをパースしてオブジェクトに変換する
 */
public class UpdateInfoParser implements Converter<String, List<UpdateInfo>> {

    @Override
    public List<UpdateInfo> convert(String jsonString) throws ForceUpdateException {
        List<UpdateInfo> result = new ArrayList<>();
        // An empty string yields an empty list rather than a parse error. A null string fails here
        // with NullPointerException.
        if (jsonString.isEmpty()) {
            return result;
        }

        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            for (int i = 0; i < jsonArray.length(); i++) {
                // Every element must be a JSON object; a number or string element throws
                // JSONException.
                JSONObject json = jsonArray.getJSONObject(i);
                UpdateInfo updateInfo = new UpdateInfo(json);
                result.add(updateInfo);
            }
        } catch (JSONException e) {
            // Any JSON error becomes a FORMAT error whose message includes the entire input text.
            throw ForceUpdateException.ofFormat("入稿データ", jsonString, e);
        }

        return result;
    }
}
