/*
 * Holds one experiment's bucket assignment as returned by the experiment API, with optional start
 * and end times, a retry duration in seconds and a string map of values. fromJson builds an
 * instance from one element of the response's experiments array, and toJson writes the same
 * snake_case keys back out. fromJson never returns null: an absent or malformed object becomes a
 * placeholder with empty strings, zero times and an empty map. ExperimentRequester runs each
 * parsed instance through toJson before passing it to ExperimentCache.put.
 */
package jp.co.weltalin.android.mfn;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 実験サービス (Experiment) のレスポンス用のDAO
 */
public final class Experiment {

    /**
     * 実験ID
     */
    private final String experimentId;

    /**
     * 実験状態情報
     */
    private final String status;

    /**
     * バケットID
     */
    private final String bucketId;

    /**
     * 開始時刻
     */
    private final Long startTime;

    /**
     * 終了時刻
     */
    private final Long endTime;

    /**
     * リトライ時間(秒)
     */
    private final Long retryDuration;

    /**
     * 実験の選択肢kv一覧
     */
    private final Map<String, String> values;

    /**
     * 実験サービス (Experiment) API の個別のバケット部分の情報
     *
     * @param bucketId      バケットID
     * @param experimentId  実験ID
     * @param status        状態
     * @param startTime     開始時刻
     * @param endTime       終了時刻
     * @param retryDuration リトライまでの時間(秒)
     * @param values        値
     */
    Experiment(final String bucketId, final String experimentId, final String status,
               final Long startTime, final Long endTime, final Long retryDuration,
               final Map<String, String> values) {
        // Fields are assigned as given with no checks, so any of them may be null; fromJson
        // produces nulls for absent optional keys.
        this.bucketId = bucketId;
        this.experimentId = experimentId;
        this.status = status;
        this.startTime = startTime;
        this.endTime = endTime;
        this.retryDuration = retryDuration;
        this.values = values;
    }

    /**
     * バケットID を取得します。
     *
     * @return バケットID
     */
    public String getBucketId() {
        return bucketId;
    }

    /**
     * 終了時刻
     *
     * @return 終了時刻
     */
    public Long getEndTime() {
        return endTime;
    }

    /**
     * 実験ID
     *
     * @return 実験ID
     */
    public String getExperimentId() {
        return experimentId;
    }

    /**
     * リトライ時間(秒)
     *
     * @return リトライ時間
     */
    public Long getRetryDuration() {
        return retryDuration;
    }

    /**
     * 開始時刻
     *
     * @return 開始時刻
     */
    public Long getStartTime() {
        return startTime;
    }

    /**
     * ステータス
     *
     * @return ステータス
     */
    public String getStatus() {
        return status;
    }

    /**
     * 値
     *
     * @return 値
     */
    public Map<String, String> getValues() {
        return values;
    }

    // Begin - jsonとのシリアライズ系

    /**
     * JSONからデシリアライズ
     *
     * @param jsonObject デシリアライズ対象のオブジェクト
     * @return デシリアライズ結果
     */
    static Experiment fromJson(final JSONObject jsonObject) {
        // Null input gives the placeholder instead of null, so callers need no null check. Its
        // experiment ID is empty, so ExperimentCache.putAt drops it rather than caching it.
        if (jsonObject == null) {
            MFNLog.warn("JSONのデシリアライズに失敗しました。jsonObject is null");
            return new Experiment("", "", "",
                    0L, 0L, 0L, new HashMap<String, String>());
        }
        try {
            // bucket_id, start_time and end_time are optional and become null when absent.
            // experiment_id, status and retry_duration are required: if one is missing, org.json
            // throws JSONException, and the catch below returns the placeholder.
            final String b = jsonObject.has("bucket_id") ? jsonObject.getString("bucket_id") : null;
            final String e = jsonObject.getString("experiment_id");
            final String s = jsonObject.getString("status");
            final Long r = jsonObject.getLong("retry_duration");
            final Long st = jsonObject.has("start_time") ? jsonObject.getLong("start_time") : null;
            final Long en = jsonObject.has("end_time") ? jsonObject.getLong("end_time") : null;

            // values stays null when the key is absent, which is distinct from an empty map;
            // toJson mirrors this by writing "values" only when the map is non-null.
            Map<String, String> values = null;
            if (jsonObject.has("values")) {
                values = new HashMap<String, String>();
                final JSONObject json = jsonObject.getJSONObject("values");
                // Each key of the nested object is copied with getString, so the result is a flat
                // map from string to string.
                final Iterator<String> iterator = json.keys();
                while (iterator.hasNext()) {
                    final String key = iterator.next();
                    values.put(key, json.getString(key));
                }
            }
            return new Experiment(b, e, s, st, en, r, values);
        } catch (Exception e) {
            // Any parse failure is logged with the whole input object and turned into the same
            // placeholder as null input.
            MFNLog.warn("JSONのデシリアライズに失敗しました。jsonObject=" + jsonObject.toString(), e);
            return new Experiment("", "", "",
                    0L, 0L, 0L, new HashMap<String, String>());
        }
    }

    /**
     * JSONへシリアライズ
     *
     * @param experiment シリアライズ対象
     * @return シリアライズ結果
     */
    static JSONObject toJson(final Experiment experiment) {
        try {
            JSONObject json = new JSONObject();

            // Uses the same keys that fromJson reads, so its output can be parsed back by
            // fromJson.
            json.put("bucket_id", experiment.bucketId);
            json.put("experiment_id", experiment.experimentId);
            json.put("status", experiment.status);
            json.put("start_time", experiment.startTime);
            json.put("end_time", experiment.endTime);
            json.put("retry_duration", experiment.retryDuration);

            if (experiment.values != null) {
                JSONObject values = new JSONObject();
                for (String key : experiment.values.keySet()) {
                    values.put(key, experiment.values.get(key));
                }
                json.put("values", values);
            }

            return json;
        } catch (Exception e) {
            MFNLog.warn("JSONのシリアライズに失敗しました", e);
            // Returns null on failure; ExperimentRequester checks for this and does not cache such
            // an experiment.
            return null;
        }
    }
    // End - jsonとのシリアライズ系
}
