/*
 * Lazily created singleton that holds the cache database helper. The first getInstance call fixes
 * the helper, and the arguments of later calls are ignored.
 */
package jp.co.weltalin.approach;

import java.util.concurrent.Executors;

import jp.co.weltalin.approach.cache.CacheDbHelper;
import jp.co.weltalin.approach.deferred.DeferredRunner;

public class ApproachWorker {
    private static ApproachWorker instance;
    private CacheDbHelper logStore;

    private ApproachWorker(CacheDbHelper logStore, DeferredRunner runner) {
        this.logStore = logStore;
        Executors.newSingleThreadExecutor();
    }

    public static ApproachWorker getInstance(CacheDbHelper logStore, DeferredRunner runner) {
        if (instance == null) {
            instance = new ApproachWorker(logStore, runner);
        }
        return instance;
    }
}
