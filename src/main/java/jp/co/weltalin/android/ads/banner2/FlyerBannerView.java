/*
 * Shows one flyer ad as HTML in a WebView and links that page to the host app. createView checks
 * the ad data, sizes the WebView from the ad's width and height, and loads the head and body HTML
 * after OmSdkManager.injectJs combines them. It returns the view, or null. Page script calls back
 * through a named JavaScript bridge whose commands send beacons or report clicks to the listener.
 * The WebView's draw and visibility callbacks send the impression beacon and push view-in and
 * view-out commands into the page.
 */
package jp.co.weltalin.android.ads.banner2;

import android.content.Context;
import android.net.http.SslError;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.net.MalformedURLException;
import java.net.URL;

import jp.co.weltalin.android.ads.nativead.AdData;
import jp.co.weltalin.android.ads.sharedlib.adcomponent.ListenableWebView;
import jp.co.weltalin.android.ads.sharedlib.adcomponent.WebViewListener;
import jp.co.weltalin.android.ads.sharedlib.network.BeaconSender;
import jp.co.weltalin.android.ads.sharedlib.network.RequestHeaders;
import jp.co.weltalin.android.ads.sharedlib.omsdk.OmSdkManager;
import jp.co.weltalin.android.ads.sharedlib.util.JsonUtil;
import jp.co.weltalin.android.ads.sharedlib.util.Logger;
import jp.co.weltalin.android.ads.sharedlib.util.WebViewBridge;
import jp.co.weltalin.android.ads.sharedlib.util.YahooUrlChecker;

import org.json.JSONException;
import org.json.JSONObject;

public class FlyerBannerView {
    private Context context = null;
    private AdData adViewData = null;
    private ListenableWebView webView = null;
    private WebViewBridge bridge;
    /**
     * Stays -1.0 until createView sets it to width divided by height.
     */
    private double aspectRatio = -1.0;
    private AdViewListener listener = null;
    /**
     * Set on the first onDrawn so that later redraws do not resend the impression beacon; it is
     * never reset, so the beacon fires at most once per instance.
     */
    private boolean beaconSent = false;
    /**
     * Handles commands that page script posts through the bridge. Beacon URLs must pass the https
     * check, while click URLs go to the listener unchecked and are dropped when no listener is
     * set. Any exception is logged rather than thrown back into the bridge.
     */
    private WebViewBridge.CommandListener bridgeListener = new WebViewBridge.CommandListener() {
        @Override
        public void onCommand(String command, JSONObject params) {
            try {
                if ("sendBeacon".equals(command)) {
                    final String url = JsonUtil.optString(params, "url"
                    );
                    sendBeaconIfHttps(url,
                            adViewData.getBeaconParam1(), adViewData.getBeaconParam2(),
                            adViewData.getBeaconParam3(), adViewData.getBeaconParam4()
                    );
                } else if ("onAdClicked".equals(command)) {
                    if (listener != null) {
                        final String adClickedUrl = JsonUtil.optString(params, "lp_url");
                        listener.onUrlOverride(adClickedUrl);
                    }
                } else if ("onIiconClicked".equals(command)) {
                    if (listener != null) {
                        final String iIconClickedUrl = JsonUtil.optString(params, "iicon_url");
                        listener.onUrlOverride(iIconClickedUrl);
                    }
                } else {
                    Logger.logError("Invalid Command.");
                }
            } catch (JSONException e) {
                Logger.logError("Failed to parse Message JSON.");
            } catch (Exception e) {
                Logger.logError("Error occurred at onReceiveMessage.");
            }
        }
    };
    /**
     * Only layout type 2 passes validation, and createLayoutParams has a branch for that same
     * value, so a new type here needs a matching branch there.
     */
    private static final int[] allowedLayoutTypes = {
            2,
    };

    public FlyerBannerView(final Context context, final AdData adViewData,
                           AdViewListener listener) {
        this.context = context;
        this.adViewData = adViewData;
        this.listener = listener;
    }

    /**
     * Check AD data validity.
     *
     * @return Return if true status AD.
     */
    private boolean hasValidAdData() {
        // The checks run in order and stop at the first failure: status, then a body that is
        // non-empty and not a bare "true" or "false", layout type, width, height, and a non-empty
        // impression URL.
        if (!isAdStatusValid(adViewData.getAdStatus())) {
            return false;
        }

        final String htmlBody = adViewData.getHtmlBody();
        if (htmlBody == null || htmlBody.isEmpty()
                || "true".equals(htmlBody) || "false".equals(htmlBody)) {
            return false;
        }

        if (!isAllowedLayoutType(adViewData.getLayoutType())) {
            return false;
        }

        // Positive width and height also keep the aspect-ratio division in createView away from
        // zero.
        if (adViewData.getWidth() <= 0) {
            return false;
        }

        if (adViewData.getHeight() <= 0) {
            return false;
        }

        final String impressionUrl = adViewData.getImpressionUrl();
        if (impressionUrl == null || impressionUrl.isEmpty()) {
            return false;
        }

        return true;
    }

    private WebViewClient createWebViewClient() {
        return new WebViewClient() {
            // Returning true means the WebView never navigates on its own, so links in the page
            // act only through the bridge commands.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true; // not support
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (listener != null) {
                    listener.onPageFinished();
                }
            }

            // Any SSL error cancels the load instead of proceeding.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Logger.logError("Error occurred at WebView : " + error.toString());
                handler.cancel();
            }
        };
    }

    /**
     * Both the URL checker and the https protocol test must pass. An http URL that the checker
     * accepts still returns false, and a malformed string is logged and returns false.
     */
    private boolean isHttpsUrl(String url) {
        try {
            final URL convertedUrl = new URL(url);
            return YahooUrlChecker.isYahooUrl(url) && "https".equals(convertedUrl.getProtocol());
        } catch (MalformedURLException e) {
            Logger.logError("Error occurred at convert url : " + e.toString());
        }
        return false;
    }

    public View createView() {
        // Invalid data returns null before any WebView is built.
        if (adViewData == null || !hasValidAdData()) {
            Logger.logWarning("Invalid AD data");
            return null;
        }

        try {
            // For example, width 320 and height 50 give 6.4, which is passed to ListenableWebView.
            aspectRatio = ((double) adViewData.getWidth()) / adViewData.getHeight();
            webView = new ListenableWebView(context, aspectRatio);
        } catch (NullPointerException e) {
            Logger.logWarning("Failed to create AD View");
            return null;
        }

        webView.setWebViewClient(createWebViewClient());
        WebSettings webSettings = webView.getSettings();
        // LOAD_NO_CACHE makes the WebView skip its cache for resources the ad page loads.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setVerticalScrollbarOverlay(true);
        webView.setLayoutParams(createLayoutParams(context, adViewData));

        bridge = new WebViewBridge(webView, bridgeListener);
        // The bridge must be added before the HTML is loaded, because WebView exposes a JavaScript
        // interface only to pages loaded after the call.
        webView.addJavascriptInterface(bridge, "yjadsdkbridge");

        webView.setWebViewListener(new WebViewListener() {
            @Override
            public void onDrawn() {
                // The impression beacon goes out on the first draw, using the impression URL and
                // the four beacon params from the ad data.
                if (!beaconSent) {
                    beaconSent = true;
                    final String url = adViewData.getImpressionUrl();
                    final String param1 = adViewData.getBeaconParam1();
                    final String param2 = adViewData.getBeaconParam2();
                    final String param3 = adViewData.getBeaconParam3();
                    final String param4 = adViewData.getBeaconParam4();
                    sendBeacon(url, param1, param2, param3, param4);
                }
            }

            @Override
            public void onViewIn() {
                // Visibility changes are forwarded into the page as bridge commands with an empty
                // argument.
                bridge.execCommand("onViewIn", "");
                Logger.logDebug("View In");
            }

            @Override
            public void onViewOut() {
                bridge.execCommand("onViewOut", "");
                Logger.logDebug("View Out");
            }
        });

        String html = OmSdkManager.injectJs(adViewData.getHtmlHead(), adViewData.getHtmlBody());
        // The HTML is loaded with no base URL and no history URL, as UTF-8 text.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

        return webView;
    }

    /**
     * Send beacon request only for an https URL that passes the URL check.
     */
    private boolean sendBeaconIfHttps(final String url, final String param1, final String param2,
                                      final String param3, final String param4) {

        // A null URL returns false, an empty URL returns true without sending anything, and a URL
        // that fails isHttpsUrl returns false. Otherwise the headers are built from the URL, a
        // fixed client name and the four params, and the beacon is sent.
        if (url == null) {
            return false;
        }

        if (url.isEmpty()) {
            return true;
        }

        if (!isHttpsUrl(url)) {
            return false;
        }

        RequestHeaders requestHeaders =
                new RequestHeaders(url, "YJAd-ANDROID", "8.9.1");
        requestHeaders.updateFromStrings(param1, param2, param3, param4);

        BeaconSender.sendBeacon(context, url, requestHeaders.getHeaders(), false);

        return true;
    }

    /**
     * Send Impression beacon request.
     */
    private boolean sendBeacon(final String url, final String param1, final String param2,
                               final String param3, final String param4) {

        // Uses the same null and empty rules as sendBeaconIfHttps but skips isHttpsUrl, so any
        // non-empty impression URL is sent.
        if (url == null) {
            return false;
        }

        if (url.isEmpty()) {
            return true;
        }

        RequestHeaders requestHeaders =
                new RequestHeaders(url, "YJAd-ANDROID", "8.9.1");
        requestHeaders.updateFromStrings(param1, param2, param3, param4);

        BeaconSender.sendBeacon(context, url, requestHeaders.getHeaders(), false);

        return true;
    }

    /**
     * Check status parameter.
     */
    private boolean isAdStatusValid(String status) {
        // Logs the raw status, then accepts only the exact string "isad"; null gives false.
        Logger.logDebug("AD status is : " + (status == null ? "null" : status));
        return "isad".equals(status);
    }

    private FrameLayout.LayoutParams createLayoutParams(Context context, AdData adViewData) {
        // Type 2 gives full parent width with height 0; any other type yields null.
        if (adViewData.getLayoutType() == 2) {
            return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    0);
        }
        return null;
    }

    private boolean isAllowedLayoutType(int layoutType) {
        // A linear scan of allowedLayoutTypes, true on the first exact match.
        for (int allowedLayoutType : allowedLayoutTypes) {
            if (layoutType == allowedLayoutType) {
                return true;
            }
        }
        return false;
    }
}
