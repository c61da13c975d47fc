/*
 * Keeps HandlerThread and Handler maps keyed by identifier and tears down one entry on request.
 * quitThread is synchronized on the class, and an identifier with no entry is a no-op.
 */
package jp.co.weltalin.android.ads.sharedlib.util;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.HashMap;
import java.util.Map;

public final class HandlerThreads {

    private static Map<String, HandlerThread> threads;
    private static Map<String, Handler> handlers;
    static {
        threads = new HashMap<>();
        handlers = new HashMap<>();
    }


    /**
     * スレッドを解放します
     *
     * @param id スレッド識別子
     */
    public static synchronized void quitThread(final String id){
        Handler handler = handlers.get(id);
        if (handler != null) {
            // Passing null removes every pending callback and message posted through this handler
            // before its thread is quit.
            handler.removeCallbacksAndMessages(null);
            handlers.remove(id);
        }
        HandlerThread thread = threads.get(id);
        if (thread != null) {
            thread.quit();
            threads.remove(id);
        }
    }
}
