/*
 * Runs HttpClient calls on the RxJava io scheduler and delivers each result on the Android main
 * thread as a Single. A status of 400 or above becomes an ApiException carrying the URL,
 * parameters, headers and response, and an IOException is passed on as the error.
 */
package jp.co.weltalin.android.ychiebukuro.network;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.IOException;

import jp.co.weltalin.android.ychiebukuro.network.exception.ApiException;

public class RxHttpClient {
    private final HttpClient client = new HttpClient();

    /**
     * Nothing is sent until subscription, and each subscription issues a fresh request.
     */
    private Single<ApiResponse> request(final String url, final HttpParameters params, final HttpHeaders headers, final String method) {
        return Single.create((SingleOnSubscribe<ApiResponse>) emitter -> {
            try {
                ApiResponse response;
                if (method.equals("GET")) {
                    response = client.get(url, params, headers);
                } else {
                    response = client.post(url, params, headers);
                }
                // Statuses below 400, including the unfollowed 3xx redirects, count as success.
                if (response.getCode() >= 400) {
                    emitter.onError(new ApiException(url, params, headers, response));
                } else {
                    emitter.onSuccess(response);
                }
            } catch (IOException e) {
                emitter.onError(e);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Single<ApiResponse> post(String uri, HttpParameters params, HttpHeaders headers) {
        return request(uri, params, headers, "POST");
    }

    public Single<ApiResponse> get(String uri, HttpParameters params, HttpHeaders headers) {
        return request(uri, params, headers, "GET");
    }

    /**
     * Only the read timeout changes; the connect timeout stays at 5000 ms.
     */
    public void setTimeout(int timeout) {
        this.client.setReadTimeout(timeout);
    }
}
