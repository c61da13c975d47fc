/*
 * Starts ad requests per ad unit. dispatch gets the work onto the main thread. executeRequest then
 * builds an AdRequestTask there and hands it to a background thread. The static pendingRequests
 * map keeps the latest Future for each ad unit, so a newer request for the same unit cancels an
 * older one first. The map is guarded by synchronizing on the map itself. If BackgroundExecutor is
 * not running or rejects the task, the task runs through ThreadUtil.runInBackground instead and is
 * not tracked.
 */
package jp.co.weltalin.android.ads.sharedlib.adrequest;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

import jp.co.weltalin.android.ads.sharedlib.util.BackgroundExecutor;
import jp.co.weltalin.android.ads.sharedlib.util.ThreadUtil;
import jp.co.weltalin.android.ads.sharedlib.util.UserAgent;

/**
 * 配信リクエスト用のタスク管理クラス
 */
public final class AdRequestDispatcher {

    /* 広告枠ごとの実行中リクエスト */
    private static Map<String, Future> pendingRequests = new HashMap<String, Future>();

    /**
     * 配信の実行。Main スレッドで実行されている場合はそのまま、そうでない場合は Main スレッドへ渡して処理を開始する。
     *
     * @param   context     アプリケーションコンテキスト
     * @param   adUnitId    広告枠
     * @param   userId      端末ID
     * @param   lookupKey   ルックアップキー
     * @param   userAgent   ユーザーエージェント
     * @param   adRequest   広告リクエスト
     * @param   testMode    テストモード
     * @param   adType      広告のタイプ
     * @param   listener    リスナー (完了，エラー)
     * @param   endpoint    エンドポイント (テスト時)
     * @param   extraParams Extra parameters which corresponding to the mediation partners.
     */
    public static void dispatch(final Context context,
                                final String adUnitId,
                                final String userId,
                                final String lookupKey,
                                final String userAgent,
                                final com.google.android.gms.ads.identifier.AdvertisingIdClient.Info adRequest,
                                final boolean testMode,
                                final int adType,
                                final RequestCallback listener,
                                final String endpoint,
                                final Map<String, String> extraParams) {
        // 配信実行
        runOrQueue(context, new Runnable() {
            @Override
            public void run() {
                // Reached through runOrQueue, so the parameters are captured as finals and the
                // call runs either inline or later from the main thread.
                executeRequest(context, adUnitId, userId, lookupKey, userAgent, adRequest, testMode, adType, listener, endpoint, extraParams);
            }
        });
    }

    /**
     * 配信用のタスクを生成し、バックグラウンドで実行する。
     * 同じ広告枠の実行中リクエストはキャンセルされる。
     */
    private static void executeRequest(final Context context,
                                       final String adUnitId,
                                       final String userId,
                                       final String lookupKey,
                                       final String userAgent,
                                       final com.google.android.gms.ads.identifier.AdvertisingIdClient.Info adRequest,
                                       final boolean testMode,
                                       final int adType,
                                       final RequestCallback listener,
                                       final String endpoint,
                                       final Map<String, String> extraParams) {

        // UserAgent 機構の初期化
        UserAgent.initUserAgent(context);

        // 配信用のタスク生成
        final AdRequestTask requestTask = new AdRequestTask(context, adUnitId, userId, lookupKey, userAgent, adRequest, testMode, adType, endpoint, extraParams);
        // The listener is set before the task can start, because run reads it only when it reports
        // a result.
        requestTask.setListener(listener);

        // 配信実行
        if (BackgroundExecutor.isRunning()) {

            // The lock keeps cancel-then-put atomic for each ad unit. Example: request A for unit
            // X is still running; request B for X cancels A's Future, which interrupts it, and
            // then stores B's Future under X.
            synchronized (pendingRequests) {
                cancelPending(adUnitId);
                try {
                    final Future pending = BackgroundExecutor.submit(requestTask);
                    // Replaces any previous entry for this ad unit; an entry is removed only by a
                    // later cancelPending for the same unit.
                    pendingRequests.put(adUnitId, pending);
                } catch (RejectedExecutionException e) {
                    // Fallback when the executor refuses the task: it still runs, but no Future is
                    // stored, so a later request for the same unit cannot cancel it.
                    ThreadUtil.runInBackground(requestTask);
                }
            }
        } else {
            ThreadUtil.runInBackground(requestTask);
        }

    }

    /**
     * Main スレッドであれば即時実行、そうでなければ Main スレッドへ渡す
     *
     * @param   context     アプリケーションコンテキスト
     * @param   runnable    実行する処理
     */
    private static void runOrQueue(final Context context, final Runnable runnable) {
        if (ThreadUtil.isOnMainThread(context)) {
            // Runs on the caller's stack, so on the main thread dispatch returns only after the
            // task has been handed off.
            runnable.run();
        } else {
            ThreadUtil.runOnMainThread(runnable);
        }
    }

    /**
     * Removes the stored Future for adUnitId and cancels it. Returns true only if cancel succeeded
     * on a task that was neither done nor already cancelled. A missing entry gives false, and so
     * does a finished Future, after it has been removed.
     */
    private static boolean cancelPending(final String adUnitId) {
        if(pendingRequests == null) {
            pendingRequests = new HashMap<String, Future>();
            return false;
        }
        final Future pending  = pendingRequests.get(adUnitId);
        if(pending == null) {
            return false;
        }

        // Removed before the done check, so finished Futures do not stay in the map.
        pendingRequests.remove(adUnitId);
        if(pending.isDone() || pending.isCancelled()) {
            return false;
        }

        // cancel(true) interrupts a running task; AdRequestTask checks Thread.interrupted at
        // several points and returns there without calling the listener.
        return pending.cancel(true);
    }
}
