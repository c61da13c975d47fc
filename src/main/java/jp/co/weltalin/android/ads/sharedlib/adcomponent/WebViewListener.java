package jp.co.weltalin.android.ads.sharedlib.adcomponent;

/**
 * Call back interface of WebView Lifecycle
 */
public interface WebViewListener {
    /**
     * Reported by ListenableWebView.stop().
     */
    void onLoaded();

    /**
     * Reported by ListenableWebView.start().
     */
    void onLoadError();

    /**
     * Will be called when the WebView finish drawing
     */
    void onDrawn();
}
