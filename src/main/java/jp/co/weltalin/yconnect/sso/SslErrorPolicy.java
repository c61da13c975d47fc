/*
 * Answers whether a WebView SSL error may be passed over; it returns false for every handler.
 */
package jp.co.weltalin.yconnect.sso;

import android.webkit.SslErrorHandler;

public class SslErrorPolicy {

    public static boolean isSslErrorIgnored(SslErrorHandler handler) {
        return false;
    }
}
