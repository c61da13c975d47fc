/*
 * Chains a DataSource and a Converter. execute calls get, passes that value to convert and returns
 * the result, logging both values through the shared logger. Any failure leaves as a
 * ForceUpdateException, so callers handle a single checked type.
 */
package jp.co.weltalin.android.forceupdate.cache;

import jp.co.weltalin.android.forceupdate.exception.ForceUpdateException;
import jp.co.weltalin.android.forceupdate.log.Logger;
import jp.co.weltalin.android.forceupdate.log.LoggerHolder;

/**
 * {@link DataSource}でデータを取得し、{@link Converter}で変換する。
 */
public class FetchAndConvert<S, R> {

    private final DataSource<S> fetch;
    private final Converter<S, R> converter;

    public FetchAndConvert(DataSource<S> fetch, Converter<S, R> converter) {
        this.fetch = fetch;
        this.converter = converter;
    }

    public R execute() throws ForceUpdateException {
        Logger logger = LoggerHolder.getLogger();
        try {
            S response = fetch.get();
            // A null response fails here on toString and is reported as an unknown error.
            logger.info("データの取得に成功:" + response.toString());
            R r = converter.convert(response);
            logger.info("オブジェクトへの変換に成功:" + r.toString());
            return r;
        } catch (Exception e1) {
            // A ForceUpdateException passes through unchanged, so its own message survives.
            // Anything else, such as a runtime exception from the converter, is wrapped as
            // unknown.
            if (e1 instanceof ForceUpdateException) {
                throw e1;
            } else {
                throw ForceUpdateException.unknown(e1);
            }
        }
    }
}
