/*
 * Holds one cached experiment result, made of an epoch value, a user id and an Experiment, in
 * final fields. It converts to and from a JSON object with the keys epoch, user_id and mfn_bucket.
 */
package jp.co.weltalin.android.mfn;

import org.json.JSONObject;

/**
 * MFN SDKの内部的な実験情報のキャッシュを保持するクラスです。
 */
class CacheExperiment {

    /**
     * The three fields are set only by the constructor and have no setters, so an instance never
     * changes after it is created.
     */
    private final long epoch;
    private final String userId;
    private final Experiment bucket;

    /**
     * 本クラスのコンストラクタです。
     *
     * @param epoch エポックタイム
     * @param userId ユーザID
     * @param bucket 実験の振り分け結果
     */
    CacheExperiment(long epoch, String userId, Experiment bucket) {
        this.epoch = epoch;
        this.userId = userId;
        this.bucket = bucket;
    }

    /**
     * エポックタイムを取得します。
     *
     * @return エポックタイム
     */
    long getEpoch() {
        return epoch;
    }

    /**
     * 実験の振り分け結果を取得します。
     *
     * @return 実験の振り分け結果
     */
    Experiment getBucket() {
        return bucket;
    }

    /**
     * ユーザIDを取得します。
     *
     * @return ユーザID
     */
    String getUserId() {
        return userId;
    }

    /**
     * JSONObjectから本クラスのインスタンスを生成します。
     * 失敗した場合は空のインスタンスを返します。
     *
     * @param jsonObject 変換元のJSONObject
     * @return 生成された本クラスのインスタンス
     */
    static CacheExperiment fromJson(JSONObject jsonObject) {
        // fromJson never returns null. A null object, or any failure such as a missing key or a
        // throwing Experiment.fromJson, yields an instance with epoch 0, an empty user id and a
        // null bucket, so a failed read shows in those values rather than as null.
        if (jsonObject == null) {
            MFNLog.warn("JSONのデシリアライズに失敗しました。jsonObject is null");
            return new CacheExperiment(0, "", null);
        }
        long epoch;
        String userId;
        Experiment bucket;
        try {
            epoch = jsonObject.getLong("epoch");
            userId = jsonObject.getString("user_id");
            JSONObject bucketJSONObject = jsonObject.getJSONObject("mfn_bucket");
            bucket = Experiment.fromJson(bucketJSONObject);
            return new CacheExperiment(epoch, userId, bucket);

        } catch (Exception e) {
            MFNLog.warn("JSONのデシリアライズに失敗しました。jsonObject=" + jsonObject.toString(), e);
            return new CacheExperiment(0, "", null);
        }
    }

    /**
     * 本クラスのインスタンスをJSONObjectに変換します。
     *
     * @param cacheExperiment 変換元のインスタンス
     * @return 変換されたJSONObject。失敗した場合はnull
     */
    static JSONObject toJson(CacheExperiment cacheExperiment) {
        JSONObject jsonObject;
        // A null argument, or any exception from put or Experiment.toJson, is caught and turns
        // into a null result.
        try {
            jsonObject = new JSONObject();
            jsonObject.put("epoch", cacheExperiment.getEpoch());
            jsonObject.put("user_id", cacheExperiment.getUserId());
            JSONObject bucketObject = Experiment.toJson(cacheExperiment.getBucket());
            jsonObject.put("mfn_bucket", bucketObject);
            return jsonObject;
        } catch (Exception e) {
            MFNLog.warn("JSONのシリアライズに失敗しました", e);
            return null;
        }
    }
}
