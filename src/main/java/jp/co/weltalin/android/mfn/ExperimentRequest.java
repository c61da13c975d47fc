/*
 * Builds the body of an experiment API request. build turns a list of experiment IDs into one
 * BucketRequest each, filling in a fixed bucket ID only under Env.Develop, and toJson writes them
 * out with fixed client fields. toJson returns null on failure, and both callers then cancel the
 * request.
 */
package jp.co.weltalin.android.mfn;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 実験サービス (Experiment) API に対してリクエストするための設定
 */
final class ExperimentRequest {

    /**
     * バケットIDリスト
     */
    private final List<BucketRequest> experiments;

    /**
     * アプリバージョン
     */
    private final String appVersion;

    /**
     * コンストラクタ
     *
     * @param experiments 実験リクエスト設定
     * @param version     アプリバージョン
     */
    ExperimentRequest(final List<BucketRequest> experiments, final String version) {
        this.experiments = experiments;
        this.appVersion = version;
    }

    /**
     * アプリバージョンの取得
     *
     * @return アプリバージョン
     */
    String getAppVersion() {
        return appVersion;
    }

    /**
     * バケットIDリストの取得
     *
     * @return バケットIDリスト
     */
    List<BucketRequest> getExperiments() {
        return experiments;
    }

    // Begin - jsonとのシリアライズ系

    /**
     * JSONへシリアライズ
     *
     * @param experimentRequest シリアライズ対象
     * @return シリアライズ結果
     */
    static JSONObject toJson(final ExperimentRequest experimentRequest) {
        try {
            final List<BucketRequest> experiments = experimentRequest.getExperiments();

            JSONArray array = new JSONArray();
            // Each entry becomes an object with experiment_id and bucket_id, in the order of the
            // ID list.
            for (BucketRequest bucket : experiments) {
                array.put(BucketRequest.toJson(bucket));
            }

            JSONObject json = new JSONObject();
            // Example output:
            // {"experiments":[{"experiment_id":"exp1","bucket_id":""}],"apptype":"app","os":"android","app_version":"2.0"}.
            json.put("experiments", array);
            json.put("apptype", "app");
            json.put("os", "android");
            json.put("app_version", experimentRequest.getAppVersion()); //アプリバージョン
            return json;
        } catch (Exception e) {
            MFNLog.warn("JSONのシリアライズに失敗しました", e);
            return null;
        }
    }
    // End - jsonとのシリアライズ系

    /**
     * ExperimentRequestの作成
     *
     * @param env           実験サービスの参照先情報
     * @param extraValues   バケットのID
     * @param experimentIds 実験サービス対象一覧
     * @param appVersion    App Version
     * @return ExperimentRequest インスタンス
     */
    static ExperimentRequest build(final Env env,
                                   final Map<String, String> extraValues,
                                   final List<String> experimentIds,
                                   final String appVersion) {
        final List<BucketRequest> requests = new ArrayList<>();
        for (String experimentId : experimentIds) {
            // Only under Env.Develop does the extra-values map choose a bucket for an ID. Example:
            // with {"exp1":"B"} and IDs [exp1, exp2], the result is exp1 with "B" and exp2 with
            // "".
            if (env == Env.Develop) {
                final String bucketId = extraValues.get(experimentId);
                if (bucketId != null) {
                    requests.add(new BucketRequest(experimentId, bucketId));
                    continue;
                }
            }
            // An empty bucket ID is the default for production and for IDs without an entry in the
            // map.
            requests.add(new BucketRequest(experimentId, ""));
        }
        return new ExperimentRequest(requests, appVersion);
    }
}
