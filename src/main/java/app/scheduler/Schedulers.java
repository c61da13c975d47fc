/*
 * Builds the single, io and computation schedulers once, in a static initializer. Each is built
 * through an RxJavaPlugins init hook that is given a Callable factory. The getters pass the stored
 * scheduler through the matching RxJavaPlugins hook on every call. Each factory returns a constant
 * from its own nested holder class, so that scheduler is built only when the factory first touches
 * the holder. The new-thread hook is also given a factory, but its result is not kept here.
 */
package app.scheduler;

import io.reactivex.Scheduler;
import io.reactivex.internal.schedulers.ComputationScheduler;
import io.reactivex.internal.schedulers.IoScheduler;
import io.reactivex.internal.schedulers.NewThreadScheduler;
import io.reactivex.internal.schedulers.SingleScheduler;
import io.reactivex.internal.schedulers.TrampolineScheduler;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.Callable;

/**
 * Utility class to return standard schedulers.
 */
public final class Schedulers {

    /**
     * Assigned once in the static block below; the getters return whatever RxJavaPlugins gives back
     * for these fields, not necessarily the field itself.
     */
    static final Scheduler singleScheduler;
    static final Scheduler ioScheduler;
    static final Scheduler computationScheduler;


    static {
        RxJavaPlugins.initNewThreadScheduler(new TrampolineFactory());

        // The single, io and computation fields are final and set only here, so their order of
        // assignment inside this block has no effect on callers.
        singleScheduler = RxJavaPlugins.initSingleScheduler(new SingleFactory());

        ioScheduler = RxJavaPlugins.initIoScheduler(new IoFactory());

        TrampolineScheduler.instance();

        computationScheduler = RxJavaPlugins.initComputationScheduler(new ComputationFactory());

    }

    public static Scheduler getSingle() {
        return RxJavaPlugins.onSingleScheduler(singleScheduler);

    }

    public static Scheduler getIo() {
        return RxJavaPlugins.onIoScheduler(ioScheduler);
    }

    public static Scheduler getComputation() {
        return RxJavaPlugins.onComputationScheduler(computationScheduler);
    }

    /**
     * Called by the init hook in the static block; reading SingleHolder.INSTANCE loads that holder
     * class, which builds the scheduler once under the JVM's class-initialisation lock.
     */
    static final class SingleFactory implements Callable<Scheduler> {

        @Override
        public Scheduler call() {
            return SingleHolder.INSTANCE;
        }

    }

    static final class TrampolineFactory implements Callable<Scheduler> {

        @Override
        public Scheduler call() {
            return TrampolineHolder.INSTANCE;
        }

    }

    static final class ComputationFactory implements Callable<Scheduler> {

        @Override
        public Scheduler call() {
            return ComputationHolder.INSTANCE;
        }

    }

    static final class IoFactory implements Callable<Scheduler> {

        @Override
        public Scheduler call() {
            return IoHolder.INSTANCE;
        }

    }


    /**
     * Holder class kept apart from the factory so the scheduler is created on first use of the
     * factory, not when Schedulers itself loads.
     */
    static final class ComputationHolder {

        static final Scheduler INSTANCE = new ComputationScheduler();

    }

    static final class IoHolder {

        static final Scheduler INSTANCE = new IoScheduler();

    }

    static final class SingleHolder {

        static final Scheduler INSTANCE = new SingleScheduler();

    }

    static final class TrampolineHolder {

        static final Scheduler INSTANCE = new NewThreadScheduler();

    }
}
