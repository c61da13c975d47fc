/*
 * Keeps cached experiment results in a concurrent map keyed by experiment id. The map is stored as
 * a JSON array string, and each element of the array holds an experiment_id and a cache_experiment
 * object.
 */
package jp.co.weltalin.android.mfn;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 実験IDごとのキャッシュを管理するクラスです。
 */
class CacheExperiments extends ConcurrentHashMap<String, CacheExperiment> {
    /**
     * JSON配列の文字列から、本クラスのインスタンスを生成します。<br>
     *
     * @param json キャッシュの文字列データ
     * @return キャッシュを管理する本クラスのインスタンス
     */
    static CacheExperiments fromJson(String json) {
        // The map is filled as parsing goes. A null or malformed string throws inside the try and
        // yields an empty map, and an element that fails partway keeps the entries read before it.
        CacheExperiments experiments = new CacheExperiments();
        try {
            JSONArray jsonArray = new JSONArray(json);
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String experimentId = jsonObject.optString("experiment_id");
                JSONObject cacheJSONObject = jsonObject.optJSONObject("cache_experiment");
                // optString gives an empty string for a missing id, so elements with no id or no
                // cache object are skipped. A cache object that fails to parse is still stored, as
                // the empty instance that CacheExperiment.fromJson returns.
                if (!"".equals(experimentId) && experimentId != null && cacheJSONObject != null) {
                    CacheExperiment cacheExperiment = CacheExperiment.fromJson(cacheJSONObject);
                    experiments.put(experimentId, cacheExperiment);
                }
            }

        } catch (Exception e) {
            MFNLog.info("キャッシュデータが不正なフォーマットでした", e);
        }
        return experiments;
    }

    /**
     * 本クラスのインスタンスからJSON配列の文字列データを生成します。<br>
     *
     * @param experiments キャッシュを管理する本クラスのインスタンス
     * @return キャッシュの文字列データ
     */
    static String toJson(CacheExperiments experiments) {
        try {
            JSONArray jsonArray = new JSONArray();
            for (Map.Entry<String, CacheExperiment> experiment : experiments.entrySet()) {
                String experimentId = experiment.getKey();
                CacheExperiment cacheExperiment = experiment.getValue();
                JSONObject cacheJSONObject = CacheExperiment.toJson(cacheExperiment);
                // An entry whose value cannot be converted is left out of the array instead of
                // failing the whole write.
                if (!"".equals(experimentId) && experimentId != null && cacheJSONObject != null) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("experiment_id", experimentId);
                    jsonObject.put("cache_experiment", cacheJSONObject);
                    jsonArray.put(jsonObject);
                }
            }
            return jsonArray.toString();
        } catch (Exception e) {
            MFNLog.info("キャッシュデータが不正なフォーマットでした", e);
            // A failure while building the array returns null rather than a partial string.
            return null;
        }
    }
}
