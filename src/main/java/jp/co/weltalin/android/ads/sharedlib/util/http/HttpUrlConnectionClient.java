/*
 * Carries out the HttpConnection steps on java.net.HttpURLConnection for GET or POST. Inputs are
 * fixed at construction. openConnection creates the underlying connection that every later step
 * uses, so it must run first. Response data is stored in fields as the getters and readers run,
 * and buildResponse copies those fields. HttpRequest.execute supplies the required call order.
 */
package jp.co.weltalin.android.ads.sharedlib.util.http;

import android.webkit.URLUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import jp.co.weltalin.android.ads.sharedlib.util.Logger;
import jp.co.weltalin.android.ads.sharedlib.util.TextMasker;

/**
 * {@link HttpURLConnection}クライアント
 */
@SuppressWarnings({"PMD.ConfusingTernary","PMD.AvoidReassigningParameters"})
public class HttpUrlConnectionClient implements HttpConnection {
    private int method = 0;
    private String url = null;
    private Map<String, String> requestHeaders = null;
    private String requestBody = null;
    // The response fields are filled only by their getter or reader methods, so buildResponse sees
    // -1 or null for any step that was not called or that failed.
    private int responseCode = -1;
    private String responseMessage = null;
    private Map<String, String> responseHeaders = null;
    private String responseBody = null;
    private HttpURLConnection connection = null;

    public HttpUrlConnectionClient(int method, String url, Map<String, String> headers, String postBody) {
        this.method = method;
        this.url = url;
        this.requestHeaders = headers;
        this.requestBody = postBody;
    }

    @Override
    public void connect() {
        try {
            // An IOException is only logged. Callers continue, and the later reads hit their own
            // failure paths.
            connection.connect();
        } catch (IOException e) {
            Logger.logWarning("Failed to connect");
            Logger.logWarning(e.toString());
        }
    }

    @Override
    public String getResponseMessage() {
        if (connection == null) {
            return null;
        }

        try {
            // The message is stored in the field so that buildResponse can copy it. It returns
            // null without a connection or on IOException.
            responseMessage = connection.getResponseMessage();
        } catch (IOException e) {
            Logger.logWarning("Failed to get message");
            Logger.logWarning(e.toString());
            return null;
        }

        return responseMessage;
    }

    @Override
    public int getResponseCode() {
        if (connection == null) {
            return -1;
        }

        try {
            // Same pattern as the message: -1 without a connection or on IOException. Otherwise
            // the code is stored for buildResponse.
            responseCode = connection.getResponseCode();
        } catch (IOException e) {
            Logger.logWarning("Failed to get status code");
            Logger.logWarning(e.toString());
            return -1;
        }

        return responseCode;
    }

    @Override
    public void applyRequestHeaders() {
        if (requestHeaders == null) {
            return;
        }

        // Each header is set separately, so a failure on one entry is logged and the rest are
        // still applied.
        for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
            try {
                setHeader(entry.getKey(), entry.getValue());
            } catch (IllegalArgumentException e) {
                Logger.logError("Failed to set request header parameter");
                Logger.logError(entry.getKey() + " : " + entry.getValue());
            }
        }
    }

    @Override
    public void writeRequestBody() {
        if (requestBody == null) {
            return;
        }

        OutputStreamWriter writer;
        try {
            // OutputStreamWriter without a charset uses the platform default encoding for the
            // body.
            writer = new OutputStreamWriter(connection.getOutputStream());
            writer.write(requestBody);
            writer.flush();
            writer.close();

            Logger.logDebug("body : " + requestBody);
        } catch (IOException e) {
            Logger.logError("Failed to set request body");
        }
    }

    @Override
    public void logRequest() {
        Logger.logDebug("HTTP Request with : HttpURLConnection");
    }

    @Override
    public void configure() {
        try {
            // The method code 1 maps to GET and 2 to POST. Any other value throws here, and the
            // exception is caught just below and only logged, so the connection keeps its default
            // method.
            switch (method) {
                case 1:
                    connection.setRequestMethod("GET");
                    break;
                case 2:
                    connection.setRequestMethod("POST");
                    break;
                default:
                    throw new ProtocolException("Invalid method");
            }

        } catch (ProtocolException e) {
            Logger.logWarning("Failed to init");
            Logger.logWarning(e.toString());
        }

        // Both timeouts are 20000 ms (20 s) and are set even when the method could not be set.
        // They must be set before the connection is made to take effect.
        connection.setConnectTimeout(20000);
        connection.setReadTimeout(20000);
    }

    @Override
    public void readResponseHeaders() {
        responseHeaders = new HashMap<>();
        // After this call the response header map is never null: it is empty when the connection
        // reports no headers.
        final Map<String, List<String>> headersMap = connection.getHeaderFields();
        if (headersMap == null) {
            return;
        }

        for (String key : headersMap.keySet()) {
            // getHeaderField returns a single value per name, the last one when a header repeats.
            // Multi-valued headers therefore keep only one entry.
            String value = connection.getHeaderField(key);
            responseHeaders.put(key, value);
        }
    }

    @Override
    public String readResponseBody() {
        String line;
        BufferedReader reader = null;

        StringBuilder builder = new StringBuilder();
        try {
            // HttpURLConnection.getInputStream throws for error statuses such as 404. That takes
            // the IOException path and leaves responseBody null.
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

            while ((line = reader.readLine()) != null) {
                // readLine strips line terminators, so the lines are joined with no separator:
                // "a\nb" becomes "ab".
                builder.append(line);
            }
            responseBody = builder.toString();
        } catch (IOException e) {
            Logger.logWarning("Invalid Response Body");
            Logger.logWarning(e.toString());
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                Logger.logWarning("Failed to close reader");
                Logger.logWarning(e.toString());
            }
        }

        return responseBody;
    }

    @Override
    public HttpResponse buildResponse() {
        HttpResponse response = new HttpResponse();
        // Copies the stored state, so the getters and readers must run before this for the
        // response to hold real values.
        response.setResponseCode(responseCode);
        response.setMessage(responseMessage);
        response.setHeaders(responseHeaders);
        response.setBody(responseBody);
        return response;
    }

    @Override
    public void close() {
        // not implement
    }

    @Override
    public String openConnection() {
        // Returning null here or for a malformed URL tells HttpRequest to stop before any further
        // step.
        if (url == null) {
            return null;
        }

        URL httpurl;
        try {
            httpurl = new URL(url);
        } catch (MalformedURLException e) {
            Logger.logError("Invalid request URL : " + url);
            Logger.logError(e.toString());
            return null;
        }

        try {
            // HTTPS URLs get an HttpsURLConnection. Both branches share the same field, and the
            // later steps use only HttpURLConnection methods.
            if (URLUtil.isHttpsUrl(url)) {
                connection = (HttpsURLConnection) httpurl.openConnection();
            } else {
                connection = (HttpURLConnection) httpurl.openConnection();
            }
        } catch (IOException e) {
            Logger.logError("Failed to create connect instance");
            Logger.logError(e.toString());
        }
        return url;
    }

    private void setHeader(String key, String value) {
        // The real header value is sent unchanged. Only the copy written to the log is masked.
        connection.setRequestProperty(key, value);
        // The key must match "Authorization" exactly, including case. The first
        // HttpConnection.MASK_OFFSET + 8 characters are passed as the offset to TextMasker.
        if (key.equals("Authorization")) {
            value = TextMasker.maskText(value, HttpConnection.MASK_OFFSET + 8);
        }
        Logger.logDebug(key + " : " + (value == null ? "null" : value));
    }
}
