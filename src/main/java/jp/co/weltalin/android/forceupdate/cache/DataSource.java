/*
 * Supplies one value of type T on each get call, or fails with ForceUpdateException.
 */
package jp.co.weltalin.android.forceupdate.cache;

import jp.co.weltalin.android.forceupdate.exception.ForceUpdateException;

/**
 * データ取得をするInterface
 */
public interface DataSource<T> {
    T get() throws ForceUpdateException;
}
