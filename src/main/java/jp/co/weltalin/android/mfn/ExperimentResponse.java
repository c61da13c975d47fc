/*
 * Parses an experiment API reply into a list of Experiment objects. fromJson never throws and
 * never returns null: a null or malformed reply gives an empty list.
 */
package jp.co.weltalin.android.mfn;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 実験サービス (Experiment) API のレスポンス
 */
final class ExperimentResponse {

    private final List<Experiment> experiments;

    ExperimentResponse(List<Experiment> experiments) {
        this.experiments = experiments;
    }

    List<Experiment> getExperiments() {
        return experiments;
    }

    // Begin - jsonとのシリアライズ系

    /**
     * JSONからデシリアライズ
     *
     * @param jsonObject デシリアライズ対象のオブジェクト
     * @return デシリアライズ結果
     */
    static ExperimentResponse fromJson(final JSONObject jsonObject) {
        if (jsonObject == null) {
            MFNLog.warn("JSONのデシリアライズに失敗しました。jsonObject is null");
            return new ExperimentResponse(new ArrayList<Experiment>());
        }

        try {
            // A missing or non-array experiments key throws and is caught below. Single entries
            // cannot fail here, because Experiment.fromJson turns bad entries into placeholders.
            final JSONArray experiments = jsonObject.getJSONArray("experiments");
            final List<Experiment> list = new ArrayList<>();
            for (int i = 0; i < experiments.length(); i++) {
                list.add(Experiment.fromJson(experiments.getJSONObject(i)));
            }
            return new ExperimentResponse(list);
        } catch (Exception e) {
            MFNLog.warn("JSONのシリアライズに失敗しました", e);
            return new ExperimentResponse(new ArrayList<Experiment>());
        }
    }
    // End - jsonとのシリアライズ系
}
