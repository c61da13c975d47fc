/*
 * Abstracts the current time as a long, so that an implementation can supply it.
 */
package jp.co.weltalin.android.forceupdate;

/**
 * 現在時刻を返す。
 */
interface Clock {
    long now();
}
