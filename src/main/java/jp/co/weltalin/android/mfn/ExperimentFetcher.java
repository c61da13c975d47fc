/*
 * Looks up one experiment with settings captured when ExperimentClient.getExperiment was called.
 * fetch returns the cached result when one is valid. Otherwise it starts a background request for
 * that single ID and returns null, and a later fetch can find the result once ExperimentCache
 * holds it.
 */
package jp.co.weltalin.android.mfn;

import android.content.Context;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 個別の実験情報返却クラス<br/>
 * 本クラスのfetchを行うことで、個別の実験情報を取得できます。
 */
public final class ExperimentFetcher {

    /**
     * Context
     */
    private final Context context;

    /**
     * 実験ID
     */
    private final String experimentId;

    /**
     * 実験サービスの参照先情報
     */
    private final Env env;

    /**
     * appBCookie
     */
    private final String appBCookie;

    /**
     * 参考値
     */
    private final Map<String, String> values;

    /**
     * リクエスト数
     */
    private final int requestLimit;


    /**
     * ExperimentFetcher
     * @param context Context
     * @param experimentId 実験ID
     * @param env 実験サービスの参照先情報
     * @param appBCookie APPBCookie
     * @param values 参考値
     * @param requestLimit リクエスト数
     */
    ExperimentFetcher(Context context,
                             String experimentId,
                             Env env,
                             String appBCookie,
                             Map<String, String> values,
                             int requestLimit) {
        this.context = context;
        this.experimentId = experimentId;
        this.env = env;
        this.appBCookie = appBCookie;
        this.values = values;
        this.requestLimit = requestLimit;
    }


    /**
     * 指定された experiment Id で 実験情報の取得を行います。
     * キャッシュが利用できる場合は、キャッシュの値を返します。
     * キャッシュが利用できない場合は API 通信を行い、null を返します。
     *
     * @return Experiment 実験情報取得
     */
    public Experiment fetch() {
        // Any missing input returns null without touching the cache or the network.
        if (context == null || experimentId == null || experimentId.isEmpty() ||
                env == null || values == null) {
            return null;
        }

        // 1. キャッシュに実験結果が存在しないか確認する
        Experiment experiment = ExperimentCache.get(context, experimentId, env);
        // ExperimentCache.get has already discarded an expired entry, so a non-null result here is
        // still valid.
        if (experiment != null) {
            return experiment;
        }

        // 2. 実験結果が存在していないのでAPIサーバにリクエストする。
        MFNLog.info(String.format("キャッシュに %s が存在しません。APIサーバにリクエストします。", experimentId));
        // The request carries only this one ID, and the extra values can fix its bucket under
        // Env.Develop.
        List<String> workIds = Arrays.asList(experimentId);
        final JSONObject json = ExperimentRequest.toJson(ExperimentRequest.build(
                env, values, workIds, ExperimentUtils.getAppVersion(context)));
        if (json == null) {
            MFNLog.warn(String.format("リクエストを中止しました。パラメータの形式が不正です : %s", values.toString()));
            return null;
        }
        // No callback is passed, so no completion notice is sent. The response is only written to
        // the cache, and this call returns null at once.
        new ExperimentRequester(context, requestLimit, null, workIds)
                .post(appBCookie, json.toString(), env);
        return null;
    }
}
