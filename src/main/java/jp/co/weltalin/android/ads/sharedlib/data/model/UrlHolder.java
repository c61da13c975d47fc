/*
 * Immutable wrapper for one URL string, fixed at construction and possibly null.
 */
package jp.co.weltalin.android.ads.sharedlib.data.model;

public class UrlHolder {

    private String value = null;

    public UrlHolder(String url) {
        this.value = url;
    }

    public String getValue() {
        return value;
    }
}
