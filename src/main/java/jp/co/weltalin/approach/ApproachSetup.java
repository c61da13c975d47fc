package jp.co.weltalin.approach;

import android.content.Context;

import jp.co.weltalin.approach.deferred.DeferredWorker;

/**
 * Built only on the first ApproachManager.initialize, through
 * ApproachComponents.createInitializer.
 */
public class ApproachSetup {
    /**
     * @param context    The context of the app.
     * @param dispatcher The log dispatcher.
     * @param runner     The deferred worker.
     */
    public ApproachSetup(Context context, ApproachLogDispatcher dispatcher, DeferredWorker runner) {
        context = context.getApplicationContext();
    }
}
