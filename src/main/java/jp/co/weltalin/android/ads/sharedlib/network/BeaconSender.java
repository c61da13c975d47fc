package jp.co.weltalin.android.ads.sharedlib.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import jp.co.weltalin.android.ads.sharedlib.util.BackgroundExecutor;
import jp.co.weltalin.android.ads.sharedlib.util.Logger;
import jp.co.weltalin.android.ads.sharedlib.util.ThreadUtil;
import jp.co.weltalin.android.ads.sharedlib.util.http.HttpRequester;
import jp.co.weltalin.android.ads.sharedlib.util.http.HttpResponse;

/**
 * Utility that sends beacon requests.
 */
public class BeaconSender {

    /**
     * Listener to notify beacon request callback
     */
    public interface BeaconListener {
        /**
         * Called when the beacon request returned status code 200
         */
        void onSuccess();

        /**
         * Called when the beacon request failed
         */
        void onFailure();
    }

    /**
     * One listener is shared by all sends. Its callback runs on whichever thread made the request.
     */
    private static BeaconListener listener;

    /**
     * Send beacon request.
     * The request will be sent asynchronously when called on the main thread
     * and result could be notified by the listener registered to this class
     *
     * @param context   Context
     * @param url       Beacon url
     * @param headers   Headers that would be added to the request
     * @param isRandNum Whether a random number parameter is appended to the url
     */
    public static void sendBeacon(Context context, String url, Map<String, String> headers, boolean isRandNum) {
        dispatchBeacon(context, url, headers, isRandNum);
    }

    /**
     * Send beacon request directly.
     * It's a synchronous request that never dispatches the request to background.
     * Result could be notified by the listener registered to this class
     *
     * @param context   Context
     * @param url       Beacon url
     * @param headers   Headers that would be added to the request
     * @param isRandNum Whether a random number parameter is appended to the url
     */
    public static void sendDirect(Context context, String url, Map<String, String> headers, boolean isRandNum) {
        sendBeaconRequest(context, url, headers, isRandNum);
    }

    /**
     * Send beacon request in background (Not Invoked on UI Thread).
     * The result could be notified by the listener registered to this class
     *
     * @param context   Context
     * @param url       Beacon url
     * @param headers   Headers that would be added to the request
     * @param isRandNum Whether a random number parameter is appended to the url
     */
    public static void sendInBackground(Context context, final String url, final Map<String, String> headers, final boolean isRandNum) {
        //Cannot send beacon request on the UI Thread
        final Context context2 = context;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                BeaconSender.sendBeaconRequest(context2, url, headers, isRandNum);
            }
        };
        // If the shared executor is stopped or rejects the task, a separate background thread
        // sends the beacon instead.
        if (BackgroundExecutor.isRunning()) {
            try {
                BackgroundExecutor.submit(r);
            } catch (RejectedExecutionException e) {
                ThreadUtil.runInBackground(r);
            }
        } else {
            ThreadUtil.runInBackground(r);
        }
    }

    /**
     * On the main thread the request moves to the background, because network calls there are not
     * allowed. Elsewhere it runs inline and blocks the caller.
     */
    private static void dispatchBeacon(Context context, String url, Map<String, String> headers, boolean isRandNum) {
        if (ThreadUtil.isOnMainThread(context)) {
            sendInBackground(context, url, headers, isRandNum);
        } else {
            sendDirect(context, url, headers, isRandNum);
        }
    }

    private static void sendBeaconRequest(Context context, String url, Map<String, String> headers, boolean isRandNum) {
        HttpResponse response;
        Logger.logDebug("[ START BEACON REQUEST ]");
        if (isRandNum) {
            response = HttpRequester.request(context, 1, BeaconSender.appendRandomParam(url), headers);
        } else {
            response = HttpRequester.request(context, 1, url, headers);
        }
        // Only status 200 counts as success. A null response or any other status, including other
        // 2xx codes, is reported as failure.
        if ((response != null) && (response.getResponseCode() == 200)) {
            if (listener != null)
                listener.onSuccess();
        } else {
            Logger.logWarning("beacon request failed");
            if (listener != null)
                listener.onFailure();
        }
    }

    /**
     * Append random number parameter to beacon request url.
     *
     * @param url beacon url
     */
    @SuppressLint("TrulyRandom")
    private static String appendRandomParam(String url) {
        // A null url is returned unchanged and still handed on to the request.
        if (url == null) {
            return url;
        }

        // A fresh value is added on each call, so each beacon url differs, for example query a=1
        // becomes a=1&r=0.4172.
        SecureRandom sr = new SecureRandom();
        return Uri.parse(url).buildUpon().appendQueryParameter("r", String.valueOf(sr.nextDouble())).build().toString();
    }
}
