package jp.co.weltalin.android.ychiebukuro.common.util;

import g.a.f_2;
import g.a.i_2;
import g.a.l.a_2;
import g.a.l.e_2;
import g.a.l.g_2;

public class RxSingleUtils {

    public RxSingleUtils() {}

    /**
     * finallyAction runs before the value or the error is passed on. If it throws, that outcome is
     * not forwarded.
     */
    public static <T> f_2<T> withFinallyAction(f_2<T> single, a_2 finallyAction) {
        return f_2.a((i_2<T>) emitter -> {
            single.a(
                    value -> {
                        finallyAction.run();
                        emitter.a(value);
                    },
                    throwable -> {
                        finallyAction.run();
                        emitter.a(throwable);
                    });
        });
    }

    /**
     * Values pass through unchanged. Only errors are replaced by what mapFun returns.
     */
    public static <T> f_2<T> withErrorMapper(f_2<T> single,
                                             g_2<Throwable, Throwable> mapFun) {
        return f_2.a((i_2<T>) emitter -> {
            single.a(
                    (e_2<T>) emitter::a,
                    error -> emitter.a(mapFun.a(error)));
        });
    }
}
