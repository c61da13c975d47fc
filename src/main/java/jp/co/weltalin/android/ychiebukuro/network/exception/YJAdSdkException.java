package jp.co.weltalin.android.ychiebukuro.network.exception;

import jp.co.weltalin.android.ads.sharedlib.response.b_2;

/**
 * Unchecked, so callers do not have to declare it.
 */
public class YJAdSdkException extends RuntimeException {

    public YJAdSdkException(b_2 errorInfo) {
    }

}
