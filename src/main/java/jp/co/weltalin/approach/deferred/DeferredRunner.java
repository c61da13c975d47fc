/*
 * Defines no fields or behaviour beyond a constructor that takes an ExecutorService.
 */
package jp.co.weltalin.approach.deferred;

import java.util.concurrent.ExecutorService;

public class DeferredRunner {

    public DeferredRunner(ExecutorService executor) {
    }

}
