/*
 * Unchecked exception whose constructor accepts an ErrorInfo from the ads shared library.
 */
package jp.co.weltalin.android.ychiebukuro.network.exception;

import jp.co.weltalin.android.ads.sharedlib.response.ErrorInfo;

public class YJAdSdkException extends RuntimeException {

    public YJAdSdkException(ErrorInfo errorInfo) {
    }

}
