/*
 * Callback interface for a single ad request. It has two progress notices and two outcome methods,
 * one carrying the parsed AdResponse and one carrying the error values.
 */
package jp.co.weltalin.android.ads.sharedlib.adrequest;

/**
 * What an ad request reports: HttpRequest calls onFinish once the request is written and onStart
 * once the response is read; AdRequestTask then calls onSuccess with the parsed response, or
 * onError with the HTTP status, the ad server's response code and a message.
 */
public interface RequestCallback {

    void onStart();

    void onFinish();

    void onSuccess(AdResponse response);

    void onError(int statusCode, int errorCode, String errorMessage);
}
