/*
 * Sends one page-view request on the thread that runs it, with s and t always and c, id and v when
 * set. A saved B cookie goes out as a Cookie header; without one, the hashed ad id is sent as ahid
 * instead. Any B cookie in Set-Cookie is saved and handed to cookieSyncer. The listener then hears
 * the outcome on the main thread.
 */
package pageview.util;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import yjpv.tracker.ErrorInfo;
import yjpv.tracker.PageViewListener;
import yjpv.util.BCookieSync;
import yjpv.util.Logger;

/**
 * PV計測リクエストを1回送る。応答でBCookieが発行されたら保存し、結果をリスナーへメインスレッドで知らせる
 */
public class TrackingTask implements Runnable {

    /** 計測サーバが応答しなかった */
    public static final int ERROR_NETWORK = 1;
    /** 計測サーバがエラーを返した */
    public static final int ERROR_HTTP = 2;

    private final Context context;
    private final String siteId;
    private final String target;
    private final String category;
    private final String id;
    private final boolean loggerEnabled;
    private final BCookieSync cookieSyncer;
    private final ValueStore storedValue;
    private final PageViewListener listener;

    public TrackingTask(Context context, String siteId, String target, String category, String id, boolean loggerEnabled,
                        BCookieSync cookieSyncer, ValueStore storedValue, PageViewListener listener) {
        // Only the application context is kept, so a task still running after an Activity ends
        // does not hold that Activity.
        this.context = context.getApplicationContext();
        this.siteId = siteId;
        this.target = target;
        this.category = category;
        this.id = id;
        this.loggerEnabled = loggerEnabled;
        this.cookieSyncer = cookieSyncer;
        this.storedValue = storedValue;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Logger's flag is static, so this task's setting applies to every log line in the process
        // until it is next changed.
        Logger.setEnabled(loggerEnabled);
        ErrorInfo error = null;
        HttpURLConnection connection = null;
        try {
            String bCookie = BCookieSync.loadBCookie(context);
            // cookieSyncer gets the saved cookie, which may be null, before the request is built.
            cookieSyncer.setBCookie(bCookie);

            // Setting the yjpv.url system property replaces the endpoint; otherwise the built-in
            // URL is used.
            Uri.Builder uri = Uri.parse(System.getProperty("yjpv.url", "https://pv.example/v1/pv")).buildUpon()
                    .appendQueryParameter("s", siteId)
                    .appendQueryParameter("t", target);
            if (category != null) {
                uri.appendQueryParameter("c", category);
            }
            if (id != null) {
                uri.appendQueryParameter("id", id);
            }
            if (storedValue.getValue() != null) {
                uri.appendQueryParameter("v", storedValue.getValue());
            }
            if (bCookie == null) {
                // BCookieがまだないときは端末のハッシュ値を添え、サーバに発行してもらう
                String hashedAdId = cookieSyncer.getHashedAdId(context);
                if (hashedAdId != null) {
                    uri.appendQueryParameter("ahid", hashedAdId);
                }
            }

            connection = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
            // A connect or read that takes over 10 seconds throws IOException and is reported as
            // ERROR_NETWORK.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (bCookie != null) {
                connection.setRequestProperty("Cookie", "B=" + bCookie);
            }
            // getResponseCode sends the request; a failure to connect or read throws IOException
            // here.
            int status = connection.getResponseCode();
            // Below 400 the body is on the input stream, otherwise on the error stream, and it is
            // only opened and closed. If getErrorStream gives null, try-with-resources skips the
            // close.
            try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                // 応答本文は使わない
            }
            // Headers are read whatever the status, so an error response can still issue a cookie.
            String issued = issuedBCookie(connection.getHeaderFields());
            if (issued != null) {
                BCookieSync.saveBCookie(context, issued);
                cookieSyncer.setBCookie(issued);
            }
            // Any status outside 200 to 299 is an HTTP error carrying that status: 204 passes,
            // while 304 or 404 does not.
            if (status < 200 || status >= 300) {
                error = new ErrorInfo(ERROR_HTTP, "PV request failed", status);
            }
            Logger.logDebug("PV request: HTTP " + status);
        } catch (IOException e) {
            Logger.logWarnWithThrowable("PV request failed", e);
            // A null exception message becomes the text "null", and -1 stands where a status would
            // be.
            error = new ErrorInfo(ERROR_NETWORK, String.valueOf(e.getMessage()), -1);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // This runs exactly once per run, after disconnect, with error null on success.
        notifyListener(error);
    }

    /**
     * Header names match case-insensitively, and the null key that holds the status line is
     * skipped. Only the part before the first semicolon counts: "B=abc; path=/" gives "abc", "B=;
     * path=/" is skipped, and the first match wins.
     */
    private static String issuedBCookie(Map<String, List<String>> headers) {
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            if (header.getKey() == null || !header.getKey().equalsIgnoreCase("Set-Cookie")) {
                continue;
            }
            for (String cookie : header.getValue()) {
                String pair = cookie.split(";", 2)[0].trim();
                if (pair.startsWith("B=") && pair.length() > 2) {
                    return pair.substring(2);
                }
            }
        }
        return null;
    }

    /**
     * With no listener nothing is posted. Otherwise both calls run on the main thread: onError
     * comes first and only on failure, then onFinish, which always runs.
     */
    private void notifyListener(final ErrorInfo error) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onError(error);
                }
                listener.onFinish();
            }
        });
    }
}
