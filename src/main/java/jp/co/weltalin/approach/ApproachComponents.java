/*
 * Factory methods that wire Approach components around one shared cached thread pool.
 * createDispatcher and createWorker return process-wide singletons, so only the context and helper
 * passed on the first call take effect. Later calls still build a new DeferredFetcher or
 * DeferredRunner, but getInstance then ignores it. createInitializer builds the dispatcher first
 * and then an ApproachSetup. The log sender and deeplink id manager are new objects on each call.
 */
package jp.co.weltalin.approach;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.weltalin.approach.cache.CacheDbHelper;
import jp.co.weltalin.approach.deferred.DeferredFetcher;
import jp.co.weltalin.approach.deferred.DeferredRunner;
import jp.co.weltalin.approach.deferred.DeferredWorker;

/**
 * This class provides utilities to instantiate Approach components.
 */
public class ApproachComponents {
    /**
     * Shared by every DeferredWorker, DeferredRunner and DeferredFetcher created here; a cached
     * pool starts threads on demand and reuses idle ones.
     */
    private static ExecutorService executor = Executors.newCachedThreadPool();

    public static ApproachSetup createInitializer(Context context) {
        ApproachLogDispatcher dispatcher = createDispatcher(context);
        DeferredWorker runner = new DeferredWorker(executor);
        ApproachSetup initializer = new ApproachSetup(context, dispatcher, runner);
        return initializer;
    }


    public static InstallDeeplinkIdManager createDeeplinkIdManager(Context context) {
        InstallDeeplinkIdManager deeplinkIdFileManager = new InstallDeeplinkIdManager(context);
        return deeplinkIdFileManager;
    }

    public static ApproachLogSender createSmartSensorClient(Context context) {
        ApproachLogSender sender = new ApproachLogSender(context);
        return sender;
    }

    public static ApproachWorker createWorker(Context context) {
        CacheDbHelper dbHelper = CacheDbHelper.getInstance(context.getApplicationContext());
        DeferredRunner runner = new DeferredRunner(executor);
        ApproachWorker worker = ApproachWorker.getInstance(dbHelper, runner);
        return worker;
    }

    public static ApproachLogDispatcher createDispatcher(Context context) {
        DeferredFetcher logSender = new DeferredFetcher(context, executor);
        ApproachLogDispatcher dispatcher =
                ApproachLogDispatcher.getInstance(context, logSender);
        return dispatcher;
    }
}
