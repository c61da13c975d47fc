/*
 * Runs one HTTP exchange over an HttpConnection in a fixed order: open, apply headers, method and
 * timeouts, write the body, connect, read the status, headers and body, then build an
 * HttpResponse. A null from openConnection ends the call with a null result. When a listener is
 * given, onFinish is called after the body is written and onStart after the response has been
 * read.
 */
package jp.co.weltalin.android.ads.sharedlib.util.http;

import jp.co.weltalin.android.ads.sharedlib.adrequest.RequestCallback;
import jp.co.weltalin.android.ads.sharedlib.util.Logger;

/**
 * HTTPリクエスト処理
 */
public class HttpRequest {
    private HttpConnection connection;
    private RequestCallback listener;

    public HttpRequest(HttpConnection connection, RequestCallback listener) {
        this.connection = connection;
        this.listener = listener;
    }

    public HttpResponse execute() {
        connection.logRequest();

        // Connection
        final String url = connection.openConnection();
        if (url == null) {
            return null;
        }
        Logger.logDebug("[ START HTTP REQUEST ]");
        Logger.logDebug("Request URL : " + url);

        // Header
        Logger.logDebug("[ HTTP HEADER ]");
        // Headers, method and timeouts are applied before the body is written. In
        // HttpUrlConnectionClient, getOutputStream connects, and after that the request can no
        // longer be reconfigured.
        connection.applyRequestHeaders();
        connection.configure();

        // Body
        Logger.logDebug("[ HTTP BODY ]");
        connection.writeRequestBody();
        if (listener != null) {
            listener.onFinish();
        }

        // Response
        connection.connect();
        Logger.logDebug("[ HTTP RESPONSE ]");
        // These log arguments are always evaluated, and the two getters also store the code and
        // message that buildResponse copies. Without these calls the response carries -1 and null.
        Logger.logDebug("HTTP Response Code : " + connection.getResponseCode());
        Logger.logDebug("HTTP Response Message : " + connection.getResponseMessage());

        connection.readResponseHeaders();
        connection.readResponseBody();
        connection.close();

        if (listener != null) {
            listener.onStart();
        }
        // The response fields come from the values stored during the reads above, not from a fresh
        // query of the connection.
        return connection.buildResponse();
    }
}
