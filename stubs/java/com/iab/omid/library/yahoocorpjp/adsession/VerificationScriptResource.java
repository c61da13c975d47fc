/*
 * Stand-in for the OM SDK partner build's VerificationScriptResource: a vendor's script URL with
 * its key and parameters.
 */
package com.iab.omid.library.yahoocorpjp.adsession;

import java.net.URL;

/**
 * Holds a vendor's verification script URL with an optional key and parameters; unlike the OM SDK
 * class, this stub has no getters, so nothing reads the values back.
 */
public final class VerificationScriptResource {

    private final String vendorKey;
    private final URL resourceUrl;
    private final String parameters;

    private VerificationScriptResource(String vendorKey, URL resourceUrl, String parameters) {
        this.vendorKey = vendorKey;
        this.resourceUrl = resourceUrl;
        this.parameters = parameters;
    }

    public static VerificationScriptResource createVerificationScriptResourceWithParameters(
            String vendorKey, URL resourceUrl, String parameters) {
        if (vendorKey == null || vendorKey.isEmpty() || resourceUrl == null || parameters == null || parameters.isEmpty()) {
            throw new IllegalArgumentException("Vendor key, URL and parameters are required");
        }
        return new VerificationScriptResource(vendorKey, resourceUrl, parameters);
    }

    public static VerificationScriptResource createVerificationScriptResourceWithoutParameters(URL resourceUrl) {
        if (resourceUrl == null) {
            throw new IllegalArgumentException("URL is required");
        }
        return new VerificationScriptResource(null, resourceUrl, null);
    }
}
