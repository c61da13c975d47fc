package jp.co.weltalin.android.forceupdate.cache;

import jp.co.weltalin.android.forceupdate.exception.ForceUpdateException;

/**
 * DataSourceから取得したデータをパースするI/F
 */
public interface Converter<I, O> {
    /**
     * Throws ForceUpdateException when the input cannot be converted.
     */
    O convert(I input) throws ForceUpdateException;
}
