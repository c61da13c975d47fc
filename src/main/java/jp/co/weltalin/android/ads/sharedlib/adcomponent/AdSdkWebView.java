package jp.co.weltalin.android.ads.sharedlib.adcomponent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import jp.co.weltalin.android.ads.sharedlib.util.DisplayUtil;
import jp.co.weltalin.android.ads.sharedlib.util.WebViewTimers;

/**
 * This class extends standard WebView and applies the settings used to show ads.
 */
public class AdSdkWebView extends WebView {
    /**
     * Setup runs from the constructor, so an override of initialize runs before the subclass's own
     * fields are assigned.
     */
    public AdSdkWebView(Context context) {
        super(context);
        initialize(context);
    }

    /**
     * LOAD_NO_CACHE makes every load go to the network and never reuse cached content.
     */
    private void initCache() {
        this.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    private void disableFileAccess() {
        // deny access to file via WebView
        WebSettings webViewSettings = this.getSettings();
        webViewSettings.setAllowFileAccess(false);
    }

    private void disableLongClick() {
        // Disable long click
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // always return true because we need to consume event
                return true;
            }
        });
    }

    private void disableFocus() {
        setFocusable(false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void enableJavaScript() {
        getSettings().setJavaScriptEnabled(true);
    }

    private void enableSafeBrowsing() {
        // setSafeBrowsingEnabled is available from API level 26
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSettings().setSafeBrowsingEnabled(true);
        }
    }

    /**
     * Third-party cookie acceptance is set per WebView instance. Below LOLLIPOP nothing is changed
     * here.
     */
    private void enableThirdPartyCookies() {
        // All cross cookie from JavaScript tag will be blocked if we don't explicitly enable this in later than LOLLIPOP
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(this, true);
        }
    }

    private void applySharedSettings() {
        WebViewTimers.resumeTimers(this);
    }

    /**
     * The scale is a percentage taken from density. Density 2.0 gives 200, and 2.625 gives 262
     * because the cast truncates.
     */
    private void setInitialScale(Context context) {
        float density = DisplayUtil.getDensity(context);
        float scale = density * 100;
        // We don't define min and max value here
        final int scaleInInface = (int) scale;
        this.setInitialScale(scaleInInface);
    }

    /**
     * Each step only changes this view's settings, except resumeTimers, which is passed this view.
     */
    protected void initialize(Context context) {
        applySharedSettings();

        enableJavaScript();

        disableFocus();
        disableLongClick();

        // initial scale follows the display density
        setInitialScale(context);

        enableThirdPartyCookies();

        disableFileAccess();
        enableSafeBrowsing();
        initCache();
    }
}
