/*
 * Immutable value object for one verification script entry. Three strings are fixed at
 * construction and exposed through getters without any checking, so any of them may be null.
 */
package jp.co.weltalin.android.ads.sharedlib.omsdk;

/**
 * One verification script of a native ad: the script's URL, the vendor's key and its
 * parameters, as the ad JSON's verification_scripts give them.
 */
public class VerificationScript {
    private final String url;
    private final String vendorKey;
    private final String params;

    public VerificationScript(String url, String vendorKey, String params) {
        this.url = url;
        this.vendorKey = vendorKey;
        this.params = params;
    }

    public String getUrl() {
        return url;
    }

    public String getVendorKey() {
        return vendorKey;
    }

    public String getParams() {
        return params;
    }
}
