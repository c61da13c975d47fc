package jp.co.weltalin.approach.deferred;

import java.util.concurrent.ExecutorService;

/**
 * Defines no fields or behaviour beyond a constructor that takes an ExecutorService.
 */
public class DeferredWorker {

    public DeferredWorker(ExecutorService executor) {
    }

}
