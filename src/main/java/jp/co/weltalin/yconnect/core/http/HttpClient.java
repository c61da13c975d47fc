/*
 * Sends one blocking HTTP request per call (a form POST, a GET with a query string, or a JSON
 * POST) through OkHttp and keeps the outcome of the latest call in instance fields for the caller
 * to read afterwards. Each request method first builds a fresh OkHttpClient from the current
 * timeout and interceptors, then builds the request, executes it synchronously and hands the
 * response to readResponse. readResponse overwrites the status, headers, cookies, server date and
 * body. Because the results live in shared fields, a caller must read them before issuing the next
 * request, and concurrent calls on one instance would overwrite each other's results.
 */
package jp.co.weltalin.yconnect.core.http;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.FormBody;
import okhttp3.Interceptor;

public class HttpClient {

    /**
     * Static, so it is shared by every HttpClient instance; it is typed Object and cast in
     * createClient, so anything stored here must be an okhttp3.Interceptor or building a client
     * throws ClassCastException.
     */
    private static Object sharedInterceptor = null;

    private OkHttpClient okHttpClient = null;
    /**
     * Seconds since the epoch, taken from the Date header of the last response; stays 0 until a
     * response has been read.
     */
    private long serverDate = 0L;
    /**
     * Applied to both the connect and the read timeout of the next client built.
     */
    private int timeoutMillis = 30000;
    private okhttp3.Cache cache = null;
    private Interceptor interceptor = null;

    private int statusCode = 0;
    /**
     * Starts empty, and keeps the previous body when a later response has no body.
     */
    private String body = "";
    private HttpHeaders responseHeaders = new HttpHeaders();
    /**
     * Every Set-Cookie value of the last response; null before any request completes.
     */
    private List<String> cookies;

    private OkHttpClient createClient() {
        final OkHttpClient.Builder builder = HttpClientFactory.newClientBuilder();

        builder.protocols(Arrays.asList(Protocol.HTTP_1_1));

        // Redirects are not followed, so a 3xx status and its headers reach readResponse
        // unchanged.
        builder.followRedirects(false);
        builder.followSslRedirects(false);

        builder.connectTimeout(timeoutMillis, TimeUnit.MILLISECONDS);
        builder.readTimeout(timeoutMillis, TimeUnit.MILLISECONDS);

        // The shared interceptor is added at network level and sees each request as it goes on the
        // wire, while the per-instance one is added at application level and runs once per call.
        if (sharedInterceptor != null) {
            builder.addNetworkInterceptor((Interceptor) sharedInterceptor);
        }

        if (interceptor != null) {
            builder.addInterceptor(interceptor);
        }

        if (cache != null) {
            builder.cache(cache);
        }
        return builder.build();
    }

    public String getBody() {
        return body;
    }

    public List<String> getCookies() {
        return cookies;
    }

    public long getServerDate() {
        return serverDate;
    }

    public HttpHeaders getResponseHeaders() {
        return responseHeaders;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Takes effect only at the next request, because a new client is built for every call.
     */
    public void setTimeoutMillis(final int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public void postForm(
            final String url,
            final HttpParameters params,
            final HttpHeaders header) throws IOException {

        this.okHttpClient = createClient();

        final FormBody.Builder formBuilder = new FormBody.Builder();
        // A null params map gives an empty form body, and entries whose value is null are dropped
        // rather than sent.
        if (params != null) {
            for (final String key : params.keySet()) {
                final String value = params.get(key);
                if (value == null) {
                    continue;
                }
                formBuilder.add(key, value);
            }
        }
        final FormBody formBody = formBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.post(formBody);
        if (header != null) {
            for (final String key : header.keySet()) {
                final String value = header.get(key);
                if (value == null) {
                    continue;
                }
                requestBuilder.addHeader(key, value);
            }
        }
        final Request request = requestBuilder.build();

        // try-with-resources closes the response after readResponse has consumed the body; an
        // IOException from execute propagates and leaves the fields from the previous call
        // unchanged.
        try (final Response response = okHttpClient.newCall(request).execute()) {
            readResponse(response);
        }
    }

    public void get(
            final String url,
            final HttpParameters params,
            final HttpHeaders header) throws IOException {

        this.okHttpClient = createClient();

        String endpointUrl = url;
        if (params != null) {
            final String queryStrings = params.toQueryString();
            // "?" is added only for a non-blank query, e.g. url "/p" with query "a=1" becomes
            // "/p?a=1", while an empty query leaves "/p".
            endpointUrl += queryStrings.trim().length() == 0 ? "" : ("?" + queryStrings);
        }

        // headers() replaces the builder's whole header set, and a null map becomes an empty set.
        final Headers headers = header == null
                ? new HttpHeaders().toOkHttpHeaders()
                : header.toOkHttpHeaders();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(endpointUrl);
        requestBuilder.headers(headers);

        final Request request = requestBuilder.build();
        try (final Response response = okHttpClient.newCall(request).execute()) {
            readResponse(response);
        }
    }

    public void postJson(
            final String url,
            final String json,
            final HttpHeaders header) throws IOException {

        this.okHttpClient = createClient();

        final RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json"),
                json
        );

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        // addHeader appends, so a Content-Type entry in header adds a second value rather than
        // replacing this one.
        requestBuilder.addHeader("Content-Type", "application/json");
        requestBuilder.post(requestBody);

        if (header != null) {
            for (final Map.Entry<String, String> entry : header.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                requestBuilder.addHeader(entry.getKey(), entry.getValue());
            }
        }

        final Request request = requestBuilder.build();
        try (final Response response = okHttpClient.newCall(request).execute()) {
            readResponse(response);
        }
    }

    /**
     * Status and headers are stored before the body; string() reads the whole body into memory and
     * can be called only once per response.
     */
    private void readResponse(final Response response) throws IOException {
        response.isSuccessful();

        statusCode = response.code();
        responseHeaders = parseHeaders(response.headers());

        final String dateStr = response.header("date");
        // A Date value that fails to parse raises IllegalArgumentException, which escapes the
        // request methods as an unchecked exception rather than an IOException.
        serverDate = parseHttpDate(dateStr);

        // Returns all Set-Cookie values in order, or an empty list when there are none.
        cookies = response.headers("Set-Cookie");

        final ResponseBody responseBody = response.body();
        if (responseBody != null) {
            body = responseBody.string();
        }
    }

    /**
     * Keeps one value per name: OkHttp's get returns the last value of a repeated header, so
     * earlier values are lost.
     */
    HttpHeaders parseHeaders(final Headers headers) {
        final HttpHeaders map = new HttpHeaders();
        final Set<String> names = headers.names();
        for (final String name : names) {
            map.put(name, headers.get(name));
        }
        return map;
    }

    /**
     * Expects an RFC 1123 style date with an English day and month name and a zone; the
     * millisecond time is divided by 1000 with truncation, so 1500 ms gives 1 second.
     */
    long parseHttpDate(final String dateStr) {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe and
        // must not be shared.
        final SimpleDateFormat df = new SimpleDateFormat("EEE',' dd MMM yyyy HH:mm:ss zzz", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        df.setCalendar(new GregorianCalendar());
        try {
            return df.parse(dateStr).getTime() / 1000;
        } catch (final ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

}
