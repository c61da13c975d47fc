/*
 * Keeps one process-wide fixed thread pool, which submit creates on first use with four threads
 * and then reuses. Every method is synchronized on the class, so checking, creating and replacing
 * the shared executor do not race.
 */
package jp.co.weltalin.android.ads.sharedlib.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

public final class BackgroundExecutor {
    private static ExecutorService executor;

    public static synchronized void initializeDefault() {
        BackgroundExecutor.initialize(-1);
    }

    public static synchronized boolean isRunning() {
        if (BackgroundExecutor.executor == null) {
            return false;
        }
        // A pool found shut down is dropped here, so the next submit builds a fresh default pool.
        if (executor.isShutdown() || executor.isTerminated()) {
            executor = null;
            return false;
        }
        return true;
    }

    /**
     * Any negative count gives four threads. Zero reaches newFixedThreadPool, which rejects it
     * with IllegalArgumentException.
     */
    public static synchronized void initialize(final int numThreads) {
        if (numThreads < 0) {
            executor = Executors.newFixedThreadPool(4);
        } else {
            executor = Executors.newFixedThreadPool(numThreads);
        }
    }

    public static synchronized Future submit(final Runnable runnable) {
        // A null task is ignored and yields a null Future instead of an exception.
        if (runnable == null) {
            return null;
        }
        if (executor == null) {
            initializeDefault();
        }
        try {
            return executor.submit(runnable);
        } catch (RejectedExecutionException e) {
            throw e;
        }
    }

}
