/*
 * Fetches the text at a fixed URL over HTTP with OkHttp, and relies on OkHttp's on-disk response
 * cache for caching. The client is built once in the constructor with timeouts, redirect following
 * and the cache. Each get then issues a blocking request that accepts cached answers up to 10
 * minutes old. Failures of every kind surface as network ForceUpdateExceptions.
 */
package jp.co.weltalin.android.forceupdate.cache;

import android.content.Context;

import java.io.File;
import java.util.concurrent.TimeUnit;

import jp.co.weltalin.android.forceupdate.exception.ForceUpdateException;
import jp.co.weltalin.android.forceupdate.log.Logger;
import jp.co.weltalin.android.forceupdate.log.LoggerHolder;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * HTTPでリクエストを行う{@link DataSource}の実装。<br>
 * キャッシュ機構は備えていないので、okhttpのキャッシュを利用
 */
public class HttpDataSource implements DataSource<String> {

    private final String url;
    private final OkHttpClient client;

    public HttpDataSource(Context context, String url) {
        this.url = url;
        this.client = createClient(context);
    }

    private static OkHttpClient createClient(Context context) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Connect and read timeouts are each 10000 ms, which is 10 seconds.
        builder.connectTimeout(10000, TimeUnit.MILLISECONDS);
        builder.readTimeout(10000, TimeUnit.MILLISECONDS);

        builder.followRedirects(true);
        builder.followSslRedirects(true);

        // Responses are cached in an "http" folder under the app cache directory. If that folder
        // neither exists nor can be created, the client is built without a cache and every call
        // goes to the network.
        File cacheDirectory = new File(context.getCacheDir(), "http");
        boolean exists = cacheDirectory.exists() || cacheDirectory.mkdirs();
        if (exists) {
            // 1024 * 1024 bytes gives a cache limit of 1 MiB.
            builder.cache(new Cache(cacheDirectory, 1024L * 1024L));
        }

        return builder.build();
    }

    @Override
    public String get() throws ForceUpdateException {
        final Logger logger = LoggerHolder.getLogger();
        try {
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            CacheControl.Builder cacheBuilder = new CacheControl.Builder();
            // max-age 600 lets the cache answer with a stored response up to 10 minutes old
            // instead of contacting the server.
            cacheBuilder.maxAge(600, TimeUnit.SECONDS);
            requestBuilder.cacheControl(cacheBuilder.build());

            Request request = requestBuilder.build();
            Response response = client.newCall(request).execute();
            // A non-2xx status and a missing body both become a NETWORK error that carries the
            // HTTP status code.
            if (!response.isSuccessful() || response.body() == null) {
                int code = response.code();
                logger.error("HTTP request failed or empty body, status code: " + code, null);
                throw ForceUpdateException.ofNetwork(code, null);
            }

            final String body = response.body().string();
            logger.info("HTTP request success: " + url);
            logger.info(body);
            response.body().close();

            return body;

        } catch (ForceUpdateException e) {
            throw e;
        } catch (Exception e) {
            // Failures with no HTTP response, such as timeouts or lost connectivity, are reported
            // with status code 0.
            logger.error("Network Request Failed", e);
            throw ForceUpdateException.ofNetwork(0, e);
        }
    }
}
