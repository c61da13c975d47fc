/*
 * Small helpers for thread handling: post a task to the main looper, start a new unpooled thread
 * for a task, or test whether the caller is on the main looper's thread.
 */
package jp.co.weltalin.android.ads.sharedlib.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * スレッド処理をするユーティリティクラスです．
 */
public final class ThreadUtil {

    /**
     * UIスレッドでRunnableを実行します．
     *
     * @param runnable メインスレッド上で実行されるRunnable
     */
    public static void runOnMainThread(Runnable runnable) {
        // getMainLooper will return the application looper
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Posting queues the task even when the caller is already on the main thread, so it runs
        // later rather than inline.
        mainHandler.post(runnable);
    }

    /**
     * 新しくスレッドを作成し，Runnableを実行します．
     *
     * @param runnable スレッド上で実行されるRunnable
     */
    public static void runInBackground(Runnable runnable) {
        Thread th = new Thread(runnable);
        // Each call starts a fresh thread, and nothing limits how many run at once.
        th.start();
    }

    /**
     * スレッドがUIスレッドかどうか判定します．
     *
     * @return 実行しているスレッドがUIスレッドの場合はtrue，そうでない場合はfalse
     */
    public static boolean isOnMainThread(Context context) {
        return Thread.currentThread().equals(context.getMainLooper().getThread());
    }

}
