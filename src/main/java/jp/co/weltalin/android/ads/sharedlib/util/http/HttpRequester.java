/*
 * Static entry point for HTTP requests: the shorter overloads pass null for the body and the
 * listener. The full overload checks the INTERNET permission, builds an HttpUrlConnectionClient
 * and hands it to HttpRequest.execute.
 */
package jp.co.weltalin.android.ads.sharedlib.util.http;

import android.content.Context;

import java.util.Map;

import jp.co.weltalin.android.ads.sharedlib.adrequest.RequestCallback;
import jp.co.weltalin.android.ads.sharedlib.util.Logger;
import jp.co.weltalin.android.ads.sharedlib.util.PermissionUtil;

/**
 * HTTPリクエスト実行
 */
public final class HttpRequester {
    public static HttpResponse request(
            Context context,
            int method,
            String url,
            Map<String, String> headers) {
        // A null postBody means writeRequestBody sends nothing.
        return request(context, method, url, headers, null);
    }

    public static HttpResponse request(
            Context context,
            int method,
            String url,
            Map<String, String> headers,
            String postBody) {
        return request(context, method, url, headers, postBody, null);
    }

    public static HttpResponse request(
            Context context,
            int method,
            String url,
            Map<String, String> headers,
            String postBody,
            RequestCallback listener) {

        // With the permission missing, no connection is created and the caller gets null. Callers
        // must already handle null, because execute also returns null for a missing or malformed
        // URL.
        if (!PermissionUtil.hasInternetPermission(context)) {
            Logger.logWarning("Failed to request.");
            Logger.logWarning("Missing permission: INTERNET");
            return null;
        }

        // HttpConnectionを外から注入して生成
        HttpConnection connection = new HttpUrlConnectionClient(method, url, headers, postBody);
        // The listener may be null; HttpRequest checks it before each call.
        return new HttpRequest(connection, listener).execute();
    }
}
