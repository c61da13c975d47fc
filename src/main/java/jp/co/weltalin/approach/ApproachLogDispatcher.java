/*
 * Process-wide holder that forwards deferred deep-link log requests to a DeferredFetcher and keeps
 * the cancel listener that DeferredActivity reads. The first getInstance call fixes the context
 * and fetcher. sendLog needs that call to have happened first, because both fields start null.
 */
package jp.co.weltalin.approach;

import android.content.Context;

import jp.co.weltalin.approach.deferred.DeferredFetcher;

public class ApproachLogDispatcher {
    private static ApproachLogDispatcher instance = new ApproachLogDispatcher();
    private static Object lock = new Object();
    private Context context = null;
    private DeferredFetcher logSender = null;
    private ApproachCancelListener cancelListener = null;

    private ApproachLogDispatcher() {
    }

    public static ApproachLogDispatcher getInstance(
            Context context, DeferredFetcher logSender) {
        // Only the first call binds a context; later calls return the same instance unchanged,
        // even when they pass a different fetcher.
        synchronized (lock) {
            if (instance.context == null) {
                instance.context = context.getApplicationContext();
                instance.logSender = logSender;
            }
        }
        return instance;
    }

    public ApproachCancelListener getCancelListener() {
        return this.cancelListener;
    }

    public void sendLog(final String fallbackUrl, final Integer expire, final String pkgName) {
        // Holds the same lock as getInstance, so a send never sees the context set without the
        // fetcher.
        synchronized (lock) {
            logSender.requestDeferred(fallbackUrl, context.getPackageName(), expire, pkgName);
        }
    }

    public void clearCancelListener() {
        this.cancelListener = null;
    }
}
