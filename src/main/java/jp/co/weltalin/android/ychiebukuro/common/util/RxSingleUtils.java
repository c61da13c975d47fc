package jp.co.weltalin.android.ychiebukuro.common.util;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public class RxSingleUtils {

    public RxSingleUtils() {}

    /**
     * finallyAction runs before the value or the error is passed on. If it throws, that outcome is
     * not forwarded. If the returned Single is disposed first, the source is disposed and
     * finallyAction runs then.
     */
    public static <T> Single<T> withFinallyAction(Single<T> single, Action finallyAction) {
        return Single.create((SingleOnSubscribe<T>) emitter -> {
            emitter.setDisposable(single.doOnDispose(finallyAction).subscribe(
                    value -> {
                        finallyAction.run();
                        emitter.onSuccess(value);
                    },
                    throwable -> {
                        finallyAction.run();
                        emitter.onError(throwable);
                    }));
        });
    }

    /**
     * Values pass through unchanged. Only errors are replaced by what mapFun returns.
     */
    public static <T> Single<T> withErrorMapper(Single<T> single,
                                             Function<Throwable, Throwable> mapFun) {
        return Single.create((SingleOnSubscribe<T>) emitter -> {
            emitter.setDisposable(single.subscribe(
                    (Consumer<T>) emitter::onSuccess,
                    error -> emitter.onError(mapFun.apply(error))));
        });
    }
}
