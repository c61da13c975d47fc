/*
 * Stand-in for the OM SDK partner build's AdSessionContext: where the ad is shown (an HTML ad in
 * a WebView, or a native ad with its verification scripts).
 */
package com.iab.omid.library.yahoocorpjp.adsession;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AdSessionContext {

    private final Partner partner;
    private final WebView webView;
    private final List<VerificationScriptResource> verificationScriptResources;
    private final String contentUrl;
    private final String customReferenceData;

    private AdSessionContext(Partner partner, WebView webView,
            List<VerificationScriptResource> verificationScriptResources, String contentUrl,
            String customReferenceData) {
        this.partner = partner;
        this.webView = webView;
        this.verificationScriptResources = verificationScriptResources;
        this.contentUrl = contentUrl;
        this.customReferenceData = customReferenceData;
    }

    public static AdSessionContext createHtmlAdSessionContext(Partner partner, WebView webView,
            String customReferenceData, String contentUrl) {
        if (partner == null || webView == null) {
            throw new IllegalArgumentException("Partner and WebView are required");
        }
        return new AdSessionContext(partner, webView, Collections.<VerificationScriptResource>emptyList(),
                contentUrl, customReferenceData);
    }

    /**
     * The slotId argument is never read and may be null here; OM SDK takes the OM SDK JS content
     * in that place and throws when it is null.
     */
    public static AdSessionContext createNativeAdSessionContext(Partner partner, String slotId,
            List<VerificationScriptResource> verificationScriptResources, String customReferenceData,
            String contentUrl) {
        if (partner == null || verificationScriptResources == null) {
            throw new IllegalArgumentException("Partner and verification scripts are required");
        }
        return new AdSessionContext(partner, null, new ArrayList<>(verificationScriptResources),
                contentUrl, customReferenceData);
    }
}
