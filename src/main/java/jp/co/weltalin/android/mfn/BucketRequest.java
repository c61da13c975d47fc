package jp.co.weltalin.android.mfn;

import org.json.JSONObject;

/**
 * 実験サービス (Experiment) APIの個別のバケット部分の設定
 */
final class BucketRequest {

    /**
     * 実験ID
     */
    private final String experimentId;

    /**
     * バケットID
     */
    private final String bucketId;

    /**
     * コンストラクタ
     *
     * @param experimentId 実験対象のID(必須)
     * @param bucketId     実験対象のバケットID
     */
    BucketRequest(final String experimentId, final String bucketId) {
        // One element of the request's "experiments" array.
        this.experimentId = experimentId;
        this.bucketId = bucketId;
    }

    /**
     * バケットIDの取得
     * @return バケットID
     */
    String getBucketId() {
        return bucketId;
    }

    /**
     * 実験IDの取得
     * @return 実験ID
     */
    String getExperimentId() {
        return experimentId;
    }

    // Begin - jsonとのシリアライズ系

    /**
     * JSONへシリアライズ
     *
     * @param bucketRequest シリアライズ対象
     * @return シリアライズ結果
     */
    static JSONObject toJson(final BucketRequest bucketRequest) {
        try {
            final JSONObject json = new JSONObject();
            json.put("experiment_id", bucketRequest.getExperimentId());
            // ExperimentRequest.build always passes a non-null bucket ID, so the key is sent, as
            // "" when no bucket is forced.
            json.put("bucket_id", bucketRequest.getBucketId());
            return json;
        } catch (Exception e) {
            MFNLog.warn("JSONのシリアライズに失敗しました", e);
            return null;
        }
    }
    // End - jsonとのシリアライズ系
}
