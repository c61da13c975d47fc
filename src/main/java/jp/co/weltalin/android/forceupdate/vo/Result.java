/*
 * Wraps the outcome of an asynchronous operation as one of three states; the private constructor
 * leaves creation to the factories.
 */
package jp.co.weltalin.android.forceupdate.vo;

import jp.co.weltalin.android.forceupdate.exception.ForceUpdateException;

/**
 * 非同期処理の戻り値を格納するヘルパー.
 */
public class Result<T> {
    public enum State {
        LOADING,
        SUCCESS,
        FAILED
    }

    private final State state;
    private final T value;

    private Result(State state, T value, ForceUpdateException e) {
        this.state = state;
        this.value = value;
    }

    /**
     * Only success carries a value. After loading or failure, getValue returns null, so callers
     * check getState first.
     */
    public static <T> Result<T> success(T value) {
        return new Result<>(State.SUCCESS, value, null);
    }

    public static <T> Result<T> loading() {
        return new Result<>(State.LOADING, null, null);
    }

    public static <T> Result<T> failure(ForceUpdateException e) {
        return new Result<>(State.FAILED, null, e);
    }

    public State getState() {
        return state;
    }

    public T getValue() {
        return value;
    }
}
