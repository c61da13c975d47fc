/*
 * Public entry point for experiment lookups, configured through static fields. subscribe checks
 * the IDs and skips those already cached in production. It then builds one request body for the
 * rest and hands it to a new ExperimentRequester. The requester posts in the background, caches
 * the results and notifies the callback. getExperiment may only be called after subscribe. It
 * takes a snapshot of the current settings into an ExperimentFetcher, which reads the cache or
 * requests a single ID.
 */
package jp.co.weltalin.android.mfn;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 実験情報/バケット情報の取得クラス<br/>
 * 初めに{@link #subscribe(Context, List, SubscribeCallback)} で取得対象とする実験IDを申請してください。
 * サブスクライブを実行し、最新のバケット情報をAPIサーバから取得します。
 * 取得したバケット情報は、アプリ内にキャッシュされます。
 */
public final class ExperimentClient {

    /**
     * With DOTALL and a lookahead, find() matches any ID that contains a character in 0x00–0x1F or
     * 0x7F anywhere. For example, an ID containing a tab is matched.
     */
    private static final Pattern controlCharPattern = Pattern.compile("^(?=.*[\\x00-\\x1F\\x7F]).*$", Pattern.DOTALL);

    private static Env environment = Env.Production;

    private static int requestLimit = 1000;

    private static String appBCookie = null;

    private static Map<String, String> extraValues = new HashMap<>();

    private static boolean subscribed = false;

    private static boolean cookieDisabled = false;

    static boolean enabled = true;

    /**
     * <pre>
     * 実験サービスのサーバから実験情報を取得します。
     * 取得したバケット情報はキャッシュされます。
     * 本メソッドの実行は、{@link ExperimentClient#getExperiment(Context, String)} 実行前に行ってください。
     * </pre>
     *
     * @param context      Application context
     * @param experimentId 実験IDの配列
     * @param callback     完了時コールバック
     */
    public static void subscribe(
            final Context context,
            final List<String> experimentId,
            final SubscribeCallback callback) {
        subscribed = true;
        if (context == null || experimentId == null || experimentId.size() == 0) {
            final String error = "無効な引数が含まれています";
            MFNLog.warn(error);
            throw new IllegalArgumentException(error);
        }
        // The cookie is read from shared preferences only while the field is still null. Once set,
        // later calls reuse it. When cookieDisabled is set, it is never read.
        if (appBCookie == null && !cookieDisabled) {
            appBCookie = ExperimentUtils.getAppBCookie(context);
        }
        // The static settings are copied into locals, and the extra values into a new map. This
        // keeps the request and the requester working from one consistent set of values.
        final Env envRead = environment;
        final int requestLimitRead = requestLimit;
        final String appBCookieRead = appBCookie;
        final Map<String, String> extraValuesRead = new HashMap<>(extraValues);
        // Duplicates are removed while keeping the first-seen order, for example ["a","b","a"]
        // becomes ["a","b"].
        List<String> workIds = new ArrayList<>(new LinkedHashSet<>(experimentId));
        // Expired entries are pruned first, so the cache check in the loop only finds valid
        // entries.
        ExperimentCache.removeExpired(context);
        for (Iterator<String> it = workIds.iterator(); it.hasNext(); ) {
            String id = it.next();
            if ("".equals(id) || controlCharPattern.matcher(id).find()) {
                MFNLog.warn(String.format("IDに空白または制御文字が含まれています。id=%s", id));
                it.remove();
            }
            // In production, IDs that already have a valid cached result are not requested again.
            // In Develop every ID is always sent.
            if (envRead == Env.Production) {
                if (ExperimentCache.get(context, id, envRead) != null) {
                    it.remove();
                }
            }
        }
        if (workIds.size() == 0) {
            MFNLog.warn("リクエストを中止しました。リクエスト対象が1件も存在しません");
            // The callback still fires with the full original list, even when nothing is sent.
            ExperimentUtils.notifyCallback(callback, experimentId);
            return;
        }
        final JSONObject json = ExperimentRequest.toJson(ExperimentRequest.build(
                envRead, extraValuesRead, workIds, ExperimentUtils.getAppVersion(context)));
        if (json == null) {
            MFNLog.warn("リクエストを中止しました。パラメータの形式が不正です");
            ExperimentUtils.notifyCallback(callback, experimentId);
            return;
        }
        // The requester gets a copy of the caller's original list, not the filtered one, so the
        // callback reports every ID that was asked for.
        new ExperimentRequester(context, requestLimitRead, callback, new ArrayList<>(experimentId))
                .post(appBCookieRead, json.toString(), envRead);
    }


    /**
     * 実験情報の取得
     * <pre>
     * 実験情報の取得を行います。
     * キャッシュに実験情報が存在する場合、キャッシュした情報を返します（API通信は行いません）
     * キャッシュが有効期限が切れている場合は API通信を行います。
     * </pre>
     *
     * @param context      Application context
     * @param experimentId 実験ID
     * @return ExperimentFetcher 実験サービス取得情報
     * @throws IllegalStateException 事前にsubscribeが実行されていないときにスローされます。
     * @see #subscribe(Context, List, SubscribeCallback)
     */
    public static ExperimentFetcher getExperiment(Context context, String experimentId) {
        // IllegalStateException is thrown unless subscribe has been called at least once in this
        // process.
        if (!subscribed) {
            String message = "subscribeが実行されていません";
            MFNLog.warn(message);
            throw new IllegalStateException(message);
        }


        // Settings are captured now, so later changes to the static fields do not affect the
        // returned fetcher.
        final Env envRead = environment;
        final int requestLimitRead = requestLimit;
        final String appBCookieRead = appBCookie;
        final Map<String, String> extraValuesRead = new HashMap<>(extraValues);

        return new ExperimentFetcher(context,
                experimentId,
                envRead,
                appBCookieRead,
                extraValuesRead,
                requestLimitRead);

    }
}
