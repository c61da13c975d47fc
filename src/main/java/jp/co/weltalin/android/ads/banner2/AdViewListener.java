/*
 * Callbacks from the ad WebView's client for intercepted URLs and finished page loads.
 */
package jp.co.weltalin.android.ads.banner2;

public interface AdViewListener {

    /**
     * URL が指定された場合に呼び出される
     */
    void onUrlOverride(String loadUrl);

    /**
     * Webページのロード完了時に呼び出される。
     */
    void onPageFinished();
}
