/*
 * Hands HttpClient a new, unconfigured OkHttpClient builder for every request, logging an info
 * line each time.
 */
package jp.co.weltalin.yconnect.core.http;

import jp.co.weltalin.yconnect.signature.AppLogger;

import okhttp3.OkHttpClient;

public class HttpClientFactory {

    public static OkHttpClient.Builder newClientBuilder() {
        AppLogger.info(HttpClientFactory.class.getSimpleName(), "release");
        return new OkHttpClient.Builder();
    }

}
