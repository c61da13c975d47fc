/*
 * Builds a WebView banner from an AdData whose status marks it as an ad, sized by screen density
 * and loaded with its HTML content. The WebViewClient made here passes link clicks and page-load
 * completion to the AdViewListener given at construction, and cancels loading on SSL errors.
 * createAdView is the only public entry point: each call makes a new WebView, or returns null when
 * there is no ad or the view cannot be created.
 */
package jp.co.weltalin.android.ads.banner2;

import android.content.Context;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import jp.co.weltalin.android.ads.nativead.AdData;
import jp.co.weltalin.android.ads.sharedlib.adcomponent.AdSdkWebView;
import jp.co.weltalin.android.ads.sharedlib.omsdk.OmSdkManager;
import jp.co.weltalin.android.ads.sharedlib.util.DisplayUtil;
import jp.co.weltalin.android.ads.sharedlib.util.Logger;

public class AdViewBuilder {

    private Context context = null;
    private AdData adData  = null;
    private AdViewListener listener = null;
    private boolean keepBackground = true;

    public AdViewBuilder(Context context, AdData adData, boolean keepBackground, AdViewListener listener) {
        this.context = context;
        this.adData = adData;
        this.keepBackground = keepBackground;
        this.listener = listener;
    }

    private WebViewClient createWebViewClient() {

        WebViewClient webViewClient = new WebViewClient() {
           @Override
           public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
               // Cancelling on any SSL error stops the load, so such content is never shown.
               Logger.logError("Error occurred at WebView : " + error.toString());
               handler.cancel();
           }

           @Override
           public boolean shouldOverrideUrlLoading(WebView view, String url) {
               if (listener != null) {
                   listener.onUrlOverride(url);
               }
               // Returning true keeps the WebView from navigating, so clicks only reach the
               // listener and are dropped when it is null.
               return true;
           }

           @Override
           public void onPageFinished (WebView view, String  url) {
               super.onPageFinished(view, url);
               if (listener != null) {
                   listener.onPageFinished();
               }
           }

         };

        return webViewClient;
    }

    public View createAdView() {
        View adView = null;
        // Null is returned when adData is null or its status is not exactly "isad".
        if (adData != null && isAdStatus(adData.getStatus())) {
            WebView webView;
            try {
                webView = new AdSdkWebView(context);
            } catch (NullPointerException e) {
                Logger.logWarning("Failed to create AD View");
                return null;
            }
            webView.setWebViewClient(createWebViewClient());
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.setVerticalScrollbarOverlay(true);
            webView.setLayoutParams(
                    buildLayoutParams(context, adData.getWidth(), adData.getHeight()));

            if (!keepBackground) {
                // Colour 0 is fully transparent, so the host layout shows behind the ad.
                webView.setBackgroundColor(0);
            }

            // The base URL is null, and the HTML is the content after OmSdkManager.injectJs has
            // applied the OM SDK parameter.
            webView.loadDataWithBaseURL(null, OmSdkManager.injectJs(adData.getContent(), adData.getOmSdkParam()), "text/html", "utf-8", null);

            adView = webView;
        }
        return adView;
    }

    private boolean isAdStatus(String status) {
        Logger.logDebug("AD status is : " + ((status == null) ? "null" : status));
        return "isad".equals(status);
    }

    private FrameLayout.LayoutParams buildLayoutParams(Context context, int width, int height) {
        // A width of 320 at density 2.0 gives 640 px. A negative width gives -1, which is
        // MATCH_PARENT. The int cast truncates, so 321 at density 1.5 gives 481.
        double wp = (isValidSize(width)) ? (double) width * DisplayUtil.getDensity(context) : -1.0; // 幅が指定されている場合 「デバイスの倍率 * 指定横幅」
        // A negative height falls back to 50 dp, for example 100 px at density 2.0. A height of 0
        // counts as given and yields a zero-height view.
        double hp = (isValidSize(height)) ? (double) height * DisplayUtil.getDensity(context) : 50.0 * DisplayUtil.getDensity(context); // 高さが指定されていない場合 50ドット
        return new FrameLayout.LayoutParams((int)wp, (int)hp);
    }

    /**
     * サイズが0以上の場合は指定ありとみなす。
     */
    private boolean isValidSize(int size) {
        return (size >= 0) ? true : false;
    }
}
