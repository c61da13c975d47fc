/*
 * Sends one experiment request on its own background thread and caches what comes back. post
 * queues a job that checks the context, the cookie, the body and the network, sends the body with
 * HttpPoster, parses the reply and stores each experiment through ExperimentCache. It then
 * notifies the subscribe callback. A second queued job counts down the pending posts and stops the
 * thread when none remain.
 */
package jp.co.weltalin.android.mfn;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 実験、バケット情報の問い合わせクラス<br/>
 * 通信時の実験ＩＤの設定を行う.
 */
final class ExperimentRequester {

    /**
     * Call元のContext
     */
    private final Context context;

    /**
     * 送信スレッド
     */
    private final HandlerThread thread;

    /**
     * 送信スレッドハンドラ
     */
    private final Handler handler;

    /**
     * リクエスト部分
     */
    private final HttpPoster sender;

    /**
     * コールバック
     */
    private final SubscribeCallback callback;

    /**
     * 実験ID
     */
    private final List<String> experimentIds;

    /**
     * カスタムURL（公開しない）
     */
    private static String customUrl = "";

    /**
     * 送信待ちのリクエスト数
     */
    private int pendingPosts = 0;

    /**
     * コンストラクタ
     *
     * @param context       Application のcontext
     * @param requestLimit  リクエスト数
     * @param callback      {@link ExperimentClient#subscribe(Context, List, SubscribeCallback)} のコールバック時に利用
     * @param experimentIds 実験ID
     */
    ExperimentRequester(
            final Context context,
            final int requestLimit,
            final SubscribeCallback callback,
            final List<String> experimentIds) {
        this.context = context;
        // Every instance starts its own HandlerThread, and the thread is stopped only by the quit
        // job queued in post.
        this.thread = new HandlerThread("mfn.background");
        this.thread.start();
        this.handler = new Handler(thread.getLooper());
        // requestLimit is passed straight through to HttpPoster.
        this.sender = new HttpPoster(requestLimit);
        this.callback = callback;
        this.experimentIds = experimentIds;
    }

    /**
     * バケット情報の送信
     *
     * @param appBCookie APPBCookie
     * @param body       リクエスト本体
     * @param env        実験サービスの参照先情報
     */
    void post(final String appBCookie, final String body, final Env env) {
        // Headers are built on the caller's thread, before the cookie check that runs in the
        // background job.
        final Map<String, String> headers = buildHeaders(appBCookie);
        // The counter is changed under the instance lock on the caller's thread and decremented in
        // the quit job, so each post is matched by one decrement.
        synchronized (this) {
            pendingPosts++;
        }
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                // Each early exit still notifies the callback, so subscribe's caller hears back
                // even when no request is sent.
                if (context == null) {
                    ExperimentUtils.notifyCallback(callback, experimentIds);
                    return;
                }
                if (appBCookie == null || appBCookie.isEmpty()) {
                    final String m = "リクエストを中止しました。UserIDが未設定です。";
                    MFNLog.warn(m);
                    ExperimentUtils.notifyCallback(callback, experimentIds);
                    return;
                }
                if (body == null || body.isEmpty()) {
                    final String m = "リクエストを中止しました。リクエスト可能なExperimentIDがありません。";
                    MFNLog.warn(m);
                    ExperimentUtils.notifyCallback(callback, experimentIds);
                    return;
                }

                final ConnectivityManager cm
                        = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // A null ConnectivityManager or no active network counts as offline.
                final NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
                final boolean isConnected = network != null && network.isConnectedOrConnecting();
                if (!isConnected) {
                    final String m = "リクエストを中止しました。ネットワークの疎通が確認できませんでした。";
                    MFNLog.warn(m);
                    ExperimentUtils.notifyCallback(callback, experimentIds);
                    return;
                }

                final String url = buildUrl(env);
                final String result = sender.post(url, headers, body);
                // A null or empty reply skips parsing, but the callback below still fires.
                if (result != null && !result.isEmpty()) {
                    try {
                        final JSONObject json = new JSONObject(result);
                        final ExperimentResponse response = ExperimentResponse.fromJson(json);
                        for (final Experiment experiment : response.getExperiments()) {
                            final JSONObject e = Experiment.toJson(experiment);
                            // Experiment.toJson is used only as a check: experiments that fail to
                            // serialize are not cached. ExperimentCache.put also drops the
                            // empty-ID placeholders that fromJson makes from bad entries.
                            if (e != null) {
                                ExperimentCache.put(context, experiment, appBCookie, env);
                            }
                        }
                    } catch (JSONException e) {
                        MFNLog.warn("通信に失敗しました。APIサーバのレスポンスの形式が不正です", e);
                    }
                }

                // The callback fires after the results are cached, so it can read them from the
                // cache.
                ExperimentUtils.notifyCallback(callback, experimentIds);
            }
        });
        // The Handler runs jobs in order, so this job always runs after the request job above. The
        // thread quits only once the count of queued posts drops back to zero.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (ExperimentRequester.this) {
                    if (--pendingPosts == 0) {
                        thread.quit();
                    }
                }
            }
        });
    }

    /**
     * Headerの作成
     *
     * @param appBCookie APPBCookie
     * @return Map<String, String> Header情報
     */
    Map<String, String> buildHeaders(final String appBCookie) {
        final Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("Mf-Client", "android");
        headers.put("Mf-Client-Version", "1.1.1");
        // The cookie is sent as the user ID header.
        headers.put("Mf-User-Id", appBCookie);
        return headers;
    }

    /**
     * URL作成
     *
     * @param env 実験サービスの参照先情報
     * @return String URL
     */
    String buildUrl(Env env) {
        // Example: under Env.Develop the URL becomes the base URL followed by "?env=develop";
        // other environments use the base URL unchanged.
        return this.getBaseUrl()
                + (env == Env.Develop ? "?env=develop" : "");
    }

    /**
     * BaseURL取得
     *
     * @return String BaseURL
     */
    String getBaseUrl() {
        // An empty or null customUrl falls back to the system property mfn.url, or to the built-in
        // default when that property is unset.
        if (customUrl == null || "".equals(customUrl)) {
            return System.getProperty("mfn.url", "https://experiments.example/v1/experiment");
        }
        return customUrl;
    }

}
