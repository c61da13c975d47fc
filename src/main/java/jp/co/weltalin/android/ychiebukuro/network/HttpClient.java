/*
 * Performs one blocking HTTP request per call over HttpURLConnection and packs the status code,
 * message, headers and body into an ApiResponse. get folds parameters into the URL and post writes
 * them as a form body. Both end in execute, which sets timeouts, copies request headers, sends the
 * body, reads the reply and disconnects. Error statuses are read from the error stream and
 * returned like any other response, and the read timeout is set per instance through
 * setReadTimeout.
 */
package jp.co.weltalin.android.ychiebukuro.network;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import android.text.TextUtils;

import jp.co.weltalin.android.ychiebukuro.common.util.StreamUtil;
import jp.co.weltalin.android.ychiebukuro.common.util.DebugLog;

/**
 * Thin synchronous wrapper around HttpURLConnection that produces an {@link ApiResponse}. Non-2xx
 * responses are returned rather than thrown; only IOException (transport-level failures) propagates.
 */
public class HttpClient {
    private static final boolean trustAllCerts = false;

    /**
     * Read timeout in ms, applied on each execute; the connect timeout is fixed at 5000 ms.
     */
    private int readTimeout = 5000;

    private ApiResponse execute(String url, HttpParameters params, HttpHeaders headers, String method) throws IOException {
        URL url2 = new URL(url);
        HttpURLConnection httpConnection = (HttpURLConnection) url2.openConnection();
        httpConnection.setRequestMethod(method);
        // Redirects are not followed, so a 3xx status reaches the caller as it is.
        httpConnection.setInstanceFollowRedirects(false);
        httpConnection.setConnectTimeout(5000);
        httpConnection.setReadTimeout(this.readTimeout);
        // Output has to be enabled before getOutputStream is called for the POST body.
        if (method.equals("POST")) {
            httpConnection.setDoOutput(true);
        }
        // Each header is also written to the debug log, values included.
        if (headers != null) {
            for (String key : headers.keySet()) {
                String value = headers.get(key);
                httpConnection.setRequestProperty(key, value);
                DebugLog.logDebug("ApiClient", key + ": " + value);
            }
        }
        if (url2.getProtocol().equals("https") && trustAllCerts) {
            try {
                disableSslVerification((HttpsURLConnection) httpConnection);
            } catch (Exception e) {
                DebugLog.logThrowable(e);
            }
        }
        // get passes null here, so only post writes a body; the OutputStreamWriter has no charset
        // set and uses the platform default.
        if (params != null) {
            String body = params.toQueryString();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(httpConnection.getOutputStream()));
            writer.write(body);
            writer.flush();
            writer.close();
            DebugLog.logDebug("ApiClient", "POST Body: " + body);
        }
        // Opening the output stream above already connects, in which case this call has no effect.
        httpConnection.connect();
        InputStream in;
        // getInputStream throws for 4xx and 5xx statuses, so the body is read from the error
        // stream instead.
        try {
            in = httpConnection.getInputStream();
        } catch (IOException unused) {
            in = httpConnection.getErrorStream();
        }
        // The status was already read by the stream call above, so no further exchange is needed
        // here.
        int code = httpConnection.getResponseCode();
        String message = httpConnection.getResponseMessage();
        HttpHeaders outHeaders = parseResponseHeaders(httpConnection);
        String body2 = StreamUtil.readStream(in);
        DebugLog.logDebug("ApiClient", "responseCode: " + code);
        DebugLog.logDebug("ApiClient", "responseMessage: " + message);
        DebugLog.logDebug("ApiClient", "responseBody: " + body2);
        // Disconnect only after the body has been read in full.
        httpConnection.disconnect();
        return new ApiResponse(code, message, outHeaders, body2);
    }

    public ApiResponse post(String uri, HttpParameters params, HttpHeaders headers) throws IOException {
        DebugLog.logDebug("ApiClient", "POST: " + uri);
        return execute(uri, params, headers, "POST");
    }

    /**
     * Issues a GET request with parameters appended to the URL as a query string.
     */
    public ApiResponse get(String uri, HttpParameters params, HttpHeaders headers) throws IOException {
        if (params != null) {
            String query = params.toQueryString();
            // An empty query leaves the URI unchanged; for example "/a?x=1" with "y=2" becomes
            // "/a?x=1&y=2".
            if (query.length() > 0) {
                // Append to an existing query string when the URI already has one.
                uri = uri.contains("?") ? uri + "&" + query : uri + "?" + query;
            }
        }
        DebugLog.logDebug("ApiClient", "GET: " + uri);
        return execute(uri, null, headers, "GET");
    }

    public void setReadTimeout(int timeout) {
        this.readTimeout = timeout;
    }

    private static void disableSslVerification(HttpsURLConnection connection) throws KeyManagementException, NoSuchAlgorithmException {
        DebugLog.logError("ApiClient", "HTTPS ignore SSL certification");
        connection.setHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return true;
            }
        });
        TrustManager[] trustAllCerts2 = {new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }};
        SSLContext sc = SSLContext.getInstance("SSL");
        sc.init(null, trustAllCerts2, new SecureRandom());
        connection.setSSLSocketFactory(sc.getSocketFactory());
    }

    /**
     * Copies every response header into an HttpHeaders map, one string per header name.
     */
    private static HttpHeaders parseResponseHeaders(HttpURLConnection httpConnection) {
        Map<String, List<String>> map = httpConnection.getHeaderFields();
        Iterator<String> it = map.keySet().iterator();
        HttpHeaders responseHeaders = new HttpHeaders();
        while (it.hasNext()) {
            String key = it.next();
            // Multi-valued headers are joined with ", ", e.g. two values become "a, b". The status
            // line is listed under a null key.
            responseHeaders.put(key, TextUtils.join(", ", map.get(key)));
        }
        DebugLog.logDebug("ApiClient", "responseHeaders: " + responseHeaders);
        return responseHeaders;
    }
}
