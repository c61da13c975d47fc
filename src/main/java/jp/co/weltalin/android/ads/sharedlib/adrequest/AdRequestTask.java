/*
 * Performs one ad request synchronously on whatever thread runs it. It builds the lookup URL and
 * headers, sends an HTTP request, parses the JSON body into an AdResponse, adds values taken from
 * the response headers, and reports to the RequestCallback. Each failure branch calls notifyError
 * and returns, and success calls notifySuccess. An interrupt seen at one of the checkpoints
 * returns with no callback. AdRequestDispatcher creates each instance, sets its listener, and may
 * cancel the running Future to trigger those checkpoints.
 */
package jp.co.weltalin.android.ads.sharedlib.adrequest;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import jp.co.weltalin.android.ads.sharedlib.network.RequestHeaders;
import jp.co.weltalin.android.ads.sharedlib.util.Logger;
import jp.co.weltalin.android.ads.sharedlib.util.http.HttpRequester;
import jp.co.weltalin.android.ads.sharedlib.util.http.HttpResponse;

import org.json.JSONException;

/* 非同期処理 */
public class AdRequestTask implements Runnable {

    /* パラメータ */
    private RequestCallback listener = null;
    private Context context = null;
    private String slotId = null;
    private String userId = null;
    private String lookupKey = null;
    private com.google.android.gms.ads.identifier.AdvertisingIdClient.Info adRequest = null;
    private boolean testMode = false;
    private int requestType = -1;
    private String endpointName = null;
    private String userAgent = null;
    private Map<String, String> extraParams = null;

    // コンストラクタ
    public AdRequestTask(
            final Context context, final String slotId, final String userId, final String lookupKey, final String userAgent,
            final com.google.android.gms.ads.identifier.AdvertisingIdClient.Info adRequest, final boolean testMode, final int requestType, final String endpointName, final Map<String, String> extraParams) {
        super();

        this.context = context;
        this.slotId = slotId;
        this.userId = userId;
        this.lookupKey = lookupKey;
        this.adRequest = adRequest;
        this.testMode = testMode;
        this.requestType = requestType;
        this.endpointName = endpointName;
        this.userAgent = userAgent;
        this.extraParams = extraParams;
    }

    private boolean isNonEmpty(final String userId) {
        return !TextUtils.isEmpty(userId);
    }

    /**
     * 非同期処理の実行 (main)
     */
    @Override
    public void run() {
        // Thread.interrupted clears the flag as it tests it; returning here means nothing is sent
        // and no callback fires if the thread was interrupted, for example by Future.cancel(true)
        // from the dispatcher.
        if (Thread.interrupted()) {
            return;
        }

        // URL の生成
        final boolean useElookup = isNonEmpty(userId);
        // A non-empty userId selects the elookup variant and is passed to the query builder as the
        // same flag. For example, userId "abc" with testMode false gives the production elookup
        // URL, then '?', then the query string.
        final String url = Endpoints.resolve(useElookup, testMode, endpointName) + '?' + RequestQuery.buildUrl(slotId, useElookup, lookupKey, requestType, extraParams);

        // HTTP のヘッダーの生成
        final HashMap<String, String> header = RequestHeaders.buildHeaders(context, userId, userAgent, adRequest);

        // 実行可否判定
        if (Thread.interrupted()) {
            // Checkpoint just before the blocking network call, so a request cancelled while the
            // URL and headers were being built does not go out.
            return;
        }

        // HTTP Request (Synch)
        final HttpResponse httpResponse = HttpRequester.request(context, 1, url, header, null, listener);
        if (httpResponse == null) {
            Logger.logError("Failed to HTTP Request");
            notifyError(0, 0, "Failed to HTTP Request");
            return;
        }

        // HTTP ERROR
        final int httpCode = httpResponse.getResponseCode();
        // Any status other than 200, including other 2xx codes, is an error that carries the HTTP
        // code and a response code of 0.
        if (httpCode != 200) {
            final String msg = "HTTP status code is " + Integer.toString(httpCode);
            Logger.logWarning(msg);
            notifyError(httpCode, 0, msg);
            return;
        }

        Logger.logDebug("[ AAG RESPONSE BODY ]");

        // AAG response body を解析
        final AdResponse aagResponse = new AdResponse();
        final String responseBody = httpResponse.getBody();
        // An empty body is only logged and parsing is skipped. aagResponse then keeps its
        // constructor default responseCode of -1, so it fails the 20000 check further down.
        if(TextUtils.isEmpty(responseBody)) {
            Logger.logWarning("AAG responseBody is null");
        } else {
            try {
                AdResponseParser.parseResponse(aagResponse, responseBody);

                // レスポンスコード、メッセージの取得
                final int code = aagResponse.getResponseCode();
                final String message = aagResponse.getMessage();

                // ログ出力
                Logger.logDebug("AAG Response Code : " + code);
                Logger.logDebug("AAG Response Message : " + (message != null ? message : ""));
            } catch(final JSONException e) {
                final String msg = "Failed to parse AD JSON : " + e;
                Logger.logWarning(msg);
                notifyError(httpCode, 0, msg);
                return;
            }
        }

        Logger.logDebug("[ AAG RESPONSE HEADER ]");

        // bc2 をヘッダーから取得
        if (httpResponse.getHeaders() == null) {
            Logger.logWarning("AAG responseHeader is null");

        } else {
            // Header values are cast to String; an absent header leaves the matching field unset.
            final String headerBc2 = (String) httpResponse.getHeaders().get("X-Ysma-Bc2");
            if(headerBc2 != null) {
                aagResponse.setBc2(headerBc2);
                Logger.logDebug("X-Ysma-Bc2" + " : " + headerBc2);
            }
            // ACookie の値をリフレクションで取得 (ライブラリが無い場合は何もしない)
            String yjdnValue = null;
            try {
                // The class is looked up by name so the library is optional; if it or its static
                // getValue method is missing, or the call fails, the value stays null and adInfo
                // keeps its default.
                final Class<?> yjdn = Class.forName("jp.co.weltalin.android.ads.acookie.YJACookieLibrary");
                final Method getValue = yjdn.getMethod("getValue");
                yjdnValue = (String) getValue.invoke(null);
            } catch (final ClassNotFoundException e) {
                // do nothing
            } catch (final NoSuchMethodException e) {
                // do nothing
            } catch (final IllegalAccessException e) {
                // do nothing
            } catch (final InvocationTargetException e) {
                // do nothing
            }
            if(!TextUtils.isEmpty(yjdnValue)) {
                aagResponse.setAdInfo(yjdnValue);
            }

            // パラメータ yc, tc をヘッダーから取得
            final String yc = (String) httpResponse.getHeaders().get("X-Ysma-Yc");
            final String tc = (String) httpResponse.getHeaders().get("X-Ysma-Tc");

            // Tracking is stored only when both headers are present.
            if (yc != null && tc != null) {
                // レスポンスに格納
                aagResponse.setTracking(yc, tc);

                Logger.logDebug("X-Ysma-Yc" + " : " + yc);
                Logger.logDebug("X-Ysma-Tc" + " : " + tc);
            }
        }

        // Response Code
        final int code = aagResponse.getResponseCode();
        // The body's response code must be exactly 20000; otherwise onError gets the HTTP code
        // (200) and this code. For example, a body with no response_code gives onError(200, -1,
        // ...).
        if (code != 20000) {
            final String msg = "AAG ResponseCode is " + Integer.toString(code);
            Logger.logWarning(msg);
            notifyError(httpCode, code, msg);
            return;
        }

        // 実行可否判定
        if (Thread.interrupted()) {
            return;
        }

        Logger.logDebug("[ AAG RESPONSE BODY ]");
        Logger.logDebug("Ad Unit ID : " + aagResponse.getAdUnitId());
        Logger.logDebug("Ad Type : " + aagResponse.getAdType());
        Logger.logDebug("Status : " + aagResponse.getStatus());
        Logger.logDebug("Ad JSON : " + aagResponse.getAdJson());
        Logger.logDebug("Ad Num : " + aagResponse.getAdCount());
        Logger.logDebug("Mimps : " + aagResponse.getMimps().toString());

        // 成功をコールバックへ通知
        notifySuccess(aagResponse);
    }

    /**
     * Callbacks run on the task's own thread, not on the main thread; with a null listener the
     * result is dropped.
     */
    private void notifySuccess(final AdResponse response) {
        if (listener == null) {
            return;
        }
        listener.onSuccess(response);
    }

    private void notifyError(final int httpCode, final int responseCode, final String message) {
        if (listener == null) {
            return;
        }
        listener.onError(httpCode, responseCode, message);
    }

    public void setListener(final RequestCallback listener) {
        this.listener = listener;
    }
}
