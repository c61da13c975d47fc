package app.scheduler;

import java.util.concurrent.Callable;

/**
 * Utility class to return standard schedulers.
 */
public final class Schedulers {

    /**
     * Assigned once in the static block below; the getters return whatever g.a.o.a_2 gives back
     * for these fields, not necessarily the field itself.
     */
    static final g.a.e_2 singleScheduler;
    static final g.a.e_2 ioScheduler;
    static final g.a.e_2 computationScheduler;


    static {
        // The trampoline factory is handed over first and its result is not kept. The other three
        // results are stored, so keep this order when editing the block.
        g.a.o.a_2.e(new TrampolineFactory());

        singleScheduler = g.a.o.a_2.b(new SingleFactory());

        ioScheduler = g.a.o.a_2.c(new IoFactory());

        // Runs after the io scheduler is stored and before the computation scheduler is built.
        io.reactivex.internal.schedulers.h_2.b();

        computationScheduler = g.a.o.a_2.d(new ComputationFactory());

    }

    public static g.a.e_2 getSingle() {
        return g.a.o.a_2.a(singleScheduler);

    }

    public static g.a.e_2 getIo() {
        return g.a.o.a_2.b(ioScheduler);
    }

    public static g.a.e_2 getComputation() {
        return g.a.o.a_2.c(computationScheduler);
    }

    /**
     * Each factory reads a holder class, so the JVM creates the holder's instance only when call()
     * first runs, and creates it once.
     */
    static final class SingleFactory implements Callable<g.a.e_2> {

        @Override
        public g.a.e_2 call() {
            return SingleHolder.INSTANCE;
        }

    }

    static final class TrampolineFactory implements Callable<g.a.e_2> {

        @Override
        public g.a.e_2 call() {
            return TrampolineHolder.INSTANCE;
        }

    }

    static final class ComputationFactory implements Callable<g.a.e_2> {

        @Override
        public g.a.e_2 call() {
            return ComputationHolder.INSTANCE;
        }

    }

    static final class IoFactory implements Callable<g.a.e_2> {

        @Override
        public g.a.e_2 call() {
            return IoHolder.INSTANCE;
        }

    }


    static final class ComputationHolder {

        static final g.a.e_2 INSTANCE = new io.reactivex.internal.schedulers.c_2();

    }

    static final class IoHolder {

        static final g.a.e_2 INSTANCE = new io.reactivex.internal.schedulers.b_2();

    }

    static final class SingleHolder {

        static final g.a.e_2 INSTANCE = new io.reactivex.internal.schedulers.a_2();

    }

    static final class TrampolineHolder {

        static final g.a.e_2 INSTANCE = new io.reactivex.internal.schedulers.g_2();

    }
}
