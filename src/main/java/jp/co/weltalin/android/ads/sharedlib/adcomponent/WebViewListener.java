package jp.co.weltalin.android.ads.sharedlib.adcomponent;

/**
 * Call back interface of WebView Lifecycle
 */
public interface WebViewListener {
    /**
     * Reported by ListenableWebView.onViewIn().
     */
    void onViewIn();

    /**
     * Reported by ListenableWebView.onViewOut().
     */
    void onViewOut();

    /**
     * Will be called when the WebView finish drawing
     */
    void onDrawn();
}
